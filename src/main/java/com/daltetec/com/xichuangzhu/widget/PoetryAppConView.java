/*
 * Shows one tab of a poem's text. When type equals the p_zhushi string resource, the text is
 * rebuilt line by line so that the label before a full-width colon is bold and black. Any other
 * type shows obj as it is. setTextSize records the size in the base class and applies it to the
 * inner TextView.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.L;

public class PoetryAppConView extends PoetryAppView {

    private TextView tv;


    public PoetryAppConView(Context context) {
        super(context);
        init();
    }

    public PoetryAppConView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }



    private void init(){
        inflate(getContext(), R.layout.poetry_tab_item_layout, this);
        tv = (TextView) findViewById(R.id.tab_content);
    }

    public void setData(Works works,Object obj, String type){
        if(type.equals(getContext().getString(R.string.p_zhushi))){
            tv.setText(convertTrans(obj.toString()));
        }else {
            // For any other type, obj must be a CharSequence, or this cast throws.
            tv.setText((CharSequence) obj);
        }

    }

    @Override
    public void setTextSize(int size) {
        super.setTextSize(size);
        tv.setTextSize(size);
    }

    private CharSequence convertTrans(String content)
    {
        // Null or empty content gives an empty result.
        if(TextUtils.isEmpty(content)){
            return "";
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String s1[] = content.split("\n");
        for(String s:s1){
            SpannableString spanString = new SpannableString(s);
            int index = s.indexOf("：");
            L.i("index:" + index + s);
            // Only the text before the first full-width colon is styled. For "月：月亮" the index is
            // 1, so only the first character becomes bold and black. A line with no colon (index
            // -1) or one that starts with a colon (index 0) is left plain.
            if(index > 0){
                spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_black)), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A newline is added after every line, including the last.
            spannableStringBuilder.append(spanString).append("\n");
        }

        return spannableStringBuilder;
    }

}
