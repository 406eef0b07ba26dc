/*
 * Shows the account screen for the current user: the masked phone number, whether a third-party
 * account is bound, and entries for the phone, password and other settings. The view state is
 * rebuilt in every onResume from AVUser.getCurrentUser(), so changes made in child screens appear
 * on return. The phone entry sends the SMS screen an action chosen from the bind state. A
 * successful password change logs the user out and replaces this screen with LoginActivity.
 */
package com.daltetec.xichuangzhu.lean.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.login.ReceiveSmsCodeActivity;

/*
 * 修改手机或者密码
 */
public class ChangePhonePwdActivity extends MyBaseActivity {
    private TextView phoneNum;
    private TextView accTv;
    private LinearLayout thirdLine;
    private LinearLayout pwdLine;
    private TextView thname;
    /**
     * Holds the intent action chosen in initViews and passed to ReceiveSmsCodeActivity; it stays
     * null if no user is signed in.
     */
    private String action;
    /**
     * Label for the back button, sent by the opening screen as the "from" extra;
     * DataManageActivity sends its own title here.
     */
    private String backFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_pwd);
        phoneNum = (TextView) findViewById(R.id.tv_phone_num);
        backFrom = getIntent().getStringExtra("from");
        initToolbar();
    }

    private void initToolbar() {
        TextView backBtn = (TextView) findViewById(R.id.back_text);
        // With no "from" extra, the back label falls back to the settings title.
        if (!TextUtils.isEmpty(backFrom)) {
            backBtn.setText(backFrom);
        } else {
            backBtn.setText(getString(R.string.setting));
        }
        ((TextView) findViewById(R.id.title_text)).setText(getString(R.string.account_and_passwd));
        accTv = (TextView) findViewById(R.id.th_rtv);
        thname = (TextView) findViewById(R.id.th_name);
        thirdLine = (LinearLayout) findViewById(R.id.third_line);
        pwdLine = (LinearLayout) findViewById(R.id.pwd_line);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only once in onCreate, so a phone bound or
        // changed in ReceiveSmsCodeActivity shows at once.
        initViews();
    }

    private void initViews() {
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        String mobile = AVUser.getCurrentUser().getMobilePhoneNumber();
        if (!TextUtils.isEmpty(mobile)) {
            // Assumes an 11-character number and keeps characters 0–2 and 7–10, so "13812345678"
            // shows as "138****5678".
            phoneNum.setText(mobile.substring(0, 3) + "****" + mobile.substring(7, 11));
            action = "CHANGE_PHONE_NUM";
            // The password row only shows once a phone is bound; without one the row is hidden and
            // the SMS screen is told to bind.
            pwdLine.setVisibility(View.VISIBLE);
        } else {
            phoneNum.setText("未绑定");
            action = "BIND_PHONE_NUM";
            pwdLine.setVisibility(View.GONE);
        }
        accTv.setText("已绑定");
        // A missing bind flag counts as unbound; when several are set, the last one wins the
        // label.
        try {
            if (AVUser.getCurrentUser().getBoolean("bindQQ")) {
                thirdLine.setVisibility(View.VISIBLE);
                thname.setText("QQ");
            }
            if (AVUser.getCurrentUser().getBoolean("bindWeibo")) {
                thirdLine.setVisibility(View.VISIBLE);
                thname.setText("微博");
            }
            if (AVUser.getCurrentUser().getBoolean("bindWechat")) {
                thirdLine.setVisibility(View.VISIBLE);
                thname.setText("微信");
            }
        } catch (Exception e) {
        }
    }

    public void clickView(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.my_phone_btn:
                intent = new Intent(this, ReceiveSmsCodeActivity.class);
                // The action tells ReceiveSmsCodeActivity whether this is a first bind or a change
                // of number.
                intent.setAction(action);
                startActivity(intent);
                return;
            case R.id.my_pwd_btn:
                intent = new Intent(this, ChangePasswordActivity.class);
                // 5712 is matched in onActivityResult to detect a successful password change.
                startActivityForResult(intent, 5712);
                return;
            case R.id.my_other_btn:
                intent = new Intent(this, OtherSettingsActivity.class);
                // Only this case breaks out to the shared startActivity below; the other cases
                // start their own screens and return.
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the request code matches and the result is OK, the user is logged out, the login
        // screen is started and this screen finishes.
        if ((requestCode == 5711 || requestCode == 5712) && resultCode == RESULT_OK) {
            AVUser.logOut();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
