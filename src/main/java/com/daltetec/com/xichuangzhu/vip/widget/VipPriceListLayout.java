/*
 * Shows membership products as a horizontal row of selectable price cards above a buy button, and
 * hands the chosen product to a SelectProductListener. setInfos loads the products and selects the
 * first one. setGapInfo supplies a charge status for each product, read at the same index as the
 * product list, so the two lists must line up. Every selection change runs updateBuyView, which
 * tags the button with the product and lets notifyButStatus dim it or switch it to an upgrade
 * price. A buy press must pass the agreement checkbox, the tagged product and the charge status
 * before the listener is called.
 */
package com.daltetec.com.xichuangzhu.vip.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.VipGapInfo;
import com.daltetec.com.xichuangzhu.model.VipProductInfo;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VipPriceListLayout extends LinearLayout implements View.OnClickListener{
    private static final String TAG = "VipPriceListLayout";
    /**
     * Touch-down coordinates; each move is measured from here, not from the previous move event.
     */
    private float lastX;
    private float lastY;

    /**
     * Together with tab, decides upgrade pricing through isGap; both are set only by setInfos.
     */
    private int vipType;
    private int tab;

    private RecyclerView recyclerView;
    private List<VipProductInfo> priceList = new ArrayList<>();
    private PriceAdapter priceAdapter;
    private TextView goBuy;
    private ImageView checkBox;
    private LinearLayout notiLine;
    /**
     * Index of the chosen card, used for both priceList and gapList; reset to 0 by setInfos and
     * changed only when a logged-in user taps a card.
     */
    private int selectPosition = 0;
    private TextView linkPrivacy;
    private TextView linkTerms;
    private TextView linkVips;
    private SelectProductListener mListener;



    /**
     * Null until setGapInfo receives a non-empty list; the buy button refuses to act while it is
     * null or has no entry at selectPosition.
     */
    private List<VipGapInfo> gapList;


    public VipPriceListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(VERTICAL);
        initView();
    }

    // Keeps the parent from stealing mostly horizontal drags from the price list
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float moveX = Math.abs(event.getX() - lastX);
            float moveY = Math.abs(event.getY() - lastY);
            // Claims the gesture for this view unless the drag is at least 50 px more vertical
            // than horizontal: moveX 10 and moveY 55 give 45, so the view keeps it; moveY 70 gives
            // 60, so the parent gets it. A move with no horizontal change also releases it to the
            // parent.
            if (moveX > 0 && moveY - moveX < 50) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                getParent().requestDisallowInterceptTouchEvent(false);

            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Only the parent's interception is changed; this view itself intercepts as a LinearLayout
        // normally does.
        return super.onInterceptTouchEvent(event);
    }

    private void initView() {
        inflate(getContext(), R.layout.vip_price_list_layout, this);
        recyclerView = findViewById(R.id.price_list);
        goBuy = findViewById(R.id.price_goBuy);
        // Hidden until setInfos has products to show.
        goBuy.setVisibility(GONE);
        goBuy.setOnClickListener(this);
        checkBox = findViewById(R.id.checkBox);
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setSelected(!checkBox.isSelected());
            }
        });
        notiLine = findViewById(R.id.noti_line);
        // The agreement notice and checkbox appear only for non-VIP users; onClick tests this
        // visibility, so VIP users can buy without ticking the box.
        if(Utils.isVip(AVUser.getCurrentUser())){
            notiLine.setVisibility(GONE);
        } else {
            notiLine.setVisibility(VISIBLE);
        }
        linkPrivacy = findViewById(R.id.noti_private);
        linkTerms = findViewById(R.id.noti_items);
        linkVips = findViewById(R.id.noti_rules);
        linkPrivacy.setOnClickListener(this);
        linkTerms.setOnClickListener(this);
        linkVips.setOnClickListener(this);
        priceAdapter = new PriceAdapter();
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // 10 dp on each side of every card, giving 20 dp between neighbouring cards.
                outRect.left = ScreenUtils.dip2px(getContext(), 10);
                outRect.right = ScreenUtils.dip2px(getContext(), 10);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(priceAdapter);
    }

    public void setInfos(List<VipProductInfo> infos, int vipType,int tab){
        this.vipType = vipType;
        this.tab = tab;
        priceList.clear();
        priceList.addAll(infos);
        priceAdapter.notifyDataSetChanged();
        goBuy.setVisibility(VISIBLE);
        selectPosition = 0;
        // infos must not be empty, since get(0) is read without a check. Resetting selectPosition
        // before this call makes notifyButStatus use the first gap entry.
        updateBuyView(infos.get(0));
    }

    public void setGapInfo(List<VipGapInfo> gapInfos){
        // A null or empty list is ignored, and any earlier gap list is kept.
        if(gapInfos != null && gapInfos.size() > 0){
            this.gapList = gapInfos;
            notifyButStatus();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.price_goBuy){
            // Blocks the purchase with a toast while the notice is shown and the checkbox is not
            // ticked.
            if(!checkBox.isSelected() && notiLine.getVisibility() == VISIBLE){
                ToastUtils.shortShowToast("开通前请确认以下政策和协议");
                return;
            }
            if(mListener != null){
                // The product comes from the button's tag, which updateBuyView sets on every
                // selection.
                VipProductInfo productInfo = (VipProductInfo) v.getTag();
                if(productInfo == null){
                    return;
                }
                // A missing status entry for the selection stops the purchase with a toast instead
                // of an index error.
                if(gapList  == null || gapList.size() <= selectPosition){
                    ToastUtils.longShowToast("会员状态异常，请稍后再试");
                    return;
                }
                // The check above ensures gapList has an entry at selectPosition, as notifyButStatus
                // also checks the size.
                VipGapInfo gapInfo = gapList.get(selectPosition);
                // When the product cannot be charged, the status's own message is shown instead of
                // calling the listener.
                if(gapInfo.canCharge){
                    mListener.onSelect(productInfo);
                } else {
                    ToastUtils.longShowToast(gapInfo.message);
                }
            }


        } else if(id == R.id.noti_private){
            goLink("http://www.app.example/privacy/privacy-shici.html", "隐私政策");
        } else if(id == R.id.noti_items){
            goLink("http://www.app.example/privacy/terms-shici.html", "用户服务协议");

        } else if(id == R.id.noti_rules){
            goLink("http://www.app.example/privacy/members.html", "会员及自动续费协议");
        }
    }

    private void goLink(String url, String title){
        ActivityRouterUtils.goWebActivity(getContext(), url, title);
    }

    private void updateBuyView(VipProductInfo productInfo){
        goBuy.setTag(productInfo);
        goBuy.setText(getBuyText(productInfo, false));
        notifyButStatus();
    }

    private void notifyButStatus(){
        // Does nothing until gap info for the selected index exists; priceList is read at the same
        // index, so it needs at least as many entries.
        if(gapList != null && gapList.size() > selectPosition){
            VipGapInfo gapInfo = gapList.get(selectPosition);
            VipProductInfo productInfo = priceList.get(selectPosition);
            L.i(TAG, "gapInfo:"+gapInfo);
            if(gapInfo.canCharge){
                goBuy.setAlpha(1f);
                // Outside the upgrade case, the normal-price text set by updateBuyView stays.
                if(isGap()){
                    // Stores the gap price on the product so getBuyText can show it.
                    productInfo.setGapPrice(gapInfo.price);
                    goBuy.setText(getBuyText(productInfo, true));
                }
            } else {
                // A product that cannot be charged dims the button to 30% and restores the
                // normal-price text; the button still takes clicks, and onClick then shows the
                // status message.
                goBuy.setAlpha(0.3f);
                goBuy.setText(getBuyText(productInfo, false));
            }
        }
    }

    private String getBuyText(VipProductInfo productInfo, boolean gap){
        // With gap true and a product without auto-renew, the text is the upgrade prefix, the name
        // and the gap price; an auto-renew product always shows its name and normal price.
        if(gap && !productInfo.isAutoRenew){
            return  "升级"+productInfo.getProductName() + " • ¥ "+productInfo.getGapPrice();
        } else {
            return  productInfo.getProductName() + " • ¥ "+productInfo.getPrice();
        }
    }

    private boolean isGap(){
        // Upgrade pricing applies only when both vipType and tab are 1.
        return vipType == 1 && tab == 1;
    }

    class PriceHolder extends RecyclerView.ViewHolder{
        TextView mame;
        TextView originalPrice;
        TextView price;

        public PriceHolder(View itemView) {
            super(itemView);
            mame = itemView.findViewById(R.id.p_name);
            originalPrice = itemView.findViewById(R.id.p_oriprice);
            price = itemView.findViewById(R.id.p_price);
        }

        public void bindData(int position){
            VipProductInfo productInfo = priceList.get(position);
            // A new listener is set on every bind, capturing this position and product.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-out users are sent to login, and the selection stays unchanged.
                    if(AVUser.getCurrentUser() == null){
                        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                        return;
                    }
                    selectPosition = position;
                    // Rebinds every card so that only the new selection is marked selected.
                    priceAdapter.notifyDataSetChanged();
                    updateBuyView(productInfo);
                }
            });

            itemView.setSelected(selectPosition == position);
            mame.setText(productInfo.getProductName());
            price.setText(productInfo.getPrice());
            if(!TextUtils.isEmpty(productInfo.getOriginalPrice())){
                originalPrice.setText("¥ "+productInfo.getOriginalPrice());
                // Replaces all paint flags with strike-through; the else branch empties the text
                // and leaves the flags as they were.
                originalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                originalPrice.setText("");
            }
        }
    }

    private class PriceAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PriceHolder(LayoutInflater.from(getContext()).inflate(R.layout.price_card_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PriceHolder priceHolder = (PriceHolder) holder;
            priceHolder.bindData(position);
        }



        @Override
        public int getItemCount() {
            return priceList.size();
        }


    }

    public void setProductListener(SelectProductListener mListener) {
        this.mListener = mListener;
    }

    public interface SelectProductListener {

        /**
         * Called only from a buy press that passed the agreement, gap-info and charge checks.
         */
        void onSelect(VipProductInfo productInfo);

    }
}
