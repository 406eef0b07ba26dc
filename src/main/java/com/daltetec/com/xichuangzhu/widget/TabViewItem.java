package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.Utils;

/**
 * One tab of a TabPageIndicator: its name, and an optional drop-down mark (showIV) for a tab that
 * opens a menu. show() draws it as the selected tab, hide() as an unselected one.
 */
public class TabViewItem extends LinearLayout {
    private final TextView name;
    private final ImageView iv;
    private boolean blue;

    public TabViewItem(Context context, String text) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = Utils.dip2px(context, 12);
        setPadding(pad, 0, pad, 0);
        name = new TextView(context);
        name.setText(text);
        name.setTextSize(15);
        addView(name);
        iv = new ImageView(context);
        iv.setImageResource(android.R.drawable.arrow_down_float);
        iv.setVisibility(GONE);
        addView(iv, new LayoutParams(Utils.dip2px(context, 12), Utils.dip2px(context, 12)));
        hide();
    }

    public void show() {
        setSelected(true);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        name.setTextColor(getResources().getColor(blue ? R.color.nav_blue : R.color.app_theme_color));
    }

    public void hide() {
        setSelected(false);
        name.setTypeface(Typeface.DEFAULT);
        name.setTextColor(getResources().getColor(R.color.color_8b));
    }

    public void showIV() {
        iv.setVisibility(VISIBLE);
    }

    public void hideIV() {
        iv.setVisibility(GONE);
    }

    /**
     * Selected colour of a tab with a menu: blue while it is selected, the theme colour otherwise.
     */
    public void setBlue(boolean blue) {
        this.blue = blue;
        if (blue) iv.setColorFilter(getResources().getColor(R.color.nav_blue));
        else iv.clearColorFilter();
    }
}
