/*
 * Renders one recommended-user card with avatar, name, post and follower counts, and a follow
 * button, and toggles the follow relation through cloud calls. The local followed flag starts from
 * the user's "followed" field. It flips only when a follow or unfollow request reports no error,
 * and updateFllowState then restyles the button. Guests who tap the button are sent to
 * LoginActivity instead, and unfollowing goes through a confirmation dialog first.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PostItemView;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

/**
 * 推荐用户
 */
public class RecdUserItem extends LinearLayout implements View.OnClickListener {

    private XCRoundRectImageView userAvatar;
    private TextView user_name, followCount, followedUser;
    private Context context;
    private AVUser avUser;
    /**
     * Mirrors whether the current user follows avUser; it changes only in the success callbacks
     * below.
     */
    private boolean followed;
    /**
     * May be null; only a successful follow notifies it, passing the followed user's object id.
     */
    private PostItemView.OnFollowListener followListener;

    public RecdUserItem(Context context, AVUser avUser, PostItemView.OnFollowListener followListener) {
        super(context);
        this.context = context;
        this.avUser = avUser;
        this.followed = avUser.getBoolean("followed");
        this.followListener = followListener;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.recd_usritem, this);
        userAvatar = (XCRoundRectImageView) findViewById(R.id.user_avatar);
        user_name = (TextView) findViewById(R.id.user_name);
        followCount = (TextView) findViewById(R.id.followed_num);
        followedUser = (TextView) findViewById(R.id.followed_btn);
        followedUser.setOnClickListener(this);
        try {
            // Any exception while reading the avatar file or its URL is swallowed, so a user
            // without an avatar keeps the layout's image.
            ImageUtils.loadImage(avUser.getAVFile("avatar").getUrl(), userAvatar);
        } catch (Exception e) {
        }
        user_name.setText(avUser.getUsername());
        // Builds one line such as "12 <posts label>     340 <followers label>", with five spaces
        // between the two counts.
        followCount.setText(avUser.getInt("postsCount") + " " + context.getString(R.string.home_tab_generate) + "     " + avUser.getInt("followersCount") + " " + context.getString(R.string.attention));
        updateFllowState();
    }

    @Override
    public void onClick(View v) {
        if (AVUser.getCurrentUser() == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        // A failed request leaves followed unchanged and shows no message, so the button keeps its
        // old state.
        if (!followed) {
            AVCloudApiUtils.followInBackground(avUser.getObjectId(), new FunctionCallback() {
                @Override
                public void done(Object o, AVException e) {
                    if (e == null) {
                        followed = !followed;
                        ToastUtils.shortShowToast("关注成功");
                        updateFllowState();
                        if (followListener != null) {
                            followListener.onFollow(avUser.getObjectId());
                        }
                    }
                }
            });
        } else {
            // show() runs inside the chain, so the dialog's window exists before it is resized
            // below.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage("确定取消关注吗？")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AVCloudApiUtils.unfollowInBackground(avUser.getObjectId(), new FunctionCallback() {
                                @Override
                                public void done(Object o, AVException e) {
                                    if (e == null) {
                                        followed = !followed;
                                        updateFllowState();
                                        ToastUtils.shortShowToast("取消关注成功");
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton("不取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            if (ScreenUtils.isTabletDevice(context)) {
                if (dialog.getWindow() != null) {
                    // On tablets the dialog is widened to 90% of the screen width; for example,
                    // 1600 px gives 1440, and the cast drops any fraction.
                    int width = (int) (ScreenUtils.getScreenWidth(context)*0.9);
                    dialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
            }

        }

    }

    /**
     * setSelected mirrors followed so state-based styling can tell the two states apart; the
     * unfollowed label is padded with two spaces on each side.
     */
    private void updateFllowState() {
        if (!followed) {
            followedUser.setText("  " +context.getString(R.string.addguanzhu) + "  ");
            followedUser.setSelected(false);
        } else {
            followedUser.setText(context.getString(R.string.hasguanzhu));
            followedUser.setSelected(true);
        }
    }
}
