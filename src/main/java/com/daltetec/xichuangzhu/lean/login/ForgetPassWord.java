/*
 * Collects a phone number for password recovery, checks its format with PhoneNumberTools and asks
 * AVOSCloud to send an SMS code to it. A tap on the send button triggers the flow. An invalid
 * number stops it with a hint dialog. If the SMS request succeeds, SmsCodeVerifyActivity opens
 * with the action "forgetPassWord"; if it fails, an error hint is shown. The number is kept in a
 * public static field rather than passed in the intent.
 */
package com.daltetec.xichuangzhu.lean.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.utils.DialogFactory;
import com.daltetec.xichuangzhu.lean.utils.PhoneNumberTools;

public class ForgetPassWord extends XCZBaseFragmentActivity{

    private EditText inputPhonenumber;
    /**
     * Holds the trimmed input from the latest send attempt. It is written before validation, so it
     * can hold a rejected number. Being public and static, it outlives this activity and can be
     * read by other classes without an intent extra.
     */
    public static String phoneNumbe="";
    private TextView backText;//返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass_word);
        initView();
    }

    private void initView(){
        inputPhonenumber=(EditText)findViewById(R.id.tv_phone_number);
        backText=(TextView)findViewById(R.id.back_text);
        backText.setText(getResources().getString(R.string.forget_password));
        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPhonenumber();
            }
        });
    }

    public void onComeBackForFinish(View view){
        finish();
    }

    private void sendPhonenumber(){
        // Trimming first means surrounding spaces neither fail validation nor reach the SMS
        // request.
        phoneNumbe=inputPhonenumber.getText().toString().trim();
        //验证手机号码是否合法
        boolean verifyLegal= PhoneNumberTools.verifyPhoneNumber(phoneNumbe);
        // An invalid number returns before any network call or loading dialog, so nothing needs
        // dismissing on this path.
        if(!verifyLegal){
            DialogFactory.hintDialog(this
                            ,getResources().getString(R.string.mainland_phonenumber));
            return;
        }
        //等待条
        final Dialog loading= DialogFactory.createLoadingDialog(this,"");
        AVOSCloud.requestSMSCodeInBackground(phoneNumbe
                , getResources().getString(R.string.app_name), getResources().getString(R.string.login_register)
                , 10, new RequestMobileCodeCallback() {
            @Override
            public void done(AVException e) {
                // The loading dialog is dismissed before branching, so it closes on both success
                // and failure.
                loading.dismiss();
                if(e==null){
                    //如果发送成功
                    Intent intent=new Intent(ForgetPassWord.this,SmsCodeVerifyActivity.class);
                    // The intent carries only this action string; the number itself stays in
                    // phoneNumbe.
                    intent.setAction("forgetPassWord");
                    startActivity(intent);
                }else{
                    DialogFactory.hintDialog(ForgetPassWord.this
                            ,getResources().getString(R.string.sms_send_error));
                }
            }
        });
    }
}
