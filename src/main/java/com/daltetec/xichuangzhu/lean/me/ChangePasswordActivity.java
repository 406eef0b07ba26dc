/*
 * Lets the signed-in user change their password. The submit handler checks both fields locally and
 * then asks the cloud user service to swap the old password for the new one. On success it returns
 * RESULT_OK and closes, which ChangePhonePwdActivity (request code 5712) takes as its cue to log
 * out and open the login screen.
 */
package com.daltetec.xichuangzhu.lean.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.utils.DialogFactory;

/**
 * 修改密码
 */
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

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void setToolbar() {
        ((TextView) findViewById(R.id.back_text)).setText(getString(R.string.account_and_passwd));
        ((TextView) findViewById(R.id.title_text)).setText(getString(R.string.acount_change_password));
    }

    private void initViews() {
        oldPasw = (EditText) findViewById(R.id.et_old_pasw);
        newPasw = (EditText) findViewById(R.id.et_new_pasw);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and the first failure shows a hint dialog and stops: empty
                // old password, then empty new password, then length.
                if(TextUtils.isEmpty(oldPasw.getText().toString())){
                    DialogFactory.hintDialog(ChangePasswordActivity.this, getString(R.string.acount_change_old_password_not_empity));
                    return;
                }else if(TextUtils.isEmpty(newPasw.getText().toString())){
                    DialogFactory.hintDialog(ChangePasswordActivity.this, getString(R.string.acount_change_new_password_not_empity));
                    return;
                }else if(oldPasw.getText().toString().length()<6 || newPasw.getText().toString().length()<6){
                    DialogFactory.hintDialog(ChangePasswordActivity.this, getString(R.string.acount_change_new_password_less_than_6));
                    return;
                }
                // Needs a signed-in user, since getCurrentUser() is dereferenced directly; the
                // update runs in the background and answers through done().
                AVUser.getCurrentUser().updatePasswordInBackground(oldPasw.getText().toString(), newPasw.getText().toString(), new UpdatePasswordCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            showToastInfo(getString(R.string.acount_change_password_sucessed));
                            // RESULT_OK makes ChangePhonePwdActivity log out, start LoginActivity
                            // and finish itself.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // Any exception from the server is reported with the
                            // wrong-old-password hint, whatever its cause.
                            DialogFactory.hintDialog(ChangePasswordActivity.this, getString(R.string.acount_change_old_password_error));
                        }
                    }
                });
            }
        });
    }
}
