/*
 * A tab item that inflates an icon and a label into itself and fills them from the main_tab
 * styleable attributes read in the constructor. setChecked toggles the icon's selected state and
 * switches the label between the blue and grey colours, so a parent can mark one tab as active.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class MainTabView extends LinearLayout{
  private Context context;
  private ImageView btn;
    private TextView tv;
    private String tabName;
    private Drawable tabRes;
    private int index;

    public MainTabView(Context context, AttributeSet attrs) {
  super(context, attrs);
  this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.main_tab);
        // Attributes are read by index within main_tab: 2 is the name, 1 the icon, and 0 an int
        // defaulting to 0. The array is recycled right after these reads.
        tabName = typedArray.getString(2);
        tabRes = typedArray.getDrawable(1);
        index = typedArray.getInt(0,0);
        typedArray.recycle();
        initView();
    }

    private void initView() {
   inflate(context, R.layout.main_tab_layout,this);
            btn = findViewById(R.id.main_rad);
            tv = findViewById(R.id.main_txt);
            tv.setText(tabName);
            btn.setImageDrawable(tabRes);
            // The label starts in the unchecked grey, matching setChecked(false).
            tv.setTextColor(getResources().getColor(R.color.c_a7a7a7));
    }
    public void setChecked(boolean checked){
      btn.setSelected(checked);
      tv.setTextColor(checked?getResources().getColor(R.color.nav_blue): getResources().getColor(R.color.c_a7a7a7));
    }
}
