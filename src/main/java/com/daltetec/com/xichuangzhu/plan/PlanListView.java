/*
 * Shows one study plan's works in a paged, pull-to-refresh list: the works not yet studied when
 * type is 0, otherwise the studied ones, fetched from cloud functions 30 per page. onRefresh and
 * onLoad set the shared page counter and pick the fetch by type, and both fetch callbacks fill
 * planWorks. The adapter, the drag helper and the delete and check-in handlers all read and change
 * that one list by position. In order mode (orderManage(true)) rows show drag and delete handles,
 * taps and long presses do nothing, refreshing is disabled, and order() sends the current sequence
 * to the server. Outside order mode a tap opens the works in a pager activity and a long press
 * offers removal.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.gson.GsonObject;
import cn.leancloud.json.JSONObject;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.BaseRecyView;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanListView extends BaseRecyView {

    private RecyclerView recyclerView;
    private Context context;
    private StudyPlan studyPlan;
    private PlanWorkAdapter adapter;
    /**
     * 0 selects the unstudied-works query and shows the loading dialog on first load; any other
     * value selects the studied-works query.
     */
    private int type;
    private List<StudyPlanWork> planWorks = new ArrayList<>();
    private View view;
    private SmartRefreshLayout smartRefreshLayout;

    private TextView empty;
    /**
     * When true, unstudied rows show an ellipsis in place of the work's subtitle; studied rows
     * show their study date either way.
     */
    private boolean mHideFirst = false;
    /**
     * 1-based page of the current request. onRefresh resets it, onLoad raises it, and loadFailed
     * lowers it again after a failed later page.
     */
    private int page = 1;
    private int perPage = 30;
    private LoadingDialog dialog;
    /**
     * True while ordering is managed. Row controls switch on it, and the tap and long-press
     * listeners return without acting.
     */
    private boolean showOrder;
    private ItemTouchHelper helper;
    /**
     * Allows vertical dragging only and no swipe. Long-press drag is off, so a drag starts only
     * from the handle's touch listener through doDrag.
     */
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(drag, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
            // Each step of a drag swaps the two adjacent entries in planWorks, so the backing list
            // follows the drag and order() later reads the new sequence.
            Collections.swap(planWorks, holder.getAdapterPosition(), target.getAdapterPosition());
            adapter.notifyItemMoved(holder.getAdapterPosition(), target.getAdapterPosition());
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

    };

    /**
     * Builds the view from the layout, wires the adapter, divider and drag helper, then loads page
     * 1 at once. The blocking loading dialog is shown only for the unstudied list. Tapping the
     * empty label asks the refresh layout to refresh.
     */
    public PlanListView(Context context, StudyPlan studyPlan, int type, boolean hideFirst, SmartRefreshLayout smartRefreshLayout) {
        super();
        this.context = context;
        this.context = context;
        this.studyPlan = studyPlan;
        this.type = type;
        mHideFirst = hideFirst;
        dialog = new LoadingDialog(context);
        view = LayoutInflater.from(context).inflate(R.layout.topic_recycle_view, null);
        adapter = new PlanWorkAdapter();
        recyclerView = view.findViewById(R.id.topic_rec_view);
        PlanListView.this.smartRefreshLayout = smartRefreshLayout;
        empty = view.findViewById(R.id.empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smartRefreshLayout.autoRefresh();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerDecoration(context, 0, 1));
        recyclerView.setAdapter(adapter);
        helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        L.i("plan+=" + type);
        if (type == 0) {
            dialog.show();
            onRefresh();
        } else {
            onRefresh();
        }

    }

    /**
     * Rebinds every row so unstudied subtitles switch between the ellipsis and the real text.
     */
    public void setHideFirst(boolean hideFirst) {
        mHideFirst = hideFirst;
        adapter.notifyDataSetChanged();
    }

    public View getView() {
        return view;
    }

    /**
     * Asks for the current page of unstudied works; "tr" is added only when the app's fanjian
     * setting equals "2". A non-empty result replaces the list on page 1 and is appended on later
     * pages. An empty page 1 shows the empty label, and an empty later page marks the end of the
     * data.
     */
    private void getUnStudiedWorks() {
        Map map = new HashMap();
        map.put("studyPlanId", studyPlan.getObjectId());
        map.put("page", page);
        map.put("perPage", perPage);
        if ("2".equals(XichuangzhuApplication.getInstance().getFanjian())) {
            map.put("tr", true);
        }
        AVCloudApiUtils.rpcFunctionInBackground("getUnstudiedWorksOfStudyPlan2", map, new FunctionCallback<List<StudyPlanWork>>() {
            @Override
            public void done(List<StudyPlanWork> works, AVException avException) {
                // The dialog is dismissed before the error check, so it closes on failure too.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (avException != null) {
                    loadFailed(avException);
                    return;
                }
                if (works != null && !works.isEmpty()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // On page 1 the old list is cleared when the result arrives. Until then the
                    // previous items stay visible.
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                        planWorks.clear();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    planWorks.addAll(works);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        planWorks.clear();
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                        // A plan with a percent above 0 and no unstudied works is finished, so the
                        // label says so; otherwise the label keeps its layout text.
                        if (studyPlan.getPercent() > 0) {
                            empty.setText("已完成学习");
                        }
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * A failed load shows the error and ends the refresh or load-more as failed; a failed later
     * page is asked for again on the next load-more.
     */
    private void loadFailed(AVException avException) {
        ToastUtils.shortShowToast(avException.getMessage());
        if (page == 1) {
            smartRefreshLayout.finishRefresh(false);
        } else {
            page--;
            smartRefreshLayout.finishLoadMore(false);
        }
    }

    /**
     * Same flow as getUnStudiedWorks, but for works already studied.
     */
    private void getStudiedWorks() {
        Map map = new HashMap();
        map.put("studyPlanId", studyPlan.getObjectId());
        map.put("page", page);
        map.put("perPage", perPage);
        if ("2".equals(XichuangzhuApplication.getInstance().getFanjian())) {
            map.put("tr", true);
        }
        AVCloudApiUtils.rpcFunctionInBackground("getStudiedWorksOfStudyPlan2", map, new FunctionCallback<List<StudyPlanWork>>() {
            @Override
            public void done(List<StudyPlanWork> works, AVException avException) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (avException != null) {
                    loadFailed(avException);
                    return;
                }
                if (works != null && !works.isEmpty()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                        planWorks.clear();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    planWorks.addAll(works);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        planWorks.clear();
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                        // The "not studied yet" text is set only when the plan's studied count is
                        // 0; otherwise the label keeps its layout text.
                        if (studyPlan.getStudiedCount() == 0) {
                            empty.setText("还没有学习");
                        }
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * Clears the no-more-data state so that load-more can fire again after an earlier page came
     * back empty.
     */
    @Override
    public void attachrec() {
        smartRefreshLayout.setNoMoreData(false);
    }

    @Override
    public void onRefresh() {
        // A refresh always starts again at page 1, and its callback then replaces the list instead
        // of appending to it.
        page = 1;
        if (type == 0) {
            getUnStudiedWorks();
        } else {
            getStudiedWorks();
        }
    }

    @Override
    public void onLoad() {
        // page is raised before the request and is lowered again if the call fails, so the next
        // load-more asks for the same page.
        page++;
        if (type == 0) {
            getUnStudiedWorks();
        } else {
            getStudiedWorks();
        }
    }

    /**
     * True whenever at least one entry is loaded, including entries whose works is null.
     */
    public boolean hasWorks() {
        if (planWorks.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * One row type; each row is bound from planWorks at its position.
     */
    class PlanWorkAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new PlanWorkHolder(inflater.inflate(R.layout.plan_work_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((PlanWorkHolder) holder).initData(position);
        }

        @Override
        public int getItemCount() {
            return planWorks == null ? 0 : planWorks.size();
        }
    }

    /**
     * Row views plus the tap and long-press listeners, set once per holder; per-row listeners are
     * set in initData.
     */
    class PlanWorkHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView subTitle;
        private TextView daka;
        private ImageView del;
        private ImageView drag;

        public PlanWorkHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.work_title);
            subTitle = itemView.findViewById(R.id.work_sub_title);
            daka = itemView.findViewById(R.id.work_daka);
            drag = itemView.findViewById(R.id.plan_drag);
            del = itemView.findViewById(R.id.del_btn);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showOrder) {
                        return;
                    }
                    // Example: four entries where entry 1 has no works; tapping position 2 gives
                    // workIds of entries 0, 2 and 3, and workPosition 1.
                    ArrayList<String> workIds = new ArrayList<>();
                    int position = getAdapterPosition();
                    int workPosition = -1;
                    try {
                        // Entries without works are skipped here, so the tapped adapter position
                        // is mapped to its index in workIds.
                        for (int i = 0; i < planWorks.size(); i++) {
                            StudyPlanWork planWork = planWorks.get(i);
                            if (planWork.getWorks() == null) {
                                continue;
                            }
                            if (i == position) {
                                workPosition = workIds.size();
                            }
                            workIds.add(planWork.getWorks().getLocalWorkId() + "");
                        }
                        // A tapped row without a work has nothing to open.
                        if (workPosition < 0) {
                            return;
                        }
                        Intent newIntent;
                        // A stored TRANS_LAYOUT of 2 selects PoetryVpSecActivity, any other value
                        // PoetryVpActivity. Both get the full id list and the start index.
                        if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                            newIntent = new Intent(context, PoetryVpSecActivity.class);
                        } else {
                            newIntent = new Intent(context, PoetryVpActivity.class);
                        }
                        newIntent.putExtra("workList", workIds);
                        newIntent.putExtra("position", workPosition);
                        newIntent.putExtra("fromCollect", true);
                        context.startActivity(newIntent);
                    } catch (Exception e) {
                    }

                }


            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // In order mode the long press is consumed without showing the removal dialog.
                    if (showOrder) {
                        return true;
                    }
                    // The position is read at press time and carried into the confirmation dialog.
                    delete(getAdapterPosition());
                    return true;
                }
            });

        }

        /**
         * Rows whose entry is null return early, so a recycled view keeps whatever it showed
         * before. Rows whose works is null are cleared before returning.
         */
        public void initData(final int position) {
            final StudyPlanWork planWork = planWorks.get(position);
            if (planWork == null) {
                return;
            }
            Works works = planWork.getWorks();
            if (works == null) {
                title.setText("");
                subTitle.setText("");
                daka.setOnClickListener(null);
                return;
            }
            title.setText(works.getTitle());
            if (planWork.getStudied()) {
                daka.setSelected(true);
                daka.setText("已打卡");
                subTitle.setText(DateTimeFormat.dateFormat(planWork.getStudiedAt()));
            } else {
                daka.setSelected(false);
                daka.setText("打卡");
                if (mHideFirst) {
                    subTitle.setText("……");
                } else {
                    subTitle.setText(works.getSubTitle());
                }
            }
            // Order mode hides the check-in button and shows the drag handle and the delete
            // button.
            daka.setVisibility(showOrder ? View.GONE : View.VISIBLE);
            drag.setVisibility(showOrder ? View.VISIBLE : View.GONE);
            del.setVisibility(showOrder ? View.VISIBLE : View.GONE);
            daka.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current adapter position is read at click time, so it is still correct
                    // after items move or are removed.
                    doDaka(getAdapterPosition(), planWork);
                }
            });
            // Pressing the handle starts the drag through the shared ItemTouchHelper. Returning
            // false leaves the touch event unconsumed.
            drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        doDrag(PlanWorkHolder.this);
                    }
                    return false;
                }
            });
            // The delete button removes the work at once, without the confirmation dialog used by
            // the long press.
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDelete(getAdapterPosition());
                }
            });

        }
    }

    /**
     * Shows a one-item dialog; choosing the item calls doDelete with the position given here.
     */
    private void delete(final int position) {
        new AlertDialog.Builder(context)
                .setItems(new String[]{"移除作品"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDelete(position);
                    }
                }).show();
    }

    /**
     * The item is removed from the local list only after the server has removed it.
     */
    private void doDelete(int position) {
        // The entry is read now, and the callback later removes whatever sits at the same index.
        final StudyPlanWork planWork = planWorks.get(position);
        AVCloudApiUtils.rpcFunctionInBackground("removeWorkFromStudyPlan", new HashMap<String, Object>() {{
            put("studyPlanWorkId", planWork.getObjectId());
        }}, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e != null) {
                    ToastUtils.shortShowToast(e.getMessage());
                    return;
                }
                planWorks.remove(position);
                adapter.notifyItemRemoved(position);
            }
        });
    }

    /**
     * Shows the check-in confirmation. On confirm it marks the work studied with the current time,
     * rebinds that row and shows a second dialog for the now-studied work. It then sets the shared
     * Constant.studyPlanChange flag and, when hosted by PlanDetailActivity, asks it to refresh the
     * plan.
     */
    private void doDaka(final int position, final StudyPlanWork planWork) {
        DakaConfirmDialog dialog = new DakaConfirmDialog(context, planWork);
        dialog.setDakaListener(new DakaConfirmDialog.DaKadaListener() {
            @Override
            public void daka() {
                planWork.setStudied(true);
                planWork.setStudiedAt();
                adapter.notifyItemChanged(position);
                new DakaConfirmDialog(context, planWork).show();
                Constant.studyPlanChange = true;
                if (context instanceof PlanDetailActivity) {
                    ((PlanDetailActivity) context).refreshPlan();
                }
            }
        });
        dialog.show();
    }

    private void doDrag(PlanWorkHolder planWorkHolder) {
        helper.startDrag(planWorkHolder);
    }

    /**
     * Turns order mode on or off. The refresh layout is disabled while ordering and enabled again
     * on leaving, and every row is rebound to switch its controls.
     */
    public void orderManage(boolean allow) {
        showOrder = allow;
        if (showOrder) {
            smartRefreshLayout.setEnabled(false);
        } else {
            smartRefreshLayout.setEnabled(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the current sequence as id and showOrder pairs, with the top row getting the highest
     * value. Null entries are skipped but still count in the index.
     */
    public void order() {
        dialog.show();
        Map map = new HashMap();
        List list = new ArrayList();
        int showOrderFirst = 0;
        for (int i = 0; i < planWorks.size(); i++) {
            StudyPlanWork planWork = planWorks.get(i);
            if (planWork != null) {
                JSONObject jsonObject = new GsonObject();
                jsonObject.put("id", planWork.getObjectId());
                // The base is the stored showOrder of the first entry whose value is not 0; while
                // it reads 0, each next entry is tried.
                if (showOrderFirst == 0) {
                    showOrderFirst = planWork.getInt("showOrder");
                }
                L.i("showOrder==" + showOrderFirst);
                // Example: three entries and a base of 10 give showOrder values of 12, 11 and 10
                // from top to bottom.
                jsonObject.put("showOrder", planWorks.size() - i - 1 + showOrderFirst);
                list.add(jsonObject);
            }
        }
        map.put("studyPlanWorks", list);
        AVCloudApiUtils.rpcFunctionInBackground("reorderStudyPlanWorks", map, new FunctionCallback<List<StudyPlan>>() {
            @Override
            public void done(List<StudyPlan> plans, AVException avException) {
                // The dialog closes on both outcomes; only an error is reported, as a toast.
                dialog.dismiss();
                if (avException != null) {
                    ToastUtils.shortShowToast(avException.getMessage());
                }
            }
        });
    }
}
