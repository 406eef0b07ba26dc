/*
 * A RecyclerView adapter that shows a reader's table of contents and highlights the selected
 * chapter. refreshItems replaces the chapter list and setChapter moves the highlight; both redraw
 * every row. Row taps pass the adapter position to the listener set through setItemClickListener.
 * When ReaderUtils.isFormBook is true, chapters that have a work id are indented and shown in a
 * separate color.
 */
package com.daltetec.com.xichuangzhu.reader;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.mitv.reader.adapter.BaseListAdapter;
import com.mitv.reader.page.TxtChapter;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    private List<TxtChapter> txtChapters = new ArrayList<>();
    private BaseListAdapter.OnItemClickListener clickListener;
    /**
     * Index into txtChapters of the highlighted row. It is not bounds-checked, so a value outside
     * the list highlights nothing.
     */
    private int currentSelected;

    public void setChapter(int currentSelected) {
         this.currentSelected = currentSelected;
         notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new CategoryHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_category, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((CategoryHolder) viewHolder).bindData(i);
    }

    @Override
    public int getItemCount() {
        return txtChapters.size();
    }

    /**
     * 刷新目录
     */
    public void refreshItems(List<TxtChapter> chapterList) {
        txtChapters.clear();
        // Copies the references into the adapter's own list, so later changes to the caller's list
        // are not shown until the next refresh.
        txtChapters.addAll(chapterList);
        notifyDataSetChanged();
    }

    /*内部类的ViewHolder*/

    class CategoryHolder extends RecyclerView.ViewHolder {

        private TextView mTvChapter;

        public CategoryHolder(@NonNull View itemView) {
            super(itemView);
            mTvChapter = itemView.findViewById(R.id.category_tv_chapter);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION while a layout change
                        // is pending; the listener receives it unchanged.
                        clickListener.onItemClick(itemView, getAdapterPosition());
                    }
                }
            });
        }

        void bindData(int pos) {
            TxtChapter txtChapter = txtChapters.get(pos);
            Log.i("CategoryAdapter","TxtChapter:"+txtChapter.getTitle()+"=="+txtChapter.getBookId()+"="+txtChapter.getWorkId());
            if (pos == currentSelected) {//选中的章节，需要改变 item 样式
                // Bold and color are set in both branches because holders are recycled, and a
                // reused row would otherwise keep the old highlight.
                mTvChapter.getPaint().setFakeBoldText(true);
                mTvChapter.setTextColor(mTvChapter.getContext().getColor(R.color.app_theme_color));
            } else {
                mTvChapter.getPaint().setFakeBoldText(false);
                // In book mode, a work id sets a different color for the row; otherwise rows are
                // black.
                if(ReaderUtils.isFormBook){
                    //如果是书籍，有bookId,workId
                    if(!TextUtils.isEmpty(txtChapter.getWorkId())){
                        mTvChapter.setTextColor(mTvChapter.getContext().getColor(R.color.color_51));
                    }else {
                        mTvChapter.setTextColor(mTvChapter.getContext().getColor(R.color.color_black));
                    }
                }else {
                    mTvChapter.setTextColor(mTvChapter.getContext().getColor(R.color.color_black));
                }
            }
            if(ReaderUtils.isFormBook){
                // Assumes the text view sits in a LinearLayout. Both margin branches are set
                // because of recycling, and outside book mode the margin is left as it is.
                LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)mTvChapter.getLayoutParams();
                if(!TextUtils.isEmpty(txtChapter.getWorkId())){
                   layoutParams.leftMargin= Utils.dip2px(mTvChapter.getContext(),20);
                }else {
                    layoutParams.leftMargin=Utils.dip2px(mTvChapter.getContext(),0);
                }
            }
            mTvChapter.setText(regexTitle(txtChapter.getTitle()));
        }
    }

    /**
     * Strips the markers [1] to [6], but only when [1] is present. For example, "春晓[1][2]" becomes
     * "春晓", while "题[2]" is left as is.
     */
    private String regexTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        if (title.contains("[1]")) {
            return title.replace("[1]", "").replace("[2]", "")
                    .replace("[3]", "").replace("[4]", "")
                    .replace("[5]", "").replace("[6]", "");
        }
        return title;
    }

    public void setItemClickListener(BaseListAdapter.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }


}
