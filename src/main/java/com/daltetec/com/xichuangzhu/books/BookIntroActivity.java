/*
 * Shows one e-book's detail page and lets the reader buy, receive or open it. The book id comes
 * from the launching intent: a scheme "id" overrides the "bookId" extra, and a serialized book in
 * the "book" extra is the fallback. The cloud function getBookById supplies the book, which
 * initData renders. doCheck then works out whether the current user owns it and sets hasBought,
 * and initBtn turns that flag into labels on the two bottom buttons. The left button's click
 * handler branches on its label, and the purchase and receive hooks mark the book owned locally.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.reader.ReaderUtils;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.umeng.socialize.UMShareAPI;
import com.valdafen.commonlib.api.AVCloudApiUtils;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 电子书介绍
 */
public class BookIntroActivity extends BookBuyBaseAct {
    private LoadingDialog loadingDialog;
    private Book book;
    private UMShareAPI shareAPI;
    private ImageView cover;
    private TextView tvName, tvInfo;
    private TextView tvPrice, tvDesc;
    private LinearLayout catalogLine;
    private TextView toBeVip, btnLeft, btnRight;
    private BookCatalogDialog bookCatalogDialog;
    private View root, buyLine;
    /**
     * isFirst lets onResume skip the first resume, because the first ownership check runs only
     * after getBook's response. hasBought stays false until checkBuy or a success hook sets it.
     */
    private boolean isFirst = true, hasBought;
    private String bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_intro);
        shareAPI = UMShareAPI.get(this);
        loadingDialog = new LoadingDialog(this);
        // The deserialized book is used only to obtain an id when neither the extra nor the scheme
        // gives one; the page is always drawn from the fetched copy.
        book = (Book) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("book"));
        bookId = getIntent().getStringExtra("bookId");
        String schemaId = AppUtils.getSchemaString(getIntent(), "id");
        // A scheme id takes precedence over the "bookId" extra.
        if(!TextUtils.isEmpty(schemaId)){
            bookId = schemaId;
        }
        initView();
        // If there is neither an id nor a serialized book, no request is made and initData never
        // runs.
        if (!TextUtils.isEmpty(bookId)) {
            getBook();
        } else if (book != null) {
            bookId = book.getObjectId();
            getBook();
        }
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initView() {
        root = findViewById(R.id.root);
        cover = findViewById(R.id.book_img);
        tvName = findViewById(R.id.book_name);
        tvInfo = findViewById(R.id.book_info);
        tvPrice = findViewById(R.id.book_price);
        tvDesc = findViewById(R.id.book_desc);
        catalogLine = findViewById(R.id.catalog_line);
        toBeVip = findViewById(R.id.super_vip_read);
        btnLeft = findViewById(R.id.btn_left);
        btnRight = findViewById(R.id.btn_right);
        buyLine = findViewById(R.id.buy_line);
    }

    /**
     * The loading dialog is dismissed on every response. A null book, including on error, leaves
     * the page unpopulated with no message.
     */
    private void getBook() {
        loadingDialog.show();
        Map<String, Object> map = new HashMap<>();
        map.put("id", bookId);
        AVCloudApiUtils.rpcFunctionInBackground("getBookById", map, new FunctionCallback<Book>() {
            @Override
            public void done(Book book, AVException e) {
                loadingDialog.dismiss();
                if (book != null) {
                    // The qualified name is needed because the callback parameter hides the field.
                    BookIntroActivity.this.book = book;
                    initData();
                }
            }
        });
    }

    private void initData() {
        root.setVisibility(View.VISIBLE);
        // Re-reading the id from the fetched object means checkBuy and later calls use the
        // server's id, even when the id came from the serialized fallback.
        bookId = book.getObjectId();
        L.i("bc=="+book.getCollection());
        tvName.setText(book.getTitle());
        tvInfo.setText(book.getArticlesCount() + "篇 • " + book.getAuthor() + "著 • " + book.getPressName());
        tvPrice.setText(Utils.getPriceTxtForYuan(book.getPrice()));
        tvDesc.setText(book.getDesc());
        ImageUtils.loadImage(book.getCover(), cover);
        catalogLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is rebuilt on each tap so it receives the current hasBought,
                // including purchases made after the page loaded.
                bookCatalogDialog = new BookCatalogDialog(BookIntroActivity.this, book, hasBought);
                bookCatalogDialog.show();
            }
        });
        toBeVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String from = AppUtils.isXczHw() ? "12_y" : "12_n";
                ActivityRouterUtils.goVipActivity(BookIntroActivity.this, false, 1, from);
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.hasLogin(BookIntroActivity.this)) {
                    return;
                }
                // The label set by initBtn is the only state this handler reads, so the strings
                // used there and here must stay in step.
                String text = btnLeft.getText().toString();
                if (getResources().getString(R.string.receive_book).equals(text)) {
                    receiveBookCollection();
                } else if (getResources().getString(R.string.buy_book).equals(text)) {
                    doBuy(book);
                } else if (getResources().getString(R.string.go_book_list).equals(text)) {
                    // Without a collection, the "go to list" action opens the general books screen
                    // instead of a collection screen.
                    if(book.getCollection() != null){
                        startActivity(new Intent(BookIntroActivity.this, BookCollectionActivity.class)
                                .putExtra("collectionId",book.getCollection().getObjectId()));
                    }else {
                        startActivity(new Intent(BookIntroActivity.this, BooksMoreActivity.class));
                    }

                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.hasLogin(BookIntroActivity.this)) {
                    return;
                }
                ReaderUtils.getInstance().goBook(BookIntroActivity.this, book, hasBought);
            }
        });
        doCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips if the bottom bar was not bound; later resumes, for example after returning from
        // the VIP screen, re-check ownership.
        if (buyLine == null) {
            return;
        }
        if (isFirst) {
            isFirst = false;
            return;
        }
        doCheck();
    }

    @Override
    public void refreshBookBuyStatus() {
        super.refreshBookBuyStatus();
        // The dialog and button refresh run only while the activity is active.
        if(isActive()){
            showSuccessDialog("购买成功");
            paySuccess();
        }
    }

    private void doCheck() {
        // Logged-out users get no server check, so hasBought keeps its current value, normally
        // false.
        if (AVUser.getCurrentUser() != null) {
            checkBuy();
        } else {
            buyLine.setVisibility(View.VISIBLE);
            if (book.isSupportPremiumMemberReceive()) {
                toBeVip.setVisibility(View.VISIBLE);
            } else {
                toBeVip.setVisibility(View.GONE);
            }
            initBtn();
        }
    }

    /**
     * Three states result. Owned gives "go to list" with a visible "start read". Not owned on a
     * book premium members can receive, for a premium member, gives "receive" with the right
     * button hidden. Anything else gives "buy" with "start read", and here the right button's
     * visibility is not changed.
     */
    private void initBtn() {
        buyLine.setVisibility(View.VISIBLE);
        if (hasBought) {
            btnLeft.setText(R.string.go_book_list);
            btnRight.setText(R.string.start_read);
            btnRight.setVisibility(View.VISIBLE);
            btnLeft.setTextColor(getResources().getColor(R.color.color_black));
            toBeVip.setVisibility(View.GONE);
        } else {
            if(book.isSupportPremiumMemberReceive() && Utils.isPremiumVip(AVUser.getCurrentUser())){
                btnLeft.setText(R.string.receive_book);
                btnLeft.setTextColor(getResources().getColor(R.color.app_theme_color));
                btnRight.setVisibility(View.GONE);
            }else {
                btnLeft.setText(R.string.buy_book);
                btnLeft.setTextColor(getResources().getColor(R.color.app_theme_color));
                btnRight.setText(R.string.start_read);
            }

            // A non-premium user looking at an unowned premium-receivable book sees the become-VIP
            // prompt; every other case hides it.
            if (!Utils.isPremiumVip(AVUser.getCurrentUser()) && book.isSupportPremiumMemberReceive()) {
                toBeVip.setVisibility(View.VISIBLE);
            } else {
                toBeVip.setVisibility(View.GONE);
            }
        }
    }

    private void checkBuy() {
        Map<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        // The result is cast to boolean. A non-boolean result throws inside the try, and a
        // returned error is ignored; either way the buttons are left as they were.
        AVCloudApiUtils.callFunctionInBackground("checkDidBoughtBook", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null) {
                    try {
                        hasBought = (boolean) object;
                        initBtn();
                    } catch (Exception iex) {
                        iex.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the sharing SDK finish flows it started from this activity.
        if (shareAPI != null) {
            shareAPI.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Receiving works on the book's collection, so a book without one cannot be received and only
     * shows a failure toast.
     */
    private void receiveBookCollection(){
        if(book.getCollection() == null){
            ToastUtils.shortShowToast("领取失败");
            return;
        }
        receiveBook(book.getCollection().getObjectId());
    }
    @Override
    public void receiveSuccess() {
        super.receiveSuccess();
        paySuccess();
    }

    /**
     * Ownership is set locally without asking the server again.
     */
    private void paySuccess(){
        hasBought = true;
        initBtn();
    }
}
