package com.daltetec.xichuangzhu.lean.me;

import android.os.Bundle;

import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;

/**
 * Adds nothing yet to XCZBaseFragmentActivity; it exists as a shared parent for screens in this
 * package.
 */
public class MyBaseActivity extends XCZBaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
