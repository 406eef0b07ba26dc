/*
 * Empty subclass of XCZBaseFragmentActivity that adds no behaviour.
 */
package com.daltetec.com.xichuangzhu.books;

import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

public class BookBaseActivity extends XCZBaseFragmentActivity {

}
