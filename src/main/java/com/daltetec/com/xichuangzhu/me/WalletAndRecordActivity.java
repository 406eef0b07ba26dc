/*
 * Menu screen that opens the wallet or an external order page. The back button shows the optional
 * "from" extra, or 返回 when it is empty, and the title comes from a string resource. clickView
 * opens MyWalletActivity for the wallet entry and passes a fixed web address to Utils.gotoMarket
 * for the order entry.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.MyWalletActivity;

public class WalletAndRecordActivity extends XCZBaseFragmentActivity {
    private String backFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_record);
        backFrom = getIntent().getStringExtra("from");
        initToolbar();
    }

    public void onComeBackForFinish(View view) {
        this.finish();
    }

    private void initToolbar() {
        TextView back = (TextView) findViewById(R.id.back_text);
        if (!TextUtils.isEmpty(backFrom)) {
            back.setText(backFrom);
        } else {
            back.setText("返回");
        }
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.wallet_and_record);
    }

    /**
     * Dispatches by the clicked view's id; any other id does nothing.
     */
    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.my_wallet_btn:
                startActivity(new Intent(this, MyWalletActivity.class));
                break;
            case R.id.my_order_btn:
                Utils.gotoMarket(this,"https://h5.youzan.com/v2/showcase/usercenter?alias=example-shop");
                break;
            default:
                break;
        }

    }
}
