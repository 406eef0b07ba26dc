/*
 * Collects a phone number and an image captcha, then requests an SMS code for one of several
 * account flows chosen by the intent action: register, reset password, change phone, bind phone,
 * or bind right after login. The send button first runs local checks, then verifyImgCode checks
 * the captcha asynchronously, then checkPhoneIsRegistered asks a cloud function whether the number
 * exists, and requestSMSCode finally sends the SMS. Each step starts only from the previous step's
 * success callback. The captcha digest from initImgCode must be present before verification. On
 * success the number goes into the static phoneNumber and SmsCodeVerifyActivity opens with the
 * same action.
 */
package com.daltetec.xichuangzhu.lean.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVCaptcha;
import com.avos.avoscloud.AVCaptchaDigest;
import com.avos.avoscloud.AVCaptchaOption;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVSMS;
import com.avos.avoscloud.AVSMSOption;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.poetry.BaiKeAct;
import com.daltetec.xichuangzhu.lean.utils.DialogFactory;
import com.daltetec.xichuangzhu.lean.utils.ImageUtils;
import com.daltetec.xichuangzhu.lean.utils.L;
import com.daltetec.xichuangzhu.lean.utils.PhoneNumberTools;

import java.util.HashMap;
import java.util.Map;

public class ReceiveSmsCodeActivity extends XCZBaseFragmentActivity {

