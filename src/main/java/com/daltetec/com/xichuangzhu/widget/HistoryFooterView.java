/*
 * A plain text view with 15dp padding on every side; setContent and setGrivaty pass straight
 * through to setText and setGravity.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.utils.Utils;

/**
 * Footer row of the search history list ("无搜索历史" / "清空记录").
 */
public class HistoryFooterView extends TextView {

    public HistoryFooterView(Context context) {
        super(context);
        int pad = Utils.dip2px(context, 15);
        setPadding(pad, pad, pad, pad);
    }

    public void setContent(String content) {
        setText(content);
    }

    public void setGrivaty(int gravity) {
        setGravity(gravity);
    }
}
