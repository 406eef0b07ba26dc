/*
 * Activity shown as a dialog for paying for either a single book or a book collection by WeChat or
 * Alipay. Both arrive as serialized AVObject strings in the intent; a book wins over a collection,
 * and with neither the activity closes. The chosen method lives in payType. The pay button builds
 * a parameter map with the app key, price and item id and passes it to DispatchPay with the
 * channel "wx" or "ali". Success events from EventBus hide the form, show a tick dialog for 1.5 s,
 * set Constant.hasBuyBook and close the activity.
 */
package com.daltetec.com.xichuangzhu.books;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.leancloud.AVObject;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dispatch.DispatchPay;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.CenterDialog;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookBuyDialog extends AppCompatActivity implements View.OnClickListener {

    private DispatchPay dispatchPay;
    private TextView moneyTxt, dopay;

    /**
     * payType 0 is WeChat and 1 is Alipay; bookStyle 0 is a single book and 1 is a collection.
     */
    private int payType = 0, bookStyle;
    private float myMoney;

    private LinearLayout wePay, aliPay, xczPay, root;
    private ImageView weche, aliche, xczche, close;
    private View xczDiv;


    private Book book;
    private BookCollection bookCollection;

    private CenterDialog centerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_buy_dialog);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is the screen width minus 25 dp on each side; if 25 dp comes to 75 px, a 1080
        // px screen gives a 930 px window.
        int margin = Utils.dip2px(this, 25);
        lp.width = Utils.getScreenWidth(this) - margin * 2;
        window.setAttributes(lp);

        // Registered before the early finish below; onDestroy still unregisters, so the pair holds
        // on that path too.
        EventBus.getDefault().register(this);
        book = (Book) AVObject.parseAVObject(getIntent().getStringExtra("book"));
        bookCollection = (BookCollection) AVObject.parseAVObject(getIntent().getStringExtra("bookCollection"));
        // When both extras parse, the book is used and the collection is ignored.
        if (book != null) {
            bookStyle = 0;
            dispatchPay = new DispatchPay(this, 3);
        } else if (bookCollection != null) {
            bookStyle = 1;
            dispatchPay = new DispatchPay(this, 4);
        } else {
            // The return skips initView, so the views stay null; onDestroy's null check on
            // dispatchPay covers this path.
            finish();
            return;
        }

        initView();
    }

    private void initView() {
        root = (LinearLayout) findViewById(R.id.payway_root);
        close = (ImageView) findViewById(R.id.p_close);
        dopay = (TextView) findViewById(R.id.p_pay);
        // The close icon uses ClickLi, which only finishes; every other click goes to onClick.
        close.setOnClickListener(new ClickLi());
        dopay.setOnClickListener(this);
        moneyTxt = (TextView) findViewById(R.id.p_money);
        // bookStyle picks which object's price is shown, matching the object chosen in onCreate.
        if (bookStyle == 0) {
            moneyTxt.setText(Utils.getStringPrice(Double.valueOf(book.getPrice())));
        } else {
            moneyTxt.setText(Utils.getStringPrice(Double.valueOf(bookCollection.getPrice())));
        }
        weche = (ImageView) findViewById(R.id.we_check);
        aliche = (ImageView) findViewById(R.id.ali_check);
        xczche = (ImageView) findViewById(R.id.xcz_check);
        xczDiv = findViewById(R.id.xcz_div);
        wePay = (LinearLayout) findViewById(R.id.we_line);
        aliPay = (LinearLayout) findViewById(R.id.ali_line);
        xczPay = (LinearLayout) findViewById(R.id.xcz_line);
        // The third row is hidden and gets no click listener, so only WeChat and Alipay can be
        // picked.
        xczPay.setVisibility(View.GONE);
        xczDiv.setVisibility(View.GONE);
        wePay.setOnClickListener(this);
        aliPay.setOnClickListener(this);
        // WeChat starts selected, matching payType's initial 0.
        weche.setSelected(true);
        aliche.setSelected(false);
        xczche.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.p_pay:
                L.e("pay--");
                // Only 0 and 1 are ever assigned, so the pay button always reaches one of the two
                // calls.
                if (payType == 0) {
                    wxPay();
                } else if (payType == 1) {
                    aliPay();
                }
                break;
            case R.id.ali_line:
                // Selecting either method also resets the button text.
                dopay.setText("确认支付");
                weche.setSelected(false);
                aliche.setSelected(true);
                xczche.setSelected(false);
                payType = 1;
                break;
            case R.id.we_line:
                dopay.setText("确认支付");
                weche.setSelected(true);
                aliche.setSelected(false);
                xczche.setSelected(false);
                payType = 0;
                break;
        }
    }

    private class ClickLi implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            finish();
        }
    }

    /**
     * The price is sent as the item returns it, together with either bookId or bookCollectionId
     * depending on bookStyle.
     */
    private void wxPay() {
        Map<String, Object> params = new HashMap<>();
        params.put("app", AppUtils.getAppKey());
        if (bookStyle == 0) {  //单本
            params.put("money", book.getPrice());
            params.put("bookId", book.getObjectId());

        } else {
            params.put("money", bookCollection.getPrice());
            params.put("bookCollectionId", bookCollection.getObjectId());
        }
        dispatchPay.doPay(params, "wx");
    }


    /**
     * Builds the same parameters as wxPay; only the channel passed to doPay differs.
     */
    private void aliPay() {

        Map<String, Object> params = new HashMap<>();
        params.put("app", AppUtils.getAppKey());
        if (bookStyle == 0) {  //单本
            params.put("money", book.getPrice());
            params.put("bookId", book.getObjectId());

        } else {
            params.put("money", bookCollection.getPrice());
            params.put("bookCollectionId", bookCollection.getObjectId());
        }
        dispatchPay.doPay(params, "ali");
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel eventModel) {
        L.i("onEvent", "event" + eventModel);
        switch (eventModel.type) {
            case 100: //支付成功
                showSuccessDialog();
                break;
            case 101: //支付失败
                ToastUtils.shortShowToast("购买失败，" + (String) eventModel.object);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dispatchPay != null) {
            dispatchPay.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    private void showSuccessDialog() {
        // Hides the payment form so only the tick dialog is visible.
        root.setVisibility(View.GONE);
        centerDialog = new CenterDialog(this, R.layout.createish_success_dialog,
                R.id.success_tick, R.id.mask_right, R.id.mask_left, R.id.tick_succ, "购买成功!");
        centerDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (centerDialog != null) {
                    centerDialog.dismiss();
                }
                // Set after the delay, just before finishing, so a BookArticleFragmentNew that
                // rebuilds its view afterwards refetches the article with its new bought state.
                Constant.hasBuyBook = true;
                finish();
            }
        }, 1500);
    }

}
