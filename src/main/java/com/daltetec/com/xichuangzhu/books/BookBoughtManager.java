/*
 * Lazily created singleton that caches the object ids of the signed-in user's unexpired books,
 * fetched from the getBooksByUser cloud function. Callers that ask during a fetch are queued, and
 * each gets the same list when the reply comes. clearBooks drops the cache so the next call
 * fetches again.
 */
package com.daltetec.com.xichuangzhu.books;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.model.UserBook;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookBoughtManager {

    private static BookBoughtManager inst;

    /**
     * Null means not fetched yet; it also stays null after a successful empty reply, so such users
     * refetch on every call.
     */
    private List<String> userBooks;
    private List<BookBoughtListener> mListeners;

    public static BookBoughtManager getInst() {
        if (inst == null) {
            synchronized (BookBoughtManager.class) {
                if (inst == null) {
                    inst = new BookBoughtManager();
                }
            }
        }
        return inst;
    }

    public void getUserBooks(final BookBoughtListener listener){
        if (!Utils.isLogin()){
            // Not logged in yields null rather than an empty list.
            listener.onResult(null);
            return;
        }
        // An empty cached list counts as no cache and triggers a new fetch.
        if (userBooks != null && !userBooks.isEmpty()){
            listener.onResult(userBooks);
            return;
        }
        // The listener is queued before the request. If the fetch fails, it is never called and
        // stays queued.
        addListeners(listener);
        Map<String, Object> params = new HashMap<>();
        // Only the first page of at most 100 entries is read.
        params.put("page", 1);
        params.put("perPage", 100);
        AVCloudApiUtils.rpcFunctionInBackground("getBooksByUser", params, new FunctionCallback<List<UserBook>>() {
            @Override
            public void done(List<UserBook> userBooksList, AVException e) {
                if (e == null) {
                    if (userBooksList != null && userBooksList.size() > 0) {
                        userBooks = new ArrayList<>();
                        for (UserBook userBook : userBooksList) {
                            // Entries without a book or already expired are dropped, so the list
                            // may end up empty.
                            if (userBook.getBook() != null && !userBook.isExpired()) {
                                userBooks.add(userBook.getBook().getObjectId());
                            }
                        }
                    }
                    // Runs even when userBooks is still null, so queued callers get null for an
                    // empty reply.
                    notifyRes();
                }
            }
        });
    }

    private void addListeners(final BookBoughtListener listener){
        if (mListeners == null){
            mListeners = new ArrayList<>();
        }
        mListeners.add(listener);
    }

    /**
     * The queue is cleared after notifying, so each listener is called once. If two fetches
     * overlap, the first reply serves both queued callers and the second reply finds the queue
     * empty.
     */
    private void notifyRes(){
        if (mListeners != null){
            for (BookBoughtListener listener : mListeners){
                listener.onResult(this.userBooks);
            }
            mListeners.clear();
        }
    }

    public void clearBooks(){
        userBooks = null;
    }

    public interface BookBoughtListener {
        void onResult(List<String> bookIds);
    }
}
