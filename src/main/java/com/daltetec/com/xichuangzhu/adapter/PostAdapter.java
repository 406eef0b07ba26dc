/*
 * Backs a ListView with a mixed list: LikePost entries become post rows, one marker string becomes
 * a recommended-users row, and any other entry becomes a tag pager row. getItemViewType picks the
 * row kind. getView reuses or inflates the matching layout and keeps its helper view under a
 * per-kind tag. bindViews then configures each post row from the adapter's flags. The list is
 * shared with the caller and with every PostItemView created here, and removal callbacks edit it
 * in place before calling notifyDataSetChanged.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.widget.PostVpTagView;
import com.daltetec.com.xichuangzhu.widget.RecommendUserView;

import java.util.List;

public class PostAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds LikePost objects mixed with plain marker objects; getItemViewType decides each entry's
     * row kind from its type and value.
     */
    private List<Object> likePosts;
    private boolean showWorks;
    private boolean isItemClick;
    private boolean showChannelName;
    private String from;
    private boolean showJing;
    private PostItemView.OnFollowListener followListener;
    private boolean isAttention;
    private String channelId;
    private String postCollectionId;
    /**
     * These three constants are the row kinds; getViewTypeCount must return their count, 3, so the
     * ListView keeps a separate recycle pool for each.
     */
    private final int POST_ITEM = 0;
    private final int RECOM_ITEM = 1;
    private final int RECOM_TAG_ITEM = 2;


    /**
     * Full constructor. The shorter ones chain into it and fill in a null follow listener, an
     * empty from, false for isAttention, and empty channel and collection ids.
     */
    public PostAdapter(Context context, List<Object> likePosts,
                       boolean isItemClick, boolean showWorks, boolean showChannelName, boolean showJing, PostItemView.OnFollowListener followListener, String from, boolean isAttention, String channelId, String postCollectionId) {
        super();
        this.context = context;
        this.likePosts = likePosts;
        this.showWorks = showWorks;
        this.isItemClick = isItemClick;
        this.showChannelName = showChannelName;
        this.from = from;
        this.showJing = showJing;
        this.followListener = followListener;
        this.isAttention = isAttention;
        this.channelId = channelId;
        this.postCollectionId = postCollectionId;
    }

    public PostAdapter(Context context, List<Object> likePosts,
                       boolean isItemClick, boolean showWorks, boolean showChannelName, boolean showJing) {
        this(context, likePosts, isItemClick, showWorks, showChannelName, showJing, null);
    }

    public PostAdapter(Context context, List<Object> likePosts,
                       boolean isItemClick, boolean showWorks, boolean showChannelName, boolean showJing, PostItemView.OnFollowListener followListener) {
        this(context, likePosts, isItemClick, showWorks, showChannelName, showJing, followListener, "");
    }

    public PostAdapter(Context context, List<Object> likePosts,
                       boolean isItemClick, boolean showWorks, boolean showChannelName, boolean showJing, PostItemView.OnFollowListener followListener, String from) {
        this(context, likePosts, isItemClick, showWorks, showChannelName, showJing, followListener, from, false, "", "");
    }


    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The LikePost test runs first, so only non-post entries reach the string comparison. An
        // entry equal to the marker string is the recommended-users row, and any other non-post
        // entry, whatever its value, falls to the tag row.
        if (likePosts.get(position) instanceof LikePost) {
            return POST_ITEM;
        } else if (likePosts.get(position).equals("推荐用户")) {
            return RECOM_ITEM;
        } else {
            return RECOM_TAG_ITEM;
        }

    }

    @Override
    public int getCount() {
        // A null list counts as empty; the other methods assume a non-null list.
        return likePosts == null ? 0 : likePosts.size();
    }

    @Override
    public Object getItem(int position) {
        return likePosts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever entries are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        switch (getItemViewType(position)) {
            case POST_ITEM:

                PostItemView postItemView = null;
                // A PostItemView is built with the follow listener only when one was supplied.
                // Either way it receives the shared list and is stored on the row under tag_first
                // for reuse.
                if (view == null) {
                    if (followListener == null) {
                        postItemView = new PostItemView(context, likePosts);
                    } else {
                        postItemView = new PostItemView(context, followListener, likePosts);
                    }
                    view = View.inflate(context, R.layout.fragment_post_item, null);
                    postItemView.initView(view);
                    view.setTag(R.id.tag_first, postItemView);
                } else {
                    // A recycled view without a PostItemView tag is discarded and a fresh row
                    // inflated, so the returned view can differ from convertView.
                    postItemView = (PostItemView) view.getTag(R.id.tag_first);
                    if (postItemView == null) {
                        if (followListener == null) {
                            postItemView = new PostItemView(context, likePosts);
                        } else {
                            postItemView = new PostItemView(context, followListener, likePosts);
                        }
                        view = View.inflate(context, R.layout.fragment_post_item, null);
                        postItemView.initView(view);
                        view.setTag(R.id.tag_first, postItemView);
                    }
                }

                bindViews(position, postItemView);

                break;
            case RECOM_ITEM:

                RecommendUserView recommendUserView = null;
                if (view == null) {
                    recommendUserView = new RecommendUserView(context, followListener, channelId);
                    view = View.inflate(context, R.layout.recommend_user_view, null);
                    recommendUserView.initView(view);
                    view.setTag(R.id.tag_second, recommendUserView);
                } else {
                    // In this branch and the tag branch, recycled rows reuse the stored helper
                    // directly and are then refreshed with bindDatas or getTagList on every call.
                    recommendUserView = (RecommendUserView) view.getTag(R.id.tag_second);
                }
                recommendUserView.bindDatas();

                break;
            case RECOM_TAG_ITEM:
                PostVpTagView tagView = null;
                if (view == null) {

                    tagView = new PostVpTagView(context);
                    view = View.inflate(context, R.layout.post_tagvp_layout, null);
                    tagView.initView(view);
                    view.setTag(R.id.tag_third, tagView);
                } else {
                    tagView = (PostVpTagView) view.getTag(R.id.tag_third);
                }
                tagView.getTagList();
                break;
            default:
                break;
        }
        return view;
    }

    private void bindViews(int position, PostItemView postItemView) {
        final LikePost post = (LikePost) getItem(position);
        // Marks a post when it is the current user's and the next entry is a post by someone else.
        // This only applies outside works mode, with a signed-in user, and not on the last entry.
        // Example: for posts by me, me, other, only position 1 gets setMyTit.
        if (!showWorks && AVUser.getCurrentUser() != null && position < getCount() - 1) {
            Object nextPost = getItem(position + 1);
            if (nextPost instanceof LikePost) {
                AVUser next = ((LikePost) nextPost).getUser();
                AVUser current = post.getUser();
                String cuser = AVUser.getCurrentUser().getObjectId();
                // A post with no user or no object id throws here; the exception is printed and
                // binding carries on without the mark.
                try {
                    if (current.getObjectId().equals(cuser) && !next.getObjectId().equals(cuser)) {
                        post.setMyTit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        postItemView.setPostCollectionId(postCollectionId);
        postItemView.setJing(showJing);
        postItemView.setAttention(isAttention);
        postItemView.fillListViewItem(post, showWorks, showChannelName);
        postItemView.setLikeCountOnClickListener(post, isItemClick, position);
        postItemView.setAudioPlarImageOnClickListener(post);
        postItemView.setCollectListener(new PostItemView.CollectListener() {
            @Override
            public void cancle() {
                // Cancelling drops the row only when from equals this marker string; with the
                // default empty from, the row stays.
                if (from != null && from.equals("收藏")) {
                    likePosts.remove(post);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void update() {

            }

            @Override
            public void delete() {
                // Deleting always removes the post from the shared list and refreshes, whatever
                // from holds.
                likePosts.remove(post);
                notifyDataSetChanged();
            }
        });
        postItemView.setCollectionListener(new PostItemView.PostCollectionListener() {
            @Override
            public void remove() {
                // Removal from a post collection also edits the shared list, so the caller's list
                // loses the post too.
                likePosts.remove(post);
                notifyDataSetChanged();
            }
        });
    }

}
