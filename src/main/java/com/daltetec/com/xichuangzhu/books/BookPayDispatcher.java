/*
 * Routes purchase taps for a single book or a whole collection to the BookBuyDialog activity,
 * passing the model's toString text as an intent extra. The activity is not opened when
 * AppUtils.isXczHw returns true. The coin path calls a cloud function behind a loading dialog. On
 * success it sets the static Constant.hasBuyBook flag and then asks the optional RefreshListener
 * to refresh the purchase state. onActivityResult and onDestroy are forwarded to dispatchPay only
 * when it is non-null.
 */
package com.daltetec.com.xichuangzhu.books;

import android.app.Activity;
import android.content.Intent;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.dispatch.IDispatchPay;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.AVCloudApiUtils;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 书籍购买分发器
 *
 */
public class BookPayDispatcher {

    private Activity mActivity;
    private IDispatchPay dispatchPay;

    private RefreshListener mRefreshListener;

    public BookPayDispatcher(Activity mActivity) {
        this.mActivity = mActivity;
    }

    //分发点击购买
    public void disPay(Book book){
        // The receiving activity gets the book as the string under the "book" key, not as a
        // parcel, so it must rebuild the object from that text.
        if (!AppUtils.isXczHw())
            mActivity.startActivity(new Intent(mActivity, BookBuyDialog.class)
                    .putExtra("book", book.toString()));
    }

    //分发点击购买
    public void disPayCollection(BookCollection collection){
        // Same as disPay, but the text goes under the "bookCollection" key, so the receiver can
        // tell which kind of item is being bought.
        if (!AppUtils.isXczHw())
            mActivity.startActivity(new Intent(mActivity, BookBuyDialog.class)
                    .putExtra("bookCollection",collection.toString()));
    }

    //使用金币购买
    private void xczPay(AVObject avObject){
        // The loading dialog is dismissed at the start of each callback, so it closes on both
        // success and failure.
        LoadingDialog dialog = new LoadingDialog(mActivity);
        dialog.show();
        Map<String, Object> map = new HashMap<>();
        // The cloud function is chosen by model type. Book calls buyBookByCoins with bookId, and
        // BookCollection calls buyBookCollectionByCoins with bookCollectionId. Both also send the
        // app key and client "android".
        if(avObject instanceof Book){
            map.put("bookId",((Book)avObject).getObjectId());
            map.put("app",AppUtils.getAppKey());
            map.put("client","android");
            AVCloudApiUtils.callFunctionInBackground("buyBookByCoins", map, new FunctionCallback() {
                @Override
                public void done(Object object, AVException e) {
                    dialog.dismiss();
                    if(e==null){
                        //购买成功
                        Constant.hasBuyBook = true;
                        // The listener is optional. The static flag is set before it is called, so
                        // the flag is already true when the refresh runs.
                        if(mRefreshListener!=null)
                            mRefreshListener.refreshBookBuyStatus();
                    }else{
                        // A failed purchase only shows a toast with the exception message. The
                        // flag and the listener are left untouched.
                        ToastUtils.shortShowToast("购买失败:"+e.getMessage());
                    }
                }
            });
        }else if(avObject instanceof BookCollection){
            map.put("bookCollectionId",((BookCollection)avObject).getObjectId());
            map.put("app",AppUtils.getAppKey());
            map.put("client","android");
            AVCloudApiUtils.callFunctionInBackground("buyBookCollectionByCoins", map, new FunctionCallback() {
                @Override
                public void done(Object object, AVException e) {
                    dialog.dismiss();
                    if(e==null){
                        //购买成功
                        Constant.hasBuyBook = true;
                        if(mRefreshListener!=null)
                            mRefreshListener.refreshBookBuyStatus();
                    }else{
                        ToastUtils.shortShowToast("购买失败:"+e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Meant to be called from the host activity's onActivityResult. It does nothing until a
     * dispatchPay is present.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(dispatchPay!=null)
            dispatchPay.onActivityResult(requestCode,resultCode,data);
    }

    public void onDestroy() {
        if(dispatchPay!=null)
            dispatchPay.destroy();
    }

    /**
     * Passing null turns off the post-purchase refresh callback.
     */
    public void setRefreshListener(RefreshListener mRefreshListener) {
        this.mRefreshListener = mRefreshListener;
    }

    //刷新书籍购买状态
    public interface RefreshListener{
        /**
         * Called on the main callback path after a coin purchase succeeds.
         */
        void refreshBookBuyStatus();
    }
}
