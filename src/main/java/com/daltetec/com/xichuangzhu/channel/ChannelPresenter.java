/*
 * Fetches channel data from LeanCloud for a two-column channel screen and reports each result
 * through ChannelListener; detach clears the listener so that late callbacks are dropped. Channel
 * lists go through findChannels. It first loads the objectIds from the current user's
 * SubscribeChannel rows, until one load succeeds, then queries Channel sorted by usersCount and
 * marks each row from that set. subscribedIds is shared state: doJoin and changeJoinState keep it
 * in step after joins and leaves. Pages count from 1, and any page above 1 is reported as an
 * append.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.content.Context;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.model.Channel;
import com.daltetec.com.xichuangzhu.model.ChannelKind;
import com.daltetec.com.xichuangzhu.model.SubscribeChannel;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads the channel square for ChannelCircleActivity, 20 rows a page: the kinds, all channels,
 * the channels of one kind, and the user's subscriptions (in their saved order). Channels are
 * marked subscribed from the user's SubscribeChannel rows. Joining / leaving goes through the
 * subscribe cloud functions; reordering saves showOrder (top row highest).
 */
public class ChannelPresenter {
    /**
     * Page size for every query here and the perPage sent to the cloud function; page n skips
     * (n-1)*20 rows, so page 3 skips 40.
     */
    private static final int PER_PAGE = 20;
    private Context context;
    private ChannelListener listener;
    /**
     * ObjectIds of the channels the user has joined; null until the first successful load in
     * findChannels.
     */
    private Set<String> subscribedIds;

    public interface ChannelListener {
        void getKinds(List<ChannelKind> kinds);

        void getAllChannels(boolean isAppend, List<Channel> list);

        void getMyChannels(boolean isAppend, List<SubscribeChannel> list);

        void getChannelsBykind(boolean isAppend, String kindId, List<Channel> list);

        void doJoIn(Channel channel);
    }

