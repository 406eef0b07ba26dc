/*
 * Inflates a tab layout holding an icon and a label and fills them from XML attributes. setChecked
 * switches both between selected and unselected looks.
 */
package com.daltetec.xichuangzhu.lean.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;

public class MainTabView extends LinearLayout{
    private String tabName;
    private Drawable tabRes;
    private ImageView btn;
    private Context context;
    private int index;
    private TextView tv;
    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes are read by index in the main_tab styleable: 2 is the label, 1 the icon and 0
        // the index (default 0). Reordering that styleable changes what each read returns.
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.main_tab);
        tabName = a.getString(2);
        tabRes = a.getDrawable(1);
        index = a.getInt(0,0);
        a.recycle();
        initView();
    }

    private void initView(){
        LayoutInflater.from(context).inflate(R.layout.main_tab_layout,this);
        btn = (ImageView) findViewById(R.id.main_rad);
        tv = (TextView) findViewById(R.id.main_txt);
        tv.setTextColor(getResources().getColor(R.color.c_a7a7a7));
        tv.setText(tabName);
        btn.setImageDrawable(tabRes);
    }

    public void setChecked(boolean isChecked){
        btn.setSelected(isChecked);
        // The icon changes through its selected state, so only a drawable with state variants
        // shows a difference. The text switches between two colors.
        tv.setTextColor(isChecked?getResources().getColor(R.color.nav_blue):getResources().getColor(R.color.c_a7a7a7));
    }


}
