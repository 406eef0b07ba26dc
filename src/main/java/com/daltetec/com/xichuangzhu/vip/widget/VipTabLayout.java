/*
 * Shows a two-tab membership purchase panel (tab 0 and tab 1) with a tip line, a price list and a
 * promotion line. The host calls updatePrice to hand over product lists keyed by tab index and to
 * pick the opening tab. It calls setCanChargeInfo to add gap info per tab, and both maps are read
 * again each time a tab is shown. Showing a tab restyles the two labels, refreshes the tip and the
 * price list, and reports the index to a VipIntroduceActivity host. Picking a product in the price
 * list comes back through onSelect and is routed to that host to pay or subscribe.
 */
package com.daltetec.com.xichuangzhu.vip.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.VipGapInfo;
import com.daltetec.com.xichuangzhu.model.VipProductInfo;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class VipTabLayout extends LinearLayout implements View.OnClickListener, VipPriceListLayout.SelectProductListener {

    private TextView vipNormal;
    private TextView vipSuper;
    private VipPriceListLayout priceLayout;
    private TextView tipTV;
    private View proLine;
    private LinearLayout tabLine;
    /**
     * initPrice chooses one of these three tips from vipType.
     */
    private final String tip_normal = "成为会员，获得以下专属功能：";
    private final String tip_vip = "您已经是会员，专属功能已开通。您可以随时升级为高级会员，获得更多的会员权益。";
    private final String tip_pre = "您已是高级会员，专属功能已开通：";

    private int vipType = 0;
    /**
     * Only updatePrice sets this, and initPrice dereferences it, so updatePrice must run before
     * the first tab click.
     */
    private HashMap<Integer, List<VipProductInfo>> productInfoList;
    private HashMap<Integer, List<VipGapInfo>> gapInfoList = new HashMap<>();
    /**
     * Holds the index of the tab now shown; setCanChargeInfo reads it to decide whether to refresh
     * the price list.
     */
    private int tab = 0;
    private LoadingDialog loadingDialog = new LoadingDialog(getContext());

    public VipTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.vip_tab_layout, this);
        setOrientation(VERTICAL);
        tabLine = findViewById(R.id.tabLine);
        tipTV = findViewById(R.id.tip);
        vipNormal = findViewById(R.id.vip_normal);
        vipSuper = findViewById(R.id.vip_super);
        priceLayout = findViewById(R.id.price_layout);
        priceLayout.setProductListener(this);
        vipNormal.setSelected(true);
        vipNormal.setTypeface(Typeface.DEFAULT_BOLD);
        vipNormal.setOnClickListener(this);
        vipSuper.setOnClickListener(this);

        proLine = findViewById(R.id.proLine);
        proLine.setOnClickListener(this);
    }

    /**
     * Opens tab 1 when vipType is 4 or canCharge is positive, and tab 0 otherwise. For example,
     * vipType 1 with canCharge 0 opens tab 0, while vipType 4 with canCharge 0 opens tab 1. The
     * chosen tab is rebuilt even if it was already selected, so the new products show.
     */
    public void updatePrice(int vipType, int canCharge, HashMap<Integer, List<VipProductInfo>> productInfoList) {
        this.vipType = vipType;
        this.productInfoList = productInfoList;
        if (vipType == 4 || canCharge > 0) {
            selectTab(1);
        } else {
            selectTab(0);
        }
    }

    /**
     * Gap info for either tab is stored, but the price list is refreshed only with the shown tab's
     * entry. Info for the other tab waits until initPrice runs on a switch.
     */
    public void setCanChargeInfo(int tab, List<VipGapInfo> gapInfos) {
        gapInfoList.put(tab, gapInfos);
        if (gapInfoList.containsKey(this.tab)) priceLayout.setGapInfo(gapInfoList.get(this.tab));
    }

    private void selectTab(int which) {
        tab = which;
        if (which == 0) {
            vipNormal.setSelected(true);
            vipSuper.setSelected(false);
            vipNormal.setTypeface(Typeface.DEFAULT_BOLD);
            vipSuper.setTypeface(Typeface.DEFAULT);
            initBar(0);
        } else {
            vipNormal.setSelected(false);
            vipSuper.setSelected(true);
            vipSuper.setTypeface(Typeface.DEFAULT_BOLD);
            vipNormal.setTypeface(Typeface.DEFAULT);
            initBar(1);
        }
        // Only a VipIntroduceActivity host is told the selected index.
        if (getContext() instanceof VipIntroduceActivity) {
            ((VipIntroduceActivity) getContext()).mSelectPosition = which;
        }
    }

    private void initBar(int which) {
        tab = which;
        initPrice(which);
        if (getContext() instanceof VipIntroduceActivity) {
            ((VipIntroduceActivity) getContext()).updateRights(which);
        }
    }

    private void initPrice(int which) {
        // vipType 1 or 3 gets the member tip. vipType 4 gets the premium tip and hides the tab
        // row. Any other value gets the join tip.
        if (vipType == 1 || vipType == 3) {
            tipTV.setText(tip_vip);
        } else if (vipType == 4) {
            tipTV.setText(tip_pre);
            tabLine.setVisibility(GONE);
        } else {
            tipTV.setText(tip_normal);
        }
        priceLayout.setInfos(productInfoList.get(which), vipType, which);
        // When this tab has gap info, it is applied after the product list has been replaced.
        if (gapInfoList.containsKey(which)) priceLayout.setGapInfo(gapInfoList.get(which));
    }

    @Override
    public void onSelect(VipProductInfo infos) {
        goPay(infos);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_normal:
                // Clicking the tab already shown returns at once, so the list is not rebuilt.
                if (vipNormal.isSelected()) return;
                selectTab(0);
                break;
            case R.id.vip_super:
                if (vipSuper.isSelected()) return;
                selectTab(1);
                break;
            case R.id.proLine:
                checkForPro();
                break;
        }
    }

    private void goPay(VipProductInfo info) {
        if (getContext() instanceof VipIntroduceActivity) {
            // Auto-renew products go to the host's subscription flow and all others to its one-off
            // payment. Outside a VipIntroduceActivity nothing happens.
            if (info.isAutoRenew) {
                ((VipIntroduceActivity) getContext()).doSubscribe(info);
            } else {
                ((VipIntroduceActivity) getContext()).goPay(info);
            }
        }
    }

    private void checkForPro() {
        // Reads two boolean flags on the current LeanCloud user. If the gift flag is set, a toast
        // says the gift was already claimed. Otherwise an unbound account gets a hint dialog whose
        // button starts the host's authorization, and a bound account has the host give the
        // present.
        if (!AVUser.getCurrentUser().getBoolean("didGiveOneMonthMembershipForAndroidPro")) {
            if (!AVUser.getCurrentUser().getBoolean("bindHuawei")) {
                DialogFactory.hintDialog(getContext(), "请先绑定华为帐号后领取", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getContext() instanceof VipIntroduceActivity) ((VipIntroduceActivity) getContext()).huaweiAuth();
                    }
                });
            } else if (getContext() instanceof VipIntroduceActivity) {
                ((VipIntroduceActivity) getContext()).givePresent();
            }
        } else {
            ToastUtils.longShowToast("当前账号已领取过");
        }
    }

    public void updatePro() {
        proLine.setVisibility(GONE);
    }

    private String getPriceTxt(int p) {
        // The DecimalFormat pattern "#.00" always shows two decimals, so 30 becomes "¥ 30.00".
        return "¥ " + new DecimalFormat("#.00").format(p);
    }
}