    public ChannelPresenter(Context context, ChannelListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Call this when the screen goes away; callbacks that arrive later see a null listener and do
     * nothing.
     */
    public void detach() {
        listener = null;
    }

    public void getKinds(int page) {
        AVQuery<ChannelKind> query = new AVQuery<>("ChannelKind");
        query.orderByAscending("showOrder");
        query.limit(PER_PAGE);
        query.skip((page - 1) * PER_PAGE);
        AVCloudApiUtils.findInBackground(query, new FindCallback<ChannelKind>() {
            @Override
            public void done(List<ChannelKind> list, AVException e) {
                // Errors and null results are dropped; the listener is not called for them.
                if (listener != null && e == null && list != null) listener.getKinds(list);
            }
        });
    }

    public void getAllChannels(final int page) {
        findChannels(page, null, new FindCallback<Channel>() {
            @Override
            public void done(List<Channel> list, AVException e) {
                // page > 1 tells the listener to append rather than replace. On error the listener
                // is not called.
                if (listener != null && e == null) listener.getAllChannels(page > 1, list);
            }
        });
    }

    public void getChannelsBykind(final int page, final String kindId) {
        findChannels(page, kindId, new FindCallback<Channel>() {
            @Override
            public void done(List<Channel> list, AVException e) {
                if (listener != null && e == null) listener.getChannelsBykind(page > 1, kindId, list);
            }
        });
    }

    public void getMyChannels(final int page) {
        // With no signed-in user the listener still gets an empty list, so the screen can clear
        // its rows.
        if (AVUser.getCurrentUser() == null) {
            if (listener != null) listener.getMyChannels(page > 1, new ArrayList<SubscribeChannel>());
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", PER_PAGE);
        AVCloudApiUtils.rpcFunctionInBackground("getMySubscribedChannels", params, new FunctionCallback<List<SubscribeChannel>>() {
            @Override
            public void done(List<SubscribeChannel> list, AVException e) {
                List<SubscribeChannel> subs = new ArrayList<>();
                if (e == null && list != null) {
                    for (SubscribeChannel sc : list) {
                        // Rows without a channel are skipped. The rest have their channel flagged
                        // as joined, since each row here is a subscription.
                        if (sc.getChannel() == null) continue;
                        sc.getChannel().setSubscribed(true);
                        subs.add(sc);
                    }
                }
                // Called on failure too, and then with an empty list.
                if (listener != null) listener.getMyChannels(page > 1, subs);
            }
        });
    }

    /**
     * Joins the channel, or leaves it when it is already joined; on success the channel's flag is
     * flipped and the listener told.
     */
    public void doJoin(final Channel channel) {
        // Nothing is sent when Utils.hasLogin reports no login.
        if (!Utils.hasLogin(context)) {
            return;
        }
        // The direction is read from the flag now, and the same value is written back only on
        // success, so on failure the flag does not change.
        final boolean join = !channel.isSubscribed();
        Map<String, Object> map = new HashMap<>();
        map.put("channelId", channel.getObjectId());
        AVCloudApiUtils.callFunctionInBackground(join ? "subscribeChannel" : "unsubscribeChannel", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e != null) {
                    ToastUtils.shortShowToast("操作失败，请重试");
                    return;
                }
                channel.setSubscribed(join);
                // Updating the cached id set makes pages loaded later through queryChannels show
                // the new state.
                if (subscribedIds != null) {
                    if (join) subscribedIds.add(channel.getObjectId());
                    else subscribedIds.remove(channel.getObjectId());
                }
                if (listener != null) listener.doJoIn(channel);
            }
        });
    }

    /**
     * Copies the channel's subscribed flag to every cached copy of it.
     */
    public void changeJoinState(Channel channel, Map<String, ChannelsModel> channelMap) {
        if (subscribedIds != null) {
            if (channel.isSubscribed()) subscribedIds.add(channel.getObjectId());
            else subscribedIds.remove(channel.getObjectId());
        }
        // Each ChannelsModel holds rows from its own fetch, so one channel can appear as separate
        // objects in several lists; rows are matched by objectId, which must be non-null.
        for (ChannelsModel model : channelMap.values()) {
            for (Channel c : model.channelList) {
                if (c.getObjectId().equals(channel.getObjectId())) {
                    c.setSubscribed(channel.isSubscribed());
                }
            }
        }
    }

    /**
     * Saves the subscriptions' order as shown: the first row gets the highest showOrder.
     */
    public void doOrders(List<SubscribeChannel> subs) {
        // A null or empty list saves nothing.
        if (subs == null || subs.isEmpty()) return;
        for (int i = 0; i < subs.size(); i++) {
            // Values run from size-1 down to 0; with three rows the top gets 2, then 1, then 0.
            subs.get(i).put("showOrder", subs.size() - i - 1);
        }
        // A failed save only shows a toast; the showOrder values already put on the objects stay.
        AVObject.saveAllInBackground(subs).subscribe(o -> { }, t -> ToastUtils.shortShowToast("排序保存失败"));
    }

    private void findChannels(final int page, final String kindId, final FindCallback<Channel> callback) {
        // The subscription set is fetched only while it is still null and a user is signed in.
        // After a failed fetch it stays null, and the next call tries again.
        if (subscribedIds == null && AVUser.getCurrentUser() != null) {
            AVQuery<SubscribeChannel> subQuery = new AVQuery<>("SubscribeChannel");
            subQuery.whereEqualTo("user", AVUser.getCurrentUser());
            // At most 1000 subscriptions are read; channels beyond those are not marked.
            subQuery.limit(1000);
            AVCloudApiUtils.findInBackground(subQuery, new FindCallback<SubscribeChannel>() {
                @Override
                public void done(List<SubscribeChannel> list, AVException e) {
                    if (e == null) {
                        subscribedIds = new HashSet<>();
                        if (list != null) {
                            for (SubscribeChannel sc : list) {
                                AVObject ch = sc.getAVObject("channel");
                                if (ch != null) subscribedIds.add(ch.getObjectId());
                            }
                        }
                    }
                    // The channel query runs after the subscription query whether it failed or
                    // not, using whatever set exists then.
                    queryChannels(page, kindId, callback);
                }
            });
        } else {
            queryChannels(page, kindId, callback);
        }
    }

    private void queryChannels(int page, String kindId, final FindCallback<Channel> callback) {
        AVQuery<Channel> query = new AVQuery<>("Channel");
        if (kindId != null) {
            // The kind filter uses a pointer built from the id alone; the kind itself is not
            // fetched.
            query.whereEqualTo("kind", AVObject.createWithoutData("ChannelKind", kindId));
        }
        // Most-joined channels come first.
        query.orderByDescending("usersCount");
        query.limit(PER_PAGE);
        query.skip((page - 1) * PER_PAGE);
        AVCloudApiUtils.findInBackground(query, new FindCallback<Channel>() {
            @Override
            public void done(List<Channel> list, AVException e) {
                List<Channel> channels = new ArrayList<>();
                if (e == null && list != null) {
                    for (Channel c : list) {
                        // Each row's flag is set here from the id set, so while the set is null
                        // every row comes back unjoined.
                        c.setSubscribed(subscribedIds != null && subscribedIds.contains(c.getObjectId()));
                        channels.add(c);
                    }
                }
                // On error the callback gets an empty list together with the exception, and both
                // callers then skip the listener.
                callback.done(channels, e);
            }
        });
    }
}
