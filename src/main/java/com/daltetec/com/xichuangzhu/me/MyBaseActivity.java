/*
 * An activity base that adds no behaviour of its own; onCreate only passes the saved state on to
 * the inherited setup.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;

import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

public class MyBaseActivity extends XCZBaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
