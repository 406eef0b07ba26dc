/*
 * Lists the products of one collection, reading CollectionProduct rows with collectionId 21 in
 * showOrder order. onCreate measures the screen width, attaches the adapter to the still-empty
 * list, then starts the query. The query callback fills the shared product list that the adapter
 * reads and refreshes the view. Each row shows a name, a description and a cover scaled to the
 * measured width. Tapping a row opens MarketActivity with that product's url.
 */
package com.daltetec.com.xichuangzhu.market;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.callback.FindCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.List;

public class BazaarPageActivity extends MyBaseActivity {
    /**
     * Filled only by the query callback and read by the adapter. It holds the included product
     * objects, not the CollectionProduct rows, and bindViews skips any null entry.
     */
    private final List<AVObject> product = new ArrayList<>();
    private ListView listView;
    /**
     * Cover width in pixels shared by every row, set once in onCreate as the display width minus
     * 30; for example, 1080 becomes 1050.
     */
    private int w ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bazaar_page);
        Point size = new Point();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        w = size.x - 30;
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText("中秋节");
        ImageView share = (ImageView) findViewById(R.id.button_one);
        share.setVisibility(View.VISIBLE);
        share.setImageDrawable(getResources().getDrawable(R.drawable.share_icon));
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        listView = findViewById(R.id.bazaar_list_view);
        BazaarPageAdapter adapter = new BazaarPageAdapter();
        listView.setAdapter(adapter);


        // Runs after the adapter is set, so the callback's notifyDataSetChanged reaches an
        // attached adapter.
        queryCollectionProduct();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private final AVQuery<AVObject> queryCollectionProduct() {
        AVQuery<AVObject> collectionProductsQuery = AVQuery.getQuery("CollectionProduct");
        // NETWORK_ONLY skips the local query cache, so each opening reads from the server.
        collectionProductsQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
        collectionProductsQuery.whereEqualTo("collectionId",21);
        collectionProductsQuery.addAscendingOrder("showOrder");
        // include returns the pointed-to product object with each row, so getAVObject("product")
        // can read it without a second request.
        collectionProductsQuery.include("product");
        AVCloudApiUtils.findInBackground(collectionProductsQuery, new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException avException) {
                // A null or empty result, whether it came from a failure or not, leaves the list
                // empty. avException is never inspected.
                if (null != avObjects && !avObjects.isEmpty()) {
                    for (AVObject object : avObjects) {
                        product.add(object.getAVObject("product"));
                        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    }
                }
            }
        });
        return collectionProductsQuery;
    }

    /**
     * Holds a row's four views so a recycled row can skip the findViewById lookups. It is stored
     * as the tag of the row view.
     */
    class ViewHolder {
       private TextView name;
       private TextView desc;
       private ImageView cover;
       private LinearLayout item;

        public void initView(View view) {
            name = (TextView) view.findViewById(R.id.name);
            desc = (TextView) view.findViewById(R.id.desc);
            cover = (ImageView) view.findViewById(R.id.cover);
            item = (LinearLayout) view.findViewById(R.id.item_layout);
        }
    }
    class BazaarPageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return product.size();
        }

        @Override
        public Object getItem(int position) {
            return product.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when there is no recycled view. Otherwise the holder saved in
            // its tag is reused, so every row view carries a holder.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = View.inflate(BazaarPageActivity.this, R.layout.bazaar_page_item, null);
                holder.initView(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            bindViews(position,holder);
            return convertView;
        }

        private void bindViews(int position, ViewHolder holder) {


            final AVObject product = (AVObject) getItem(position);
            if (product == null) {return;}
            holder.name.setText(product.getString("name"));
            holder.desc.setText(product.getString("desc"));
            int originalW = product.getInt("coverWidth");
            int originalH = product.getInt("coverHeight");
            // Keeps the cover's aspect ratio; for example, w = 1050 with a 600x400 cover gives h =
            // 1050 * 400 / 600 = 700. A missing or zero coverWidth falls back to a square cover.
            int h = originalW > 0 ? w * originalH / originalW : w;
            // Asks the loader for a w by h image from the URL of the product's cover file.
            ImageUtils.loadImage(product.getAVFile("cover").getUrl(),holder.cover, w, h);
            // A fresh listener is set on every bind, so a recycled row opens the product it is
            // showing now.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BazaarPageActivity.this,MarketActivity.class);
                    intent.putExtra("url",product.getString("url"));
                    startActivity(intent);
                }
            });
        }


    }

}
