/*
 * Sets a new password after the SMS step, with the mode taken from the intent action. For
 * RESET_PASSWORD it calls the "resetPassword" cloud function with the number kept in
 * ReceiveSmsCodeActivity.phoneNumber. For BIND_PHONE_NUM it writes the password and number onto
 * the current user and saves in the background. Both paths depend on that static number having
 * been set by the earlier SMS screen.
 */
package com.daltetec.xichuangzhu.lean.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.utils.DialogFactory;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ResetPassWord extends XCZBaseFragmentActivity {

    TextView titleText;
    TextView rightText;
    ImageView tLeftImage;
    private EditText passWord;
    private Button set;
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pass_word);
        XichuangzhuApplication.setAcList(this);
        action = getIntent().getAction();
        initView();
    }

    public void initView(){
        passWord = (EditText)findViewById(R.id.password);
        titleText = (TextView)findViewById(R.id.title_text);
        rightText = (TextView)findViewById(R.id.right_text);
        rightText.setVisibility(View.GONE);
        set = (Button) findViewById(R.id.send_button);
        // For any other action the title and button keep their layout text, and pressing the
        // button only runs the length check.
        if ("RESET_PASSWORD".equals(action)){
            titleText.setText("重置密码");
            set.setText("重置");
        } else if ("BIND_PHONE_NUM".equals(action)){
            titleText.setText("设置密码");
            set.setText("设置");
        }
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassWord();
            }
        });
    }

    public void onComeBackForFinish(View view) {
        finish();
    }


    /**
     * 重置密码
     */
    private void resetPassWord() {
        String pass = passWord.getText().toString().trim();
        final boolean sex = TextUtils.isEmpty(pass);
        // Length is measured after trimming, so "  abc12 " trims to 5 characters and is rejected;
        // an empty field fails the same way.
        if (pass.length() < 6 | sex) {
            DialogFactory.hintDialog(
                    ResetPassWord.this,
                    getResources().getString(R.string.reset_password_no_nolone));
            return;
        }
        if ("RESET_PASSWORD".equals(action)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("phoneNumber", ReceiveSmsCodeActivity.phoneNumber);
            // The password is read again without trimming, so spaces at either end become part of
            // the stored password.
            map.put("password", passWord.getText().toString());
            AVCloud.callFunctionInBackground("resetPassword", map,
                    new FunctionCallback<Object>() {
                        @Override
                        public void done(Object object, AVException e) {
                            if (e == null) {
                                ToastUtils.shortShowToast("密码设置成功，请重新登录");
                                Intent intent = new Intent(ResetPassWord.this, LoginActivity.class);
                                // CLEAR_TOP reuses a LoginActivity already in the task and removes
                                // the activities above it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                DialogFactory.hintDialog(
                                        ResetPassWord.this, e.getMessage());
                            }
                        }
                    });
        }
        if ("BIND_PHONE_NUM".equals(action)) {
            // Needs a logged-in current user; the save has no callback, and clearList runs right
            // away without waiting for it to finish.
            AVUser.getCurrentUser().setPassword(passWord.getText().toString());
            AVUser.getCurrentUser().setMobilePhoneNumber(ReceiveSmsCodeActivity.phoneNumber);
            AVUser.getCurrentUser().saveInBackground();
            XichuangzhuApplication.clearList();
        }
    }
}
