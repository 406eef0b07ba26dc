/*
 * Callbacks for a pay tap: one pays for the single book, the other for its collection.
 */
package com.daltetec.com.xichuangzhu.books;

import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;

public interface BookPriceListener {
    //点击支付按单篇
    void doPayBook(Book book);
    //点击收费集合
    void doPayCollection(BookCollection bookCollection);
}
