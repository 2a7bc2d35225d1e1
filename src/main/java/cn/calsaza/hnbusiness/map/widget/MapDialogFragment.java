/*
 * Shows a list of navigation apps for one destination and launches the one the user picks.
 * newInstance puts the NavMapInfo into the fragment arguments so it survives recreation.
 * onCreateDialog then builds two parallel lists from its flags: a label and a package-pinned view
 * intent for each enabled app. The clicked row index selects from both lists. With no enabled
 * flags, the dialog shows only a message and a cancel button.
 */
package cn.calsaza.hnbusiness.map.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import cn.calsaza.hnbusiness.function.util.CommonUtil;
import cn.calsaza.hnbusiness.map.model.NavMapInfo;

/** 选择地图应用进行导航的对话框 */
public class MapDialogFragment extends DialogFragment {
    private static final String ARG_MAP_INFO = "map_info";

    /** 以导航信息创建对话框 */
    public static MapDialogFragment newInstance(NavMapInfo info) {
        MapDialogFragment fragment = new MapDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MAP_INFO, info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the fragment was never given arguments, for example when it
        // was not created through newInstance.
        NavMapInfo info = (NavMapInfo) requireArguments().getSerializable(ARG_MAP_INFO);
        List<String> names = new ArrayList<>();
        List<Intent> intents = new ArrayList<>();
        String lat = String.valueOf(info.getLat());
        String lng = String.valueOf(info.getLng());
        // Encoded so spaces or symbols in the name cannot break the query string, e.g. "A B"
        // becomes "A%20B". A null name becomes empty.
        String name = Uri.encode(info.getName() == null ? "" : info.getName());
        // Labels and intents are added in the same order, so index i in names always matches index
        // i in intents.
        if (info.isBaidu()) {
            names.add("百度地图");
            intents.add(mapIntent("baidumap://map/direction?destination=latlng:" + lat + "," + lng + "|name:" + name
                    + "&coord_type=gcj02&mode=driving", "com.baidu.BaiduMap"));
        }
        if (info.isAmap()) {
            names.add("高德地图");
            intents.add(mapIntent("amapuri://route/plan/?dlat=" + lat + "&dlon=" + lng + "&dname=" + name
                    + "&dev=0&t=0", "com.autonavi.minimap"));
        }
        if (info.isGoogle()) {
            names.add("谷歌地图");
            intents.add(mapIntent("google.navigation:q=" + lat + "," + lng, "com.google.android.apps.maps"));
        }
        if (info.isYandex()) {
            names.add("Yandex地图");
            intents.add(mapIntent("yandexmaps://maps.yandex.ru/?rtext=~" + lat + "," + lng + "&rtt=auto",
                    "ru.yandex.yandexmaps"));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setNegativeButton("取消", (dialog, which) -> dismissAllowingStateLoss());
        if (names.isEmpty()) {
            builder.setMessage("未安装地图应用");
        } else {
            // which is the row index into both lists. If the target app is missing,
            // ActivityNotFoundException becomes a toast, and the dialog is dismissed either way.
            builder.setItems(names.toArray(new String[0]), (dialog, which) -> {
                try {
                    startActivity(intents.get(which));
                } catch (ActivityNotFoundException e) {
                    CommonUtil.toast(requireContext(), "无法打开" + names.get(which));
                }
                dismissAllowingStateLoss();
            });
        }
        return builder.create();
    }

    /**
     * setPackage limits the view intent to that one app's activities. If the app is not installed,
     * startActivity throws instead of falling back to another handler.
     */
    private static Intent mapIntent(String uri, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(pkg);
        return intent;
    }
}
