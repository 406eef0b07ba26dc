/*
 * Lets a signed-in user write a note on a literary work and save it to the server as a LikePost.
 * The work either arrives as a serialized Works extra or is picked later through SearchActivity
 * with request code 11. An existing post may also arrive as a parcelable extra, and submit reuses
 * it or creates a new one. The editor is filled from that post's quote and then overridden by any
 * application-wide comment draft. After a successful save the post goes back to the caller with
 * result code 27 and the screen closes.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.fragment.FragmentDayRewar;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.poetry.model.LikePost;
import com.daltetec.xichuangzhu.lean.poetry.model.PostComment;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;

public class WriteNoteActivity extends XCZBaseFragmentActivity {

    private EditText commentContent;
    private TextView postText;

    private Works work;
    private PostComment postComment;
    private LoadingDialog dialog;
    /**
     * The post to save; it stays null until submit creates one, unless the caller supplies one to
     * be filled in and saved.
     */
    private LikePost post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_comment);
        dialog = new LoadingDialog(this);
        // Read under the Works simple-name key, the same key used below when passing the work's id
        // to the detail screen.
        work = (Works) getIntent().getSerializableExtra(Works.class.getSimpleName());
        post = getIntent().getParcelableExtra("post");
        initCanvasView();
    }


    /**
     * Public with a View parameter so a layout can bind it as a click handler.
     */
    public void cancelWriteNote(View view) {
        finish();
    }

    public void onSubmitNoteToServer(View view) {
        submit();
    }

    private void submit() {
        // Checks run in order: signed in, a work chosen, then non-blank text after trimming. The
        // first failure stops submit before the dialog shows or anything is saved.
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (work == null) {
            Toast.makeText(this, "请选择文学作品~", Toast.LENGTH_SHORT).show();
            return;
        }
        String content = commentContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "笔记不可以为空哦~", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a post from the caller a new LikePost is created; a supplied post is overwritten
        // with the fields below and saved again.
        if (post == null) {
            post = new LikePost();
        }
        if (dialog !=null){
            dialog.show();
        }
        // createWithoutData builds a pointer to a fixed Channel object by its id only, without
        // fetching that object.
        AVObject accessory = AVObject.createWithoutData("Channel", "56f5f82a75c4cd4ccfc39ba3");
        post.put("text", content);
        post.put("user", AVUser.getCurrentUser());
        post.put("workId", work.getId());
        post.put("isWorkAccessory", true);
        post.put("isWorkNote", true);
        post.put("channel", accessory);
        // On success the saved post is returned under the same "post" key that onCreate reads,
        // with result code 27, before finishing. On failure the screen stays open, so the text can
        // be submitted again.
        post.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    Intent intent = new Intent();
                    intent.putExtra("post", post);
                    setResult(27, intent);
                    finish();
                    ToastUtils.shortShowToast("写笔记成功");
                } else {
                    ToastUtils.shortShowToast("写笔记失败");
                }
                // The dialog is dismissed whether the save succeeded or failed.
                if (dialog != null) dialog.dismiss();
            }
        });
    }

    private void initCanvasView() {
        commentContent = (EditText) findViewById(R.id.comment_content);
        if (post != null)
            commentContent.setText(post.getQuote());
        // A non-empty draft replaces the quote set just above, so the draft wins when both exist.
        if (!XichuangzhuApplication.getInstance().getCommentDraft().isEmpty()) {
            commentContent.setText(XichuangzhuApplication.getInstance().getCommentDraft());
        }
        postText = (TextView) findViewById(R.id.post_text);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.poetry_detail_layout);

        if (work != null) {
            postText.setText(work.getAuthor() + "<<" + work.getTitle() + ">>");
            postText.setGravity(Gravity.LEFT);

        } else {
            postText.setText("+ 请选择文学作品");
            postText.setGravity(Gravity.CENTER);


        }

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (work != null) {
                    Intent detailIntent;
                    // Picks the detail screen from the saved TRANS_LAYOUT preference: a value of 2
                    // opens PoetryDetSecActivity and any other value opens PoetryDetailAct.
                    int transLayout = SharedParametersService.getIntValue(WriteNoteActivity.this, "TRANS_LAYOUT");
                    if (transLayout == 2)
                        detailIntent = new Intent(WriteNoteActivity.this, PoetryDetSecActivity.class);
                    else
                        detailIntent = new Intent(WriteNoteActivity.this, PoetryDetailAct.class);

                    // Passes only the work's id, under the Works simple-name key, together with
                    // the "from" marker.
                    detailIntent.putExtra("from", FragmentDayRewar.class.getSimpleName())
                            .putExtra(Works.class.getSimpleName(), work.getId());
                    startActivity(detailIntent);
                } else {
                    // With no work chosen yet, a tap opens search in "writework" mode and expects
                    // the chosen work back under request code 11.
                    Intent searchIntent = new Intent(WriteNoteActivity.this, SearchActivity.class);
                    searchIntent.putExtra("type", "writework");
                    startActivityForResult(searchIntent, 11);
                }
            }
        });

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the search result is handled. A missing intent or missing work leaves the current
        // work and header unchanged, and any returned intent that carries a work is accepted,
        // whatever the result code.
        if (requestCode == 11) {
            if (data != null) {
                work = (Works) data.getSerializableExtra("work");
                if (work != null) {
                    postText.setText(work.getAuthor() + "《" + work.getTitle() + "》");
                    postText.setGravity(Gravity.LEFT);
                }
            }
        }
    }
}
