/*
 * Shows a single-choice list and saves the tapped row straight away. The "type" extra picks the
 * list's options, title and preselected row. onCreate builds the options and reads the stored
 * choice. choose writes the position back to that type's setting, does the follow-up that setting
 * needs, then closes. For types 1 and 2 the position is stored as is; for type 0 it maps to "1" or
 * "2".
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.PoetryRouterUtils;

/**
 * One choice from a short list, saved when tapped: "type" 0 simplified or traditional script
 * (fanjian "1"/"2"), 1 where a poem's translation goes (TRANS_LAYOUT 0 top, 1 bottom, 2 simple), 2
 * how the library's categories are laid out (CATA_LAYOUT 0/1/2). Opened from a poem's menu ("from"
 * "poetry", "poetryType" 1 single poem, 2 paged poems), a new translation layout reopens that poem
 * page in the chosen layout.
 */
public class SwitchFontTypeActivity extends XCZBaseFragmentActivity {
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_font_type);
        // Any type other than 0 or 1 falls to the category-layout branch in both onCreate and
        // choose.
        type = getIntent().getIntExtra("type", 0);
        findViewById(R.id.back_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String[] options;
        int checked;
        TextView title = findViewById(R.id.title_text);
        if (type == 0) {
            title.setText("简繁切换");
            options = new String[]{getString(R.string.chines), getString(R.string.tw)};
            // Any stored value other than "2" checks the first row.
            checked = "2".equals(XichuangzhuApplication.getInstance().getFanjian()) ? 1 : 0;
        } else if (type == 1) {
            title.setText("译文位置");
            options = new String[]{getString(R.string.top), getString(R.string.bot), getString(R.string.jianyue)};
            // The stored int is used directly as the row index.
            checked = SharedParametersService.getIntValue(this, SharedParametersService.TRANS_LAYOUT);
        } else {
            title.setText("分类样式");
            options = new String[]{getString(R.string.newcate), getString(R.string.tupian), getString(R.string.wenzi)};
            checked = SharedParametersService.getIntValue(this, SharedParametersService.CATA_LAYOUT);
        }
        ListView listView = findViewById(R.id.type_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, options));
        // Out-of-range stored values are clamped: -1 checks row 0, and 5 with three options checks
        // row 2.
        listView.setItemChecked(Math.min(Math.max(checked, 0), options.length - 1), true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(position);
            }
        });
    }

    private void choose(int position) {
        if (type == 0) {
            // Row 1 saves "2", and row 0 saves "1".
            XichuangzhuApplication.getInstance().saveFanjian(position == 1 ? "2" : "1");
            XichuangzhuApplication.getInstance().recreateActs();
        } else if (type == 1) {
            SharedParametersService.saveIntValue(this, SharedParametersService.TRANS_LAYOUT, position);
            // Reopening needs both the "poetry" origin and a non-null PoetryRouterUtils.activity.
            // It takes the poem id, quote, id list and position from PoetryRouterUtils' static
            // fields.
            if ("poetry".equals(getIntent().getStringExtra("from")) && PoetryRouterUtils.activity != null) {
                int poetryType = getIntent().getIntExtra("poetryType", 0);
                // A missing poetryType reads as 0; that value, or any value other than 1 or 2,
                // reopens nothing.
                if (poetryType == 1) {
                    PoetryRouterUtils.goPoetrySingle(this, PoetryRouterUtils.tempWorkId, PoetryRouterUtils.tempQuote);
                } else if (poetryType == 2) {
                    PoetryRouterUtils.goPoetryVp(this, PoetryRouterUtils.tempIdList, PoetryRouterUtils.tempPosition);
                }
            }
        } else {
            SharedParametersService.saveIntValue(this, SharedParametersService.CATA_LAYOUT, position);
        }
        // Every choice closes this screen, including when a poem page was just opened.
        finish();
    }
}
