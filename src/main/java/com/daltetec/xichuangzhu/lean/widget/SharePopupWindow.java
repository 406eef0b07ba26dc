package com.daltetec.xichuangzhu.lean.widget;

import android.widget.PopupWindow;

import com.umeng.analytics.social.UMSocialService;

public class SharePopupWindow extends PopupWindow {
    /**
     * Declared but never assigned or read in this class.
     */
    private UMSocialService umSocialService = null;
}
