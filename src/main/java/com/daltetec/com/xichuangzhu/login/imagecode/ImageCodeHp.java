/*
 * Runs three LeanCloud calls in a fixed order: requestCaptcha, then verify, then sendSmsCode. Each
 * step starts only from the success callback of the one before it. The dialog is built once on the
 * first loadImage and reused, and it shares two fields across the steps: digest from the latest
 * image and phone from the latest loadImage. Each callback first checks whether the activity is
 * finishing and, if so, does nothing.
 */
package com.daltetec.com.xichuangzhu.login.imagecode;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

/**
 * Image-code check before an SMS code is sent: a dialog shows a LeanCloud captcha image (tap it for
 * a new one), the typed code is verified, and the validate token it yields goes with the SMS code
 * request for the phone. onSuccess runs once the SMS code is sent; onFailed gets the message of a
 * failed step (a wrong code also loads a new image and keeps the dialog open).
 */
public class ImageCodeHp {

    public interface ImageCodeListener {
        void onSuccess();

        void onFailed(String msg);
    }

    private final Activity activity;
    private ImageCodeListener listener;
    private Dialog dialog;
    private ImageView codeImg;
    private EditText codeEdit;
    /**
     * verify pairs the typed code with the digest of the image shown last. Each new image replaces
     * this value.
     */
    private AVCaptchaDigest digest;
    /**
     * Set by each loadImage and read only when the SMS code is requested.
     */
    private String phone;

    /**
     * @param alias the flow the code is for ("signUp" or "logIn"); LeanCloud's captcha has no
     *              scenes, so every flow gets the same check.
     */
    public ImageCodeHp(Activity activity, String alias) {
        this.activity = activity;
    }

    public void setListener(ImageCodeListener listener) {
        this.listener = listener;
    }

    public void loadImage(String phone) {
        this.phone = phone;
        // Views and click handlers are created only on the first call. Later calls just update
        // phone and fetch a new image.
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.setContentView(R.layout.dialog_image_code);
            codeImg = dialog.findViewById(R.id.code_img);
            codeEdit = dialog.findViewById(R.id.code_edit);
            codeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestCaptcha();
                }
            });
            dialog.findViewById(R.id.code_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verify();
                }
            });
            dialog.findViewById(R.id.code_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // The dialog is not shown here; it appears only when the image has loaded.
        requestCaptcha();
    }

    private void requestCaptcha() {
        AVCaptchaOption option = new AVCaptchaOption();
        // The captcha image is requested at a width of 90 and a height of 45.
        option.setHeight(45);
        option.setWidth(90);
        AVCaptcha.requestCaptchaInBackground(option)
                .subscribe(ObserverBuilder.buildSingleObserver(new FunctionCallback<AVCaptchaDigest>() {
                    @Override
                    public void done(AVCaptchaDigest returnValue, AVException e) {
                        if (activity.isFinishing()) return;
                        // If no image can be fetched, the dialog is closed and the flow ends with
                        // onFailed.
                        if (returnValue == null || e != null) {
                            dialog.dismiss();
                            fail("图形验证码获取失败");
                            return;
                        }
                        digest = returnValue;
                        // Old input is cleared whenever a new image arrives, including after a
                        // wrong code.
                        codeEdit.setText("");
                        ImageUtils.loadImage(returnValue.getCaptchaUrl(), codeImg);
                        // A refreshed image keeps the open dialog as it is. Only the first image
                        // shows it.
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                }));
    }

    private void verify() {
        String code = codeEdit.getText().toString().trim();
        // Empty input is rejected locally with a toast, and no request is made.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.shortShowToast("请输入图形验证码");
            return;
        }
        AVCaptcha.verifyCaptchaCodeInBackground(code, digest)
                .subscribe(ObserverBuilder.buildSingleObserver(new FunctionCallback<AVCaptchaValidateResult>() {
                    @Override
                    public void done(AVCaptchaValidateResult returnValue, AVException e) {
                        if (activity.isFinishing()) return;
                        if (e == null && returnValue != null) {
                            // The validate token is the only result of this step that is used.
                            sendSmsCode(returnValue.getValidateToken());
                        } else {
                            fail(e != null ? e.getMessage() : "图形验证码错误");
                            // After a failed check, a new image and digest replace the old ones
                            // while the dialog stays open.
                            requestCaptcha();
                        }
                    }
                }));
    }

    private void sendSmsCode(String token) {
        AVSMSOption option = new AVSMSOption();
        option.setCaptchaValidateToken(token);
        AVSMS.requestSMSCodeInBackground(phone, option)
                .subscribe(ObserverBuilder.buildSingleObserver(new RequestMobileCodeCallback() {
                    @Override
                    public void done(AVException e) {
                        if (activity.isFinishing()) return;
                        // The dialog closes on any reply, success or failure.
                        dialog.dismiss();
                        if (e == null) {
                            if (listener != null) listener.onSuccess();
                        } else if (e.getCode() == 601) {
                            fail("请勿频繁操作");
                        } else {
                            fail(activity.getString(R.string.sms_send_error) + "(" + e.getCode() + ")");
                        }
                    }
                }));
    }

    private void fail(String msg) {
        // Without a listener, failures are dropped silently.
        if (listener != null) listener.onFailed(msg);
    }
}
