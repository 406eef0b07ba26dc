/*
 * Binds a mixed list where each element's class picks its row: a Store becomes the header, and
 * anything else is cast to Product. Both rows stretch their image across the full screen width,
 * with a height taken from the item's own image size. A tap on a product starts MarketActivity
 * with the link, name and description as extras.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.market.MarketActivity;
import com.daltetec.com.xichuangzhu.model.Product;
import com.daltetec.com.xichuangzhu.model.Store;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

/**
 * The store page of the market: index 0 is the Store header (banner and description), the rest
 * are its Product rows. A product opens its shop page in MarketActivity.
 */
public class MarketSubAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two view types, chosen in getItemViewType from the element's class.
     */
    private static final int TYPE_STORE = 0;
    private static final int TYPE_PRODUCT = 1;
    private Context context;
    private List<Object> datas;

    public MarketSubAdapter(Context context, List<Object> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not a Store is treated as a product, so an element of some other
        // class fails with a ClassCastException at bind.
        return datas.get(position) instanceof Store ? TYPE_STORE : TYPE_PRODUCT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_STORE) {
            return new StoreHolder(LayoutInflater.from(context).inflate(R.layout.market_store_head, parent, false));
        }
        return new ProductHolder(LayoutInflater.from(context).inflate(R.layout.market_product_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The screen width is read on every bind, and both branches size their image from it.
        int w = Utils.getScreenWidth(context);
        if (holder instanceof StoreHolder) {
            StoreHolder storeHolder = (StoreHolder) holder;
            Store store = (Store) datas.get(position);
            // The banner keeps its own aspect ratio across the screen width.
            int h = store.getBannerWidth() > 0 ? w * store.getBannerHeight() / store.getBannerWidth() : w / 2;
            // Example: on a 1080-pixel-wide screen, a 750 by 300 banner gives 1080*300/750 = 432
            // (integer division). A banner width of 0 falls back to half the width, 540. The
            // height goes on the existing layout params before the load, which is also given w and
            // h.
            storeHolder.banner.getLayoutParams().height = h;
            ImageUtils.loadImage(store.getBanner(), storeHolder.banner, w, h);
            storeHolder.desc.setText(store.getDesc());
            return;
        }
        ProductHolder productHolder = (ProductHolder) holder;
        final Product product = (Product) datas.get(position);
        // Same rule as the banner: a cover width of 0 or less gives a placeholder height of half
        // the screen width.
        int h = product.getCoverWidth() > 0 ? w * product.getCoverHeight() / product.getCoverWidth() : w / 2;
        productHolder.cover.getLayoutParams().height = h;
        ImageUtils.loadImage(product.getBanner(), productHolder.cover, w, h);
        productHolder.name.setText(product.getName());
        productHolder.desc.setText(product.getDesc());
        // A sold-out item shows only the sold-out label. Otherwise the price string gets a "¥ "
        // prefix and the suffix after it, and a null suffix shows as empty.
        productHolder.price.setText(product.isSoldOut() ? "已售罄" : "¥ " + product.getStringPrice() + " " + (product.getuffix() == null ? "" : product.getuffix()));
        productHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras go out under the keys url, title and content, taken from the product
                // captured at bind.
                Intent intent = new Intent(context, MarketActivity.class);
                intent.putExtra("url", product.getLinkurl());
                intent.putExtra("title", product.getName());
                intent.putExtra("content", product.getDesc());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows.
        return datas == null ? 0 : datas.size();
    }

    static class StoreHolder extends RecyclerView.ViewHolder {
        ImageView banner;
        TextView desc;

        StoreHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.store_banner);
            desc = itemView.findViewById(R.id.store_desc);
        }
    }

    static class ProductHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView name, desc, price;

        ProductHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.product_cover);
            name = itemView.findViewById(R.id.product_name);
            desc = itemView.findViewById(R.id.product_desc);
            price = itemView.findViewById(R.id.product_price);
        }
    }
}
