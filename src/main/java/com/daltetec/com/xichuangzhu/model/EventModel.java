/*
 * Event message that pairs an int type code with an untyped payload; the constants are the
 * pay-success, pay-failure and login-success codes.
 */
package com.daltetec.com.xichuangzhu.model;

public class EventModel {

    public static final int TYPE_PAY_SUCCESS = 100;
    public static final int TYPE_PAY_FAIL = 101;
    public static final int TYPE_LOGIN_SUCCESS_HW = 200;
    public int type;
    public Object object;

    public EventModel(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    @Override
    public String toString() {
        return "EventModel{" +
                "type=" + type +
                ", object=" + object +
                '}';
    }
}
