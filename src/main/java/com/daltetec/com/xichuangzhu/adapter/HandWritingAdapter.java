/*
 * RecyclerView adapter that shows one square cell for each character to be handwritten. Each cell
 * has a superscript tag, optional tone-marked pinyin, and the character converted to simplified or
 * traditional script. words and tagWords are read in parallel by position. The select index marks
 * the highlighted cell. A tap on another cell moves the selection, rebinds every item and then
 * reports the new index to the HandSelectListener. Cell padding depends on the current font style,
 * and the cell is then measured and forced square.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leancloud.AVObject;
import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.List;

import taobe.tec.jcc.JChineseConvertor;

public class HandWritingAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * tagWords must have an entry for every index of words, because bindData reads both lists at
     * the same position.
     */
    private List<String> words;//要写的字
    private List<String> tagWords;//上标字
    /**
     * Starts at 0, so the first cell is highlighted before any tap; only the click handler in
     * bindData changes it.
     */
    private int select=0;//当前要写项下标
    private HandSelectListener listener;
    private boolean showPinyin=true;//是否显示拼音
    /**
     * Pixel paddings are converted from dp once in the constructor rather than on every bind.
     */
    private int  padding_10 = 0;
    private int  padding_15 = 0;
    private boolean isPoetry;

    public HandWritingAdapter(Context context, List<String> words, List<String> tagWords, boolean isPoetry) {
        this.context = context;
        this.words = words;
        this.tagWords = tagWords;
        this.isPoetry=isPoetry;
         padding_10 = ScreenUtils.dip2px(context, 10);
         padding_15 = ScreenUtils.dip2px(context, 15);
    }

    /**
     * showPinyin false hides the pinyin row from the start (the tablet board has no switch).
     */
    public HandWritingAdapter(Context context, List<String> words, List<String> tagWords, boolean isPoetry, boolean showPinyin) {
        // Delegates first so the paddings are computed, then overrides the default showPinyin of
        // true.
        this(context, words, tagWords, isPoetry);
        this.showPinyin = showPinyin;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false gives the item
        // RecyclerView.LayoutParams, which bindData casts when it sets the right margin.
        return new HandViewholder(LayoutInflater.from(context).inflate(R.layout.hand_item_layout,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((HandViewholder)viewHolder).bindData(i);
    }

    @Override
    public int getItemCount() {
        return words==null?0:words.size();
    }
    public void showPnyin(boolean isShow){
        showPinyin=isShow;
        // Rebinds every item so the pinyin visibility is re-applied to cells already on screen.
        notifyDataSetChanged();
    }

    public void seHandListener(HandSelectListener listener){
        this.listener=listener;
    }
   class HandViewholder extends RecyclerView.ViewHolder{
       private View view;
       private FontTextView fontTextView;//要写的字
       private FontTextView pinyin;//拼音
       private TextView tagTextView;//上标
       private TextView tagStr;

       public HandViewholder(View itemView) {
           super(itemView);
           this.view=itemView;
           pinyin= view.findViewById(R.id.hand_pinyin);
           fontTextView =  view.findViewById(R.id.hand_txt);
           tagTextView = view.findViewById(R.id.hand_tag);
           tagStr =  view.findViewById(R.id.hand_str);
       }
       public void bindData(final int position){
           // Only the last cell gets a 20dp right margin; the others are reset to 0 because a
           // recycled holder would otherwise keep the margin.
           if (position == words.size()-1){
                ((RecyclerView.LayoutParams)(view.getLayoutParams())).rightMargin = ScreenUtils.dip2px(context, 20);
           }else {
                ((RecyclerView.LayoutParams)(view.getLayoutParams())).rightMargin = 0;
           }
           String tagstr = tagWords.get(position);
           // A tag like "a-b" splits into the tag text and a second label. Shorter tags, or tags
           // without a dash, show whole and hide the label. A dash at the end leaves the second
           // label empty.
           if (tagstr.contains("-") && tagstr.length()>=3){
                try {
                    // A limit of -1 keeps trailing empty strings, so "ab-" yields ["ab", ""] and
                    // index 1 always exists once a dash is present.
                    String[] tagAray = tagstr.split("-", -1);
                    tagTextView.setText(tagAray[0]);
                    tagStr.setText(tagAray[1]);
                    tagStr.setVisibility(View.VISIBLE);
                } catch (Exception e) {}
            }else {
                tagTextView.setText(tagWords.get(position));
                tagStr.setVisibility(View.GONE);
            }
           String h=words.get(position);
           if (showPinyin){
               pinyin.setVisibility(View.VISIBLE);
               try {
                   // An empty separator joins the syllables, e.g. two characters give their
                   // tone-marked syllables with no space between them.
                   pinyin.setText(PinyinHelper.convertToPinyinString(h, "", PinyinFormat.WITH_TONE_MARK));
               } catch (PinyinException e) {
                   e.printStackTrace();
               }
           }else {
               // INVISIBLE rather than GONE keeps the pinyin row's space, so cells stay the same
               // height whether pinyin is shown or not.
               pinyin.setVisibility(View.INVISIBLE);
           }
           fontTextView.setText(getWord(h));
           if(isPoetry){
               fontTextView.setPoetryTypeface();
           }else {
               fontTextView.setTypeface();
           }

           // The selected state is set on every bind because holders are recycled between
           // positions.
           if (select==position){
               fontTextView.setSelected(true);

           }else {

               fontTextView.setSelected(false);
           }
           fontTextView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // A tap on the already selected cell neither rebinds nor calls the listener.
                   if (select==position){
                       return;
                   }
                   // position is the value captured at bind time, and the full rebind clears the
                   // old highlight before the listener runs.
                   select=position;
                   notifyDataSetChanged();
                   if (listener!=null){
                       listener.onSelect(position);
                   }

               }
           });
           // Poetry cells read the poetry font group setting, and other cells read the app-wide
           // font style; one style id gets 10dp padding and every other style gets 15dp.
           String fontStyle = isPoetry ? SharedParametersService.getStringValue(context, "FONT_GROUP_POETRY"): XichuangzhuApplication.getInstance().getFontStyle();
            if(fontStyle.equals("5bfff9a344d904005f8eaf50")) {
                fontTextView.setPadding(padding_10, padding_10, padding_10, padding_10);
            }else {
                fontTextView.setPadding(padding_15, padding_15, padding_15, padding_15);
            }
           // UNSPECIFIED specs measure the text at its natural size, including padding. The larger
           // side becomes both width and height, so a 60×80 measure yields an 80×80 cell.
           int wm = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
           int hm = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
           fontTextView.measure(wm, hm);
           int size = Math.max(fontTextView.getMeasuredHeight(), fontTextView.getMeasuredWidth());
           fontTextView.getLayoutParams().width = size;
           fontTextView.getLayoutParams().height= size;
       }
   }
    public interface HandSelectListener{
        void onSelect(int index);
    }

    /**
     * 简繁转换
     */
    private String getWord(String s){
        // Reads the saved font group. If it is missing, cannot be parsed, or parses to null, the
        // text is returned unchanged.
        String group = (String) SharedPreferenceUtils.get(XichuangzhuApplication.mContext, "FONT_GROUP_MODEL");
        try {
            FontGroup fontGroup = (FontGroup) AVObject.parseAVObject(group);
            if (fontGroup != null){
                Font font = fontGroup.getFont();
                // A font that needs simplified script forces t2s, and one that needs traditional
                // script forces s2t; otherwise the app's fanjian setting picks traditional for "2"
                // and simplified for anything else.
                if (font.needSimple()){
                    return JChineseConvertor.getInstance().t2s(s);
                }else if (font.needTradtional()){
                    return JChineseConvertor.getInstance().s2t(s);
                } else {
                    return XichuangzhuApplication.getInstance().getFanjian().equals("2") ? JChineseConvertor.getInstance().s2t(s) : JChineseConvertor.getInstance().t2s(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
}
