/*
 * Lists all book collections, each as a card with its name, its publisher, a book count and a row
 * of four cover slots. A single cloud call returns maps that pair each collection with some of its
 * books; the books are attached to the collection's bookList and the list is redrawn. Tapping a
 * card opens BookCollectionActivity with only the collection id, and tapping a cover opens that
 * book's intro page by its id.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SpaceItemDecoration;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookGalleryFragment extends Fragment {
    private View view;
    private RecyclerView mRec;
    private BookAdapter adapter;
    private List<BookCollection> collectionList = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getContext()).inflate(R.layout.fragmeng_book_gallery,container,false);
        initView();
        return view;
    }

    private void initView() {
        mRec = view.findViewById(R.id.booK_list);
        adapter = new BookAdapter();
        mRec.setLayoutManager(new LinearLayoutManager(getContext()));
        mRec.addItemDecoration(new SpaceItemDecoration(0, ScreenUtils.dip2px(getContext(),20)));
        mRec.setAdapter(adapter);
        // Loading starts as soon as the view exists, and the callback fills collectionList.
        getBookList();
    }

    private void getBookList() {
        Map<String,Object> map = new HashMap<>();
        // Sends an empty parameter map; each returned map is read for a "bookCollection" entry and
        // its "books".
        AVCloudApiUtils.rpcFunctionInBackground("getAllBookCollectionsWithSomeBooks", map, new FunctionCallback<List<HashMap>>() {
            @Override
            public void done(List<HashMap> list, AVException e) {
                if (list!=null&&e==null) {
                    try {
                        // Clearing first makes a repeated fetch replace the list instead of
                        // duplicating entries.
                        collectionList.clear();
                        for (HashMap item : list) {
                            BookCollection collection = (BookCollection)item.get("bookCollection");
                            collection.bookList = (List<Book>)item.get("books");
                            collectionList.add(collection);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    class BookAdapter extends RecyclerView.Adapter<Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(getContext()).inflate(R.layout.book_gallery_item,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return collectionList.size();
        }
    }
    class Holder extends RecyclerView.ViewHolder{
        TextView title;
        TextView desc;
        LinearLayout bookLine;

        TextView sizeTv;
        public Holder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            desc = itemView.findViewById(R.id.desc);
            bookLine = itemView.findViewById(R.id.book_line);
            sizeTv = itemView.findViewById(R.id.book_size);
            itemView.setOnClickListener(l->{
                // The collection is looked up by the card's current position at click time.
                BookCollection collection = collectionList.get(getAdapterPosition());
                startActivity(new Intent(getActivity(),BookCollectionActivity.class).putExtra("collectionId",collection.getObjectId()));
            });
        }

        public void bindData(int pos) {
            // Holders are reused, so covers from a previous card are removed before new ones are
            // added.
            if (bookLine.getChildCount()>0) bookLine.removeAllViews();
            BookCollection bookCollection = collectionList.get(pos);
            title.setText(bookCollection.getName());
            desc.setText(bookCollection.getPressName());
            sizeTv.setText("查看书单 • "+bookCollection.getCounts()+"本书");
            // A collection with no books leaves the cover row empty.
            if (bookCollection.bookList!=null&&!bookCollection.bookList.isEmpty()) {
                // Slot width is the screen width minus 110 dp, split four ways; e.g. 1080 px minus
                // 330 px (110 dp at 3x density) gives 750 / 4 = 187 px.
                int w = (ScreenUtils.getScreenWidth(getContext())- ScreenUtils.dip2px(getContext(),110))/4;
                int size = 4;
                // Four slots are always made, and slots beyond the book count stay blank; a
                // collection with 2 books shows 2 covers and 2 empty slots.
                for (int i=0;i<size;i++) {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Match-parent size with weight 1 gives each slot an equal share of the row's
                    // width.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1,-1);
                    layoutParams.weight = 1;
                    // Only the first three slots get a 10 dp right gap, so the last one sits flush
                    // with the row's end.
                    if (i<size-1) {
                        layoutParams.rightMargin = ScreenUtils.dip2px(getContext(),10);
                    }
                    bookLine.addView(imageView,layoutParams);
                    // The row height keeps a 70:105 cover ratio from w: 187 px wide gives
                    // 187*105/70 = 280.5, stored as 280. It is set on every pass, though the value
                    // does not change.
                    bookLine.getLayoutParams().height = (int)(w*105/70.0F);
                    if (i<bookCollection.bookList.size()) {
                        Book book = bookCollection.bookList.get(i);
                        ImageUtils.loadImage(Utils.getImgUrl(book.getCover(),250),imageView);
                        imageView.setOnClickListener(l->{
                            startActivity(new Intent(getActivity(),BookIntroActivity.class).putExtra("bookId", book.getObjectId()));
                        });
                    }
                }

            }
        }
    }
}
