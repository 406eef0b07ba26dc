/*
 * Plain holder for a VIP gap offer with its month count, charge flag, price and message.
 */
package com.daltetec.com.xichuangzhu.model;

public class VipGapInfo {

    public int months;
    public boolean canCharge;
    public int price;
    public String message;

    @Override
    public String toString() {
        // Prints all four fields.
        return "VipGapInfo{" +
                "months=" + months +
                ", canCharge=" + canCharge +
                ", price=" + price +
                ", message='" + message + '\'' +
                '}';
    }
}
