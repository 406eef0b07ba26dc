/*
 * Main screen built on BaseMainActivity; it supplies getLaunchImageForAndroid as its launch-image
 * value and turns the update check off.
 */
package com.daltetec.com.xichuangzhu;

import android.os.Bundle;
import android.view.View;

public class MainActivity extends BaseMainActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getLaunchImage() {
        return "getLaunchImageForAndroid";
    }

    @Override
    protected boolean needCheckUpdate() {
        return false;
    }
}
