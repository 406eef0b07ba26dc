/*
 * Market menu screen: each of its five buttons hands a fixed shop address to Utils.gotoMarket, and
 * the back control finishes the activity.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.Utils;

public class MArketCenterActivity extends XCZBaseFragmentActivity {

    /**
     * Address for the main market button; being public and static, other classes can open the same
     * page.
     */
    public static final String marKetUrl = "http://shop.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below, which fill the title bar with the
        // market title and the back label.
        setContentView(R.layout.activity_market_center);
        ((TextView)findViewById(R.id.title_text)).setText(getString(R.string.market));
        ((TextView)findViewById(R.id.back_text)).setText("我");

        findViewById(R.id.mar_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each button passes this activity as the context together with one address; the
                // page itself is opened inside Utils.gotoMarket.
                Utils.gotoMarket(MArketCenterActivity.this,marKetUrl);
            }
        });
        findViewById(R.id.hot_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.gotoMarket(MArketCenterActivity.this,"https://h5.youzan.com/v2/feature/uo5sui2v");
            }
        });
        findViewById(R.id.cate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.gotoMarket(MArketCenterActivity.this,"https://h5.youzan.com/v2/feature/Xz5OvxYLgI");
            }
        });
        findViewById(R.id.order_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.gotoMarket(MArketCenterActivity.this,"https://h5.youzan.com/v2/showcase/usercenter?alias=19dgagns5");
            }
        });
        findViewById(R.id.car_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.gotoMarket(MArketCenterActivity.this,"https://h5.youzan.com/v2/cart/18084488?source=weixin11&spm=fake18084488&reft=1506390994634");
            }
        });
    }

    /**
     * Has the public void (View) shape that an XML onClick attribute needs, and simply closes the
     * screen.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }
}
