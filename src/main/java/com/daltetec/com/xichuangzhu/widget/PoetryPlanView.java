/*
 * A bottom sheet listing the current user's study plans that include the given work, headed by the
 * user's study statistics. `getPlans` fetches pages from `getMyStudyPlansByWork` into
 * `studyPlans`, which backs the adapter. Scrolling to the bottom requests the next page only when
 * every earlier page came back full. An empty first page swaps the list for a create-plan prompt.
 * Each row opens the plan detail, or starts a check-in through `DakaConfirmDialog` when the work
 * is not yet studied.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.plan.CreatePlanActivity;
import com.daltetec.com.xichuangzhu.plan.DakaConfirmDialog;
import com.daltetec.com.xichuangzhu.plan.MyPlanActivity;
import com.daltetec.com.xichuangzhu.plan.PlanDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryPlanView extends BottomSheetDialog {
    private Works works;
    private TextView size;
    private TextView continueDays;
    private TextView totalDays;
    private TextView planTip;
    private TextView planTitle;
    private ImageView planCreate;
    private RecyclerView recyclerView;
    private PldAdapter adapter ;
    private Context context;
    /**
     * Shared by the adapter and the loader. Pages are appended in order, and the list is cleared
     * only when page 1 arrives.
     */
    private List<StudyPlanWork> studyPlans = new ArrayList<>();
    /**
     * Set during a request so that scroll events cannot start a second overlapping load.
     */
    private boolean isLoading = false;
    /**
     * `page` counts from 1. `perPage` is used only to judge whether the last page was full; the
     * page size is not sent to the server.
     */
    private int page = 1;
    private int perPage = 10;

    public PoetryPlanView(Context context, Works works) {
        super(context);
        this.context = context;
        this.works = works;
        initView();
    }


    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.poetry_plan_dialog, null);
        setContentView(view);
        // After `setContentView`, the inflated view's parent is the sheet container whose
        // behaviour controls the 300dp peek height.
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) view.getParent());
        mBehavior.setPeekHeight(ScreenUtils.dip2px(context, 300));
        size = findViewById(R.id.head_size);
        continueDays = findViewById(R.id.head_days);
        totalDays = findViewById(R.id.head_total);
        // Without a signed-in user, the three statistics keep the text set by the layout.
        AVUser user = AVUser.getCurrentUser();
        if (user != null) {
            size.setText(user.getInt("studiedWorksCount") + "");
            continueDays.setText(user.getInt("continualStudyDays") + "");
            totalDays.setText(user.getInt("studyDays") + "");
        }
        planTip = (TextView)findViewById(R.id.plan_tip);
        // The tip text needs at least two characters, because the spans cover its last two.
        SpannableString spannableString = new SpannableString(planTip.getText());
        //加粗最后两个字
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), planTip.getText().length() - 2, planTip.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置颜色
        spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_51)),planTip.getText().length() - 2, planTip.getText().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //重新填充
        planTip.setText(spannableString);
        planTitle = findViewById(R.id.plan_title);
        planTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), MyPlanActivity.class));
            }
        });
        planCreate = findViewById(R.id.plan_create);
        planCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreate();
            }
        });
        planTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreate();
            }
        });

        recyclerView = findViewById(R.id.plan_recycle);
        recyclerView.addItemDecoration(new DividerDecoration(context, ScreenUtils.dip2px(context, 15), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PldAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                L.i("scr--"+recyclerView.canScrollVertically(1));
                // The next page is loaded only when no load is running, the list cannot scroll
                // further down, and the list holds at least `perPage * page` items. For example,
                // 10 items after page 1 meets `10 >= 10 * 1` and loads page 2. If page 1 returned
                // 7 items, `7 < 10` and no further pages are requested.
                if (!isLoading && !recyclerView.canScrollVertically(1) && studyPlans.size() >= perPage * page) {
                    page++;
                    getPlans();
                }
            }
        });
        getPlans();
    }

    private void getPlans(){
        // When not logged in, no request is made and `isLoading` stays false. The list stays empty
        // and the create-plan prompt is not shown.
        if(!Utils.isLogin()){
            return;
        }
        isLoading = true;
        Map<String, Object> params = new HashMap();
        params.put("workId", works.getObjectId());
        params.put("page", page);
        AVCloudApiUtils.rpcFunctionInBackground("getMyStudyPlansByWork", params, new FunctionCallback<List<StudyPlanWork>>() {
            @Override
            public void done(List<StudyPlanWork> result, AVException e) {
                isLoading = false;
                // An empty or failed reply switches to the create-plan view only on the first page,
                // so a list already shown stays visible.
                if (e == null && result != null && result.size() > 0) {
                    if(page == 1){
                        studyPlans.clear();
                    }
                    // The whole list is refreshed after appending, and the header switches to the
                    // plan title that opens `MyPlanActivity`.
                    studyPlans.addAll(result);
                    adapter.notifyDataSetChanged();
                    planCreate.setVisibility(View.GONE);
                    planTitle.setVisibility(View.VISIBLE);
                } else if (page == 1) {
                    planCreate.setVisibility(View.VISIBLE);
                    planTitle.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    planTip.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The sheet's work is put on the entry under `work` before the confirm dialog is built. On
     * confirm, the entry is marked studied with a timestamp only in this local object. The first
     * dialog is closed, a second `DakaConfirmDialog` opens for the now-studied entry, and the
     * global `studyPlanChange` flag is raised.
     */
    private void doDaka(int i, StudyPlanWork studyPlanWork) {
        studyPlanWork.put("work", works);
        DakaConfirmDialog dakaConfirmDialog = new DakaConfirmDialog(context, studyPlanWork);
        dakaConfirmDialog.setDakaListener(new DakaConfirmDialog.DaKadaListener() {
            @Override
            public void daka() {
                studyPlanWork.setStudied(true);
                studyPlanWork.setStudiedAt();
                dakaConfirmDialog.dismiss();
                new DakaConfirmDialog(context, studyPlanWork).show();
                Constant.studyPlanChange = true;
            }
        });
        dakaConfirmDialog.show();
    }

    /**
     * Passes the work's cloud id to the create screen and closes the sheet.
     */
    private void showCreate(){
        context.startActivity(new Intent(context, CreatePlanActivity.class).putExtra("workId", works.getObjectId()));
        dismiss();
    }

    /**
     * Item count and rows come straight from `studyPlans`, so any change to that list needs a
     * notify call for the rows to update.
     */
    private class PldAdapter extends RecyclerView.Adapter{
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new PldHolder(LayoutInflater.from(context).inflate(R.layout.poetry_plan_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            ((PldHolder)viewHolder).initData(i);
        }

        @Override
        public int getItemCount() {
            return studyPlans.size();
        }
    }

    private class PldHolder extends RecyclerView.ViewHolder{
        private TextView planTitle;
        private TextView workTitle;
        private TextView daka;
        public PldHolder(@NonNull View itemView) {
            super(itemView);
            planTitle = itemView.findViewById(R.id.plan_title);
            workTitle = itemView.findViewById(R.id.work_title);
            daka = itemView.findViewById(R.id.work_daka);
            // The row position is read at click time. The sheet is dismissed, and the plan's
            // `toString()` form is passed to the detail screen.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    StudyPlanWork work =  studyPlans.get(getAdapterPosition());
                    getContext().startActivity(new Intent(getContext(), PlanDetailActivity.class).putExtra("studyPlan", work.getStudyPlan().toString()));
                }
            });
            // A row already checked in opens the plan detail like a normal row tap; otherwise the
            // check-in confirmation starts. Both paths close the sheet first.
            daka.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    StudyPlanWork work =  studyPlans.get(getAdapterPosition());
                    if(work.getStudied()){
                        getContext().startActivity(new Intent(getContext(), PlanDetailActivity.class).putExtra("studyPlan", work.getStudyPlan().toString()));
                    }else {
                        doDaka(getAdapterPosition(), work);
                    }
                }
            });
        }

        /**
         * Every row shows the sheet's own work title, since the list is fetched by this work's id.
         * The selected state and the text (`已打卡` or `打卡`) follow the entry's studied flag.
         */
        public void initData(int i) {
            StudyPlanWork work =  studyPlans.get(i);
            StudyPlan studyPlan = work.getStudyPlan();
            planTitle.setText(studyPlan.getName());
            workTitle.setText(works.getTitle());
            if (work.getStudied()) {
                daka.setSelected(true);
                daka.setText("已打卡");
            } else {
                daka.setSelected(false);
                daka.setText("打卡");
            }
        }
    }
}
