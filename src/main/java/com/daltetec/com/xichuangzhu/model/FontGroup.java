/*
 * Wraps a backend "FontGroup" record: a list of Font variants plus tags and layout styles. The
 * lookups pick one Font from the "fonts" list. A single-entry list is returned as it is; otherwise
 * the first font whose chineseKind matches the script mode is chosen. getFontByTag routes a tag to
 * these lookups. The size and spacing getters read the group's style JSON, keep a fixed default
 * when a section is missing, and adjust by the text scale and the saved quote size offset.
 */
package com.daltetec.com.xichuangzhu.model;

import android.content.Context;
import android.text.TextUtils;

import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.annotation.AVClassName;
import cn.leancloud.json.JSONObject;

import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

@AVClassName("FontGroup")
public class FontGroup extends AVObject {
    public FontGroup() {
    }

    public List<Font> getFonts() {
        return getList("fonts");
    }

    /**
     * Returns null when the list is null or no font matches, and a lone entry is returned without
     * checking its kind. Any getFanjian() value other than "1" wants kind 1; "1" wants kind 0.
     */
    public Font getFont() {
        List<Font> fonts = getFonts();
        if (fonts == null) return null;
        if (fonts.size() == 1) {
            return fonts.get(0);
        }
        boolean fanFlag = !"1".equals(XichuangzhuApplication.getInstance().getFanjian());
        for (Font font : fonts) {
            if (font.getChineseKind() == (fanFlag ? 1 : 0)) {
                return font;
            }
        }
        return null;
    }

    /**
     * Picks the first font whose chineseKind is not 1, so kind 0 and any other kind qualify. A
     * lone entry that is null or of kind 1 gives null.
     */
    public Font getSimpleFont() {
        List<Font> fonts = getFonts();
        if (fonts == null) return null;
        if (fonts.size() == 1) {
            Font font = fonts.get(0);
            if (font != null && font.getChineseKind() != 1)
                return font;
        } else {
            for (Font font : fonts) {
                if (font.getChineseKind() != 1) {
                    return font;
                }
            }
        }
        return null;
    }

    /**
     * A font is usable when it is free or bought, or also when it is VIP-only and the user is a
     * VIP. In a multi-font list the scan skips matching-kind fonts the user cannot use and keeps
     * looking, returning null if none pass.
     */
    private Font getMyFont() {
        List<Font> fonts = getFonts();
        if (fonts == null) return null;
        if (fonts.size() == 1) {
            Font font = fonts.get(0);
            if (Utils.isVip(AVUser.getCurrentUser())) {
                if (font.isVip() || font.isFree() || font.isBought())
                    return font;
            } else {
                if (font.isFree() || font.isBought())
                    return font;
            }
        } else {
            boolean fanFlag = !"1".equals(XichuangzhuApplication.getInstance().getFanjian());
            for (Font font : fonts) {
                if (font.getChineseKind() == (fanFlag ? 1 : 0)) {
                    if (Utils.isVip(AVUser.getCurrentUser())) {
                        if (font.isVip() || font.isFree() || font.isBought())
                            return font;
                    } else {
                        if (font.isFree() || font.isBought())
                            return font;
                    }
                }
            }
        }
        return null;
    }

    public Font getFontByTag(String tag) {
        if (TextUtils.isEmpty(tag))
            return null;
        // Two literal tags are special: 全部 returns the mode-matched font, and 我的 returns only a
        // font the user may use. Any other tag must appear in the group's tags list.
        if ("全部".equals(tag)) {
            return getFont();
        }
        if ("我的".equals(tag)) {
            return getMyFont();
        }

        List<String> tags = getTags();
        if (tags != null && tags.contains(tag)) {
            return getFont();
        } else {
            return null;
        }
    }

    public String getName() {
        // Gives an empty string when no font matches the current mode.
        if (getFont() == null) return "";
        return getFont().getName();
    }

    public String getDesc() {
        if (XichuangzhuApplication.getInstance().getFanjian().equals("1")) {
            return getString("desc");
        } else return getString("descTr");
    }

    public List<String> getTags() {
        return getList("tags");
    }

