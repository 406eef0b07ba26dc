/*
 * Builds a colour dialog entirely in code: a vertical layout holding a preview strip, a hex label,
 * three 0–255 sliders and a confirm label. The three channel values live in rgb. Each slider
 * change writes its own slot and calls showColor, which repaints the preview and the label from
 * getColor, so those views follow the array. The Builder collects the context, start colour, hex
 * flag and listener and passes them to the private constructor in build.
 */
package com.daltetec.com.xichuangzhu.brush.colorutil;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

/**
 * Picks an opaque colour with three sliders (red, green, blue) over a preview; "确定" reports the
 * colour to the listener and closes the dialog. The hex value under the preview is shown only when
 * the builder enables it.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }

    /**
     * Red, green and blue in that order; index i belongs to the i-th slider built in the loop
     * below.
     */
    private final int[] rgb = new int[3];
    private final View preview;
    private final TextView hexText;

    private ColorPickerDialog(Context context, int initColor, boolean hexValueEnabled, final OnColorPickedListener listener) {
        super(context);
        // The alpha of initColor is dropped here, so getColor always returns an opaque colour; for
        // example 0x80FF0000 starts as 255, 0, 0 and is reported as 0xFFFF0000.
        rgb[0] = Color.red(initColor);
        rgb[1] = Color.green(initColor);
        rgb[2] = Color.blue(initColor);
        int pad = ScreenUtils.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        preview = new View(context);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(context, 48)));
        hexText = new TextView(context);
        hexText.setVisibility(hexValueEnabled ? View.VISIBLE : View.GONE);
        root.addView(hexText);
        for (int i = 0; i < 3; i++) {
            // Each listener needs its own final copy of i, so that it writes its own rgb slot.
            final int index = i;
            SeekBar seekBar = new SeekBar(context);
            seekBar.setMax(255);
            // The progress is set before the listener is attached, so building the sliders never
            // calls showColor. The first paint comes from the call at the end of the constructor.
            seekBar.setProgress(rgb[i]);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser is not checked, so changes made in code update rgb as well.
                    rgb[index] = progress;
                    showColor();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            root.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
        }
        TextView sure = new TextView(context);
        sure.setText("确定");
        sure.setPadding(pad, pad, pad, 0);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorPicked(getColor());
                }
                // The dialog closes whether or not a listener was set.
                dismiss();
            }
        });
        root.addView(sure);
        setContentView(root);
        // Paints the preview and the hex text once for the start colour, because no slider
        // callback has run yet.
        showColor();
    }

    public int getColor() {
        return Color.rgb(rgb[0], rgb[1], rgb[2]);
    }

    private void showColor() {
        preview.setBackgroundColor(getColor());
        // The mask drops the alpha so that exactly six hex digits show; for example red 18, green
        // 52 and blue 86 give #123456.
        hexText.setText(String.format("#%06X", getColor() & 0xFFFFFF));
    }

    public static class Builder {
        private final Context context;
        private final int initColor;
        /**
         * The hex label is shown unless the caller turns it off.
         */
        private boolean hexValueEnabled = true;
        private OnColorPickedListener listener;

        public Builder(Context context, int initColor) {
            this.context = context;
            this.initColor = initColor;
        }

        public Builder setHexValueEnabled(boolean enabled) {
            hexValueEnabled = enabled;
            return this;
        }

        public Builder setOnColorPickedListener(OnColorPickedListener listener) {
            this.listener = listener;
            return this;
        }

        public ColorPickerDialog build() {
            return new ColorPickerDialog(context, initColor, hexValueEnabled, listener);
        }
    }
}
