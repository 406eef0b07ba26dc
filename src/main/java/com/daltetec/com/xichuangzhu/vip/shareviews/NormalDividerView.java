/*
 * Lays out a Works text as stacked rows for a horizontal poetry share template, with each row
 * preceded by a 2-pixel divider in the theme color. setText picks a row width of 16 characters for
 * shi and 13 otherwise, reads the text size and letter spacing from the current font group through
 * meau, and cuts every source line into rows of that width. Once a row is laid out, it shrinks its
 * own text size step by step until the text fits on one line. It then reports the settled size to
 * the PoetryDividerTemplateH set through setParent, if there is one.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class NormalDividerView extends LinearLayout {
    private static final String TAG ="NormalDividerView=";
    /**
     * Characters per row; setText overwrites it before any row is built.
     */
    private int lineSize = 16;
    private int paddingTop;
    private Works works;
    private PoetryDividerTemplateH poetryDividerTemplateH;
    private float letterSpacing;
    private int textSize;
    private Context context;
    /**
     * Size last reached by a row that fit on one line. It is reset to 0 on each setText and
     * written later from posted runnables, so the last row to settle decides its value.
     */
    private int finalSize = 0;

    public NormalDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    private void init() {
        setOrientation(VERTICAL);
        paddingTop = Utils.dip2px(context, 10);
    }


    public void setText(Works works) {
        this.works = works;
        Log.i(TAG,"kind="+works.getKind());
        finalSize =0;
        if(works.isShi()){
            lineSize = 16;
        }else{
            lineSize = 13;
        }
        String content = works.getContent();
        meau();
        // Carriage returns are removed so that CRLF line endings split cleanly on newline.
        content = content.replaceAll("\r", "");
        String[] lines = content.split("\n");
        //先删除所有的view

        removeAllViews();
        for (String line : lines) {
            if(!works.isShi()){
                // Non-shi lines get a two-character prefix. setSpan colors those two characters
                // white in the line's first row, so they take up width while showing in white.
                line = "西窗"+line;
            }
            // Example: a 20-character shi line with lineSize 16 gives ceil(20/16)=2 rows. An empty
            // line gives 0 rows and adds nothing.
            int count = (int) Math.ceil((float) line.length() / lineSize);
            Log.i(TAG,"lines="+count+"="+line + "==");
            for (int i = 0; i < count; i++) {
                View view = new View(context);
                view.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
                // The divider is full width and 2 pixels high, not 2dp, with paddingTop above it.
                LayoutParams viewParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                viewParam.topMargin = paddingTop;
                addView(view, viewParam);
                final FontTextView tv = new FontTextView(context);
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = paddingTop;
                tv.setTextSize(textSize);
                // setLetterSpacing exists only from API 21, and a non-positive spacing from the
                // font group is ignored.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    if (letterSpacing > 0) {
                        tv.setLetterSpacing(letterSpacing);
                    }
                }
                tv.setTextColor(getResources().getColor(R.color.color_black));
                tv.setPadding(paddingTop, 0, paddingTop / 2, 0);
                //如果是诗要居中
                if(works.isShi()){
                    tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                }
                String txt;
                Log.i(TAG,"count======="+i+"="+lineSize+"="+line.length());
                // The last row of a line takes the remainder: for 20 characters and lineSize 16,
                // row 0 gets characters 0-15 and row 1 gets 16-19.
                if (lineSize * (i + 1) >= line.length()) {
                    txt = line.substring(lineSize * i);
                    Log.i(TAG,"txt======="+i +txt);
                    tv.setText(setSpan(i,txt));
                } else {
                    txt = line.substring(lineSize * i, lineSize * (i + 1));
                    Log.i(TAG,"txt2======"+i+txt);
                    tv.setText(setSpan(i,txt));
                }
                tv.setPoetryTypeface();
                tv.setIncludeFontPadding(false);
                // Limits the display to one line; the posted check below uses
                // getLayout().getLineCount() to detect wrapping.
                tv.setMaxLines(1);
                addView(tv, params);


                L.i("finalSize=="+finalSize);
                // A one-element array lets the anonymous Runnable change the size it is trying.
                final int[] mSize = new int[]{textSize};

                L.i("line=="+"textSize=="+textSize);
                //字号逐步缩小直到一行放下，最多缩小5号
                tv.post(new Runnable() {
                    @Override
                    public void run() {
                        L.i("line=="+tv.getLayout());
                         // Stops once the size drops below textSize - 5. Starting at 18, sizes 17
                         // down to 12 can be tried, and at 12 the runnable returns without
                         // updating finalSize or the parent.
                         if(mSize[0]<textSize -5){
                             return;
                         }
                        // A null layout, meaning the row is not yet measured, counts as fitting.
                        // When the text wraps, one size smaller is set and the check is posted
                        // again so it runs after the new layout.
                        if (tv.getLayout() != null && tv.getLayout().getLineCount() > 1) {
                            mSize[0]--;
                            tv.setTextSize(mSize[0]);
                            tv.post(this);
                        } else {
                            finalSize = mSize[0];
                            if(poetryDividerTemplateH!=null){
                                // The parent receives a size from every row that settles, so the
                                // last call wins.
                                poetryDividerTemplateH.setAuthorSize(mSize[0]);;
                            }
                        }
                    }
                });
            }
        }

    }

    private void meau() {
        // Defaults of 18 and 0.2 are used when no font group is available.
        textSize = 18;
        letterSpacing = 0.2f;
        FontGroup fontGroup = TextFontDownloader.getFontGroup();
        if(fontGroup!=null){
            textSize = fontGroup.getContentSize();
            letterSpacing = fontGroup.getLetterSpacing();
            Log.i(TAG,"letterSpacing="+textSize+"="+letterSpacing+"==");
        }
    }


    private CharSequence setSpan(int i, String txt) {
        // Only the first row of a non-shi line starts with the two-character prefix, so only that
        // row is recolored; every other row is returned as a plain string.
        if((i == 0 && !works.isShi())){
            SpannableString spannable = new SpannableString(txt);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_white));
            spannable.setSpan(colorSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }
        return txt;
    }

    public void setParent(PoetryDividerTemplateH poetryDividerTemplateH) {
        this.poetryDividerTemplateH = poetryDividerTemplateH;
    }

}
