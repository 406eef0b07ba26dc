/*
 * Runs the membership purchase screen: it shows the current user's avatar, name and membership
 * state, and fills a tab layout with products that a cloud function returns. onCreate shows a
 * loading dialog, builds the views and calls getPrices. getPrices splits the products into normal
 * (key 0) and premium (key 1) lists and hands them to vipTabLayout, along with the vipType and
 * mSelectPosition that initUser and initVip compute. It then calls checkCanBuy once per list to
 * fetch each product's charge eligibility. Subclasses name the product function and supply the
 * menu and payment flow, then call paySuccessBase after a payment to refetch the user and reload
 * prices.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.VipGapInfo;
import com.daltetec.com.xichuangzhu.model.VipProductInfo;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.widget.VipIntroRecycleView;
import com.daltetec.com.xichuangzhu.vip.widget.VipTabLayout;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.valdafen.commonlib.api.AVCloudApiUtils;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class VipIntroBaseActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    private LinearLayout userLayout;
    // 用户名
    private TextView userName;
    // 会员时间
    private TextView vipdate;
    // 会员标签
    private ImageView uservip;
    protected LoadingDialog loadingDialog;
    /**
     * Login state at creation time, so onResume can tell that a user logged in while this screen
     * was in the background.
     */
    private boolean isLogin;

    private VipIntroRecycleView introRecycleView;
    protected VipTabLayout vipTabLayout;

    private XCRoundRectImageView userAvatar;
    /**
     * Request code for VipCardActivity; goCard passes the same value 116 as a literal, and
     * onActivityResult matches on it.
     */
    private final int vip_code = 116;
    

    /**
     * Membership state set by initVip: 0 never a member (no expiry date), 1 active regular, 2
     * expired, 3 lifetime, 4 active premium.
     */
    protected int vipType = 0;

    /**
     * Tab to preselect, read from the "position" extra; forced to 1 when nobody is logged in or
     * the user is not an active member, and reset to 0 by paySuccessBase.
     */
    public int mSelectPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        Constant.needRefreshUser = true;
        isLogin = AVUser.getCurrentUser() != null;
        mSelectPosition = getIntent().getIntExtra("position", 0);
        loadingDialog = new LoadingDialog(this);
        // Stays up until a cloud callback in getPrices or checkCanBuy dismisses it.
        loadingDialog.show();

        initView();
        getPrices();
    }

    protected int getLayout() {
        return R.layout.activity_vip_introduce;
    }

    //请求价格
    protected abstract String getProductsMethod();

    public void onComeBackForFinish(View view) {
        finish();
    }

    private RelativeLayout retryBtn;

    private ImageView img_more;

    private void initView() {

        userAvatar = findViewById(R.id.user_avatar);
        userName = findViewById(R.id.user_name);
        uservip = findViewById(R.id.user_vip);
        vipdate = findViewById(R.id.vip_date);
        userLayout = findViewById(R.id.user_layout);

        retryBtn = findViewById(R.id.retry_line);
        // The retry row appears only when a subclass makes showConsume return true; the default
        // here is false.
        retryBtn.setVisibility(showConsume() ? View.VISIBLE : View.GONE);
        vipTabLayout = findViewById(R.id.vipTabView);


        userLayout.setOnClickListener(this);
        img_more = findViewById(R.id.img_more);


        introRecycleView = findViewById(R.id.vip_introRecy);
        introRecycleView.setTipText(getTipTxt());
        introRecycleView.setAutoTipText(getAutoTipTxt());


        img_more.setOnClickListener(this);

        retryBtn.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user who logged in after onCreate (for example through LoginActivity) flips isLogin
        // once, and prices are requested again now that a user is present; otherwise only the
        // header is refreshed.
        if (!isLogin && AVUser.getCurrentUser() != null) {
            isLogin = true;
            initUser();
            getPrices();
        } else {
            initUser();
        }
    }

    private void initUser() {
        if (AVUser.getCurrentUser() != null) {
            // Avatar errors, such as a user with no avatar file, are swallowed so the name and
            // membership state still get set.
            try {
                String url = Utils.getImgUrl(AVUser.getCurrentUser().getAVFile("avatar").getUrl(), 200);
                ImageUtils.loadImage(url, userAvatar);
            } catch (Exception e) {
            }
            userName.setText(AVUser.getCurrentUser().getUsername());
            initVip();
        } else {
            //非登录状态，自动选择非会员栏
            mSelectPosition = 1;
            // Logged-out users get a fixed default avatar image.
            ImageUtils.loadImage("http://files.example/c3b740afe0edc90abe7e.png", userAvatar);
        }
    }

    public void initVip() {
        if (!isActive()) {
            return;
        }
        // Example: a non-lifetime premium member gets vipType 4 and the text "高级会员 • 至 " followed
        // by the expiry date formatted by DateTimeFormat.dateToStrH.
        if (Utils.isVip(AVUser.getCurrentUser())) {
            uservip.setVisibility(View.VISIBLE);
            uservip.setImageResource(R.drawable.xcz_vip);
            if (AVUser.getCurrentUser().getBoolean("lifetimeMembership")) {
                vipType = 3;
                vipdate.setText("终身会员");
            } else {
                vipType = 1;
                String dateLength = "会员";
                if (Utils.isPremiumVip(AVUser.getCurrentUser())) {
                    vipType = 4;
                    dateLength = "高级会员";
                }
                Date date = AVUser.getCurrentUser().getDate("membershipExpiredAt");
                String txt = dateLength + " • 至 " + DateTimeFormat.dateToStrH(date);
                vipdate.setText(txt);
            }
        } else {
            // Without Utils.isVip, a missing expiry date means the user was never a member (0); a
            // present one means the membership lapsed (2). Both cases preselect tab 1.
            if (AVUser.getCurrentUser().getDate("membershipExpiredAt") == null) {
                vipType = 0;
                uservip.setVisibility(View.GONE);
                vipdate.setText("未开通");
            } else {
                vipType = 2;
                uservip.setVisibility(View.VISIBLE);
                vipdate.setText("会员已过期");
                uservip.setImageResource(R.drawable.xcz_vip_gray);
            }
            mSelectPosition = 1;
        }

    }


    protected void getPrices() {
        String method = getProductsMethod();
        // The product function takes no parameters; the callback runs whether or not the call
        // succeeded.
        AVCloudApiUtils.callFunctionInBackground(method, null, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                try {
                    // The dialog is dismissed before the isActive check, so it is closed even when
                    // the screen is no longer active.
                    loadingDialog.dismiss();
                    if (!isActive()) {
                        return;
                    }

                    HashMap<Integer, List<VipProductInfo>> infoMap = new HashMap<>();
                    List<VipProductInfo> normalVip = new ArrayList<>();
                    List<VipProductInfo> premimVip = new ArrayList<>();
                    infoMap.put(0, normalVip);
                    infoMap.put(1, premimVip);

                    // When the call fails, o is null and this loop throws; the catch below then
                    // shows a toast and finishes the screen. A non-list result ends the same way.
                    for (HashMap data : (List<HashMap>) o) {
                        if (data == null) {
                            continue;
                        }
                        // Products keep the server's order within each list, and checkCanBuy
                        // relies on that order when it matches results back by index.
                        VipProductInfo info = VipProductInfo.toIns(data);
                        if (info.isPremium) {
                            premimVip.add(info);
                        } else {
                            normalVip.add(info);
                        }
                    }
                    if (infoMap.size() == 0) {
                        ToastUtils.shortShowToast("网络错误");
                        finish();
                        return;
                    }
                    // vipType and mSelectPosition are read at callback time, so they reflect
                    // whatever initUser and initVip set before the response arrived.
                    vipTabLayout.updatePrice(vipType, mSelectPosition, infoMap);

                    checkCanBuy(normalVip, 0);
                    checkCanBuy(premimVip, 1);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    ToastUtils.shortShowToast("网络错误");
                    finish();
                }

            }
        });
    }


    /**
     * Sends one condition per product, in list order, in a single call, then maps the response
     * list back by index. Example: products [3 months, 12 months] produce two conditions, and
     * response entry 0 takes months 3 and entry 1 takes months 12. Response entries beyond the
     * product count keep the default months of VipGapInfo. A null list returns before any call.
     */
    private void checkCanBuy(List<VipProductInfo> data, int tab) {
        if (data == null) {
            L.i("checkCanBuy null , return");
            return;
        }
        Map<String, Object> features = new HashMap<>();
        List<Map<String, Object>> conditions = new ArrayList<>();

        for (VipProductInfo info : data) {
            Map<String, Object> condition = new HashMap<>();
            condition.put("client", "android");
            condition.put("isPremium", info.isPremium);
            condition.put("months", info.months);
            condition.put("isAutoRenew", info.isAutoRenew);
            // The auto-renew payment channel is "huawei" when AppUtils.isXczHw() is true and
            // "alipay" otherwise.
            if (AppUtils.isXczHw()) {
                condition.put("autoRenewPayment", "huawei");
            } else {
                condition.put("autoRenewPayment", "alipay");
            }
            conditions.add(condition);
        }
        features.put("conditions", conditions);
        AVCloudApiUtils.callFunctionInBackground("checkCanChargeMembership2", features, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                try {
                    // This callback also dismisses the loading dialog, so it closes even if the
                    // product callback did not run first.
                    loadingDialog.dismiss();
                    if (e != null) {
                        ToastUtils.longShowToast("会员状态异常，" + e.getCode() + "：" + e.getMessage());
                    } else {
                        List<Map<String, Object>> list = ((List<Map<String, Object>>) o);
                        List<VipGapInfo> gapInfos = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            Map<String, Object> maps = (Map<String, Object>) list.get(i);
                            VipGapInfo gapInfo = new VipGapInfo();
                            if (i < data.size()) {
                                gapInfo.months = data.get(i).months;
                            }
                            // Each field is set only when the key is present and non-null;
                            // otherwise the defaults of VipGapInfo remain. A value of another type
                            // throws in the cast, and the catch below leaves the tab without gap
                            // info.
                            if (maps.containsKey("canCharge") && maps.get("canCharge") != null) {
                                gapInfo.canCharge = (boolean) maps.get("canCharge");
                            }
                            if (maps.containsKey("message") && maps.get("message") != null) {
                                gapInfo.message = (String) maps.get("message");
                            }
                            if (maps.containsKey("price") && maps.get("price") != null) {
                                gapInfo.price = (int) maps.get("price");
                            }
                            gapInfos.add(gapInfo);
                            L.i("gapInfo:" + gapInfo);
                        }
                        // An empty response leaves the tab's eligibility info unchanged.
                        if (gapInfos.size() != 0) {
                            vipTabLayout.setCanChargeInfo(tab, gapInfos);
                        }

                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        });
    }

    /**
     * Preselects tab 0, refetches the current user from the cloud, then recomputes the membership
     * header and reloads prices. initVip and getPrices run even if the fetch reports an error.
     */
    protected void paySuccessBase() {
        mSelectPosition = 0;
        AVCloudApiUtils.fetchInBackground(AVUser.getCurrentUser(), new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                initVip();
                getPrices();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the card screen refreshes the header, using the cached user
        // without refetching it.
        if (requestCode == vip_code && resultCode == Activity.RESULT_OK) {
            initVip();
        }
    }

    protected void goCard() {
        // A logged-out user is sent to LoginActivity instead of the card screen.
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        Intent intent = new Intent(this,
                VipCardActivity.class);
        startActivityForResult(intent, 116);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_layout:
                // Tapping the user area does something only when nobody is logged in.
                if (AVUser.getCurrentUser() == null)
                    startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.img_more:
                createMenus();
                break;
            case R.id.retry_line:
                checkPurchases();
                break;
        }
    }

    public void updateRights(int rightDes) {
        introRecycleView.updateRights(rightDes);
    }

    /**
     * Default purchase notes shown under the products; subclasses may override this and
     * getAutoTipTxt, whose default is an empty string.
     */
    protected String getTipTxt() {
        return "· 会员服务一经开通后不支持退款\n" +
                "· 从普通会员升级到高级会员，收取会员剩余时间的差价，以及高级会员的费用；在iOS端购买的会员，无法升级高级会员，请您到iOS端升级\n" +
                "· 购买会员之后如果没有生效，请尝试重启诗词之美 App\n" +
                "· 若重启后依然无法解决问题，请将付款凭证截图、用户名发送至 support@mail.example\n" +
                "· 由于安卓和IOS版本产品功能开发并不同步，因此两端的会员功能会存在差异";
    }
    protected String getAutoTipTxt(){
        return "";
    }

    public abstract void createMenus();

    /**
     * Subclasses override this to show the retry row, and the retry row calls checkPurchases,
     * which is a no-op here, as are the other hooks below.
     */
    public boolean showConsume() {
        return false;
    }

    public void huaweiAuth() {

    }

    public void checkPurchases() {

    }

    public abstract void goPay(VipProductInfo info);
    public void doSubscribe(VipProductInfo info){
        
    }

    public void givePresent() {

    }
}
