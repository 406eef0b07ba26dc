/*
 * Binds or changes the current user's email. The field is prefilled with the user's stored email,
 * and the button runs bindEmail. bindEmail closes the screen when the text is unchanged, rejects
 * text that fails isEmail, and otherwise asks the "checkEmailExist" cloud function. Only a
 * definite false from that call leads to doBind, which saves the user object with the new address.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindEmailActivity extends XCZBaseFragmentActivity {
    private Button emailBtn;
    private EditText emailEdit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email);
        ((TextView)findViewById(R.id.back_text)).setText(getString(R.string.account_and_passwd));
        ((TextView)findViewById(R.id.title_text)).setText(getString(R.string.bind_email));
        emailBtn = (Button) findViewById(R.id.email_btn);

        emailEdit = (EditText) findViewById(R.id.email_edit);
        // Prefilled so that tapping the button without editing takes the unchanged-email branch in
        // bindEmail and simply closes.
        emailEdit.setText(AVUser.getCurrentUser().getEmail());

        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindEmail();
            }
        });

    }

    private void bindEmail(){
        String email = emailEdit.getText().toString().trim();
        // The comparison uses the trimmed text, so adding only spaces around the stored address
        // also counts as unchanged and makes no server call.
        if(email.equals(AVUser.getCurrentUser().getEmail())){
            finish();
            return;
        }
        if(isEmail(email)){
            checkEmail(email);
        }else{
            showToastInfo("邮箱格式不正确");
        }
    }

    private void checkEmail(final String email){
        Map params = new HashMap<>();
        params.put("email", email);
        AVCloudApiUtils.callFunctionInBackground("checkEmailExist", params,new FunctionCallback<Object>() {
            @Override
            public void done(Object object,AVException avException) {
                // When the call fails or returns null, a message is shown and the user can tap
                // again.
                if(avException == null
                        && object != null){
                    // The function's result is treated as a Boolean: true means another account
                    // already has this email, and false goes on to binding.
                    boolean exist = (Boolean) object;
                    if(exist){
                        showToastInfo("该邮箱已被绑定");
                    }else{
                        doBind(email);
                    }
                }else{
                    showToastInfo(avException != null ? avException.getMessage() : "绑定失败");
                }
            }
        });
    }

    private void doBind(String email){
        // The email is set on the cached user before the save, so if the save fails the local
        // object is set back to the previous value.
        final String oldEmail = AVUser.getCurrentUser().getEmail();
        AVUser.getCurrentUser().setEmail(email);
        AVCloudApiUtils.saveInBackground(AVUser.getCurrentUser(), new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null){
                    showToastInfo("绑定成功");
                    finish();
                }else{
                    AVUser.getCurrentUser().setEmail(oldEmail);
                    showToastInfo(e.getMessage());
                }
            }
        });
    }


    public void onComeBackForFinish(View view){
        finish();
    }

    /**
     * Null and the empty string return false before any pattern work.
     */
    public  boolean isEmail(String string) {
        if (string == null || "".equals(string))
            return false;

        Pattern p;
        Matcher m;

        String regEx1 = "^([a-z0-9A-Z_+]+[-|\\.]?)+[a-z0-9A-Z_+]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        p = Pattern.compile(regEx1);
        m = p.matcher(string);
        if (m.matches())
            return true;
        else
            return false;
    }


}
