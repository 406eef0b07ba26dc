/*
 * Runs the SMS code check for several phone flows, always using the number held in the static
 * ReceiveSmsCodeActivity.phoneNumber. On creation it starts a 60-second countdown that disables
 * the send button. When the countdown ends, the button opens a menu to request a voice code or
 * resend an SMS code, and either choice restarts the countdown. Typing six characters into the
 * code field sends the code for verification. On success, the intent action read in onCreate
 * chooses the next step: reset password, finish registration, change phone number or bind a phone.
 * Failures appear in hint dialogs.
 */
package com.daltetec.xichuangzhu.lean.login;

import android.app.Dialog;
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

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.utils.DialogFactory;
import com.daltetec.xichuangzhu.lean.utils.L;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsCodeVerifyActivity extends XCZBaseFragmentActivity {
    private EditText  smsCode;
    private TextView titleText;
    private Button sendButton;
    /**
     * One timer serves the first countdown and every resend; calling start again restarts the full
     * 60 seconds.
     */
    private CountDownTimer timerCounter;
    /**
     * Read once in onCreate; only the success branch of requestVerifySmsCode uses it, to pick
     * where the user goes next.
     */
    private String intentAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_code_verify);
        intentAction = getIntent().getAction();
        initView();
        setClickListener();
        // The timer must be built before start is called here and before onDestroy cancels it, or
        // both calls would hit a null field.
        initTimeCounter();
        timerCounter.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick calls from touching sendButton after the screen is gone.
        timerCounter.cancel();
        super.onDestroy();
    }



    public void initView() {
        smsCode = (EditText)findViewById(R.id.sms_code_edit);
        titleText = (TextView)findViewById(R.id.title_text);
        titleText.setText(getResources().getString(R.string.validation_code));
        sendButton = (Button)findViewById(R.id.send_button);
    }

    /**
     * Takes a View so it can be bound as a layout click handler; it simply closes the screen.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }


    private void  setClickListener() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is enabled only after the countdown finishes. A new menu dialog is
                // built on each click.
                final Dialog dialog = DialogFactory.verifyCodeMenu(SmsCodeVerifyActivity.this);
                dialog.findViewById(R.id.video_code).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Restarting the countdown first disables the send button again for the
                        // whole wait, before the voice request goes out.
                        timerCounter.start();
                        requestVoiceCode();
                        return;
                    }
                });
                dialog.findViewById(R.id.resend).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        timerCounter.start();
                        requestSmsCode();
                    }
                });
            }
        });

        smsCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                L.i("sss--"+s.length());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                L.i("sss11--"+s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                L.i("sss22--"+s.length());
                // Verification starts only when the length is exactly 6, so 5 or 7 characters do
                // nothing. Because this runs after every edit, deleting a digit and typing it
                // again reaches 6 again and sends a new verification.
                if (s.length() == 6) {
                    requestVerifySmsCode();
                }
            }
        });
    }

    private void initTimeCounter() {
        // Runs 60,000 ms in total and ticks every 1,000 ms. The label shows whole seconds by
        // integer division, so 41,999 ms left displays "(41)".
        timerCounter = new CountDownTimer(1000*60, 1000) {

            public void onTick(long millisUntilFinished) {
                String temp = getResources().getString(R.string.wait_invalid_code);
                sendButton.setEnabled(false);
                sendButton.setText(temp + "(" + millisUntilFinished / 1000 + ")");
            }

            // Re-enables the button with the resend text, which makes the resend menu reachable.
            public void onFinish() {
                sendButton.setText(getResources().getString(R.string.resend_invalid_code));
                sendButton.setEnabled(true);
            }
        };
    }

    private void requestSmsCode() {
        // Only failure is reported; on success the running countdown is the only feedback.
        AVOSCloud.requestSMSCodeInBackground(ReceiveSmsCodeActivity.phoneNumber, new RequestMobileCodeCallback() {
            @Override
            public void done(AVException avException) {
                if (avException != null) {
                    DialogFactory.hintDialog(SmsCodeVerifyActivity.this, getResources().getString(R.string.acount_one_phonenumber_fail_wait));
                }
            }
        });
    }

    private void requestVoiceCode() {
        String phoneNumber = ReceiveSmsCodeActivity.phoneNumber;
        // The loading dialog is dismissed in the callback whether the request succeeds or fails.
        final Dialog loadingView = DialogFactory.createLoadingDialog(this, "");
        AVOSCloud.requestVoiceCodeInBackground(phoneNumber, new RequestMobileCodeCallback() {
            @Override
            public void done(AVException avException) {
                loadingView.dismiss();
                // Starts with the failure text and replaces it on success, so exactly one hint
                // dialog appears either way.
                String errorStr = getResources().getString(R.string.acount_one_phonenumber_fail_wait);
                if (avException == null) {
                    errorStr = getResources().getString(R.string.wait_voice_verification_code);
                }
                DialogFactory.hintDialog(SmsCodeVerifyActivity.this, errorStr);
            }
        });
    }

    /**---------------**
        验证短信验证码
     *-----------------*/
    private void requestVerifySmsCode() {
        String code = smsCode.getText().toString().trim();
        final String phone = ReceiveSmsCodeActivity.phoneNumber;
        L.i("pp--"+ phone);
        AVOSCloud.verifySMSCodeInBackground(code, phone, new AVMobilePhoneVerifyCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    String msg = e.getMessage();
                    // An exception with an empty message ends here with no dialog shown.
                    if (TextUtils.isEmpty(msg))
                        return;
                    try {
                        // The error message is parsed as JSON and its "error" field is shown. If
                        // the message is not JSON or has no "error" key, the JSONException is
                        // caught and only logged, and the user sees nothing.
                        JSONObject jx = new JSONObject(msg);
                        String errorStr = jx.getString("error");
                        DialogFactory.hintDialog(SmsCodeVerifyActivity.this, errorStr);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    // Reset flow: open ResetPassWord with the same action, then close this screen.
                    if ("RESET_PASSWORD".equals(intentAction)) {
                        ToastUtils.shortShowToast("验证成功");
                        SmsCodeVerifyActivity.this.startActivity(new Intent(SmsCodeVerifyActivity.this, ResetPassWord.class).setAction("RESET_PASSWORD"));
                        finish();
                    } else if ("REGISTER_APP".equals(intentAction)) {
                        Intent intent = new Intent(SmsCodeVerifyActivity.this, LaststepActivity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                    } else if ("CHANGE_PHONE_NUM".equals(intentAction)) {
                        ToastUtils.shortShowToast("修改成功");
                        // Sets the number on the local current user and saves in the background
                        // with no callback, so this path never reports a save failure.
                        AVUser.getCurrentUser().setMobilePhoneNumber(phone);
                        AVUser.getCurrentUser().saveInBackground();
                        XichuangzhuApplication.clearList();
                        finish();
                    } else if ("BIND_PHONE_NUM".equals(intentAction) || "BIND_PHONE_FROM_LOGIN".equals(intentAction)) {
                        ToastUtils.shortShowToast("验证成功");
                        SmsCodeVerifyActivity.this.startActivity(new Intent(SmsCodeVerifyActivity.this, ResetPassWord.class).setAction("BIND_PHONE_NUM"));
                        finish();
                    }
                }
            }
        });
    }

}
