/*
 * Shows one book with its article list, loaded page by page from cloud functions, and a buy bar
 * for users who have not bought it. The book either comes serialized in the intent or is fetched
 * by id, and initData then fixes bookId from it. Refresh and load-more share getBooks and the page
 * counter, and page 1 rebuilds the list with the book itself as the first entry. Purchase status
 * is queried on setup and again on every resume once the views exist.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.CenterDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.socialize.UMShareAPI;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookInfoActivity extends BookBaseActivity implements OnLoadMoreListener, OnRefreshListener {
    private Book book;
    private String bookId;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private BookWorkAdapter adapter;
    /**
     * Mixed list for the adapter: index 0 holds the Book after a successful first page, and the
     * articles follow.
     */
    private List<Object> datas = new ArrayList<>();
    /**
     * One-based page index sent to getBookAllArticles; refresh resets it to 1 and load-more
     * increments it before fetching.
     */
    private int page = 1;
    private int perPage = 20;
    private TextView titleText;
    private RelativeLayout buyLine;
    private TextView buyTxt;
    private UMShareAPI shareAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_info);
        shareAPI = UMShareAPI.get(this);
        // The "book" extra is a serialized AVObject string; when the bookId extra is non-empty it
        // takes priority and the book is fetched instead.
        book = (Book) AVObject.parseAVObject(getIntent().getStringExtra("book"));
        bookId = getIntent().getStringExtra("bookId");
        if (!TextUtils.isEmpty(bookId)) {
            getBook();
        } else if (book != null) {
            initData();
        }
    }

    /**
     * If the cloud call returns no book, nothing else happens and the screen stays uninitialised.
     */
    private void getBook() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", bookId);
        AVCloudApiUtils.rpcFunctionInBackground("getBookById", params, new FunctionCallback<Book>() {
            @Override
            public void done(Book book1, AVException avException) {
                if (book1 != null) {
                    book = book1;
                    initData();
                }
            }
        });
    }

    /**
     * bookId is taken from the loaded book, so later queries use its objectId whichever way the
     * book arrived.
     */
    private void initData() {
        titleText = findViewById(R.id.title_text);
        bookId = book.getObjectId();
        initRecycle();
    }

    private void initRecycle() {
        buyLine = findViewById(R.id.buy_line);
        buyTxt = findViewById(R.id.buy_txt);
        buyTxt.setText("购买一年 • " + Utils.getPriceTxt(book.getPrice()));
        buyLine.setOnClickListener(v -> {
            if (Utils.hasLogin(BookInfoActivity.this)) {
                doBuy();
            }
        });
        smartRefreshLayout = findViewById(R.id.planSwipe);
        recyclerView = findViewById(R.id.planRecycle);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        // The adapter is attached to the more_recycle view, which is what recyclerView holds from
        // here on.
        recyclerView = findViewById(R.id.more_recycle);
        adapter = new BookWorkAdapter(this, datas);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // autoRefresh fires onRefresh, which loads page 1 and places the book at the head of the
        // list.
        smartRefreshLayout.autoRefresh();
        doCheck();
    }

    /**
     * Shows the buy bar only when the checkDidBoughtBook function reports false; on an error the
     * bar keeps its current visibility.
     */
    private void checkBuy() {
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        AVCloudApiUtils.callFunctionInBackground("checkDidBoughtBook", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null) {
                    try {
                        // The result is cast to boolean; a null or non-boolean value throws and is
                        // caught, leaving the bar unchanged.
                        if (!(boolean) o) {
                            buyLine.setVisibility(View.VISIBLE);
                        } else {
                            buyLine.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // buyLine is null until initRecycle has run, for example while getBook is still loading,
        // so the check is skipped then.
        if(buyLine==null){
            return;
        }
        doCheck();
    }

    /**
     * Without a logged-in user there is no purchase to query, so the buy bar is simply shown.
     */
    private void doCheck() {
        if (AVUser.getCurrentUser() != null) {
            checkBuy();
        } else {
            buyLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog's book-payment callback opens BookBuyDialog with this activity's book serialized
     * under the "book" key; the collection callback does nothing.
     */
    private void doBuy() {
        BookPayDialog payDialog = new BookPayDialog(this, book);
        payDialog.setPayListener(new BookPriceListener() {
            @Override
            public void doPayBook(Book payBook) {
                startActivity(new Intent(BookInfoActivity.this, BookBuyDialog.class)
                        .putExtra("book", book.toString()));
            }

            @Override
            public void doPayCollection(BookCollection bookCollection) {
            }
        });
        payDialog.show();
    }

    /**
     * Public with a View parameter, so it can serve as an android:onClick handler in the layout.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        page++;
        getBooks();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 1;
        getBooks();
    }

    /**
     * Results are handled by the page value read when the callback runs, so a refresh and a
     * load-more depend on which one is pending.
     */
    private void getBooks() {
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("page", page);
        params.put("perPage", perPage);
        AVCloudApiUtils.rpcFunctionInBackground("getBookAllArticles", params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> avObjects, AVException avException) {
                if (avException == null && avObjects != null && avObjects.size() > 0) {
                    // For example, with perPage 20, page 1 gives 1 + 20 entries and a second full
                    // page gives 41.
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                        datas.clear();
                        datas.add(0, book);
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    datas.addAll(avObjects);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty or failed first page only ends the refresh and keeps the old list;
                    // a later page marks the list as having no more data.
                    if (page == 1)
                        smartRefreshLayout.finishRefresh();
                    else
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareAPI != null) {
            shareAPI.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the success dialog with the given text and dismisses it after 1500 ms through a new
     * main-thread Handler.
     */
    private void showSuccessDialog(String res) {
        CenterDialog successDialog = new CenterDialog(this, R.layout.createish_success_dialog, R.id.success_tick, R.id.mask_right, R.id.mask_left, R.id.tick_succ, res);
        successDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                successDialog.dismiss();
            }
        }, 1500);
    }
}
