/*
 * Sign-in screen supporting phone-and-password login and third-party login through QQ, WeChat or
 * Weibo. Both paths first require the agreement checkbox to be selected. Password login calls
 * AVUser.loginByMobilePhoneNumberInBackground directly. Third-party login runs Umeng OAuth, and
 * umGetUserInfoListener receives the result. The QQ and WeChat handlers call cloud functions to
 * build the shared userAuth field; Weibo builds it from the OAuth map directly. leanCloudLogin
 * then signs in with userAuth, marks first-time accounts as bound, saves the user and ends in
 * loginSucc. loginSucc broadcasts the login, closes the screen and may open phone binding. A
 * one-time privacy dialog is shown on creation until accepted.
 */
package com.daltetec.xichuangzhu.lean.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.me.MyBaseActivity;
import com.daltetec.xichuangzhu.lean.poetry.BaiKeAct;
import com.daltetec.xichuangzhu.lean.utils.DialogFactory;
import com.daltetec.xichuangzhu.lean.utils.L;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;
import com.daltetec.xichuangzhu.lean.utils.SoftkeyboardUtils;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.daltetec.xichuangzhu.lean.widget.PrivacyDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends MyBaseActivity implements View.OnClickListener {

    private EditText phoneNumber;
    private EditText passWord;
    private TextView titleText,registerText;
    /**
     * checkBox acts as the agreement toggle. Its selected state, flipped on each tap, is what
     * checkTerms reads.
     */
    private ImageView wechatLogin,weiboLogin,qqLogin,checkBox;
    private TextView term,privat;

    UMShareAPI shareAPI;
    /**
     * Set by the OAuth completion path (directly for Weibo, inside a cloud-function callback for
     * QQ and WeChat) and read by leanCloudLogin. It must be assigned before leanCloudLogin runs.
     */
    AVUser.AVThirdPartyUserAuth userAuth;
    /**
     * Set only in checkQQUser, and only when the cloud function returns a non-empty unionId.
     * leanCloudLogin copies it into qqUnionId when present. It is never cleared, so a value from
     * an earlier QQ attempt in this activity stays set.
     */
    private String qqUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViewByIds();
        setClickListener();
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        // shareAPI must exist before any social button is tapped, because otherLoading and
        // onActivityResult both use it.
        shareAPI = UMShareAPI.get(this);
        shareAPI.setShareConfig(config);
        // Runs after the views and Umeng are set up, so a declined dialog can finish a fully built
        // activity.
        showPrivacyDialog();
    }

    private LoadingDialog dialog;

    private void initViewByIds() {
        // The loading dialog is created here so that both password login and loginSucc can show or
        // dismiss the same instance.
        dialog = new LoadingDialog(this);
        phoneNumber = (EditText) findViewById(R.id.phone_number);
        passWord = (EditText) findViewById(R.id.password);
        titleText = (TextView) findViewById(R.id.title_text);
        registerText = (TextView) findViewById(R.id.right_text);
        qqLogin = (ImageView) findViewById(R.id.login_with_qq);
        wechatLogin = (ImageView) findViewById(R.id.login_with_weixin);
        weiboLogin = (ImageView) findViewById(R.id.login_with_sina);
        titleText.setText(getResources().getString(R.string.login_));
        registerText.setText(getResources().getString(R.string.register));
        privat = (TextView) findViewById(R.id.noti_private);
        term = (TextView) findViewById(R.id.noti_items);
        checkBox = (ImageView) findViewById(R.id.checkBox);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setSelected(!checkBox.isSelected());
            }
        });

        // The view held in term opens BaiKeAct with the privacy-policy page. The listener below,
        // on privat, opens the service-agreement page; the titles passed match those pages.
        term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, BaiKeAct.class);
                intent.putExtra("url", "http://www.app-site.example/privacy/privacy-shici.html");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }
        });

        privat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, BaiKeAct.class);
                intent.putExtra("url", "http://www.app-site.example/privacy/terms-shici.html");
                intent.putExtra("title", "服务协议");
                startActivity(intent);
            }
        });
    }

    public void onComeBackForFinish(View view) {
        finish();
    }


    private void setClickListener() {
        registerText.setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        findViewById(R.id.login_button).setOnClickListener(this);
        qqLogin.setOnClickListener(this);
        wechatLogin.setOnClickListener(this);
        weiboLogin.setOnClickListener(this);
    }

    private void userLogin() {
        String phoneNumberStr = phoneNumber.getText().toString();
        String passWordStr = passWord.getText().toString();
        // Checks run in order: empty fields first, then the agreement box. Only when both pass is
        // the network login started. The input is not trimmed.
        if (!checkPhoneAndPassWord(phoneNumberStr, passWordStr)) return;
        if (!checkTerms()) return;
        loginByMobilePhoneNumber(phoneNumberStr, passWordStr);
    }

    private boolean checkPhoneAndPassWord(String phoneNumberStr, String passWordStr) {
        if (TextUtils.isEmpty(phoneNumberStr)) {
            DialogFactory.hintDialog(LoginActivity.this
                    , getResources().getString(R.string.phone_number_not_empity));
            return false;
        }

        if (TextUtils.isEmpty(passWordStr)) {
            DialogFactory.hintDialog(LoginActivity.this
                    , getResources().getString(R.string.password_not_empity));
            return false;
        }
        return true;
    }

    private boolean checkTerms() {
        if (!checkBox.isSelected()) {
            showToastInfo("请先阅读并同意《服务协议》和《隐私政策》");
            // Closes the soft keyboard so the toast about the unchecked agreement is not hidden
            // behind it.
            SoftkeyboardUtils.closeSoftWareInput(LoginActivity.this);
            return false;
        }
        return true;
    }

    private void loginByMobilePhoneNumber(String phoneNumberStr
            , String passWordStr) {
        // The loading dialog is dismissed only on the failure path below. On success, the activity
        // finishes instead.
        dialog.show();
        AVUser.loginByMobilePhoneNumberInBackground(phoneNumberStr, passWordStr, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                if (e == null && null != user) {
                    ToastUtils.shortShowToast("登陆成功");
                    // This broadcast uses the same action and code 2 that loginSucc sends after a
                    // third-party login.
                    sendBroadcast(new Intent("com.main.receiver").putExtra("code", 2));
                    finish();
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // The int code is turned into text for comparison. For example, 211 becomes
                    // "211" and shows the "user not found" hint. Codes other than 215, 211 and 210
                    // show the exception's own message.
                    String errorCode = e.getCode() + "";
                    if ("215".equals(errorCode)) {
                        DialogFactory.hintDialog(LoginActivity.this, "未验证的手机号码");
                    } else if ("211".equals(errorCode)) {
                        DialogFactory.hintDialog(LoginActivity.this, "找不到用户");
                    } else if ("210".equals(errorCode)) {
                        DialogFactory.hintDialog(LoginActivity.this
                                , "用户名和密码不匹配");
                    } else {
                        DialogFactory.hintDialog(LoginActivity.this, e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_button://登录
                userLogin();
                break;
            case R.id.right_text://注册
                // Registration and password reset both open ReceiveSmsCodeActivity and differ only
                // in the intent action.
                Intent intent = new Intent(LoginActivity.this, ReceiveSmsCodeActivity.class);
                intent.setAction("REGISTER_APP");
                startActivity(intent);
                break;
            case R.id.forget_password:
                Intent intent2 = new Intent(LoginActivity.this, ReceiveSmsCodeActivity.class);
                intent2.setAction("RESET_PASSWORD");
                startActivity(intent2);
                break;
            case R.id.login_with_qq:
                // This return leaves onClick entirely, so a third-party login never starts without
                // agreement. QQ and WeChat also require their apps to be installed; Weibo has no
                // install check.
                if (!checkTerms()) return;
                if (!Utils.isInstalled(this, "com.tencent.mobileqq")) {
                    showToastInfo("请先安装最新版qq");
                    return;
                }
                L.i("aaa", "qqqq");
                otherLoading(SHARE_MEDIA.QQ);
                break;
            case R.id.login_with_weixin:
                if (!checkTerms()) return;
                if (!Utils.isInstalled(this, "com.tencent.mm")) {
                    showToastInfo("请先安装微信");
                    return;
                }
                L.i("aaa", "login_with_weixin");
                otherLoading(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_with_sina:
                if (!checkTerms()) return;
                L.i("aaa", "login_with_sina");
                otherLoading(SHARE_MEDIA.SINA);
                break;
        }
    }

    private void otherLoading(SHARE_MEDIA shareMedia) {
        // The result arrives asynchronously in umGetUserInfoListener, which relies on
        // onActivityResult forwarding to shareAPI.
        shareAPI.doOauthVerify(this, shareMedia, umGetUserInfoListener);
    }

    private UMAuthListener umGetUserInfoListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA shareMedia, int i, Map<String, String> map) {
            // QQ and WeChat first consult a cloud function before logging in. Weibo builds its
            // auth data straight from the OAuth map, using the "weibo" platform name and the "uid"
            // key, then logs in at once.
            if (shareMedia == SHARE_MEDIA.QQ) {
                checkQQUser(map);
            } else if (shareMedia == SHARE_MEDIA.WEIXIN) {
                checkWechatUser(map);
            } else if (shareMedia == SHARE_MEDIA.SINA) {
                userAuth = new AVUser.AVThirdPartyUserAuth(map.get("access_token"), map.get("expires_in"), "weibo", map.get("uid"));
                leanCloudLogin(shareMedia, map);
            }
        }

        @Override
        public void onError(SHARE_MEDIA shareMedia, int i, Throwable throwable) {
            Toast.makeText(getApplicationContext(), "Get user info fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA shareMedia, int i) {
            Toast.makeText(getApplicationContext(), "Get user info cancel", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding the result is what lets Umeng deliver OAuth results to umGetUserInfoListener.
        // Without it, third-party login would not reach its callbacks.
        shareAPI.onActivityResult(requestCode, resultCode, data);
    }


    private void leanCloudLogin(final SHARE_MEDIA shareMedia, final Map<String, String> map) {
        // 第三方登录
        AVUser.loginWithAuthData(userAuth, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                // Failure is judged by whether a current user exists, not by e. Without one, the
                // screen shows a toast and closes.
                if (AVUser.getCurrentUser() == null) {
                    Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                // A user with none of the three bind flags set counts as new. The flag for the
                // platform just used is set, and WeChat also stores the unionid from the Umeng
                // map. These changes are saved later in handleForThirdLogin. The new-user branch
                // acts only when e is null.
                if (!(Boolean) AVUser.getCurrentUser().get("bindQQ")
                        && !(Boolean) AVUser.getCurrentUser().get("bindWechat")
                        && !(Boolean) AVUser.getCurrentUser().get("bindWeibo")) {
                    Log.e("aaa", "新用户");
                    if (e == null) {
                        if (shareMedia == SHARE_MEDIA.QQ) {
                            AVUser.getCurrentUser().put("bindQQ", true);
                            if (!TextUtils.isEmpty(qqUid))
                                AVUser.getCurrentUser().put("qqUnionId", qqUid);
                        } else if (shareMedia == SHARE_MEDIA.WEIXIN) {
                            AVUser.getCurrentUser().put("bindWechat", true);
                            AVUser.getCurrentUser().put("wechatUnionId", map.get("unionid"));
                        } else if (shareMedia == SHARE_MEDIA.SINA) {
                            AVUser.getCurrentUser().put("bindWeibo", true);
                        }
                        handleForThirdLogin(map.get("name"), map.get("iconurl"));
                    }
                } else {
                    Log.e("aaa", "老用户");
                    // An existing user only gets qqUnionId refreshed when available. loginSucc
                    // then runs after the save whether or not it succeeded.
                    if (!TextUtils.isEmpty(qqUid))
                        AVUser.getCurrentUser().put("qqUnionId", qqUid);
                    AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            loginSucc();
                        }
                    });
                }
            }

        });
    }

    private void handleForThirdLogin(final String nickName, final String avatarUrl) {
        Map<String, Object> params = new HashMap<>();
        // The nickname and avatar URL come from the Umeng map keys "name" and "iconurl" and are
        // passed to the cloud function.
        params.put("username", nickName);
        params.put("avatarUrl", avatarUrl);
        AVCloud.callFunctionInBackground("setUserInfoFromThirdPartyAccount", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // The save persists the bind flags set in leanCloudLogin. The refresh then fetches
                // the server's copy of the user. loginSucc runs whether or not either remote call
                // reported an error.
                AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        AVUser.getCurrentUser().refreshInBackground(null);
                        loginSucc();
                    }
                });
            }
        });
    }

    private void checkUserName(final String screen_name){
        Map<String,Object> params=new HashMap<>();
        params.put("username", screen_name);
        AVCloud.callFunctionInBackground("getNonRepetitiveUsername",params,new FunctionCallback<Object>() {
            @Override
            public void done(Object userName, AVException e) {
                L.e("aaa--"+screen_name+e+userName);
                if (e==null&&userName!=null){
                    AVUser.getCurrentUser().put("username",userName.toString());
                }
                AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        loginSucc();
                    }
                });
            }
        });
    }

    private void checkWechatUser(final Map<String, String> map){
        Map<String,Object> params=new HashMap<>();
        params.put("unionId",map.get("unionid"));
        AVCloud.callFunctionInBackground("getUserAuthDataByWechatUnionId_v2",params,new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
               // If the cloud function returns data, its access_token, expires_in and openid
               // replace the Umeng values. On error or null it falls back to the Umeng map. Both
               // cases use the "weixin" platform name.
               if (e==null&&o!=null){
                   HashMap mMap= (HashMap) o;
                   userAuth = new AVUser.AVThirdPartyUserAuth((String)mMap.get("access_token")
                           , (String)mMap.get("expires_in"), "weixin", (String)mMap.get("openid"));
               }else{
                   userAuth = new AVUser.AVThirdPartyUserAuth(map.get("access_token")
                           , map.get("expires_in"), "weixin", map.get("openid"));
               }
                // The original Umeng map is passed on in either case, so leanCloudLogin reads the
                // unionid from the OAuth result, not from the cloud response.
                leanCloudLogin(SHARE_MEDIA.WEIXIN,map);
            }
        });
    }

    private void checkQQUser(final Map<String, String> map){
        Map<String,Object> params=new HashMap<>();
        params.put("accessToken",map.get("access_token"));
        AVCloud.callFunctionInBackground("getUserAuthDataByQQAccessToken",params,new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {

                if (e==null&&o!=null){
                    HashMap mMap= (HashMap) o;
                       String unionId=(String)mMap.get("unionId");
                       // When the cloud function returns a unionId, it is kept in qqUid while the
                       // auth data still comes from the Umeng map. Without a unionId, the cloud
                       // map's token, expiry and openid are used. On error or null, the Umeng map
                       // is used.
                       if (!TextUtils.isEmpty(unionId)){
                           qqUid=unionId;
                           userAuth = new AVUser.AVThirdPartyUserAuth(map.get("access_token")
                                   , map.get("expires_in"), "qq", map.get("openid"));
                       }else{
                       userAuth = new AVUser.AVThirdPartyUserAuth((String)mMap.get("access_token")
                               , (String)mMap.get("expires_in"), "qq", (String)mMap.get("openid"));
                   }
               }else{
                   userAuth = new AVUser.AVThirdPartyUserAuth(map.get("access_token")
                           , map.get("expires_in"), "qq", map.get("openid"));
               }
                leanCloudLogin(SHARE_MEDIA.QQ,map);
            }
        });
    }



    private void showPrivacyDialog() {
        // Once PRIVACY_SHOW is stored as true, the dialog never appears again. Declining finishes
        // the activity and leaves the flag unset, so the dialog returns on the next launch.
        if (SharedParametersService.getBooleanValue(this, "PRIVACY_SHOW")) return;
        PrivacyDialog privacyDialog = new PrivacyDialog(this);
        privacyDialog.setPrivacyListener(new PrivacyDialog.PrivacyListener() {
            @Override
            public void clickScan() {
                finish();
            }

            @Override
            public void clickSure() {
                SharedParametersService.saveBooleanValue(LoginActivity.this, "PRIVACY_SHOW", true);
            }
        });
        privacyDialog.show();
    }

    private void loginSucc() {
        ToastUtils.shortShowToast("登录成功");
        // The broadcast goes out before finish(). The dialog is dismissed here because the
        // third-party path never dismisses it elsewhere.
        sendBroadcast(new Intent("com.main.receiver").putExtra("code", 2));
        if (dialog != null) {
            dialog.dismiss();
        }
        finish();
        // 检查是否绑定手机号
        goBindPhone();
    }

    /**
     * 跳转绑定手机号码
     */
    private void goBindPhone() {
        // Binding is offered only when a user is logged in and its mobile number is empty or null.
        // The "back" extra supplies the label text for the next screen.
        if (AVUser.getCurrentUser() != null && TextUtils.isEmpty(AVUser.getCurrentUser().getMobilePhoneNumber())) {
            Intent intent = new Intent(this, ReceiveSmsCodeActivity.class);
            intent.setAction("BIND_PHONE_FROM_LOGIN");
            intent.putExtra("back", "返回");
            startActivity(intent);
        }
    }
}
