/*
 * Screen that reads a phone number, trims it and checks it with PhoneNumberTools when the send
 * button is tapped. The trimmed text is written to the public static phoneNumbe on every tap,
 * whether valid or not. An invalid number produces a hint dialog asking for a mainland number, and
 * the method returns.
 */
package com.daltetec.com.xichuangzhu.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.PhoneNumberTools;

/**
 * 忘记密码
 */

public class ForgetPassWord extends XCZBaseFragmentActivity {

    private TextView backText;
    private EditText inputPhonenumber;
    public static String phoneNumbe = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass_word);
        initView();
    }

    private void initView() {
        inputPhonenumber = (EditText) findViewById(R.id.tv_phone_number);
        backText = (TextView) findViewById(R.id.back_text);
        backText.setText(getResources().getString(R.string.forget_password));
        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPhonenumber();
            }
        });
    }

    /**
     * Public and taking a View, matching the form of a layout click handler; it just closes the
     * screen.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    private void sendPhonenumber() {
        phoneNumbe = inputPhonenumber.getText().toString().trim();
        if (!PhoneNumberTools.verifyPhoneNumber(phoneNumbe)) {
            DialogFactory.hintDialog(ForgetPassWord.this, getResources().getString(R.string.mainland_phonenumber));
            return;
        }
    }
}
