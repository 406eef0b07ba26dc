/*
 * A menu screen that maps each clicked row id to one of six screens for account data. Every target
 * is started with a "from" extra holding this screen's title, which ChangePhonePwdActivity, for
 * one, shows on its back button. Ids that are not listed start nothing.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

public class DataManageActivity extends XCZBaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_manage);
        initToolbar();
    }

    public void onComeBackForFinish(View view){
        finish();
    }

    private void initToolbar() {
        TextView backTv = (TextView) findViewById(R.id.back_text);
        // The back label names the privacy settings screen.
        backTv.setText(getString(R.string.yinsishezhi));
        ((TextView) findViewById(R.id.title_text)).setText(R.string.data_manage);
    }

    public void clickView(View view){
        // Stays null for unlisted ids, so the check below skips startActivity.
        Intent intent = null;
        switch (view.getId()){
            case R.id.my_info_btn:
                intent = new Intent(this, UserInfoActivity.class);
                break;
            case R.id.my_account_info:
                intent = new Intent(this, ChangePhonePwdActivity.class);
                break;
            case R.id.my_wallet_btn:
                intent = new Intent(this, WalletAndRecordActivity.class);
                break;
            case R.id.my_phone_btn:
                intent = new Intent(this, PhoneStateActivity.class);
                break;
            case R.id.my_relation_btn:
                intent = new Intent(this, MyAttentionActivity.class).putExtra("type",2);
                break;
            case R.id.my_other_btn:
                intent = new Intent(this, OtherStateActivity.class);
                break;
        }
        if (intent != null) {
            // Added after the switch so that every target gets the same "from" value.
            intent.putExtra("from",getString(R.string.data_manage));
            startActivity(intent);
        }
    }
}
