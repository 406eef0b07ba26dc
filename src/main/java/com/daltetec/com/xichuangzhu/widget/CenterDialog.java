/*
 * Shows a centered success dialog that plays its tick and mask animations as soon as it is
 * constructed. The constructor loads the two animation resources, stores the layout and view ids,
 * and then calls initView, which sets the content, fills in the title and starts the animations on
 * the views found by those ids. onCreate runs later, when the dialog is first shown, and only sets
 * the window gravity and lets an outside touch dismiss the dialog.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class CenterDialog extends Dialog {
    private Context context;
    private AnimationSet mSuccessLayoutAnimSet;
    private Animation mSuccessBowAnim;
    private int layoutResID, viewId, viewIdR, viewIdL, titleId;
    private String title;

    public CenterDialog(Context context, int layoutResID, int viewId, int viewIdR, int viewIdL, int titleId, String title) {
        super(context, R.style.WinDialog);
        this.context = context;
        this.layoutResID = layoutResID;
        this.viewId = viewId;
        this.viewIdR = viewIdR;
        this.viewIdL = viewIdL;
        mSuccessBowAnim = AnimationUtils.loadAnimation(context, R.anim.success_bow_roate);
        // The cast requires the root of this animation resource to be a set; otherwise loading
        // throws ClassCastException.
        mSuccessLayoutAnimSet = (AnimationSet)AnimationUtils.loadAnimation(context, R.anim.success_mask_layout);
        this.titleId = titleId;
        this.title = title;
        // Must come after titleId and title are assigned, because initView reads them.
        initView();
    }

    private void initView() {
        setContentView(layoutResID);
        ((TextView) findViewById(titleId)).setText(title);
        final SuccessTickView stv = ((SuccessTickView) findViewById(viewId));
        final View successLeftMask = findViewById(viewIdR);
        final View successRightMask =    findViewById(viewIdL);

        stv.startTickAnim();
        // Only the first child animation of the set is played.
        successRightMask.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(0));
        successLeftMask.startAnimation(mSuccessBowAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
    }

}
