/*
 * Feeds a RecyclerView whose first row is a header of the current user's study totals and whose
 * other rows are study plans, read from a List<Object> by adapter position. Index 0 of the list is
 * the header's slot, so plan rows read entries from 1 onward as StudyPlan. A showOrder flag
 * switches rows between browse mode, where a tap opens PlanDetailActivity, and sort mode, where
 * drag handles and delete buttons appear and report to a ToggleListener set by the owner. The
 * header's share button opens PlanShareActivity.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.StudyPlan;

import java.util.List;

public class PlanAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Stored as given: list index i is adapter position i, with index 0 standing for the header.
     */
    private List<Object> studyPlans;
    private final int HEAD = 0;
    private final int ITEM = 1;
    /**
     * Read at bind and at tap time, so a change through setOrder shows only on rows bound
     * afterwards.
     */
    private boolean showOrder;
    ToggleListener toggleListener;

    public PlanAdapter(Context context, List<Object> studyPlans) {
        this.context = context;
        this.studyPlans = studyPlans;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is looked up as if it were a position: HEAD (0) maps back to HEAD and ITEM
        // (1) maps to ITEM because 1 is not 0, so the type comes back unchanged.
        int viewt = getItemViewType(viewType);
        if (viewt == HEAD) {
            return new HeadHolder(LayoutInflater.from(context).inflate(R.layout.plan_head_layout, parent, false));
        } else {
            return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.plan_item_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row ignores position and always shows the current user's totals.
        if (holder instanceof HeadHolder) {
            HeadHolder headHolder = (HeadHolder) holder;
            headHolder.initData();
        } else {
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.initData(position);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        private TextView name, size, days;
        private TextView percent;
        private ProgressBar progressBar;
        private ImageView drag;
        private ImageView arr;
        private ImageView del;

        public ItemHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.plan_name);
            size = (TextView) itemView.findViewById(R.id.plan_size);
            days = (TextView) itemView.findViewById(R.id.plan_days);
            percent = (TextView) itemView.findViewById(R.id.plan_pros);
            progressBar = (ProgressBar) itemView.findViewById(R.id.plan_progress);
            drag = (ImageView) itemView.findViewById(R.id.plan_drag);
            arr = (ImageView) itemView.findViewById(R.id.plan_arr);
            del = (ImageView) itemView.findViewById(R.id.del_btn);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In sort mode taps are ignored, so drag and delete presses do not also open
                    // the detail screen.
                    if (showOrder)
                        return;
                    // Position is read at tap time so the right plan opens after rows move; the
                    // plan travels as its toString() text under the key "studyPlan".
                    StudyPlan plan = (StudyPlan) studyPlans.get(getAdapterPosition());
                    context.startActivity(new Intent(context, PlanDetailActivity.class)
                            .putExtra("studyPlan", plan.toString()));
                }
            });
        }

        public void initData(int position) {
            StudyPlan plan = (StudyPlan) studyPlans.get(position);
            name.setText(plan.getName());
            // Joining with "" turns the number into text, because setText with an int would be
            // taken as a resource id.
            size.setText(plan.getStudiedCount() + "");
            days.setText(plan.getStudyDays() + "");
            percent.setText(plan.getPercent() + "");
            progressBar.setProgress(plan.getPercent());
            // Sort mode shows the drag handle and delete button and hides the arrow, and browse
            // mode does the reverse.
            drag.setVisibility(showOrder ? View.VISIBLE : View.GONE);
            arr.setVisibility(showOrder ? View.GONE : View.VISIBLE);
            del.setVisibility(showOrder ? View.VISIBLE : View.GONE);
            // Listeners are set on every bind, replacing the ones left from the row this holder
            // showed before.
            drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN notifies the listener, and returning false leaves the touch
                    // unconsumed.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (toggleListener != null)
                            toggleListener.drag(ItemHolder.this);
                    }
                    return false;
                }
            });

            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position counts the header row, so it equals the index into
                    // studyPlans.
                    if (toggleListener != null)
                        toggleListener.del(getAdapterPosition());
                }
            });

        }
    }

    /**
     * 头部
     */
    class HeadHolder extends RecyclerView.ViewHolder {
        private TextView size, continueDays, totalDays;
        private ImageView share;

        public HeadHolder(View itemView) {
            super(itemView);
            size = (TextView) itemView.findViewById(R.id.head_size);
            continueDays = (TextView) itemView.findViewById(R.id.head_days);
            totalDays = (TextView) itemView.findViewById(R.id.head_total);
            share = (ImageView) itemView.findViewById(R.id.plan_share);

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On API 21 and up the launch uses a scene transition, and the cast assumes
                    // the adapter was built with an Activity context.
                    if (Build.VERSION.SDK_INT >= 21)
                        context.startActivity(new Intent(context, PlanShareActivity.class),
                                ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
                    else
                        context.startActivity(new Intent(context, PlanShareActivity.class));
                }
            });
        }

        public void initData() {
            AVUser userInfo = AVUser.getCurrentUser();
            // With no logged-in user the header keeps whatever text its layout already holds.
            if (userInfo == null)
                return;
            // The totals come from fields of the current LeanCloud user, not from the plan list.
            size.setText(userInfo.getInt("studiedWorksCount") + "");
            continueDays.setText(userInfo.getInt("continualStudyDays") + "");
            totalDays.setText(userInfo.getInt("studyDays") + "");
        }
    }

    @Override
    public int getItemCount() {
        // Both branches give the list size, so an empty list yields no rows, not even the header.
        return studyPlans.size() == 0 ? 0 : studyPlans.size();
    }

    /**
     * Only stores the flag, so rows already on screen keep their old look until they are rebound.
     */
    public void setOrder(boolean showOrder) {
        this.showOrder = showOrder;
    }

    public void setListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    /**
     * drag receives the holder whose handle was pressed, and del receives the adapter position of
     * the row whose delete button was tapped.
     */
    public interface ToggleListener {

        void drag(ItemHolder holder);

        void del(int position);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header whatever the list holds at index 0.
        return position == 0 ? HEAD : ITEM;
    }
}
