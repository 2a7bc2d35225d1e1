/*
 * Full-screen barcode scanner built on DecoratedBarcodeView. It arms a single decode at creation
 * and asks for the camera permission if it is missing. It resumes the camera in onResume and after
 * a grant, and pauses it in onPause. The first decoded text is returned as extra "result" with
 * RESULT_OK and the activity finishes. A refused permission finishes it without setting a result.
 */
package cn.calsaza.uikit.ui.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/** 二维码扫描页：扫到一次即把内容放在 extra "result" 中返回 */
public class ScanActivity extends Activity {
    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeView = new DecoratedBarcodeView(this);
        barcodeView.setStatusText("将二维码放入框内即可自动扫描");
        setContentView(barcodeView);
        // decodeSingle delivers one result and stops decoding, so this callback finishes the
        // activity once.
        barcodeView.decodeSingle(result -> {
            setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        });
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The callback is armed first, so scanning can start as soon as the grant resumes the
            // view.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array, which the platform returns when the request is interrupted, counts
        // as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
