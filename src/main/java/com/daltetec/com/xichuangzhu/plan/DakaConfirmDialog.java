/*
 * Bottom dialog for checking in a study plan work, showing the work's author and title. Before
 * check-in, the button calls the studyWorkOfStudyPlan cloud function with the work's object id and
 * shows a loading dialog meanwhile. On success it closes both dialogs and notifies the listener.
 * When the work is already studied, the same button becomes a share button that closes the dialog
 * and opens PlanShareActivity with the work's string form.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;

/**
 * 学习作品打卡提示框
 */
public class DakaConfirmDialog extends Dialog {
    private Context context;
    private StudyPlanWork studyPlanWork;
    private TextView msg, title, cancel, daka;
    private LoadingDialog loadingDialog;

    /**
     * Content is inflated here in the constructor, so the views exist before show; window sizing
     * waits for onCreate, where the window attributes are applied.
     */
    public DakaConfirmDialog(Context context, StudyPlanWork studyPlanWork) {
        super(context, R.style.AlertChooser);
        this.context = context;
        this.studyPlanWork = studyPlanWork;
        loadingDialog = new LoadingDialog(context);
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Stretches the dialog to the full screen width reported by Utils and pins it to the
        // bottom edge with no vertical offset.
        WindowManager.LayoutParams lp = window.getAttributes();
        int width = Utils.getScreenWidth(context);
        lp.width = width;
        lp.gravity = Gravity.BOTTOM;
        lp.y = 0;
        window.setAttributes(lp);
    }

    /**
     * Optional; set through setDakaListener and called only after a successful check-in.
     */
    DaKadaListener dakaListener;

    private void initView() {
        setContentView(R.layout.daka_dialog_layout);
        msg = (TextView) findViewById(R.id.daka_msg);
        title = (TextView) findViewById(R.id.daka_title);
        daka = (TextView) findViewById(R.id.daka_btn);
        cancel = (TextView) findViewById(R.id.daka_cancel);
        title.setText(studyPlanWork.getWorks().getAuthor() + " 《" + studyPlanWork.getWorks().getTitle() + "》");
        //已经打卡
        if (studyPlanWork.getStudied()) {
            msg.setText("打卡成功！");
            daka.setText("分享");
        }
        daka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (studyPlanWork.getStudied()) {
                    //跳转分享页面
                    dismiss();
                    // The scene transition is offered only from Lollipop on, and its cast requires
                    // the dialog's context to be an Activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        context.startActivity(new Intent(context, PlanShareActivity.class)
                                .putExtra("work", studyPlanWork.getWorks().toString())
                                , ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
                    } else {
                        context.startActivity(new Intent(context, PlanShareActivity.class)
                                .putExtra("work", studyPlanWork.getWorks().toString())
                        );
                    }
                } else {
                    //打卡
                    doDaka();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void doDaka() {
        //打卡
        loadingDialog.show();
        AVCloudApiUtils.rpcFunctionInBackground("studyWorkOfStudyPlan", new HashMap<String, Object>() {
            {
                // The request sends only the work's object id.
                put("studyPlanWorkId", studyPlanWork.getObjectId());
            }
        }, new FunctionCallback<StudyPlan>() {
            @Override
            public void done(StudyPlan object, AVException avException) {
                if (null == avException && null != object) {
                    dakaSucess();
                } else {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void dakaSucess() {
        // Closes the loading dialog before the confirm dialog, then tells the listener, which may
        // be null.
        loadingDialog.dismiss();
        dismiss();
        if (null != dakaListener)
            dakaListener.daka();
    }

    public void setDakaListener(DaKadaListener dakaListener) {
        this.dakaListener = dakaListener;
    }

    public static interface DaKadaListener {
        void daka();
    }
}
