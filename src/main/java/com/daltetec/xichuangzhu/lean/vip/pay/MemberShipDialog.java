/*
 * Shows a payment dialog for a membership at a given whole-number price. The user picks WeChat,
 * Alipay or the account balance, and the chosen type is handed to a DoPayListener. The constructor
 * reads the current user's balance and builds the views at once, and onCreate only widens the
 * window. onClick keeps the three check marks and payType in step. The pay button reports payType
 * and closes the dialog, so setPayListener has to be called before the user can press it.
 */
package com.daltetec.xichuangzhu.lean.vip.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.utils.Utils;

public class MemberShipDialog extends Dialog implements View.OnClickListener {
    private ImageView close; //关闭
    private TextView dopay; //支付
    private TextView moneyTxt;
    private ImageView weche, aliche,xczche;
    private LinearLayout wePay, aliPay,xczPay;
    private TextView xczMoney;
    /**
     * Starts at 0 to match the WeChat check mark selected in initView; 2 is set only when the
     * balance covers the price.
     */
    private int payType = 0; //wx,0;ali,1;xcz,2
    private int money;
    private Context context;
    private float myMoney;
    DoPayListener listener;

    public MemberShipDialog(Context context, int money) {
        super(context);
        this.context = context;
        this.money = money;
        // AVUser.getCurrentUser() must return a user here. A missing money field counts as a zero
        // balance; otherwise its string form is parsed, so 12.5 stays 12.5.
        if(AVUser.getCurrentUser().get("money") == null) myMoney = 0;
        else myMoney = Float.parseFloat(AVUser.getCurrentUser().get("money")+"");
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        int padding = Utils.dip2px(context, 15);
        // Leaves a 15 dp margin on each side: the width is the screen width less twice the
        // converted padding.
        windowParams.width = Utils.getScreenWidth(context) - 2 * padding;
        window.setAttributes(windowParams);

    }

    private void initView() {
        setContentView(R.layout.member_ship_dialog);
        close = findViewById(R.id.p_close);
        dopay = findViewById(R.id.p_pay);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        dopay.setOnClickListener(this);
        moneyTxt = findViewById(R.id.p_money);
        // The price is a whole number, so a fixed ".00" suffix is appended; 30 becomes "30.00".
        moneyTxt.setText(money+".00");
        weche = findViewById(R.id.we_check);
        aliche = findViewById(R.id.ali_check);
        wePay = findViewById(R.id.we_line);
        aliPay = findViewById(R.id.ali_line);
        xczche = findViewById(R.id.xcz_check);
        xczPay = findViewById(R.id.xcz_line);
        xczMoney = findViewById(R.id.xcz_money);
        xczMoney.setText("余额："+Utils.getStringPrice(AVUser.getCurrentUser().get("money"))+"元");
        wePay.setOnClickListener(this);
        aliPay.setOnClickListener(this);
        xczPay.setOnClickListener(this);
        weche.setSelected(true);
        aliche.setSelected(false);
        xczche.setSelected(false);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.we_line: //微信
                weche.setSelected(true);
                aliche.setSelected(false);
                xczche.setSelected(false);
                payType = 0;
                break;
            case R.id.ali_line: //支付宝
                weche.setSelected(false);
                aliche.setSelected(true);
                xczche.setSelected(false);
                payType = 1;
                break;
            case R.id.xcz_line: //零钱
                // With a balance of 12.5 and a price of 30, the toast is shown and the previous
                // selection and payType stay as they were.
                if(myMoney < money)
                    ToastUtils.shortShowToast("零钱不足，请使用其他支付方式");
                else{
                    weche.setSelected(false);
                    aliche.setSelected(false);
                    xczche.setSelected(true);
                    payType = 2;
                }
                break;
            case R.id.p_pay: //pay
                // Passes the last selected type, which is 0 if the user never changed it.
                listener.doPay(payType);
                dismiss();
                break;
        }
    }

    public interface DoPayListener {
        void doPay(int type); //0:微信支付 ,1:支付宝支付 ,2:零钱支付
    }

    public void setPayListener(DoPayListener payListener){
        listener = payListener;
    }
}
