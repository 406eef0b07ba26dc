/*
 * Shows Works in the category list item layout. bindViews first strips square brackets from the
 * title and content. If a search key was set through setKey, it highlights that key in the title
 * and in a content excerpt; with no key, it shows the content up to its first sentence end. It
 * also toggles a "new" badge from the creation time and hides the dynasty or author view when it
 * has no value.
 */
package com.daltetec.xichuangzhu.lean.poetry.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.TextTools;

import java.util.List;

public class WorksAdapter extends BaseAdapter{
    private Context context;
    private List<Works> items;
    /**
     * This is the search text to highlight. A null or empty key selects the plain display.
     */
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }



    public WorksAdapter(Context context, List<Works> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Works getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.activity_category_list_item, null);
            viewHolder.initView(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        bindViews(i, viewHolder);
        return view;
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_dynasty;
        TextView tv_author;
        TextView tv_sub_title;
        ImageView img_new;

        public void initView(View view) {
            tv_title = view.findViewById(R.id.tv_title);
            tv_dynasty = view.findViewById(R.id.tv_dynasty);
            tv_author = view.findViewById(R.id.author_and_title);
            tv_sub_title = view.findViewById(R.id.tv_sub_title);
            img_new = view.findViewById(R.id.img_new);

        }
    }

    private void bindViews(final int position, final ViewHolder viewHolder) {
        final Works works = getItem(position);
        String title = works.getTitle();
        title = title.replace("[","");
        title = title.replace("]","");
        String content = works.getContent();
        content = content.replace("[","");
        content = content.replace("]","");
        // titleIndex is the position just past the first "。". It is replaced by the position after
        // the first "？" when that comes earlier. For example, "ab？cd。" gives 6 for "。" and 3 for
        // "？", so the preview is "ab？". A missing mark yields 0 after the +1.
        int titleIndex = content.indexOf("。")+1;
        int index2 = content.indexOf("？")+1;
        if(index2!=0 && index2 < titleIndex){
            titleIndex = index2;
        }
        if(!TextUtils.isEmpty(getKey())){
            CharSequence charSequence = TextTools.highlight(title, getKey());
            viewHolder.tv_title.setText(charSequence);
            // The excerpt starts at the key's first match in the content, or at 0 when the key is
            // not in the content. It runs up to the next "。" and excludes it. For example, content
            // "ab。cd，ef。" gives "ef" for key "ef" and "ab" for key "xy".
            int start = content.indexOf(getKey());
            if(start == -1){
                start = 0;
            }
            int end = content.indexOf("。", start);
            if(end == -1){
                end = content.length();
            }
            SpannableStringBuilder highlight = TextTools.highlight(content.substring(start, end), getKey());
            viewHolder.tv_sub_title.setText(highlight);
        }else {
            viewHolder.tv_title.setText(title);
            viewHolder.tv_sub_title.setText(content.substring(0, titleIndex));
        }
        // created_at is compared in seconds against System.currentTimeMillis()/1000, and
        // 2*24*60*60 is 172800 s. For example, a work created 100000 s ago gives an interval of
        // 72800, which is above 0, so the badge shows.
        long createTime = works.getCreated_at();
        long currentTime = System.currentTimeMillis()/1000;
        long interval = createTime + 2*24*60*60 - currentTime;
        // "new" badge for works created within the last two days
        viewHolder.img_new.setVisibility(interval>0?View.VISIBLE:View.GONE);

        // An empty dynasty hides the view rather than leaving stale text in a recycled row.
        if(TextUtils.isEmpty(works.getDynasty())){
            viewHolder.tv_dynasty.setVisibility(View.GONE);
        }else{
            viewHolder.tv_dynasty.setVisibility(View.VISIBLE);
            viewHolder.tv_dynasty.setText("["+works.getDynasty()+"]");
        }
        // The author is trimmed of surrounding whitespace, and a null author hides the view.
        if(works.getAuthor()!=null){
            viewHolder.tv_author.setText(works.getAuthor().trim());
            viewHolder.tv_author.setVisibility(View.VISIBLE);
        }else{
            viewHolder.tv_author.setVisibility(View.GONE);
        }
    }
}
