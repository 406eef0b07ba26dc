/*
 * Full-width payment sheet that charges the coin amount passed in the "money" intent extra.
 * Tapping a pay row toggles the two check icons and payType, and the pay button builds an order
 * map and hands it to the IDispatchPay created in onCreate, tagged "wx" or "ali". The screen
 * closes from its close icon or when EventBus posts an EventModel of type 100 or 101, so it stays
 * registered from onCreate until onDestroy, where the dispatcher is also destroyed.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dispatch.DispatchPay;
import com.daltetec.com.xichuangzhu.dispatch.IDispatchPay;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.CenterDialog;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 充值支付界面
 */
public class RechargePayDialog extends Activity implements View.OnClickListener {
    private CenterDialog centerDialog;
    private LinearLayout root;
    private ImageView close, weche, aliche;
    /**
     * Created once in onCreate and released in onDestroy; both pay methods route through it.
     */
    private IDispatchPay dispatchPay;
    private LinearLayout wePay, aliPay;
    private TextView dopay, moneyTxt;
    /**
     * 0 selects WeChat and 1 Alipay; it starts at 0 to match the check icon preselected in
     * initView, and any other value makes the pay button do nothing.
     */
    private int payType = 0;
    /**
     * Whole coins from the intent, 0 if the extra is missing; also sent as the order's "coins"
     * value.
     */
    private int money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_pay_dialog);
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Width is the screen minus 25dp on each side, e.g. a 1080px screen at density 3 gives
        // 1080 - 2*75 = 930px.
        int margin = Utils.dip2px(this, 25);
        int w = Utils.getScreenWidth(this) - margin * 2;
        params.width = w;
        win.setAttributes(params);
        // Registered before any payment can start so the closing events are received.
        EventBus.getDefault().register(this);
        dispatchPay = new DispatchPay(this, 2);
        money = getIntent().getIntExtra("money", 0);
        initView();
    }

    private void initView() {
        root = findViewById(R.id.payway_root);
        close = findViewById(R.id.p_close);
        dopay = findViewById(R.id.p_pay);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dopay.setOnClickListener(this);
        moneyTxt = findViewById(R.id.p_money);
        // Shown with a fixed cents suffix, so 30 displays as "30.00".
        moneyTxt.setText(money + ".00");
        weche = findViewById(R.id.we_check);
        aliche = findViewById(R.id.ali_check);
        wePay = findViewById(R.id.we_line);
        aliPay = findViewById(R.id.ali_line);
        wePay.setOnClickListener(this);
        aliPay.setOnClickListener(this);
        weche.setSelected(true);
        aliche.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.we_line) {
            weche.setSelected(true);
            aliche.setSelected(false);
            payType = 0;
        } else if (id == R.id.ali_line) {
            weche.setSelected(false);
            aliche.setSelected(true);
            payType = 1;
        } else if (id == R.id.p_pay) {
            if (payType == 0) {
                wxPay();
            } else if (payType == 1) {
                aliPay();
            }
        }

    }

    /**
     * The order carries the app key as "channel" and the amount as "coins"; aliPay builds the same
     * map and differs only in the "ali" tag.
     */
    private void wxPay() {
        Map<String, Object> order = new HashMap<>();
        String channel = AppUtils.getAppKey();
        order.put("channel", channel);
        order.put("coins", money);
        dispatchPay.doPay(order, "wx");
    }

    private void aliPay() {
        Map<String, Object> order = new HashMap<>();
        String channel = AppUtils.getAppKey();
        order.put("channel", channel);
        order.put("coins", money);
        dispatchPay.doPay(order, "ali");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel eventModel) {
        L.i("onEvent","event");
        // Only types 100 and 101 close the screen and other events are ignored; ThreadMode.MAIN
        // makes finish run on the UI thread.
        switch (eventModel.type) {
            case 100:
                finish();
                break;
            case 101:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dispatchPay != null)
            dispatchPay.destroy();
        // Paired with the register in onCreate so EventBus no longer holds this finished activity.
        EventBus.getDefault().unregister(this);
    }
}
