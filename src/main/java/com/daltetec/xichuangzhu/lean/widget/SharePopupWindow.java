/*
 * Empty PopupWindow subclass; it adds no members or behavior.
 */
package com.daltetec.xichuangzhu.lean.widget;

import android.widget.PopupWindow;

public class SharePopupWindow extends PopupWindow {
}
