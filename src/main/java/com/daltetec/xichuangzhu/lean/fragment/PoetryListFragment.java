/*
 * Shows a user's poetry lists in a vertical RecyclerView, under a header row with the user's
 * avatar and liked-works count, and works in one of two modes. With remoteId empty, tapping a list
 * opens PoetryListActivity and tapping the header opens CollectReviewActivity. Once setData has
 * supplied a work id, the fragment acts as a picker instead. A list tap then calls the
 * addWorkToList cloud function, a header tap calls likeWork, and the host activity's picker is
 * closed through hidePlist. The lists reload from the server on every onResume, ordered by
 * showOrder. Drag handles reorder them in memory, and order() writes the new order back.
 */
package com.daltetec.xichuangzhu.lean.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.adapter.PoetryListAdapter;
import com.daltetec.xichuangzhu.lean.model.PoetryList;
import com.daltetec.xichuangzhu.lean.poetry.CollectReviewActivity;
import com.daltetec.xichuangzhu.lean.poetry.PoetryDetSecActivity;
import com.daltetec.xichuangzhu.lean.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.lean.poetry.PoetryListActivity;
import com.daltetec.xichuangzhu.lean.poetry.PoetryVpActivity;
import com.daltetec.xichuangzhu.lean.poetry.PoetryVpSecActivity;
import com.daltetec.xichuangzhu.lean.utils.ImageUtils;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryListFragment extends Fragment implements View.OnClickListener {
    private TextView coll_title;
    private XCRoundRectImageView collect_img;
    private RelativeLayout collLine;
    private TextView collCount;
    private RecyclerView recyclerView;
    /**
     * The same list instance is given to PoetryListAdapter and only changed in place (clear,
     * addAll, add, remove, swap), with each change followed by a notify call on the adapter.
     */
    private List<PoetryList> poetryLists = new ArrayList<>();
    /**
     * Passed to the adapter and to launched activities, and it picks the header title.
     */
    private Boolean isMe = false;
    private PoetryListAdapter adapter;
    private AVUser avUser;
    /**
     * A non-empty value switches list and header taps from browsing to adding this work; it is set
     * only through setData.
     */
    private String remoteId;

    /**
     * Stored only in a field, so it must be called before the user taps anything for picker mode
     * to take effect.
     */
    public void setData(String remoteId) {
        this.remoteId = remoteId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, avUser stays null, and initView then returns before binding any view
        // or creating the adapter.
        if (getArguments() != null) {
            avUser = getArguments().getParcelable("user");
            hideColl = getArguments().getBoolean("hideColl");
            // Compared by object id, so a restored or separate copy of the current user counts too.
            if (AVUser.getCurrentUser() != null && avUser != null && AVUser.getCurrentUser().getObjectId().equals(avUser.getObjectId())) {
                isMe = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_poetry_list, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        // Everything below, including the adapter, needs the user; later null checks on adapter
        // cover this early return.
        if (avUser == null) return;
        coll_title = (TextView) view.findViewById(R.id.coll_title);
        coll_title.setText(isMe ? "我收藏的作品" : "TA收藏的作品");
        collect_img = (XCRoundRectImageView) view.findViewById(R.id.collect_img);
        try {
            // Appends a resize parameter built from the image view's current width to the avatar
            // URL. Any exception while building the URL or loading the image just leaves the image
            // unset.
            String param = "?imageView2/2/w/" + String.valueOf(collect_img.getWidth());
            ImageUtils.loadImage(avUser.getAVFile("avatar").getUrl() + param, collect_img);
        } catch (Exception e) {

        }

        collLine = (RelativeLayout) view.findViewById(R.id.collect_line);
        collCount = (TextView) view.findViewById(R.id.collect_count);
        // The count is read from the user object passed in the arguments, not queried, so it shows
        // whatever that object held when it was passed.
        collCount.setText(avUser.getInt("likedWorksCount") + " 首");
        collLine.setOnClickListener(this);
        // When the "hideColl" argument is true, the header row is removed from the layout; the
        // list below still shows.
        if(hideColl){
            collLine.setVisibility(View.GONE);
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.collect_recy);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The list does not take part in nested scrolling with a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new PoetryListAdapter(getActivity(), poetryLists, isMe);
        recyclerView.setAdapter(adapter);
        // Long-press drag is disabled in the callback, so a drag only starts when the adapter
        // reports a touch on an item's drag handle through drag().
        helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        adapter.setClickLis(new PoetryListAdapter.OnclickListener() {
            @Override
            public void click(int pos) {
                if(TextUtils.isEmpty(remoteId)) {
                    Intent intentJump = new Intent(getActivity(), PoetryListActivity.class);
                    intentJump.putExtra("poetryList", (Parcelable) poetryLists.get(pos));
                    intentJump.putExtra("isMe", isMe);
                    startActivity(intentJump);
                }else{
                    // The picker closes right away without waiting for the cloud call; the success
                    // or failure toast appears later from collectToList.
                    collectToList(poetryLists.get(pos).getObjectId());

                    // Only these four host types expose hidePlist. Under any other host the picker
                    // stays open.
                    if (getActivity() != null) {
                        if (getActivity() instanceof PoetryDetailAct) {
                            ((PoetryDetailAct) getActivity()).hidePlist();
                        } else if (getActivity() instanceof PoetryVpActivity) {
                            ((PoetryVpActivity) getActivity()).hidePlist();
                        }else if (getActivity() instanceof PoetryDetSecActivity) {
                            ((PoetryDetSecActivity) getActivity()).hidePlist();
                        }else if (getActivity() instanceof PoetryVpSecActivity) {
                            ((PoetryVpSecActivity) getActivity()).hidePlist();
                        }
                    }
                }
            }

            @Override
            public void drag(PoetryListAdapter.ViewHolder viewHoler) {
                helper.startDrag(viewHoler);
            }

            @Override
            public void del(int pos) {
                delPlist(pos);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // collect_line is the only view this fragment registers as a click target.
        switch (v.getId()) {
            case R.id.collect_line:
                if(TextUtils.isEmpty(remoteId)) {
                    Intent intent = new Intent(getActivity(), CollectReviewActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("isMe", isMe);
                    intent.putExtra("user", avUser);
                    startActivity(intent);
                }else{
                    // In picker mode, the header row likes the work itself instead of opening the
                    // collection screen.
                    collect();
                }
                break;
        }
    }

    /**
     * Lists are fetched for avUser, with the highest showOrder first. An error or an empty result
     * leaves the current contents untouched, so the list is only replaced when the server returns
     * at least one item.
     */
    public void getPoeList() {
        AVQuery<PoetryList> query = AVQuery.getQuery(PoetryList.class);
        query.whereEqualTo("user", avUser);
        query.addDescendingOrder("showOrder");
        query.findInBackground(new FindCallback<PoetryList>() {
            @Override
            public void done(List<PoetryList> list, AVException e) {
                if (e == null && list != null && list.size() > 0) {
                    poetryLists.clear();
                    poetryLists.addAll(list);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Appends locally without saving or re-sorting, so the new item appears last until the next
     * getPoeList call.
     */
    public void updata(PoetryList poetryList) {
        poetryLists.add(poetryList);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private ItemTouchHelper helper;
    private boolean hideColl=false;
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Allows vertical drag only; swipe flags of 0 mean onSwiped never fires.
            return makeMovementFlags(ItemTouchHelper.UP|ItemTouchHelper.DOWN,0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Each step of a drag swaps two neighbouring entries. Dragging row 3 up to row 1 swaps
            // 3 with 2, then 2 with 1. The order changes only in memory until order() is called.
            Collections.swap(poetryLists, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(),target.getAdapterPosition());
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        getPoeList();
    }

    /**
     * Sends the work id and the current user's id to likeWork. The host's picker is closed after
     * the reply, whatever the outcome.
     */
    private void collect() {

        Map<String, Object> params = new HashMap<>();
        params.put("workId", remoteId);
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        AVCloud.callFunctionInBackground("likeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException avException) {
                if (o == null || avException != null) {
                    ToastUtils.shortShowToast("收藏失败");
                } else {
                    // The reply map carries succeeded and existed flags. Both true means the work
                    // was already liked, succeeded alone means it was newly liked, and anything
                    // else is reported as a failure.
                    Map<String, Object> response = (Map<String, Object>) o;
                    Boolean succeeded = (Boolean) response.get("succeeded");
                    Boolean existed = (Boolean) response.get("existed");
                    if (succeeded) {
                        if (existed) {
                            ToastUtils.shortShowToast("诗词已存在");
                        } else {
                            ToastUtils.shortShowToast("收藏成功");
                        }
                    } else {
                        ToastUtils.shortShowToast("收藏失败");
                    }
                }

                if (getActivity() != null) {
                    if (getActivity() instanceof PoetryDetailAct) {
                        ((PoetryDetailAct) getActivity()).hidePlist();
                    } else if (getActivity() instanceof PoetryVpActivity) {
                        ((PoetryVpActivity) getActivity()).hidePlist();
                    }else if (getActivity() instanceof PoetryDetSecActivity) {
                        ((PoetryDetSecActivity) getActivity()).hidePlist();
                    }else if (getActivity() instanceof PoetryVpSecActivity) {
                        ((PoetryVpSecActivity) getActivity()).hidePlist();
                    }
                }
            }
        });

    }
    /**
     * Asks the addWorkToList cloud function to put remoteId into the chosen list.
     */
    private void collectToList(String listId) {

        Map<String, Object> params = new HashMap<>();
        params.put("workId", remoteId);
        params.put("listId", listId);
        AVCloud.callFunctionInBackground("addWorkToList", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException avException) {
                if (o == null || avException != null) {
                    ToastUtils.shortShowToast("加入诗单失败");
                } else {
                    Map<String, Object> response = (Map<String, Object>) o;
                    Boolean succeeded = (Boolean) response.get("succeeded");
                    Boolean existed = (Boolean) response.get("existed");
                    if (succeeded) {
                        if (existed) {
                            ToastUtils.shortShowToast("诗词已存在");
                        } else {
                            ToastUtils.shortShowToast("加入诗单成功");
                            // Only a fresh add reloads the lists. An "already exists" reply
                            // changes nothing, so no query is sent.
                            getPoeList();
                        }
                    } else {
                        ToastUtils.shortShowToast("加入诗单失败");
                    }
                }
            }
        });

    }


    /**
     * Deletes the server object first and removes the local row only on success. pos is the index
     * captured at tap time, and the try/catch absorbs a failure if that index no longer exists
     * because the list changed during the delete.
     */
    private void delPlist(final int pos) {
        poetryLists.get(pos).deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    ToastUtils.shortShowToast("删除成功");
                    try {
                        poetryLists.remove(pos);
                        adapter.notifyDataSetChanged();
                    } catch (Exception es) {

                    }
                } else {
                    ToastUtils.shortShowToast("删除失败");
                }
            }
        });

    }

    /**
     * Forwards the flag to the adapter. initView must have run with a user, or adapter is still
     * null.
     */
    public void upadataAdapter(Boolean fo) {
        adapter.updata(fo);
    }

    /**
     * Writes descending showOrder values so that the first row gets the highest, matching the
     * descending query. For example, 3 lists get 2, 1, 0. Each item is saved on its own in the
     * background, and nothing waits for the saves to finish.
     */
    public void order(){
        for (int i = 0; i < poetryLists.size(); i++) {
            PoetryList poetryList=poetryLists.get(i);
            poetryList.put("showOrder",poetryLists.size()-i-1);
            poetryList.saveInBackground();
        }
    }
}
