/*
 * ListView adapter over a mixed list. LikePost entries are drawn through a PostItemView, which is
 * cached on the row view's tag. Every other entry is treated as a record holding a channel and a
 * posts count. Tapping such a row opens MyChannelPostActivity with that channel and its user.
 * PostItemView collect callbacks remove posts from the shared list and refresh it, and update
 * replaces the whole contents.
 */
package com.daltetec.xichuangzhu.lean.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.me.MyChannelPostActivity;
import com.daltetec.xichuangzhu.lean.poetry.model.LikePost;

import java.util.ArrayList;
import java.util.List;

public class PostAdapter extends BaseAdapter {
    /**
     * Holds LikePost or AVObject items; any other type fails the AVObject cast in getView.
     */
    private List<Object> likePosts;
    private Context context;
    private boolean showWorks;
    private boolean isItemClick;
    private PostItemView.OnPostClickListener postClickListener;
    private boolean showChannelName;
    /**
     * Only "收藏" makes a cancelled collect remove the post; the six-argument constructor leaves
     * this null, so cancel never removes there.
     */
    private String from;//来自那个页面
    private boolean showJing;//是否显示精

    /**
     * <P>可取消收藏
     * @param context activity
     * @param likePosts 数据源
     * @param isItemClick 条目是否可点击 true 可点击
     * @param showWorks 信息头部是否展示出处 false 展示
     * @param showJing  是否显示精
     * @param from 来自
     * */
    public PostAdapter(Context context, List<Object> likePosts, boolean isItemClick,
                       boolean showWorks, boolean showChannelName, boolean showJing, String from) {
        this.context = context;
        this.likePosts = likePosts;
        this.showWorks = showWorks;
        this.isItemClick = isItemClick;
        this.showChannelName = showChannelName;
        this.from=from;
        this.showJing=showJing;
    }
    /**
     * Same as the full constructor but with from left null.
     */
    public PostAdapter(Context context, List<Object> likePosts, boolean isItemClick,
                       boolean showWorks, boolean showChannelName, boolean showJing) {
        this.context = context;
        this.likePosts = likePosts;
        this.showWorks = showWorks;
        this.isItemClick = isItemClick;
        this.showChannelName = showChannelName;
        this.showJing=showJing;

    }
    public void setOnPostClickListener(PostItemView.OnPostClickListener listener) {
        this.postClickListener = listener;
    }

    @Override
    public int getCount() {
        return likePosts == null ? 0 : likePosts.size();
    }

    @Override
    public Object getItem(int i) {
        return likePosts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the position, not the item's class, so a recycled view may hold
        // the other layout; getView checks the tag to handle that.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        View rootView = view;
        PostItemView postItemView;

        if (getItem(i) instanceof LikePost) {
            if (rootView == null) {
                postItemView = new PostItemView(context, postClickListener);
                rootView = View.inflate(context, R.layout.fragment_post_item, null);
                postItemView.initView(rootView);
                rootView.setTag(R.id.tag_first, postItemView);
            } else {
                postItemView = (PostItemView) rootView.getTag(R.id.tag_first);
                // A recycled view without a PostItemView tag, such as a channel row, is discarded,
                // and a post layout is inflated fresh.
                if (postItemView == null) {
                    postItemView = new PostItemView(context, postClickListener);
                    rootView = View.inflate(context, R.layout.fragment_post_item, null);
                    postItemView.initView(rootView);
                    rootView.setTag(R.id.tag_first, postItemView);
                }
            }
            bindViews(i, postItemView);
        } else {
            // Channel rows are inflated anew on every call and ignore the recycled view.
            rootView = View.inflate(context, R.layout.user_page_channel, null);
            TextView nameTV = (TextView) rootView.findViewById(R.id.user_channel_name);
            TextView countTV = (TextView) rootView.findViewById(R.id.user_channel_count);

            final AVObject object = (AVObject) getItem(i);
            final AVObject channel = (AVObject) object.get("channel");
            if (channel != null) {
                // String concatenation turns the stored value, whatever its type, into display
                // text.
                nameTV.setText("" + channel.get("name"));
            }
            countTV.setText("" + object.get("postsCount"));
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mIntent = new Intent(context, MyChannelPostActivity.class);
                    mIntent.putExtra("channel", channel);
                    // The user value is cast to Parcelable so it can travel as an intent extra.
                    mIntent.putExtra("user", (Parcelable) object.get("user"));
                    context.startActivity(mIntent);
                }
            });
        }
        return rootView;
    }
    private void bindViews(final int i, PostItemView postItemView) {
        final LikePost likePost = (LikePost) getItem(i);

       // The jing flag is set before filling so the fill can use it.
       postItemView.setJing(showJing);
        postItemView.fillListViewItem(likePost, showWorks, showChannelName);

        postItemView.setLikeCountOnClickListener(likePost, isItemClick);
        postItemView.setAudioPlarImageOnClickListener(likePost);
        postItemView.setCollectListener(new PostItemView.CollectListener() {
            @Override
            public void cancle() {
                // Null is checked first, so adapters built without a source page skip the removal.
                if(from!=null) {
                    if (from.equals("收藏")) {
                        likePosts.remove(likePost);
                        PostAdapter.this.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void update() {

            }

            @Override
            public void delete() {
                // Delete removes the post whatever the source page, unlike cancel.
                likePosts.remove(likePost);
                PostAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public void update(List<Object> postList) {
        if (likePosts != null) {
            // Clears and refills the existing list object, so the list passed to the constructor
            // changes too.
            likePosts.clear();
            likePosts.addAll(postList);
        } else {
            likePosts = new ArrayList<Object>();
            likePosts.addAll(postList);
        }
        notifyDataSetChanged();
    }
}
