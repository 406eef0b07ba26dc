/*
 * A menu screen whose five buttons each pass a fixed market page address to Utils.gotoMarket along
 * with this activity, under a header set in code.
 */
package com.daltetec.xichuangzhu.lean.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.utils.Utils;

public class MArketCenterActivity extends XCZBaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_center);
        // Both header texts are set here rather than in the layout.
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText("西窗市集");
        TextView back = (TextView) findViewById(R.id.back_text);
        back.setText("我");
        // Each listener only opens its own market page; nothing else in this activity changes
        // state.
        findViewById(R.id.mar_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.gotoMarket(MArketCenterActivity.this, "https://market.example/showcase/homepage");
            }
        });
        findViewById(R.id.hot_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.gotoMarket(MArketCenterActivity.this, "https://market.example/feature/hot");
            }
        });
        findViewById(R.id.cate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.gotoMarket(MArketCenterActivity.this, "https://market.example/feature/category");
            }
        });
        findViewById(R.id.order_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.gotoMarket(MArketCenterActivity.this, "https://market.example/showcase/usercenter");
            }
        });
        findViewById(R.id.car_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.gotoMarket(MArketCenterActivity.this, "https://market.example/cart");
            }
        });
    }

    /**
     * Public, with a single View parameter, which is the form Android needs for a click handler
     * named by android:onClick in a layout; it closes this screen.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }
}
