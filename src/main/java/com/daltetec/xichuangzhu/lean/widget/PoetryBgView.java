/*
 * A background thumbnail that shows the given drawable, or plain white when the resource id is 0,
 * inside a frame that setPoSelect enlarges and tints when selected.
 */
package com.daltetec.xichuangzhu.lean.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.utils.Utils;

public class PoetryBgView extends LinearLayout {
    private Context context;
    private int res;
    private ImageView iv;
    private LinearLayout frame;

    public PoetryBgView(Context context,int res) {
        super(context);
        this.context = context;
        this.res = res;
        initView();
    }

    private void initView(){
        LayoutInflater.from(context).inflate(R.layout.poetrybg_layout,this);
        frame = findViewById(R.id.p_frame);
        iv = findViewById(R.id.p_iv);
        // A resource id of 0 means no image, so the view gets a white background instead.
        if (res!=0){
            iv.setImageResource(res);
        }else{
            iv.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        }
    }

    public void setPoSelect(boolean b){
        if (b){
            // Selected, the frame is 60x110dp with the theme color; unselected, it is 50x90dp with
            // no background. The layout params are edited in place without a requestLayout call
            // here.
            frame.getLayoutParams().height = Utils.dip2px(context,110);
            frame.getLayoutParams().width = Utils.dip2px(context,60);
            frame.setBackgroundColor(context.getResources().getColor(R.color.app_theme_color));
        }else{
            frame.getLayoutParams().height = Utils.dip2px(context,90);
            frame.getLayoutParams().width = Utils.dip2px(context,50);
            frame.setBackground(null);
        }
    }

    /**
     * Returns the resource id given at construction, 0 for the white background.
     */
    public int getBgSrc() {
        return res;
    }
}
