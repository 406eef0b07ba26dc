/*
 * The plan arrives as a string extra and is rebuilt with AVCloudApiUtils.convertAVObject; without
 * it the screen closes at once. Two PlanListView objects, index 0 and 1, share one
 * SmartRefreshLayout. The current field routes that layout's refresh and load-more callbacks to
 * whichever list selectTab last put in the container. The ordering flag locks the tabs while the
 * unstudied list is being reordered, and refreshPlan lets a check-in redraw the header counts and
 * reload the studied list.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.GetCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

/**
 * One study plan: its name and progress over two lists, works still to study (tab 0) and works
 * studied (tab 1), which share one refresh layout. The "hide first line" switch (PLAN_HIDE_FIRST)
 * masks the subtitles of unstudied works; "排序" lets the unstudied works be dragged into a new
 * order, sent to the server on "完成".
 */
public class PlanDetailActivity extends XCZBaseFragmentActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    private StudyPlan studyPlan;
    private SmartRefreshLayout smartRefreshLayout;
    private FrameLayout container;
    private TextView planName;
    private TextView planProgress;
    private TextView orderText;
    private TextView[] tabs;
    /**
     * Index 0 is the unstudied list and 1 the studied one; both are built once in onCreate and
     * swapped in and out of the container.
     */
    private PlanListView[] lists = new PlanListView[2];
    /**
     * Index of the list now shown; pull-to-refresh and load-more go to lists[current].
     */
    private int current;
    /**
     * True between 排序 and 完成; while it is set, tab clicks are ignored.
     */
    private boolean ordering;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_detail);
        studyPlan = (StudyPlan) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("studyPlan"));
        // The return stops onCreate before any listener, view field or list is set up.
        if (studyPlan == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.title_text)).setText("学习计划");
        findViewById(R.id.back_text).setOnClickListener(this);
        orderText = findViewById(R.id.action_text);
        orderText.setText("排序");
        orderText.setOnClickListener(this);
        planName = findViewById(R.id.plan_name);
        planProgress = findViewById(R.id.plan_progress);
        container = findViewById(R.id.plan_container);
        smartRefreshLayout = findViewById(R.id.swipe);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
        tabs = new TextView[]{findViewById(R.id.plan_tab_unstudied), findViewById(R.id.plan_tab_studied)};
        tabs[0].setOnClickListener(this);
        tabs[1].setOnClickListener(this);

        // The saved switch state seeds both the toggle and the two lists, so they start in
        // agreement. The listener then saves each change and pushes it to both lists, including
        // the one not on screen.
        boolean hideFirst = SharedParametersService.getBooleanValue(this, SharedParametersService.PLAN_HIDE_FIRST);
        ToggleButton hideToggle = findViewById(R.id.plan_hide);
        hideToggle.setChecked(hideFirst);
        hideToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedParametersService.saveBooleanValue(PlanDetailActivity.this, SharedParametersService.PLAN_HIDE_FIRST, isChecked);
                for (PlanListView list : lists) {
                    list.setHideFirst(isChecked);
                }
            }
        });
        // The header is drawn from the plan as received. Both lists must exist before selectTab(0)
        // adds lists[0] to the container.
        showPlan();
        lists[0] = new PlanListView(this, studyPlan, 0, hideFirst, smartRefreshLayout);
        lists[1] = new PlanListView(this, studyPlan, 1, hideFirst, smartRefreshLayout);
        selectTab(0);
    }

    /**
     * Header text takes the form "已学 3 / 10 首  完成 p%", with both counts and p read from the plan
     * as they are.
     */
    private void showPlan() {
        planName.setText(studyPlan.getName());
        planProgress.setText("已学 " + studyPlan.getStudiedCount() + " / " + studyPlan.getWorksCount() + " 首  完成 "
                + studyPlan.getPercent() + "%");
    }

    /**
     * Only one list sits in the container at a time: the old view is removed before the chosen one
     * is added at full size. current is updated so refresh gestures reach the visible list.
     */
    private void selectTab(int index) {
        current = index;
        tabs[0].setSelected(index == 0);
        tabs[1].setSelected(index == 1);
        container.removeAllViews();
        container.addView(lists[index].getView(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        lists[index].attachrec();
        // Only the unstudied works can be put in order.
        orderText.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Called after a check-in: reloads the plan's counts and the studied list.
     */
    public void refreshPlan() {
        // Reloads the plan from the server. The callback skips the redraw on error or once the
        // screen is finishing. If the result is not a StudyPlan, it keeps the old plan object but
        // still redraws.
        AVCloudApiUtils.fetchInBackground(studyPlan, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject object, AVException e) {
                if (e == null && !isFinishing()) {
                    if (object instanceof StudyPlan) studyPlan = (StudyPlan) object;
                    showPlan();
                }
            }
        });
        // Runs at once, without waiting for the fetch above.
        lists[1].onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_text:
                finish();
                break;
            case R.id.plan_tab_unstudied:
                if (!ordering) selectTab(0);
                break;
            case R.id.plan_tab_studied:
                if (!ordering) selectTab(1);
                break;
            // On 完成 the new order is sent before the flag drops; then the flag flips and the list
            // and label follow it. The button shows only on tab 0 and tabs are locked while
            // ordering, so reordering always concerns lists[0].
            case R.id.action_text:
                if (ordering) {
                    lists[0].order();
                }
                ordering = !ordering;
                lists[0].orderManage(ordering);
                orderText.setText(ordering ? "完成" : "排序");
                break;
        }
    }

    /**
     * Refresh and load-more reach only the visible list; the other list is not asked to reload.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        lists[current].onRefresh();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        lists[current].onLoad();
    }
}
