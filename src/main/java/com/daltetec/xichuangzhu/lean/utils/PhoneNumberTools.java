package com.daltetec.xichuangzhu.lean.utils;

public class PhoneNumberTools {
    // Every number is currently accepted.
    public static boolean verifyPhoneNumber(String number){
        return true;
    }

}
