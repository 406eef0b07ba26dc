/*
 * Lists the signed-in user's study plans with pull-to-refresh, paging, deletion and manual
 * reordering. After the first page loads, studyPlans holds the string "head" at index 0, followed
 * by StudyPlan objects. The same list is handed to PlanAdapter, so every position used here counts
 * the header. getPlans fills the list from the getStudyPlansByUser cloud function, onRefresh and
 * onLoadMore move the page counter, and the ItemTouchHelper callback swaps entries while order
 * mode is on. order() then sends the current sequence to reorderStudyPlans as showOrder values.
 */
package com.daltetec.com.xichuangzhu.plan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;
import cn.leancloud.gson.GsonObject;
import cn.leancloud.json.JSONObject;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.plan.PlanAdapter;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPlanFrament extends Fragment implements OnLoadMoreListener, OnRefreshListener {

    private View view;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    private PlanAdapter adapter;
    private TextView empty;
    private int page = 1;
    /**
     * Plans per page sent to getStudyPlansByUser.
     */
    private int perPage = 20;
    /**
     * Shared with PlanAdapter. It mixes the "head" string with StudyPlan objects, so only entries
     * past index 0 are cast to StudyPlan.
     */
    private List<Object> studyPlans = new ArrayList<>();
    private ItemTouchHelper helper;
    private LoadingDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_plan_frament, container, false);
        initView();
        return view;
    }

    private void initView() {
        dialog = new LoadingDialog(getActivity());
        empty = (TextView) view.findViewById(R.id.empty);
        // Placeholder text saying there are no study plans yet.
        empty.setText("暂无学习计划");
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.planSwipe);
        recyclerView = (RecyclerView) view.findViewById(R.id.planRecycle);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        adapter = new PlanAdapter(getActivity(), studyPlans);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 0, 1));
        recyclerView.setAdapter(adapter);
        // Triggers onRefresh, which loads page 1. The touch helper and delete listener are
        // attached right after, before any data arrives.
        smartRefreshLayout.autoRefresh();
        //顺序管理
        helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        adapter.setListener(new PlanAdapter.ToggleListener() {
            @Override
            public void drag(PlanAdapter.ItemHolder holder) {
                // Dragging starts only from this adapter callback, because long-press dragging is
                // turned off in the callback below.
                helper.startDrag(holder);
            }

            @Override
            public void del(int adapterPosition) {
                // The plan is taken by its position at the time of the request. On success it is
                // removed by identity, so an earlier shift in the list does not remove the wrong
                // object, and the notify uses the plan's current position.
                StudyPlan delPlan = (StudyPlan) studyPlans.get(adapterPosition);
                AVCloudApiUtils.deleteInBackground(delPlan, new DeleteCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            int index = studyPlans.indexOf(delPlan);
                            if (index >= 0) {
                                studyPlans.remove(index);
                                adapter.notifyItemRemoved(index);
                            }
                            ToastUtils.shortShowToast("删除成功");
                        } else {
                            ToastUtils.shortShowToast(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    public void getPlans() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("perPage", perPage);
        AVCloudApiUtils.rpcFunctionInBackground("getStudyPlansByUser", map, new FunctionCallback<List<StudyPlan>>() {
            @Override
            public void done(List<StudyPlan> object, AVException e) {
                // Three outcomes: a non-empty page is shown; an error rolls back and reports; an
                // empty answer shows the empty view on page 1 or ends paging on later pages.
                if (e == null && object != null && object.size() > 0) {
                    smartRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                        studyPlans.clear();
                        // Page 1 rebuilds the list with the header first, so plans start at index
                        // 1.
                        studyPlans.add("head");
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    studyPlans.addAll(object);
                    adapter.notifyDataSetChanged();
                } else if (e != null) {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(false);
                    } else {
                        // Undoes the increment from onLoadMore, so the next load asks for the same
                        // page again.
                        page--;
                        smartRefreshLayout.finishLoadMore(false);
                    }
                    ToastUtils.shortShowToast(e.getMessage());
                } else {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        smartRefreshLayout.setVisibility(View.GONE);
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 1;
        // Refetches the current user's study counters alongside the plans.
        refreshUser();
        getPlans();


    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        page++;
        getPlans();
    }

    private void refreshUser() {
        // Nothing is fetched when no user is signed in.
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        AVCloudApiUtils.fetchInBackground(AVUser.getCurrentUser(), "studiedWorksCount,continualStudyDays,studyDays", new GetCallback<AVObject>() {
            @Override
            public void done(AVObject object, AVException e) {

            }
        });
    }

    public void autoRefresh() {
        if (smartRefreshLayout != null) {
            // Clearing first empties the screen at once. The null check covers calls made before
            // the view was created.
            studyPlans.clear();
            adapter.notifyDataSetChanged();
            smartRefreshLayout.autoRefresh();
        }
    }

    public void updateData(Intent data) {
        smartRefreshLayout.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
        // With nothing loaded yet, a full refresh is used instead of an insert, since there is no
        // header at index 0 to insert after.
        if (studyPlans.size() == 0) {
            smartRefreshLayout.autoRefresh();
        } else {
            StudyPlan studyPlan = (StudyPlan) AVCloudApiUtils.convertAVObject(data.getStringExtra("studyPlan"));
            // The new plan goes right under the header, at position 1. The range change then
            // rebinds every row from 1 on; for example, with 4 entries after the insert it rebinds
            // positions 1 to 3.
            studyPlans.add(1, studyPlan);
            adapter.notifyItemInserted(1);
            adapter.notifyItemRangeChanged(1, studyPlans.size() - 1);
        }
    }

    public void orderManage(boolean order) {
        adapter.setOrder(order);
        adapter.notifyDataSetChanged();
        if (order) {
            // Pull-to-refresh is off in order mode, so a refresh cannot rebuild the list while
            // rows are being moved.
            smartRefreshLayout.setEnabled(false);
        } else {
            smartRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Allows vertical drags only, never swipes, and keeps the header at position 0 fixed.
     */
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            int pos = viewHolder.getAdapterPosition();
            // The header row reports no movement flags, so it cannot be dragged.
            if (pos == 0) {
                return makeMovementFlags(0, 0);
            }
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Refusing position 0 as a target keeps every plan below the header.
            if (target.getAdapterPosition() == 0) {
                return false;
            }
            // The list and the adapter are updated with the same two positions, so the data
            // matches what is shown. A long drag arrives as a series of such single moves.
            Collections.swap(studyPlans, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        }
    };

    public boolean hasPlans() {
        // Counts the header too, so this is true once any page 1 with plans has loaded.
        return studyPlans.size() > 0;
    }

    public void order() {
        dialog.show();
        Map<String, Object> map = new HashMap<>();
        List<JSONObject> list = new ArrayList<>();
        // Starts at 1 to skip the header and sends only AVObject entries. showOrder counts down
        // from the top: with 4 entries, the plans at positions 1, 2 and 3 get 2, 1 and 0.
        for (int i = 1; i < studyPlans.size(); i++) {
            Object obj = studyPlans.get(i);
            if (obj instanceof AVObject) {
                JSONObject json = new GsonObject();
                json.put("id", ((AVObject) obj).getObjectId());
                json.put("showOrder", studyPlans.size() - i - 1);
                list.add(json);
            }
        }

        map.put("studyPlans", list);

        AVCloudApiUtils.rpcFunctionInBackground("reorderStudyPlans", map, new FunctionCallback<List<StudyPlan>>() {
            @Override
            public void done(List<StudyPlan> object, AVException e) {
                // The dialog is dismissed whether or not the call succeeded; an error is
                // reported to the user.
                dialog.dismiss();
                if (e != null) {
                    ToastUtils.shortShowToast(e.getMessage());
                }
            }
        });
    }
}
