/*
 * Shows the user's notifications. Each row has the sender's avatar and name, an action phrase
 * chosen by the notification's "kind", optional content text and a formatted creation time.
 * getView recycles rows through a ViewHolder kept in the view tag, and bindViews fills it from the
 * UserNotification at that position. The kind controls both whether the title line is visible and
 * which phrase it shows.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.UserNotification;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;

import java.util.List;

public class NotificationListAdapter extends BaseAdapter {

	/**
	 * This list is shared with the caller, and getCount and getItem read it directly.
	 */
	private List<UserNotification> items;
	private Context context;
	

	public NotificationListAdapter(Context context, List<UserNotification> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public UserNotification getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_notification_list_item, null);
			holder.initView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindViews(position, holder);
		return convertView;
	}

	private void bindViews(final int position, ViewHolder holder) {
		final UserNotification un = getItem(position);
		// avatar, scaled to the view width
		String sizeSuffix = "?imageView2/2/w/" + String.valueOf(holder.imgAvatar.getWidth());
		try {
			// A missing user or avatar throws and is caught here. The catch clears the image so a
			// recycled row does not show an old avatar.
			ImageUtils.loadImage(un.getUSER().getAVFile("avatar").getUrl() + sizeSuffix, holder.imgAvatar);
		} catch (Exception e) {
			holder.imgAvatar.setImageDrawable(null);

		}

		// "赞了你" is the default phrase. Kinds 4 and 10 set no phrase of their own, so they keep it
		// with the title line visible.
		String upvotesCount = "赞了你";
		Integer type = (Integer) un.get("kind");
		String comment_content = un.getCONTENT();
		// Kinds 1, 16 and 17, kind 5 and every unlisted kind hide the title line and blank the
		// phrase. Kind 5 also replaces the content with a fixed message.
		if (type == 1||type==16||type==17) {
			holder.title_line.setVisibility(View.GONE);
			upvotesCount = "";
		} else if(type==2){
			holder.title_line.setVisibility(View.VISIBLE);
			upvotesCount = "回复了你";
		}else if(type==3){
			holder.title_line.setVisibility(View.VISIBLE);
			upvotesCount = "评论了你";
		}else if(type==4){
			holder.title_line.setVisibility(View.VISIBLE);
		}else if(type==5){
			holder.title_line.setVisibility(View.GONE);
			upvotesCount = "";
			comment_content = "您的内容已被收录为精选";
		}else if(type==6){
			holder.title_line.setVisibility(View.VISIBLE);
			upvotesCount = "关注了你";
		}else if(type==9){
			holder.title_line.setVisibility(View.VISIBLE);
			upvotesCount = "评论了你";
		}else if(type==10){
			holder.title_line.setVisibility(View.VISIBLE);
		}else if(type==15) {
			// The phrase is built from the "money" field. It ends in the coin unit when "payment"
			// equals "coin" and in 元 otherwise, so money 5 paid in coin gives "赏了你 5 个西窗币".
			if("coin".equals(un.get("payment"))) {
				upvotesCount = "赏了你 " + un.get("money") + " 个西窗币";
			}else{upvotesCount = "赏了你 " + un.get("money") + " 元";}
			holder.title_line.setVisibility(View.VISIBLE);
		}else if(type==19){
			holder.title_line.setVisibility(View.VISIBLE);
			upvotesCount = "在评论中提到了你";
		}else if(type==20){
			holder.title_line.setVisibility(View.VISIBLE);
			upvotesCount = "在帖子中提到了你";
		}else{
			holder.title_line.setVisibility(View.GONE);
			upvotesCount = "";
		}
		holder.tv_username.setText(un.getUSER().getUsername());
		holder.tv_upvotesCount.setText(upvotesCount);
		// Empty or null content hides the content view. The view is shown again explicitly because
		// the row may be recycled from one that hid it.
		if(TextUtils.isEmpty(comment_content)){
			holder.tv_comment_content.setVisibility(View.GONE);
        }else{
			holder.tv_comment_content.setVisibility(View.VISIBLE);
			holder.tv_comment_content.setText(comment_content);
		}
			
		// The time is formatted from the creation date's epoch milliseconds.
		holder.tv_create_time.setText(DateTimeFormat.dateToStrLong(un.getCreatedAt().getTime()));

		holder.imgAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	class ViewHolder {

		public void initView(View view) {
			imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
			tv_username = (TextView) view.findViewById(R.id.user_name);
			tv_upvotesCount = (TextView) view.findViewById(R.id.title);
			tv_comment_content = (TextView) view.findViewById(R.id.comment_content);
			tv_create_time = (TextView) view.findViewById(R.id.create_time);
			title_line = (LinearLayout) view.findViewById(R.id.title_line);
		}

		ImageView imgAvatar;
		TextView tv_username;
		TextView tv_upvotesCount;
		TextView tv_comment_content;
		TextView tv_create_time;
		LinearLayout title_line;
	}

}