    private TextView privat;
    private TextView term;
    private ImageView checkBox;
    private EditText phoneEdit;
    /**
     * Static, so it outlives this activity and is read by later screens such as ResetPassWord; it
     * stays empty until an SMS request succeeds, and is then overwritten on each success.
     */
    public static String phoneNumber = "";
    private ImageView imgCode;
    private EditText editImg;
    /**
     * Replaced on every captcha refresh, so verification always checks against the image most
     * recently loaded; it is null until the first captcha callback returns.
     */
    private AVCaptchaDigest mAvDigest;
    /**
     * Drives the labels, whether the consent check applies, and which answer from the registration
     * check lets the SMS be sent.
     */
    private String intentAction;
    private String backFrom;
    private LinearLayout termLine;
    private Button sendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms_code);
        XichuangzhuApplication.setAcList(this);
        intentAction = this.getIntent().getAction();
        backFrom = getIntent().getStringExtra("back");
        initCanvasView();
        setClickListener();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initCanvasView() {
        TextView backText = (TextView) findViewById(R.id.back_text);
        sendBtn = (Button)findViewById(R.id.send_code_btn);
        phoneEdit = (EditText)findViewById(R.id.phone_edit);
        termLine = (LinearLayout)findViewById(R.id.noti_line);
        privat = (TextView)findViewById(R.id.noti_private);
        term = (TextView)findViewById(R.id.noti_items);
        checkBox = (ImageView)findViewById(R.id.checkBox);
        imgCode = (ImageView)findViewById(R.id.sms_img);
        editImg = (EditText)findViewById(R.id.img_edit);

        // The "back" extra wins over the action; for BIND_PHONE_FROM_LOGIN without that extra, the
        // back label keeps its layout text.
        if (!TextUtils.isEmpty(backFrom)) {
            backText.setText(backFrom);
        } else if ("REGISTER_APP".equals(intentAction)) {
            backText.setText(this.getString(R.string.login));
        } else if ("RESET_PASSWORD".equals(intentAction)){
            backText.setText(this.getString(R.string.login));
        } else if ("CHANGE_PHONE_NUM".equals(intentAction)){
            phoneEdit.setHint("请输入您的新手机号");
            backText.setText(this.getString(R.string.account_and_passwd));
        } else if ("BIND_PHONE_NUM".equals(intentAction)){
            backText.setText(this.getString(R.string.account_and_passwd));
        }

        TextView titleView = (TextView) findViewById(R.id.title_text);
        if ("REGISTER_APP".equals(intentAction)) {
            titleView.setText(getString(R.string.register));
        } else if ("RESET_PASSWORD".equals(intentAction)) {
            titleView.setText(getString(R.string.forget_password_account));
        } else if ("CHANGE_PHONE_NUM".equals(intentAction)) {
            titleView.setText(getString(R.string.acount_change_phonenumber));
        } else if ("BIND_PHONE_NUM".equals(intentAction)) {
            titleView.setText(getString(R.string.acount_change_bindnumber));
        } else if ("BIND_PHONE_FROM_LOGIN".equals(intentAction)) {
            titleView.setText(getString(R.string.acount_change_bindnumber));
            TextView skipBtn = (TextView)findViewById(R.id.skip_btn);
            skipBtn.setVisibility(View.VISIBLE);
            skipBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Only registration shows the consent row and needs the checkbox, whose state is kept as
        // the view's selected flag and flipped on each tap.
        if ("REGISTER_APP".equals(intentAction)) {
            sendBtn.setText("下一步");
            termLine.setVisibility(View.VISIBLE);

            // Each link opens BaiKeAct with a page URL and title passed as extras.
            term.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent4 = new Intent(ReceiveSmsCodeActivity.this, BaiKeAct.class);
                    intent4.putExtra("url", "http://www.poetry-app.example/privacy/privacy-shici.html");
                    intent4.putExtra("title", "隐私政策");
                    startActivity(intent4);
                }
            });
            privat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent4 = new Intent(ReceiveSmsCodeActivity.this, BaiKeAct.class);
                    intent4.putExtra("url",  "http://www.poetry-app.example/privacy/terms-shici.html");
                    intent4.putExtra("title", "服务协议");
                    startActivity(intent4);
                }
            });
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setSelected(!checkBox.isSelected());
                }
            });
        }
        // Tapping the image fetches a fresh captcha; initImgCode is also called once below so an
        // image is shown on entry.
        imgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initImgCode();
            }
        });
        initImgCode();
    }

    /**
     * Requests a 90x45 captcha; when the callback gets no digest, the old digest and image stay in
     * place.
     */
    private void initImgCode() {
        AVCaptchaOption option = new AVCaptchaOption();
        option.setHeight(45);
        option.setWidth(90);
        AVCaptcha.requestCaptchaInBackground(option, new AVCallback<AVCaptchaDigest>() {
            @Override
            protected void internalDone0(AVCaptchaDigest avCaptchaDigest, AVException e) {
                if (null != avCaptchaDigest) {
                    ReceiveSmsCodeActivity.this.mAvDigest = avCaptchaDigest;
                    String url = avCaptchaDigest.getUrl();
                    L.i("code==" + url);
                    // The host in the image URL is rewritten only when it contains the matched
                    // host string; other URLs load unchanged.
                    if (!TextUtils.isEmpty(url) && url.contains("leancloud.cn")) {
                        url = url.replace("leancloud.cn", "avoscloud.com");
                    }
                    if (null != imgCode) {
                        ImageUtils.loadImage(url, imgCode);
                    }
                }
            }
        });
    }

    /**
     * On success the server's validation token is handed on to the registration check and then to
     * the SMS request; on failure the error is shown and the typed code is cleared, but no new
     * image is requested.
     */
    private void verifyImgCode(final String imageCode, final String phone){
        AVCaptcha.verifyCaptchaCodeInBackground(imageCode, mAvDigest, new AVCallback<String>() {
            @Override
            protected void internalDone0(String validationToken, AVException e) {
                L.i("ver==" + validationToken + "==" + e);
                if (null == e) {
                    checkPhoneIsRegistered(phone, validationToken);
                } else {
                    showToastInfo(e.getMessage());
                    editImg.setText("");
                }
            }
        });
    }

    /**
     * Checks run in order: phone format, non-empty captcha, then consent (registration only); the
     * first one that fails shows its message and stops before any network call.
     */
    private void setClickListener() {
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneEdit.getText().toString().trim();
                String imageCode = editImg.getText().toString().trim();
                if (!checkPhoneNumberValid(phone)) {
                    return;
                }
                if (TextUtils.isEmpty(imageCode)) {
                    showToastInfo("请输入图形验证码");
                    return;
                }
                if ("REGISTER_APP".equals(intentAction) && !checkBox.isSelected()) {
                    showToastInfo("请先阅读并同意《服务协议》和《隐私政策》");
                    return;
                }
                verifyImgCode(imageCode, phone);
            }
        });
    }

    /**
     * Returns false and shows a hint dialog when the number is empty or fails
     * PhoneNumberTools.verifyPhoneNumber; only true lets the flow continue.
     */
    private boolean checkPhoneNumberValid(final String phone) {
        if (TextUtils.isEmpty(phone)) {
            DialogFactory.hintDialog(this,
                    getString(R.string.phone_number_not_empity));
            return false;
        }
        if (TextUtils.isEmpty(phone)) {
            DialogFactory.hintDialog(this, getString(R.string.phone_number_not_empity));
            return false;
        }
        if (!PhoneNumberTools.verifyPhoneNumber(phone)) {
            DialogFactory.hintDialog(this,
                    getResources().getString(R.string.mainland_phonenumber));
            return false;
        }
        return true;
    }

    /**
     * The cloud function answers whether the number already exists, and only a Boolean result is
     * acted on. Register, change and bind flows need a new number, while reset needs an existing
     * one. For example, REGISTER_APP with a number that exists shows the "registered" dialog and
     * sends no SMS.
     */
    private void checkPhoneIsRegistered(final String phone, final String validationToken){
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        AVCloud.callFunctionInBackground("checkMobilePhoneNumberExist", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (object instanceof Boolean) {
                    Boolean boo = (Boolean) object;
                    if ("REGISTER_APP".equals(intentAction)) {
                        if (!boo) {
                            requestSMSCode(phone, validationToken);
                        } else {
                            DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, getResources()
                                    .getString(R.string.number_is_registed));
                        }
                    } else if ("RESET_PASSWORD".equals(intentAction)) {
                        if (!boo) {
                            DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, "该手机号未注册");
                        } else {
                            requestSMSCode(phone, validationToken);
                        }
                    } else if ("CHANGE_PHONE_NUM".equals(intentAction)) {
                        if (!boo) {
                            requestSMSCode(phone, validationToken);
                        } else {
                            DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, getResources()
                                    .getString(R.string.number_is_registed));
                        }
                    } else if ("BIND_PHONE_NUM".equals(intentAction)
                            || "BIND_PHONE_FROM_LOGIN".equals(intentAction)) {
                        if (!boo) {
                            requestSMSCode(phone, validationToken);
                        } else {
                            DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, getResources()
                                    .getString(R.string.number_is_registed));
                        }
                    }
                }
            }
        });
    }

    private void requestSMSCode(final String phone, String validationToken){
        AVSMSOption option = new AVSMSOption();
        // Attaches the captcha pass to the SMS request, so the SMS is tied to the captcha just
        // solved.
        option.setValidationToken(validationToken);
        AVSMS.requestSMSCodeInBackground(phone,
                option,
                new RequestMobileCodeCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            // Stored before starting the next screen, because
                            // SmsCodeVerifyActivity and ResetPassWord read the number from this
                            // static field rather than from the intent.
                            phoneNumber = phone;
                            Intent intent = new Intent(ReceiveSmsCodeActivity.this,
                                    SmsCodeVerifyActivity.class);
                            // Forwards the flow's action so the next screens keep the same
                            // behaviour.
                            intent.setAction(intentAction);
                            startActivity(intent);
                            Toast.makeText(ReceiveSmsCodeActivity.this,
                                    getResources().getText(R.string.acount_one_phonenumber_resent),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // The error code is compared as a string: 601 gets its own dialog, and
                            // any other code gets the generic send-error text with the code
                            // appended, e.g. code 1 shows "...(1)".
                            String err = "" + e.getCode();
                            if ("601".equals(err)) {
                                DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, "请勿频繁操作");
                            } else {
                                DialogFactory.hintDialog(
                                        ReceiveSmsCodeActivity.this,
                                        ReceiveSmsCodeActivity.this.getResources().getString(
                                                R.string.sms_send_error)
                                                + "(" + err + ")");
                            }
                        }
                    }
                });
    }
}
