/*
 * Binds a mixed list of UserBook and Book rows to one layout. For a UserBook, the tip reads 已过期 or
 * 已购买 depending on isExpired; for a Book, it shows the price text from Utils. Both kinds show
 * cover, title and "author著 • press", and a click opens BookIntroActivity with the book's
 * objectId. A row that holds another type, or a UserBook without a book, clears its click listener
 * and returns without binding any views.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.UserBook;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

/**
 * Rows of e-books: a Book (recommended books) or a UserBook (the user's purchases, from
 * getBooksByUser), shown with cover, title, author and press. A purchase shows whether its
 * one-year licence has run out; any row opens the book's intro page.
 */
public class BookAdapter extends RecyclerView.Adapter<BookAdapter.Holder> {
    private Context context;
    /**
     * Holds Book and UserBook objects; the element type is checked when each row is bound.
     */
    private List<Object> datas;

    public BookAdapter(Context context, List<Object> datas) {
        this.context = context;
        this.datas = datas;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.book_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Object object = datas.get(position);
        Book book = null;
        String tip = "";
        // UserBook is checked first, and its nested Book supplies the fields that are shown.
        if (object instanceof UserBook) {
            UserBook userBook = (UserBook) object;
            book = userBook.getBook();
            tip = userBook.isExpired() ? "已过期" : "已购买";
        } else if (object instanceof Book) {
            book = (Book) object;
            tip = Utils.getPriceTxtForYuan(book.getPrice());
        }
        // An early return skips binding, so a recycled holder keeps the views set by an earlier
        // row, though it can no longer be clicked.
        if (book == null) {
            holder.itemView.setOnClickListener(null);
            return;
        }
        ImageUtils.loadImage(Utils.getImgUrl(book.getCover(), 250), holder.cover);
        holder.name.setText(book.getTitle());
        // For example, author "X" and press "Y" give "X著 • Y".
        holder.info.setText(book.getAuthor() + "著 • " + book.getPressName());
        holder.tip.setText(tip);
        // The id is captured in a final local so the listener opens the book bound at this moment.
        final String bookId = book.getObjectId();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, BookIntroActivity.class).putExtra("bookId", bookId));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView name, info, tip;

        Holder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.book_list_cover);
            name = itemView.findViewById(R.id.book_list_name);
            info = itemView.findViewById(R.id.book_list_info);
            tip = itemView.findViewById(R.id.book_list_tip);
        }
    }
}
