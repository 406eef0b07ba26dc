/*
 * Builds a shareable card that lays a poem out in vertical columns. The title's brackets become
 * vertical-form brackets. Each content line is cut into 16-character pieces, and each piece goes
 * into its own text view in a horizontal row. Lines and pieces are added in reverse, so the text
 * reads right to left. Font sizes, line spacing and one view's top margin follow the stored poetry
 * font group, and changeFont reruns the whole build. The row sits in a horizontal scroll view that
 * is scrolled to the title after layout, and sharing is refused to non-VIP users before the base
 * check runs.
 */
package com.daltetec.xichuangzhu.lean.vip.shareviews;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.ScreenUtils;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.daltetec.xichuangzhu.lean.vip.VipIntroduceActivity;
import com.daltetec.xichuangzhu.lean.widget.FontTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 诗词摘录样式
 */

public class PNoteTemplate extends BaseTemplate implements View.OnTouchListener {
    private LinearLayout shareLayout;
    /**
     * View whose top margin setWorkFont sets again for each column it builds, with the value
     * chosen by font group.
     */
    private View noDiv;
    private Context context;
    private Works works;
    /**
     * Row holding one text view per 16-character piece; setWorkFont empties and refills it, so a
     * rebuild never duplicates columns.
     */
    private LinearLayout contentLine;
    private FontTextView title, author;
    private HorizontalScrollView horizontal;
    private LinearLayout open;

