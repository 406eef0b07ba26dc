/*
 * Lets the signed-in user view and change eight privacy levels stored as fields on the current
 * AVUser, and links to the data-management and permission-management screens. Each row shows the
 * label for its stored level. A tap on a row opens a three-option chooser, whose chosen index is
 * written back under the row's key, and the user is then saved in the background. The activity
 * closes at once when no user is signed in.
 */
package com.daltetec.com.xichuangzhu.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.XczUser;
import com.valdafen.commonlib.api.AVCloudApiUtils;

/**
 * This reuses the push-message layout: a row for each privacy key, and the data and permission entries.
 */
public class PrivacySettingsActivity extends MyBaseActivity {

    private RelativeLayout chatLine;
    private RelativeLayout fansLine;
    private RelativeLayout studyIne;
    private RelativeLayout attentionLine;
    private TextView chatTV;
    private TextView tvFans;
    private TextView tvStudy;
    private TextView tvAttention;
    private RelativeLayout postLine, postComLine, postLikeLIne, poetryListLine, blackLine;
    private TextView tvPost, tvCom, tvLike, tvPoetryList;

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg);
        // This check comes before initViews because initState reads the current user's fields.
        if (AVUser.getCurrentUser() == null) {
            PrivacySettingsActivity.this.finish();
            return;
        }
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        TextView back = (TextView) findViewById(R.id.back_text);
        back.setText(getString(R.string.setting));
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(getString(R.string.yinsishezhi));

    }

    private void initViews() {
        attentionLine = findViewById(R.id.attention_privacy_line);
        tvAttention = findViewById(R.id.attention_privacy_tv);
        fansLine = findViewById(R.id.fans_privacy_line);
        tvFans = findViewById(R.id.fans_privacy_tv);
        studyIne = findViewById(R.id.study_privacy_line);
        tvStudy = findViewById(R.id.study_privacy_tv);
        poetryListLine = findViewById(R.id.list_privacy_line);
        tvPoetryList = findViewById(R.id.list_privacy_tv);
        postLine = findViewById(R.id.post_privacy_line);
        tvPost = findViewById(R.id.post_privacy_tv);
        postLikeLIne = findViewById(R.id.post_like_privacy_line);
        tvLike = findViewById(R.id.post_like_privacy_tv);
        postComLine = findViewById(R.id.post_comment_privacy_line);
        tvCom = findViewById(R.id.post_comment_privacy_tv);
        chatLine = findViewById(R.id.chat_privacy_line);
        chatTV = findViewById(R.id.chat_privacy_tv);
        // Each call pairs one row, its label and its key. A mismatched pair would show or save the
        // wrong setting.
        initState(attentionLine, tvAttention, XczUser.KEY_ATTENTIONS_PRIVACY);
        initState(fansLine, tvFans, XczUser.KEY_FANS_PRIVACY);
        initState(studyIne, tvStudy, XczUser.KEY_STUDY_PRIVACY);
        initState(poetryListLine, tvPoetryList, XczUser.KEY_POETRY_LIST_PRIVACY);
        initState(postLine, tvPost, XczUser.KEY_POSTS_PRIVACY);
        initState(postLikeLIne, tvLike, XczUser.KEY_POST_LIKERS_PRIVACY);
        initState(postComLine, tvCom, XczUser.KEY_POST_COMMENTS_PRIVACY);
        initState(chatLine, chatTV, XczUser.KEY_CHAT_PRIVACY);

        findViewById(R.id.data_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转数据管理页面
                startActivity(new Intent(PrivacySettingsActivity.this, DataManageActivity.class));
            }
        });

        findViewById(R.id.permission_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 权限管理
                startActivity(new Intent(PrivacySettingsActivity.this, PermissionManageActivity.class));
            }
        });
    }

    /**
     * Shows the stored privacy level for the key and attaches a chooser to the row.
     */
    private void initState(RelativeLayout line, TextView tv, String key) {
        AVUser user = AVUser.getCurrentUser();
        // The level is a number read from the user for this key, and getStringStates turns it into
        // the label shown.
        int state = XczUser.getPrivacyByKey(user, key);
        String value = XczUser.getStringStates(state);
        // For post comments and chat, level 2 reads as "关闭" instead of the generic label, which matches the
        // third option in the chooser.
        if ((key.equals(XczUser.KEY_POST_COMMENTS_PRIVACY) || key.equals(XczUser.KEY_CHAT_PRIVACY)) && state == 2)
            value = "关闭";
        tv.setText(value);
        // Each row gets its own listener that holds that row's key and label view.
        line.setOnClickListener(new ClickListener(key, tv));
    }


    /**
     * Keeping the key and the TextView together lets the chooser update the right row and save the
     * right field.
     */
    class ClickListener implements View.OnClickListener {

        private String key;
        private TextView tv;

        public ClickListener(String key, TextView tv) {
            this.key = key;
            this.tv = tv;
        }

        @Override
        public void onClick(View v) {
            showChooser();
        }

        private void showChooser() {
            // The option order is the stored value: picking "朋友" stores 1. For comments and chat,
            // the third option, stored as 2, is labelled "关闭", which matches the label initState
            // shows for level 2.
            final String[] items = {"公开", "朋友", key.equals(XczUser.KEY_POST_COMMENTS_PRIVACY) || key.equals(XczUser.KEY_CHAT_PRIVACY) ? "关闭" : "私密"};
            AlertDialog.Builder builder = new AlertDialog.Builder(PrivacySettingsActivity.this);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // No save callback is passed, so the label changes right away, whatever the
                    // save result.
                    tv.setText(items[which]);
                    // The chosen index is stored as an int under the row's key on the current user
                    // object.
                    AVUser.getCurrentUser().put(key, which);
                    AVCloudApiUtils.saveInBackground(AVUser.getCurrentUser(), null);
                }
            });
            builder.show();
        }
    }
}
