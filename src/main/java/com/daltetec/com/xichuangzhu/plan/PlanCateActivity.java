package com.daltetec.com.xichuangzhu.plan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.CateNewFragment;

/**
 * Picks a plan from the library's categories: the category browser, where a collection opens its
 * works and "加入学习计划" there creates a plan from it.
 */
public class PlanCateActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_cate);
        ((TextView) findViewById(R.id.title_text)).setText("从分类添加");
        findViewById(R.id.back_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.plan_cate_container, new CateNewFragment()).commit();
        }
    }
}
