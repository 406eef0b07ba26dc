/*
 * Lists pricing options for one book in a RecyclerView backed by BookItemAdapter. setBook seeds
 * the list with the book and wires the adapter callbacks. If the book has a collection, it also
 * fetches that collection through getBookCollectionById and gives it to the adapter. Tapping "all"
 * fetches the collection's books once through getAllBooksByBookCollection, then appends a TAG
 * marker and those books. Tapping "one" removes them again. Pay taps are forwarded to the listener
 * set by setPriceListener.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookPriceView extends LinearLayout {

    /**
     * The adapter holds this same list object, so every change here is followed by
     * notifyDataSetChanged. Index 0 is the book, optionally followed by the TAG marker and then
     * the collection's books.
     */
    private List<Object> mData = new ArrayList<>();
    private RecyclerView recyclerView;
    private BookItemAdapter adapter;
    private View spaceView;
    private Book mBook;
    private BookCollection mBookCollection;
    //书本和合集的支付回调
    private BookPriceListener mPriceListener;
    /**
     * The string itself is stored as a list entry that separates the book from the collection's
     * books. initList checks for it to avoid adding the books twice.
     */
    private String TAG = "TAG";
    /**
     * Stays null until a fetch returns at least one book, so a failed or empty fetch is retried on
     * the next "all" tap.
     */
    private List<Book> mBookList = null;

    public BookPriceView(Context context) {
        super(context);
        initView();
    }

    public BookPriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.book_price_view,this);
        spaceView = findViewById(R.id.space_view);
        recyclerView = findViewById(R.id.recycle);
    }

    /**
     * Each call appends the book to mData and builds a new adapter, so it is expected to be called
     * once per view.
     */
    public void setBook(Book book){
        mBook = book;
        initBook();
    }

    public void setDialogStyle(){
        spaceView.setVisibility(View.GONE);
    }

    private void initBook() {
        mData.add(mBook);
        adapter = new BookItemAdapter(getContext(),mData);
        adapter.setListener(new BookItemAdapter.PriceItemListener() {
            @Override
            public void clickOne() {
                // Before the books are loaded there is nothing to remove. removeAll drops every
                // loaded book entry, and remove(TAG) drops the marker string.
                if(mBookList!=null) {
                    mData.removeAll(mBookList);
                    mData.remove(TAG);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void clickAll() {
                // Only the first tap hits the network. Later taps reuse the cached list and re-add
                // it if "one" removed it.
                if(mBookList==null)
                    getBookList();
                else
                    initList();
            }

            @Override
            public void onPay(int item) {
                if(mPriceListener==null)
                    return;
                // Item 0 pays for the single book. Any other index pays for the collection, which
                // is still null if its fetch has not returned yet.
                if(item==0)
                    mPriceListener.doPayBook(mBook);
                else
                    mPriceListener.doPayCollection(mBookCollection);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        //获取书所属合集的信息
        if (mBook.getCollection()!=null){
            // Books without a collection skip the fetch, so the adapter is never given a
            // collection for them.
            getBookCollection(mBook.getCollection().getObjectId());
        }
    }

    private void getBookCollection(String id) {

        Map<String,Object> map = new HashMap<>();
        map.put("id",id);

        AVCloudApiUtils.rpcFunctionInBackground("getBookCollectionById", map, new FunctionCallback<BookCollection>() {
            @Override
            public void done(BookCollection object, AVException e) {
                // Errors are ignored, and a null result leaves mBookCollection null.
                if(object!=null){
                    //更新Ui
                    mBookCollection = object;
                    initCollection();
                }
            }
        });
    }

    private void initCollection() {
        adapter.setBook(mBookCollection);
    }

    private void getBookList() {

        // A book without a collection has no list to fetch, so "all" does nothing.
        if(mBook.getCollection()==null)
            return;
        Map<String,Object> map = new HashMap<>();
        map.put("bookCollectionId",mBook.getCollection().getObjectId());

        AVCloudApiUtils.rpcFunctionInBackground("getAllBooksByBookCollection", map, new FunctionCallback<List<Book>>() {
            @Override
            public void done(List<Book> object, AVException e) {
                // A null or empty response leaves mBookList null and adds nothing to the list.
                if(object!=null && object.size()>0){
                    //更新Ui
                    mBookList = object;
                    initList();
                }
            }
        });
    }

    private void initList() {
        // Appends the marker and books unless they are already shown; clickOne removes them.
        if(mData.contains(TAG))
            return;
        // The marker goes in before the books, so they appear after it and below the book row. For
        // example, [book] becomes [book, TAG, b1, b2].
        mData.add(TAG);
        mData.addAll(mBookList);
        adapter.notifyDataSetChanged();
    }

    public void setPriceListener(BookPriceListener mPriceListener) {
        this.mPriceListener = mPriceListener;
    }
}
