/*
 * A vertical widget shows one user's post collections in a horizontal list and opens the full
 * collection list when its header line is tapped. The user id comes from the constructor or, if
 * that is empty, from the logged-in user. If neither exists, initView returns early and the child
 * views are never looked up. getPostSub must be called to load data: it picks the own-collections
 * or per-user cloud function and refills a list the adapter also holds. It also sets the title,
 * the top and bottom visibility and the widget height, and in creation-center mode it appends an
 * "ADD" string as an extra item.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PostSubjectVAdapter;
import com.daltetec.com.xichuangzhu.me.PostCollectionListActivity;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostCollectionGallery extends LinearLayout {


    private View pcTop;
    private View pcBot;
    /**
     * Holds Object rather than PostCollection so the "ADD" marker string can sit beside real
     * collections. The same list instance is handed to PostSubjectVAdapter, so changes show after
     * notifyDataSetChanged.
     */
    private List<Object> postCollections = new ArrayList<>();
    private TextView pcTv;
    private LinearLayout pcLine;
    private RecyclerView pcRecycler;
    private PostSubjectVAdapter pcAdp;
    private String postUserId;

    /**
     * Set by getPostSub and read by the click listener when the click happens, not when the
     * listener is created.
     */
    private boolean isFromCenter = true;


    public PostCollectionGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PostCollectionGallery(Context context,String postUserId) {
        super(context);
        this.postUserId = postUserId;
        initView();
    }


    private void initView() {
        inflate(getContext(), R.layout.post_collection_gallery_lay, this);
        setOrientation(VERTICAL);
        // The attrs constructor never sets postUserId, so it always takes this fallback to the
        // current user's objectId.
        if (TextUtils.isEmpty(postUserId) && AVUser.getCurrentUser() != null) {
            postUserId = AVUser.getCurrentUser().getObjectId();
        }
        // Returning here leaves pcTop, pcBot, pcTv and pcRecycler unset, and getPostSub uses all
        // of them. It must only be called when a user id was found.
        if (TextUtils.isEmpty(postUserId)) return;

        pcLine = findViewById(R.id.pc_line);
        pcLine.getLayoutParams().width = ScreenUtils.getScreenWidth(getContext());
        pcLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PostCollectionListActivity.class).putExtra("userId", postUserId);
                // The "from" extra is added only in creation-center mode.
                if (isFromCenter) {
                    intent.putExtra("from", "创作中心");
                }
                getContext().startActivity(intent);
            }
        });
        pcTop = findViewById(R.id.pc_top);
        pcBot = findViewById(R.id.pc_bot);
        pcTv = findViewById(R.id.pc_title);
        pcRecycler = findViewById(R.id.pc_rec);
        pcRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every item, including the first, gets a 15dp left gap.
                outRect.left = ScreenUtils.dip2px(view.getContext(), 15);
            }
        });
        pcAdp = new PostSubjectVAdapter(getContext(), postCollections);
        pcRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        pcRecycler.setAdapter(pcAdp);


    }

    public void getPostSub(final boolean isFromCenter) {
        this.isFromCenter = isFromCenter;
        if (isFromCenter) {
            pcBot.setVisibility(GONE);
            pcTop.setVisibility(GONE);
        } else {
            pcTop.setVisibility(VISIBLE);
            pcBot.setVisibility(VISIBLE);
        }


        String url = "getMyPostCollections";
        Map<String, Object> params = null;
        // When Utils.isMySelf says the id is not the viewer's own, the per-user function is called
        // with userId. Otherwise the own-collections function is called with null params.
        if (!Utils.isMySelf(postUserId)) {
            url = "getPostCollectionsByUser";
            params = new HashMap<>();
            params.put("userId", postUserId);

        }

        AVCloudApiUtils.rpcFunctionInBackground(url, params, new FunctionCallback<List<PostCollection>>() {
            @Override
            public void done(List<PostCollection> postCollections, AVException avException) {
                // Cleared before the result is checked, and avException is never read. A failed
                // call therefore empties the list the same way an empty result does.
                PostCollectionGallery.this.postCollections.clear();
                if (postCollections != null && postCollections.size() > 0) {
                    PostCollectionGallery.this.postCollections.addAll(postCollections);
                    getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                } else {
                    if (!isFromCenter) {
                        // Outside the creation center an empty result collapses the whole widget
                        // to zero height, until a later non-empty result restores it.
                        getLayoutParams().height = 0;
                    }
                }
                // The count is taken before "ADD" is appended, so the marker is not counted. Three
                // collections give "专辑 3", and none gives "专辑 " with a trailing space.
                pcTv.setText("专辑 " + (PostCollectionGallery.this.postCollections.size() > 0 ? PostCollectionGallery.this.postCollections.size() : ""));
                if (isFromCenter) {
                    // Appended last, so the add entry sits at the end of the horizontal list.
                    if (!PostCollectionGallery.this.postCollections.contains("ADD")) {
                        PostCollectionGallery.this.postCollections.add("ADD");
                    }
                }
                pcAdp.notifyDataSetChanged();
            }
        });

    }


    /**
     * The cast means this holder must be built around a PostCollectionGallery. Each bindData
     * reloads that gallery in the non-center mode.
     */
    public static class PostCollectionHolder extends RecyclerView.ViewHolder {
        private PostCollectionGallery itemView;

        public PostCollectionHolder(View itemView) {
            super(itemView);
            this.itemView = (PostCollectionGallery) itemView;


        }

        public void bindData() {
            itemView.getPostSub(false);
        }
    }

}
