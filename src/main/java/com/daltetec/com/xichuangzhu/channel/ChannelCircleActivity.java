/*
 * Shows a two-pane channel browser: the left list holds kind labels and the right list holds the
 * channels of the selected kind. ChannelPresenter does the loading and calls back into getKinds,
 * getAllChannels, getMyChannels and getChannelsBykind. Each reply is cached per kind in channelMap
 * and is displayed only if its kind is still selected. For the subscribed list, a drag applies the
 * same move to orderChannels and orderSubs; the final order goes to the presenter when a drag ends
 * and is saved to preferences on pause. Join changes made here, or broadcast from the detail
 * screen, drop the cached 我的 list so it is loaded again.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.Channel;
import com.daltetec.com.xichuangzhu.model.ChannelKind;
import com.daltetec.com.xichuangzhu.model.SubscribeChannel;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChannelCircleActivity extends XCZBaseFragmentActivity implements ChannelPresenter.ChannelListener, LeftKindAdapter.LeftSeclectListener, RightChannelAdapter.RightListener {

    private ChannelPresenter channelPresenter;
    /**
     * Last requested page of kinds; the scroll listener compares the list size with kindPage * 20
     * to decide whether another page may exist.
     */
    private int kindPage = 1;
    /**
     * Holds the String labels 全部 and, for a logged-in user, 我的, followed by ChannelKind objects,
     * hence the Object element type.
     */
    private List<Object> kindsList = new ArrayList<>();
    /**
     * Cache of loaded channels keyed by kind (a kind id or one of the two labels), also handed to
     * the presenter on join changes; removing a key forces a reload the next time that kind is
     * selected.
     */
    private HashMap<String, ChannelsModel> channelMap = new HashMap<>();

    private RecyclerView kindView, channelView;
    private LeftKindAdapter leftAdapter;
    private RightChannelAdapter rightAdapter;
    private List<SubscribeChannel> orderSubs = new ArrayList<>();//顺序频道
    private List<Channel> orderChannels = new ArrayList<>();//顺序频道
    private ItemTouchHelper helper;
    /**
     * Selected kind; it starts at 全部 so the first getAllChannels reply is displayed.
     */
    private String curKindId = "全部";
    private String replyKindId;//当前返回数据所属分类
    /**
     * Broadcast action sent by ChannelDetailActivity after a join or leave succeeds, and received
     * by ChannelReceiver.
     */
    public static final String channel_action = "com.channel.join";
    private ChannelReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_circle);
        channelPresenter = new ChannelPresenter(this, this);
        receiver = new ChannelReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(channel_action);
        // Registered here and unregistered in onDestroy, so changes from the detail screen arrive
        // for as long as this screen exists.
        registerReceiver(receiver, filter);

        initView();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initView() {
        kindView = (RecyclerView) findViewById(R.id.left_recyl);
        channelView = (RecyclerView) findViewById(R.id.right_recyl);
        kindView.setLayoutManager(new LinearLayoutManager(this));
        kindView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Acts only when the list can scroll no further down. Example: 全部 plus 20 kinds
                // gives size 21 >= 1 * 20 + 1, so page 2 is requested; a short last page stops
                // further requests.
                if (!kindView.canScrollVertically(1)) {
                    final int size = kindsList.size();
                    if (size >= kindPage * 20 + 1) {
                        kindPage++;
                        channelPresenter.getKinds(kindPage);
                    }
                }
            }
        });
        channelView.setLayoutManager(new LinearLayoutManager(this));
        channelView.addItemDecoration(new DividerDecoration(this, Utils.dip2px(this, 15), 1));
        channelView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // At the bottom of the channel list, the next page of the current kind is
                // requested.
                if (!channelView.canScrollVertically(1)) {
                    onUpLoad();
                }
            }
        });


        // Pseudo-kinds at the head of the left list; 我的 is added only when a user is logged in.
        kindsList.add("全部");
        if (AVUser.getCurrentUser() != null)
            kindsList.add("我的");

        leftAdapter = new LeftKindAdapter(this, kindsList);
        leftAdapter.setLeftLisener(this);
        rightAdapter = new RightChannelAdapter(this);
        rightAdapter.setOnRightListener(this);
        kindView.setAdapter(leftAdapter);
        channelView.setAdapter(rightAdapter);
        // Drag support for the right list; drags start from onDrag because long-press dragging is
        // turned off in the callback.
        helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(channelView);

        // Initial load is page 1 of the kinds and page 1 of all channels; the latter is displayed
        // because curKindId is 全部.
        channelPresenter.getKinds(1);
        channelPresenter.getAllChannels(1);
    }

    @Override
    public void onSelect(String kind) {
        curKindId = kind;
        L.i("kind---" + curKindId);
        // A cached kind is shown at once; otherwise page 1 is fetched and setDatas shows it when
        // it returns. The middle flag is true only for 我的.
        ChannelsModel model = channelMap.get(kind);
        if (model != null) {
            rightAdapter.setDatas(false, curKindId.equals("我的"), model.channelList);
        } else if (curKindId.equals("我的")) {
            channelPresenter.getMyChannels(1);
        } else {
            channelPresenter.getChannelsBykind(1, curKindId);
        }
    }

    private void onUpLoad() {
        // Only 全部 and 我的 load further pages here. Example: page 1 with 20 channels cached gives 20
        // >= 20, so page becomes 2 and page 2 is requested; 15 channels would stop it.
        ChannelsModel temp = channelMap.get(curKindId);
        if (temp != null) {
            final int size = temp.channelList.size();
            if (size >= temp.page * 20) {
                temp.page++;
                if ("全部".equals(curKindId)) {
                    channelPresenter.getAllChannels(temp.page);
                } else if ("我的".equals(curKindId)) {
                    channelPresenter.getMyChannels(temp.page);
                }
            }
        }

    }

    @Override
    public void getKinds(List<ChannelKind> kinds) {
        // Kinds are appended after the pseudo-kinds, one page at a time.
        kindsList.addAll(kinds);
        leftAdapter.notifyDataSetChanged();
    }

    @Override
    public void getAllChannels(boolean isAppend, List<Channel> list) {
        replyKindId = "全部";
        setDatas(isAppend, list);
    }

    @Override
    public void getMyChannels(boolean isAppend, List<SubscribeChannel> sbList) {
        // A null or empty reply with isAppend false empties the right list and both order lists;
        // an empty page that would be appended changes nothing.
        if (sbList != null && sbList.size() != 0) {
            List<Channel> list = new ArrayList<>();
            for (SubscribeChannel sc : sbList) {
                list.add(sc.getChannel());
            }
            replyKindId = "我的";
            setDatas(isAppend, list);

            if (isAppend)
                orderSubs.addAll(sbList);
            else orderSubs = sbList;
            // This is the same list object that channelMap holds for 我的, so drags that reorder
            // orderChannels also reorder the cached list.
            orderChannels = channelMap.get("我的").channelList;
        } else {
            //没数据
            if (!isAppend) {
                rightAdapter.clearDatas();
                orderSubs.clear();
                orderChannels.clear();
            }
        }

    }

    @Override
    public void getChannelsBykind(boolean isAppend, String kindId, List<Channel> list) {
        replyKindId = kindId;
        setDatas(isAppend, list);
    }

    /**
     * Results are stored under the kind the reply belongs to, and shown only while that kind is
     * still selected.
     */
    private void setDatas(boolean isAppend, List<Channel> list) {

        ChannelsModel temp = channelMap.get(replyKindId);
        if (temp == null) {
            temp = new ChannelsModel();
        }
        temp.addList(list);
        channelMap.put(replyKindId, temp);
        if (curKindId.equals(replyKindId))
            rightAdapter.setDatas(isAppend, "我的".equals(replyKindId), list);
    }

    @Override
    public void doJoIn(Channel channel) {
        // The 我的 cache is dropped so the subscribed list is fetched again the next time it is
        // selected.
        rightAdapter.notifyDataSetChanged();
        //移除缓存
        channelMap.remove("我的");
        channelPresenter.changeJoinState(channel, channelMap);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each time the screen pauses, the current subscribed order is stored under MY_CHANNELS as
        // the channels' string forms.
        List<String> strings = new ArrayList<>();
        for (Channel c : orderChannels) {
            strings.add(c.toString());
        }
        SharedPreferenceUtils.save(this, strings, "MY_CHANNELS");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        channelPresenter.detach();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onJoin(final Channel channel) {
        channelPresenter.doJoin(channel);
        // Constant.hasChannelChanged is shared state, set here and also by drags and by broadcast
        // join changes.
        Constant.hasChannelChanged = true;
    }

    @Override
    public void onDrag(RecyclerView.ViewHolder viewHolder) {
        helper.startDrag(viewHolder);
        Constant.hasChannelChanged = true;
    }


    @Override
    public void onClickItem(Channel channel) {
        // The channel is passed as its string form; ChannelDetailActivity converts it back with
        // AVCloudApiUtils.convertAVObject.
        startActivity(new Intent(this, ChannelDetailActivity.class).putExtra("channel", channel.toString()));
    };

    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            // Vertical drags only; the zero swipe flags turn swiping off.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder oldH, RecyclerView.ViewHolder newH) {
            // Both lists get the same move, which relies on orderChannels and orderSubs having
            // equal length and order.
            orderChannels.add(newH.getAdapterPosition(), orderChannels.remove(oldH.getAdapterPosition()));
            orderSubs.add(newH.getAdapterPosition(), orderSubs.remove(oldH.getAdapterPosition()));
            rightAdapter.notifyItemMoved(oldH.getAdapterPosition(), newH.getAdapterPosition());
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            L.i("cl===");
            // Called when the dragged item is released, so the new order is sent once per drag and
            // not on every step of it.
            channelPresenter.doOrders(orderSubs);
        }
    };


    private class ChannelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (channel_action.equals(intent.getAction())) {
                // The extra is a channel's string form; if conversion gives null, the broadcast is
                // ignored.
                Channel channel = (Channel) AVCloudApiUtils.convertAVObject(intent.getStringExtra("channel"));
                if (channel == null) {
                    return;
                }
                // Join state is updated in the cache through the presenter, then 我的 is dropped so
                // it is reloaded.
                channelPresenter.changeJoinState(channel, channelMap);
                rightAdapter.notifyDataSetChanged();
                channelMap.remove("我的");
                Constant.hasChannelChanged = true;
            }
        }
    }
}
