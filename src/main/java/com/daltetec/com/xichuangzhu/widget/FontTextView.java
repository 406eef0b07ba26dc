/*
 * A TextView whose two no-argument methods apply one of two typefaces held by the application
 * singleton. Neither runs on construction, so a caller must invoke setTypeface() or
 * setPoetryTypeface() itself to switch the font.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

public class FontTextView extends TextView {
    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontTextView(Context context) {
        super(context);
    }
    public void setTypeface(){
        setTypeface(XichuangzhuApplication.getInstance().getTypeface());
    }
    public void setPoetryTypeface(){
        setTypeface(XichuangzhuApplication.getInstance().getPoetryTypeface());
    }

}
