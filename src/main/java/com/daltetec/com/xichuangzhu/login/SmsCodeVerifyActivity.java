/*
 * Second step of a phone verification: on open it starts a 60-second countdown that keeps the
 * resend button disabled, and as soon as six characters are typed it checks the code against the
 * phone number held in the static field on ReceiveSmsCodeActivity through the LeanCloud SMS API.
 * The resend button restarts the countdown and requests a new code. After a successful check the
 * countdown is cancelled, and the action of the launching intent decides what happens next: the
 * password-reset screen, the final registration step with the phone number, saving the number on
 * the current user, or the bind-phone screen. Failures are shown in hint dialogs.
 */
package com.daltetec.com.xichuangzhu.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.MobilePhoneVerifyCallback;
import cn.leancloud.callback.RequestMobileCodeCallback;
import cn.leancloud.convertor.ObserverBuilder;
import cn.leancloud.sms.AVSMS;
import cn.leancloud.sms.AVSMSOption;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

public class SmsCodeVerifyActivity extends XCZBaseFragmentActivity {
    private EditText smsCode;
    private Button sendButton;
    private TextView titleText;
    //用于校验数据的action
    private String intentAction;
    /**
     * Created in initTimeCounter and shared by onCreate, the resend button and the success path,
     * so initTimeCounter has to run before the first start().
     */
    private CountDownTimer timerCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_code_verify);
        // Read once here and checked only after a successful verification; an action that matches
        // none of the checked strings cancels the countdown but leaves this screen open with no
        // navigation.
        intentAction = getIntent().getAction();
        initView();
        setClickListener();
        initTimeCounter();
        // The button is disabled for the first 60 seconds on entry even though no code is
        // requested here.
        timerCounter.start();
    }

    public void initView() {
        smsCode=(EditText) findViewById(R.id.sms_code_edit);
        titleText=(TextView) findViewById(R.id.title_text);
        titleText.setText(getResources().getString(R.string.validation_code));
        sendButton=(Button) findViewById(R.id.send_button);
    }

    public void onComeBackForFinish(View view) {
        this.finish();
    }

    /**
     * set widget event
     */
    private void setClickListener() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting resets the countdown to 60 seconds, and its ticks disable the button
                // again until onFinish re-enables it, so the button cannot resend mid-countdown.
                timerCounter.start();
                requestSMSCode();
            }
        });
        smsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires whenever the length becomes exactly 6, spaces included. Typing a sixth
                // character or deleting from 7 back to 6 submits again, and 7 or more characters
                // never submit.
                if (s.length()==6)
                    requestVerifySmsCode();
            }
        });
    }
    /**
     * @Title: initTimeCounter
     * @Description: 初始化时间统计器，每秒回调一次
     */
    private void initTimeCounter() {
        // 60 000 ms in total with a tick every 1 000 ms. For example, with 42 500 ms left the
        // button shows the wait text followed by (42), because integer division drops the
        // fraction.
        timerCounter = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String showText = getResources().getString(R.string.wait_invalid_code);
                sendButton.setEnabled(false);
                sendButton.setText(showText+"(" + millisUntilFinished / 1000 + ")");
            }
            @Override
            public void onFinish() {
                // Only the finish callback turns the button back on and replaces the countdown
                // text with the resend text.
                sendButton.setText(getResources().getString(R.string.resend_invalid_code));
                sendButton.setEnabled(true);
            }
        };
    }

    /**
     * 发送跟获取短信验证码
     */
    private void requestSMSCode() {
        // Requests a new code for the statically held phone number with default options.
        // ObserverBuilder turns the callback into a subscriber, so done() receives either null or
        // the error.
        AVSMS.requestSMSCodeInBackground(ReceiveSmsCodeActivity.phoneNumber,new AVSMSOption())
                .subscribe(ObserverBuilder.buildSingleObserver(new RequestMobileCodeCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            Toast.makeText(SmsCodeVerifyActivity.this,
                                    getResources().getText(R.string.acount_one_phonenumber_resent), Toast.LENGTH_SHORT).show();
                        } else if ("601".equals(e.getCode()+"")) {
                            // An error whose code, turned into a string, equals "601" shows this
                            // fixed hint. Any other error shows the generic send-error string.
                            String showText="请勿频繁操作";
                            DialogFactory.hintDialog(SmsCodeVerifyActivity.this,showText);
                        } else {
                            DialogFactory.hintDialog(SmsCodeVerifyActivity.this,
                                    getResources().getString(R.string.sms_send_error));
                        }
                    }
                }));
    }
    /**
     * 请求验证短信验证码
     */
    private void requestVerifySmsCode() {
        // The code is trimmed before sending, so spaces that counted toward the six-character
        // trigger make the submitted code shorter.
        final String code = smsCode.getText().toString().trim();
        final String phone = ReceiveSmsCodeActivity.phoneNumber;
        L.i("pp--"+ReceiveSmsCodeActivity.phoneNumber);
        AVSMS.verifySMSCodeInBackground(code, phone)
                .subscribe(ObserverBuilder.buildSingleObserver(new MobilePhoneVerifyCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e != null) {
                            String errorString = e.getMessage();
                            // An error with an empty message shows no dialog, and the user stays
                            // here with no feedback.
                            if(!TextUtils.isEmpty(errorString)) {
                                DialogFactory.hintDialog(SmsCodeVerifyActivity.this, errorString);
                            }
                        } else {
                            // Stopping the countdown on success keeps ticks from changing the
                            // button while the next screen opens.
                            if (timerCounter != null) {
                                timerCounter.cancel();
                            }
                            if ("RESET_PASSWORD".equals(intentAction)) {
                                ToastUtils.shortShowToast("验证成功");
                                Intent intent = new Intent(SmsCodeVerifyActivity.this, ResetPassWord.class);
                                intent.setAction("RESET_PASSWORD");
                                startActivity(intent);
                                finish();
                            } else if ("REGISTER_APP".equals(intentAction)) {
                                ToastUtils.shortShowToast("验证成功");
                                Intent intent = new Intent(SmsCodeVerifyActivity.this, LaststepActivity.class);
                                intent.putExtra("phone", phone);
                                startActivity(intent);
                                finish();
                            } else if ("CHANGE_PHONE_NUM".equals(intentAction)) {
                                ToastUtils.shortShowToast("修改成功");
                                // Writes the verified number onto the current user and saves it in
                                // the background with no callback, then finishes without opening
                                // another screen.
                                AVUser.getCurrentUser().setMobilePhoneNumber(phone);
                                AVCloudApiUtils.saveInBackground(AVUser.getCurrentUser(),null);
                                //清空数据
                                XichuangzhuApplication.clearList();
                                finish();
                            } else if ("BIND_PHONE_NUM".equals(intentAction)||"BIND_PHONE_FROM_LOGIN".equals(intentAction)) {
                                ToastUtils.shortShowToast("验证成功");
                                Intent intent = new Intent(SmsCodeVerifyActivity.this, ResetPassWord.class);
                                intent.setAction("BIND_PHONE_NUM");
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from reaching the button after the activity is destroyed.
        timerCounter.cancel();
    }
}
