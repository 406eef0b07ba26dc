/*
 * Login dispatcher whose constructor, doLoginForHw and onActivityResult all have empty bodies, so
 * calling them does nothing.
 */
package com.daltetec.com.xichuangzhu.dispatch;

import android.app.Activity;
import android.content.Intent;

import com.daltetec.com.xichuangzhu.utils.LoadingDialog;

public class DispatchLogin {

    public DispatchLogin(Activity context, LoadingDialog loadingDialog) {

    }


    public void doLoginForHw() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
