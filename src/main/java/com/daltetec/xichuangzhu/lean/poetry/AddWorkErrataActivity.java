/*
 * Submits a correction note for a work as a "WorkErrata" object holding the text, the current user
 * and the workId taken from the intent. The toolbar shows fixed back and title labels. Blank input
 * is refused with a hint dialog. On a successful save the activity returns RESULT_OK and closes;
 * on failure it stays open so the user can try again.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.utils.DialogFactory;

/**
 * 添加勘误
 */
public class AddWorkErrataActivity extends XCZBaseFragmentActivity {
    /**
     * Correction text entered by the user.
     */
    private EditText workErrata;
    /**
     * Submit button, disabled while a save is pending.
     */
    private Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_work_errata);
        initToolbar();
        initViews();

    }

    /**
     * Public, with a single View parameter, which is the signature the android:onClick layout
     * attribute calls.
     */
    public void onComeBackForFinish(View view) {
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
        submitBtn = (Button) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed check, so input such as "  \n" counts as empty.
                if (TextUtils.isEmpty(workErrata.getText().toString().trim())) {
                    DialogFactory.hintDialog(AddWorkErrataActivity.this, "勘误内容不可为空");
                } else {
                    // The variable is named comment, but the object is saved under the
                    // "WorkErrata" class.
                    AVObject comment = new AVObject("WorkErrata");
                    comment.put("content", workErrata.getText().toString());
                    comment.put("user", AVUser.getCurrentUser());
                    // Stored as -1 when the caller passed no "workId" extra.
                    comment.put("workId", getIntent().getIntExtra("workId", -1));
                    // No loading dialog here; the button stays disabled while a save is
                    // still in flight.
                    submitBtn.setEnabled(false);
                    comment.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                // RESULT_OK lets the calling screen know a record was added.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // Re-enabled only on failure. On success the activity finishes
                                // instead.
                                submitBtn.setEnabled(true);
                                DialogFactory.hintDialog(AddWorkErrataActivity.this, "勘误内容提交失败，请重试");
                            }
                        }
                    });
                }


            }
        });
    }
}
