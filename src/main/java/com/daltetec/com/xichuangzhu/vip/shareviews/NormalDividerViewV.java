/*
 * Lays out a Works text as vertical columns of one character per row, separated by 2-pixel
 * dividers in the theme color. setText picks how many characters fit in a column and reads the
 * size and spacing from the font group. It then cuts each line into columns and inserts every new
 * view at index 0, so later text ends up further left. getSize exposes the column height chosen by
 * the last setText.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class NormalDividerViewV extends LinearLayout {
    private static final String TAG = "NormalDividerViewV=";
    /**
     * Extra spacing between stacked characters; meau replaces it with the font group's indent
     * spacing when a group exists.
     */
    private int lineSpacing = 20;
    private boolean isSystem = false;
    private boolean isWenyue = false;
    /**
     * Characters per column; stays at 16 until setText computes it.
     */
    private int size = 16;
    private int textSize = 16;
    private float tHeight;
    private int paddingTop;
    private int paddingLeft;
    private Works works;
    private Context context;

    public NormalDividerViewV(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        paddingTop = Utils.dip2px(context, 15);
        paddingLeft = Utils.dip2px(context, 10);
        lineSpacing = Utils.dip2px(context,6);
    }

    private void meau() {
        FontGroup fontGroup = TextFontDownloader.getFontGroup();
        if(fontGroup!=null){
            textSize = fontGroup.getContentSize();
            lineSpacing = fontGroup.getIndentLineSpacing();
        }
    }


    public void setText(Works works) {
        this.works = works;
        String fontId = SharedParametersService.getStringValue(context, "FONT_GROUP_POETRY");
        // The saved font id sets isSystem and isWenyue: an empty id or the first listed id counts
        // as system, the second sets isWenyue, and any other id clears both.
        if (!TextUtils.isEmpty(fontId) && !fontId.equals("5c0b87a9303f39005f7233e5")) {
            //不是系统
            if (fontId.equals("5c00a330808ca400729ac8d9")) {
                //是文悦
                isSystem = false;
                isWenyue = true;
            } else {
                isSystem = false;
                isWenyue = false;
            }
        } else {
            //是系统
            isSystem = true;
            isWenyue = false;
        }
        String content = Utils.markTrans(works.getContent());
        meau();
        content = content.replaceAll("\r", "");
        String[] lines = content.split("\n");
        //先删除所有的view
        size = 16;
        // Whatever meau stored in textSize is replaced here, so it ends as the font group's
        // content size, or 18 when there is no group.
        textSize = 18;
        FontGroup fontGroup = TextFontDownloader.getFontGroup();
        if(fontGroup!=null){
            textSize = fontGroup.getContentSize();
        }
        // For shi the column height is the longer of the first two lines, e.g. lines of 7 and 5
        // give 7, so each verse fills one column; other works use 16.
        if(works.isShi()){
            if (lines.length > 1) {
                size = Math.max(lines[0].length(), lines[1].length());
            } else {
                size = lines[0].length();
            }
            if (size == 0) {
                size = 16;
            }
        }
        removeAllViews();
        Log.i(TAG, "lineSpacing====" + lineSpacing+"=="+size+"="+works.isShi());
        for (String line : lines) {
            // An empty line gives a count of 0 and adds no column. If the poem's first two lines
            // are empty, size falls back to 16, so it is never 0 here.
            int count = (int) Math.ceil((float) line.length() / size);
            Log.i(TAG,"lines="+count+"="+line + "==");
            for (int i = 0; i < count; i++) {
                View view = new View(context);
                view.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
                // The divider is 2 pixels wide and full height, with paddingLeft on its right.
                LayoutParams viewParam = new LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
                viewParam.rightMargin = paddingLeft;
                // Index 0 puts each new view before all earlier ones: the divider goes in first,
                // and the text column is then inserted to its left.
                addView(view, 0, viewParam);
                final FontTextView tv = new FontTextView(context);
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = paddingLeft;
                tv.setTextSize(textSize);
                tv.setTextColor(getResources().getColor(R.color.color_black));
                tv.setPadding(0, paddingTop, 0, paddingTop);
                // A width of one em forces one character per row, so the text reads top to bottom.
                tv.setEms(1);
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                tv.setLineSpacing(lineSpacing, 1f);
                String txt;
                // Example: a 20-character line with size 16 gives column 0 with characters 0-15
                // and column 1 with characters 16-19.
                if (size * (i + 1) >= line.length()) {
                    txt = line.substring(size * i);
                    Log.i(TAG,"txt="+i + txt);
                    tv.setText(setSpan(i,txt));

                } else {
                    txt = line.substring(size * i, size * (i + 1));
                    Log.i(TAG,"txt2="+i +txt);
                    tv.setText(setSpan(i,txt));
                }
                tv.setPoetryTypeface();
                tv.setIncludeFontPadding(false);
                addView(tv, 0, params);
            }
        }
    }

    /**
     * Value from the most recent setText, or 16 before any call.
     */
    public int getSize() {
        return size;
    }
    /**
     * No span is applied; the text is returned as given.
     */
    private CharSequence setSpan(int i, String txt) {
        return txt;
    }

}
