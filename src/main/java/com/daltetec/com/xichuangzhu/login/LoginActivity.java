/*
 * Drives the login screen: a phone-and-password form plus QQ, WeChat, Weibo and Huawei sign-in,
 * all gated on the terms checkbox being selected. Third-party buttons start an Umeng OAuth flow.
 * Its listener may consult a cloud function to choose the auth data, stores that data in the
 * userAuth field, and then leanCloudLogin signs in to LeanCloud with it. The Huawei result instead
 * arrives as an EventBus event handled on the main thread. A user whose bind flag is not yet set
 * gets the flag set and a name and avatar pushed through a cloud function before being saved. Each
 * successful path ends in loginSucc, which broadcasts the result, closes the screen and opens the
 * chat client.
 */
package com.daltetec.com.xichuangzhu.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.LogInCallback;
import cn.leancloud.callback.SaveCallback;
import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.convertor.ObserverBuilder;
import cn.leancloud.im.AVIMOptions;
import cn.leancloud.im.v2.AVIMClient;
import cn.leancloud.im.v2.AVIMException;
import cn.leancloud.im.v2.callback.AVIMClientCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dispatch.DispatchLogin;
import com.daltetec.com.xichuangzhu.lcim.KeepAliveSignatureFactory;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.SoftkeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LoginActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    private TextView privat;
    private TextView term;
    private ImageView checkBox;
    private ImageView huawei;
    /**
     * Only used by loginSucc to clear pending callbacks; nothing in this class posts to it.
     */
    private Handler mHandler;
    UMShareAPI shareAPI;
    /**
     * Shared progress dialog: created in initViewByIds, shown when a login request starts, and
     * dismissed either by a failure branch or by loginSucc.
     */
    private LoadingDialog dialog;

    private TextView titleText;
    private EditText phoneNumber;
    private EditText passWord;
    private TextView registerText;
    private ImageView qqLogin;
    private ImageView wechatLogin;
    private ImageView weiboLogin;
    private boolean mHasClickLogin = false;
    /**
     * Constructed in onCreate after initViewByIds, so it receives the already created dialog
     * rather than null.
     */
    private DispatchLogin dispatchLogin;
    /**
     * Set only by checkQQUser when the cloud lookup returns a non-empty unionId; leanCloudLogin
     * then copies it onto the user as qqUnionId.
     */
    private String qqUid;
    /**
     * Auth data for the pending third-party login; onComplete, checkQQUser or checkWechatUser must
     * assign it before leanCloudLogin reads it.
     */
    Map<String, Object> userAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        XichuangzhuApplication.setAcList(this);
        mHandler = new Handler();
        // Registered here and unregistered in onDestroy, so onEvent only receives events while
        // this activity exists.
        EventBus.getDefault().register(this);
        initViewByIds();
        setClickListener();
        UMShareConfig config = new UMShareConfig();
        // Asks the Umeng SDK to run authorization before fetching user info, so the data map
        // handed to onComplete carries tokens and ids.
        config.isNeedAuthOnGetUserInfo(true);
        shareAPI = UMShareAPI.get(this);
        shareAPI.setShareConfig(config);
        // Must come after initViewByIds, which creates dialog; reordering would hand DispatchLogin
        // a null dialog.
        dispatchLogin=new DispatchLogin(this,dialog);
    }

    /**
     * 华为登录
     */
    private void huaweiAuth() {
        dispatchLogin.doLoginForHw();
    }
    private void initViewByIds() {
        // The dialog is created before any view lookup, so every later login path can show or
        // dismiss it.
        dialog = new LoadingDialog(LoginActivity.this);
        phoneNumber = (EditText) findViewById(R.id.phone_number);
        passWord = (EditText) findViewById(R.id.password);
        titleText = (TextView) findViewById(R.id.title_text);
        registerText = (TextView) findViewById(R.id.right_text);
        qqLogin = (ImageView) findViewById(R.id.login_with_qq);
        wechatLogin = (ImageView) findViewById(R.id.login_with_weixin);
        weiboLogin = (ImageView) findViewById(R.id.login_with_sina);
        huawei= (ImageView) findViewById(R.id.login_with_huawei);
        titleText.setText(getResources().getString(R.string.login_));
        registerText.setText(getResources().getString(R.string.register));
        privat = (TextView) findViewById(R.id.noti_private);
        term = (TextView) findViewById(R.id.noti_items);
        checkBox = (ImageView) findViewById(R.id.checkBox);
        term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, BaiKeAct.class);
                intent.putExtra("url", "http://www.poetry-app.example/terms");
                intent.putExtra("title", "服务协议");
                startActivity(intent);
            }
        });
        privat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, BaiKeAct.class);
                intent.putExtra("url", "http://www.poetry-app.example/privacy");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }
        });
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox is an ImageView whose selected state stands in for "terms
                // accepted"; checkTerms reads this state.
                checkBox.setSelected(!checkBox.isSelected());
            }
        });
    }

    //跳出登录界面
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
        huawei.setOnClickListener(this);
        // The Huawei button gets a click listener but is hidden here, so its onClick branch only
        // runs if something else makes the view visible.
        huawei.setVisibility(View.GONE);
    }

    private void userLogin() {
        String phoneNumStr = phoneNumber.getText().toString();
        String passWordStr = passWord.getText().toString();
        // Field validation runs before the terms check, so an empty form shows a hint dialog
        // without any toast about the terms.
        if (!checkPhoneAndPassWord(phoneNumStr, passWordStr)) {
            return;
        }
        if (!checkTerms()) {
            return;
        }
        loginByMobilePhoneNumber(phoneNumStr, passWordStr);
    }

    private boolean checkPhoneAndPassWord(String phoneNumStr, String passWordStr) {
        // The phone number is checked first, so when both fields are empty only the phone-number
        // hint appears.
        if (TextUtils.isEmpty(phoneNumStr)) {
            DialogFactory.hintDialog(LoginActivity.this,
                    getResources().getString(R.string.phone_number_not_empity));
            return false;
        }
        if (TextUtils.isEmpty(passWordStr)) {
            DialogFactory.hintDialog(LoginActivity.this,
                    getResources().getString(R.string.password_not_empity));
            return false;
        }
        return true;
    }

    /**
     * Returns false, toasts and closes the keyboard when the checkbox is not selected. On consent
     * it calls initSdkThread(false) before any login request is made, so that call happens on
     * every accepted attempt, including repeated ones.
     */
    private boolean checkTerms() {
        if (!checkBox.isSelected()) {
            showToastInfo("请先阅读并同意《服务协议》和《隐私政策》");
            SoftkeyboardUtils.closeSoftWareInput(LoginActivity.this);
            return false;
        }
        XichuangzhuApplication.getInstance().initSdkThread(false);
        return true;
    }

    private void loginByMobilePhoneNumber(String phoneNumStr, String passWordStr) {
        // The dialog is dismissed at the start of the callback whatever the outcome; loginSucc
        // dismisses it again harmlessly.
        dialog.show();
        AVUser.loginByMobilePhoneNumber(phoneNumStr, passWordStr)
                .subscribe(ObserverBuilder.buildSingleObserver(new LogInCallback<AVUser>() {
                    @Override
                    public void done(AVUser avUser, AVException avException) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Success needs both a null exception and a non-null user; if both are
                        // null the callback returns silently with the dialog already closed.
                        if (avException == null && avUser != null) {
                            loginSucc();
                            return;
                        }
                        if (avException == null) return;
                        // The numeric error code is turned into a string and matched against three
                        // codes, each with a fixed hint: unverified phone number, user not found,
                        // and username and password not matching. Any other code shows the
                        // exception's own message.
                        String code = avException.getCode() + "";
                        if ("215".equals(code)) {
                            DialogFactory.hintDialog(LoginActivity.this, "未验证的手机号码");
                            return;
                        }
                        if ("211".equals(code)) {
                            DialogFactory.hintDialog(LoginActivity.this, "找不到用户");
                            return;
                        }
                        if ("210".equals(code)) {
                            DialogFactory.hintDialog(LoginActivity.this, "用户名和密码不匹配");
                            return;
                        }
                        DialogFactory.hintDialog(LoginActivity.this, avException.getMessage());
                    }
                }));

    }

    @Override
    public void onClick(View v) {
        // Register and forgot-password both open ReceiveSmsCodeActivity and differ only by the
        // intent action, which that activity uses to pick its mode.
        switch (v.getId()) {
            case R.id.forget_password:
                Intent forgetPasswordIntent = new Intent(this, ReceiveSmsCodeActivity.class);
                forgetPasswordIntent.setAction("RESET_PASSWORD");
                startActivity(forgetPasswordIntent);
                break;
            case R.id.login_button:
                userLogin();
                break;
            case R.id.right_text:
                Intent registerMobilePhoneNumberIntent = new Intent(this, ReceiveSmsCodeActivity.class);
                registerMobilePhoneNumberIntent.setAction("REGISTER_APP");
                startActivity(registerMobilePhoneNumberIntent);
                break;
            case R.id.login_with_qq:
                Log.i(TAG, "qqqq");
                // A failed terms check returns from onClick, so no OAuth flow starts and
                // mHasClickLogin keeps its old value.
                if (!checkTerms()) {
                    return;
                }
                mHasClickLogin = true;
                otherLoading(SHARE_MEDIA.QQ);
                break;
            case R.id.login_with_weixin:
                Log.i("aaa", "login_with_weixin");
                if (!checkTerms()) {
                    return;
                }
                mHasClickLogin = true;
                otherLoading(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_with_sina:
                Log.i("aaa", "login_with_sina");
                if (!checkTerms()) {
                    return;
                }
                mHasClickLogin = true;
                otherLoading(SHARE_MEDIA.SINA);
                break;
            case  R.id.login_with_huawei:
                if (!checkTerms()) {
                    return;
                }
                huaweiAuth();
                break;
        }
    }

    /**
     * Handles the Huawei account JSON carried by the login event. accessToken and openId become
     * the auth data for the "huawei" platform, and displayName and photoUriString are used for a
     * first-time user.
     */
    private void gotoHuaweiLogin( final JSONObject account) {
        Map<String, Object> authData=new HashMap<>();
        authData.put("access_token",account.optString("accessToken"));
        authData.put("uid",account.optString("openId"));
        AVUser.loginWithAuthData(authData, "huawei").subscribe(ObserverBuilder.buildSingleObserver(new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                Log.i(TAG, "huawei==" + e + "==" + avUser);
                // The dialog is dismissed before the bind check, so the save chain that follows
                // runs without a visible progress dialog.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (e != null) {
                    DialogFactory.hintDialog(LoginActivity.this, AVCloudApiUtils.getAVExceptionMsg(e.getMessage()));
                    return;
                }
                if (AVUser.getCurrentUser() == null) {
                    Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_LONG).show();
                    return;
                }
                // A returning user is saved and then loginSucc runs, whatever the save result. A
                // new user gets bindHuawei set locally, and handleForThirdLogin both applies the
                // profile and persists that flag.
                if (AVUser.getCurrentUser().getBoolean("bindHuawei")) {
                    Log.i(TAG, "huawei--老");
                    AVCloudApiUtils.saveInBackground(AVUser.getCurrentUser(), new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            loginSucc();
                        }
                    });
                } else {
                    Log.i(TAG, "huawei--新");
                    AVUser.getCurrentUser().put("bindHuawei", true);
                    handleForThirdLogin(account.optString("displayName"), account.optString("photoUriString"));
                }
            }
        }));
    }

    private void otherLoading(SHARE_MEDIA share_media) {
        // The Umeng SDK reports through umGetUserInfoListener. That only works because
        // onActivityResult forwards results to shareAPI.
        shareAPI.doOauthVerify(LoginActivity.this,  share_media,  umGetUserInfoListener);
    }

    private UMAuthListener umGetUserInfoListener = new UMAuthListener() {
        @Override
        public void onStart( SHARE_MEDIA share_media) {
        }

        // Shows the dialog once OAuth has finished, then routes by platform. QQ and WeChat first
        // ask a cloud function for the auth data. Weibo builds its auth at once from the "uid"
        // entry of the SDK data.
        @Override
        public void onComplete( SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (dialog != null) {
                dialog.show();
            }
            if (platform == SHARE_MEDIA.QQ) {
                checkQQUser(data);
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                checkWechatUser(data);
            } else if (platform == SHARE_MEDIA.SINA) {
                userAuth = createAuth(data, "uid", AVUser.SNS_PLATFORM.WEIBO.getName());
                leanCloudLogin(platform, data);
            }
        }

        @Override
        public void onError( SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtils.shortShowToast("登录错误");
        }

        @Override
        public void onCancel( SHARE_MEDIA platform, int action) {
            ToastUtils.shortShowToast("取消登录");
        }
    };

    /**
     * The share_media value only picks the LeanCloud platform name and the bind flag to set; the
     * credentials come from the userAuth field prepared by the caller.
     */
    private void leanCloudLogin(final SHARE_MEDIA share_media, final Map<String, String> data) {
        Log.i(TAG, "info:" + data.keySet());
        String platform = "";
        if (share_media == SHARE_MEDIA.QQ) {
            platform = AVUser.SNS_PLATFORM.QQ.getName();
        } else if (share_media == SHARE_MEDIA.SINA) {
            platform = AVUser.SNS_PLATFORM.WEIBO.getName();
        } else if (share_media == SHARE_MEDIA.WEIXIN) {
            platform = AVUser.SNS_PLATFORM.WECHAT.getName();
        }
        AVUser.loginWithAuthData(userAuth, platform).subscribe(ObserverBuilder.buildSingleObserver(new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                // The dialog is dismissed only on the two failure paths; the success paths leave
                // that to loginSucc.
                if (e != null) {
                    dialog.dismiss();
                    DialogFactory.hintDialog(LoginActivity.this, AVCloudApiUtils.getAVExceptionMsg(e.getMessage()));
                    return;
                }
                if (AVUser.getCurrentUser() == null) {
                    dialog.dismiss();
                    ToastUtils.shortShowToast("登录失败");
                    return;
                }
                // Any one of the three bind flags counts as a returning user. For example, a user
                // bound to WeChat who now logs in with QQ takes this branch, so bindQQ is not set.
                if (AVUser.getCurrentUser().getBoolean("bindQQ") ||
                        AVUser.getCurrentUser().getBoolean("bindWechat") ||
                        AVUser.getCurrentUser().getBoolean("bindWeibo")) {
                    Log.e(TAG, "老用户");
                    if (!TextUtils.isEmpty(qqUid)) {
                        AVUser.getCurrentUser().put("qqUnionId", qqUid);
                    }
                    // Saving persists the qqUnionId just put; loginSucc runs even when the save
                    // reports an error.
                    AVCloudApiUtils.saveInBackground(AVUser.getCurrentUser(), new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            loginSucc();
                        }
                    });
                    return;
                }
                Log.e(TAG, "新用户");
                if (e != null) {
                    return;
                }
                // The bind flag and union id are only put on the local user here;
                // handleForThirdLogin's save is what stores them.
                if (share_media == SHARE_MEDIA.QQ) {
                    AVUser.getCurrentUser().put("bindQQ", true);
                    if (!TextUtils.isEmpty(qqUid)) {
                        AVUser.getCurrentUser().put("qqUnionId", qqUid);
                    }
                } else if (share_media == SHARE_MEDIA.WEIXIN) {
                    AVUser.getCurrentUser().put("bindWechat", true);
                    AVUser.getCurrentUser().put("wechatUnionId", data.get("unionid"));
                } else if (share_media == SHARE_MEDIA.SINA) {
                    AVUser.getCurrentUser().put("bindWeibo", true);
                }

                // Uses the SDK's "name" and "iconurl" entries, which may be null if the platform
                // did not return them.
                handleForThirdLogin(data.get("name"), data.get("iconurl"));
            }
        }));
    }

    /**
     * 第三方首次登录：设置用户名和头像后保存用户并完成登录
     */
    private void handleForThirdLogin( String username, String avatarUrl) {
        // The cloud function's result and error are ignored. The user is saved afterwards either
        // way, which also persists the bind flags the callers put before this call.
        Map params = new HashMap<>();

        params.put("username", username);
        params.put("avatarUrl", avatarUrl);
        AVCloudApiUtils.callFunctionInBackground("setUserInfoFromThirdPartyAccount",
                params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, AVException e) {
                        AVCloudApiUtils.saveInBackground(AVUser.getCurrentUser(), new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                // Refresh is fire-and-forget (null callback), and loginSucc runs
                                // right after it without waiting, whatever the save result.
                                AVCloudApiUtils.refreshInBackground(AVUser.getCurrentUser(), null);
                                loginSucc();
                            }
                        });
                    }
                });
    }

    private void checkUserName(final String screen_name) {
        Map params = new HashMap<>();
        params.put("username", screen_name);
        AVCloudApiUtils.callFunctionInBackground("getNonRepetitiveUsername",
                params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, AVException e) {
                        Log.e("LoginActivity", "check---" + screen_name + e + o);
                        if (e == null && o != null) {
                            AVUser.getCurrentUser().put("username", o.toString());
                        }
                        AVCloudApiUtils.saveInBackground(AVUser.getCurrentUser(), new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                AVCloudApiUtils.refreshInBackground(AVUser.getCurrentUser(), null);
                                loginSucc();
                            }
                        });
                    }
                });
    }

    private void checkWechatUser(final Map<String, String> info) {
        // Without a unionid the auth is built from the SDK data keyed by "openid". With one, the
        // cloud function may return stored auth data for that union id. On error or a null result
        // it falls back to the SDK data.
        String unionId = info.get("unionid");
        if (TextUtils.isEmpty(unionId)) {
            userAuth = createAuth(info, "openid", AVUser.SNS_PLATFORM.WECHAT.getName());
            leanCloudLogin(SHARE_MEDIA.WEIXIN, info);
            return;
        }
        Map params = new HashMap<>();
        params.put("unionId", info.get("unionid"));
        AVCloudApiUtils.callFunctionInBackground("getUserAuthDataByWechatUnionId_v2",
                params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, AVException e) {
                        if (e == null && o != null) {
                            HashMap dict = (HashMap) o;
                            userAuth = createAuth(dict, "openid", AVUser.SNS_PLATFORM.WECHAT.getName());
                        } else {
                            userAuth = createAuth(info, "openid", AVUser.SNS_PLATFORM.WECHAT.getName());
                        }
                        // Both the success and fallback branches end here, so leanCloudLogin
                        // always follows the lookup.
                        leanCloudLogin(SHARE_MEDIA.WEIXIN, info);
                    }
                });
    }

    private void checkQQUser(final Map<String, String> info) {
        Map params = new HashMap<>();
        // The cloud lookup is keyed by the QQ access token.
        params.put("accessToken", info.get("access_token"));
        AVCloudApiUtils.callFunctionInBackground("getUserAuthDataByQQAccessToken",
                params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, AVException e) {
                        // If the returned map has a non-empty unionId, the union id is kept in
                        // qqUid and the auth still comes from the SDK data. Otherwise the auth
                        // comes from the returned map. On error the SDK data is used.
                        if (e == null && o != null) {
                            HashMap dict = (HashMap) o;
                            String uid = (String) dict.get("unionId");
                            if (!TextUtils.isEmpty(uid)) {
                                qqUid = uid;
                                userAuth = createAuth(info, "openid", AVUser.SNS_PLATFORM.QQ.getName());
                            } else {
                                userAuth = createAuth(dict, "openid", AVUser.SNS_PLATFORM.QQ.getName());
                            }
                        } else {
                            userAuth = createAuth(info, "openid", AVUser.SNS_PLATFORM.QQ.getName());
                        }
                        leanCloudLogin(SHARE_MEDIA.QQ, info);
                    }
                });
    }

    /**
     * Copies access_token and expires_in, then the id under idStr. QQ and WeChat store it as
     * "openid"; any other platform stores it as "uid". Example: Weibo data {access_token: "t",
     * expires_in: "3600", uid: "42"} with idStr "uid" gives {access_token: "t", expires_in:
     * "3600", uid: "42"}. Absent keys are stored as null values, since HashMap permits them.
     */
    public static Map<String, Object> createAuth(Map data, String idStr, String platform) {
        Map<String, Object> map = new HashMap<>();
        map.put("access_token", data.get("access_token"));
        map.put("expires_in", data.get("expires_in"));
        // The comparison ignores case, so a platform name differing only in letter case still
        // takes the openid branch.
        if (platform.equalsIgnoreCase(AVUser.SNS_PLATFORM.QQ.getName()) ||
                platform.equalsIgnoreCase(AVUser.SNS_PLATFORM.WECHAT.getName())) {
            map.put("openid", data.get(idStr));
        } else {
            map.put("uid", data.get(idStr));
        }
        return map;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both consumers get every result. Umeng needs it to finish doOauthVerify, and
        // DispatchLogin gets the same request codes for its own flow.
        shareAPI.onActivityResult(requestCode, resultCode, data);
        dispatchLogin.onActivityResult(requestCode, resultCode,data);
    }

    private void goBindPhone() {
        if (AVUser.getCurrentUser() == null || !TextUtils.isEmpty(AVUser.getCurrentUser().getMobilePhoneNumber())) {
            return;
        }
        Intent intent = new Intent(this, ReceiveSmsCodeActivity.class);
        intent.setAction("BIND_PHONE_FROM_LOGIN");
        intent.putExtra("back", "返回");
        this.startActivity(intent);
    }

    /**
     * 登录成功
     */
    private void loginSucc() {
        // Dismisses the dialog and finishes the activity before the chat setup. The chat
        // connection is opened even though this screen is closing, and it is skipped when no
        // current user exists.
        mHandler.removeCallbacksAndMessages(null);
        ToastUtils.shortShowToast("登录成功");
        // Notifies receivers registered for the "com.main.receiver" action, passing code 2 as an
        // extra.
        Intent broadCast = new Intent("com.main.receiver");
        broadCast.putExtra("code", 2);
        sendBroadcast(broadCast);
        if (dialog != null) {
            dialog.dismiss();
        }
        finish();
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        // The signature factory and auto-open option are set before open is called, so the chat
        // client uses them for this session; the open result is ignored.
        LCChatKit.getInstance().setSignatureFactory(new KeepAliveSignatureFactory());
        AVIMOptions.getGlobalOptions().setAutoOpen(true);
        LCChatKit.getInstance().open(AVUser.getCurrentUser().getObjectId(), new AVIMClientCallback() {
            @Override
            public void done(AVIMClient avimClient, AVIMException e) {

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel event) {
        L.i("onEvent", "login event:" + event.object);
        // Only TYPE_LOGIN_SUCCESS_HW events are handled; their object must be the Huawei account
        // JSONObject, or the cast throws.
        if (event.type == EventModel.TYPE_LOGIN_SUCCESS_HW) {// 华为回调结果
            gotoHuaweiLogin((JSONObject) event.object);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate; without it the bus would keep a reference to this
        // finished activity.
        EventBus.getDefault().unregister(this);

    }
}
