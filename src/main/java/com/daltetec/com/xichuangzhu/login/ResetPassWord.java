/*
 * Takes a new password after the SMS step and applies it for either the reset-password or the
 * bind-phone flow, using the number left in ReceiveSmsCodeActivity.phoneNumber. The Intent action
 * read in onCreate sets the labels and decides which path the button runs. Reset sends the number
 * and password to the resetPassword cloud function and then returns to LoginActivity. Bind sets
 * the password and phone on the current user and saves it.
 */
package com.daltetec.com.xichuangzhu.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;

public class ResetPassWord extends XCZBaseFragmentActivity {

    private EditText passWord;
    private Button set;
    /**
     * Only RESET_PASSWORD and BIND_PHONE_NUM change the labels or send anything. Under any other
     * action, the button only runs the length check.
     */
    private String action;
    TextView rightText;
    TextView titleText;
    ImageView tLeftImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pass_word);
        XichuangzhuApplication.setAcList(this);
        action = getIntent().getAction();
        initView();
    }

    public void initView() {
        passWord = (EditText) findViewById(R.id.password);
        titleText = (TextView) findViewById(R.id.title_text);
        rightText = (TextView) findViewById(R.id.right_text);
        set = (Button) findViewById(R.id.send_button);
        rightText.setVisibility(View.GONE);

        if ("RESET_PASSWORD".equals(action)) {
            titleText.setText("重置密码");
            set.setText("重置");
        } else if ("BIND_PHONE_NUM".equals(action)) {
            titleText.setText("设置密码");
            set.setText("设置");
        }

        set.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                resetPassWord();
            }
        });
    }

    public void onComeBackForFinish(View view) {
        this.finish();
    }

    private void resetPassWord() {
        String passwordStr = passWord.getText().toString().trim();
        boolean passwordIsShort = TextUtils.isEmpty((passwordStr));
        // 判断输入框内容
        if ((passwordStr.length() < 6) | passwordIsShort) {
            DialogFactory.hintDialog(ResetPassWord.this, getResources()
                    .getString(R.string.reset_password_no_nolone));
            return;
        }
        if ("RESET_PASSWORD".equals(action)) {
            // Sends {"phoneNumber", "password"} to the resetPassword cloud function, using the
            // number stored by the previous screen. On success a toast is shown and LoginActivity
            // is started with FLAG_ACTIVITY_CLEAR_TOP, which closes the screens above an existing
            // LoginActivity in the task. Errors are shown in a dialog.
            Map<String, Object> checkIsRegistedParam = new HashMap<String, Object>();
            checkIsRegistedParam.put("phoneNumber", ReceiveSmsCodeActivity.phoneNumber);
            checkIsRegistedParam.put("password", passWord.getText().toString());
            AVCloudApiUtils.callFunctionInBackground("resetPassword", checkIsRegistedParam, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, AVException e) {
                    if (e == null) {
                        ToastUtils.shortShowToast("密码设置成功，请重新登录");
                        Intent intent = new Intent(ResetPassWord.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        DialogFactory.hintDialog(ResetPassWord.this, e.getMessage());
                    }
                }
            });
        }

        if ("BIND_PHONE_NUM".equals(action)) {
            // Sets the password and mobile number on the current user object, then saves it in the
            // background. On success XichuangzhuApplication.clearList() is called; on failure the
            // error message is shown in a dialog.
            AVUser.getCurrentUser().setPassword(
                    passWord.getText().toString());
            AVUser.getCurrentUser().setMobilePhoneNumber(ReceiveSmsCodeActivity.phoneNumber);
            AVCloudApiUtils.saveInBackground(AVUser.getCurrentUser(), new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        XichuangzhuApplication.clearList();
                    } else {
                        DialogFactory.hintDialog(ResetPassWord.this, e.getMessage());
                    }
                }
            });
        }
    }
}
