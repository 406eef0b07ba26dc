/*
 * Feeds a RecyclerView from a shared mixed list. A String equal to PostCollection's simple class
 * name stands for a collection gallery row, and every other entry is treated as a LikePost row.
 * Post rows are PostRecycleItemView holders that are re-initialised and configured from the
 * adapter's flags on each bind. The gallery row is built for the user of the first entry. update
 * replaces the list contents in place, and removal callbacks edit the same list and refresh.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.widget.PostCollectionGallery;

import java.util.ArrayList;
import java.util.List;

public class PostRecycleAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Object> likePosts;
    private boolean showWorks;
    private boolean isItemClick;
    private boolean showChannelName;
    private String from;
    private boolean showJing;
    /**
     * Read when a post holder is created, so it only reaches holders created after
     * setOnPostClickListener is called.
     */
    private PostRecycleItemView.OnPostClickListener postClickListener;

    private final int POST = 0;
    private final int POST_COLLECTION = 1;


    /**
     * Leaves from null, so for adapters made this way the cancel callback never removes a row.
     */
    public PostRecycleAdapter(Context context, List<Object> likePosts,
                              boolean isItemClick, boolean showWorks, boolean showChannelName, boolean showJing) {
        this.context = context;
        this.likePosts = likePosts;
        this.showWorks = showWorks;
        this.isItemClick = isItemClick;
        this.showChannelName = showChannelName;
        this.showJing = showJing;
    }


    public PostRecycleAdapter(Context context, List<Object> likePosts,
                              boolean isItemClick, boolean showWorks, boolean showChannelName, boolean showJing, String from) {

        this.context = context;
        this.likePosts = likePosts;
        this.showWorks = showWorks;
        this.isItemClick = isItemClick;
        this.showChannelName = showChannelName;
        this.from = from;
        this.showJing = showJing;
    }

    public void setOnPostClickListener(PostRecycleItemView.OnPostClickListener postClickListener) {
        this.postClickListener = postClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = likePosts.get(position);
        // Only a String equal to the simple class name of PostCollection selects the gallery row;
        // any other entry, String or not, is a post row.
        if (object instanceof String && PostCollection.class.getSimpleName().equals(object)) {
            return POST_COLLECTION;
        }
        return POST;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == POST_COLLECTION) {
            // The gallery gets the first entry's user id, or an empty string when that cannot be
            // read.
            PostCollectionGallery postCollectionGallery = new PostCollectionGallery(context, getPostUser());
            return new PostCollectionGallery.PostCollectionHolder(postCollectionGallery);
        } else {
            View view = View.inflate(context, R.layout.fragment_post_item, null);
            PostRecycleItemView postRecycleItemView = new PostRecycleItemView(context, view, postClickListener, likePosts);
            return postRecycleItemView;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PostRecycleItemView) {
            PostRecycleItemView postItemView = (PostRecycleItemView) holder;
            postItemView.initView("");
            bindViews(position, postItemView);
        } else if (holder instanceof PostCollectionGallery.PostCollectionHolder) {
            ((PostCollectionGallery.PostCollectionHolder) holder).bindData();
        }
    }

    @Override
    public int getItemCount() {
        return likePosts == null ? 0 : likePosts.size();
    }

    private void bindViews(int position, PostRecycleItemView postItemView) {
        // Only post-row positions reach this cast, because getItemViewType sent gallery entries to
        // the other holder.
        final LikePost post = (LikePost) likePosts.get(position);
        postItemView.setJing(showJing);
        postItemView.fillListViewItem(post, showWorks, showChannelName);
        postItemView.setLikeCountOnClickListener(post, isItemClick, position);
        postItemView.setAudioPlarImageOnClickListener(post);
        postItemView.setCollectListener(new PostRecycleItemView.CollectListener() {

            @Override
            public void cancle() {
                // Cancelling removes the row only when from equals this marker string; delete
                // below removes it unconditionally.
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
                likePosts.remove(post);
                notifyDataSetChanged();
            }
        });
    }

    public void update(List<Object> posts) {
        if (likePosts != null) {
            // The copy is taken before clear() so that passing likePosts itself still works;
            // without it, clear() would empty the source and leave the adapter empty. Because
            // likePosts is shared, the caller's list changes too.
            List<Object> copy = new ArrayList<>(posts);
            likePosts.clear();
            likePosts.addAll(copy);
        } else {
            likePosts = new ArrayList<>();
            likePosts.addAll(posts);
        }
        notifyDataSetChanged();
    }

    private String getPostUser() {
        try {
            if (likePosts != null && likePosts.size() > 0) {
                // Any failure, such as the first entry being the gallery marker rather than a
                // LikePost or having no user, is swallowed and falls through to the empty id.
                return ((LikePost) likePosts.get(0)).getUser().getObjectId();
            }
        } catch (Exception e) {

        }
        return "";
    }
}
