package com.daltetec.com.xichuangzhu.qrcode;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

/**
 * The "扫一扫" screen opened from the My tab. No code scanner is built into this app, so the
 * screen only says that scanning is not available (or that the device has no camera); the back
 * button returns to the My tab.
 */
public class CustomScannerActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_scanner);
        boolean hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        ((TextView) findViewById(R.id.scan_hint)).setText(hasCamera ? "暂不支持扫码" : "未检测到可用的相机");
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
