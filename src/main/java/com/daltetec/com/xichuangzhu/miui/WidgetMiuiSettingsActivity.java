/*
 * Bottom-anchored, full-width sheet where the user picks between two styles for the MIUI widgets.
 * The choice is kept in shared preferences under KEY_DEF_CHECK, where 1 means the default option
 * and 0 the option previewed by bmpWy. initView restores the saved choice, and update mirrors it
 * into the selected states and preview visibility. A click that changes the choice saves it,
 * clears both providers' per-widget refresh timestamps and broadcasts a refresh-all to each
 * provider, so widgets redraw at once instead of being held back by their throttle.
 */
package com.daltetec.com.xichuangzhu.miui;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

/**
 * 小米桌面小部件设置页
 */

public class WidgetMiuiSettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String KEY_DEF_CHECK = "key_widget_type_miui";
    private ImageView back;
    private View bmpDef;
    private ImageView bmpWy;
    private TextView defCheck;
    private ImageView wyCheck;
    private int mType;//1-默认；0-文越字体

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miui_widget);
       Window window = getWindow();
        //窗口铺满屏幕宽度并在底部显示
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = Utils.getScreenWidth(this);
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        Log.i("XCZWidget","appId:"+getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,-1)+", mid:"+getIntent().getStringExtra("wid"));
        initView();
    }

    private void initView() {
        back = findViewById(R.id.wm_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bmpDef = findViewById(R.id.bmp_def);
        bmpWy = findViewById(R.id.bmp_wy);
        defCheck = findViewById(R.id.font_def);
        defCheck.setOnClickListener(this);
        wyCheck = findViewById(R.id.font_wenyue);
        wyCheck.setOnClickListener(this);
        update(SharedPreferenceUtils.getIntValue(this,KEY_DEF_CHECK));
    }

    private void update(int type){
        this.mType = type;
        // Only 0 selects the second option; every other value, including anything unexpected from
        // storage, shows the default option.
        if (type == 0){
            defCheck.setSelected(false);
            wyCheck.setSelected(true);
            bmpDef.setVisibility(View.INVISIBLE);
            bmpWy.setVisibility(View.VISIBLE);
        }else{
            defCheck.setSelected(true);
            wyCheck.setSelected(false);
            bmpDef.setVisibility(View.VISIBLE);
            bmpWy.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.font_def){
            // Clicking the option that is already selected returns here, so nothing is saved and
            // no widget is refreshed.
            if (mType == 1){
                return;
            }
            SharedPreferenceUtils.saveIntValue(this,KEY_DEF_CHECK,1);
            update(1);
        }else if(id == R.id.font_wenyue){
            if (mType == 0){
                return;
            }
            SharedPreferenceUtils.saveIntValue(this,KEY_DEF_CHECK,0);
            update(0);
        }

        // Clearing the timestamps lets the next onUpdate pass the five-second check for every
        // widget. Each broadcast is addressed to its provider class by component, so only that
        // receiver gets it.
        XCZAppWidgetMiui2.mRefreshMills2.clear();
        XCZAppWidgetMiui4.mRefreshMills.clear();
        Intent intent2 = new Intent(XCZAppWidgetMiui2.REFRESH_ACTION_ALL);
        intent2.setComponent(new ComponentName(this, XCZAppWidgetMiui2.class));
        sendBroadcast(intent2);

        Intent intent4 = new Intent("com.valdafen.miui.refresh.all4");
        intent4.setComponent(new ComponentName(this, XCZAppWidgetMiui4.class));
        sendBroadcast(intent4);

        Log.i("XCZWidget","sendBroadcast==");
    }
}
