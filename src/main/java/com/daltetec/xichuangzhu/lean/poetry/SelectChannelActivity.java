/*
 * Lets the user manage two channel lists, subscribed and unsubscribed, shown in two vertical
 * RecyclerViews backed by the chanlist and unchanlist fields. onCreate first builds the views and
 * adapters. It then fills the lists from the cache or from built-in defaults. Finally it wires the
 * toggle callbacks, which move a ChannelModel from one list to the other and flip its subscribed
 * flag. Only the subscribed list can be reordered, by a drag the adapter starts. Both lists are
 * written back to the cache in onPause, which is what the next visit reads.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.adapter.ChannelSubscAdapter;
import com.daltetec.xichuangzhu.lean.model.ChannelModel;
import com.daltetec.xichuangzhu.lean.utils.CacheUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectChannelActivity extends XCZBaseFragmentActivity {

    private RecyclerView recyclerViewsub;
    private RecyclerView recyclerViewunsub;

    private ItemTouchHelper helper;

    private ChannelSubscAdapter subadapter;
    private ChannelSubscAdapter unSubadapter;

    /**
     * These lists are handed to the adapters in initView, so every change to them is followed by a
     * notify call on the matching adapter.
     */
    private List<ChannelModel> chanlist = new ArrayList<>();
    private List<ChannelModel> unchanlist = new ArrayList<>();

    private TextView chan_untxt;
    private View chan_div1;
    private View chan_div;

    private ChannelModel currModel;

    /**
     * Parallel default arrays: entry i of channels, descs and chanid makes one subscribed
     * ChannelModel, so all three must keep the same length.
     */
    private String[] channels = {"全部"};
    private String[] descs = {""};
    private String[] chanid = {""};

    /**
     * Defaults for the unsubscribed list, read by index together with undescs and unChanid; all
     * three keep the same length, six here.
     */
    private String[] unchannels = {"笔记", "写字", "语音", "绘画", "配图", "原创"};
    private String[] undescs = {"读诗感受", "诗词抄录", "诗歌朗读", "诗情画意", "诗词配图", "原创作品"};

    private String[] unChanid = {"56f5f82a75c4cd4ccfc39ba3", "56ebd9b4816dfa0052dc3618", "56ebd9e57db2a20052ff4c96",
            "56ebdd3f731956005d0d557f", "56ebd7ebda2f60004c8218d2", "56ebdbaf731956005c24be9a"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_channel);

        // The order matters: the adapters must exist before initChannel notifies them, and
        // initListener calls setListener on both.
        initView();
        initChannel();
        initListener();

    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initView() {

        chan_untxt = (TextView) findViewById(R.id.chan_untxt);
        chan_div1 = findViewById(R.id.chan_div1);
        chan_div = findViewById(R.id.chan_div);

        recyclerViewsub = (RecyclerView) findViewById(R.id.channel_recyl);
        recyclerViewunsub = (RecyclerView) findViewById(R.id.channel_unsubsc);

        recyclerViewsub.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewunsub.setLayoutManager(new LinearLayoutManager(this));

        subadapter = new ChannelSubscAdapter(this, chanlist);
        unSubadapter = new ChannelSubscAdapter(this, unchanlist);

        recyclerViewsub.setAdapter(subadapter);
        recyclerViewunsub.setAdapter(unSubadapter);


        // Drag is attached only to the subscribed list; the unsubscribed adapter's drag callback
        // does nothing.
        helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerViewsub);
    }


    private void initChannel() {

        // These keys must match the ones written in onPause exactly, or the defaults are rebuilt
        // on every visit.
        List<ChannelModel> subChannels = (List<ChannelModel>) CacheUtils.readObject(this, "SELECT_CHANNEL_SUBSC");
        List<ChannelModel> unchannes = (List<ChannelModel>) CacheUtils.readObject(this, "SELECT_CHSNNEL_UNSUBSC");

        // The cache is used only when it holds at least one subscribed channel; an empty or absent
        // subscribed list falls back to the defaults, even if an unsubscribed list was cached.
        if (subChannels != null && subChannels.size() > 0) {

            chanlist.addAll(subChannels);
            if (unchannes != null) {
                unchanlist.addAll(unchannes);
            }
            subadapter.notifyDataSetChanged();
            unSubadapter.notifyDataSetChanged();

            if (unchannes == null || unchannes.size() == 0) {
                chan_untxt.setVisibility(View.GONE);
            }

            return;
        }

        // Default path: with one entry in channels, this yields a single subscribed model with an
        // empty description and id.
        for (int i = 0; i < channels.length; i++) {

            ChannelModel model = new ChannelModel(channels[i], descs[i], true, chanid[i]);

            chanlist.add(model);

            subadapter.notifyDataSetChanged();

        }

        // With no unsubscribed defaults, their header is hidden and the second loop is skipped.
        if (unchannels.length == 0) {
            chan_untxt.setVisibility(View.GONE);
            return;
        }

        for (int i = 0; i < unchannels.length; i++) {

            ChannelModel model = new ChannelModel(unchannels[i], undescs[i], false, unChanid[i]);

            unchanlist.add(model);

            unSubadapter.notifyDataSetChanged();

        }


    }

    private void initListener() {

        subadapter.setListener(new ChannelSubscAdapter.ToggleListener() {
            @Override
            public void toggle(int position) {

                // Positions outside 0..size-1 are ignored, so an out-of-range index from the
                // adapter cannot throw.
                if (position < 0 || position > chanlist.size() - 1) {
                    return;
                }

                // The model is flagged unsubscribed, removed here and appended to the end of the
                // other list; the header and dividers are shown again if an earlier move had
                // hidden them.
                currModel = chanlist.get(position);
                currModel.setSubscribed(false);
                chanlist.remove(position);
                subadapter.notifyItemRemoved(position);

                unchanlist.add(currModel);
                unSubadapter.notifyDataSetChanged();

                if (chan_untxt.getVisibility() == View.GONE) {
                    chan_untxt.setVisibility(View.VISIBLE);
                    chan_div1.setVisibility(View.VISIBLE);
                    chan_div.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void drag(ChannelSubscAdapter.ChannelSubsViewHolder viewHolder) {
                // Long press drag is disabled in the callback, so this is the only way a drag
                // begins.
                helper.startDrag(viewHolder);
            }
        });

        unSubadapter.setListener(new ChannelSubscAdapter.ToggleListener() {
            @Override
            public void toggle(int position) {

                if (position < 0 || position > unchanlist.size() - 1) {
                    return;
                }

                // Mirror of the other toggle: the model is appended to the end of the subscribed
                // list, and once the unsubscribed list is empty its header and both dividers are
                // hidden.
                currModel = unchanlist.get(position);

                currModel.setSubscribed(true);
                unchanlist.remove(position);
                unSubadapter.notifyItemRemoved(position);

                chanlist.add(currModel);
                subadapter.notifyDataSetChanged();

                if (unchanlist.size() == 0) {
                    chan_untxt.setVisibility(View.GONE);
                    chan_div1.setVisibility(View.GONE);
                    chan_div.setVisibility(View.GONE);
                }
            }

            @Override
            public void drag(ChannelSubscAdapter.ChannelSubsViewHolder viewHolder) {

            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving on every pause keeps the cache in step with the on-screen order and membership,
        // which initChannel restores next time.
        CacheUtils.saveObject(SelectChannelActivity.this, "SELECT_CHANNEL_SUBSC", chanlist);
        CacheUtils.saveObject(SelectChannelActivity.this, "SELECT_CHSNNEL_UNSUBSC", unchanlist);
    }


    /**
     * Reorders the subscribed list in place: vertical drag only, and the swipe flags are 0, so
     * there is no swipe.
     */
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

            // Position 0 is pinned during drags: nothing moves into or out of it, so the first
            // channel (on a fresh start, the single default one) keeps its place.
            if (viewHolder.getAdapterPosition() == 0 || target.getAdapterPosition() == 0) {
                return false;
            }

            // Swapping the backing entries as well as the rows keeps chanlist in on-screen order,
            // and that order is what onPause saves.
            Collections.swap(chanlist, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            subadapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());

            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    };

}
