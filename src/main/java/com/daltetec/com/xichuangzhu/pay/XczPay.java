/*
 * Runs a payment for one business type in two cloud steps: a prepare function creates an order,
 * the WeChat or Alipay client collects payment, and a verify function confirms it by the order
 * number. The WeChat result arrives later as a broadcast to the receiver registered in the
 * constructor, while Alipay's result comes back directly from its blocking pay call. outtradeno
 * and outtradeno_ali carry the pending order number from the prepare step to the verify step and
 * are cleared once it is used. Outcomes are posted on EventBus as EventModel 100 for success or
 * 101 for failure, and destroy must be called to unregister the receiver.
 */
package com.daltetec.com.xichuangzhu.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.alipay.sdk.app.PayTask;
import com.daltetec.com.xichuangzhu.dispatch.DispatchPay;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.pay.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valdafen.commonlib.api.AVCloudApiUtils;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 封装支付
 */
public class XczPay {
    
    /**
     * The business type picks which cloud function names are used; BUS_TYPE_VIP has no branch in
     * the name lookups, so it maps to empty names.
     */
    public static final int BUS_TYPE_VIP = 0;    //vip
    public static final int BUS_TYPE_TIPPING = 1;   //打赏
    public static final int BUS_TYPE_RECHARGE = 2;  //充值
    public static final int BUS_TYPE_BOOK = 3;      //购书
    public static final int BUS_TYPE_BOOK_COLLECTION = 4; //购买书集


    /**
     * The WeChat payment result must be broadcast with this action and an int extra "code" for
     * MyPayReceiver to handle it.
     */
    private final String PAY_ACTION = "com.xichuangzhu.wxpay";
    private MyPayReceiver mPayReceiver;
    private static final String TAG = "XczPay";
    private IWXAPI iwxapi;
    private PayReq req;
    private Activity mActivity;
    private int mBusType;
    /**
     * Holds the WeChat order number between the prepare step and the broadcast; null means no
     * WeChat order is pending.
     */
    private String outtradeno;
    /**
     * Holds the Alipay order number from prepare until verifyAliPay uses it and clears it.
     */
    private String outtradeno_ali;
    private LoadingDialog loadingDialog;


    /**
     * The receiver is registered here, so every instance needs a matching destroy call.
     */
    public XczPay(Activity activity, int type) {
        mActivity = activity;
        mBusType = type;
        loadingDialog = new LoadingDialog(activity);
        init();
    }
    
    private void init() {
        //注册到微信
        iwxapi = WXAPIFactory.createWXAPI(mActivity, DispatchPay.WX_APP_ID, false);
        IntentFilter filer = new IntentFilter();
        filer.addAction(PAY_ACTION);
        mPayReceiver = new MyPayReceiver();
        mActivity.registerReceiver(mPayReceiver, filer);
    }

    /**
     * 准备方法
     */
    private String getPreparedMethod(String payChannel) {
        // For example, BUS_TYPE_BOOK with "wx" yields getBuyBookWechatPrepayId; any other channel,
        // or a type with no branch, falls through to the empty name.
        if (mBusType == BUS_TYPE_RECHARGE) {
            if ("wx".equals(payChannel)) return "getRechargeWechatPrepayId";
            else if ("ali".equals(payChannel)) return "getRechargeAlipayOrderString";
        } else if (mBusType == BUS_TYPE_TIPPING) {
            if ("wx".equals(payChannel)) return "getTippingWechatPrepayId";
            else if ("ali".equals(payChannel)) return "getTippingAlipayOrderString";
        } else if (mBusType == BUS_TYPE_BOOK) {
            if ("wx".equals(payChannel)) return "getBuyBookWechatPrepayId";
            else if ("ali".equals(payChannel)) return "getBuyBookAlipayOrderString";
        } else if (mBusType == BUS_TYPE_BOOK_COLLECTION) {
            if ("wx".equals(payChannel)) return "getBuyBookCollectionWechatPrepayId";
            else if ("ali".equals(payChannel)) return "getBuyBookCollectionAlipayOrderString";
        }
        return "";
    }

