/*
 * Builds one page of a poem screen from an inflated layout, choosing which section to fill by
 * comparing the type string with string resources. The sections are a quotes-and-collections
 * section read from the local database, an author profile fetched by a cloud function, or the work
 * text, notes or appreciation. Each constructor stores its inputs and then calls initView, so
 * which fields a branch may read depends on the constructor used. After filling, changeFont and
 * changeTxtSize(-1) apply the poetry typeface and the stored text-size preference; both are public
 * and can be called again.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.model.Appreciation;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.QuoteVpActivity;
import com.daltetec.com.xichuangzhu.poetry.adapter.CollectionWorkQuotesAdapter;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.TextTools;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryContentView extends LinearLayout{
    /**
     * Compared with the string resources p_zhailu, p_zuozhe, p_wen, p_zhushi and p_shangxi; it
     * must be non-null because initView calls type.equals on it.
     */
    private String type;
    private MyScrollView root;
    private FontTextView title, dynasty, author;
    private FontTextView workContent;
    private LinearLayout auLine;
    private LinearLayout quoteLine;
    private NoScrollListView quotes;
    private FlowLayout catas;
    private TextView quottitle, catatitle;
    private PoetryAppreciationView appreciationView;
    private TextView empty;

    private Context context;
    private Works workItem;
    /**
     * Set only by the (Context, String, String) constructor and null otherwise; shown as plain
     * text, or passed through convertTrans for the p_zhushi type.
     */
    private String contentTxt;
    /**
     * Passage to bold inside the work text, applied only when the text contains it.
     */
    private String reviewCon;
    /**
     * Only its non-null-ness is checked; it gates the p_shangxi branch of initData.
     */
    private List<Appreciation> appreciationList;

    /**
     * Every constructor assigns its fields before calling initView, because initView and its
     * helpers read them at once.
     */
    public PoetryContentView(Context context, String type, Works workItem){
        super(context);
        this.context = context;
        this.type = type;
        this.workItem = workItem;
        initView();
    }
    public PoetryContentView(Context context, String type, Works workItem, String reviewCon){
        super(context);
        this.context = context;
        this.type = type;
        this.workItem = workItem;
        this.reviewCon = reviewCon;
        initView();
    }

    /**
     * Leaves workItem null, so it suits types whose branch reads only contentTxt, such as p_zhushi
     * or the fallback branch.
     */
    public PoetryContentView(Context context, String type, String contentTxt){
        super(context);
        this.context = context;
        this.type = type;
        this.contentTxt = contentTxt;
        initView();
    }

    public PoetryContentView(Context context, String type, Works workItem, List<Appreciation> list){
        super(context);
        this.context = context;
        this.type = type;
        this.workItem = workItem;
        this.appreciationList = list;
        initView();
    }

    /**
     * Inflates with this view as the parent, looks up the children, then dispatches on type; the
     * lookups must come first because every branch helper and changeTxtSize write to these views.
     */
    private void initView() {
        inflate(context, R.layout.poetry_content_layout, this);
        root = (MyScrollView) findViewById(R.id.root_scroll);
        title = (FontTextView) findViewById(R.id.p_title);
        dynasty = (FontTextView) findViewById(R.id.p_dynasty);
        author = (FontTextView) findViewById(R.id.p_author);

        workContent = (FontTextView) findViewById(R.id.p_content);
        workContent.setTextIsSelectable(true);
        auLine = (LinearLayout) findViewById(R.id.p_auLine);
        quoteLine = (LinearLayout) findViewById(R.id.quoteLine);
        quotes = (NoScrollListView) findViewById(R.id.p_quote);
        catas = (FlowLayout) findViewById(R.id.p_cata);
        quottitle = (TextView) findViewById(R.id.p_quoteTitle);
        catatitle = (TextView) findViewById(R.id.p_cataitle);
        empty = (TextView) findViewById(R.id.p_empty);
        appreciationView = (PoetryAppreciationView) findViewById(R.id.p_appreciate);
        appreciationView.setTextColor(getResources().getColor(R.color.color_51));
        //方块收录
        if(type.equals(getResources().getString(R.string.p_zhailu))){
            title.setText(getResources().getString(R.string.p_zhailu));
            workContent.setVisibility(GONE);
            quoteLine.setVisibility(VISIBLE);
            initQuotes();
        }
        else if (type.equals(getResources().getString(R.string.p_zuozhe))){//作者简介
            initAuthor();
        }else {
            initData();
        }
        // The bottom margin is changed on the title's existing params object in place.
        if(type.equals(getResources().getString(R.string.p_zuozhe))||type.equals(getResources().getString(R.string.p_wen))){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title.getLayoutParams();
            lp.bottomMargin = 0;
        }
        changeFont();
        // -1 tells changeTxtSize to read the stored size preference.
        changeTxtSize(-1);

        // Each anonymous listener keeps its own oldX and disX across the events of one gesture.
        workContent.setOnTouchListener(new OnTouchListener() {
            float oldX =0.0f;
            float disX = 0.0f;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        disX = event.getX()-oldX;
                        // getX is in pixels, so a drag from x=100 to x=160 gives disX=60, which
                        // exceeds 50 and is handed to this layout's own onTouchEvent instead of
                        // being treated as a tap.
                        if(Math.abs(disX)>50){
                            return  PoetryContentView.super.onTouchEvent(event);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        oldX = event.getX();
                        disX = 0.0f;
                        break;
                    case MotionEvent.ACTION_UP:
                        // disX is reset on ACTION_DOWN, so only a move in this gesture counts.
                        if(Math.abs(disX)>50){
                            break;
                        }else{
                            // A tap with little horizontal travel toggles the navigation line, but
                            // only for the two host activity types checked here; any other context
                            // ignores it.
                            if(context instanceof PoetryDetSecActivity){
                                ((PoetryDetSecActivity)context).toggleNaviLine();
                            }else if(context instanceof PoetryVpSecActivity){
                                ((PoetryVpSecActivity)context).toggleNaviLine();
                            }
                        }
                        break;
                }

                // Returning false leaves the event to the TextView itself, so text selection keeps
                // working.
                return false;
            }
        });

        root.setOnTouchListener(new OnTouchListener() {
            float oldX =0.0f;
            float disX = 0.0f;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the scroll view can scroll either way, the listener returns at once and
                // leaves the gesture to scrolling; the tap and drag logic runs only when the
                // content fits without scrolling.
                if(root.canScrollVertically(1) || root.canScrollVertically(-1))
                    return false;
                L.i("touch--sc"+event);
                switch (event.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        float ev = event.getX();
                        disX = ev - oldX;
                        L.i("touch--move"+ev+"=="+oldX);

                        if(Math.abs(disX)>50){
                            return  PoetryContentView.super.onTouchEvent(event);
                        }
                        break;

                    case MotionEvent.ACTION_DOWN:
                        oldX = event.getX();
                        disX = 0.0f;
                        break;

                    case MotionEvent.ACTION_UP:
                        if(Math.abs(disX)>50){
                            break;
                        }else{
                            if(context instanceof PoetryDetSecActivity){
                                ((PoetryDetSecActivity)context).toggleNaviLine();
                            }else if(context instanceof PoetryVpSecActivity){
                                ((PoetryVpSecActivity)context).toggleNaviLine();
                            }
                        }
                        break;
                }

                return false;
            }
        });
    }
    /**
     * Does nothing when workItem or its author object is missing. Otherwise it calls the cloud
     * function getAuthorById2 with the author's objectId, and the callback fills the views later,
     * off this call path.
     */
    private void initAuthor(){
        if(workItem!=null && workItem.getAVObject("author") != null){
            title.setText(workItem.getAuthor());
            auLine.setVisibility(VISIBLE);
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("authorId", workItem.getAVObject("author").getObjectId());
            AVCloudApiUtils.rpcFunctionInBackground("getAuthorById2", parameters, new FunctionCallback<Authors>() {
                @Override
                public void done(Authors object, AVException e) {
                    if(e == null && object !=null){
                        // For example dynasty 唐, birth 701 and death 762 give "[唐] 701 ~ 762"; the
                        // intro becomes the body text.
                        dynasty.setText("["+object.getDynasty()+"] "+ object.getBirth_year()+" ~ "+object.getDeath_year());
                        workContent.setText(object.getIntro());
                    }else{
                        // On an error or a null result, only the fallback text is shown and the
                        // body stays empty.
                        dynasty.setText("暂无简介");
                    }
                }
            });
        }
    }
    private void initData(){
        // Both listeners check workItem and its author at click time, so they are harmless on
        // pages built without a work.
        dynasty.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(workItem!=null && workItem.getAVObject("author")!=null){
                    // 创建一个显式Intent
                    Intent intent = new Intent(context, PoetryAuthorAct.class);
                    intent.putExtra("authorId", workItem.getAVObject("author").getObjectId());
                    context.startActivity(intent);
                }
            }
        });
        author.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(workItem!=null && workItem.getAVObject("author")!=null){
                    Intent intent = new Intent(context, PoetryAuthorAct.class);
                    intent.putExtra("authorId", workItem.getAVObject("author").getObjectId());
                    context.startActivity(intent);
                }
            }
        });
        // p_wen needs workItem; p_zhushi formats contentTxt; p_shangxi needs a non-null
        // appreciationList but hands workItem's own appreciation to the view, so workItem must be
        // set as well; any other type shows contentTxt plainly, titled with the type.
        if(type.equals(getResources().getString(R.string.p_wen)) && workItem !=null){
            title.setText(workItem.getTitle());
            auLine.setVisibility(VISIBLE);
            dynasty.setText("["+workItem.getDynasty()+"]");
            author.setText(workItem.getAuthor());
            setContentBold();
        }else if(type.equals(getResources().getString(R.string.p_zhushi))){
            title.setText(type);
            workContent.setText(convertTrans(contentTxt));
        }else if(type.equals(getResources().getString(R.string.p_shangxi))&& appreciationList!=null){
            title.setText(type);
            workContent.setVisibility(GONE);
            appreciationView.setVisibility(VISIBLE);
            appreciationView.setData(workItem, workItem.getAppreciation(), getResources().getString(R.string.p_shangxi));
        }else{
            title.setText(type);
            workContent.setText(contentTxt);
        }
    }
    //方块
    private void initQuotes(){
        final CollectionKindListDao dao = new CollectionKindListDao(context);
        final List<CollectionWorks> collectionWorks = dao.getCollectionWorksCatagory(workItem.getLocalWorkId());
        if(collectionWorks != null && !collectionWorks.isEmpty()){
            catas.setOnItemClick(new FlowLayout.OnItemClickListener() {
                @Override
                public void onItenClick(int position) {
                    // The position maps straight into collectionWorks because the children below
                    // are added in list order with index i.
                    CollectionWorks cw = collectionWorks.get(position);
                    Collections c = dao.getCollections(cw);
                    // 创建一个显式Intent
                    Intent intent = new Intent(context, CatagoryListAct.class);
                    intent.putExtra(Collections.class.getSimpleName(), c);
                    context.startActivity(intent);
                }
            });
            for (int i = 0; i < collectionWorks.size(); i++) {
                // Inflating with a null parent means the item root's layout_* attributes are not
                // applied.
                View c = LayoutInflater.from(context).inflate(R.layout.activity_poetry_catagory_item, null);
                TextView tv = (TextView) c.findViewById(R.id.tvCatagoryName);
                tv.setText(collectionWorks.get(i).getCollection());
                catas.addChildView(c, i);
            }
        }else{
            catas.setVisibility(GONE);
            catatitle.setVisibility(GONE);
        }
        final List<com.daltetec.com.xichuangzhu.model.Review> reviews = dao.getCollectionWorksQuotes(workItem.getLocalWorkId());
        if(reviews != null && !reviews.isEmpty()){
            quotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 创建一个显式Intent
                    Intent intent = new Intent(context, QuoteVpActivity.class);
                    // The whole list and the tapped position are passed so the quote pager can
                    // open at that entry; the cast requires the list's runtime type to be
                    // Serializable.
                    intent.putExtra("reviewList", (Serializable) reviews);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
            CollectionWorkQuotesAdapter adapter = new CollectionWorkQuotesAdapter(context, reviews);
            quotes.setAdapter(adapter);
        }else{
            quotes.setVisibility(GONE);
            quottitle.setVisibility(GONE);
        }
        if((collectionWorks == null|| collectionWorks.isEmpty()) && (reviews == null|| reviews.isEmpty())){
            quoteLine.setVisibility(GONE);
            empty.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns with no text set when the work has no content. Otherwise it strips carriage returns,
     * bolds reviewCon when it occurs, then applies the layout: "indent" adds a leading margin and
     * "center" centres the view's gravity.
     */
    private void setContentBold(){
        SpannableStringBuilder spannableStringBuilder=null;
        if(workItem.getContent() ==null){
            return;
        }
        String content = workItem.getContent().replaceAll("\r", "");

        if(!TextUtils.isEmpty(reviewCon) && content.contains(reviewCon)){
            spannableStringBuilder = TextTools.boldTxt(content, reviewCon);
            if(workItem != null && "indent".equals(workItem.getLayout())) {
                // boldTxt may return null, so a plain builder over the content is used before the
                // span is added.
                if (spannableStringBuilder == null) {
                    spannableStringBuilder = new SpannableStringBuilder(content);
                }
                // LeadingMarginSpan.Standard(90, 0) indents the first line of each paragraph by 90
                // pixels and the following lines by 0; spanning 0 to length covers every
                // paragraph.
                spannableStringBuilder.setSpan(new LeadingMarginSpan.Standard(90, 0), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                workContent.setText(spannableStringBuilder);
            }else if(workItem != null && "center".equals(workItem.getLayout())) {
                workContent.setGravity(Gravity.CENTER);
            }
            // Reached for every layout, so bolding also shows on centred or default layouts.
            if(spannableStringBuilder != null)
                workContent.setText(spannableStringBuilder);
            else
                workContent.setText(content);
        }else{
            workContent.setText(content);
            if(workItem != null && "indent".equals(workItem.getLayout())) {
                spannableStringBuilder = new SpannableStringBuilder(content);
                spannableStringBuilder.setSpan(new LeadingMarginSpan.Standard(90, 0), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                workContent.setText(spannableStringBuilder);
            }else if(workItem != null && "center".equals(workItem.getLayout())) {
                workContent.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * 字体
     */
    public void changeFont() {
        title.setPoetryTypeface();
        dynasty.setPoetryTypeface();
        author.setPoetryTypeface();
        workContent.setPoetryTypeface();
        appreciationView.setPoetryTypeface();
    }

    /**
     * size is an offset added to each base size minus 2, and setTextSize takes sp. With no font
     * group and a stored size of 2, the title gets 24+2-2=24 and the content 18; a downloaded
     * FontGroup replaces the base sizes, margins and line spacing.
     */
    public void changeTxtSize(int size) {
        int titleSize = 24, authorSize=18, contentSize=18, lineS = 11;
        int topAuthor = 47, bottomAuthor = 47;
        if(size==-1){
            size = SharedParametersService.getIntValue(context, SharedParametersService.POETRY_TEXT_SIZE);
        }
        FontGroup fontGroup = TextFontDownloader.getFontGroup();
        if(fontGroup != null){
            L.i("font==="+fontGroup.getName()+"=="+fontGroup.getTitleSize()+"=="+fontGroup.getContentSize()+"="+fontGroup.getIndentLineSpacing()+"="+fontGroup.getCenterLineSpacing()+"=="+size);
            titleSize = fontGroup.getTitleSize();
            authorSize = fontGroup.getAuthorSize();
            contentSize = fontGroup.getContentSize();
            topAuthor = fontGroup.getAuthorTop(getContext());
            bottomAuthor = fontGroup.getContentTop(getContext());
            lineS = fontGroup.getIndentLineSpacing();
        }else{
            String id = SharedParametersService.getStringValue(getContext(), "FONT_GROUP_POETRY");
            // Only this stored font group id gets negative margins around the author line; any
            // other id keeps 47.
            if("5bfff9a344d904005f8eaf50".equals(id)){
                topAuthor = -30;
                bottomAuthor = -23;
            }
        }
        // lineS pixels are added to each line and the result is multiplied by 1.2.
        workContent.setLineSpacing(lineS, 1.2f);
        // The margins are written into the author line's existing params object.
        LayoutParams authorLp = (LayoutParams) auLine.getLayoutParams();
        authorLp.topMargin = topAuthor;
        authorLp.bottomMargin = bottomAuthor;
        title.setTextSize(titleSize+size-2);
        workContent.setTextSize(contentSize+size-2);
        author.setTextSize(authorSize+size-2);
        dynasty.setTextSize(authorSize+size-2);
        appreciationView.setTextSize(contentSize+size-2);

    }
    /**
     * Splits on "\n" and bolds, in black, the part of each line before its first full-width colon.
     * i>0 skips lines that lack the colon or start with it, so "注释：text" bolds only "注释". Every
     * line, including the last, gets a trailing newline. Empty or null input returns "".
     */
    private CharSequence convertTrans(String content){
        if(TextUtils.isEmpty(content)){
            return "";
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for(String t : content.split("\n")){
            SpannableString ss = new SpannableString(t);
            int i = t.indexOf("：");
            L.i("index:"+i+t);
            if(i>0) {
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_black)), 0, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spannableStringBuilder.append(ss).append("\n");
        }
        return spannableStringBuilder;
    }
}
