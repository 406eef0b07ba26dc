/*
 * Final registration step: the user enters a password, and the app fetches a username from the
 * cloud function getNonRepetitiveUsername. It then signs up an AVUser with that name, the password
 * and the phone number taken from ReceiveSmsCodeActivity. After sign-up it makes sure a user is
 * logged in, broadcasts the result and moves on to RegisteRecomUserActivity. Failures end either
 * in a short toast or in a dialog whose text comes from AVCloudApiUtils.getAVExceptionMsg.
 * checkUsername validates a given name with the checkUsernameValid function before signing up.
 */
package com.daltetec.com.xichuangzhu.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.LogInCallback;
import cn.leancloud.callback.SignUpCallback;
import cn.leancloud.convertor.ObserverBuilder;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.me.RegisteRecomUserActivity;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * user registration success the last step
 */

public class LaststepActivity extends XCZBaseFragmentActivity {

    private TextView backText;
    private EditText passWord;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laststep);
        // Read once at creation from ReceiveSmsCodeActivity's static field; the same value is used
        // for the sign-up phone number and the fallback phone login, so it must be set before this
        // screen starts.
        phone = ReceiveSmsCodeActivity.phoneNumber;
        initView();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    public void initView() {
        passWord = (EditText) findViewById(R.id.password);
        backText = (TextView) findViewById(R.id.back_text);
        backText.setText(getResources().getString(R.string.the_last_step));
        findViewById(R.id.finish_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerUser();
            }
        });

    }

    private void registerUser() {
        final String passwd = passWord.getText().toString().trim();
        // Only emptiness is checked, after trimming, so a password made only of spaces becomes
        // empty and is rejected.
        if( TextUtils.isEmpty(passwd) ){
            DialogFactory.hintDialog(LaststepActivity.this, getResources().getString(R.string.input_info_no_completion));
            return;
        }

        getUserNameFromServer( passwd);
    }
    private void getUserNameFromServer(final  String passwd  ){
        Map<String, Object> params = new HashMap<String, Object>();
        // Sent as an empty string; the name used comes entirely from the function's result.
        params.put("username", "");
        AVCloudApiUtils.callFunctionInBackground("getNonRepetitiveUsername",
                params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object result, AVException e) {
                        L.i("getUserNameFromServer---"+e+result);

                        // On error or a null result a message is shown and the user is not signed
                        // up.
                        if (e == null) {
                            if(result!=null){
                                // The result is expected to be a String and becomes the account's
                                // username.
                                String name  = (String)result;

                                signUpWithNameAndPasswd(name,passwd);
                            }else {
                                ToastUtils.shortShowToast("注册失败");
                            }

                        } else if (!TextUtils.isEmpty(e.getMessage())) {
                            handleSignUpFailed(e);
                        } else {
                            ToastUtils.shortShowToast("注册失败");
                        }
                    }

                });
    }

    /**
     * Returns false and shows the incomplete-input hint when either value is empty.
     */
    private boolean checkUserNameAndPasswd(String username, String passwd) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(passwd)) {
            DialogFactory.hintDialog(LaststepActivity.this, getResources().getString(R.string.input_info_no_completion));
            return false;
        }
        return true;
    }

    private void signUpWithNameAndPasswd(final String username, final String passwd) {
        AVUser user = new AVUser();
        user.setUsername(username);
        user.setPassword(passwd);
        user.setMobilePhoneNumber(phone);
        // Extra field stored on the user record alongside the standard ones.
        user.put("device", "android");
        user.signUpInBackground().subscribe(ObserverBuilder.buildSingleObserver(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    // If sign-up left no current user, the new account is logged in by phone
                    // number and password; only a successful login leads to signSuccess, and a
                    // failed one is reported like a sign-up error.
                    if( AVUser.getCurrentUser()== null ){
                        AVUser.loginByMobilePhoneNumber(phone, passwd).subscribe(ObserverBuilder.buildSingleObserver(new LogInCallback<AVUser>() {
                            @Override
                            public void done(AVUser loginUser, AVException e) {
                                if (e == null) {
                                    signSuccess();
                                } else {
                                    handleSignUpFailed(e);
                                }
                            }
                        }));


                    }else {
                        signSuccess();
                    }

                } else {
                    handleSignUpFailed(e);
                }
            }
        }));
    }

    private void signSuccess() {

        // A broadcast with action com.main.receiver and extra code 2 lets other components react
        // to the completed registration.
        sendBroadcast(new Intent("com.main.receiver").putExtra("code", 2));
        ToastUtils.shortShowToast("注册成功");
        startRecommendActivity();
    }


    private void startRecommendActivity() {
        XichuangzhuApplication.clearList();
        startActivity(new Intent(this, RegisteRecomUserActivity.class));
        // Finishing removes this screen, so Back from the recommendation screen does not return to
        // the password form.
        finish();
    }

    private void handleSignUpFailed(AVException e) {
        // Failures with no message get a generic hint.
        if ( TextUtils.isEmpty(e.getMessage()) ){
            ToastUtils.shortShowToast("注册失败");
            return;
        }
        // The raw server message is mapped through getAVExceptionMsg before it is shown in a
        // dialog.
        DialogFactory.hintDialog(LaststepActivity.this, AVCloudApiUtils.getAVExceptionMsg(e.getMessage()));

    }
    /**
     * Asks checkUsernameValid about the name: a map result with valid true leads to sign-up with
     * this name and password, valid false shows its message, and a null result does nothing.
     */
    private void checkUsername(  final String username ,final String pwd){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username",username);
        AVCloudApiUtils.callFunctionInBackground("checkUsernameValid",
                params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object result, AVException e) {
                        if ( e == null ) {
                            try {
                                if( result!=null  ){
                                    HashMap cU  = (HashMap)result;
                                    // A missing valid key or a non-map result throws during the
                                    // casts and is caught below, which prints the trace without
                                    // telling the user.
                                    boolean isvalid  =  (boolean)cU.get("valid");
                                    String  msg  = (String)cU.get("message");
                                    if( isvalid ){
                                        signUpWithNameAndPasswd(username,pwd);
                                    }else {
                                        showToastInfo(msg);
                                    }

                                }
                            }catch (Exception ee){
                                ee.printStackTrace();
                            }


                        }else if(e!=null){
                            // Server errors show their message directly, without the mapping that
                            // handleSignUpFailed applies.
                            showToastInfo(e.getMessage());

                        }
                    }
                });
    }

}
