/*
 * Each show re-checks the login and, if logged in, reloads the user's plans through the
 * getStudyPlansByUser cloud function. The results go into two parallel lists: plans holds the
 * StudyPlan objects and the adapter their names, in the same order, so a tapped row's position
 * picks its plan. A tap sends addWorkToStudyPlan with that plan's id and the work id. On success
 * it raises Constant.studyPlanChange and closes the dialog.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "Add to plan" for one work: lists the user's study plans, and a tap adds the work to that plan;
 * "新建计划" creates a plan with the work in it (CreatePlanActivity with workId). Needs a login;
 * as with creating a plan, server error code 2 (plan quota) opens the VIP page.
 */
public class PlanListDialog extends Dialog {
    private final String workId;
    /**
     * Kept in step with the adapter's names; both are cleared and refilled together in loadPlans.
     */
    private final List<StudyPlan> plans = new ArrayList<>();
    private final ArrayAdapter<String> adapter;

    public PlanListDialog(Context context, String workId) {
        super(context);
        this.workId = workId;
        setContentView(R.layout.dialog_plan_list);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = findViewById(R.id.plan_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addToPlan(plans.get(position));
            }
        });
        findViewById(R.id.plan_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                getContext().startActivity(new Intent(getContext(), CreatePlanActivity.class).putExtra("workId", PlanListDialog.this.workId));
            }
        });
    }

    @Override
    public void show() {
        // Without a login the dialog never appears and nothing loads. The check runs on every
        // show, not at construction.
        if (!Utils.hasLogin(getContext())) {
            return;
        }
        super.show();
        // Loads after showing, so the list starts empty and fills when the cloud call returns.
        loadPlans();
    }

    private void loadPlans() {
        Map<String, Object> map = new HashMap<>();
        // Asks only for the first page of 100 plans; nothing here fetches further pages.
        map.put("page", 1);
        map.put("perPage", 100);
        AVCloudApiUtils.rpcFunctionInBackground("getStudyPlansByUser", map, new FunctionCallback<List<StudyPlan>>() {
            @Override
            public void done(List<StudyPlan> object, AVException e) {
                // Both lists are emptied first, so a failed load leaves an empty list with the
                // error toasted rather than the old plans.
                plans.clear();
                adapter.clear();
                if (e == null && object != null) {
                    plans.addAll(object);
                    for (StudyPlan plan : object) {
                        adapter.add(plan.getName());
                    }
                } else if (e != null) {
                    ToastUtils.shortShowToast(e.getMessage());
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void addToPlan(StudyPlan plan) {
        Map<String, Object> map = new HashMap<>();
        map.put("studyPlanId", plan.getObjectId());
        map.put("workId", workId);
        AVCloudApiUtils.rpcFunctionInBackground("addWorkToStudyPlan", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null) {
                    // Set only on success; on failure the dialog stays open with its list
                    // unchanged.
                    Constant.studyPlanChange = true;
                    ToastUtils.shortShowToast("加入成功");
                    dismiss();
                } else {
                    ToastUtils.shortShowToast(e.getMessage());
                    // Code 2 opens the VIP page after the toast; other errors only toast.
                    if (e.getCode() == 2) {
                        ActivityRouterUtils.goVipActivity(getContext());
                    }
                }
            }
        });
    }
}
