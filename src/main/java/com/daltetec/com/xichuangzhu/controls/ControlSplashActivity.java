/*
 * Shows whether the controls mode is on and starts the password screen that turns it on or off.
 * The views are bound once in onCreate. initData runs from onResume, so the title and button text
 * are re-read each time the user comes back from ControlsPwdActivity, which saves the new state
 * before it finishes.
 */
package com.daltetec.com.xichuangzhu.controls;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

public class ControlSplashActivity extends XCZBaseFragmentActivity {
    private ImageView cBack;
    private TextView cTitle, cAction;
    private boolean hasPwd;
    private boolean isOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_splash);
        cBack = (ImageView) findViewById(R.id.c_back);
        cTitle = (TextView) findViewById(R.id.c_title);
        cAction = (TextView) findViewById(R.id.c_action);
        cBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reads the "controls_mode" flag and whether a "controls_pwd" value is stored, then sets the
     * title, the button label and the click target to match.
     */
    private void initData() {
        isOpen = SharedParametersService.getBooleanValue(this, "controls_mode");
        hasPwd = !TextUtils.isEmpty(SharedParametersService.getStringValue(this, "controls_pwd"));
        String title = isOpen ? "控制中心已启用" : "控制中心未启用";
        String actionText = isOpen ? "关闭控制中心" : "启用控制中心";
        cTitle.setText(title);
        cAction.setText(actionText);
        cAction.setOnClickListener(v -> {
            // 0 : 初次设置密码） 1 ：确认密码 2：打开密码验证  3：关闭密码验证
            int pwdType = isOpen ? 3 : (hasPwd ? 2 : 0);
            startActivity(new Intent(this, ControlsPwdActivity.class)
                    .putExtra("type", pwdType));

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here, not in onCreate, picks up the flag that the password screen just saved.
        initData();
    }
}
