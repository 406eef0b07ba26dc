/*
 * Completes registration: the user picks a username and password for the phone number captured on
 * the earlier SMS screen. The finish button runs registerUser, which checks that neither field is
 * empty. It then calls checkUsername, which counts existing _User rows with that username, and
 * calls signUpWithNameAndPasswd only when the count is zero. A successful sign-up returns to
 * LoginActivity with the top of the task cleared. A failed sign-up goes to handleSignUpFailed,
 * which reads an error code from the exception message.
 */
package com.daltetec.xichuangzhu.lean.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.SignUpCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.utils.DialogFactory;
import com.daltetec.xichuangzhu.lean.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class LaststepActivity extends XCZBaseFragmentActivity {

    private TextView backText;//返回
    private EditText userName;
    private EditText passWord;
    /**
     * Copied once in onCreate from ReceiveSmsCodeActivity's static phoneNumber. Later writes to
     * that field do not reach this screen. This value becomes the new user's mobile number.
     */
    private String phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laststep);
        phone=ReceiveSmsCodeActivity.phoneNumber;
        initView();
    }

    public void onComeBackForFinish(View view){
        finish();
    }

    public void initView(){
        userName=(EditText)findViewById(R.id.user_name);
        passWord=(EditText)findViewById(R.id.password);
        backText=(TextView)findViewById(R.id.back_text);
        backText.setText(getResources().getString(R.string.the_last_step));
        findViewById(R.id.finish_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerUser();
            }
        });

    }

    /**
     * 注册用户
     */
    private void registerUser(){
        String nameStr=userName.getText().toString().trim();
        String pwdStr=passWord.getText().toString().trim();
        L.d("LastStep",nameStr+"   "+userName.getText().toString());
        // The remote username check runs only after both fields pass the local emptiness check, so
        // empty input never costs a network request.
        if(!checkUserNameAndPasswd(nameStr, pwdStr)) return;
        checkUsername(nameStr,pwdStr);
    }

    /**
     * 检查用用户名和密码不能为空
     */
    private boolean checkUserNameAndPasswd(String nameStr,String pwdStr){
        // Because the caller trims first, a username or password made only of spaces counts as
        // empty here.
        if(TextUtils.isEmpty(nameStr)||TextUtils.isEmpty(pwdStr)){
            DialogFactory.hintDialog(LaststepActivity.this
                            ,getResources().getString(R.string.input_info_no_completion));
            return false;
        }
        return true;
    }

    /**
     * 根据用户名，密码注册新用户
     * @param nameStr
     * @param pwdStr
     */
    private void signUpWithNameAndPasswd(String nameStr,String pwdStr){
        AVUser user = new AVUser();
        user.setUsername(nameStr);
        user.setPassword(pwdStr);
        // Besides the name and password, the new user stores the phone from the SMS step and a
        // "device" field fixed to "android".
        user.setMobilePhoneNumber(phone);
        user.put("device","android");
        user.signUpInBackground(new SignUpCallback() {
            public void done(AVException e) {
                if (e == null) {
                    startLoginActivity();
                } else {
                    handleSignUpFailed(e);
                }
            }
        });
    }

    /**
     * 跳转到登录界面
     */
    private void startLoginActivity(){
        Intent intent=new Intent(LaststepActivity.this,LoginActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing LoginActivity in the task has the activities
        // above it removed and receives this intent. The finish() below also closes this screen if
        // no such instance exists.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("loginSuccess");
        startActivity(intent);
        finish();
    }

    /**
     * 处理注册失败
     * @param e
     */
    private void handleSignUpFailed(AVException e){

        // The message is parsed as JSON; a plain-text or empty message gets a generic hint.
        String error = e.getMessage();
        if (TextUtils.isEmpty(error)) {
            showToastInfo("注册失败");
            return;
        }

        try {
            JSONObject errorObject = new JSONObject(error);
            // getString converts a numeric code to text. For example, {"code":214} yields "214".
            // If the key is missing, it throws JSONException and the catch shows the generic
            // toast.
            String errorCode = errorObject.getString("code");
            // These two codes produce a specific hint; any other failure gets a generic one.
            if ("137".equals(errorCode)|| "214".equals(errorCode)) {
                DialogFactory.hintDialog(LaststepActivity.this
                                ,getResources().getString(R.string.number_is_registed));
            } else {
                showToastInfo("注册失败");
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
            showToastInfo("注册失败");
        }
    }


    private void checkUsername(final String username,final String pwd){
        // The query matches the exact username on the _User class. Only a count of 0 proceeds to
        // sign-up; any positive count shows the duplicate-name toast.
        AVQuery<AVUser> userQuery=new AVQuery<>("_User");
        userQuery.whereEqualTo("username", username);
        userQuery.countInBackground(new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                // A failed count stops here and does not go on to sign up.
                if(e!=null){
                    showToastInfo("注册失败");
                }
                else if(i==0){
                    signUpWithNameAndPasswd(username,pwd);
                }
                else{
                    showToastInfo("该用户名已存在");
                }
            }
        });
    }

}
