/*
 * Shows the signed-in user's coin balance and cash balance, and drives recharge and withdrawal
 * from one screen. onResume calls the cloud function getMyCoins every time the screen comes back,
 * so both balances are re-read from the server. Recharge results reach onEvent as EventBus events
 * on the main thread; a success shows a dialog and fetches the balances again. Withdrawal runs
 * showDeposit's input dialog, checks the amount against the current user's cached "money" field,
 * and then calls the withdraw cloud function, linking WeChat through Umeng OAuth first if needed.
 * The EventBus registration in onCreate is paired with the unregister in onDestroy.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.RefreshCallback;
import cn.leancloud.callback.SaveCallback;
import cn.leancloud.convertor.ObserverBuilder;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dispatch.DispatchPay;
import com.daltetec.com.xichuangzhu.dispatch.IDispatchPay;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.CenterDialog;
import com.daltetec.com.xichuangzhu.widget.RechargeCoinDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valdafen.commonlib.api.AVCloudApiUtils;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyWalletActivity extends XCZBaseFragmentActivity implements View.OnClickListener {


    private UMShareAPI shareAPI;
    private ImageView question;
    private RelativeLayout chargeRe, consumeRe,takeRe,depoRe;

    private TextView coin,charge,money,deposit;
    /**
     * Sum of Android coins and tipped coins from the last successful getMyCoins call, shown in the
     * coin text.
     */
    private float sumCoins;
    /**
     * Cash balance from the last getMyCoins call; the withdrawal dialog reads the user object's
     * "money" field instead of this value.
     */
    private float waMoney;
    /**
     * Created in onCreate and released in onDestroy; it also receives forwarded activity results.
     */
    private IDispatchPay dispatchPay;

    /**
     * Read from the "type" intent extra, default 0; only the value 1 changes behaviour, by opening
     * the recharge dialog at once.
     */
    private int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        type=getIntent().getIntExtra("type",0);
        dispatchPay=new DispatchPay(this,2);
        // Registered before any payment can start so that onEvent receives result events;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        coin= (TextView) findViewById(R.id.coin_txt);
        charge= (TextView) findViewById(R.id.charge);
        chargeRe= (RelativeLayout) findViewById(R.id.charge_re);
        consumeRe= (RelativeLayout) findViewById(R.id.consume_re);
        takeRe= (RelativeLayout)findViewById(R.id.take_re);
        depoRe= (RelativeLayout) findViewById(R.id.deposit_re);
        question= (ImageView) findViewById(R.id.coin_question);
        money= (TextView) findViewById(R.id.change_txt);
        deposit= (TextView) findViewById(R.id.my_deposit);
        question.setOnClickListener(this);
        deposit.setOnClickListener(this);
        charge.setOnClickListener(this);
        chargeRe.setOnClickListener(this);
        consumeRe.setOnClickListener(this);
        takeRe.setOnClickListener(this);
        depoRe.setOnClickListener(this);
        // With type 1 the recharge dialog opens during onCreate, before onResume has loaded the
        // balances.
        if(type==1){
            doCharge();
        }
    }

    public void onComeBackForFinish(View view) {
       this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetching here means the balances are current after returning from the pay screen or a
        // record screen.
        getMyCoins();

    }

    /**
     * Reads the "androidCoins", "tippedCoins" and "money" numbers from the getMyCoins result and
     * writes them to the two text views; for example 30 Android coins and 5 tipped coins give a
     * coin total of 35. On an error or a null result nothing is updated, so the old text stays.
     */
    private void getMyCoins(){
        AVCloudApiUtils.callFunctionInBackground("getMyCoins", null, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap object, AVException e) {
                if(e==null && object!=null){
                    // iOS coins are read but not added to the total
                    ((Number) object.get("iosCoins")).floatValue();
                    float androidCoins=  ((Number) object.get("androidCoins")).floatValue();
                    float tipped=  ((Number) object.get("tippedCoins")).floatValue();
                    sumCoins=androidCoins+tipped;
                    waMoney=((Number)object.get("money")).floatValue();
                    coin.setText(Utils.getStringPrice(sumCoins));
                    money.setText(Utils.getStringPrice(waMoney));

                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The four record rows all open MoneyRecordActivity and differ only in the "type" extra:
        // take_re 0, consume_re 1, deposit_re 2, charge_re 3.
        switch (v.getId()){
            case R.id.consume_re:
                startActivity(new Intent(this,MoneyRecordActivity.class).putExtra("type",1));
                break;
            case R.id.charge:
                //充值
                doCharge();
                break;
            case R.id.charge_re:
                //冲值记录查看
                startActivity(new Intent(this,MoneyRecordActivity.class).putExtra("type",3));
                break;
            case R.id.coin_question:
                Intent intent=new Intent(this, BaiKeAct.class);
                // Opens the recharge help page inside the app, passing its address to BaiKeAct in
                // the "url" extra.
                intent.putExtra("url","http://www.poetry-app.example/recharge-android");
                startActivity(intent);
                break;
            case R.id.take_re:
                startActivity(new Intent(this,MoneyRecordActivity.class).putExtra("type",0));
                break;
            case R.id.deposit_re:
                //提现
                startActivity(new Intent(this,MoneyRecordActivity.class).putExtra("type",2));
                break;
            case R.id.my_deposit:
                showDeposit();
                break;


        }
    }

    /**
     * The dialog reports the chosen amount as cost. When AppUtils.isXczHw() is true, the amount is
     * paid through dispatchPay with the app key as "channel" and the amount as "coins"; otherwise
     * RechargePayDialog is opened with the amount in the "money" extra.
     */
    private void doCharge(){
        RechargeCoinDialog rechargeCoinDialog=new RechargeCoinDialog(this);
        rechargeCoinDialog.setClickListener(cost -> {

            if(AppUtils.isXczHw()){
                if(dispatchPay!=null){
                    Map<String,Object> params=new HashMap<>();
                    String channel= AppUtils.getAppKey();
                    params.put("channel",channel);
                    params.put("coins",cost);
                    dispatchPay.doPay(params,"hw");
                }
            }
            else{
                startActivity(new Intent(this, RechargePayDialog.class).putExtra("money", cost));
            }
        });
        rechargeCoinDialog.show();
    }

    private void showDeposit(){
        // Builds the withdrawal dialog. Its limit text and its upper bound both come from the
        // current user's cached "money" field, which doWithdraw's refresh keeps up to date.
        View view= View.inflate(this,R.layout.deposit_layout,null);
        EditText editText=view.findViewById(R.id.et_money);
        TextView take_info=view.findViewById(R.id.take_info);

        take_info.setText("最少 ¥ 1.00，最多 ¥ "+Utils.getStringPrice(AVUser.getCurrentUser().get("money")));

        TextView cancel=view.findViewById(R.id.cancel_deposit);
        TextView doDeposit=view.findViewById(R.id.do_deposit);

        // Back and outside touches are turned off, so only the cancel and confirm buttons close
        // the dialog.
        AlertDialog dialog=new AlertDialog.Builder(this).setView(view).show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        doDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the input is empty, a toast is shown and the dialog stays open for another
                // try.
                if(!TextUtils.isEmpty(editText.getText().toString().trim())){
                    // The input is read as whole yuan, so a value like "1.5" is rejected here.
                    int wantMoney;
                    try {
                        wantMoney=Integer.parseInt(editText.getText().toString().trim());
                    } catch (NumberFormatException ex) {
                        ToastUtils.shortShowToast("请输入整数金额");
                        return;
                    }

                    // The whole-yuan input is compared with the user's cash balance parsed as a
                    // float. With a balance of 12.5, an input of 13 is rejected as over the limit
                    // and 12 is accepted.
                    if(wantMoney>Float.parseFloat(""+AVUser.getCurrentUser().get("money"))){
                        ToastUtils.shortShowToast("提现超额");
                    }
                    else if(wantMoney<1){
                        ToastUtils.shortShowToast("提现最小金额：¥1.00");
                    }
                    else {
                        //判断是否有微信授权信息
                        if(AVUser.getCurrentUser().getBoolean("bindWechat")){
                            doDeposit(wantMoney);
                        }
                        else{
                            //微信授权
                            wechatAuth(wantMoney);
                        }
                        // The dialog closes as soon as the request or the authorisation starts;
                        // the result is reported later by a toast or the success dialog.
                        dialog.dismiss();

                    }
                }
                else{
                    ToastUtils.shortShowToast("请输入提现金额");
                }
            }
        });
    }
    /**
     * Sends the "withdraw" cloud function a channel of "xcz" and the amount as a string. A server
     * message of "SENDNUM_LIMIT" maps to the too-many-withdrawals toast; any other error shows a
     * general failure toast.
     */
    private void doDeposit(int cost){
        Map<String,String> map=new HashMap<>();
        map.put("channel","xcz");
        map.put("money",""+cost);
        AVCloudApiUtils.callFunctionInBackground("withdraw", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if(e==null){
                    showSuccessDialog("提现成功");
                    // Refreshing the user reloads its "money" field, which both the cash text and
                    // the next withdrawal check read.
                    AVCloudApiUtils.refreshInBackground(AVUser.getCurrentUser(), new RefreshCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            money.setText(Utils.getStringPrice(AVUser.getCurrentUser().get("money")));
                        }
                    });
                }
                else if("SENDNUM_LIMIT".equals(e.getMessage())){
                    ToastUtils.shortShowToast("提现次数超额");
                }
                else {
                    ToastUtils.shortShowToast("提现失败");
                }

            }
        });
    }
    /**
     * Stores shareAPI in the field so onActivityResult can pass the WeChat result back to it. Only
     * onComplete acts; after an error or a cancel no withdrawal is sent.
     */
    private void wechatAuth(final int putMoney ) {
        shareAPI=UMShareAPI.get(this);
        shareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                final Map<String, Object> authMap = new HashMap<>();
                // Only the token, its expiry and the openid from the OAuth result are linked to
                // the user as WeChat auth data.
                authMap.put("access_token", map.get("access_token"));
                authMap.put("expires_in", map.get("expires_in"));
                authMap.put("openid", map.get("openid"));
                AVUser.getCurrentUser().associateWithAuthData(authMap, AVUser.SNS_PLATFORM.WECHAT.getName()).subscribe(ObserverBuilder.buildSingleObserver(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            AVUser.getCurrentUser().put("bindWechat",true);
                            // The flag is saved with no callback, and the withdrawal starts
                            // without waiting for that save to finish.
                            AVCloudApiUtils.saveInBackground(AVUser.getCurrentUser(),null);
                            doDeposit(putMoney);
                        } else {
                            ToastUtils.shortShowToast("授权失败");
                        }
                    }
                }));
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }

    /**
     * shareAPI is non-null only after wechatAuth has run; dispatchPay receives every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(shareAPI!=null)
            shareAPI.onActivityResult(requestCode, resultCode, data);
        if(dispatchPay!=null){
            dispatchPay.onActivityResult(requestCode, resultCode, data);
        }

    }


    /**
     * Type 100 means recharge success and is acted on only while the screen is active; type 101
     * carries the failure text in obj.object. Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel obj){
        L.i("onEvent","event");
        switch (obj.type){
            case 100:
                if(isActive()){
                    showSuccessDialog("充值成功");
                    getMyCoins();
                }
                break;
            case 101:
                ToastUtils.shortShowToast("支付失败，" + (String) obj.object);

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dispatchPay!=null){
            dispatchPay.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * The success tick dialog closes itself 1500 ms after it is shown, through a Handler on the
     * calling thread.
     */
    private void showSuccessDialog(String text) {
        final CenterDialog centerDialog=
                new CenterDialog(this,R.layout.createish_success_dialog,R.id.success_tick,R.id.mask_right,
                        R.id.mask_left,R.id.tick_succ,text);
        centerDialog.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                centerDialog.dismiss();
            }
        }, 1500);

    }
}
