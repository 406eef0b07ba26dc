/*
 * Collects and checks a phone number, then moves to the SMS code step for one of several account
 * flows chosen by the launching Intent's action: register, reset password, change phone, bind
 * phone, or bind after login. The action read in onCreate sets the labels up front and, after a
 * cloud function reports whether the number is already registered, picks whether the flow may go
 * on. A number that passes this check goes through an image-code check run by ImageCodeHp. On its
 * success the number is stored in the static phoneNumber and SmsCodeVerifyActivity is started with
 * the same action. Separately, tapping the captcha image requests a new captcha and keeps the
 * returned digest in mAvDigest.
 */
package com.daltetec.com.xichuangzhu.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.RequestMobileCodeCallback;
import cn.leancloud.convertor.ObserverBuilder;
import cn.leancloud.sms.AVCaptcha;
import cn.leancloud.sms.AVCaptchaDigest;
import cn.leancloud.sms.AVCaptchaOption;
import cn.leancloud.sms.AVCaptchaValidateResult;
import cn.leancloud.sms.AVSMS;
import cn.leancloud.sms.AVSMSOption;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.imagecode.ImageCodeHp;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.PhoneNumberTools;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;

public class ReceiveSmsCodeActivity extends XCZBaseFragmentActivity {

    private Button sendBtn;
    private EditText phoneEdit;
    private TextView termText;
    private TextView privacyText;
    private LinearLayout termLine;
    private ImageView checkBox;
    private ImageView imgCode;
    private EditText editImg;
    /**
     * Digest of the latest captcha request. It is replaced on each successful request started by
     * tapping the image, and stays null until the first one returns.
     */
    private AVCaptchaDigest mAvDigest;
    /**
     * Action string of the launching Intent. Every flow decision here compares it with fixed
     * action names. A null or unknown action sets no back or title label, and the registration
     * check then does nothing with its result.
     */
    private String intentAction;
    /**
     * Optional "back" extra. When it is non-empty, it replaces the action-based back label.
     */
    private String backFrom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms_code);
        XichuangzhuApplication.setAcList(this);
        // Both fields are read while the views are set up and clicks are handled, so they must be
        // assigned before initCanvasView and setClickListener run.
        intentAction = getIntent().getAction();
        backFrom = getIntent().getStringExtra("back");
        initCanvasView();
        setClickListener();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    /**
     * Static, process-wide hand-off of the last number that passed the image-code step. The
     * Intents started here carry only the action, so ResetPassWord reads the number from this
     * field. It holds "" until codeSuccess first runs and keeps its old value when a later attempt
     * fails.
     */
    public static String phoneNumber = "";

    /**
     * Binds the views and sets the back and title labels by action. The terms row, links and
     * checkbox handler are wired only for registration, so in other flows the checkbox is never
     * toggled, but it is also never read.
     */
    private void initCanvasView() {
        TextView backText = (TextView) findViewById(R.id.back_text);
        sendBtn = findViewById(R.id.send_code_btn);
        phoneEdit = findViewById(R.id.phone_edit);
        termLine = findViewById(R.id.noti_line);
        privacyText = findViewById(R.id.noti_private);
        termText = findViewById(R.id.noti_items);
        checkBox = findViewById(R.id.checkBox);
        imgCode = findViewById(R.id.sms_img);
        editImg = findViewById(R.id.img_edit);
        // A non-empty "back" extra wins. Otherwise REGISTER_APP and RESET_PASSWORD show the login
        // label, CHANGE_PHONE_NUM also changes the input hint to ask for the new number, and
        // BIND_PHONE_NUM shows the account label. BIND_PHONE_FROM_LOGIN sets no back label here.
        if (!TextUtils.isEmpty(backFrom)) {
            backText.setText(backFrom);
        } else {
            if ("REGISTER_APP".equals(intentAction)) {
                backText.setText(getString(R.string.login));
            } else if ("RESET_PASSWORD".equals(intentAction)) {
                backText.setText(getString(R.string.login));
            } else if ("CHANGE_PHONE_NUM".equals(intentAction)) {
                phoneEdit.setHint("请输入您的新手机号");
                backText.setText(getString(R.string.account_and_passwd));
            } else if ("BIND_PHONE_NUM".equals(intentAction)) {
                backText.setText(getString(R.string.account_and_passwd));
            }
        }

        //设置上端String
        TextView titleText = (TextView) findViewById(R.id.title_text);
        if ("REGISTER_APP".equals(intentAction)) {
            titleText.setText(getString(R.string.register));
        } else if ("RESET_PASSWORD".equals(intentAction)) {
            titleText.setText(getString(R.string.forget_password_account));
        } else if ("CHANGE_PHONE_NUM".equals(intentAction)) {
            titleText.setText(getString(R.string.acount_change_phonenumber));
        } else if ("BIND_PHONE_NUM".equals(intentAction)) {
            titleText.setText(getString(R.string.acount_change_bindnumber));
        } else if ("BIND_PHONE_FROM_LOGIN".equals(intentAction)) {
            titleText.setText(getString(R.string.acount_change_bindnumber));
            TextView skipBtn = findViewById(R.id.skip_btn);
            skipBtn.setVisibility(View.VISIBLE);
            skipBtn.setOnClickListener((view) -> {
                finish();
            });
        }


        //修改注册的UI
        if ("REGISTER_APP".equals(intentAction)) {
            sendBtn.setText("下一步");
            termLine.setVisibility(View.VISIBLE);
            termText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ReceiveSmsCodeActivity.this, BaiKeAct.class);
                    intent.putExtra("url", "http://www.poetry-app.example/privacy/terms-shici.html");
                    intent.putExtra("title", "服务协议");
                    startActivity(intent);
                }
            });
            privacyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ReceiveSmsCodeActivity.this, BaiKeAct.class);
                    intent.putExtra("url", "http://www.poetry-app.example/privacy/privacy-shici.html");
                    intent.putExtra("title", "隐私政策");
                    startActivity(intent);
                }
            });
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap flips the selected state. setClickListener treats isSelected as the
                    // agreement flag, so it counts as unchecked until the first tap.
                    checkBox.setSelected(!checkBox.isSelected());
                }
            });
        }
        // No captcha is requested until the image is first tapped. Each later tap asks for a new
        // one and replaces mAvDigest.
        imgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initImgCode();
            }
        });

    }

    /**
     * Lean验证码获取
     */
    private void initImgCode() {
        // Requests a 90x45 captcha. When the result is non-null, its digest is kept for
        // verification and its image is loaded. When it is null, the error is ignored and the
        // previous digest and image stay in place.
        AVCaptchaOption option = new AVCaptchaOption();
        option.setHeight(45);
        option.setWidth(90);
        AVCaptcha.requestCaptchaInBackground(option)
                .subscribe(ObserverBuilder.buildSingleObserver(new FunctionCallback<AVCaptchaDigest>() {
                    @Override
                    public void done(AVCaptchaDigest returnValue, AVException e) {
                        if (returnValue != null) {
                            //建议首先保存返回结果中的 token 字段，用于保存用户的填写过程
                            //然后展示 url 所返回的图形验证码 url 在 UI 上展示出来，等待接收用户输入的图形验证码内容
                            mAvDigest = returnValue;
                            String url = returnValue.getCaptchaUrl();
                            L.i("code==" + url);
                            // For captcha URLs containing "leancloud.cn", every occurrence of the
                            // parsed host string is replaced by a fixed alternate host, keeping
                            // the rest of the URL. If parsing or replacing throws, the stack trace
                            // is printed and the unchanged URL is loaded.
                            if (!TextUtils.isEmpty(url) && url.contains("leancloud.cn")) {
                                try {
                                    url = url.replace(Uri.parse(url).getHost(), "lchttpapi.poetry-app.example");
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            }
                            if (imgCode != null) {
                                ImageUtils.loadImage(url, imgCode);
                            }
                        }

                    }

                }));

    }

    private void verifyImgCode(String code, String phone) {
        AVCaptcha.verifyCaptchaCodeInBackground(code, mAvDigest)
                .subscribe(ObserverBuilder.buildSingleObserver(new FunctionCallback<AVCaptchaValidateResult>() {
                    @Override
                    public void done(AVCaptchaValidateResult returnValue, AVException e) {
                        L.i("ver==" + returnValue + "==" + e);
                        if (e == null) {
                            //验证成功，从这里可以获取到 resultToken
                            String resultToken = returnValue.getValidateToken();
                            checkPhoneIsRegistered(phone, resultToken);
                        } else {
                            showToastInfo(e.getMessage());
                            editImg.setText("");
                        }
                    }

                }));

    }

    private void setClickListener() {
        // On each tap the trimmed number is validated first. For registration only, the agreement
        // checkbox must then be selected. Only after both pass does the registration check start.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = phoneEdit.getText().toString().trim();
                editImg.getText().toString().trim();
                if (!checkPhoneNumberValid(phone)) {
                    return;
                }
                if ("REGISTER_APP".equals(intentAction)) {
                    if (!checkBox.isSelected()) {
                        showToastInfo("请先阅读并同意《服务协议》和《隐私政策》");
                        return;
                    }
                }
                // Starts the flow through txCode, which passes a null captcha token on to the
                // registration check.
                txCode(phone);

            }
        });
    }

    private void leanCloudCode(String phone) {
        String imageCode = editImg.getText().toString().trim();
        if (TextUtils.isEmpty(imageCode)) {
            showToastInfo("请输入图形验证码");
            return;
        }
        verifyImgCode(imageCode, phone);
    }

    private void txCode(String phone) {
        checkPhoneIsRegistered(phone, null);
    }

    /**
     * Shows a hint dialog and returns false for an empty number or one that
     * PhoneNumberTools.verifyPhoneNumber rejects. Otherwise it returns true without a dialog.
     */
    private boolean checkPhoneNumberValid(String phone) {
        if (TextUtils.isEmpty(phone)) {
            DialogFactory
                    .hintDialog(this, getString(R.string.phone_number_not_empity));
            return false;
        }
        if (TextUtils.isEmpty(phone)) {
            DialogFactory
                    .hintDialog(this, getString(R.string.phone_number_not_empity));
            return false;
        }
        if (!PhoneNumberTools.verifyPhoneNumber(phone)) {
            DialogFactory.hintDialog(this, getResources()
                    .getString(R.string.mainland_phonenumber));
            return false;
        }
        return true;
    }

    //    检查手机号是否已注册
    private void checkPhoneIsRegistered(final String phone, String token) {
        // Calls the checkMobilePhoneNumberExist cloud function with {"phone": phone} and branches
        // on its Boolean result. A call error is shown as a toast, and a non-Boolean result does
        // nothing. Register, change and bind flows need an unregistered number, while reset needs
        // a registered one; the wrong case shows a hint dialog. For example, RESET_PASSWORD with
        // result true goes on to requestSMSCode, while REGISTER_APP with true shows the
        // already-registered dialog.
        Map<String, Object> checkIsRegistedParam = new HashMap<String, Object>();
        checkIsRegistedParam.put("phone", phone);

        AVCloudApiUtils.callFunctionInBackground("checkMobilePhoneNumberExist", checkIsRegistedParam, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e != null) {
                    showToastInfo(e.getMessage());
                    return;
                }
                if (object instanceof Boolean) {
                    boolean isRegisted = (boolean) object;
                    if ("REGISTER_APP".equals(intentAction)) {  //注册
                        if (!isRegisted) {
                            requestSMSCode(phone, token);
                        } else {
                            DialogFactory
                                    .hintDialog(
                                            ReceiveSmsCodeActivity.this,
                                            getResources().getString(
                                                    R.string.number_is_registed));
                        }
                    } else if ("RESET_PASSWORD"
                            .equals(intentAction)) {  // 重置密码
                        if (!isRegisted) {
                            DialogFactory
                                    .hintDialog(
                                            ReceiveSmsCodeActivity.this,
                                            "该手机号未注册");
                        } else {
                            requestSMSCode(phone, token);
                        }
                    } else if ("CHANGE_PHONE_NUM"
                            .equals(intentAction)) {  // 更换手机号
                        if (!isRegisted) {
                            requestSMSCode(phone, token);
                        } else {
                            DialogFactory
                                    .hintDialog(
                                            ReceiveSmsCodeActivity.this,
                                            getResources().getString(
                                                    R.string.number_is_registed));
                        }
                    } else if ("BIND_PHONE_NUM"
                            .equals(intentAction) || "BIND_PHONE_FROM_LOGIN".equals(intentAction)) {  // 绑定手机号
                        if (!isRegisted) {
                            requestSMSCode(phone, token);
                        } else {
                            DialogFactory.hintDialog(ReceiveSmsCodeActivity.this,
                                    getResources().getString(R.string.number_is_registed));
                        }
                    }
                }
            }
        });

    }


    private void requestSMSCode(final String phone, String token) {
        // Goes straight on to the image-code step for this number.
        loadTxImgCode(phone);
    }

    private void leanCode(String phone, String token) {
        AVSMSOption option = new AVSMSOption();
        option.setCaptchaValidateToken(token);
        AVSMS.requestSMSCodeInBackground(phone, option)
                .subscribe(ObserverBuilder.buildSingleObserver(new RequestMobileCodeCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            codeSuccess(phone);
                        } else {
                            String code = e.getCode() + "";
                            if ("601".equals(code)) {
                                DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, "请勿频繁操作");
                            } else {
                                DialogFactory
                                        .hintDialog(
                                                ReceiveSmsCodeActivity.this,
                                                getResources().getString(
                                                        R.string.sms_send_error) + "(" + code + ")");
                            }
                        }
                    }
                }));
    }

    /**
     * 腾迅验证码
     */
    private void loadTxImgCode(String phone) {
        // Every flow uses the "logIn" alias except registration, which uses "signUp". The empty
        // branches keep the default.
        String alias = "logIn";
        if ("REGISTER_APP".equals(intentAction)) {
            alias = "signUp";
        } else if ("RESET_PASSWORD".equals(intentAction)) {

        } else if ("CHANGE_PHONE_NUM".equals(intentAction)) {

        } else if ("BIND_PHONE_NUM".equals(intentAction)) {

        }
        ImageCodeHp hp = new ImageCodeHp(this, alias);
        // The listener is set before loadImage starts the check, so the result can reach it.
        // Success goes on to codeSuccess, and any failure message is shown in a hint dialog.
        hp.setListener(new ImageCodeHp.ImageCodeListener() {
            @Override
            public void onSuccess() {
                codeSuccess(phone);
            }

            @Override
            public void onFailed(String msg) {
                DialogFactory.hintDialog(ReceiveSmsCodeActivity.this, msg);
            }
        });
        hp.loadImage(phone);
    }

    private void codeSuccess(String phone) {
        // Stored before the next screen starts, so ResetPassWord later reads the number that just
        // passed the check.
        phoneNumber = phone;
        Intent intent = new Intent(ReceiveSmsCodeActivity.this,
                SmsCodeVerifyActivity.class);
        // Forwarding the action keeps the next screen on the same flow.
        intent.setAction(intentAction);
        startActivity(intent);
        Toast.makeText(ReceiveSmsCodeActivity.this,
                getResources().getText(R.string.acount_one_phonenumber_resent), Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
