/*
 * Lists the channels in which a user has posts, for the user held by the hosting
 * MyHomePageActivity. One LeanCloud query reads that user's UserChannelStatistic rows where
 * postsCount is above 0, most posts first, with the channel object included. The rows fill
 * channelList, the list that MyChannelAdapter also holds. An empty or failed result hides the list
 * and shows the empty view.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FindCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.MyChannelAdapter;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelListFragment extends Fragment {
    private RecyclerView listView;
    private MyChannelAdapter adapter;
    private List<Object> channelList = new ArrayList<>();
    private AVUser user;
    private TextView empty;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a MyHomePageActivity; any other host makes this cast throw.
        user = ((MyHomePageActivity) getActivity()).user;
        View view = inflater.inflate(R.layout.fragment_channel_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // With no user, no views are looked up and no query runs.
        if(user==null){
            return;
        }
        empty = (TextView) view.findViewById(R.id.empty);
        listView = (RecyclerView) view.findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MyChannelAdapter(getActivity(), channelList);
        listView.setAdapter(adapter);
        getChannelQuery();
    }

    private final void getChannelQuery() {
        AVQuery<AVObject> query = new AVQuery<>("UserChannelStatistic");
        query.whereEqualTo("user", user);
        //只显示有帖子的频道
        query.whereGreaterThan("postsCount", 0);
        query.addDescendingOrder("postsCount");
        // Including channel gives each row the full channel object rather than only a pointer to
        // it.
        query.include("channel");
        AVCloudApiUtils.findInBackground(query, new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // A failed query with a null list lands in the else branch: rows already loaded
                // stay in channelList, but the list is hidden.
                if (null != channelList && null != list && list.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // Replaces the rows instead of appending, so repeated queries do not duplicate
                    // channels.
                    channelList.clear();
                    channelList.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    listView.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                }
            }
        });
    }


}
