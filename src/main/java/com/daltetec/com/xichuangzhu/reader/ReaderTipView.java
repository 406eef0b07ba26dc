/*
 * Shows a purchase prompt over the reader: the book's title, press name and cover, plus a price
 * view whose pay actions go to a BookPayDispatcher bound to the host activity. A purchase can be
 * confirmed in three ways: the dispatcher's refresh callback, a cloud check run from onResume, or
 * an EventBus event. Each of them ends in refreshBookBuyStatus, which forwards to the listener the
 * host sets. The host must call onResume, onActivityResult and onDestroy, because onDestroy undoes
 * the EventBus registration that construction performs.
 */
package com.daltetec.com.xichuangzhu.reader;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.BookPayDispatcher;
import com.daltetec.com.xichuangzhu.books.BookPriceListener;
import com.daltetec.com.xichuangzhu.books.BookPriceView;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * @Desc 阅读未购买异常提示界面
 */
public class ReaderTipView extends LinearLayout implements BookPayDispatcher.RefreshListener {

    private BookPriceView priceView;
    private TextView bookName,bookDesc;
    private ImageView bookCover;

    private Book mBook;
    private BookCollection mBookCollection;
    private BookPayDispatcher bookPayDispatcher;
    /**
     * Receives purchase-confirmed notifications; while it is null, every confirmation is silently
     * dropped.
     */
    BookPayDispatcher.RefreshListener mRefreshListener;

    public ReaderTipView(Context context) {
        super(context);
        initView();
    }

    public ReaderTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.reader_tip_view, this);
        // Registration happens once per constructed view and is balanced only by onDestroy, so a
        // view that is dropped without onDestroy stays subscribed.
        EventBus.getDefault().register(this);
        bookPayDispatcher =new BookPayDispatcher(AppUtils.getActivity(getContext()));
        // Because this view is the dispatcher's refresh listener, a success the dispatcher reports
        // loops through refreshBookBuyStatus to mRefreshListener.
        bookPayDispatcher.setRefreshListener(this);
        bookName =findViewById(R.id.book_title);
        bookDesc =findViewById(R.id.book_desc);
        bookCover =findViewById(R.id.book_cover);
        priceView =findViewById(R.id.price_view);
        findViewById(R.id.tip_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context may not resolve to an activity, and the null check makes the back
                // button do nothing in that case.
                if(AppUtils.getActivity(getContext())!=null){
                    AppUtils.getActivity(getContext()).finish();
                }

            }
        });
        priceView.setPriceListener(new BookPriceListener() {
            @Override
            public void doPayBook(Book book) {
                bookPayDispatcher.disPay(book);
            }

            @Override
            public void doPayCollection(BookCollection collection) {
                bookPayDispatcher.disPayCollection(collection);
            }
        });
        // Returning true consumes every touch that lands on this view, so taps do not fall through
        // to the reader content underneath.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    /**
     * 传入单本书
     * @param book
     */
    public void setBook(Book book) {
        // The book must be non-null, because initBook dereferences it right away.
        mBook = book;
        priceView.setBook(book);
        initBook();
    }

    /**
     * Fills the header from mBook; the cover URL is built through Utils.getImgUrl with the size
     * argument 200.
     */
    private void initBook(){
        bookName.setText(mBook.getTitle());
        bookDesc.setText(mBook.getPressName());
        ImageUtils.loadImage(Utils.getImgUrl(mBook.getCover(),200),bookCover);
    }

    /**
     * Purchase status is re-checked each time the host resumes, for example when control returns
     * from a payment screen.
     */
    public void onResume() {
        checkBuy();
    }

    private void checkBuy() {

        // Until setBook has been called there is nothing to check, so no cloud call is made.
        if(mBook ==null){
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", mBook.getObjectId());
        // A refresh fires only when there is no error and the result is boolean true; a null or
        // non-boolean result makes the cast throw, and the catch below absorbs that.
        AVCloudApiUtils.callFunctionInBackground("checkDidBoughtBook", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                try{
                    if (e == null && (boolean) o) {
                        refreshBookBuyStatus();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void refreshBookBuyStatus() {
        if(mRefreshListener!=null){
            mRefreshListener.refreshBookBuyStatus();
        }
    }

    /**
     * MAIN delivery keeps the toast and the listener call on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel eventModel) {
        L.i("onEvent", "tip event" + eventModel);
        switch (eventModel.type) {
            case 100:
                // Besides notifying the listener, type 100 sets the app-wide Constant.hasBuyBook
                // flag.
                Constant.hasBuyBook = true;
                refreshBookBuyStatus();
                break;
            case 101:
                // For type 101 the event payload is cast to String and appended to the failure
                // message.
                ToastUtils.shortShowToast("购买失败，" + (String) eventModel.object);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity has to forward its results here so the dispatcher can finish a payment
        // flow.
        if(bookPayDispatcher!=null){
            bookPayDispatcher.onActivityResult(requestCode, resultCode,data);
        }
    }

    public void onDestroy() {
        if(bookPayDispatcher!=null){
            bookPayDispatcher.onDestroy();
        }
        EventBus.getDefault().unregister(this);
    }

    public void setRefreshListener(BookPayDispatcher.RefreshListener refreshListener) {
        this.mRefreshListener = refreshListener;
    }
}