    public PNoteTemplate(Context context, Works works) {
        super(context);
        this.context = context;
        this.works = works;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_pnote_view, this);
        open = findViewById(R.id.share_open);
        // Visibility comes from the base showOpen; a click sends a logged-out user to login and a
        // logged-in one to the VIP introduction.
        open.setVisibility(showOpen());
        open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    context.startActivity(new Intent(context, VipIntroduceActivity.class));
                }
            }
        });
        horizontal = findViewById(R.id.hori_root);
        // Registered so onTouch can decide, on each event, whether the parent may intercept the
        // drag.
        horizontal.setOnTouchListener(this);
        shareLayout = findViewById(R.id.woks_shot_layout);
        title = findViewById(R.id.work_title);
        author = findViewById(R.id.author);
        noDiv = findViewById(R.id.no_div);
        contentLine = findViewById(R.id.content_line);
        // 括号、书名号替换为竖排标点
        String replace = works.getTitle().replaceAll("\\(", "︵").replaceAll("\\（", "︵").replaceAll("\\）", "︶").replaceAll("\\)", "︶").replaceAll("\\【", "︻").replaceAll("\\】", "︼").replaceAll("\\《", "︽").replaceAll("\\》", "︾ ").replaceAll("\\[", "︻").replaceAll("\\]", "︼ ");
        title.setText(replace);
        author.setText(works.getAuthor());
        setWorkFont();
        // The title's position is only known after layout, so the scroll is posted; run directly,
        // getLeft would still be 0.
        horizontal.post(new Runnable() {
            public void run() {
                horizontal.smoothScrollTo(title.getLeft(), 0);
            }
        });
    }

    private void setWorkFont() {
        title.setPoetryTypeface();
        author.setPoetryTypeface();
        // A font group that does not match gets the larger sizes. An empty stored value also takes
        // the larger branch here.
        if (SharedParametersService.getStringValue(context, "FONT_GROUP_POETRY").equals("5c0b87a9303f39005f7233e5")) {
            author.setTextSize(15);
            title.setTextSize(20);
        } else {
            author.setTextSize(16);
            title.setTextSize(21);
        }
        // One entry per poem line. An empty line yields a piece list of size 0 and adds no column.
        String[] split = works.getContent().split("\n");
        contentLine.removeAllViews();
        // Lines are walked last to first, so in the left-to-right row the first line ends up
        // rightmost.
        for (int i = split.length - 1; i >= 0; i--) {
            // Each piece holds at most 16 characters; a 35-character line becomes pieces of 16, 16
            // and 3.
            int countsize = 16;
            List<String> strList = getStrList(split[i], countsize);
            // Pieces are also added in reverse, keeping a long line's first piece to the right of
            // its continuation.
            for (int j = strList.size() - 1; j >= 0; j--) {
                // Removes all whitespace from the piece; a piece made only of spaces becomes empty
                // and is skipped by the isEmpty check below.
                String s = Pattern.compile("\\s*|\t|\r|\n").matcher(strList.get(j)).replaceAll("");
                // Same vertical-bracket mapping as the title, including the trailing space added
                // after 》 and ].
                String str = s.replaceAll("\\(", "︵").replaceAll("\\（", "︵").replaceAll("\\）", "︶").replaceAll("\\)", "︶").replaceAll("\\【", "︻").replaceAll("\\】", "︼").replaceAll("\\《", "︽").replaceAll("\\》", "︾ ").replaceAll("\\[", "︻").replaceAll("\\]", "︼ ");
                if (!TextUtils.isEmpty(str)) {
                    FontTextView textView = (FontTextView) inflate(context, R.layout.template_pnote_item, null);
                    // The font group is read again for every piece, and every branch rewrites the
                    // noDiv margin with the same value for that group.
                    if (SharedParametersService.getStringValue(context, "FONT_GROUP_POETRY").equals("5c0b87a9303f39005f7233e5")) {
                        textView.setTextSize(16);
                        textView.setLineSpacing(0, 1.2f);
                        ((RelativeLayout.LayoutParams) noDiv.getLayoutParams()).topMargin = ScreenUtils.dip2px(context, 0f);
                    } else if (SharedParametersService.getStringValue(context, "FONT_GROUP_POETRY").equals("5bfff9a344d904005f8eaf50")) {
                        textView.setTextSize(16);
                        textView.setLineSpacing(0, 1.0f);
                        ((RelativeLayout.LayoutParams) noDiv.getLayoutParams()).topMargin = ScreenUtils.dip2px(context, 15f);
                    } else {
                        textView.setTextSize(17);
                        textView.setLineSpacing(0, 1.2f);
                        ((RelativeLayout.LayoutParams) noDiv.getLayoutParams()).topMargin = ScreenUtils.dip2px(context, 0f);
                    }
                    textView.setPoetryTypeface();
                    textView.setText(str);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // 5 dp left margin separates neighbouring columns.
                    params.leftMargin = ScreenUtils.dip2px(context, 5f);
                    contentLine.addView(textView, params);
                }
            }
        }
        // Runs after every rebuild so the width check sees the new columns.
        doLayout();
    }

    private void doLayout() {
        contentLine.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the measured width exists. With a 1080 px screen at density 3, 180 dp
                // is 540 px, so a row narrower than 540 px is widened to 540 px; a wider row keeps
                // its width.
                if (contentLine.getWidth() < ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dip2px(getContext(), 180)) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dip2px(getContext(), 180)),
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    contentLine.setLayoutParams(params);
                }
            }
        });
    }

    @Override
    public void changeFont() {
        // Reuses the full build, which clears and recreates every column, not just the text sizes.
        setWorkFont();
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }

    @Override
    public boolean canShare() {
        // Non-VIP users get a toast asking them to open membership and are sent to the VIP page;
        // only VIP users reach the base check.
        if (!Utils.isVip(AVUser.getCurrentUser())) {
            ToastUtils.shortShowToast("请先开通会员");
            context.startActivity(new Intent(context, VipIntroduceActivity.class));
            return false;
        }
        return super.canShare();
    }

    // 按固定长度切分字符串
    private List<String> getStrList(String inputString, int length) {
        // Ceiling division: 35 characters at length 16 gives 2, plus 1 for the remainder 3, so 3
        // pieces.
        int size = inputString.length() / length;
        if (inputString.length() % length != 0) {
            size += 1;
        }
        return getStrList(inputString, length, size);
    }

    private List<String> getStrList(String inputString, int length, int size) {
        List<String> list = new ArrayList<>();
        for (int index = 0; index < size; index++) {
            // The last end index can pass the string's end; substring clamps it. Since size is a
            // ceiling, each start index stays below the length.
            String childStr = substring(inputString, index * length, (index + 1) * length);
            list.add(childStr);
        }
        return list;
    }

    private String substring(String str, int f, int t) {
        // Returns null when the start lies past the end; getStrList's size keeps starts in range,
        // so it never produces that case.
        if (f > str.length()) return null;
        if (t > str.length()) {
            return str.substring(f, str.length());
        } else {
            return str.substring(f, t);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the horizontal view reports it can still scroll, the parent is asked not to
        // intercept, so sideways drags move the columns; otherwise the parent may take the
        // gesture.
        if (ViewCompat.canScrollHorizontally(horizontal, -1) && ViewCompat.canScrollHorizontally(horizontal, 0)) {
            //水平容器可向左右两侧滚动，请求父容器不要拦截当前事件
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            //父容器可以拦截事件
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Returning false leaves the event to the scroll view's own handling.
        return false;
    }
}
