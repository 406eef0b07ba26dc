/*
 * Profile header for one AVOS Cloud (LeanCloud) user. It inflates user_page_info into itself and
 * fills the avatar, name, description and three counters from the user's fields. When flag is
 * false it also shows a follow button whose initial state comes from a count query on _Follower.
 * Tapping the button sends a follow or unfollow in the background and disables the button until
 * followCallback runs. Two tabs, byTime and byChannel, swap their underline and text color and
 * report 0 or 1 to an optional ChannelListener.
 */
package com.daltetec.xichuangzhu.lean.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FollowCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.poetry.BigImageActivity;
import com.daltetec.xichuangzhu.lean.widget.XCRoundRectImageView;

import java.util.ArrayList;

public class UserHeaderView extends LinearLayout{
	Context context ;
	private XCRoundRectImageView userAvatar;
	private TextView userName;
	private TextView userDesc;
	private TextView postsCount;
	private TextView receivedLikesCount;
	private TextView followersCount;
	private TextView chat;
	private TextView followedUser;
	private TextView byTime;
	private TextView byChannel;
	private View byTimeUn;
	private View byChannelUn;

	/**
	 * true hides the follow and chat buttons and skips the follower query entirely.
	 */
	private boolean flag;
	private AVUser user;
	/**
	 * Whether the current user follows user. It is set by queryFollowerState and flipped by
	 * followCallback after each successful request.
	 */
	private boolean followed;

	/**
	 * Shared by follow and unfollow, so a success simply inverts followed and restyles the button
	 * to match.
	 */
	private final FollowCallback followCallback = new FollowCallback() {

        @Override
        public void done(AVObject object, AVException e) {
            if (e == null) {
                followed = !followed;
                followedUser.setText(followed ? "已关注" : "关注");
                followedUser.setBackgroundResource(followed ? R.drawable.red_btn_selector : R.drawable.red_edg_selector);
                followedUser.setTextColor(getResources().getColor(followed ? R.color.color_white : R.color.red_9F241B));
              
            }
            // Re-enabled on error as well, with followed unchanged, so the user can try again.
            followedUser.setClickable(true);
        }
    };
	private ChannelListener listener;
	
	/**
	 * initView must run before initUserData, which writes into the views that initView looks up.
	 */
	public UserHeaderView(Context context,AVUser user,boolean flag) {
		super(context);
		this.context = context;
		this.user = user;
		this.flag = flag;
		initView();
		initUserData();
	}

