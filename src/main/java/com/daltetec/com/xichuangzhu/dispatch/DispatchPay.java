/*
 * Routes a payment request to the XczPay method for the wx, ali or xcz channel and releases XczPay
 * on destroy. Any other payType, including PAY_HW, is ignored.
 */
package com.daltetec.com.xichuangzhu.dispatch;

import android.app.Activity;

import com.daltetec.com.xichuangzhu.pay.XczPay;

import java.util.Map;

/**
 * 文件描述：支付分发器，管理多条支付渠道
 */
public class DispatchPay extends IDispatchPay{
    private XczPay xczPay;
    public static String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * The from value is passed on to the XczPay that performs every payment.
     */
    public DispatchPay(Activity context,int from) {
        xczPay = new XczPay(context,from);
    }

    @Override
    public void doPay(Map<String,Object> payParams, String payType) {

        // Calling equals on the constant means a null payType simply matches no branch, so no
        // payment call is made.
        if (PAY_WX.equals(payType)) {
            xczPay.doPayForWx(payParams);
        } else if (PAY_ALI.equals(payType)) {
            xczPay.doPayForAli(payParams);
        } else if (PAY_XCZ.equals(payType)) {
            xczPay.doPayForXcz(payParams);
        }
    }

    @Override
    public void destroy() {
        if (xczPay != null) {
            xczPay.destroy();
        }
    }
}
