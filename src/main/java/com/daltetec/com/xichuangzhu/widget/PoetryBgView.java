/*
 * Shows a background choice as an image inside a frame, and resizes and tints that frame to mark
 * it as selected. The constructor stores the resource id before inflating, because initView reads
 * it; an id of 0 shows a plain white background instead of an image. getBgSrc gives that id back.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.Utils;

public class PoetryBgView extends LinearLayout {
    private LinearLayout frame;
    private ImageView iv;
    private int res;
    private Context context;
    public PoetryBgView(Context context, int res) {
        super(context);
        this.context=context;
        this.res = res;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.poetrybg_layout, this);
        frame=findViewById(R.id.p_frame);
        iv=findViewById(R.id.p_iv);
        if (res!=0){
            iv.setImageResource(res);
        }else {
            iv.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        }
    }

    public void setPoSelect(boolean select){
        if (select){
            // A selected frame is 60 by 110 dp with the theme color behind it; an unselected one
            // is 50 by 90 dp with no background.
            frame.getLayoutParams().height=Utils.dip2px(context, 110);
            frame.getLayoutParams().width=Utils.dip2px(context, 60);
            frame.setBackgroundColor(context.getResources().getColor(R.color.app_theme_color));
        }else {
            frame.getLayoutParams().height=Utils.dip2px(context, 90);
            frame.getLayoutParams().width=Utils.dip2px(context, 50);
            frame.setBackground(null);
        }
    }

    public int getBgSrc() {
        return res;
    }
}
