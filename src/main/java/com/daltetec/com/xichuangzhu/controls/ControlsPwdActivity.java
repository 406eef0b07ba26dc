/*
 * Four-character password screen whose action depends on the "type" extra: 0 first entry, 1
 * confirmation, 2 check before enabling, 3 check before disabling. A watcher on the EditText masks
 * each change into four TextViews and calls setPwd. When the input reaches exactly four
 * characters, setPwd acts. Type 0 keeps the entry in the static CONTROLS_PWD and restarts this
 * activity with type 1, which compares against that static value. Every successful path saves
 * "controls_mode", sends the "com.main.receiver" broadcast with code 5 and finishes.
 */
package com.daltetec.com.xichuangzhu.controls;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.SoftkeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

public class ControlsPwdActivity extends XCZBaseFragmentActivity {
    /**
     * Carries the first entry from the type-0 instance to the type-1 instance across the restart.
     * It lives only in process memory until confirmation saves it as "controls_pwd".
     */
    public static String CONTROLS_PWD = "";
    private TextView pTitle, pDesc;
    private TextView pwd1, pwd2, pwd3, pwd4;
    private EditText editText;
    private int type;
    /**
     * Slot i shows the mask for the i-th character of the input.
     */
    private TextView[] textViews = new TextView[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controls_pwd);
        // A missing extra means 0, the first-time setup flow. A value outside 0–3 keeps the
        // layout's own title and description, and setPwd then does nothing at four characters.
        type = getIntent().getIntExtra("type", 0);
        findViewById(R.id.pwd_back).setOnClickListener(v -> finish());
        pTitle = (TextView) findViewById(R.id.pwd_title);
        pDesc = (TextView) findViewById(R.id.pwd_desc);
        editText = (EditText) findViewById(R.id.pwd_edit);
        if (type == 0) {
            pTitle.setText("设置密码");
        } else if (type == 1) {
            pTitle.setText("确认密码");
            pDesc.setVisibility(View.GONE);
        } else if (type == 2) {
            pTitle.setText("请输入密码确认启用控制中心");
            pDesc.setVisibility(View.GONE);
        }else if(type == 3){
            pTitle.setText("请输入密码确认关闭控制中心");
            pDesc.setVisibility(View.GONE);
        }
        pwd1 = (TextView) findViewById(R.id.pwd_1);
        pwd2 = (TextView) findViewById(R.id.pwd_2);
        pwd3 = (TextView) findViewById(R.id.pwd_3);
        pwd4 = (TextView) findViewById(R.id.pwd_4);
        textViews[0] = pwd1;
        textViews[1] = pwd2;
        textViews[2] = pwd3;
        textViews[3] = pwd4;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = editText.getText().toString();
                // Moves the cursor to the end after every change, so new characters are always
                // appended.
                editText.setSelection(input.length());
                setPwd(input);
            }
        });
        // Focusing and showing the keyboard are posted to run 200 ms later on the view's queue
        // instead of directly in onCreate.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                SoftkeyboardUtils.showSoftWareInput(editText);
            }
        }, 200);
    }

    /**
     * Example: input "12" gives stars in slots 0 and 1 and empty slots 2 and 3. A fifth character
     * still shows four stars, but the length == 4 test fails, so nothing runs until it is deleted.
     */
    private void setPwd(String input) {
        char[] chars = input.toCharArray();
        for (int i = 0; i < 4; i++) {
            if (i < chars.length)
                textViews[i].setText("*");
            else
                textViews[i].setText("");
        }
        if (chars.length == 4) {
            if (type == 0) {
                CONTROLS_PWD = input;
                startActivity(new Intent(this, ControlsPwdActivity.class).putExtra("type", 1));
                finish();
            } else if (type == 1) {
                // On a mismatch only a toast is shown; the input stays as typed, so the user must
                // delete characters to try again.
                if (!input.equals(CONTROLS_PWD)) {
                    ToastUtils.longShowToast("密码不一致");
                } else {
                    ToastUtils.longShowToast("设置成功");
                    CONTROLS_PWD = input;
                    // The password and the enabled flag are saved together, so
                    // ControlSplashActivity sees both on its next resume.
                    SharedParametersService.saveStringValue(this, "controls_pwd", input);
                    SharedParametersService.saveBooleanValue(this, "controls_mode", true);
                    sendBroadcast(new Intent("com.main.receiver").putExtra("code", 5));
                    finish();
                }
            } else if (type == 2) {
                // Types 2 and 3 check the stored password, not the static field, so they work
                // after a process restart.
                if (!input.equals(SharedParametersService.getStringValue(this, "controls_pwd"))) {
                    ToastUtils.longShowToast("密码错误");
                } else {
                    ToastUtils.longShowToast("启用成功");
                    SharedParametersService.saveBooleanValue(this, "controls_mode", true);
                    sendBroadcast(new Intent("com.main.receiver").putExtra("code", 5));
                    finish();
                }
            }else if (type == 3){
                if (!input.equals(SharedParametersService.getStringValue(this, "controls_pwd"))) {
                    ToastUtils.longShowToast("密码错误");
                } else {
                    ToastUtils.longShowToast("关闭成功");
                    // Disabling clears only the flag; "controls_pwd" stays stored, so the next
                    // enable goes through type 2, not setup.
                    SharedParametersService.saveBooleanValue(this, "controls_mode", false);
                    sendBroadcast(new Intent("com.main.receiver").putExtra("code", 5));
                    finish();
                }
            }
        }
    }
}
