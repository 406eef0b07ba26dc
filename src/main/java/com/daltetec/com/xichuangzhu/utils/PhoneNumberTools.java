package com.daltetec.com.xichuangzhu.utils;

public class PhoneNumberTools {
    // Every number is currently accepted.
    public static boolean verifyPhoneNumber(String number){
        return true;
    }

}
