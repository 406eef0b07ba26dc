/*
 * Lets the user pick one of three payment methods for a fixed amount and reports the choice to a
 * DoPayListener. The constructor builds the views and starts a background fetch of the user's coin
 * balance. payType is 0, 1 or 2 for the three rows, and choosing the third row compares that
 * balance with the price. When the balance is short, the pay button's label changes and a tap
 * opens the wallet screen instead of paying; the dialog closes after either path.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;

/**
 * 会员支付方式选择框
 */

public class MemberShipDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView moneyTxt, dopay, xczMoney;
    private ImageView weche, aliche, xczche, close;
    /**
     * payType defaults to 0, matching the first row that initView marks selected; money is the
     * whole-unit price shown with ".00".
     */
    private int payType = 0, money;
    private LinearLayout wePay, aliPay, xczPay;
    DoPayListener listener;
    /**
     * Stays 0 until getMyCoins returns, so choosing the third row before then with any positive
     * price shows the short-balance label.
     */
    private float myMoney;

    public MemberShipDialog(Context context, int money) {
        super(context);
        this.context = context;
        this.money = money;
        initView();
        getMyCoins();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int left = Utils.dip2px(context, 15f);

        // The width is the screen width minus 15 dp on each side; if 15 dp is 45 px on a 1080 px
        // screen, the dialog is 990 px wide.
        lp.width = Utils.getScreenWidth(context) - left * 2;
        dialogWindow.setAttributes(lp);
    }

    private void getMyCoins() {
        AVCloudApiUtils.callFunctionInBackground("getMyCoins", null, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, AVException e) {
                if (e == null && map != null) {
                    float androidCoins = ((Number) map.get("androidCoins")).floatValue();
                    float tippedCoins = ((Number) map.get("tippedCoins")).floatValue();
                    // The balance is the sum of both coin kinds; for example, 12 android coins
                    // plus 3 tipped coins gives 15.
                    myMoney = androidCoins + tippedCoins;
                    if (xczMoney != null) {
                        xczMoney.setText("余额：" + Utils.getStringPrice(myMoney));
                    }
                }
            }
        });

    }

    private void initView() {
        setContentView(R.layout.member_ship_dialog);
        close = (ImageView) findViewById(R.id.p_close);
        dopay = (TextView) findViewById(R.id.p_pay);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dopay.setOnClickListener(this);
        moneyTxt = (TextView) findViewById(R.id.p_money);
        // Shows the integer price with two zero decimals, so 30 becomes "30.00".
        moneyTxt.setText(money + ".00");
        weche = (ImageView) findViewById(R.id.we_check);
        aliche = (ImageView) findViewById(R.id.ali_check);
        wePay = (LinearLayout) findViewById(R.id.we_line);
        aliPay = (LinearLayout) findViewById(R.id.ali_line);
        xczche = (ImageView) findViewById(R.id.xcz_check);
        xczPay = (LinearLayout) findViewById(R.id.xcz_line);
        xczMoney = (TextView) findViewById(R.id.xcz_money);
        wePay.setOnClickListener(this);
        aliPay.setOnClickListener(this);
        xczPay.setOnClickListener(this);
        weche.setSelected(true);
        aliche.setSelected(false);
        xczche.setSelected(false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.we_line:
                // Choosing either of the first two rows restores the normal label, undoing any
                // short-balance label set by the third row.
                dopay.setText("确认支付");
                weche.setSelected(true);
                aliche.setSelected(false);
                xczche.setSelected(false);
                payType = 0;
                break;
            case R.id.ali_line:
                dopay.setText("确认支付");
                weche.setSelected(false);
                aliche.setSelected(true);
                xczche.setSelected(false);
                payType = 1;
                break;
            case R.id.xcz_line:
                weche.setSelected(false);
                aliche.setSelected(false);
                xczche.setSelected(true);
                payType = 2;
                // With enough balance the label is left unchanged, so paying with coins keeps
                // whatever text the button showed last.
                if (myMoney < money) dopay.setText("西窗币不足，请充值");
                break;
            case R.id.p_pay:
                // The branch is decided by the button's label, so the short-balance text also
                // serves as state; the wallet screen opens with type 1, and the dialog closes
                // after either branch.
                if (dopay.getText().toString().equals("西窗币不足，请充值")) {
                    context.startActivity(new Intent(context, MyWalletActivity.class).putExtra("type", 1));
                } else {
                    listener.doPay(payType);
                }
                dismiss();
                break;
        }
    }

    public interface DoPayListener {
        void doPay(int type);
    }

    public void setPayListener(DoPayListener listener) {
        this.listener = listener;
    }
}
