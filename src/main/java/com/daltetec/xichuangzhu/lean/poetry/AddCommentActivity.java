/*
 * Lets the user write a comment on a post, or a reply to an existing comment, and save it as a
 * "PostComment" object with the AVOSCloud SDK. onCreate reads the post and the optional comment
 * being replied to from intent extras. It then wires the toolbar buttons and sets up the editor. A
 * single draft held by XichuangzhuApplication links the three paths: closing with text stores the
 * draft, opening restores it, and a successful submit clears it to "".
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.me.MyBaseActivity;
import com.daltetec.xichuangzhu.lean.poetry.model.LikePost;
import com.daltetec.xichuangzhu.lean.poetry.model.PostComment;
import com.daltetec.xichuangzhu.lean.utils.DialogFactory;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;

/**
 * 发表评论
 */
public class AddCommentActivity extends MyBaseActivity {


    /**
     * Post the new comment belongs to; it is saved under the "post" key.
     */
    private LikePost post;
    /**
     * Comment being replied to. When it is null, the comment is top-level: the default title is
     * kept and no target fields are written.
     */
    private PostComment postComment;
    /**
     * Spinner shown while the save is running and dismissed in the save callback.
     */
    private LoadingDialog dialog;
    /**
     * Editor, assigned in initCanvasViews after initToolbar has run. That order works because the
     * toolbar listeners read it only when clicked.
     */
    private EditText commentContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);
        dialog = new LoadingDialog(this);
        // Extras are keyed by the class's simple name, so the caller must use the same keys. A
        // missing extra yields null.
        post = getIntent().getParcelableExtra(LikePost.class.getSimpleName());
        postComment = getIntent().getParcelableExtra(PostComment.class.getSimpleName());
        initToolbar();
        initCanvasViews();
    }

    private void initToolbar() {
        TextView pTitleTV = (TextView) findViewById(R.id.title_text);
        if (postComment != null) {
            pTitleTV.setText("回复" + postComment.getUSER().getUsername() + "的评论");
        }
        ImageView closeBtn = (ImageView) findViewById(R.id.img_close_view);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-blank text is kept as a draft, so whitespace-only input such as "  "
                // leaves any earlier draft untouched. The text is stored untrimmed.
                if (!TextUtils.isEmpty(commentContent.getText().toString().trim())) {
                    XichuangzhuApplication.getInstance().saveCommentDraft(commentContent.getText().toString());
                    showToastInfo("已保存评论草稿");
                }
                finish();
            }
        });
        TextView submmitBtn = (TextView) findViewById(R.id.submit_comment);
        submmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming rejects input made only of spaces or newlines, for example "   ", and
                // shows a hint instead of saving.
                if (TextUtils.isEmpty(commentContent.getText().toString().trim())) {
                    DialogFactory.hintDialog(AddCommentActivity.this, "评论内容不可为空");
                } else {
                    if (dialog != null) dialog.show();
                    AVObject comment = new AVObject("PostComment");
                    comment.put("post", post);
                    comment.put("user", AVUser.getCurrentUser());
                    comment.put("content", commentContent.getText().toString());
                    // Replies also record the user and the comment they answer.
                    if (postComment != null) {
                        comment.put("targetUser", postComment.getUSER());
                        comment.put("targetComment", postComment);
                    }
                    comment.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            // On success the draft is cleared so the next open starts empty, and
                            // RESULT_OK tells the caller a comment was added.
                            if (e == null) {
                                XichuangzhuApplication.getInstance().saveCommentDraft("");
                                showToastInfo("评论成功");
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                DialogFactory.hintDialog(AddCommentActivity.this, "提交评论失败，请重试");
                            }
                            // Runs in both branches. On failure the activity stays open with the
                            // text intact so the user can submit again.
                            if (dialog != null) dialog.dismiss();
                        }
                    });
                }
            }
        });
    }


    private void initCanvasViews() {

        commentContent = (EditText) findViewById(R.id.comment_content);
        // An empty stored draft leaves the editor blank so the hint shows.
        if (!XichuangzhuApplication.getInstance().getCommentDraft().isEmpty()) {
            commentContent.setText(XichuangzhuApplication.getInstance().getCommentDraft());
        }
        SpannableString tip = new SpannableString("草稿会自动保存，不会丢失哦!");
        // Size 13 with dip=true means 13dp, applied across the whole hint string; the hint is
        // wrapped in an immutable SpannedString.
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(13, true);
        tip.setSpan(size, 0, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentContent.setHint(new SpannedString(tip));

    }


}
