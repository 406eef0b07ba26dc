/*
 * Shows a font list in a dialog docked to the bottom of the screen, at full width and three fifths
 * of the screen height. Builder creates the dialog and its ListView up front. showItem binds a
 * FontAdapter over the given fonts, attaches the click listener and shows the dialog. Each row's
 * marks are computed in getView from the Font's flags and, for the in-use check, from the context
 * and the poem/quote switch.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

/**
 * Bottom sheet that lists the app's fonts for poems (isPoetry) or for quotes, built and shown
 * through Builder: preview, VIP / price / bought marks, a check on the font in use and a download
 * mark on fonts not yet on the device.
 */
public class TextFontDialog extends Dialog {
    private Context context;

    protected TextFontDialog(Context context) {
        super(context, R.style.AlertChooser);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = Utils.getScreenWidth(context);
        layoutParams.gravity = Gravity.BOTTOM;
        // A 2000px-tall screen gives a 1200px-high sheet.
        layoutParams.height = Utils.getScreenHeight(context) * 3 / 5;
        layoutParams.y = 0;
        dialogWindow.setAttributes(layoutParams);
    }

    public static class Builder {
        private Context context;
        private boolean isPoetry;
        private TextFontDialog chooser;
        private ListView menuList;

        public Builder(Context context, boolean isPoetry) {
            // The dialog is created here but not shown; its window size and gravity are applied in
            // onCreate, which runs the first time show() is called.
            this.chooser = new TextFontDialog(context);
            this.context = context;
            this.isPoetry = isPoetry;
            menuList = new ListView(context);
            menuList.setBackgroundColor(0xFFFFFFFF);
        }

        /**
         * Only closes the sheet; the Builder keeps the same dialog, so showItem can open it again.
         */
        public void dismiss() {
            this.chooser.dismiss();
        }

        /**
         * Each call installs a new adapter over the list, so calling it again refreshes the rows.
         * The click listener receives the row position, which indexes into that same list.
         */
        public void showItem(List<Font> list, AdapterView.OnItemClickListener onItemClickListener) {
            menuList.setAdapter(new FontAdapter(context, list, isPoetry));
            menuList.setOnItemClickListener(onItemClickListener);
            this.chooser.setContentView(menuList);
            this.chooser.show();
        }
    }

    /**
     * Reads straight from the caller's list, so list changes appear only as rows are rebound.
     */
    static class FontAdapter extends BaseAdapter {
        private Context context;
        private List<Font> menus;
        private boolean isPoetry;

        FontAdapter(Context context, List<Font> menus, boolean isPoetry) {
            this.context = context;
            this.menus = menus;
            this.isPoetry = isPoetry;
        }

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public Object getItem(int position) {
            return menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent, so the layout params on the row layout's root are not
                // applied. Rows are reused through convertView.
                convertView = LayoutInflater.from(context).inflate(R.layout.text_font_item, null);
            }
            Font font = menus.get(position);
            ((TextView) convertView.findViewById(R.id.font_name)).setText(font.getName());
            ((TextView) convertView.findViewById(R.id.font_price)).setText(font.getPrice() + "");
            ImageUtils.loadImage(Utils.getImgUrl(font.getImage(), 1080), (ImageView) convertView.findViewById(R.id.font_img));
            // Every mark's visibility is set both ways on each bind, because a recycled row still
            // carries the previous font's state.
            convertView.findViewById(R.id.font_vip).setVisibility(font.isVip() ? View.VISIBLE : View.GONE);
            ((RelativeLayout) convertView.findViewById(R.id.needpay_line)).setVisibility(font.isPay() ? View.VISIBLE : View.GONE);
            ((LinearLayout) convertView.findViewById(R.id.fpriceLine)).setVisibility(font.isBought() ? View.GONE : View.VISIBLE);
            // A bought font hides the price line and shows the bought mark instead.
            convertView.findViewById(R.id.font_hasb).setVisibility(font.isBought() ? View.VISIBLE : View.GONE);
            // The in-use font depends on isPoetry, so the same list can show different checks for
            // poems and for quotes.
            boolean checked = font.isChecked(context, isPoetry);
            convertView.findViewById(R.id.font_check).setVisibility(checked ? View.VISIBLE : View.GONE);
            // The download mark shows only for a font that is neither in use nor loaded; a checked
            // font never shows it.
            convertView.findViewById(R.id.font_loadiv).setVisibility(checked || font.isLoad() ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
