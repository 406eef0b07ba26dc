/*
 * Abstract base for payment dispatchers. It defines the payType keys, requires doPay and destroy,
 * and gives onActivityResult an empty default.
 */
package com.daltetec.com.xichuangzhu.dispatch;

import android.content.Intent;

import java.util.Map;

public abstract class IDispatchPay {
    public  static final String PAY_XCZ = "xcz";

    public  static final String PAY_WX = "wx";

    public  static final String PAY_HW = "hw";

    public  static final String PAY_ALI = "ali";

    public abstract void doPay(Map<String,Object> payParams, String payType);

    public abstract void destroy();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
