/*
 * Base activity for screens that sell books. doBuy shows a BookPayDialog, and the chosen book or
 * collection is handed to a BookPayDispatcher. EventBus payment events then update the state. A
 * completed payment sets Constant.hasBuyBook and, through refreshBookBuyStatus, closes the pay
 * dialog and clears BookBoughtManager's cache so the next lookup refetches. Registration with
 * EventBus in onCreate is paired with unregistration in onDestroy, and activity results are
 * forwarded to the dispatcher so it can finish its flows.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.CenterDialog;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookBuyBaseAct extends XCZBaseFragmentActivity implements BookPayDispatcher.RefreshListener {

    /**
     * Protected so subclasses can show and hide the same dialog; created in onCreate.
     */
    protected LoadingDialog loadingDialog;
    private BookPayDialog bookPayDialog;
    private BookPayDispatcher bookPayDispatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        bookPayDispatcher = new BookPayDispatcher(this);
        // The dispatcher reports finished purchases back through refreshBookBuyStatus.
        bookPayDispatcher.setRefreshListener(this);
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * Each call builds a new dialog and replaces the stored reference; the listener dismisses it
     * once the choice has been handed to the dispatcher.
     */
    public void doBuy(Book book){
        bookPayDialog = new BookPayDialog(this, book);
        bookPayDialog.setPayListener(new BookPriceListener() {
            @Override
            public void doPayBook(Book book) {
                disPay(book);
                bookPayDialog.dismiss();
            }

            @Override
            public void doPayCollection(BookCollection bookCollection) {
                disPayCollection(bookCollection);
                bookPayDialog.dismiss();
            }
        });
        bookPayDialog.show();
    }

    protected void disPay(Book book) {
        bookPayDispatcher.disPay(book);
    }
    protected void disPayCollection(BookCollection bookCollection) {
        bookPayDispatcher.disPayCollection(bookCollection);
    }

    /**
     * Delivered on the main thread, so the handler can touch views and show toasts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel eventModel) {
        L.i("onEvent", "book event" + eventModel);
        switch (eventModel.type) {
            case 100:
                //应用内支付完成
                Constant.hasBuyBook = true;
                refreshBookBuyStatus();
                break;
            case 101: //支付失败
                // The event's object is cast to String, so a failure event must carry a String
                // message.
                ToastUtils.shortShowToast("购买失败，" + (String) eventModel.object);
                break;
        }
    }

    /**
     * Claims a book collection by id through receiveBookCollectionByProUser. The loading dialog
     * stays up until the reply. An error shows the exception's message, and success calls the
     * overridable receiveSuccess.
     */
    protected void receiveBook(String objectId) {
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("bookCollectionId", objectId);
        AVCloudApiUtils.callFunctionInBackground("receiveBookCollectionByProUser", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                loadingDialog.dismiss();
                if (e == null) {
                    receiveSuccess();
                } else {
                    ToastUtils.shortShowToast(e.getMessage());
                }
            }
        });
    }

    protected void receiveSuccess(){
        ToastUtils.shortShowToast("领取成功");
    }

    @Override
    public void refreshBookBuyStatus() {
        // The dialog is null when doBuy was never called.
        if (bookPayDialog != null)bookPayDialog.dismiss();
        BookBoughtManager.getInst().clearBooks();
    }

    /**
     * The dialog closes itself after 1500 ms through a Handler bound to the calling thread's
     * looper.
     */
    protected void showSuccessDialog(String contet) {
        CenterDialog centerDialog = new CenterDialog(this, R.layout.createish_success_dialog,
                R.id.success_tick, R.id.mask_right, R.id.mask_left, R.id.tick_succ, contet);
        centerDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                centerDialog.dismiss();
            }
        }, 1500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null until onCreate has run.
        if (bookPayDispatcher != null){
            bookPayDispatcher.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dispatcher is torn down before EventBus is unregistered, both after super.onDestroy.
        if (bookPayDispatcher != null)bookPayDispatcher.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
