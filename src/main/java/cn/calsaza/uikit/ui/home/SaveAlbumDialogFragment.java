/*
 * Dialog fragment that offers a two-item list, save image or cancel. The image string travels in
 * the fragment arguments, while the save listener is a plain field set by the caller. Picking the
 * first item passes the image to the listener when one is set, and either choice dismisses the
 * dialog.
 */
package cn.calsaza.uikit.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/** 保存图片到相册的对话框 */
public class SaveAlbumDialogFragment extends DialogFragment {
    private static final String ARG_TYPE = "type";
    private static final String ARG_IMAGE = "image";

    private OnClickSaveListener listener;

    /** 点击保存的监听 */
    public interface OnClickSaveListener {
        /** 点击了保存图片 */
        void onSave(String image);
    }

    /** 以图片类型和图片（地址或 Base64）创建对话框 */
    public static SaveAlbumDialogFragment newInstance(Context context, int type, String image) {
        SaveAlbumDialogFragment fragment = new SaveAlbumDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    /** 设置点击保存的监听 */
    public void setOnClickSaveListener(OnClickSaveListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read when the dialog is built, so the lambda below captures this value and not the
        // bundle.
        String image = requireArguments().getString(ARG_IMAGE);
        return new AlertDialog.Builder(requireContext())
                .setItems(new String[]{"保存图片", "取消"}, (dialog, which) -> {
                    // which is the item index: 0 is save and 1 is cancel.
                    if (which == 0 && listener != null) {
                        listener.onSave(image);
                    }
                    // Avoids the exception that dismiss throws once the host state is saved.
                    dismissAllowingStateLoss();
                })
                .create();
    }
}
