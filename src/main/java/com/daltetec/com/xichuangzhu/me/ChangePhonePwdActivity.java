/*
 * Shows the signed-in user's phone number, email and QQ, WeChat and Weibo bindings, and starts the
 * flows that change them. onResume re-reads the current AVUser every time, so changes made in
 * child screens show up on return. initViews also sets action, which the phone row later passes on
 * to ReceiveSmsCodeActivity. Binding runs in this order: a confirm dialog, then OAuth through
 * shareAPI, then umGetUserInfoListener, which fills userAuth, then (for QQ and WeChat) a cloud
 * function, then associateAuth, which saves a bind flag on the user. Unbinding calls a cloud
 * function and then refreshes the user. userAuth is state shared between the listener and
 * associateAuth, so it must be set before associateAuth runs.
 */
package com.daltetec.com.xichuangzhu.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.RefreshCallback;
import cn.leancloud.callback.SaveCallback;
import cn.leancloud.convertor.ObserverBuilder;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.login.ReceiveSmsCodeActivity;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;

public class ChangePhonePwdActivity extends MyBaseActivity {
    private TextView phoneNum;
    /**
     * Text for the back button, taken from the "from" extra. DataManageActivity sets it to its own
     * title.
     */
    private String backFrom;
    private TextView weTv, qqTv, sinaTv, emailTv;
    private LinearLayout thirdLine, pwdLine;
    /**
     * Holds "CHANGE_PHONE_NUM" when a phone is bound and "BIND_PHONE_NUM" otherwise. initViews
     * sets it, and clickView sends it as the intent action of the phone row.
     */
    private String action;
    UMShareAPI shareAPI;
    /**
     * Auth map built in umGetUserInfoListener and read by associateAuth. Each completed
     * authorization overwrites it.
     */
    Map<String, Object> userAuth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_pwd);
        phoneNum = (TextView) findViewById(R.id.tv_phone_num);
        backFrom = getIntent().getStringExtra("from");
        UMShareConfig config = new UMShareConfig();
        // The config is applied to shareAPI here, before any doOauthVerify call can use it.
        config.isNeedAuthOnGetUserInfo(true);
        shareAPI = UMShareAPI.get(this);
        shareAPI.setShareConfig(config);
        // initToolbar also looks up the row views that initViews writes to, so it has to run
        // before the first onResume.
        initToolbar();
    }

    private void initToolbar() {
        TextView backTv = (TextView) findViewById(R.id.back_text);
        // Without a "from" extra the back button falls back to the settings label.
        if (!TextUtils.isEmpty(backFrom)) {
            backTv.setText(backFrom);
        } else {
            backTv.setText(getString(R.string.setting));
        }
        ((TextView) findViewById(R.id.title_text)).setText(getString(R.string.account_and_passwd));
        thirdLine = (LinearLayout) findViewById(R.id.third_line);
        pwdLine = (LinearLayout) findViewById(R.id.pwd_line);
        emailTv = (TextView) findViewById(R.id.tv_email);
        weTv = (TextView) findViewById(R.id.we_rtv);
        qqTv = (TextView) findViewById(R.id.qq_rtv);
        sinaTv = (TextView) findViewById(R.id.sina_rtv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on create, so labels reflect edits made in the SMS, email
        // or password screens.
        initViews();
    }

    private void initViews() {
        AVUser currentUser = AVUser.getCurrentUser();
        // With no signed-in user the views keep whatever text they already show.
        if (currentUser == null) return;
        String phone = currentUser.getMobilePhoneNumber();
        if (!TextUtils.isEmpty(phone)) {
            // The mask keeps the first 3 and last 4 characters: "13812345678" shows as
            // "138****5678". A number of 7 characters or fewer is shown as it is.
            if (phone.length() > 7) {
                phoneNum.setText(phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
            } else {
                phoneNum.setText(phone);
            }
            action = "CHANGE_PHONE_NUM";
            // The password row is shown only when a phone number is bound.
            pwdLine.setVisibility(View.VISIBLE);
        } else {
            phoneNum.setText(getString(R.string.unbind));
            action = "BIND_PHONE_NUM";
            pwdLine.setVisibility(View.GONE);
        }
        String email = currentUser.getEmail();
        if (!TextUtils.isEmpty(email)) {
            emailTv.setText(email);
        } else {
            emailTv.setText(getString(R.string.unbind));
        }
        // This block only ever switches labels to bound. A false flag leaves a label as it is, and
        // an exception skips every label not yet set.
        try {
            boolean bindQQ = currentUser.getBoolean("bindQQ");
            boolean bindSina = currentUser.getBoolean("bindWeibo");
            boolean bindWechat = currentUser.getBoolean("bindWechat");
            if (bindQQ) {
                qqTv.setText(getString(R.string.binded));
            }
            if (bindSina) {
                sinaTv.setText(getString(R.string.binded));
            }
            if (bindWechat) {
                weTv.setText(getString(R.string.binded));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Dispatches row clicks by view id. Each third-party row reads the cached bind flag on the
     * current user: true asks to unbind, false asks to bind. Only QQ checks that its app is
     * installed first.
     */
    public void clickView(View view) {

        switch (view.getId()) {
            case R.id.my_phone_btn:
                Intent intent = new Intent();
                intent.setClass(ChangePhonePwdActivity.this, ReceiveSmsCodeActivity.class);
                intent.setAction(action);
                startActivity(intent);
                break;
            case R.id.my_email_btn:
                intent = new Intent();
                intent.setClass(ChangePhonePwdActivity.this, BindEmailActivity.class);
                startActivity(intent);
                break;
            case R.id.my_pwd_btn:
                // onActivityResult matches code 5712, so a RESULT_OK from the password screen logs
                // the user out.
                startActivityForResult(new Intent(this, ChangePasswordActivity.class), 5712);
                break;
            case R.id.my_qq_btn:
                boolean binded = AVUser.getCurrentUser().getBoolean("bindQQ");
                if (binded) {
                    doUnBind(SHARE_MEDIA.QQ);
                } else {
                    if (!Utils.isInstalled(this, "com.tencent.mobileqq")) {
                        showToastInfo("请先安装最新版qq");
                        return;
                    }
                    doBind(SHARE_MEDIA.QQ);
                }
                break;
            case R.id.my_we_btn:
                binded = AVUser.getCurrentUser().getBoolean("bindWechat");
                if (binded) {
                    doUnBind(SHARE_MEDIA.WEIXIN);
                } else {
                    doBind(SHARE_MEDIA.WEIXIN);
                }
                break;
            case R.id.my_sina_btn:
                binded = AVUser.getCurrentUser().getBoolean("bindWeibo");
                if (binded) {
                    doUnBind(SHARE_MEDIA.SINA);
                } else {
                    doBind(SHARE_MEDIA.SINA);
                }
                break;
            case R.id.my_other_btn:
                // This activity is added to OtherSettingsActivity.activityList only when that list
                // is not null.
                if (OtherSettingsActivity.activityList != null) {
                    OtherSettingsActivity.activityList.add(this);
                }
                intent = new Intent(this, OtherSettingsActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Starts OAuth for the platform. The results arrive in umGetUserInfoListener.
     */
    private void otherLoading(SHARE_MEDIA platform) {
        shareAPI.doOauthVerify(this, platform, umGetUserInfoListener);
    }

    /**
     * Routes by platform. QQ keys the auth by "openid" and detaches by access_token. WeChat keys
     * by "openid" and detaches by "unionid". Weibo keys by "uid" and goes straight to
     * associateAuth.
     */
    private UMAuthListener umGetUserInfoListener = new UMAuthListener() {
        @Override
        public void onComplete(final SHARE_MEDIA share_media, int i, Map<String, String> info) {
            L.i("info====" + info);
            String authType = "";
            if (share_media == SHARE_MEDIA.QQ) {
                authType = AVUser.SNS_PLATFORM.QQ.getName();
                // The cloud call detaching this QQ token from other users runs first. The
                // association starts from its callback, whatever its result.
                userAuth = LoginActivity.createAuth(info, "openid", authType);
                bindQQ(info.get("access_token"));
                return;
            } else if (share_media == SHARE_MEDIA.WEIXIN) {
                authType = AVUser.SNS_PLATFORM.WECHAT.getName();
                userAuth = LoginActivity.createAuth(info, "openid", authType);
                bindWechat(info.get("unionid"));
                return;
            } else if (share_media == SHARE_MEDIA.SINA) {
                authType = AVUser.SNS_PLATFORM.WEIBO.getName();
                userAuth = LoginActivity.createAuth(info, "uid", authType);
            }

            // Only the Weibo branch reaches this call. Any other platform would also reach it, but
            // with an empty authType.
            associateAuth(share_media, authType);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Both error and cancel only show a toast, and userAuth keeps its previous value.
            Toast.makeText(getApplicationContext(), "授权错误", Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(getApplicationContext(), "取消授权", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity result is forwarded to shareAPI so the SDK can deliver OAuth results that
        // come back through it.
        shareAPI.onActivityResult(requestCode, resultCode, data);
        // After a log-off or password change the user has to sign in again
        if ((requestCode == 5711
                || requestCode == 5712) && resultCode == RESULT_OK) {
            // logOut clears the cached user before LoginActivity starts. finish removes this
            // screen so that back does not return to it.
            AVUser.logOut();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void onComeBackForFinish(View view) {
        finish();
    }


    /**
     * Warns that an account previously registered with the same third-party account may no longer
     * be able to log in. Only the confirm button starts OAuth, and cancel does nothing.
     */
    private void doBind(final SHARE_MEDIA platform) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("重要提示").setMessage("绑定之后，可能会导致以前用该三方帐号注册的帐号无法登录，确认绑定？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        otherLoading(platform);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
        // On tablets the dialog is widened after show() to 90% of the screen width. For example, a
        // width of 1600 px gives 1440 px.
        if (ScreenUtils.isTabletDevice(this)) {
            if (dialog.getWindow() != null) {
                dialog.getWindow()
                        .setLayout((int) (ScreenUtils.getScreenWidth(this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    private void doUnBind(final SHARE_MEDIA platform) {
        // With no phone number bound this returns without any dialog, so the third-party login
        // cannot be removed.
        if (TextUtils.isEmpty(AVUser.getCurrentUser().getMobilePhoneNumber())) return;
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("重要提示")
                .setMessage("解绑之后，你将不能使用该三方帐号登录此帐号，确认解绑？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (platform == SHARE_MEDIA.WEIXIN) {
                            unBindWechat();
                        } else if (platform == SHARE_MEDIA.QQ) {
                            unBindQQ();
                        } else if (platform == SHARE_MEDIA.SINA) {
                            unBindSina();
                        }

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
        if (ScreenUtils.isTabletDevice(this)) {
            if (dialog.getWindow() != null) {
                dialog.getWindow()
                        .setLayout((int) (ScreenUtils.getScreenWidth(this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

    }

    /**
     * Links userAuth to the current user under authType. On success it sets the matching bind
     * flag, updates the label and saves the user. On failure it only shows a toast, and the flag
     * stays as it was.
     */
    private void associateAuth(final SHARE_MEDIA share_media, String authType) {
        AVUser.getCurrentUser()
                .associateWithAuthData(userAuth, authType)
                .subscribe(ObserverBuilder.buildSingleObserver(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        L.i("bind===" + e);
                        if (e == null) {
                            ToastUtils.shortShowToast("绑定成功");
                            if (share_media == SHARE_MEDIA.WEIXIN) {
                                AVUser.getCurrentUser().put("bindWechat", true);
                                weTv.setText(getString(R.string.binded));
                            } else if (share_media == SHARE_MEDIA.QQ) {
                                AVUser.getCurrentUser().put("bindQQ", true);
                                qqTv.setText(getString(R.string.binded));
                            } else if (share_media == SHARE_MEDIA.SINA) {
                                AVUser.getCurrentUser().put("bindWeibo", true);
                                sinaTv.setText(getString(R.string.binded));
                            }
                            // put only changes the local user object. This save sends the new flag
                            // to the server, and it passes no callback.
                            AVCloudApiUtils.saveInBackground(AVUser.getCurrentUser(), null);
                        } else {
                            ToastUtils.shortShowToast("绑定失败");
                        }
                    }
                }));
    }

    /**
     * The QQ token reaches the cloud function under the key "accessToken".
     */
    private void bindQQ(String accessToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("accessToken", accessToken);
        AVCloudApiUtils.callFunctionInBackground("unbindQQFromOtherUsers", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                associateAuth(SHARE_MEDIA.QQ, AVUser.SNS_PLATFORM.QQ.getName());
            }
        });
    }

    /**
     * Works the same way as bindQQ, but sends the WeChat unionid under "unionId". The error is
     * only logged.
     */
    private void bindWechat(String unionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("unionId", unionId);
        AVCloudApiUtils.callFunctionInBackground("unbindWechatFromOtherUsers", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                L.i("wechat===" + e);
                associateAuth(SHARE_MEDIA.WEIXIN, AVUser.SNS_PLATFORM.WECHAT.getName());
            }
        });
    }

    /**
     * Calls the cloud function with no parameters. The label changes only on success. In both
     * cases the user is refreshed, so the cached flags read by clickView and initViews are
     * reloaded from the server. The refresh result is ignored.
     */
    private void unBindWechat() {
        AVCloudApiUtils.callFunctionInBackground("unbindWechat", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                L.i("unwechat===" + e);
                if (e == null) {
                    ToastUtils.shortShowToast("解绑成功");
                    weTv.setText(getString(R.string.unbind));
                } else {
                    ToastUtils.shortShowToast("解绑失败");
                }
                AVCloudApiUtils.refreshInBackground(AVUser.getCurrentUser(), new RefreshCallback<AVObject>() {
                    @Override
                    public void done(AVObject avObject, AVException e) {
                    }
                });
            }
        });
    }

    /**
     * Same pattern as unBindWechat, for QQ and qqTv.
     */
    private void unBindQQ() {
        AVCloudApiUtils.callFunctionInBackground("unbindQQ", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null) {
                    ToastUtils.shortShowToast("解绑成功");
                    qqTv.setText(getString(R.string.unbind));
                } else {
                    ToastUtils.shortShowToast("解绑失败");
                }
                AVCloudApiUtils.refreshInBackground(AVUser.getCurrentUser(), new RefreshCallback<AVObject>() {
                    @Override
                    public void done(AVObject avObject, AVException e) {

                    }
                });
            }
        });
    }

    /**
     * Same pattern as unBindWechat, for the "unbindWeibo" function and sinaTv.
     */
    private void unBindSina() {
        AVCloudApiUtils.callFunctionInBackground("unbindWeibo", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null) {
                    ToastUtils.shortShowToast("解绑成功");
                    sinaTv.setText(getString(R.string.unbind));
                } else {
                    ToastUtils.shortShowToast("解绑失败");
                }
                AVCloudApiUtils.refreshInBackground(AVUser.getCurrentUser(), new RefreshCallback<AVObject>() {
                    @Override
                    public void done(AVObject avObject, AVException e) {

                    }
                });
            }
        });
    }
}
