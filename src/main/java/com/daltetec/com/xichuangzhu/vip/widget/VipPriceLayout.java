/*
 * Lists purchasable membership products as a vertical list backed by its own priceList. setInfos
 * replaces the list and records the member type. Each row's bindData uses the product's flags and
 * that type to choose which of the price, the struck-through original price, the buy label and the
 * arrow are shown. A tap first requires a logged-in user and otherwise opens the login screen;
 * with a user, it reports the product and its position to the listener set through
 * setProductListener. updatePosition rebinds one row after the caller changes its state.
 */
package com.daltetec.com.xichuangzhu.vip.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.VipGapInfo;
import com.daltetec.com.xichuangzhu.model.VipProductInfo;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 价格布局
 */
public class VipPriceLayout extends RecyclerView {

    private PriceAdapter priceAdapter;
    /**
     * Owned by this view; setInfos copies items into it rather than keeping the caller's list.
     */
    private List<VipProductInfo> priceList = new ArrayList<>();
    /**
     * Compared with 1 in bindData to hide the original price of premium products.
     */
    private int vipType;


    public VipPriceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns off nested scrolling, so this list does not take part in a parent's nested scroll.
        setNestedScrollingEnabled(false);
        initView();
    }

    private void initView() {
        priceAdapter = new PriceAdapter();
        DividerDecoration decoration = new DividerDecoration(getContext(), ScreenUtils.dip2px(getContext(), 15), 1);
        decoration.setLastNoDIV(true);
        this.addItemDecoration(decoration);
        setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(priceAdapter);
    }

    public void setInfos(List<VipProductInfo> infos, int vipType) {
        this.vipType = vipType;
        priceList.clear();
        // Clearing and then adding copies the items; a null list makes addAll throw
        // NullPointerException after clear has already emptied the old items.
        priceList.addAll(infos);
        // A full refresh, because the number of rows may change.
        priceAdapter.notifyDataSetChanged();
    }

    /**
     * 更新布局显示位置
     *
     * @param position
     */
    public void updatePosition(int position) {
        priceAdapter.notifyItemChanged(position);
    }

    public void updatePrice(List<VipGapInfo> gapInfos) {
    }


    class PriceAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PriceHolder(LayoutInflater.from(getContext()).inflate(R.layout.price_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            PriceHolder priceHolder = (PriceHolder) holder;
            priceHolder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return priceList.size();
        }
    }


    class PriceHolder extends RecyclerView.ViewHolder {
        TextView mame;
        TextView price;
        TextView originalPrice;
        TextView buy;
        ImageView arrow;

        public PriceHolder(@NonNull View itemView) {
            super(itemView);
            mame = itemView.findViewById(R.id.p_name);
            originalPrice = itemView.findViewById(R.id.p_oriprice);
            price = itemView.findViewById(R.id.p_price);
            buy = itemView.findViewById(R.id.p_buy);
            arrow = itemView.findViewById(R.id.p_arrow);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    //未登录时跳转登录
                    if (AVUser.getCurrentUser() == null) {
                        // With no current user the click only opens login, and the listener is not
                        // told.
                        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                        return;
                    }
                    if (mListener != null) {
                        int adapterPosition = getAdapterPosition();
                        // Ignores clicks that arrive while the row has no adapter position, for
                        // example during removal or rebinding.
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // priceList is read at click time, so the listener gets the item currently
                        // at that position.
                        mListener.onSelect(priceList.get(adapterPosition), adapterPosition);
                    }
                }
            });
        }

        public void bindData(int position) {
            VipProductInfo priceInfo = priceList.get(position);
            mame.setText(priceInfo.getProductName());
            // The price is set even on auto-renew rows, where the price view is then hidden.
            price.setText(priceInfo.getPrice());
            // Auto-renew rows show only the name and an arrow; the buy label, price and original
            // price are hidden.
            if (priceInfo.isAutoRenew) {
                buy.setVisibility(GONE);
                arrow.setVisibility(VISIBLE);
                price.setVisibility(GONE);
                originalPrice.setVisibility(GONE);
            } else {
                arrow.setVisibility(View.GONE);
                buy.setVisibility(View.VISIBLE);
                price.setVisibility(View.VISIBLE);
                // A premium product shown while vipType is 1 never shows an original price, even
                // when one is set.
                if (priceInfo.isPremium && vipType == 1) {//高级会员不是原价格
                    originalPrice.setVisibility(GONE);
                } else {
                    // An empty or null original price hides the view; otherwise the price is shown
                    // struck through next to the current price.
                    if (!TextUtils.isEmpty(priceInfo.getOriginalPrice())){
                        originalPrice.setVisibility(View.VISIBLE);
                        originalPrice.setText(priceInfo.getOriginalPrice());
                        originalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }else {
                        originalPrice.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


    public interface SelectProductListener {
        void onSelect(VipProductInfo priceInfo, int position);
    }

    private SelectProductListener mListener;

    public void setProductListener(SelectProductListener listener) {
        mListener = listener;
    }

}
