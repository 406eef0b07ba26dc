/*
 * Takes correction text for a work and saves it as a "WorkErrata" object holding the current user
 * and the workId from the intent. The toolbar's action text acts as the submit button: it checks
 * for non-blank text and passes the phone check, then stays disabled while the background save
 * runs. Success finishes with RESULT_OK; failure re-enables the button and shows an error.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.controls.UserPhoneController;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

public class AddWorkErrataActivity extends XCZBaseFragmentActivity {
    private EditText workErrata;
    private TextView submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_work_errata);
        initToolbar();
        initViews();
    }
    /**
     * Its View parameter gives it the signature of a click handler.
     */
    public  void onComeBackForFinish(View v) {
    	finish();
    }

    private void initToolbar() {
        TextView backText = (TextView) findViewById(R.id.back_text);
        backText.setText("勘误记录");
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("添加勘误");
    }

    private void initViews() {
        workErrata = (EditText) findViewById(R.id.tv_work_errata);
        // Reuses the toolbar's action text as the submit button.
        submitBtn = (TextView) findViewById(R.id.action_text);
        submitBtn.setVisibility(View.VISIBLE);
        submitBtn.setText(R.string.commit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(workErrata.getText().toString().trim())) {
                    DialogFactory.hintDialog(AddWorkErrataActivity.this, "勘误内容不可为空");
                    return;
                }
                if (!UserPhoneController.checkUserPhone(AddWorkErrataActivity.this)){
                    return;
                }
                AVObject workErrataObject = new AVObject("WorkErrata");
                workErrataObject.put("content", workErrata.getText().toString());
                workErrataObject.put("user", AVUser.getCurrentUser());
                // A missing workId extra is stored as -1.
                workErrataObject.put("workId", getIntent().getIntExtra("workId", -1));
                // Disabled until the save finishes, which stops repeat taps from saving
                // duplicates; only the failure branch turns it back on.
                submitBtn.setEnabled(false);
				AVCloudApiUtils.saveInBackground(workErrataObject, new SaveCallback() {
					@Override
					public void done(AVException e) {
						if (e == null) {
							ToastUtils.shortShowToast("提交成功");
							setResult(RESULT_OK);
							finish();
						} else {
							submitBtn.setEnabled(true);
							DialogFactory.hintDialog(AddWorkErrataActivity.this, "勘误内容提交失败，请重试");
						}
					}
				});
            }
        });

    }
}
