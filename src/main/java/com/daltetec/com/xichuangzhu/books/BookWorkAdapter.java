/*
 * Binds a mixed list in which position 0 is the book header and every later position is an
 * article. getItemViewType decides the view by position alone, and onCreateViewHolder inflates
 * book_head or book_work_item to match. Each holder checks the entry's type before binding.
 * Tapping an article collects the object ids of every entry after the header. It then opens
 * BookArticleActivity with those ids and the tapped index shifted to skip the header.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookArticle;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class BookWorkAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept by reference from the caller. Index 0 is expected to be a Book and the rest BookArticle
     * entries.
     */
    private List<Object> lists;

    private final int HEAD = 0;
    private final int ITEM = 1;

    public BookWorkAdapter(Context context, List<Object> objects) {
        this.context = context;
        this.lists = objects;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==HEAD)
            return new HeadViewHolder(LayoutInflater.from(context).inflate(R.layout.book_head,parent,false));
        else
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.book_work_item,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Binding dispatches on the holder's class, which matches the type picked in
        // getItemViewType.
        if(holder instanceof HeadViewHolder){
            ((HeadViewHolder)holder).BindData();
        }else
            ((ViewHolder)holder).bindDa(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return lists==null?0:lists.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For a book plus three articles, the types are 0, 1, 1, 1.
        return position==0?HEAD:ITEM;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView worksTitle;
        private TextView worksDesc;
        private View root;

        public ViewHolder(View itemView) {
            super(itemView);
            worksTitle = itemView.findViewById(R.id.tv_title);
            worksDesc = itemView.findViewById(R.id.tv_desc);
            root = itemView;
        }

        public void bindDa(int position) {
            // Entries that are not articles are left unbound, so the row keeps whatever text it
            // last showed.
            if(!(lists.get(position) instanceof BookArticle))
                return;
            BookArticle article = (BookArticle) lists.get(position);
            worksTitle.setText(article.getTitle());
            worksDesc.setText(article.getContent());
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> list = new ArrayList<>();
                    // subList(1, size) covers every entry after the header. Each one is cast to
                    // BookArticle, so that part of the list must hold only articles.
                    List<Object> bookArticleList = lists.subList(1,lists.size());
                    for (Object object:bookArticleList) {
                        list.add(((BookArticle) object).getObjectId());
                    }
                    // The index is shifted past the header. Tapping position 3 sends 2, which is
                    // the third id in articleIds.
                    context.startActivity(new Intent(context, BookArticleActivity.class)
                            .putStringArrayListExtra("articleIds",list)
                            .putExtra("position",position-1));
                }
            });
        }
    }


    //书籍头部
    public class HeadViewHolder extends RecyclerView.ViewHolder {

        private ImageView cover;
        private TextView name,desc,pressName;

        public HeadViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.book_img);
            name = itemView.findViewById(R.id.book_name);
            desc = itemView.findViewById(R.id.book_desc);
            pressName = itemView.findViewById(R.id.book_press);
        }

        public void BindData() {
            // A non-Book entry at index 0 leaves the header unbound.
            if(!(lists.get(0) instanceof Book))
                return;
            Book book = (Book) lists.get(0);
            name.setText(book.getTitle());
            // An article count of 12 and author A produce "12篇 • A著".
            desc.setText(book.getArticlesCount()+"篇 • "+book.getAuthor()+"著");
            pressName.setText(book.getPressName());
            ImageUtils.loadImage(book.getCover(),cover);
        }
    }
}
