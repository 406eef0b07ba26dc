/*
 * Shows the signed-in user's membership state and sells membership periods through WeChat Pay,
 * Alipay or a balance charge, each backed by a cloud function. initVip reads the current AVUser
 * and sets vipType along with the labels and price rows. Tapping a price row calls goPay, which
 * opens a dialog to choose the payment channel. WeChat orders keep outtradeno until a broadcast
 * with action com.xichuangzhul.wxpay triggers vertifyPay. Alipay orders keep outtradeno_ali until
 * the SDK result, delivered through mHandler, triggers vertifyAliPay. On success every path
 * refetches the user and redraws through initVip, and for vipType 0, 1 or 2 it also shows a dialog
 * that mHandler dismisses 1.5 seconds later.
 */
package com.daltetec.xichuangzhu.lean.vip;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.utils.DateTimeFormat;
import com.daltetec.xichuangzhu.lean.utils.DialogFactory;
import com.daltetec.xichuangzhu.lean.utils.ImageUtils;
import com.daltetec.xichuangzhu.lean.utils.L;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.daltetec.xichuangzhu.lean.vip.pay.MemberShipDialog;
import com.daltetec.xichuangzhu.lean.vip.pay.PayResult;
import com.daltetec.xichuangzhu.lean.widget.CenterDialog;
import com.daltetec.xichuangzhu.lean.widget.XCRoundRectImageView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class VipIntroduceActivity extends XCZBaseFragmentActivity implements View.OnClickListener{
    private IWXAPI iwxapi;
    /**
     * Membership state chosen by initVip: 0 never a member, 1 active regular, 2 expired, 3
     * lifetime, 4 premium. The success callbacks read it to pick the dialog message.
     */
    private int vipType=0;
    private XCRoundRectImageView userAvatar;
    private TextView userName,vipdate,vipdes,docha,docha2,docha3;
    private ImageView uservip;
    private RelativeLayout priceOne,priceTwo,priceThr;
    /**
     * WeChat request built in getPrepayID and sent by sendReq; it is kept as a field because
     * sendReq takes no arguments.
     */
    private PayReq req;
    private MyPayReceiver receiver;
    /**
     * Order numbers returned by the server for the pending WeChat and Alipay orders. vertifyPay
     * and vertifyAliPay do nothing while the matching one is null, and set it back to null once
     * the server answers.
     */
    private String outtradeno,outtradeno_ali;
    /**
     * Most recent success dialog; a PAY_SUCC message on mHandler dismisses it.
     */
    private CenterDialog centerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_introduce);
        iwxapi = WXAPIFactory.createWXAPI(VipIntroduceActivity.this, "YOUR_WECHAT_APP_ID", false);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xichuangzhul.wxpay");//为广播接收器过滤器添加了一个action。用于匹配发广播时候的action,在这里，是个表示支付反馈的action
        receiver = new MyPayReceiver();
        // Registered here and unregistered in onDestroy, so the WeChat result broadcast reaches
        // this activity for as long as it exists.
        registerReceiver(receiver, filter);
        userAvatar=(XCRoundRectImageView)findViewById(R.id.user_avatar);
        userName=(TextView)findViewById(R.id.user_name);
        uservip=(ImageView)findViewById(R.id.user_vip);
        vipdate=(TextView)findViewById(R.id.vip_date);
        vipdes=(TextView)findViewById(R.id.vip_des);
        docha=(TextView)findViewById(R.id.docha);
        docha2=(TextView)findViewById(R.id.docha2);
        docha3=(TextView)findViewById(R.id.docha3);
        priceOne=(RelativeLayout) findViewById(R.id.priceLine1);
        priceTwo=(RelativeLayout) findViewById(R.id.priceLine2);
        priceThr=(RelativeLayout) findViewById(R.id.priceLine3);
        priceOne.setOnClickListener(this);
        priceTwo.setOnClickListener(this);
        priceThr.setOnClickListener(this);
        // initUser writes into the views, so it must run after every findViewById above.
        initUser();
        TextView oriprice1=(TextView)findViewById(R.id.oriprice2);
        // Strikes through the original price labels of the second and third offers.
        oriprice1.setPaintFlags( Paint.STRIKE_THRU_TEXT_FLAG );
        TextView oriprice2=(TextView)findViewById(R.id.oriprice3);
        oriprice2.setPaintFlags( Paint.STRIKE_THRU_TEXT_FLAG );
    }

    private void initUser() {
        // Posted so it runs after layout, when getWidth returns the measured width rather than 0.
        userAvatar.post(new Runnable() {
            @Override
            public void run() {
                // Example: a view 120 pixels wide yields the suffix ?imageView2/2/w/120, which
                // asks the image service for a copy scaled to that width only.
                String imageSuffix="?imageView2/2/w/"+String.valueOf(userAvatar.getWidth());
                //只指定宽度
                try{
                    // Any exception while building the URL or loading the image is swallowed,
                    // leaving the view with its layout image.
                    ImageUtils.loadImage(AVUser.getCurrentUser().getAVFile("avatar").getUrl() + imageSuffix,userAvatar);
                }catch (Exception e){}
            }
        });
        userName.setText(AVUser.getCurrentUser().getUsername());
        initVip();
    }
    /**
     * Derives vipType and all membership texts from the cached current user. It runs again after
     * every successful payment, once the user has been refetched.
     */
    private void initVip(){
        if(Utils.isVip(AVUser.getCurrentUser())){
            uservip.setVisibility(View.VISIBLE);
            uservip.setImageResource(R.drawable.xcz_vip);
            // Lifetime members have nothing left to buy, so all three price rows are hidden.
            if (AVUser.getCurrentUser().getBoolean("lifetimeMembership")) {//是否是终身会员
                vipType=3;
                vipdate.setText("终身会员");
                vipdes.setText("您已是西窗烛终身会员，享有会员专属功能。感谢您对烛烛的支持、对西窗烛做出的贡献!");
                priceOne.setVisibility(View.GONE);
                priceTwo.setVisibility(View.GONE);
                priceThr.setVisibility(View.GONE);
            }else {
                vipType=1;
                String title="西窗会员";
                String des="您已经是西窗会员，享有会员专属功能。感谢您对西窗烛的支持!";
                // goPay stops premium users before any purchase, so their buy labels are dimmed to
                // 30% opacity here.
                if(Utils.isPremiumVip(AVUser.getCurrentUser())){
                    title="西窗高级会员";
                    vipType=4;
                    des="您已经是西窗高级会员，享有会员专属功能。感谢您对西窗烛的支持!";
                    docha.setAlpha((float)0.3);
                    docha2.setAlpha((float)0.3);
                    docha3.setAlpha((float)0.3);
                }
                // Example: a premium user gets the title 西窗高级会员 • 至 followed by the expiry date as
                // formatted by DateTimeFormat.dateToStrH.
                title+=" • 至 "+ DateTimeFormat.dateToStrH(AVUser.getCurrentUser().getDate("membershipExpiredAt"));
                vipdate.setText(title);
                vipdes.setText(des);
                docha.setText("续费");
                docha2.setText("续费");
                docha3.setText("续费");
            }
        }else {
            //未开通会员(到期时间为null)
            if(AVUser.getCurrentUser().getDate("membershipExpiredAt") == null){
                // A null expiry date means the user has never been a member. A non-null date while
                // Utils.isVip is false is treated as expired (vipType 2).
                vipType=0;
                uservip.setVisibility(View.GONE);
                vipdate.setText("未开通");
                vipdes.setText("成为西窗会员，获得会员专属功能。支持烛烛，支持西窗烛的持续发展。");
                docha.setText("开通");
                docha2.setText("开通");
                docha3.setText("开通");
            }else {
                vipType=2;
                uservip.setVisibility(View.VISIBLE);
                vipdate.setText("会员已过期");
                uservip.setImageResource(R.drawable.xcz_vip_gray);//会员已过期，显示灰色图标
                vipdes.setText("续费西窗会员，获得会员专属功能。支持烛烛，支持西窗烛的持续发展。");
                docha.setText("续费");
                docha2.setText("续费");
                docha3.setText("续费");
            }
        }
    }
    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Maps each price row to months and price: row 1 is 1 month for 6, row 2 is 6 months for
        // 30, and row 3 is 12 months for 50.
        switch (view.getId()){
            case R.id.priceLine1:
                goPay(1,6);
                break;
            case R.id.priceLine2:
                goPay(6,30);
                break;
            case R.id.priceLine3:
                goPay(12,50);
                break;
        }
    }

    /**
     * Premium users are stopped with a toast before any dialog opens. Otherwise MemberShipDialog
     * reports the chosen channel: 0 means WeChat, 1 means Alipay, and any other value goes to the
     * balance charge through changePay.
     */
    private void goPay(final int month, final int money) {
        if (Utils.isPremiumVip(AVUser.getCurrentUser())){
            showToastInfo("您已是西窗高级会员，请前西窗烛APP续费升级");
            return;
        }
        MemberShipDialog dialog = new MemberShipDialog(this, money);
        dialog.setPayListener(new MemberShipDialog.DoPayListener() {
            @Override
            public void doPay(int type) {
                if (type==0){//微信支付
                    getPrepayID(month, money);
                }else if (type==1){//支付宝支付
                    aliPay(month,money);
                }else {
                    changePay(month,money);
                }
            }
        });
        dialog.show();
    }

    /**
     * Asks the cloud function for a WeChat prepay order for a non-premium plan and, on success,
     * builds and sends the request that opens WeChat; the order number is stored for vertifyPay. A
     * cloud error or a null result shows 请求失败, and nothing is sent.
     */
    private void getPrepayID(int months,int price){
        Map<String, Object> map= new HashMap<>();
        map.put("months", months);
        map.put("channel", "lean");
        map.put("price", price);
        map.put("isPremium", false);

        AVCloud.callFunctionInBackground("getMembershipChargeWechatPrepayId", map, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap object, AVException e) {
                if (e==null&&object!=null){
                    req=new PayReq();
                    req.appId="YOUR_WECHAT_APP_ID";
                    req.partnerId = (String) object.get("mchId");
                    req.prepayId = (String) object.get("prepayId");
                    req.nonceStr = (String) object.get("nonceStr");
                    req.packageValue="Sign=WXPay";
                    // The timestamp goes out in seconds, hence the division of the millisecond
                    // clock by 1000.
                    req.timeStamp= String.valueOf(System.currentTimeMillis() / 1000);
                    // The sign is computed from the fields set above, so it must come after all of
                    // them; changing any field afterwards would make it invalid.
                    req.sign= Utils.getSign(req);
                    outtradeno= (String) object.get("outTradeNo");
                    sendReq();
                }else{
                    showToastInfo("请求失败");
                    L.e("pay--e"+e);
                }
            }
        });
    }

    private void sendReq() {
        L.e("pay--send--");
        // Registers the app id before sending. The result comes back as a broadcast handled by
        // MyPayReceiver.
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        iwxapi.sendReq(req);
    }

    private class MyPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("com.xichuangzhul.wxpay")) {//获得广播发出的action
                    // A missing code extra defaults to 0 and is handled as success; vertifyPay
                    // still returns at once if no order number is pending.
                    int i = intent.getIntExtra("code", 0);//接收传来的支付结果code
                    if (i == 0){// 成功
                        L.i("pay--00");
                        vertifyPay();
                    }else {//失败
                        L.i("pay--11");
                        // Clearing the order number means a later success broadcast will not
                        // verify this order.
                        outtradeno=null;
                    }
                }
            }
        }
    }

    /**
     * Confirms the stored WeChat order with the server. The order number is cleared whatever the
     * answer, so each order is sent for verification at most once.
     */
    private void vertifyPay(){
        if(outtradeno==null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("outTradeNo", outtradeno);
        map.put("channel", "lean");
        AVCloud.rpcFunctionInBackground("verifyMembershipWechatCharge", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                L.i("pay--ver"+e);
                outtradeno=null;
                if(e==null){//支付成功
                    // vipType 3 and 4 match neither branch, so those users get no dialog but still
                    // get the refresh below.
                    if (vipType==0){
                        showSuccessDialog("恭喜您成为西窗会员!");
                    }else if (vipType==1||vipType==2){
                        showSuccessDialog("续费成功!");
                    }
                    // The cached user is refetched so that initVip reads the updated membership
                    // fields.
                    AVUser.getCurrentUser().fetchInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            initVip();
                            vipType=1;
                        }
                    });
                }else {//支付失败
                    showToastInfo("系统异常");
                }
            }
        });
    }

    /**
     * Gets an order string and order number from the cloud function, then runs PayTask.payV2 on a
     * new thread because that call blocks until the Alipay flow ends. Its result map reaches
     * mHandler on the main thread.
     */
    private void aliPay(int month, final int price){
        Map<String, Object> map = new HashMap<>();
        map.put("months", month);
        map.put("price", price);
        map.put("isPremium", false);
        AVCloud.callFunctionInBackground("getMembershipChargeAlipayOrderString", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                L.e("pay--11--"+object);
                if (e==null&&object!=null){
                    HashMap<String, String> result=(HashMap<String, String>)object;
                    final String orderInfo=result.get("orderString");
                    outtradeno_ali=result.get("outTradeNo");
                    final Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(VipIntroduceActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            // The result goes back through mHandler because the toasts and the
                            // verification call that follow belong on the main thread.
                            mHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }else{
                    // Unlike the WeChat path, a failed Alipay order request shows a hint dialog
                    // instead of a toast.
                    DialogFactory.hintDialog(VipIntroduceActivity.this,"请求失败");
                    L.e("pay--e"+e);
                }
            }
        });
    }
    /**
     * Same flow as vertifyPay, but for the Alipay order number and without a channel parameter.
     */
    private void vertifyAliPay(){
        if(outtradeno_ali==null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("outTradeNo", outtradeno_ali);
        AVCloud.rpcFunctionInBackground("verifyMembershipAlipayCharge", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                L.i("pay--ver"+e);
                outtradeno_ali=null;
                if(e==null){//支付成功
                    if (vipType==0){
                        showSuccessDialog("恭喜您成为西窗会员!");
                    }else if (vipType==1||vipType==2){
                        showSuccessDialog("续费成功!");
                    }
                    AVUser.getCurrentUser().fetchInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            initVip();
                            vipType=1;
                        }
                    });
                }else {//支付失败
                    showToastInfo("系统异常");
                }
            }
        });
    }

    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries the Alipay result map, and PAY_SUCC closes
     * the success dialog.
     */
    private final int SDK_PAY_FLAG = 1;
    private final int PAY_SUCC = 2;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(VipIntroduceActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Only a 9000 status starts server verification. Any other status leaves
                        // outtradeno_ali set until the next Alipay order overwrites it.
                        vertifyAliPay();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(VipIntroduceActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case PAY_SUCC:
                    // The null check covers a PAY_SUCC message that arrives when no dialog has
                    // been created.
                    if (centerDialog!=null)  centerDialog.dismiss();
                    break;
            }
        }
    };
    /**
     * Charges the plan through the membershipChargeByMoney cloud function with no client payment
     * SDK; the int price from goPay is widened to float here. On success it follows the same
     * dialog and refresh steps as the verify methods.
     */
    private void changePay(int months,float price){
        Map<String, Object> map = new HashMap<>();
        map.put("months", months);
        map.put("price", price);
        map.put("isPremium", false);

        AVCloud.callFunctionInBackground("membershipChargeByMoney", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                L.i("pay--"+e);
                if(e==null){//支付成功
                    if (vipType==0){
                        showSuccessDialog("恭喜您成为西窗会员!");
                    }else if (vipType==1||vipType==2){
                        showSuccessDialog("续费成功!");
                    }
                    AVUser.getCurrentUser().fetchInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            initVip();
                            vipType=1;
                        }
                    });
                }else {//支付失败
                    showToastInfo("系统异常");
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard keeps unregisterReceiver from being called with null.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
    private void showSuccessDialog(String s) {
        // Each call creates a new dialog and replaces centerDialog. The PAY_SUCC message sent 1500
        // ms later dismisses whichever dialog is stored at that moment.
        centerDialog = new CenterDialog(this, R.layout.createish_success_dialog,
                R.id.success_tick, R.id.mask_right, R.id.mask_left, R.id.tick_succ, s);
        centerDialog.show();
        mHandler.sendEmptyMessageDelayed(PAY_SUCC, 1500);
    }
}
