/*
 * A compose center for the signed-in user. At the top, a gallery shows the user's post
 * collections, next to a post count taken from the user's postsCount field. Below,
 * MyPostRecycleView provides a paged list of the user's posts from the cloud function
 * getUserPostsForComposeCenter, and its view is added into a frame. A pull down on the
 * SmartRefreshLayout reloads both the list and the gallery, and a pull up loads more posts.
 * onResume reloads the gallery when the shared collection-changed flag is set.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.MyPostRecycleView;
import com.daltetec.com.xichuangzhu.widget.PostCollectionGallery;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.HashMap;
import java.util.Map;

public class ProduceCenterActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {


    private SmartRefreshLayout pcSmart;
    private TextView pcPost;
    private FrameLayout pcFrame;
    private MyPostRecycleView myPostRecycleView;
    private PostCollectionGallery postCollectionGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produce_center);
        // Returning here skips initView, which reads the current user's postsCount.
        if (AVUser.getCurrentUser() == null) {
            finish();
            return;
        }
        initView();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }


    private void initView() {
        postCollectionGallery = findViewById(R.id.pc_gar);
        // The gallery is requested as soon as the view is found, in parallel with the post list.
        postCollectionGallery.getPostSub(true);
        pcPost = findViewById(R.id.pc_post);
        // The count is read once at creation and is not updated by refresh.
        pcPost.setText("创作 " + AVUser.getCurrentUser().getInt("postsCount"));
        pcSmart = findViewById(R.id.pc_swip);
        pcSmart.setOnLoadMoreListener(this);
        pcSmart.setOnRefreshListener(this);
        pcFrame = (FrameLayout) this.findViewById(R.id.pc_list);
        initPost();
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i("onresume==");
        if (Constant.hasPostCollectionCreatedOrDelete) {
            // The flag is cleared only when the gallery exists. The flag is also shared with
            // PostCollectionListActivity, so whichever screen resumes first consumes it.
            if (postCollectionGallery != null) {
                postCollectionGallery.getPostSub(true);
                Constant.hasPostCollectionCreatedOrDelete = false;
            }
        }
    }

    private void initPost() {
        // The post list also gets the refresh layout that this activity listens to.
        myPostRecycleView = new MyPostRecycleView(this, true, true, true, pcSmart);
        // The params come from getMap, which adds nothing to the request.
        myPostRecycleView.initData(1, "getUserPostsForComposeCenter", getMap(), true);
        pcFrame.addView(myPostRecycleView.getView());
    }

    public Map<String, Object> getMap() {
        // Each call returns a new empty map, so no extra parameters are sent.
        return new HashMap<>();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // initPost runs in onCreate, so the list exists before any user can trigger load more.
        if (myPostRecycleView != null)
            myPostRecycleView.onLoad();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        if (myPostRecycleView != null) {
            myPostRecycleView.onRefresh();
            // The gallery is refreshed together with the posts so that both stay current after a
            // pull down.
            postCollectionGallery.getPostSub(true);
        }
    }

}
