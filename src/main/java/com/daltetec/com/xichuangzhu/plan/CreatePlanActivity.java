/*
 * Screen for naming a new study plan, either on its own or together with a work passed in as the
 * workId extra. The confirm button checks that the trimmed title is non-empty and that
 * UserPhoneController accepts the user. It then calls one of two cloud functions, depending on
 * whether workId is present. Creating a plan alone returns the new plan to the caller as a string
 * extra with RESULT_OK, while creating and adding just finishes. In both calls an error code of 2
 * also opens the VIP screen after the error message is shown.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.controls.UserPhoneController;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.poetry.PostSubListActivity;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建学习计划
 */
public class CreatePlanActivity extends XCZBaseFragmentActivity {

    private TextView titleText;
    private EditText planTitle;
    private TextView planConfirm;
    private RelativeLayout goCate;
    private RelativeLayout goList;
    /**
     * Null or empty when the screen was opened without a work; this decides which cloud function
     * the confirm button calls.
     */
    private String workId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_plan);
        workId = getIntent().getStringExtra("workId");
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("新建学习计划");
        planTitle = (EditText) findViewById(R.id.plan_title);
        planConfirm = (TextView) findViewById(R.id.plan_confirm);
        goCate = (RelativeLayout) findViewById(R.id.plan_cate);
        goList = (RelativeLayout) findViewById(R.id.plan_list);
        goCate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CreatePlanActivity.this, PlanCateActivity.class));
            }
        });
        goList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CreatePlanActivity.this, PostSubListActivity.class).putExtra("type", 1));
            }
        });
        planConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = planTitle.getText().toString().trim();
                // The title is trimmed first, so a title of only spaces counts as empty.
                if (TextUtils.isEmpty(title)) {
                    showToastInfo("请填写计划名");
                    return;
                }
                // The phone check runs after the title check, so an empty title is reported before
                // UserPhoneController is consulted.
                if (!UserPhoneController.checkUserPhone(CreatePlanActivity.this)) {
                    return;
                }
                if (TextUtils.isEmpty(workId)) {
                    createPlan(title);
                } else {
                    createAndAdd(title);
                }

            }
        });
    }

    /**
     * Has the single-View signature that an XML onClick handler requires; it closes the screen
     * without setting a result.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    private void createPlan(String title) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", title);
        AVCloudApiUtils.rpcFunctionInBackground("createCustomStudyPlan", params, new FunctionCallback<StudyPlan>() {
            @Override
            public void done(StudyPlan object, AVException avException) {
                // Success needs both no exception and a plan object; if neither an exception nor a
                // plan arrives, the screen stays open with no message.
                if (null == avException && null != object) {
                    showToastInfo("创建成功");
                    Intent i = new Intent();
                    // The plan travels back as its string form under the studyPlan key, together
                    // with RESULT_OK.
                    i.putExtra("studyPlan", object.toString());
                    setResult(RESULT_OK, i);
                    finish();
                } else if (avException != null) {
                    int code = avException.getCode();
                    showToastInfo(avException.getMessage());
                    if (code == 2) {
                        //提升vip
                        ActivityRouterUtils.goVipActivity(CreatePlanActivity.this);
                    }
                }
            }
        });
    }

    private void createAndAdd(String title) {
        // Parameters are built in an anonymous HashMap subclass whose initializer captures the
        // effectively final title and the workId field.
        AVCloudApiUtils.rpcFunctionInBackground("createCustomStudyPlanAndAddWork", new HashMap<String, Object>() {
            {
                put("name", title);
                put("workId", workId);
            }
        }, new FunctionCallback<StudyPlan>() {
            @Override
            public void done(StudyPlan object, AVException avException) {
                // Here a missing exception alone counts as success, even if the returned plan is
                // null; no result is set before finishing.
                if (null == avException) {
                    ToastUtils.shortShowToast("加入成功");
                    finish();
                } else {
                    int code = avException.getCode();
                    ToastUtils.shortShowToast(avException.getMessage());
                    if (code == 2) {
                        //提升vip
                        ActivityRouterUtils.goVipActivity(CreatePlanActivity.this);
                    }
                }
            }
        });
    }

}
