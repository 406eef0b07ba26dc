/*
 * Edits the title and body of one post passed as a JSON string extra. The post is saved in the
 * background, and on success the updated post is returned to the caller with RESULT_OK. If the
 * post cannot be rebuilt, no fields are filled and no buttons are wired.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.valdafen.commonlib.api.AVCloudApiUtils;

public class EditPostActivity extends XCZBaseFragmentActivity {

    private EditText commentContent;
    private EditText titleEdit;
    private LikePost post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_post);
        post = (LikePost) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("post"));
        // Returning here leaves both buttons without listeners, so submit can never run against a
        // missing post.
        if (null == post) {
            return;
        }
        commentContent = findViewById(R.id.comment_content);
        commentContent.setText(post.getQuote());
        commentContent.requestFocus();
        titleEdit = findViewById(R.id.comment_title);
        titleEdit.setText(post.getTitle());
        ((ImageView) findViewById(R.id.img_close_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.submit_comment)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the body must be non-blank after trimming. The title may be empty, and both
                // are saved untrimmed.
                if (TextUtils.isEmpty(commentContent.getText().toString().trim())) {
                    DialogFactory.hintDialog(EditPostActivity.this, "内容不可为空");
                    return;
                }
                post.put("title", titleEdit.getText().toString());
                post.put("text", commentContent.getText().toString());
                AVCloudApiUtils.saveInBackground(post, new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (null == e) {
                            // On success the saved post is serialized back to the caller. On
                            // failure the screen stays open and shows the exception message.
                            showToastInfo(CloudUtils.getPostTip(1));
                            Intent data = new Intent();
                            data.putExtra("post", post.toString());
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            showToastInfo(e.getMessage());
                        }
                    }
                });
            }
        });

    }
}
