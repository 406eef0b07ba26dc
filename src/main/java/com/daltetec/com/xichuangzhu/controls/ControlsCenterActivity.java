/*
 * Two toggle buttons mirror the boolean shared parameters "channel_closer" and "chat_closer". Each
 * toggle change is written straight back to storage. clearCloser removes both keys through the
 * application context, so code with no activity at hand can call it.
 */
package com.daltetec.com.xichuangzhu.controls;

import android.os.Bundle;
import android.widget.ToggleButton;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

public class ControlsCenterActivity extends XCZBaseFragmentActivity {
    private ToggleButton channelBtn, chatBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controls_center);
        findViewById(R.id.cen_back).setOnClickListener(v -> finish());
        channelBtn = (ToggleButton) findViewById(R.id.channel_togg);
        chatBtn = (ToggleButton) findViewById(R.id.chat_togg);
        // The checked state is set before the listeners are attached, so loading the stored values
        // does not write them back.
        channelBtn.setChecked(SharedParametersService.getBooleanValue(this, "channel_closer"));
        chatBtn.setChecked(SharedParametersService.getBooleanValue(this, "chat_closer"));
        channelBtn.setOnCheckedChangeListener((buttonView, isChecked) -> SharedParametersService.saveBooleanValue(this, "channel_closer", isChecked));
        chatBtn.setOnCheckedChangeListener((buttonView, isChecked) -> SharedParametersService.saveBooleanValue(this, "chat_closer", isChecked));
    }

    /**
     * Static, and uses the application context rather than an activity, so it can run while this
     * screen is not open.
     */
    public static void clearCloser(){
        SharedParametersService.removeKey(XichuangzhuApplication.mContext,"channel_closer");
        SharedParametersService.removeKey(XichuangzhuApplication.mContext,"chat_closer");
    }
}
