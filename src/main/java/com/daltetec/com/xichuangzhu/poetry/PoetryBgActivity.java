/*
 * Lets the user preview a poem against each built-in background and keep one. The chosen index is
 * stored in shared preferences under "POETRYBG" and indexes the parallel bgSrc and bgName arrays.
 * Tapping a thumbnail changes it, but it is written back only when the save action is tapped. The
 * poem comes from the "works" extra; when that yields nothing, a random work is read from WorksDao
 * off the main thread.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.PoetryBgView;
import com.valdafen.commonlib.api.AVCloudApiUtils;

public class PoetryBgActivity extends XCZBaseFragmentActivity {
    /**
     * Index 0 holds 0 instead of a drawable and pairs with the name "默认背景". Entries must stay
     * aligned with bgName, since one index picks from both arrays.
     */
    public static final int[] bgSrc = {0, R.drawable.poetry_bg1,
            R.drawable.poetry_bg2, R.drawable.poetry_bg3, R.drawable.poetry_bg4,
            R.drawable.poetry_bg5};

    public static final String[] bgName = {"默认背景", "鸟鸣涧", "西江月",
            "鹧鸪天", "柳梢青", "醉花阴"};

    private FontTextView poTitle, dynasty, author, poContent;
    private TextView save, bgTitle;
    private Works workItem;
    private int bg;
    private LinearLayout pbgLine;
    private PoetryBgView curBg;
    private ImageView pbg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_bg);
        workItem = (Works) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("works"));
        // The saved background index; for example, 2 selects poetry_bg2 and the name 西江月.
        bg = SharedParametersService.getIntValue(this, "POETRYBG");
        if (workItem == null) {
            // The database read runs in doInBackground, and initView runs in onPostExecute on the
            // main thread after workItem is set.
            new AsyncTask<String, String, String>() {

                @Override
                protected String doInBackground(String... params) {
                    WorksDao dao = new WorksDao(PoetryBgActivity.this);
                    workItem = dao.getRandomWork();
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    initView();
                }
            }.execute();
        } else {
            initView();
        }
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initView() {
        bgTitle = (TextView) findViewById(R.id.title_text);
        save = (TextView) findViewById(R.id.action_text);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving writes the current index and sets TRANS_LAYOUT to 2 before closing;
                // leaving through the back control keeps the previous background.
                SharedParametersService.saveIntValue(PoetryBgActivity.this, "POETRYBG", bg);
                SharedParametersService.saveIntValue(PoetryBgActivity.this, "TRANS_LAYOUT", 2);
                finish();
            }
        });
        poTitle = (FontTextView) findViewById(R.id.p_title);
        dynasty = (FontTextView) findViewById(R.id.p_dynasty);
        author = (FontTextView) findViewById(R.id.p_author);
        poContent = (FontTextView) findViewById(R.id.p_content);
        pbg = (ImageView) findViewById(R.id.poetry_bg);
        pbgLine = (LinearLayout) findViewById(R.id.pbg_line);
        // The range check stops a stored index beyond the arrays from throwing; in that case the
        // preview keeps what the layout set.
        if (bg < bgSrc.length) {
            pbg.setImageResource(bgSrc[bg]);
            bgTitle.setText(bgName[bg]);
        }
        initData();
        initScrollBg();
    }

    private void initData() {
        // Nothing is filled in without a work and its author object.
        if (workItem != null && workItem.getAVObject("author") != null) {
            poTitle.setText(workItem.getTitle());
            dynasty.setText("[" + workItem.getDynasty() + "]");
            author.setText(workItem.getAuthor());
            String content = workItem.getContent();
            poContent.setText(content);
            if (workItem != null && "indent".equals(workItem.getLayout())) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(content);
                // Indents the first line of each paragraph by 90 pixels and leaves following lines
                // with no margin; the "center" layout centres the text instead.
                ssb.setSpan(new LeadingMarginSpan.Standard(90, 0), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                poContent.setText(ssb);
            } else if (workItem != null && "center".equals(workItem.getLayout())) {
                poContent.setGravity(Gravity.CENTER);
            }
            poTitle.setPoetryTypeface();
            dynasty.setPoetryTypeface();
            author.setPoetryTypeface();
            poContent.setPoetryTypeface();
        }
    }

    private void initScrollBg() {
        for (int i = 0; i < bgSrc.length; i++) {
            // Adds one thumbnail per background, tagged with its index so a tap can recover it;
            // the one matching bg starts selected and becomes curBg.
            final PoetryBgView poetryBgView = new PoetryBgView(this, bgSrc[i]);
            poetryBgView.setTag(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = Utils.dip2px(this, 10);
            layoutParams.rightMargin = Utils.dip2px(this, 10);
            pbgLine.addView(poetryBgView, layoutParams);
            if (i == bg) {
                poetryBgView.setPoSelect(true);
                curBg = poetryBgView;
            }
            poetryBgView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the selected thumbnail does nothing. Otherwise the selection moves,
                    // bg takes the tapped index, and the preview image and title update without
                    // saving.
                    if (curBg == poetryBgView)
                        return;
                    poetryBgView.setPoSelect(true);
                    curBg.setPoSelect(false);
                    curBg = poetryBgView;
                    bg = (int) poetryBgView.getTag();
                    pbg.setImageResource(poetryBgView.getBgSrc());
                    bgTitle.setText(bgName[bg]);
                }
            });
        }
    }
}
