/*
 * Builds the chip entirely in code. Mode 1 shows the add label; every other mode shows "#text".
 * Only mode 0 adds the delete icon, whose click is forwarded to the listener, so mode 2 would give
 * "#text" with no delete mark.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.Utils;

/**
 * Tag chip of the post editors. Mode 0 shows "#name" with a delete mark that reports to the
 * DeleteTagListener; mode 1 is the "add tag" button (the caller sets its click).
 */
public class TagView extends LinearLayout {
    private DeleteTagListener listener;

    public interface DeleteTagListener {
        void delete();
    }

    public TagView(Context context, String text, int mode) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp at the sides and 4 dp at the top and bottom.
        int pad = Utils.dip2px(context, 8);
        setPadding(pad, pad / 2, pad, pad / 2);
        TextView name = new TextView(context);
        name.setTextColor(getResources().getColor(R.color.app_theme_color));
        name.setText(mode == 1 ? "+ 添加话题" : "#" + text);
        addView(name);
        if (mode == 0) {
            ImageView del = new ImageView(context);
            del.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            del.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks made before setTagListener is called are ignored.
                    if (listener != null) listener.delete();
                }
            });
            // The delete icon is an 18 dp square.
            addView(del, new LayoutParams(Utils.dip2px(context, 18), Utils.dip2px(context, 18)));
        }
    }

    public void setTagListener(DeleteTagListener listener) {
        this.listener = listener;
    }
}
