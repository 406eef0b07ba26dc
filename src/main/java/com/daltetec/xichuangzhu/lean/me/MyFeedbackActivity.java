/*
 * Shows the feedback layout and finishes the activity when its close label is tapped.
 */
package com.daltetec.xichuangzhu.lean.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.xichuangzhu.lean.R;

/**
 * Extends MyBaseActivity from another package, unlike the two other screens here, which extend
 * XCZBaseFragmentActivity.
 */
public class MyFeedbackActivity extends MyBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_feedbck);
        initViews();
    }

    private void initViews() {
        TextView tv = (TextView) findViewById(R.id.tv_close_btn);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
