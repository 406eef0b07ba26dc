/*
 * Carries out membership payment by three routes: WeChat Pay, Alipay and coins. goPay opens a
 * MemberShipDialog with the final price, which is the gap price when an active regular member buys
 * premium. The chosen route asks a cloud function for an order, and for WeChat and Alipay the
 * result is verified server-side by out-trade number. WeChat results arrive through a broadcast
 * receiver registered in onCreate and unregistered in onDestroy. Alipay results are posted to
 * mHandler as message 1, and vertifyAliPay overrides the parent's hook. Every successful route
 * ends in showSuccToast, which picks a message from vipType and isPremium and then calls
 * paySuccessBase.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.alipay.sdk.app.PayTask;
import com.daltetec.com.xichuangzhu.dispatch.DispatchPay;
import com.daltetec.com.xichuangzhu.model.VipProductInfo;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valdafen.commonlib.api.AVCloudApiUtils;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class VipIntroduceActivity extends VipCommonBaseActivity {

    // 支付相关
    private IWXAPI iwxapi;
    private PayReq req;
    /**
     * WeChat order number, held from the prepay response until the broadcast arrives. It is
     * cleared after verification or a failed payment; null makes vertifyPay a no-op.
     */
    private String outtradeno;
    /**
     * Alipay order number, stored before the payment thread starts and cleared once verification
     * returns.
     */
    private String outtradeno_ali;
    private MyPayReceiver receiver;

    /**
     * Remembered from the product chosen in goPay, because the payment callbacks and showSuccToast
     * no longer have the product.
     */
    private boolean isPremium;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 微信支付
        iwxapi = WXAPIFactory.createWXAPI(this, DispatchPay.WX_APP_ID, false);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xichuangzhu.wxpay");
        receiver = new MyPayReceiver();
        registerReceiver(receiver, intentFilter);
    }


    @Override
    public void goPay(VipProductInfo productInfo) {

        isPremium = productInfo.isPremium;
        // Example: vipType 1 (active regular) buying a premium product gives isGap true and
        // getFinalPrice(true). A premium member (4) or a non-member (0) gives false.
        boolean isGap = vipType == 1 && productInfo.isPremium;
        MemberShipDialog dialog = new MemberShipDialog(this, productInfo.getFinalPrice(isGap));
        dialog.setPayListener(new MemberShipDialog.DoPayListener() {
            @Override
            public void doPay(int from) {
                // Dialog choice 0 is WeChat Pay, 1 is Alipay, and any other value pays with coins.
                // All three send the same months, price and premium flag.
                if (from == 0) {
                    getPrepayID(productInfo.months, productInfo.getFinalPrice(isGap), isPremium);
                } else if (from == 1) {
                    aliPay(productInfo.months, productInfo.getFinalPrice(isGap), isPremium);
                } else {
                    changePay(productInfo.months, productInfo.getFinalPrice(isGap), isPremium);
                }
            }
        });
        dialog.show();
    }


    /**
     * Requests a WeChat prepay order for the given months, price, app channel key and premium
     * flag, then builds a PayReq from the response and sends it to the WeChat app.
     */
    private void getPrepayID(int month, int price,boolean isPremium) {
        Map<String, Object> features = new HashMap<>();
        features.put("months", month);
        features.put("price", price);
        features.put("channel", AppUtils.getAppKey());
        features.put("isPremium",isPremium);
        AVCloudApiUtils.callFunctionInBackground("getMembershipChargeWechatPrepayId", features, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap o, AVException e) {
                if (e == null && o != null) {
                    req = new PayReq();
                    req.appId = DispatchPay.WX_APP_ID;
                    req.partnerId = (String) o.get("mchId");
                    req.prepayId = (String) o.get("prepayId");
                    req.nonceStr = (String) o.get("nonceStr");
                    req.packageValue = "Sign=WXPay";
                    // The timestamp is in whole seconds: for example, 1700000000123 ms becomes
                    // "1700000000".
                    req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                    // Signed after every other field of the request has been filled in.
                    req.sign = Utils.getSign(req);
                    // Stored before sendReq, so the broadcast receiver has an order number to
                    // verify when the payment result comes back.
                    outtradeno = (String) o.get("outTradeNo");
                    sendReq();
                } else {
                    showToastInfo("请求失败");
                    L.e("pay--e" + e);
                }
            }
        });
    }

    private void sendReq() {
        L.e("pay--send--");
        iwxapi.registerApp(DispatchPay.WX_APP_ID);
        iwxapi.sendReq(req);
    }

    private void vertifyPay() {
        // The null guard skips verification when no order is pending; the number is cleared
        // whatever the outcome, so one order is verified at most once.
        if (outtradeno == null) {
            return;
        }
        Map<String, String> features = new HashMap<>();
        features.put("outTradeNo", outtradeno);
        AVCloudApiUtils.rpcFunctionInBackground("verifyMembershipWechatCharge", features, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                L.i("pay--ver" + e);
                outtradeno = null;
                if (e == null) {
                    showSuccToast();
                } else {
                    showToastInfo("系统异常");
                }
            }
        });
    }


    /**
     * Asks the cloud for an Alipay order string, then runs the blocking PayTask.payV2 call on a
     * new thread, since it must not run on the main thread. The result map goes to mHandler as
     * message 1.
     */
    private void aliPay(int month, int price, boolean isPremium) {
        Map<String, Object> features = new HashMap<>();
        features.put("months", month);
        features.put("price", price);
        features.put("isPremium",isPremium);
        AVCloudApiUtils.callFunctionInBackground("getMembershipChargeAlipayOrderString", features, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                L.e("pay--11--" + o);
                if (e == null && o != null) {
                    // 订单信息
                    final String orderInfo = (String) ((HashMap) o).get("orderString");
                    // An empty order string stops here, before any order number is stored.
                    if (TextUtils.isEmpty(orderInfo)) {
                        ToastUtils.shortShowToast("参数错误");
                        return;
                    }
                    outtradeno_ali = (String) ((HashMap) o).get("outTradeNo");
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(VipIntroduceActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    new Thread(payRunnable).start();
                } else {
                    ToastUtils.longShowToast("请求失败");
                    L.e("pay--e" + e);
                }
            }
        });
    }


    @Override
    protected void vertifyAliPay() {
        // Same null guard and clear-after-reply pattern as the WeChat verification.
        if (outtradeno_ali == null) {
            return;
        }
        Map<String, String> features = new HashMap<>();
        features.put("outTradeNo", outtradeno_ali);
        AVCloudApiUtils.rpcFunctionInBackground("verifyMembershipAlipayCharge", features, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                L.i("pay--ver" + e);
                outtradeno_ali = null;
                if (e == null) {
                    showSuccToast();
                } else {
                    showToastInfo("系统异常");
                }
            }
        });
    }


    /**
     * Coin payment has no separate verification step: success is judged only by the absence of an
     * AVException. The price arrives here as a float.
     */
    private void changePay(int months, float price, boolean isPremium) {
        Map<String, Object> features = new HashMap<>();
        features.put("months", months);
        features.put("price", price);
        features.put("client", "android");
        features.put("isPremium",isPremium);
        AVCloudApiUtils.callFunctionInBackground("membershipChargeByCoins", features, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                L.i("pay--" + e);
                if (e == null) {
                    showSuccToast();
                } else {
                    showToastInfo("系统异常");
                }
            }
        });
    }

    private void showSuccToast() {

        // vipType still holds the state from before the purchase, because paySuccessBase updates
        // it only after this. Example: an active regular member (1) buying premium sees "升级成功!"; a
        // lifetime or premium member (3 or 4) always sees "续费成功!".
        if (vipType == 0) {//初次购买
            if (isPremium){
                showSuccessDialog("恭喜您成为高级会员!");
            }else{
                showSuccessDialog("恭喜您成为会员!");
            }
        } else if (vipType == 1 || vipType == 2) {//升级或续费
            if (isPremium){
                showSuccessDialog("升级成功!");
            } else{
                showSuccessDialog("续费成功!");
            }
        } else {
            showSuccessDialog("续费成功!");
        }

        paySuccessBase();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against onCreate failing before the receiver was registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private class MyPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "code" of 0 triggers server verification, and a missing extra also reads as 0; any
            // other code drops the pending order number without verifying it.
            if (intent != null && intent.getAction().equals("com.xichuangzhu.wxpay")) {
                int code = intent.getIntExtra("code", 0);
                if (code == 0) {
                    L.i("pay--00");
                    vertifyPay();
                } else {
                    L.i("pay--11");
                    outtradeno = null;
                }
            }
        }
    }

    @Override
    protected String getSchema() {
        return "xczapp://com.valdafen/vip";
    }
}
