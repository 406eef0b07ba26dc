/*
 * LeanCloud object for the "RechargeRecord" class, exposing the payment method and the raw coins
 * value.
 */
package com.daltetec.com.xichuangzhu.vip.models;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

/**
 * 充值记录
 */
@AVClassName("RechargeRecord")
public class RechargeRecord extends AVObject {
    public String getPayment() {
        return getString("payment");
    }
    public Object getCoins() {
        return get("coins");
    }


}
