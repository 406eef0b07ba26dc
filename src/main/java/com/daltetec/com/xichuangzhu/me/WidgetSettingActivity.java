/*
 * Edits the stored appearance of the home-screen widget and shows which quote and work categories
 * it draws from. onCreate reads the saved background mode, text color and set-model flag through
 * SharedParametersService, fills the views, and wires each row to a dialog, a color picker or a
 * category screen. Every change is written back at once. Background, color and the toggle then
 * call refreshWidget, which rebroadcasts the action that launched this screen to that widget id.
 * onResume re-reads the category selections, so the two tag labels follow whatever was stored
 * while another screen was on top.
 */
package com.daltetec.com.xichuangzhu.me;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.brush.colorutil.ColorPickerDialog;
import com.daltetec.com.xichuangzhu.model.ChannelModel;
import com.daltetec.com.xichuangzhu.poetry.ExcerptCategoryActivity;
import com.daltetec.com.xichuangzhu.poetry.WorkCategoryActivity;
import com.daltetec.com.xichuangzhu.utils.CacheUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.widget.SetTextSizeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WidgetSettingActivity extends XCZBaseFragmentActivity implements ColorPickerDialog.OnColorPickedListener {
    private TextView bgTxt;
    private TextView txtTxt;
    /**
     * Text color shown as a swatch and passed to the picker as its start value; it is opaque white
     * until a saved color replaces it.
     */
    private int color = 0xffffffff;
    private SetTextSizeView setTextSizeView;
    private TextView quoteTag;
    private TextView worktag;
    private ToggleButton setToogle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_setting);
        bgTxt = (TextView) findViewById(R.id.bg_txt);
        txtTxt = (TextView) findViewById(R.id.txt_color);
        quoteTag = (TextView) findViewById(R.id.quote_txt);
        worktag = (TextView) findViewById(R.id.work_txt);
        // Modes 0 and 1 map to the first two labels; any other stored value, 2 included, shows the
        // white-background label, matching the three choices offered in the dialog below.
        int wgt = SharedParametersService.getIntValue(this, "WIDGETBG");
        if (wgt == 0) {
            bgTxt.setText("半透明");
        } else if (wgt == 1) {
            bgTxt.setText("全透明");
        }else {
            bgTxt.setText("白背景");
        }
        final int wClr = SharedParametersService.getIntValue(this, "WIDGETCOLOR");
        // A stored 0 is treated as unset and keeps the white default.
        if (wClr != 0) {
            color = wClr;
        }
        txtTxt.setBackgroundColor(color);
        ((TextView) findViewById(R.id.title_text)).setText(getString(R.string.chajian));
        ((TextView) findViewById(R.id.back_text)).setText(getString(R.string.setting));
        setTextSizeView = (SetTextSizeView) findViewById(R.id.size_view);
        setToogle = (ToggleButton)findViewById(R.id.set_togg);
        int setModel = SharedParametersService.getIntValue(this, "WIDGET_SET_MODEL");
        // The checked state is set before the listener is attached, so restoring it does not save
        // anything or send a refresh.
        setToogle.setChecked(setModel == 1 ? true : false);
        setToogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores 1 for on and 0 for off, the same encoding read above.
                SharedParametersService.saveIntValue(WidgetSettingActivity.this,"WIDGET_SET_MODEL",isChecked?1:0);
                refreshWidget();
            }
        });
        findViewById(R.id.wid_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(WidgetSettingActivity.this).setItems(new String[]{"半透明", "全透明", "白背景"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog's item index equals the stored mode, so case 0 writes 0 and
                        // so on; updating the label keeps the row in step without reopening the
                        // screen.
                        switch (which) {
                            case 0:
                                SharedParametersService.saveIntValue(WidgetSettingActivity.this, "WIDGETBG", 0);
                                bgTxt.setText("半透明");
                                break;
                            case 1:
                                SharedParametersService.saveIntValue(WidgetSettingActivity.this, "WIDGETBG", 1);
                                bgTxt.setText("全透明");
                                break;
                            case 2:
                                SharedParametersService.saveIntValue(WidgetSettingActivity.this, "WIDGETBG", 2);
                                bgTxt.setText("白背景");
                                break;
                        }
                        refreshWidget();
                    }
                }).show();
            }
        });
        findViewById(R.id.wid_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens with the current color preselected; the result arrives in onColorPicked
                // because this activity is the listener.
                new ColorPickerDialog.Builder(WidgetSettingActivity.this, color)
                        .setHexValueEnabled(false)
                        .setOnColorPickedListener(WidgetSettingActivity.this).build().show();
            }
        });
        findViewById(R.id.quote_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WidgetSettingActivity.this,ExcerptCategoryActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.work_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WidgetSettingActivity.this,WorkCategoryActivity.class);
                startActivity(intent);
            }
        });
        setTextSizeView.setOnPointResultListener(new SetTextSizeView.OnPointResultListener() {
            @Override
            public void onPointResult(int result) {
                // The size is saved, but unlike the other settings no refresh broadcast is sent.
                SharedParametersService.saveIntValue(WidgetSettingActivity.this, "WIDGETSIZE", result);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Index 0 reads the quote selection and 1 the work selection; see getTagTxt.
        quoteTag.setText(getTagTxt(0));
        worktag.setText(getTagTxt(1));
    }

    @Override
    public void onColorPicked(int pickedColor) {
        // Keeps the field in step so the next picker opens on this color, then persists it and
        // refreshes the widget.
        color = pickedColor;
        txtTxt.setBackgroundColor(pickedColor);
        SharedParametersService.saveIntValue(this, "WIDGETCOLOR", pickedColor);
        refreshWidget();
    }

    /**
     * Acts only when this screen was launched with both an action and a non-zero "id" extra. It
     * then sends that same action back, limited to this app's package, carrying the id as the
     * standard widget id extra. When the screen is launched any other way, settings are still
     * saved but no broadcast goes out.
     */
    private void refreshWidget() {
        Intent intent = getIntent();
        if (intent != null) {
            String refreshAction = intent.getAction();
            int appId = intent.getIntExtra("id", 0);
            if (!TextUtils.isEmpty(refreshAction) && appId != 0) {
                Intent refreshIntent = new Intent(refreshAction);
                refreshIntent.setPackage(getPackageName());
                refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appId);
                sendBroadcast(refreshIntent);
            }
        }
    }

    public void onComeBackForFinish(View view){
        finish();
    }

    /**
     * Builds the short label for one category row: type 0 uses the quote keys and any other value
     * the work keys. A stored selection of 0 keeps the default label, 1 reads the cached author
     * list, and any other value reads the cached theme list. Only subscribed entries count, and
     * more than one is shown as the first name plus "...", so subscribed names A and B give
     * "A...". Any exception while reading or casting the cache is printed, and the label built so
     * far is returned.
     */
    private String getTagTxt(int type){
        String result = "全部";
        int tag = SharedPreferenceUtils.getIntValue(this, type == 0 ? "Key_All_Selected" : "Key_All_Selected_Work");
        if (tag == 0) {
        } else {
            try {
                if (tag == 1) {
                    List<ChannelModel> authors = (List<ChannelModel>) CacheUtils.readObject(this, type == 0 ? "QUOTE_AUTHOR_SUBSC" : "WORK_AUTHOR_SUBSC");
                    if (authors != null && authors.size() > 0) {
                        List<String> subcName = new ArrayList<>();
                        List<String> subcId = new ArrayList<>();
                        for (ChannelModel authSubc : authors) {
                            if (authSubc.isSubscribed()) {
                                subcName.add(authSubc.getName());
                                subcId.add(authSubc.getId());
                            }
                        }
                        if (subcName.size() == 1) {
                            result = subcName.get(0);
                        } else {
                            result = subcName.get(0) + "...";
                        }
                    }
                } else {
                    // Fixed theme names used to sort each subscribed theme's id into the default
                    // group or the other group.
                    List<String> defName = Arrays.asList("写景", "节日", "节气", "词牌", "课本", "用典");
                    List<ChannelModel> themes = (List<ChannelModel>) CacheUtils.readObject(this, type == 0 ? "QUOTE_THEME_SUBSC" : "WORK_THEME_SUBSC");
                    if (themes != null && themes.size() > 0) {
                        List<String> subcName = new ArrayList<>();
                        List<String> subcIdOther = new ArrayList<>();
                        List<String> subcIdDef = new ArrayList<>();
                        for (ChannelModel authSubc : themes) {
                            if (authSubc.isSubscribed()) {
                                if (defName.contains(authSubc.getName())) {
                                    subcIdDef.add(authSubc.getId());
                                } else {
                                    subcIdOther.add(authSubc.getId());
                                }
                                subcName.add(authSubc.getName());
                            }
                        }
                        if (subcName.size() == 1) {
                            result = subcName.get(0);
                        } else {
                            result = subcName.get(0) + "...";
                        }
                        // If no subscribed theme was collected into either group, the label falls
                        // back to the all label.
                        if (subcIdOther.size() <= 0 && subcIdDef.size() <= 0) {
                            result = "全部";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
