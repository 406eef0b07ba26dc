/*
 * Lets the user edit either the username or the signature, picked by the integer "editFlag" intent
 * extra (1 = username, 2 = signature). The toolbar's save action first checks the input locally.
 * It then calls a cloud function that checks it on the server, and only when that reply says valid
 * does it call a second cloud function to store it. A stored change shows a tip and closes the
 * screen. onCreate must read editFlag before initToolbar runs, because initTip and the save
 * handler both branch on it.
 */
package com.daltetec.com.xichuangzhu.me;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;

/***
 *  更新用户名和个性签名
 */

public class EditUserInfoActivity extends  MyBaseActivity{

    private TextView tvTip;
    private EditText editText;
    /**
     * Defaults to 0 when the extra is missing; with 0 neither save branch runs, so tapping save
     * does nothing and the tip text stays empty.
     */
    private int editFlag;  // 1：用户名  2个性签名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        // Must come before initToolbar, because initTip reads editFlag while building the tip
        // text.
        editFlag=getIntent().getIntExtra("editFlag",0);
        initToolbar();
        // initViews assigns editText after the save listener is set, which works because the
        // listener only reads editText when tapped.
        initViews();
    }

    private void initToolbar(){
        ((TextView)findViewById(R.id.back_text)).setText(getString(R.string.pernalinfomation));
        ((TextView)findViewById(R.id.title_text)).setText(getIntent().getStringExtra("appTitle"));
        initTip();
        TextView textView=(TextView)findViewById(R.id.action_text);
        textView.setVisibility(View.VISIBLE);
        textView.setText("保存");
        textView.setTextSize(16);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed text is what gets validated; for the username it is also what gets sent.
                String input=editText.getText().toString().trim();
                if(editFlag==1) {
                    // Username rules live in Utils.checkUsernameValid; a failure shows Utils'
                    // matching rule text and stops before any network call.
                    if (!Utils.checkUsernameValid(input)) {
                        DialogFactory.hintDialog(EditUserInfoActivity.this, Utils.getUserNameTip());
                        return;
                    }
                }
                if(editFlag==2){
                    if (TextUtils.isEmpty(input)) {
                        DialogFactory.hintDialog(EditUserInfoActivity.this, getString(R.string.pernalinfomation_sigined_is_not_empity));
                        return;
                    }
                    // String.length counts UTF-16 units, so 60 Chinese characters pass and 61 are
                    // rejected.
                    if(input.length()>60){
                        DialogFactory.hintDialog(EditUserInfoActivity.this, "限0-60个字符");
                        return;
                    }
                }
                if(editFlag==1){
                    checkUsername(input);
                }else if(editFlag==2){
                    // Sends the field's text as typed, not the trimmed input checked above.
                    checkDesc(editText.getText().toString());
                }

            }
        });
    }

    private void initTip(){
        tvTip=findViewById(R.id.tip);
        // The tip view starts hidden; its styled text is still built and set below.
        tvTip.setVisibility(View.GONE);
        // Fixed warning that is appended to the tip for both edit modes.
        String message = "审核后予以展示，政治、色情、恶搞领导人等违法违规昵称，将被永久封号。";
        String tip="";
        if(editFlag==1){
            tip=Utils.getUserNameTip()+message;
        }else if(editFlag==2){
            tip="0-60个字符以内，"+message;
        }
        // When tip is set, the warning is its tail, so start equals tip.length() minus
        // message.length(). Only that tail is colored red.
        int start=tip.indexOf(message);
        // For a username tip of length 20 plus a 35-char warning, start is 20 and end is 55.
        int end=start+message.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(tip);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        // With editFlag 0 the tip is "", indexOf returns -1, and the guard skips setSpan, which
        // would otherwise get a negative start.
        if(start>=0){
            builder.setSpan(redSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        tvTip.setText(builder);
    }

    private void initViews(){
        editText=(EditText) findViewById(R.id.et_user_info);
        // Prefills the current value; a missing "userInfo" extra leaves the field empty.
        editText.setText(getIntent().getStringExtra("userInfo"));

    }

    /**
     * Public with a single View parameter, the signature an android:onClick layout attribute
     * needs.
     */
    public void onComeBackForFinish(View v) {
        finish();
    }

    /**
     * Two cloud calls in sequence: checkUsernameValid must reply with valid true before
     * updateUserName is called with the same name.
     */
    private void checkUsername(final String username){
        Map<String,Object> params=new HashMap<>();
        params.put("username",username);
        AVCloudApiUtils.callFunctionInBackground("checkUsernameValid", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException avException) {
                // A null reply with no exception is silently ignored.
                if (avException==null&&o!=null){
                    try {
                        // Expects a map with a Boolean "valid" and a String "message"; a missing
                        // "valid" fails on unboxing, and the catch below only prints it, so the
                        // user sees nothing.
                        HashMap<String,Object> hashMap=(HashMap<String,Object>)o;
                        boolean valid= (boolean) hashMap.get("valid");
                        String message= (String) hashMap.get("message");
                        if(valid){
                            Map<String,Object> params=new HashMap<>();
                            params.put("username",username);
                            AVCloudApiUtils.rpcFunctionInBackground("updateUserName", params, new FunctionCallback<AVUser>() {
                                @Override
                                public void done(AVUser avUser, AVException avException) {
                                    if(avException==null){
                                        // Success shows CloudUtils' post tip for code 3 and closes
                                        // the screen.
                                        showToastInfo(CloudUtils.getPostTip(3));
                                        finish();
                                    }else{
                                        Toast.makeText(EditUserInfoActivity.this,avException.getMessage(),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }else{
                            // The server's rejection reason is shown as a toast.
                            showToastInfo(message);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if(avException!=null){
                    showToastInfo(avException.getMessage());
                }
            }
        });
    }

    /**
     * Same two-step flow as checkUsername, using checkUserDescValid and then updateUserDesc under
     * the key "desc", with post tip code 4.
     */
    private void checkDesc(final String input){
        Map<String,Object> params=new HashMap<>();
        params.put("desc",input);
        AVCloudApiUtils.callFunctionInBackground("checkUserDescValid", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException avException) {
                if (avException==null&&o!=null){
                    try {
                        HashMap<String,Object> hashMap=(HashMap<String,Object>)o;
                        boolean valid= (boolean) hashMap.get("valid");
                        String message= (String) hashMap.get("message");
                        if(valid){
                            Map<String,Object> params=new HashMap<>();
                            params.put("desc",input);
                            AVCloudApiUtils.rpcFunctionInBackground("updateUserDesc", params, new FunctionCallback<AVUser>() {
                                @Override
                                public void done(AVUser avUser, AVException avException) {
                                    if(avException==null){
                                        showToastInfo(CloudUtils.getPostTip(4));
                                        finish();
                                    }else{
                                        Toast.makeText(EditUserInfoActivity.this,avException.getMessage(),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }else{
                            showToastInfo(message);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if(avException!=null){
                    showToastInfo(avException.getMessage());
                }
            }
        });
    }
}
