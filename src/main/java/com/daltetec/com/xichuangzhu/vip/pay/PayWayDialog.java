/*
 * Activity shown as a dialog that pays a tip of a given amount to a post's author. The intent
 * supplies the post as a serialized string under "post" and the amount under "money". On each
 * resume it fetches the coin balance from the "getMyCoins" cloud function. The user picks WeChat,
 * Alipay or coin payment. The pay button then builds a parameter map and hands it to DispatchPay,
 * or opens the wallet when the balance is short. An EventBus event of type 100 closes it;
 * registration in onCreate is matched by unregistration in onDestroy.
 */
package com.daltetec.com.xichuangzhu.vip.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dispatch.DispatchPay;
import com.daltetec.com.xichuangzhu.dispatch.IDispatchPay;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.MyWalletActivity;
import com.daltetec.com.xichuangzhu.widget.CenterDialog;
import com.valdafen.commonlib.api.AVCloudApiUtils;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayWayDialog extends AppCompatActivity implements View.OnClickListener {
    private ImageView close;
    private TextView dopay, moneyTxt;
    private int money;
    private String targetPostId;
    private String targetUserId;
    private String targetUsername;
    private ImageView weche, aliche, xczche;
    private LinearLayout wePay, aliPay, xczPay;
    /**
     * Defaults to 0 here but is set to 2 in initView, so coin payment is the initial choice.
     */
    private int payType = 0; //0:微信支付 1：支付宝支付 2：西窗币支付
    private CenterDialog centerDialog;
    private IDispatchPay dispatchPay;
    /**
     * Sum of Android and tipped coins from the last getMyCoins response; it stays 0 until the
     * first response arrives.
     */
    private float myMoney;
    private TextView xczMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_way_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int pad = Utils.dip2px(this, 25);
        params.width = Utils.getScreenWidth(this) - 2 * pad;
        window.setAttributes(params);
        EventBus.getDefault().register(this);
        // The dispatcher is created once here and released in onDestroy.
        dispatchPay = new DispatchPay(this, 1);

        // The post arrives as a string and is turned back into a LikePost; the author's id and
        // name come from its "user" pointer.
        LikePost likePost = (LikePost) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("post"));
        this.targetPostId = likePost.getObjectId();
        targetUserId = likePost.getAVObject("user").getObjectId();
        targetUsername = ((AVUser)likePost.getAVObject("user")).getUsername();
        // A missing "money" extra gives 0.
        money = getIntent().getIntExtra("money", 0);
        initView();
    }

    private void initView() {
        root = (LinearLayout)findViewById(R.id.payway_root);
        close = (ImageView) findViewById(R.id.p_close);
        dopay = (TextView) findViewById(R.id.p_pay);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dopay.setOnClickListener(this);

        moneyTxt = (TextView) findViewById(R.id.p_money);
        moneyTxt.setText(money + "");

        weche = (ImageView) findViewById(R.id.we_check);
        aliche = (ImageView) findViewById(R.id.ali_check);
        xczche = (ImageView) findViewById(R.id.xcz_check);
        xczMoney = (TextView)findViewById(R.id.xcz_money);


        wePay = (LinearLayout) findViewById(R.id.we_line);
        aliPay = (LinearLayout) findViewById(R.id.ali_line);
        xczPay = (LinearLayout) findViewById(R.id.xcz_line);

        wePay.setOnClickListener(this);
        aliPay.setOnClickListener(this);
        xczPay.setOnClickListener(this);

        // Coin payment is preselected so that the balance check in getMyCoins updates the button
        // label.
        xczche.setSelected(true);
        payType = 2;


    }

    private void getMyCoins() {

        AVCloudApiUtils.callFunctionInBackground("getMyCoins", null, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap resp, AVException e) {
                if (e  == null) {
                    if (resp != null) {
                        // Both values are read through Number, so any numeric type from the
                        // response works; a missing key would throw when unboxed.
                        float androidCoins = ((Number) resp.get("androidCoins")).floatValue();
                        float tippedCoins = ((Number) resp.get("tippedCoins")).floatValue();
                        myMoney = androidCoins + tippedCoins;
                        if (xczMoney != null) {
                            xczMoney.setText("余额：" + Utils.getStringPrice(myMoney));
                        }

                        // The label is changed only while coin payment is chosen; for example, a
                        // balance of 3 against money 5 shows the recharge text.
                        if (xczche.isSelected()) {
                            if (myMoney < money) {
                                dopay.setText("西窗币不足，请充值");
                            } else {
                                dopay.setText("确认支付");
                            }
                        }


                    }
                }
            }
        });

    }

    /**
     * The balance is fetched on every resume, so it refreshes after returning from the wallet
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getMyCoins();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.p_pay:
                L.e("pay--");
                // The button text doubles as state: the recharge text opens MyWalletActivity with
                // type 1 and closes this screen instead of paying.
                if (dopay.getText().toString().equals("西窗币不足，请充值")) {
                    startActivity(new Intent(this, MyWalletActivity.class).putExtra("type", 1));
                    finish();
                } else {
                    // payType picks the channel: 0 WeChat, 1 Alipay, anything else coins.
                    if (payType == 0) {
                        wxPay();
                    } else if (payType == 1) {
                        aliPay();
                    } else {
                        changePay();
                    }
                }
                break;
            case R.id.we_line:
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
            // Unlike the other two options, this branch sets the recharge text only when the
            // balance is below the amount and otherwise leaves the label unchanged.
            case R.id.xcz_line:
                weche.setSelected(false);
                aliche.setSelected(false);
                xczche.setSelected(true);
                payType = 2;
                if (myMoney < money) {
                    dopay.setText("西窗币不足，请充值");
                }
                break;

        }
    }

    /**
     * WeChat and Alipay send the same five parameters and differ only in the channel tag given to
     * doPay.
     */
    private void wxPay() {
        Map<String, Object> map = new HashMap<>();
        map.put("channel", AppUtils.getAppKey());
        map.put("money", money);
        map.put("targetPostId", targetPostId);
        map.put("targetUserId", targetUserId);
        map.put("targetUsername", targetUsername);
        dispatchPay.doPay(map, "wx");
    }

    private void aliPay() {
        Map<String, Object> map = new HashMap<>();
        map.put("targetPostId", targetPostId);
        map.put("targetUserId", targetUserId);
        map.put("targetUsername", targetUsername);
        map.put("channel", AppUtils.getAppKey());
        map.put("money", money);

        dispatchPay.doPay(map, "ali");
    }

    private void changePay() {
        Map<String, Object> map = new HashMap<>();
        map.put("targetPostId", targetPostId);
        map.put("targetUserId", targetUserId);
        map.put("targetUsername", targetUsername);
        map.put("money", money);
        // Coin payment sends the literal "android" as channel rather than the app key used by the
        // other two.
        map.put("channel", "android");
        dispatchPay.doPay(map, "xcz");
    }

    /**
     * Delivered on the main thread; only type 100 closes the screen, and other types are just
     * logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel event) {
        L.i("onEvent", "event" + event);
        if (event.type == 100) {
            finish();
        }
    }


    /**
     * Releases the dispatcher and unregisters from EventBus so that no more events reach the
     * finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dispatchPay != null) {
            dispatchPay.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    private LinearLayout root;

    /**
     * Hides the payment layout, shows the success dialog, then after 1500 ms dismisses it and
     * finishes.
     */
    private void showSuccessDialog() {
        root.setVisibility(View.GONE);
        centerDialog = new CenterDialog(PayWayDialog.this, R.layout.createish_success_dialog,
                R.id.success_tick, R.id.mask_right, R.id.mask_left, R.id.tick_succ, "打赏成功!");
        centerDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (centerDialog != null) {
                    centerDialog.dismiss();
                }
                finish();
            }
        }, 1500);
    }


}