    /**
     * 验证方法
     */
    private String getVerifyMethod(String payChannel) {
        // This mirrors getPreparedMethod branch for branch, so the verify function always matches
        // the function that created the order.
        if (mBusType == BUS_TYPE_RECHARGE) {
            if ("wx".equals(payChannel)) return "verifyRechargeByWechat";
            else if ("ali".equals(payChannel)) return "verifyRechargeByAlipay";
        } else if (mBusType == BUS_TYPE_TIPPING) {
            if ("wx".equals(payChannel)) return "verifyWechatTippingResult";
            else if ("ali".equals(payChannel)) return "verifyAlipayTippingResult";
        } else if (mBusType == BUS_TYPE_BOOK) {
            if ("wx".equals(payChannel)) return "verifyWechatBuyBookResult";
            else if ("ali".equals(payChannel)) return "verifyAlipayBuyBookResult";
        } else if (mBusType == BUS_TYPE_BOOK_COLLECTION) {
            if ("wx".equals(payChannel)) return "verifyWechatBuyBookCollectionResult";
            else if ("ali".equals(payChannel)) return "verifyAlipayBuyBookCollectionResult";
        }
        return "";
    }
    
    
    /**
     * 使用西窗币的方式
     */
    public String getXczMethod() {
        // Only tipping has a coin function; every other type, recharge included, gets an empty
        // name.
        if (mBusType == BUS_TYPE_TIPPING) {
            return "tippingByCoins";
        } else if (mBusType == BUS_TYPE_RECHARGE) {
            return "";
        } else return "";
    }

