/*
 * Shows read-only device facts: the OS name, which is always "Android", the OS release string, the
 * screen size as width x height in pixels, and the current locale's language code. The back label
 * comes from the "from" extra, with a default when the extra is missing.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class PhoneStateActivity extends XCZBaseFragmentActivity {
    private String backFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_state);
        backFrom = getIntent().getStringExtra("from");
        initToolbar();
        initPhoneState();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initToolbar() {
        TextView back = (TextView) findViewById(R.id.back_text);
        // A null or empty extra falls back to the default label.
        if (!TextUtils.isEmpty(backFrom)) {
            back.setText(backFrom);
        } else {
            back.setText("返回");
        }
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.phone_state);

    }

    private void initPhoneState() {
        TextView system = (TextView) findViewById(R.id.phone_system);
        system.setText("Android");

        TextView version = (TextView) findViewById(R.id.system_version);
        // Concatenating with "" turns the release value into a String for setText.
        version.setText(Build.VERSION.RELEASE + "");

        TextView displaye = this.findViewById(R.id.system_display);
        displaye.setText(ScreenUtils.getScreenWidth(this)+"x"+ScreenUtils.getScreenHeight(this));

        TextView lang = this.findViewById(R.id.system_lang);

        // getLanguage returns a language code such as "zh" or "en", not a readable language name.
        lang.setText(getResources().getConfiguration().locale.getLanguage());
    }

}
