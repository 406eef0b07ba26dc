/*
 * Shows a bottom-anchored dialog for one font that either sells it for the user's coin balance or
 * sends the user to a membership page. onCreate sizes the window and builds the views. For paid
 * fonts it also asks the cloud function "getMyCoins" for the balance, whose reply sets the button
 * label. Tapping the pay button leads to login, membership, recharge or the "buyFont" cloud call.
 * A successful purchase marks the font bought, reloads the shared font group map in
 * TextFontDownloader and notifies the registered PayInterface.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdafen.commonlib.api.AVCloudApiUtils;
import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FontPayDialog extends Dialog {

    private Context context;
    private Font font;
    private TextView moneyTxt;
    /**
     * Sum of the two coin counts returned by getMyCoins. It stays 0 until that reply arrives, so a
     * tap before then compares 0 with the price.
     */
    private float myMoney;
    /**
     * Set only for paid fonts; for any other font it stays 0.
     */
    private int fontPrice;
    private TextView pay;

    public FontPayDialog(@NonNull Context context, Font font) {
        super(context, R.style.AlertChooser);
        this.context =context;
        this.font = font;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.font_pay_dialog);
        //实例化window属性
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // The width is the screen width less 20dp on each side: at density 3 on a 1080px screen
        // that is 1080-120=960px. y lifts the dialog 20dp above the bottom edge.
        int padding = Utils.dip2px(context,20);
        lp.width = Utils.getScreenWidth(context)-2*padding;
        lp.gravity = Gravity.BOTTOM;
        lp.y =padding;
        win.setAttributes(lp);
        initView();
    }

    private void initView() {
        ImageView img = findViewById(R.id.f_img);
        TextView nameTxt = findViewById(R.id.f_name);
        TextView priceTxt = findViewById(R.id.f_price);
        LinearLayout payLayout = findViewById(R.id.pay_line);
        TextView vipTxt = findViewById(R.id.vip_txt);
        TextView descTxt = findViewById(R.id.f_desc);
        pay = findViewById(R.id.f_pay);
        moneyTxt = findViewById(R.id.m_money);
        ImageUtils.loadImage(Utils.getImgUrl(font.getImage(),1080),img);
        nameTxt.setText(font.getName());
        // Needs an entry for the font's group in TextFontDownloader.fontMap; the description text
        // comes from the group, not the font.
        descTxt.setText(TextFontDownloader.fontMap.get(font.getGroupId()).getDesc());
        if (font.isPay()){
            payLayout.setVisibility(View.VISIBLE);
            pay.setText("购买");
            fontPrice = font.getPrice();
            priceTxt.setText(Utils.getStringPrice(fontPrice));
            // The price is stored first because the balance callback compares myMoney with
            // fontPrice.
            getMyCoins();
        }else{
            vipTxt.setVisibility(View.VISIBLE);
            pay.setText("成为会员");
            moneyTxt.setVisibility(View.GONE);
        }
        findViewById(R.id.f_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no signed-in user this opens login and closes, whatever kind of font it is.
                if (AVUser.getCurrentUser()==null){
                    context.startActivity(new Intent(context, LoginActivity.class));
                    dismiss();
                    return;
                }
                // This branch tests isVip, while the layout above was chosen by isPay.
                if (font.isVip()){
                    context.startActivity(new Intent(context, VipIntroduceActivity.class));
                    dismiss();
                }else{
                    // A balance of 50 against a price of 60 opens RechargeCoinDialog, while 60
                    // against 60 goes on to buy.
                    if (myMoney<fontPrice){
                        new RechargeCoinDialog(context).show();
                        dismiss();
                    }else{
                        buy();
                    }
                }
            }
        });

    }


    /**
     * Sends the font's object id to the buyFont cloud function. On success, and only when a pay
     * listener is set, it closes the dialog, marks the font bought, refreshes the font groups and
     * calls doPay. A failure only shows a toast and leaves the dialog open.
     */
    private void buy(){
        Map<String, String> params = new HashMap<>();
        params.put("fontId", font.getObjectId());
        params.put("app", "lean");
        params.put("client", "android");
        AVCloudApiUtils.callFunctionInBackground("buyFont", params, new FunctionCallback<Object>() {
            public void done(Object o, AVException e) {
                if (null == e) {
                    if (null!=payListener){
                        dismiss();
                        ToastUtils.shortShowToast("购买成功");
                        font.setIsBought(true);
                        getFonts();
                        payListener.doPay();
                    }
                } else {
                    ToastUtils.shortShowToast("购买失败");
                }
            }
        });
    }

    /**
     * The balance is androidCoins plus tippedCoins, e.g. 30 + 12.5 = 42.5, and both keys must hold
     * numbers. An error or null reply leaves myMoney at 0 and the labels unchanged. The null check
     * on moneyTxt stops the method after the balance is stored.
     */
    private void getMyCoins(){
        AVCloudApiUtils.callFunctionInBackground("getMyCoins", null, new FunctionCallback<HashMap>() {
            public void done(HashMap data, AVException e) {
                if (null == e && data != null) {
                    float androidCoins = ((Number) data.get("androidCoins")).floatValue();
                    float tippedCoins = ((Number) data.get("tippedCoins")).floatValue();
                    myMoney = androidCoins + tippedCoins;
                    if (null==moneyTxt){
                        return;
                    }
                    moneyTxt.setText("我的西窗币："+Utils.getStringPrice(myMoney));
                    if (myMoney<fontPrice){
                        pay.setText("西窗币不足，请充值");
                    }else{
                        pay.setText("购买");
                    }
                }
            }
        });
    }

    /**
     * Replaces TextFontDownloader.fontMap with a new insertion-ordered map keyed by group object
     * id, so later lookups by groupId see the refreshed groups. A null or empty reply, or an
     * error, keeps the old map.
     */
    private void getFonts(){
        AVCloudApiUtils.rpcFunctionInBackground("getAllFontGroupsWithBoughtStatus", null, new FunctionCallback<List<FontGroup>>() {
            @Override
            public void done(List<FontGroup> fgs, AVException e) {
                if (null!=fgs&&fgs.size()>0){
                    TextFontDownloader.fontMap = new LinkedHashMap<>();
                    for (FontGroup fgg:fgs){
                        TextFontDownloader.fontMap.put(fgg.getObjectId(),fgg);
                    }
                }

            }
        });
    }

    /**
     * Receives doPay after a successful purchase; without it a successful buy changes nothing on
     * screen.
     */
    private PayInterface payListener;
    public void setPayListener(PayInterface payListener){
        this.payListener =payListener;
    }
    public interface PayInterface{
        void doPay();
    }
}