    /**
     * 调起微信支付
     */
    public void doPayForWx(Map<String, Object> params) {
        // The prepare response must contain mchId, prepayId, nonceStr and outTradeNo; a missing
        // map or any error only shows a toast.
        AVCloudApiUtils.callFunctionInBackground(getPreparedMethod("wx"), params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap stringObjectMap, AVException e) {
                if (e != null || stringObjectMap == null) {
                    ToastUtils.shortShowToast("请求失败");
                    L.e(TAG, "pay--e" + e);
                } else {
                    req = new PayReq();
                    req.appId = DispatchPay.WX_APP_ID;  // APP ID
                    req.partnerId = (String) stringObjectMap.get("mchId"); //// 微信支付分配的商户号
                    req.prepayId = (String) stringObjectMap.get("prepayId"); //// 预支付交易会话ID
                    req.nonceStr = (String) stringObjectMap.get("nonceStr"); //32位内的随机串，防重发。
                    req.packageValue = "Sign=WXPay";  //固定值
                    // The timestamp is in seconds, so a millisecond value of 1234567890123 becomes
                    // "1234567890".
                    req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000L);
                    // The signature is computed last because it covers the fields set above it.
                    req.sign = Utils.getSign(req);
                    // The order number is stored before the client opens, so it is ready when the
                    // result broadcast arrives.
                    outtradeno = (String) stringObjectMap.get("outTradeNo");
                    sendReq();
                }
            }
        });
    }

    /**
     * 调起微信客户端
     */
    private void sendReq() {
        // The app is registered with WeChat on every send, just before the request is handed over.
        iwxapi.registerApp(DispatchPay.WX_APP_ID);
        iwxapi.sendReq(req);
    }

    /**
     * 微信支付成功，传值后台
     */

    private void verifyWxPay() {
        L.i(TAG, "verifyWxPay:" + outtradeno);
        // With no pending order, for example after a repeated broadcast, the call does nothing.
        if (outtradeno == null) return;
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("outTradeNo", outtradeno);
        // Both "channel" and "app" carry the same app key.
        params.put("channel", AppUtils.getAppKey());
        params.put("app", AppUtils.getAppKey());
        AVCloudApiUtils.rpcFunctionInBackground(getVerifyMethod("wx"), params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                L.i(TAG, "verifyWxPay" + o + " , " + e);
                // The order number is cleared before the result is checked, so a second broadcast
                // cannot verify the same order twice.
                outtradeno = null;
                loadingDialog.dismiss();
                if (e == null) {
                    //支付成功
                    paySuccess();
                } else {
                    payFailed(e.getCode() + ":" + e.getMessage());
                }
            }
        });
    }
    

    /**
     * -------------------------------------------ali-------------------------------------------
     */
    public void doPayForAli(Map<String, Object> params) {
        // The prepare response must carry a non-empty orderString and an outTradeNo.
        AVCloudApiUtils.callFunctionInBackground(getPreparedMethod("ali"), params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e != null || o == null) {
                    ToastUtils.shortShowToast("请求失败");
                    return;
                }
                HashMap resMap = (HashMap) o;
                final String orderInfo = (String) resMap.get("orderString");
                if (TextUtils.isEmpty(orderInfo)) {
                    ToastUtils.shortShowToast("参数错误");
                    return;
                }
                outtradeno_ali = (String) resMap.get("outTradeNo");
                // payV2 blocks until the Alipay flow ends, so it runs on a new thread rather than
                // the callback's thread.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(mActivity);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        handleAliRes(result);
                    }
                };

                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        });
    }

    /**
     * This is called on the pay thread, so it switches to the UI thread before showing toasts or
     * starting verification.
     */
    private void handleAliRes(final Map res) {
        if (mActivity == null) return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayResult payResult = new PayResult(res);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                L.i(TAG, "handleAliRes" + resultStatus);
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    verifyAliPay();
                } else {
                    payFailed(resultStatus);
                }
            }
        });
    }


    /**
     * 支付宝支付成功后请求
     */
    private void verifyAliPay() {
        // verifyAliPay returns silently when no Alipay order is pending, without showing a dialog
        // or posting an event.
        if (outtradeno_ali == null) return;
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("outTradeNo", outtradeno_ali);
        params.put("app", AppUtils.getAppKey());
        AVCloudApiUtils.rpcFunctionInBackground(getVerifyMethod("ali"), params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                L.i(TAG, "verifyAliPay" + e);
                loadingDialog.dismiss();
                outtradeno_ali = null;
                if (e == null) {
                    paySuccess();
                } else {
                    // The error code and message are joined with a full-width colon here, unlike
                    // the WeChat path.
                    payFailed(e.getCode() + "：" + e.getMessage());
                }
            }
        });
    }


    /**
     * 使用西窗币支付
     */
    public void doPayForXcz(Map<String, Object> params) {
        // Coin payment skips the prepare and verify steps: the single cloud call settles the
        // payment, and it posts the same 100 and 101 events.
        AVCloudApiUtils.callFunctionInBackground(getXczMethod(), params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                L.i("pay--" + e);
                if (e == null) {
                    //验证成功
                    EventBus.getDefault().post(new EventModel(100, null));
                    // After a successful coin payment, the current user is refreshed from the
                    // server so local user data picks up the change.
                    AVCloudApiUtils.refreshInBackground(AVUser.getCurrentUser(), null);
                } else {
                    EventBus.getDefault().post(new EventModel(101, null));
                    ToastUtils.shortShowToast(e.getMessage());
                }
            }
        });
    }

    /**
     * Listeners tell the outcome apart by the code: 100 means success, and 101, sent by payFailed,
     * carries the message.
     */
    private void paySuccess() {
        EventBus.getDefault().post(new EventModel(100, null));
    }       
    
    private void payFailed(String msg) {
        ToastUtils.shortShowToast("支付失败，" + msg);
        EventBus.getDefault().post(new EventModel(101, msg));
    }
    


    /**
     * 销毁广播
     */
    public void destroy() {
        // The receiver is registered in the constructor, so this is never null after construction.
        if (mPayReceiver != null) {
            mActivity.unregisterReceiver(mPayReceiver);
        }
    }

    
    /**
     * 广播
     */
    private class MyPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "code" extra defaults to 0 and is therefore treated as success, which then
            // depends on a pending order number.
            if (intent != null && intent.getAction().equals(PAY_ACTION)) {
                if (intent.getIntExtra("code", 0) == 0) {
                    L.i(TAG, "wx pay--00");
                    //支付成功
                    verifyWxPay();
                } else {
                    L.i(TAG, "wx pay--11");
                    // On failure or cancel, the pending number is dropped, so a later success
                    // broadcast for this order does nothing.
                    outtradeno = null;
                    //支付失败或取消
                }
            }
        }
    }
}
