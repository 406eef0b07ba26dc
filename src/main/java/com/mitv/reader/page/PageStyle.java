/*
 * Pairs a text colour resource with a background colour resource for each of four styles;
 * PageLoader resolves them through ContextCompat unless night mode replaces both.
 */
package com.mitv.reader.page;

import androidx.annotation.ColorRes;

import com.daltetec.com.xichuangzhu.R;

/**
 * Text and background colours of a page, in the order of the colours nb_read_bg_1..4.
 */
public enum PageStyle {
    BG_0(R.color.nb_read_font_1, R.color.nb_read_bg_1),
    BG_1(R.color.nb_read_font_2, R.color.nb_read_bg_2),
    BG_2(R.color.nb_read_font_3, R.color.nb_read_bg_3),
    BG_3(R.color.nb_read_font_4, R.color.nb_read_bg_4);

    private final int fontColor;
    private final int bgColor;

    PageStyle(@ColorRes int fontColor, @ColorRes int bgColor) {
        this.fontColor = fontColor;
        this.bgColor = bgColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }
}
