/*
 * Single-field editor for either the user's name (editFlag 1) or signature text (editFlag 2). The
 * initial text comes from the "userInfo" extra and the title from "appTitle". Saving works in two
 * steps: the text is validated locally, then a cloud function checks it, and only if that returns
 * valid does a second cloud call submit the update. A successful update shows a pending-review
 * toast and closes the screen. Check failures show the server's message, and request errors show
 * the exception's message.
 */
package com.daltetec.xichuangzhu.lean.me;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.utils.DialogFactory;
import com.daltetec.xichuangzhu.lean.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class EditUserInfoActivity extends MyBaseActivity {

    private EditText editText;
    /**
     * Set from the "editFlag" extra: 1 is the name and 2 the signature. The default 0 makes Save
     * do nothing, with no validation and no network call.
     */
    private int editFlag;
    private TextView tvTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        editFlag = getIntent().getIntExtra("editFlag", 0);
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        TextView backText = (TextView) findViewById(R.id.back_text);
        backText.setText(getString(R.string.pernalinfomation));
        ((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("appTitle"));
        initTip();
        TextView actionTxt = (TextView) findViewById(R.id.action_text);
        actionTxt.setVisibility(View.VISIBLE);
        actionTxt.setText("保存");
        actionTxt.setTextSize(16);
        actionTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is used for validation and for the username request.
                String text = editText.getText().toString().trim();
                if (editFlag == 1) {//name
                    if (!Utils.checkUsernameValid(text)) {
                        DialogFactory.hintDialog(EditUserInfoActivity.this, Utils.getUserNameTip());
                        return;
                    }
                } else if (editFlag == 2) {//desc
                    if (TextUtils.isEmpty(text)) {
                        DialogFactory.hintDialog(EditUserInfoActivity.this, getString(R.string.pernalinfomation_sigined_is_not_empity));
                        return;
                    } else if (text.length() > 60) {
                        DialogFactory.hintDialog(EditUserInfoActivity.this, "限0-60个字符");
                        return;
                    }
                }
                if (editFlag == 1) {
                    checkUsername(text);
                } else if (editFlag == 2) {
                    // Sends the raw field text rather than the trimmed text checked above; for
                    // example "  hi " passes as "hi" and is sent with its spaces.
                    checkDesc(editText.getText().toString());
                }
            }
        });
    }

    private void initTip() {
        tvTip = (TextView)findViewById(R.id.tip);
        // The tip text is still built and styled below while the view stays hidden.
        tvTip.setVisibility(View.GONE);
        String tip = "";
        if (editFlag == 1) {
            tip = Utils.getUserNameTip() + "审核后予以展示，政治、色情、恶搞领导人等违法违规昵称，将被永久封号。";
        } else if (editFlag == 2) {
            tip = "0-60个字符以内，审核后予以展示，政治、色情、恶搞领导人等违法违规昵称，将被永久封号。";
        }
        // Finds where the moderation warning sentence starts inside the tip.
        int start = tip.indexOf("审核后予以展示，政治、色情、恶搞领导人等违法违规昵称，将被永久封号。");
        // 34 is the length of the warning sentence, including its final full stop, so the span
        // covers exactly that sentence.
        int end = start + 34;
        SpannableStringBuilder ssb = new SpannableStringBuilder(tip);
        // Colours only the warning sentence red; the length rule before it keeps the default
        // colour.
        ssb.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvTip.setText(ssb);
    }

    private void initViews() {
        editText = (EditText) findViewById(R.id.et_user_info);
        editText.setText(getIntent().getStringExtra("userInfo"));
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    /**
     * First asks the checkUsernameValid cloud function, which must return a map with a boolean
     * "valid" and a String "message". Only when valid is true does it call updateUserName, and
     * that call's success closes the screen. An invalid name shows the returned message. A cast
     * error or a missing "valid" key is caught and only logged, so the user sees no message.
     */
    private void checkUsername(final String username) {
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        AVCloud.callFunctionInBackground("checkUsernameValid", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException avException) {
                // A null result with no exception falls through both branches and shows nothing.
                if (avException == null && obj != null) {
                    try {
                        HashMap map = (HashMap) obj;
                        boolean valid = (boolean) map.get("valid");
                        String msg = (String) map.get("message");
                        if (valid) {
                            Map<String, String> map1 = new HashMap<>();
                            map1.put("username", username);
                            AVCloud.rpcFunctionInBackground("updateUserName", map1, new FunctionCallback<AVUser>() {
                                @Override
                                public void done(AVUser avUser, AVException avException) {
                                    if (avException == null) {
                                        // Success means the change was submitted, so the screen
                                        // closes right after the toast.
                                        showToastInfo("用户名修改申请已提交，正在审核中，请耐心等待");
                                        finish();
                                    } else {
                                        Toast.makeText(EditUserInfoActivity.this, avException.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            showToastInfo(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (avException != null) {
                    showToastInfo(avException.getMessage());
                }
            }
        });
    }

    /**
     * Same two-step flow as checkUsername, using the "desc" key with checkUserDescValid and then
     * updateUserDesc. The parameter shadows the editText field.
     */
    private void checkDesc(final String editText) {
        Map<String, String> map = new HashMap<>();
        map.put("desc", editText);
        AVCloud.callFunctionInBackground("checkUserDescValid", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException avException) {
                if (avException == null && obj != null) {
                    try {
                        HashMap map = (HashMap) obj;
                        boolean valid = (boolean) map.get("valid");
                        String msg = (String) map.get("message");
                        if (valid) {
                            Map<String, String> map1 = new HashMap<>();
                            map1.put("desc", editText);
                            AVCloud.rpcFunctionInBackground("updateUserDesc", map1, new FunctionCallback<AVUser>() {
                                @Override
                                public void done(AVUser avUser, AVException avException) {
                                    if (avException == null) {
                                        showToastInfo("签名修改申请已提交，正在审核中，请耐心等待");
                                        finish();
                                    } else {
                                        Toast.makeText(EditUserInfoActivity.this, avException.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            showToastInfo(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (avException != null) {
                    showToastInfo(avException.getMessage());
                }
            }
        });
    }
}
