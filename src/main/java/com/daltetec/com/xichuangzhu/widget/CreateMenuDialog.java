/*
 * The rows are built in code when the dialog is constructed: one per entry of CHANNELS plus a
 * cancel row, shown at the bottom of the screen on a transparent window. Tapping a row closes the
 * dialog and, only if Utils.hasLogin passes, calls openWrite, which picks the activity and the
 * extras for that channel. The work, tag and topic flag are assigned by the constructors after
 * initView has run. This order works because the listeners read those fields only when a row is
 * tapped.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.poetry.RecordAudioActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

/**
 * The "create" menu: one row per channel a user can post in. A row opens the audio recorder for
 * the audio and music channels and the writer for the others, with the work or tag given here.
 * From a topic the writer is started for a result, so that the topic can take the new post.
 */
public class CreateMenuDialog extends Dialog {
    /**
     * The order here is the order of the rows on screen. Each label comes from
     * LikePost.getNameById, and a channel gets flags other than the defaults only if openWrite has
     * a case for it.
     */
    private static final String[] CHANNELS = {
            LikePost.NOTE_CHANNEL, LikePost.WRITING_CHANNEL, LikePost.AUDIO_CHANNEL, LikePost.DRAW_CHANNEL,
            LikePost.PICTURE_CHANNEL, LikePost.ORIGINAL_CHANNEL, LikePost.NEWPOETRY_CHANNEL, LikePost.ESSAY_CHANNE,
            LikePost.NOVEL_CHANNEL, LikePost.MUSIC_CHANNEL, LikePost.SEAL_CUTTING, LikePost.HAN_FU
    };
    private final Activity activity;
    /**
     * Optional; when set, it is passed to the next screen as its toString() text.
     */
    private Works work;
    private PostTag postTag;
    /**
     * When true, the next screen is started with startActivityForResult under
     * TopicDetailActivity's request code.
     */
    private boolean forTopic;

    public CreateMenuDialog(Activity activity) {
        super(activity, R.style.TransDialog);
        this.activity = activity;
        initView();
    }

    public CreateMenuDialog(Activity activity, Works work) {
        // Chained through the single-argument constructor so that initView runs exactly once,
        // before work is assigned.
        this(activity);
        this.work = work;
    }

    public CreateMenuDialog(Activity activity, Works work, PostTag postTag) {
        this(activity, work);
        this.postTag = postTag;
    }

    /** forTopic: the writer is started for TopicDetailActivity's result. */
    public CreateMenuDialog(Activity activity, boolean forTopic) {
        this(activity);
        this.forTopic = forTopic;
    }

    private void initView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // One padding value, converted from 14dp to px, used on all four sides of every channel
        // row and of the cancel row.
        int pad = ScreenUtils.dip2px(activity, 14);
        for (final String channel : CHANNELS) {
            TextView row = new TextView(activity);
            row.setText(LikePost.getNameById(channel));
            row.setTextSize(16);
            row.setTextColor(0xff333333);
            row.setGravity(Gravity.CENTER);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes whether or not the login check below passes.
                    dismiss();
                    if (Utils.hasLogin(activity)) {
                        openWrite(channel);
                    }
                }
            });
            root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView cancel = new TextView(activity);
        cancel.setText("取消");
        cancel.setTextSize(16);
        cancel.setTextColor(0xff999999);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Bottom gravity with a full-width, wrap-height layout makes the menu sit as a sheet
            // across the bottom of the screen.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);
    }

    private void openWrite(String channel) {
        Intent intent;
        // Audio and music go to the recorder, which receives only the work (keyed by the simple
        // class name) and the channel id, not the flags or the tag.
        if (LikePost.AUDIO_CHANNEL.equals(channel) || LikePost.MUSIC_CHANNEL.equals(channel)) {
            intent = new Intent(activity, RecordAudioActivity.class);
            if (work != null) {
                intent.putExtra(Works.class.getSimpleName(), work.toString());
            }
        } else {
            intent = new Intent(activity, NormalWriteActivity.class);
            // Defaults mean: show the work and image pickers, but require neither; a channel with
            // no case below, such as HAN_FU, keeps them. Example: NOTE_CHANNEL ends with showWork
            // true, showImg false, needImg false and needWork true.
            boolean showWork = true, showImg = true, needImg = false, needWork = false;
            switch (channel) {
                case LikePost.NOTE_CHANNEL:
                    showImg = false;
                    needWork = true;
                    break;
                case LikePost.DRAW_CHANNEL:
                case LikePost.WRITING_CHANNEL:
                case LikePost.PICTURE_CHANNEL:
                    needImg = true;
                    needWork = true;
                    break;
                case LikePost.NEWPOETRY_CHANNEL:
                case LikePost.ORIGINAL_CHANNEL:
                case LikePost.ESSAY_CHANNE:
                case LikePost.NOVEL_CHANNEL:
                    showWork = false;
                    break;
                case LikePost.SEAL_CUTTING:
                    needImg = true;
                    break;
            }
            intent.putExtra("showWork", showWork);
            intent.putExtra("showImg", showImg);
            intent.putExtra("needImg", needImg);
            intent.putExtra("needWork", needWork);
            if (work != null) {
                intent.putExtra("work", work.toString());
            }
            if (postTag != null) {
                intent.putExtra("postTag", postTag.toString());
            }
        }
        // Set on both branches, so the recorder and the writer each receive the channel id.
        intent.putExtra("channelId", channel);
        if (forTopic) {
            // Started for a result under TopicDetailActivity's request code; the hosting activity
            // receives the outcome in its onActivityResult.
            activity.startActivityForResult(intent, TopicDetailActivity.REQURST_COD);
        } else {
            activity.startActivity(intent);
        }
    }
}