	private void initView() {
		inflate(context, R.layout.user_page_info, this);
		userAvatar = (XCRoundRectImageView) findViewById(R.id.user_avatar);
		userName = (TextView) findViewById(R.id.user_name);
		userDesc = (TextView) findViewById(R.id.user_desc);
		postsCount = (TextView) findViewById(R.id.content_num);
		receivedLikesCount = (TextView) findViewById(R.id.beliked_num);
		followersCount = (TextView) findViewById(R.id.followed_num);
		chat = (TextView) findViewById(R.id.edit_chat);
		chat.setVisibility(View.GONE);
		followedUser = (TextView) findViewById(R.id.followed_btn);
		followedUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-out user is sent to LoginActivity, and no request is made.
				if (AVUser.getCurrentUser() == null) {
					context.startActivity(new Intent(context, LoginActivity.class));
				} else {
					// Disabled until followCallback fires, so repeated taps cannot send a second
					// request while one is pending.
					followedUser.setClickable(false);
					if (followed) {
						AVUser.getCurrentUser().unfollowInBackground(user.getObjectId(), followCallback);
					} else {
						AVUser.getCurrentUser().followInBackground(user.getObjectId(), followCallback);
					}
				}
				
			}
		});

		byTime = (TextView) findViewById(R.id.bytime);
		byTimeUn = findViewById(R.id.bytime_un);
		byChannel = (TextView) findViewById(R.id.bychannel);
		byChannelUn = findViewById(R.id.bychannel_un);

		byTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				byTimeUn.setVisibility(VISIBLE);
				byTime.setTextColor(Color.BLACK);

				byChannel.setTextColor(getResources().getColor(R.color.color_gray_line));
				byChannelUn.setVisibility(GONE);
				// The tab restyles itself even when no listener has been set.
				if(listener!=null){
					listener.onClickChannel(0);
				}
			}
		});
		byChannel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				byChannelUn.setVisibility(VISIBLE);
				byChannel.setTextColor(Color.BLACK);

				byTime.setTextColor(getResources().getColor(R.color.color_gray_line));
				byTimeUn.setVisibility(GONE);
				if(listener!=null){
					listener.onClickChannel(1);
				}
			}
		});

		if (flag) {
			followedUser.setVisibility(View.GONE);
			chat.setVisibility(View.GONE);
		} else {
			followedUser.setVisibility(View.VISIBLE);
			chat.setVisibility(View.VISIBLE);
			
			queryFollowerState(user);
		}
	}

    public void initUserData() {
		// The same width suffix is appended to the default avatar URL and to the user's own avatar
		// URL.
		String avatarQueryPostfix = "?imageView2/2/w/" + String.valueOf(userAvatar.getWidth());
		// Without an avatar file, the default image is loaded and no click handler is attached, so
		// only a real avatar opens BigImageActivity.
		if (user.getAVFile("avatar") == null) {
			ImageUtils.loadImage("http://img.example/default-avatar.png" + avatarQueryPostfix, userAvatar);
		} else {
			ImageUtils.loadImage(user.getAVFile("avatar").getUrl() + avatarQueryPostfix, userAvatar);
			userAvatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens a one-element list at position 0, using the avatar URL without the
					// width suffix.
					Intent intent = new Intent(context,BigImageActivity.class);
					ArrayList<String> urls = new ArrayList<String>(); 
					urls.add(user.getAVFile("avatar").getUrl());
					intent.putStringArrayListExtra("urls", urls);
					intent.putExtra("position", 0);

					context.startActivity(intent);
				}
			});
		}
		userName.setText(user.getUsername());
		// An empty or missing description leaves userDesc with whatever text the layout gives it.
		if (!TextUtils.isEmpty(user.getString("desc"))) {
			userDesc.setText(user.getString("desc"));
		}
		// Each count is shown with a unit suffix; for example, a postsCount of 12 is displayed as
		// 12内容.
		postsCount.setText(user.getInt("postsCount") + "内容");
		receivedLikesCount.setText(user.getInt("receivedLikesCount") + "赞");
		followersCount.setText(user.getInt("followersCount") + "关注");
	}
    
    private void queryFollowerState(AVUser user) {
    	
    	// When no one is logged in, followed is false and the button keeps the look from the
    	// layout; tapping it leads to login.
    	if (AVUser.getCurrentUser() == null) {
    		followed = false;
    		return;
    	}
		// Counts the _Follower rows whose user is this profile and whose follower is the current
		// user; any count above 0 means followed.
		AVQuery followerQuery = AVQuery.getQuery("_Follower");
		followerQuery.whereEqualTo("user", user);
		followerQuery.whereEqualTo("follower", AVUser.getCurrentUser()); 	
        
		followerQuery.countInBackground(new CountCallback() {
			@Override
			public void done(int count, AVException arg1) {
			    // On a query error the state is unknown, so the button stays disabled.
			    if (arg1 != null) {
			        followedUser.setClickable(false);
			        return;
			    }
			    followed = count > 0;
			    followedUser.setText(followed ? "已关注" : "关注");
                followedUser.setBackgroundResource(followed ? R.drawable.red_btn_selector : R.drawable.red_edg_selector);
                followedUser.setTextColor(getResources().getColor(followed ? R.color.color_white : R.color.red_9F241B));
			}
		});
	
	}

	/**
	 * Tab clicks made before a listener is set are not reported.
	 */
	public void setListener(ChannelListener listener){
		this.listener = listener;
	}

	public interface ChannelListener{
		/**
		 * Receives 0 when byTime is tapped and 1 when byChannel is tapped.
		 */
		void onClickChannel(int flag);
	}

}
