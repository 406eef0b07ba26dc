/*
 * Shows one channel's posts in a MyPostListView. With a userId in the intent it lists that user's
 * posts in the channel through getUserPosts2; otherwise it lists the channel's selected posts
 * through getSelectedPosts2. getMap builds the matching request parameters from the same userId
 * test, so both branches and the map must stay in step. On resume, the list is told about
 * Constant.followedUser whenever that is set.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.MyPostListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyChannelPostActivity extends XCZBaseFragmentActivity {
    /**
     * Read once from the intent in onCreate; an empty userId switches the screen to selected-posts
     * mode.
     */
    private String channelId, channelName, userId;
    private MyPostListView postListView;

    private TextView title;
    private LinearLayout cv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_channel_post);
        userId = getIntent().getStringExtra("userId");
        channelId = getIntent().getStringExtra("channelId");
        channelName = getIntent().getStringExtra("channelName");
        title = (TextView) findViewById(R.id.title_text);
        cv = (LinearLayout) findViewById(R.id.cv);
        if (!TextUtils.isEmpty(userId)) {
            title.setText(channelName);
            postListView = new MyPostListView(this, true, false, true, channelName);
            cv.addView(postListView.getView());
            // Loading starts at page 1 right after the list view is attached to the container.
            postListView.initData(1, "getUserPosts2", getMap());
        } else {
            // For example, a channel named "X" gets the title "X精选".
            title.setText(channelName+"精选");
            postListView = new MyPostListView(this, true, false, false, channelName);
            cv.addView(postListView.getView());
            postListView.initData(1, "getSelectedPosts2", getMap());
        }
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    public Map<String, Object> getMap() {
        Map<String, Object> maps = new HashMap<>();
        if (!TextUtils.isEmpty(userId)) {
            maps.put("userId", userId);
            maps.put("channelId", channelId);
        } else {
            // The selected-posts call takes a list of channel ids, here holding only this one,
            // while the user call takes a single channelId.
            List<String> channels = new ArrayList<>();
            channels.add(channelId);
            maps.put("channelIds", channels);
        }
        return maps;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Constant.followedUser is a shared static value; when it is non-empty, the list updates
        // its follow state for that user each time the screen returns.
        if(postListView!=null&& !TextUtils.isEmpty(Constant.followedUser))
            postListView.updataFollow(Constant.followedUser);
    }
}
