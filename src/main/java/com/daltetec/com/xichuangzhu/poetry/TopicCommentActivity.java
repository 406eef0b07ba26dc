/*
 * Collects one piece of text and posts it through a cloud function to a topic or to a reply,
 * choosing the target from the objects passed in the launching intent. onCreate turns three string
 * extras back into a topic, a reply and an optional reply comment, then wires the toolbar and the
 * input field. When the topic has kind 2, the screen first fetches the latest reply's id and tips,
 * because the later kind-2 submission sends them back. The submit button checks the text and the
 * user's phone and then calls one of four do* methods. Each of these shows the loading dialog,
 * calls its function in the background and, on success, sets RESULT_OK and finishes.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.controls.UserPhoneController;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.model.TopicReplyComment;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen for writing a reply or comment; the caller gets RESULT_OK only after the server accepts
 * the text.
 */
public class TopicCommentActivity extends MyBaseActivity {
    private EditText commentContent;
    private TextView titleTxt;
    private TopicModel topic;
    /**
     * Set only by the getFllowTxt callback and by result code 3 of the kind-2 submission. Both
     * stay null until the server answers, and doJieLondTopic sends whatever they hold at submit
     * time.
     */
    private String lastestRepId, tips;
    /**
     * Reply being commented on. It is used only when no topic was passed in.
     */
    private TopicReply topicReply;
    /**
     * Optional. When it is present, the comment is aimed at this comment and at its author.
     */
    private TopicReplyComment topicReplyComment;
    /**
     * Shown when a submission starts and dismissed at the end of every callback, whatever the
     * outcome.
     */
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);
        dialog = new LoadingDialog(this);
        // The objects must be rebuilt before initToolbar, because initToolbar reads topic to set
        // the title and to decide whether to fetch the latest reply.
        topic = (TopicModel) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("topic"));
        topicReply = (TopicReply) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("topicReply"));
        topicReplyComment = (TopicReplyComment) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("topicReplyComment"));
        initToolbar();
        initCanvasViews();
    }

    private void initToolbar() {
        titleTxt = findViewById(R.id.title_text);
        if (topic != null) {
            titleTxt.setText(topic.getTitle());
            // Kind 2 needs the latest reply's id and tips before the user submits, so the fetch
            // starts as soon as the screen opens.
            if (topic.getKind() == 2) {
                getFllowTxt();
            }
        }
        ImageView closeView = findViewById(R.id.img_close_view);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicCommentActivity.this.finish();
            }
        });
        TextView commentSubmit = findViewById(R.id.submit_comment);
        commentSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the trimmed text is tested for emptiness. The do* methods send the
                // untrimmed field text, so leading and trailing spaces reach the server.
                String str = commentContent.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    DialogFactory.hintDialog(TopicCommentActivity.this, "内容不可为空");
                } else if (UserPhoneController.checkUserPhone(TopicCommentActivity.this)) {

                    // A topic takes precedence over a reply. Kind 2 and kind 3 get their own
                    // calls, and every other kind becomes a plain reply. If neither a topic nor a
                    // reply was passed, the click does nothing.
                    if (topic != null) {
                        if (topic.getKind() == 2) {
                            doJieLondTopic();
                        } else if (topic.getKind() == 3) {
                            doFeiHuaTopic();
                        } else {
                            doTopicReply();
                        }
                    } else if (topicReply != null) {
                        doTopicComment();
                    }
                }
            }
        });
    }
    private void getFllowTxt() {
        Map<String, String> params = new HashMap<>();
        params.put("topicId", topic.getObjectId());
        String apiStr = "getJielongTopicLatestReply";
        // A non-zero subKind selects the reverse variant. doJieLondTopic makes the same choice, so
        // the fetched id and tips match the function that later receives them.
        if (topic.getSubKind() != 0) {
            apiStr = "getReverseJielongTopicLatestReply";
        }
        AVCloudApiUtils.callFunctionInBackground(apiStr, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                // The server answer is read as a map holding "id" and "tips"; on an error or an
                // empty answer, the title keeps the topic's own title.
                HashMap<String, Object> data = (HashMap<String, Object>) object;
                if (e == null && data != null) {
                    lastestRepId = (String) data.get("id");
                    tips = (String) data.get("tips");
                    // For example, tips "月" gives the title 接「月」, showing the user what their text
                    // must connect to.
                    titleTxt.setText("接「" + tips + "」");
                }
            }
        });
    }
    private void doTopicComment() {
        if (dialog != null)
            dialog.show();

        Map<String, String> params = new HashMap<>();
        // The topic id comes from the reply itself, so this path works without a topic extra.
        params.put("topicId", topicReply.getTopic().getObjectId());
        params.put("topicReplyId", topicReply.getObjectId());
        params.put("text", commentContent.getText().toString());
        // Without a target comment, the text is posted as a direct comment on the reply.
        if (topicReplyComment != null) {
            params.put("targetUserId", topicReplyComment.getUser().getObjectId());
            params.put("targetCommentId", topicReplyComment.getObjectId());
        }
        AVCloudApiUtils.callFunctionInBackground("addTopicReplyComment", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                // Only the exception decides success here; the returned object is not inspected.
                if (e == null) {
                    TopicCommentActivity.this.showToastInfo("发表成功");
                    TopicCommentActivity.this.setResult(RESULT_OK);
                    TopicCommentActivity.this.finish();
                } else {
                    DialogFactory.hintDialog(TopicCommentActivity.this, "回复失败，请重试");
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
    private void doJieLondTopic() {
        if (dialog != null)
            dialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("topicId", topic.getObjectId());
        params.put("reply", commentContent.getText().toString());
        // Sends the id and tips fetched earlier, so the server can check the new text against the
        // reply it was shown.
        params.put("latestReplyId", lastestRepId);
        params.put("tips", tips);
        String apiStr = "addJielongTopicReply3";
        if (topic.getSubKind() != 0) {
            apiStr = "addReverseJielongTopicReply";
        }
        AVCloudApiUtils.callFunctionInBackground(apiStr, params, new FunctionCallback<Object>() {
            @Override
            public void done(final Object object, AVException e) {
                final HashMap<String, Object> data = (HashMap<String, Object>) object;

                // Only a null result counts as failure here. Otherwise the server's "result" code
                // picks the message: 0 means success, and the other codes explain why the text was
                // rejected.
                if (object == null) {
                    DialogFactory.hintDialog(TopicCommentActivity.this, "接龙失败，请重试");
                } else {
                    int result = (int) data.get("result");
                    if (result == 0) {
                        TopicCommentActivity.this.showToastInfo("接龙成功");
                        TopicCommentActivity.this.setResult(RESULT_OK);
                        TopicCommentActivity.this.finish();
                    } else if (result == 1) {
                        DialogFactory.hintDialog(TopicCommentActivity.this, "未匹配到相关古诗词");
                    } else if (result == 2) {
                        DialogFactory.hintDialog(TopicCommentActivity.this, "接龙成功，但有人先行一步").setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                TopicCommentActivity.this.finish();
                            }
                        });
                    } else if (result == 3) {
                        // Code 3 sends new tips. The title is updated at once, and getFllowTxt
                        // fetches the matching latest reply id so the next attempt carries both.
                        tips = (String) data.get("tips");
                        getFllowTxt();
                        titleTxt.setText("接「" + tips + "」");
                        DialogFactory.hintDialog(TopicCommentActivity.this, "接龙失败,请接「" + tips + "」");
                    } else if (result == 4) {
                        DialogFactory.hintDialog(TopicCommentActivity.this, "接龙内容至少 5 个字");
                    } else if (result == 5) {
                        DialogFactory.hintDialog(TopicCommentActivity.this, "此句在不久前被人接过啦");
                    } else if (result == 6) {
                        DialogFactory.hintDialog(TopicCommentActivity.this, "接龙开头不允许截断诗句");
                    } else if (result == 7) {
                        DialogFactory.hintDialog(TopicCommentActivity.this, "接龙结尾不允许截断诗句");
                    } else if (result == 8) {
                        DialogFactory.hintDialog(TopicCommentActivity.this, "不允许接自己的接龙");
                    }
                }
                // Runs after every branch, including those that already called finish.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
    private void doTopicReply() {
        if (dialog != null)
            dialog.show();
        Map<String, String> params = new HashMap<>();
        // A plain reply needs only the topic id and the text, with no tips or keyword.
        params.put("topicId", topic.getObjectId());
        params.put("text", commentContent.getText().toString());
        AVCloudApiUtils.callFunctionInBackground("addTopicReply", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null) {
                    TopicCommentActivity.this.showToastInfo("发表成功");
                    TopicCommentActivity.this.setResult(RESULT_OK);
                    TopicCommentActivity.this.finish();
                } else {
                    DialogFactory.hintDialog(TopicCommentActivity.this, "提交评论失败，请重试");
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
    private void doFeiHuaTopic() {
        if (dialog != null)
            dialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("topicId", topic.getObjectId());
        params.put("reply", commentContent.getText().toString());
        // The topic's keyword is sent with the reply so the server can check that the text
        // contains it.
        params.put("keyword", topic.getKeyWord());
        AVCloudApiUtils.callFunctionInBackground("addFeihuaTopicReply", params, new FunctionCallback<Object>() {
            @Override
            public void done(final Object object, AVException e) {
                // Logs the raw server answer before it is read.
                L.i("mm--" + object);
                final HashMap<String, Object> data = (HashMap<String, Object>) object;
                if (object == null) {
                    DialogFactory.hintDialog(TopicCommentActivity.this, "飞花失败");
                } else {
                    int result = (int) data.get("result");
                    if (result == 0) {
                        TopicCommentActivity.this.showToastInfo("飞花成功");
                        TopicCommentActivity.this.setResult(RESULT_OK);
                        TopicCommentActivity.this.finish();
                    } else if (result == 1) {
                        DialogFactory.hintDialog(TopicCommentActivity.this, "未匹配到相关古诗词");
                    } else if (result == 2) {
                        // For example, with keyword 花, code 2 tells the user the text must contain
                        // 「花」 and then closes the screen without RESULT_OK.
                        DialogFactory.hintDialog(TopicCommentActivity.this, "飞花内容必须包含「" + topic.getKeyWord() + "」字").setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                TopicCommentActivity.this.finish();
                            }
                        });
                    } else if (result == 3) {
                        DialogFactory.hintDialog(TopicCommentActivity.this, "飞花内容至少 5 个字");
                    } else if (result == 4) {
                        DialogFactory.hintDialog(TopicCommentActivity.this, "此句在不久前被人发过啦");
                    }else if (result == 6) {
                        DialogFactory.hintDialog(TopicCommentActivity.this, "飞花开头不允许截断诗句");
                    } else if (result == 7) {
                        DialogFactory.hintDialog(TopicCommentActivity.this, "飞花结尾不允许截断诗句");
                    }else {
                        DialogFactory.hintDialog(TopicCommentActivity.this, "飞花失败");
                    }
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Sets up the single input field that every submit path reads.
     */
    private void initCanvasViews() {
        commentContent = findViewById(R.id.comment_content);
        // Focuses the field so the cursor is already in it when the screen opens.
        commentContent.requestFocus();
        SpannableString ss = new SpannableString("说点什么!");
        // The true flag makes 13 a dip size, so the hint stays at 13dp whatever the field's own
        // text size; the span covers the whole hint string.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentContent.setHint(new SpannedString(ss));
    }

}
