/*
 * Drives a comment screen's ListView whose items mix a LikePost, drawn by PostItemView in the post
 * layout, with PostComment entries in the comment row layout. getView picks the row kind from each
 * item's runtime class and reuses row views through holders stored under two separate tag keys.
 * bindViews fills a comment row. Taps on a comment's upvote count or menu icon go to the
 * registered OnCommentEventListener, and a tap on an avatar opens that user's home page. The
 * Context must be a CommentListAct that also implements PostItemView.OnPostClickListener, because
 * getView casts it to both.
 */
package com.daltetec.xichuangzhu.lean.poetry.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.adapter.PostItemView;
import com.daltetec.xichuangzhu.lean.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.lean.poetry.CommentListAct;
import com.daltetec.xichuangzhu.lean.poetry.model.LikePost;
import com.daltetec.xichuangzhu.lean.poetry.model.PostComment;
import com.daltetec.xichuangzhu.lean.utils.DateTimeFormat;
import com.daltetec.xichuangzhu.lean.utils.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    /**
     * These are the row type ids returned by getItemViewType. ListView requires them to lie
     * between 0 and getViewTypeCount() minus one.
     */
    private final int POST_TYPE = 0;
    private final int COMMET_TYPE = 1;
    private Context context;
    private List<Object> items;
    private SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd");

    /**
     * The listener is optional; every tap handler checks it for null before calling it.
     */
    private OnCommentEventListener listener;

    public OnCommentEventListener getOnCommentEventListener() {
        return listener;
    }

    public void setOnCommentEventListener(OnCommentEventListener listener) {
        this.listener = listener;
    }

    public CommentListAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Only position 0 is reported as the post row. With two types declared by getViewTypeCount,
     * ListView keeps a separate pool of recycled views for each type.
     */
    @Override
    public int getItemViewType(int position) {
        //TODO 此处逻辑需要改进
        return position == 0 ? POST_TYPE : COMMET_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // The layout is chosen by the item's class rather than by getItemViewType, so a LikePost
        // gets the post layout at whatever position it sits.
        if (getItem(i) instanceof LikePost) {
            LikePost likePost;
            PostItemView treeHoleView;
            if (view == null) {
                treeHoleView = new PostItemView(context, (PostItemView.OnPostClickListener) context, "comment");
                view = View.inflate(context, R.layout.fragment_post_item, null);
                treeHoleView.initView(view);
                view.setTag(R.id.tag_first, treeHoleView);
            } else {
                // A recycled view with no PostItemView under tag_first was built for a comment, so
                // a fresh post view is inflated in its place.
                treeHoleView = (PostItemView) view.getTag(R.id.tag_first);
                if (treeHoleView == null) {
                    treeHoleView = new PostItemView(context, (PostItemView.OnPostClickListener) context, "comment");
                    view = View.inflate(context, R.layout.fragment_post_item, null);
                    treeHoleView.initView(view);
                    view.setTag(R.id.tag_first, treeHoleView);
                }
            }
            likePost = (LikePost) getItem(i);
            treeHoleView.fillListViewItem(likePost, true, false);
            treeHoleView.setLikeCountOnClickListener(likePost, false);
            treeHoleView.setAudioPlarImageOnClickListener(likePost);
            // Deleting the post through its collect action finishes the CommentListAct. The cancel
            // and update callbacks do nothing here.
            treeHoleView.setCollectListener(new PostItemView.CollectListener() {
                @Override
                public void delete() {
                    ((CommentListAct) context).finish();
                }

                @Override
                public void cancle() {

                }

                @Override
                public void update() {

                }
            });

        } else if (getItem(i) instanceof PostComment) {
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(context, R.layout.activity_comment_list_item, null);
                viewHolder.initView(view);
                // The comment holder is stored under tag_second, apart from the post's tag_first,
                // so the two kinds of row can be told apart when a view is reused.
                view.setTag(R.id.tag_second, viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag(R.id.tag_second);
            }
            bindViews(i, viewHolder);
        }
        return view;
    }

    class ViewHolder {
        ImageView imgAvatar;
        TextView userName;
        TextView upvotesCount;
        TextView commentContent;
        TextView createTime;
        ImageView imgMenu;

        public void initView(View view) {
            imgAvatar = view.findViewById(R.id.img_avatar);
            userName = view.findViewById(R.id.user_name);
            upvotesCount = view.findViewById(R.id.upvotes_count);
            commentContent = view.findViewById(R.id.comment_content);
            createTime = view.findViewById(R.id.create_time);
            imgMenu = view.findViewById(R.id.img_menu);

            // One listener is set per holder. It reads the comment from the view's tag, which
            // bindViews replaces on every bind, so it reports whichever comment the row currently
            // shows.
            upvotesCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getOnCommentEventListener() != null)
                        getOnCommentEventListener().onTop((PostComment) upvotesCount.getTag());
                }
            });
        }
    }

    private void bindViews(final int position, CommentListAdapter.ViewHolder viewHolder) {
        final PostComment comment = (PostComment) getItem(position);
        // The avatar URL gets this suffix with the avatar view's current width in pixels appended.
        String extra = "?imageView2/2/w/" + String.valueOf(viewHolder.imgAvatar.getWidth());
        // When there is no user or no avatar file, the image is cleared so a recycled row does not
        // keep another user's picture.
        if (comment.getUSER() != null && comment.getUSER().getAVFile("avatar") != null)
            ImageUtils.loadImage(comment.getUSER().getAVFile("avatar").getUrl() + extra, viewHolder.imgAvatar);
        else
            viewHolder.imgAvatar.setImageDrawable(null);
        viewHolder.userName.setText(comment.getUSER() != null ? comment.getUSER().getUsername() : "");
        // For example, a count of 3 shows "3", while 0 leaves the label empty.
        int upvotesCount = comment.getUPVOTESCOUNT();
        viewHolder.upvotesCount.setTag(comment);
        // When isTop is true the count is selected and drawn in #000000; otherwise it is
        // unselected and drawn in grey #999999.
        if (comment.isTop()) {
            viewHolder.upvotesCount.setSelected(true);
            viewHolder.upvotesCount.setTextColor(Color.parseColor("#000000"));
        } else {
            viewHolder.upvotesCount.setSelected(false);
            viewHolder.upvotesCount.setTextColor(Color.parseColor("#999999"));
        }
        viewHolder.upvotesCount.setText("" + (upvotesCount > 0 ? upvotesCount : "")); //只有超过0的点赞数才显示
        // A comment with a targetUser is shown as "@name：content". Without one, only the content
        // is shown.
        if (comment.getAVUser("targetUser") != null)
            viewHolder.commentContent.setText("@" + comment.getAVUser("targetUser").getUsername() + "：" + comment.getCONTENT());
        else
            viewHolder.commentContent.setText(comment.getCONTENT());
        viewHolder.createTime.setText(DateTimeFormat.convertDataTime(comment.getCreatedAt()));
        // The menu listener is replaced on every bind, so it carries this row's comment and
        // position to onMenu.
        viewHolder.imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOnCommentEventListener() != null)
                    getOnCommentEventListener().onMenu(comment, position);
            }
        });
        viewHolder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Avatar taps are ignored when the comment has no user.
                if (comment.getUSER() == null) {
                    return;
                }
                // The flag extra is true when a user is logged in and their objectId equals the
                // comment author's. The "back" extra supplies the return label for
                // MyHomePageActivity.
                AVUser user = AVUser.getCurrentUser();
                String userId = "";
                if (user != null)
                    userId = user.getObjectId();
                String comment_userId = comment.getUSER().getObjectId();
                Intent intent = new Intent(context, MyHomePageActivity.class);
                intent.putExtra("back", "返回");
                intent.putExtra("user", comment.getUSER());
                intent.putExtra("flag", userId.equals(comment_userId));
                context.startActivity(intent);
            }
        });
    }

    /**
     * These are callbacks for the two comment-row actions. onTop comes from a tap on the upvote
     * count, and onMenu from a tap on the menu icon together with the row position.
     */
    public interface OnCommentEventListener {
        void onTop(PostComment comment);

        void onMenu(PostComment comment, int position);
    }
}
