/*
 * Lays out a poem for sharing as a row of short text columns inside a horizontal scroller, one
 * view per chunk of up to 16 characters. initView inflates the layout, wires the VIP open control
 * and touch handling, and sets the title and author. It then builds the columns and, once laid
 * out, scrolls to the title. setWorkFont clears and rebuilds every column, so changeFont() can
 * call it again without duplicates, and doLayout then enforces a minimum row width. Sharing
 * requires a VIP user.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PNoteTemplate extends BaseTemplate implements View.OnTouchListener{
    private LinearLayout shareLayout;
    private FontTextView title;
    private FontTextView author;
    private LinearLayout contentLine;
    private HorizontalScrollView horizontal;

    private Context context;
    private Works works;
    private View noDiv;
    private LinearLayout open;
    public PNoteTemplate(Context context, Works works) {
        super(context);
        this.context = context;
        this.works = works;
        initView();
    }
    private void initView(){
        inflate(context, R.layout.template_pnote_view, this);
        open = findViewById(R.id.share_open);
        // Visibility comes from the inherited showOpen(), and a tap opens the VIP screen.
        open.setVisibility(showOpen());
        open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouterUtils.goVipActivity(context);
            }
        });
        horizontal = findViewById(R.id.hori_root);
        // Touches on the scroller pass through onTouch, which decides whether the parent may take
        // horizontal drags.
        horizontal.setOnTouchListener(this);
        shareLayout = findViewById(R.id.woks_shot_layout);
        title = findViewById(R.id.work_title);
        author = findViewById(R.id.author);
        noDiv = findViewById(R.id.no_div);
        contentLine = findViewById(R.id.content_line);
        String markTitle = Utils.markTrans(works.getTitle());
        title.setText(markTitle);
        author.setText(works.getAuthor());
        setWorkFont();
        // Posted so title.getLeft() is read after layout; before layout it is 0 and the scroll
        // would not move.
        horizontal.post(new Runnable() {
            @Override
            public void run() {
                horizontal.smoothScrollTo(title.getLeft(),0);
            }
        });
    }
    private void setWorkFont(){
        title.setPoetryTypeface();
        author.setPoetryTypeface();
        // Defaults used when no font group is available. With a group, the author size is one
        // below the group's value, so 17 gives 16.
        int titleSize = 25;
        int contentSize = 18;
        int authorSize = 16;
        FontGroup fontGroup = TextFontDownloader.getFontGroup();
        if (fontGroup != null){
            titleSize = fontGroup.getTitleSize();
            contentSize = fontGroup.getContentSize();
            authorSize = fontGroup.getAuthorSize() - 1;
        }
        author.setTextSize(authorSize);
        title.setTextSize(titleSize);
        String wContent = works.getContent();
        // Null content is treated as empty, so no columns are added.
        if (wContent == null) wContent = "";
        // An empty or null content gives one empty line, which produces no chunks and so no
        // columns.
        String[] lines = wContent.split("\n");
        // Clears earlier columns, so repeated calls from changeFont() rebuild the row instead of
        // appending to it.
        contentLine.removeAllViews();

        // Lines are added last to first, each split into chunks of at most 16 characters
        for (int i = lines.length - 1;i >= 0; i--) {
            // A 35-character line gives chunks of 16, 16 and 3 characters. Because both loops run
            // backwards, the 3-character chunk is added first, and the first chunk of the first
            // line ends up as the last child.
            List<String> cons = getStrList(lines[i], 16);
            for (int j = cons.size() - 1; j >= 0; j--) {
                // Removes every whitespace character, inner spaces included, before markTrans; a
                // chunk left empty adds no view.
                String it = Pattern.compile("\\s*|\t|\r|\n").matcher(cons.get(j)).replaceAll("");
                it = Utils.markTrans(it);
                if (TextUtils.isEmpty(it)) {
                    continue;
                }
                // Inflated with no parent, so the returned view is the item layout's root, which
                // must be a FontTextView for the cast.
                FontTextView tv = (FontTextView) inflate(context, R.layout.template_pnote_item, null);
                tv.setTextSize(contentSize);
                tv.setLineSpacing(0, 1.2f);
                // noDiv's top margin is set to 0 dp on every pass; the cast means its parent must
                // be a RelativeLayout.
                ViewGroup.LayoutParams oParams = noDiv.getLayoutParams();
                ((RelativeLayout.LayoutParams) oParams).topMargin = ScreenUtils.dip2px(context, 0);
                tv.setPoetryTypeface();
                tv.setText(it);
                LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each column gets a 5 dp gap on its left.
                vp.leftMargin = ScreenUtils.dip2px(context, 5);
                contentLine.addView(tv, vp);
            }
        }
        doLayout();
    }
    /**
     * After layout, if the column row is narrower than the screen width minus 180 dp, its width is
     * fixed to exactly that value; wider rows are left alone. Example: a 1080 px screen at density
     * 3 gives 1080 - 540 = 540 px. The fresh LinearLayout params drop any margins or weight from
     * the layout file.
     */
    private void doLayout(){
        contentLine.post(new Runnable() {
            @Override
            public void run() {
                int sWeight = ScreenUtils.getScreenWidth(getContext())- ScreenUtils.dip2px(getContext(),180);
                if (contentLine.getWidth() < sWeight ){
                    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(getContext())
                            - ScreenUtils.dip2px(getContext(),180), ViewGroup.LayoutParams.WRAP_CONTENT);
                    contentLine.setLayoutParams(lParams);
                }
            }
        });
    }

    @Override
    public void changeFont() {
        setWorkFont();
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }

    @Override
    public boolean canShare() {
        if(!Utils.isVip(AVUser.getCurrentUser())){
            ActivityRouterUtils.goVipActivity(context);
            return false;
        }
        return super.canShare();
    }

    /**
     * The chunk count is the length divided by the chunk size, rounded up. For 35 characters at 16
     * that is 2, plus 1 for the remainder, so 3. An empty string gives 0 chunks.
     */
    private List<String> getStrList(String inputString, int length) {
        int size = inputString.length() / length;
        if (inputString.length() % length != 0) {
            size += 1;
        }
        return getStrList(inputString, length, size);
    }

    private List<String> getStrList(String inputString, int length, int size) {
        List<String> list = new ArrayList<String>();
        for (int index = 0; index < size; index++) {
            String childStr = substring(inputString, index * length, (index + 1) * length);
            list.add(childStr);
        }
        return list;
    }
    /**
     * Clamps the end index to the string length, so the last chunk may be shorter; a start index
     * past the end yields null.
     */
    private String substring(String str, int f, int t) {
        if (f > str.length()) return null;
        if (t > str.length()) {
            return str.substring(f, str.length());
        } else {
            return str.substring(f, t);
        }
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (ViewCompat.canScrollHorizontally(horizontal,-1) || ViewCompat.canScrollHorizontally(horizontal, 1)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }
    @Override
    public boolean checkCanShareByPhone(){
        return true;
    }
}
