/*
 * Shows a list of post comments. Each row has the author's avatar and name, a review badge, the
 * upvote count, the comment text, a relative time, a menu button and a delete button. getView
 * reuses rows through a ViewHolder kept in the view tag, then bindViews fills that holder from the
 * PostComment at the given position. Menu and upvote taps go to one OnCommentEventListener set
 * from outside. Deletion is handled here, by a cloud call and by editing the shared list.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.PostComment;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {

	/**
	 * onMenu receives the comment and its list position. onTop receives only the comment whose
	 * upvote count was tapped.
	 */
	public interface OnCommentEventListener {
		public void onMenu(PostComment comment, int position);
		public void onTop(PostComment comment);
	}
	
	/**
	 * This list is shared with the caller. Each element is cast to PostComment when it is bound,
	 * and the delete button removes entries from it directly.
	 */
	private List<Object> items;
	private Context context;
	private boolean isme;
	private OnCommentEventListener listener;
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");

	public CommentListAdapter(Context context, List<Object> items, boolean isme) {
		this.context = context;
		this.items = items;
		this.isme = isme;
	}
	
	public OnCommentEventListener getOnCommentEventListener() {
		return listener;
	}

	public void setOnCommentEventListener(
			OnCommentEventListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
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
		// A null convertView means the row is new. It is inflated once, and its view lookups are
		// cached in a holder stored as the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_comment_list_item, null);
			holder.initView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindViews(position, holder);
		return convertView;
	}

	private void bindViews(final int position, ViewHolder holder) {
		final PostComment comment = (PostComment) getItem(position);
		try {
			// A failure anywhere in the user → avatar file → URL chain lands in the catch. The
			// catch clears the image so a recycled row never keeps the previous comment's avatar.
			ImageUtils.loadImage(Utils.getImgUrl(comment.getUSER().getAVFile("avatar").getUrl(),200), 
					holder.imgAvatar);
		} catch (Exception e) {
			holder.imgAvatar.setImageDrawable(null);
		}
		holder.userName.setText(comment.getUSER() != null ? comment.getUSER().getUsername() : "");
		L.i("PostComment review："+comment.getReviewState());
		// State 1 shows the "under review" badge and -1 shows the "rejected" badge. Any other
		// state hides it, and the badge must be reset each time because the row may be recycled.
		if(comment.getReviewState() == 1){
			holder.review.setText("正在审核");
			holder.review.setVisibility(View.VISIBLE);
		}else if(comment.getReviewState() == -1){
			holder.review.setText("审核不通过");
			holder.review.setVisibility(View.VISIBLE);
		}else{
			holder.review.setVisibility(View.GONE);
		}
		
		int top = comment.getUPVOTESCOUNT();
		// The comment is stored as the tag so the one listener installed in ViewHolder.initView
		// reports whichever comment is bound to this row right now.
		holder.upvotesCount.setTag(comment);
		if(comment.isTop()){
			holder.upvotesCount.setSelected(true);
			holder.upvotesCount.setTextColor(Color.parseColor("#BBBBBB"));
		}else{
			holder.upvotesCount.setSelected(false);
			holder.upvotesCount.setTextColor(Color.parseColor("#BBBBBB"));
		}
		// A count of 0 or below shows empty text. A count of 12 shows "12".
		holder.upvotesCount.setText(top > 0 ? (top + "") : "");
		// For a reply, the text becomes "@" + the target user's name + "：" + the content, for
		// example "@abc：好".
		if (comment.getAVObject("targetUser") != null) {
			holder.commentContent.setText("@"
					+ ((AVUser) comment.getAVObject("targetUser"))
							.getUsername() + "：" + comment.getCONTENT());
		} else {
			holder.commentContent.setText(comment.getCONTENT());
		}
		holder.createTime.setText(DateTimeFormat.convertDataTime(comment.getCreatedAt()));
		holder.imgMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getOnCommentEventListener() != null) {
					getOnCommentEventListener().onMenu(comment, position);
				}
			}
		});

		holder.imgAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		holder.delete.setVisibility(isme ? View.VISIBLE : View.GONE);
		holder.delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The comment is deleted on the server by object id, then removed from the local
				// list at the bound position. notifyDataSetChanged then redraws the list with
				// later rows shifted up.
				CloudUtils.deletePostComment(comment.getObjectId());
				items.remove(position);
				notifyDataSetChanged();
			}
		});
	}

	class ViewHolder {

		public void initView(View view) {
			imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
			userName = (TextView) view.findViewById(R.id.user_name);
			upvotesCount = (TextView) view.findViewById(R.id.upvotes_count);
			commentContent = (TextView) view.findViewById(R.id.comment_content);
			createTime = (TextView) view.findViewById(R.id.create_time);
			imgMenu = (ImageView) view.findViewById(R.id.img_menu);
			delete = (TextView) view.findViewById(R.id.delete_comm);
			review = (TextView)view.findViewById(R.id.com_review);
			// This listener is installed once per inflated row. It reads the comment from the tag
			// at click time because the holder outlives any single binding.
			upvotesCount.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(getOnCommentEventListener() != null){
						getOnCommentEventListener().onTop((PostComment) upvotesCount.getTag());
					}
				}
			});

		}

		ImageView imgAvatar;
		TextView userName;

		TextView upvotesCount;

		TextView commentContent;
		TextView createTime;

		TextView delete;
		
		TextView review;

		ImageView imgMenu;
	}

}
