/*
 * Changes the logged-in user's password from the old and new values typed in. The submit button
 * rejects an empty old field, then an empty new field, then either one shorter than 6 characters.
 * Only after these checks does it call updatePasswordInBackground. Success shows a toast and
 * finishes with RESULT_OK, and any error shows the old-password-error hint and leaves the form
 * open.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.UpdatePasswordCallback;
import cn.leancloud.convertor.ObserverBuilder;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;

public class ChangePasswordActivity extends MyBaseActivity {
    private EditText oldPasw;
    private EditText newPasw;
    private Button submitBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setToolbar();
        initViews();
    }

    public void onComeBackForFinish(View view){
        finish();
    }

    private void setToolbar(){
        ((TextView)findViewById(R.id.back_text)).setText(getString(R.string.account_and_passwd));
        ((TextView)findViewById(R.id.title_text)).setText(getString(R.string.acount_change_password));
    }

    private void initViews(){
        oldPasw = (EditText) findViewById(R.id.et_old_pasw);
        newPasw = (EditText) findViewById(R.id.et_new_pasw);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password text is not trimmed, so spaces count as characters both here and in
                // the length check.
                if(TextUtils.isEmpty(oldPasw.getText().toString())){
                    DialogFactory.hintDialog(ChangePasswordActivity.this, getString(R.string.acount_change_old_password_not_empity));
                    return;
                }
                if(TextUtils.isEmpty(newPasw.getText().toString())){
                    DialogFactory.hintDialog(ChangePasswordActivity.this, getString(R.string.acount_change_new_password_not_empity));
                    return;
                }
                // Both fields must have at least 6 characters, e.g. old "abc123" (6) passes but
                // new "12345" (5) is rejected with the too-short message.
                if(oldPasw.getText().toString().length()<6 || newPasw.getText().toString().length()<6){
                    DialogFactory.hintDialog(ChangePasswordActivity.this, getString(R.string.acount_change_new_password_less_than_6));
                    return;
                }
                // updatePasswordInBackground returns an observable, and ObserverBuilder adapts the
                // callback so done runs once with the outcome.
                AVUser.getCurrentUser().updatePasswordInBackground(oldPasw.getText().toString(), newPasw.getText().toString())
                        .subscribe(ObserverBuilder.buildSingleObserver(new UpdatePasswordCallback() {
                            @Override
                            public void done(AVException e) {
                                if(e == null){
                                    showToastInfo(getString(R.string.acount_change_password_sucessed));
                                    setResult(RESULT_OK);
                                    finish();
                                }else{
                                    // Every failure shows the same old-password-error text,
                                    // whatever the exception says.
                                    DialogFactory.hintDialog(ChangePasswordActivity.this, getString(R.string.acount_change_old_password_error));
                                }
                            }
                        }));
            }
        });
    }
}
