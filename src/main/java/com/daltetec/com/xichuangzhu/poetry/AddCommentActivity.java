/*
 * Lets the user write a comment on a post, or a reply to another comment, and sends it through the
 * cloud function "addPostComment". The post and the optional target comment come from the
 * launching intent as serialized objects, and the text box can start from a stored draft that the
 * close button and the back key offer to save. Mentions are added by picking a user in
 * SearchUserActivity: onActivityResult appends "@name" to the text and records the user id, and
 * the delete-key listener removes a whole mention when the cursor sits inside it, keeping both
 * lists in step. A successful send clears the draft and finishes with RESULT_OK.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.controls.UserPhoneController;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.me.SearchUserActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.PostComment;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SoftKeyBoardListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCommentActivity extends MyBaseActivity {
    /**
     * Request code for the mention picker; onActivityResult only handles results that carry it.
     */
    private final int req_cod = 101;
    /**
     * The comment being replied to; when null the text is a direct comment on the post, which
     * changes the title and leaves out targetCommentId.
     */
    private PostComment postComment;
    private LoadingDialog dialog;
    private TextView titleTxt;
    private EditText commentContent;
    private LikePost post;
    private RelativeLayout atLine;
    private List<String> mList = new ArrayList<>();
    /**
     * Both lists are appended together in onActivityResult and removed at the same index in the
     * delete handler, so index i of each always refers to the same user.
     */
    private List<String> usIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the window instead of panning when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_add_comment);
        dialog = new LoadingDialog(this);
        post = (LikePost) LikePost.parseAVObject(getIntent().getStringExtra(LikePost.class.getSimpleName()));
        // Each object is read from the intent extra keyed by its class's simple name.
        postComment = (PostComment) AVObject.parseAVObject(getIntent().getStringExtra(PostComment.class.getSimpleName()));
        initToolbar();
        initCanvasViews();
        initAtLine();
    }

    private void initToolbar() {
        titleTxt = (TextView) findViewById(R.id.title_text);
        if (postComment != null) {
            titleTxt.setText(getString(R.string.replytoone, postComment.getUSER().getUsername()));
        } else {
            titleTxt.setText(getString(R.string.saysomthing));
        }
        ((ImageView) findViewById(R.id.img_close_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveAlert();
            }
        });
        findViewById(R.id.submit_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text is rejected, but the untrimmed text is what gets sent.
                if (TextUtils.isEmpty(commentContent.getText().toString().trim())) {
                    DialogFactory.hintDialog(AddCommentActivity.this, "内容不可为空");
                    return;
                }
                // With no post nothing is submitted and no message is shown.
                if (post != null) {
                    doPostComment();
                }
            }
        });
    }


    private void doPostComment() {
        // The phone check can stop the submit before the loading dialog appears.
        if (!UserPhoneController.checkUserPhone(AddCommentActivity.this)){
            return;
        }
        if (dialog != null) {
            dialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("content", commentContent.getText().toString());
        params.put("postId", post.getObjectId());
        if (postComment != null) {
            params.put("targetCommentId", postComment.getObjectId());
        }
        // The mentioned user ids are sent only when at least one mention is left in the text.
        if(usIds!=null&&usIds.size()>0){
            params.put("includeUserIds",usIds);
        }
        AVCloudApiUtils.rpcFunctionInBackground("addPostComment", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null) {
                    showToastInfo(CloudUtils.getPostTip(2));
                    // The draft is cleared only after a successful send, so a failed send keeps
                    // it.
                    SharedParametersService.saveStringValue(AddCommentActivity.this, SharedParametersService.KEY_COMMENT_DRAFT, "");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    DialogFactory.hintDialog(AddCommentActivity.this, "提交评论失败，请重试");
                }
                // The dialog is dismissed on both success and failure.
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }


    private void initCanvasViews() {
        commentContent = (EditText) findViewById(R.id.comment_content);
        commentContent.requestFocus();
        // The draft uses one fixed key, so a saved draft appears whichever post the screen is
        // opened for.
        if (!SharedParametersService.getStringValue(AddCommentActivity.this, SharedParametersService.KEY_COMMENT_DRAFT).isEmpty()) {
            commentContent.setText(SharedParametersService.getStringValue(AddCommentActivity.this, SharedParametersService.KEY_COMMENT_DRAFT));
        }
        // Puts the cursor after any restored draft text.
        commentContent.setSelection(commentContent.getText().length());
        SpannableString ss = new SpannableString(getString(R.string.replyhint));
        // Hint text size of 14, in dip units because the second argument is true.
        AbsoluteSizeSpan ab = new AbsoluteSizeSpan(14, true);
        ss.setSpan(ab, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentContent.setHint(new SpannedString(ss));
    }


    private void showSaveAlert() {
        // Blank text clears the draft and exits without asking.
        if (TextUtils.isEmpty(commentContent.getText().toString().trim())) {
            SharedParametersService.saveStringValue(AddCommentActivity.this, SharedParametersService.KEY_COMMENT_DRAFT, "");
            finish();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this).
                    setMessage("需要保存草稿吗？").
                    setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SharedParametersService.saveStringValue(AddCommentActivity.this, SharedParametersService.KEY_COMMENT_DRAFT, commentContent.getText().toString());
                            showToastInfo("保存成功");
                            finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SharedParametersService.saveStringValue(AddCommentActivity.this, SharedParametersService.KEY_COMMENT_DRAFT, "");
                            finish();
                        }
                    }).show();
            // On tablets the dialog is widened to 90% of the screen width, e.g. 720 px on an 800
            // px wide screen.
            if (ScreenUtils.isTabletDevice(this)) {
                Window window = alertDialog.getWindow();
                if (window != null) {
                    window.setLayout((int) (ScreenUtils.getScreenWidth(this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same save prompt; returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSaveAlert();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initAtLine() {
        atLine = (RelativeLayout) findViewById(R.id.at_line);
        atLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AddCommentActivity.this, SearchUserActivity.class).putExtra("type", "at"), req_cod);
            }
        });
        // The mention bar is shown only while the soft keyboard is open.
        new SoftKeyBoardListener(AddCommentActivity.this).setOnSoftKeyBoardChangeListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                L.i("soh==show" + height);
                atLine.setVisibility(View.VISIBLE);
            }

            @Override
            public void keyBoardHide(int height) {
                L.i("soh==hide" + height);
                atLine.setVisibility(View.GONE);
            }
        });
        //消除@某人的文字
        commentContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of delete is handled; returning true after a removal stops the
                // normal one-character delete from also running.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int selectionStart = commentContent.getSelectionStart();
                    int index = 0;
                    try {
                        // Each search starts after the previous match, so mentions are looked up in
                        // the order they were added.
                        for (int i = 0; i < mList.size(); i++) {
                            index = commentContent.getText().toString().indexOf(mList.get(i), index);
                            if (index != -1) {
                                // Example: in "hi @li" the mention "@li" is found at index 3 with
                                // length 3, so a cursor at 4 to 6 removes it; a cursor at 3, just
                                // before "@", deletes normally.
                                if (selectionStart > index && selectionStart <= mList.get(i).length() + index) {
                                    String text = commentContent.getText().toString();
                                    // Cuts the whole mention out of the text, then drops its
                                    // entries from both lists.
                                    commentContent.setText(text.substring(0, index) + text.substring(index + mList.get(i).length()));
                                    mList.remove(i);
                                    usIds.remove(i);
                                    commentContent.setSelection(index);
                                    return true;
                                }
                                // Moves the search start past this match so the next mention is
                                // searched after it.
                                index += mList.get(i).length();
                            } else {
                                index += mList.get(i).length();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == req_cod && data != null) {
            AVUser av = (AVUser) AVUser.parseAVObject(data.getStringExtra("user"));
            L.i("av==" + av);
            if (av != null) {
                // The mention is always appended at the end of the text, not at the cursor, and
                // the cursor is then moved to the end.
                commentContent.append("@" + av.getUsername());
                int len = commentContent.getText().length();
                commentContent.setSelection(len);
                usIds.add(av.getObjectId());
                mList.add("@" + av.getUsername());
            }
        }
    }
}
