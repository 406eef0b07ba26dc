/*
 * A single screen whose one button reports RESULT_OK to the activity that started it for a result
 * and then closes; leaving with back returns the framework's default RESULT_CANCELED instead.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.os.Bundle;
import android.view.View;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

/**
 * 会员开通成功: shown after an activation code was redeemed; 完成 closes it with RESULT_OK.
 */
public class VipSuccessActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_success);
        findViewById(R.id.vip_success_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish(), since it is handed back to the caller when
                // the activity finishes.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
