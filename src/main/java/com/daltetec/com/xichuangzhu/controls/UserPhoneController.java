/*
 * Gate used before actions that need a bound phone number. It returns true only when
 * Utils.hasLogin reports a login and the current LeanCloud AVUser has a non-empty mobile number.
 * For a logged-in user without a number, it shows a dialog that can open ReceiveSmsCodeActivity
 * and returns false at once, without waiting for the dialog. When no one is logged in, it returns
 * false and shows nothing.
 */
package com.daltetec.com.xichuangzhu.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.login.ReceiveSmsCodeActivity;
import com.daltetec.com.xichuangzhu.utils.Utils;

public class UserPhoneController {
   public static boolean checkUserPhone(final Context context ) {
       if(Utils.hasLogin(context)){
           if(!TextUtils.isEmpty(AVUser.getCurrentUser().getMobilePhoneNumber())){
               return true;
           }else{
               // The dialog is non-blocking, so the user's choice never changes this call's
               // result; the caller must simply stop on false.
               new AlertDialog.Builder(context)
                       .setTitle("提示")
                       .setMessage("根据国家网络安全法要求，该操作需要完成手机绑定才能使用。")
                       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               dialog.dismiss();
                           }
                       }).setPositiveButton("前往绑定", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       // The intent carries the action BIND_PHONE_NUM and a "back" label extra for
                       // the SMS-code screen, started from the caller's context.
                       Intent intent = new Intent(context, ReceiveSmsCodeActivity.class);
                       intent.setAction("BIND_PHONE_NUM");
                       intent.putExtra("back", "返回");
                       context.startActivity(intent);
                   }
               }).show();

           }
       }

       // Reached both when not logged in and after the bind dialog is shown.
       return false;
   }
}
