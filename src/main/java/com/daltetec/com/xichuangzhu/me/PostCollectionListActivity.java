/*
 * Lists one user's post collections, which come from the cloud function getPostCollectionsByUser,
 * and offers an add button only when that user is the signed-in user. The user id arrives as the
 * "userId" intent extra. The list loads once in initView, and again in onResume whenever the
 * static flag Constant.hasPostCollectionCreatedOrDelete has been set elsewhere. The add button
 * stays disabled until the first response comes back. After that, a tap passes the loaded count to
 * Utils.canCreateCollection before opening ProduceCreatorActivity.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.PostCollectionAdapter;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostCollectionListActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    /**
     * The adapter shares this list instance, so the response is copied into it in place rather
     * than replacing the reference.
     */
    private List<PostCollection> postCollectionList = new ArrayList<>();
    private PostCollectionAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView btnAdd;
    private String userId;

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_collection_list);
        // This id is sent to the cloud function and compared with the signed-in user's objectId.
        userId = getIntent().getStringExtra("userId");
        L.i("userid==" + userId);
        String backFrom = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(backFrom))
            ((TextView) findViewById(R.id.back_text)).setText(backFrom);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i("onresume==");
        // The flag is static and shared with other screens. It is cleared as soon as the request
        // starts, so one change triggers one reload.
        if (Constant.hasPostCollectionCreatedOrDelete) {
            getAllCollection();
            Constant.hasPostCollectionCreatedOrDelete = false;
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_text)).setText("全部专辑");
        btnAdd = (ImageView) findViewById(R.id.button_one);
        btnAdd.setImageResource(R.drawable.add_post);
        // The button stays disabled until the first response, so the collection-count check in
        // onClick never runs against an unloaded list.
        btnAdd.setEnabled(false);
        // The click listener is attached only when a user is signed in and their objectId equals
        // userId. A null userId never matches.
        if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId().equals(userId)) {
            btnAdd.setVisibility(View.VISIBLE);
            btnAdd.setOnClickListener(this);
        }

        recyclerView = findViewById(R.id.pcl_rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every item, including the last one, gets a bottom gap of 15 dp.
                outRect.bottom = ScreenUtils.dip2px(view.getContext(), 15);
            }
        });
        adapter = new PostCollectionAdapter(postCollectionList);
        recyclerView.setAdapter(adapter);
        // onResume runs after onCreate too, but it reloads only when the flag is set, so this is
        // the normal first load.
        getAllCollection();
    }

    private void getAllCollection() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        AVCloudApiUtils.rpcFunctionInBackground("getPostCollectionsByUser", map, new FunctionCallback<List<PostCollection>>() {
            @Override
            public void done(List<PostCollection> postCollections, AVException e) {
                // A failed result leaves the current list unchanged; an empty one clears it. The
                // button is enabled whether the call succeeded or failed.
                if (postCollections != null) {
                    postCollectionList.clear();
                    postCollectionList.addAll(postCollections);
                    adapter.notifyDataSetChanged();
                }
                btnAdd.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_one) {
            // The check uses the count currently loaded, for example 3 if three collections came
            // back.
            if (Utils.canCreateCollection(postCollectionList.size())) {
                startActivity(new Intent(PostCollectionListActivity.this, ProduceCreatorActivity.class));
            }
        }
    }
}
