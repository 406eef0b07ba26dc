/*
 * Data-management menu reached from the privacy settings. Each row opens a screen for one kind of
 * stored account data, and every one gets this screen's title as the "from" extra so its back
 * button can name where it returns to.
 */
package com.daltetec.xichuangzhu.lean.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;

public class DataManageActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_manage);
        initToolbar();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initToolbar() {
        TextView backTitle = (TextView) findViewById(R.id.back_text);
        backTitle.setText(getString(R.string.yinsishezhi));
        ((TextView) findViewById(R.id.title_text)).setText(R.string.data_manage);
    }

    public void clickView(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.my_info_btn://基本信息
                intent = new Intent(this, UserInfoActivity.class);
                break;
            case R.id.my_phone_btn://第三方和手机信息
                intent = new Intent(this, PhoneStateActivity.class);
                break;
            case R.id.my_other_btn://其他账户存在的状态
                intent = new Intent(this, OtherStateActivity.class);
                break;
            case R.id.my_account_info://存在的信息
                intent = new Intent(this, ChangePhonePwdActivity.class);
                break;
        }
        // A view id outside the four cases leaves intent null, so nothing starts.
        if (intent != null){
            // ChangePhonePwdActivity reads "from" for its back-button label.
            intent.putExtra("from", getString(R.string.data_manage));
            startActivity(intent);
        }
    }
}
