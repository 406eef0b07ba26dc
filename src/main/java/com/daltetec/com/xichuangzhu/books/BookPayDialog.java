/*
 * Shows a bottom sheet that opens fully expanded and embeds a BookPriceView for one book in dialog
 * style. The constructor builds the view and hands over the book. setPayListener can therefore be
 * called any time after construction, and it forwards the listener to the price view, which calls
 * it when a pay row is tapped.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;

/**
 * 购买书籍dialog
 */
public class BookPayDialog extends BottomSheetDialog {

    private Book book;
    private BottomSheetBehavior<View> mDialogBehavior;
    private BookPriceView bookPriceView;

    public BookPayDialog(@NonNull Context context,Book book) {
        super(context);
        this.book = book;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.book_pay_dialog,null);
        setContentView(view);

        // BottomSheetBehavior.from needs the sheet container, which is the content view's parent
        // once setContentView has run. Calling it before setContentView would find no parent.
        mDialogBehavior = BottomSheetBehavior.from((View) view.getParent());
        mDialogBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bookPriceView = findViewById(R.id.priceView);
        // The dialog style only hides the spacer row. It is applied before setBook fills the list.
        bookPriceView.setDialogStyle();
        bookPriceView.setBook(book);
    }

    public void setPayListener(BookPriceListener priceListener){
        bookPriceView.setPriceListener(priceListener);
    }
}
