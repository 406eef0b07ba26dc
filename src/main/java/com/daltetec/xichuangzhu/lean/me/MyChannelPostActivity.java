/*
 * Lists one user's posts in one channel, with both taken from the launching intent. A
 * MyPostListView does the paging and display: each time it needs a page, it asks getLikePostQuery
 * for a query, passing the page index and size. Its view is then added into the cv container.
 * Posts marked hidden are filtered out unless the signed-in user is the user whose posts are
 * shown.
 */
package com.daltetec.xichuangzhu.lean.me;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.poetry.model.LikePost;
import com.daltetec.xichuangzhu.lean.utils.MyPostListView;

public class MyChannelPostActivity extends XCZBaseFragmentActivity {
    private AVUser user;
    private AVObject channel;
    private TextView title;
    private LinearLayout cv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_channel_post);
        user = getIntent().getParcelableExtra("user");
        channel = getIntent().getParcelableExtra("channel");
        title = (TextView) findViewById(R.id.title_text);
        // The title is left as it is when no channel was passed.
        if (channel != null)
            title.setText("" + channel.get("name"));
        cv = (LinearLayout) findViewById(R.id.cv);
        // The channel name is passed to the list view as well as shown in the title; the three
        // boolean flags are given as they stand.
        MyPostListView listView = new MyPostListView(this, true, false, true, "" + channel.get("name"));
        listView.setGetAvqueryListener(new MyPostListView.PostQUeryListener() {
            @Override
            public AVQuery getAvQuery(int pageIndex, int PAGE_SIZE) {
                return getLikePostQuery(pageIndex, PAGE_SIZE);
            }
        });
        // Starts at page 1, which the query turns into a skip of 0.
        listView.initData(1);
        cv.addView(listView.getView());
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    /**
     * Builds a new query on each call; page 2 with size 20 skips 20 records.
     */
    private final AVQuery<LikePost> getLikePostQuery(int pageIndex, int pageSize) {
        AVQuery<LikePost> query = AVQuery.getQuery(LikePost.class);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageSize);

        query.skip((pageIndex - 1) * pageSize);
        query.orderByDescending("createdAt");
        // other users only see posts that are not hidden
        AVUser currentUser = AVUser.getCurrentUser();
        // Hidden posts are filtered out unless both users exist and their object ids match; a
        // missing current user, a missing viewed user or a null current id all count as someone
        // else.
        if (currentUser == null || user == null || currentUser.getObjectId() == null
                || !currentUser.getObjectId().equals(user.getObjectId()))
            query.whereEqualTo("hide", false);
        query.whereEqualTo("user", user);
        // Includes ask for the channel, user and images pointers to come back filled in with each
        // post.
        query.include("channel");
        query.include("user");
        query.whereEqualTo("channel", channel);
        query.include("images");
        return query;
    }
}
