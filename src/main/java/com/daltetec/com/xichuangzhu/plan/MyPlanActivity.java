/*
 * Hosts the study-plan screen: a two-page ViewPager with the user's own plans (MyPlanFrament) on
 * page 0 and the plan square on page 1, kept in step with a RadioGroup of tabs. The overflow
 * button opens a menu for creating a plan or entering sort mode. Sort mode swaps the overflow
 * button for a finish button and ends through doOrder, either from that button or from Back. New
 * plans come back from CreatePlanActivity under request code 104 and go to the plan fragment,
 * which is also refreshed on resume when the shared Constant.studyPlanChange flag is set.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.HomePagerAdapter;
import com.daltetec.com.xichuangzhu.plan.fragment.MyPlanFrament;
import com.daltetec.com.xichuangzhu.plan.fragment.PlanSquareFragment;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;

import java.util.ArrayList;
import java.util.List;

public class MyPlanActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private ImageView planAdd;
    private ImageView planMore;
    private RadioGroup radioGroup;
    private ViewPager vp;
    /**
     * List order is the pager index: 0 is planFrament and 1 is squareFragment, and both the radio
     * listener and onPageSelected rely on it.
     */
    private ArrayList<Fragment> fragments;
    private PlanSquareFragment squareFragment;
    private MyPlanFrament planFrament;
    private TextView planFinish;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_plan);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static state set outside this class; clearing it before refreshing gives one
        // refresh per time it is set.
        if (Constant.studyPlanChange) {
            Constant.studyPlanChange = false;
            planFrament.autoRefresh();
        }
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initView() {
        planAdd = (ImageView) findViewById(R.id.plan_add);
        // plan_add starts hidden, so plans are created through the plan_more menu, although
        // plan_add still gets a click handler below.
        planAdd.setVisibility(View.GONE);
        planMore = (ImageView) findViewById(R.id.plan_more);
        planMore.setVisibility(View.VISIBLE);
        planFinish = (TextView)findViewById(R.id.plan_finish);
        planAdd.setOnClickListener(this);
        planMore.setOnClickListener(this);
        planFinish.setOnClickListener(this);

        radioGroup = (RadioGroup) findViewById(R.id.msg_radio_group);
        vp = (ViewPager) findViewById(R.id.plan_vp);
        fragments = new ArrayList<>();
        planFrament = new MyPlanFrament();
        fragments.add(planFrament);
        squareFragment = new PlanSquareFragment();
        fragments.add(squareFragment);
        vp.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), fragments));
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than R.id.my selects page 1, and the overflow button is
                // shown only on the own-plans page.
                if (checkedId == R.id.my) {
                    vp.setCurrentItem(0);
                    planMore.setVisibility(View.VISIBLE);
                } else {
                    vp.setCurrentItem(1);
                    planMore.setVisibility(View.GONE);
                }
            }
        });

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Swiping checks the radio button at the same child index, so the group's children
            // must be RadioButtons in page order; checking one fires onCheckedChanged, which
            // selects the same page again and updates the overflow button.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plan_more:
                List<String> items = new ArrayList<String>();
                items.add("新建计划");
                // The sort item is added only when the fragment reports plans, so the menu holds
                // either one item (position 0) or two.
                if (planFrament.hasPlans())
                    items.add("管理排序");
                final MenuDialog.Builder builder = new MenuDialog.Builder(MyPlanActivity.this);
                builder.showItem(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions follow the items list: 0 opens plan creation, and 1 enters
                        // sort mode, hiding the overflow button and showing the finish button
                        // until doOrder runs.
                        if (position == 0) {
                            createAlert();
                        } else if (position == 1) {
                            planFrament.orderManage(true);
                            planMore.setVisibility(View.GONE);
                            planFinish.setVisibility(View.VISIBLE);
                        }
                        builder.dismiss();
                    }
                });
                break;
            case R.id.plan_add:
                createAlert();
                break;
            case R.id.plan_finish:
                doOrder();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // In sort mode Back leaves sort mode and keeps the activity open, otherwise it
            // finishes; either way returning true consumes the key.
            if(planFinish.getVisibility() == View.VISIBLE){
                doOrder();
            }else
                finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Restores the normal toolbar, turns sort mode off in the fragment, then has the fragment
     * apply the new order.
     */
    private void doOrder(){
        planFinish.setVisibility(View.GONE);
        planMore.setVisibility(View.VISIBLE);
        planFrament.orderManage(false);
        planFrament.order();
    }

    private void createAlert() {
        Intent intent = new Intent(this, CreatePlanActivity.class);
        // Request code 104 must match the check in onActivityResult.
        startActivityForResult(intent, 104);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null data intent are checked; the whole result intent
        // goes to the fragment.
        if (104 == requestCode && data != null) {
            planFrament.updateData(data);
        }
    }
}
