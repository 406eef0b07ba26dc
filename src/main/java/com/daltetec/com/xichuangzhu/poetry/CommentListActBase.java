/*
 * Base activity for screens that let a user tip a post. doPay opens PayWayDialog with the amount
 * and the post, and the outcome comes back as an EventBus EventModel of type 100 for success or
 * 101 for failure, handled on the main thread. Activity results are passed on to the DispatchPay
 * made in onCreate, and onDestroy destroys it and ends the EventBus registration.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dispatch.DispatchPay;
import com.daltetec.com.xichuangzhu.dispatch.IDispatchPay;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.pay.PayWayDialog;
import com.daltetec.com.xichuangzhu.widget.CenterDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentListActBase extends XCZBaseFragmentActivity {

    private IDispatchPay dispatchPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatchPay = new DispatchPay(this, 1);
        // Paired with the unregister in onDestroy, so a subclass must call super in both to
        // receive events and stop receiving them.
        EventBus.getDefault().register(this);
    }
    public void doPay(int amount, LikePost likePost,String orderDesc) {
        // The amount goes as the money extra and the post as its toString text under post.
        startActivity(new Intent(CommentListActBase.this, PayWayDialog.class).putExtra("money",amount).putExtra("post",likePost.toString()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel eventModel) {
        L.i("onEvent", "event" + eventModel);
        switch (eventModel.type) {
            case 100:
                // On success the confirmation dialog shows first. refreshPayStatus is then called,
                // and it does nothing here, so subclasses can override it to update their own
                // state.
                showSuccessDialog();
                refreshPayStatus();
                break;
            case 101:
                // The event's object is cast to String, so a 101 event carrying any other type
                // throws ClassCastException.
                ToastUtils.shortShowToast("打赏失败，" + (String)eventModel.object);
                break;
        }
    }
    public void refreshPayStatus(){

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so DispatchPay can handle the responses to activities it started.
        if (dispatchPay != null)
            dispatchPay.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dispatchPay != null)
            dispatchPay.destroy();
        EventBus.getDefault().unregister(this);
    }

    private void showSuccessDialog() {
        final CenterDialog centerDialog = new CenterDialog(this,
                R.layout.createish_success_dialog, R.id.success_tick,
                R.id.mask_right, R.id.mask_left, R.id.tick_succ, "打赏成功!");
        centerDialog.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (centerDialog != null) {
                    centerDialog.dismiss();
                }
            }
        }, 1500);// 1.5秒后关闭对话框
    }
}