    private JSONObject getWorkStyle() {
        return getJSONObject("defaultWorkViewStyle");
    }

    /**
     * Example: a stored fontSize of 20 at text scale 1.2 gives (int)24.0 - 2 = 22. If the style or
     * its title section is absent, the call throws, the trace is printed and the default 20 is
     * kept.
     */
    public int getTitleSize() {
        int size = 20;
        try {
            size = getWorkStyle().getJSONObject("title").getIntValue("fontSize");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) (size * ScreenUtils.getTextScale()) - 2;
    }

    public int getAuthorSize() {
        int size = 15;
        try {
            size = getWorkStyle().getJSONObject("author").getIntValue("fontSize");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) (size * ScreenUtils.getTextScale()) - 2;
    }

    public int getAuthorTop(Context context) {
        int top = 15;
        try {
            top = getWorkStyle().getJSONObject("author").getIntValue("topMargin");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stored topMargin is treated as dp and converted to pixels, then 8 is added; the
        // default 15 gives dip2px(15) + 8.
        return ScreenUtils.dip2px(context, top) + 8;
    }

    public int getContentSize() {
        int size = 15;
        try {
            size = getWorkStyle().getJSONObject("content").getIntValue("fontSize");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) (size * ScreenUtils.getTextScale()) - 2;
    }

    public int getContentTop(Context context) {
        int top = 15;
        try {
            top = getWorkStyle().getJSONObject("content").getIntValue("topMargin");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ScreenUtils.dip2px(context, top) + 8;
    }

    public int getIndentLineSpacing() {
        int spacing = 15;
        try {
            spacing = getWorkStyle().getJSONObject("content").getIntValue("indentStyleLineSpacing");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Line spacings are returned as stored, without the text scale or the subtraction of 2.
        return spacing;
    }

    public int getCenterLineSpacing() {
        int space = 15;
        try {
            space = getWorkStyle().getJSONObject("content").getIntValue("centerStyleLineSpacing");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return space;
    }

    public float getLetterSpacing() {
        int space = 0;
        try {
            space = getWorkStyle().getJSONObject("content").getIntValue("letterSpacing");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stored integer is in tenths, so 5 becomes 0.5f and the default 0 gives 0f.
        return space / 10.0f;
    }

    /**
     * Cached on the first read by getQuoteStyle and never refreshed, so later changes to
     * quoteViewStyle in the record are not seen. A null result is read again on each call.
     */
    JSONObject quoteStyle;

    private JSONObject getQuoteStyle() {
        if (quoteStyle == null) {
            quoteStyle = getJSONObject("quoteViewStyle");
        }
        return quoteStyle;
    }

    public int getQuoteSize() {
        // The saved quote size offset is added after scaling: size 20, scale 1.0 and offset 3 give
        // 20 + 3 - 2 = 21.
        int addSize = SharedParametersService.getIntValue(XichuangzhuApplication.mContext, SharedParametersService.QUOTE_TEXT_SIZE);
        int size = 20;
        try {
            size = getQuoteStyle().getIntValue("quoteFontSize");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) (size * ScreenUtils.getTextScale()) + addSize - 2;
    }

    public int getQuoteAuthorSize() {
        int addSize = SharedParametersService.getIntValue(XichuangzhuApplication.mContext, SharedParametersService.QUOTE_TEXT_SIZE);
        int size = 15;
        try {
            size = getQuoteStyle().getIntValue("authorFontSize");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) (size * ScreenUtils.getTextScale()) + addSize - 2;
    }


    public int getQuoteLineSpacing() {
        int space = 15;
        try {
            space = getQuoteStyle().getIntValue("vQuoteLineSpacing");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return space;
    }

    public int getQuoteLineTop() {
        int lineTop = 15;
        try {
            lineTop = getQuoteStyle().getIntValue("hQuoteLineSpacing");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default 15 gives 25.
        return lineTop + 10;
    }

    public int getQuoteAuthorTop() {
        // One fixed group id gets 12 and every other group gets 30; the style JSON plays no part.
        if (getObjectId().equals("5c00a330808ca400729ac8d9")) {
            return 12;
        } else {
            return 30;
        }
    }
}
