/*
 * Builds one page of a poem screen from an inflated layout, filled in one of three modes chosen by
 * comparing the type string with string resources. The excerpt mode lists the collections and
 * quotes linked to the work, the author mode shows the author's dates and introduction, and any
 * other type shows either the poem text or a plain title and content string. After filling, the
 * constructor applies the poetry typeface and the saved text size, then attaches touch listeners
 * that tell a tap from a horizontal swipe. A tap toggles the navigation line of the hosting detail
 * activity, while a swipe past 50 pixels is handed to this layout's own touch handling.
 */
package com.daltetec.xichuangzhu.lean.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.dao.LibraryDao;
import com.daltetec.xichuangzhu.lean.model.Authors;
import com.daltetec.xichuangzhu.lean.model.Collections;
import com.daltetec.xichuangzhu.lean.model.Review;
import com.daltetec.xichuangzhu.lean.poetry.CatagoryListAct;
import com.daltetec.xichuangzhu.lean.poetry.PoetryAuthorAct;
import com.daltetec.xichuangzhu.lean.poetry.PoetryDetSecActivity;
import com.daltetec.xichuangzhu.lean.poetry.PoetryVpSecActivity;
import com.daltetec.xichuangzhu.lean.poetry.QuotesAct;
import com.daltetec.xichuangzhu.lean.poetry.adapter.CollectionWorkQuotesAdapter;
import com.daltetec.xichuangzhu.lean.poetry.dao.CollectionKindListDao;
import com.daltetec.xichuangzhu.lean.poetry.model.CollectionWorks;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.L;
import com.daltetec.xichuangzhu.lean.utils.TextTools;

import java.util.List;

public class PoetryContentView extends LinearLayout{
    private FontTextView title;
    private FontTextView dynasty;
    private FontTextView author;
    private FontTextView workContent;
    private MyScrollView root;
    private LinearLayout auLine;//作者
    private LinearLayout quoteLine;
    private NoScrollListView quotes;
    private FlowLayout catas;//。。分类
    private TextView quottitle;
    private TextView catatitle;
    private TextView empty;
    /**
     * Null when built with the content-string constructor; the author mode and the click handlers
     * check for null, and the poem mode checks it together with the type.
     */
    private Works workItem;
    private Context context;
    /**
     * Selects the mode in initView by comparison with localized string resources; in the plain
     * mode it is also shown as the title.
     */
    private String type;
    /**
     * Set only by the string constructor and shown as-is when the type is not the poem type.
     */
    private String contentTxt;
    /**
     * Passage to show in bold inside the poem text; only the four-argument constructor sets it, so
     * pages from the other constructors have no highlight.
     */
    private String reviewCon;
    /**
     * Each constructor stores its arguments before calling initView, because initView reads type,
     * workItem and the other fields to decide what to fill.
     */
    public PoetryContentView(Context context,String type,Works workItem) {
        super(context);
        this.context = context;
        this.type = type;
        this.workItem = workItem;
        initView();
    }
    public PoetryContentView(Context context,String type,Works workItem,String reviewCon) {
        super(context);
        this.context = context;
        this.type = type;
        this.workItem = workItem;
        this.reviewCon = reviewCon;
        initView();
    }
    public PoetryContentView(Context context,String type,String content) {
        super(context);
        this.context = context;
        this.type = type;
        this.contentTxt = content;
        initView();
    }
    private void initView(){
        // With a non-null parent, inflate attaches the layout to this view and returns this view,
        // so every lookup below searches this layout.
        View root = inflate(context, R.layout.poetry_content_layout, this);
        this.root = (MyScrollView) root.findViewById(R.id.root_scroll);
        title = (FontTextView) root.findViewById(R.id.p_title);
        dynasty = (FontTextView) root.findViewById(R.id.p_dynasty);
        author = (FontTextView) root.findViewById(R.id.p_author);
        workContent = (FontTextView) root.findViewById(R.id.p_content);
        workContent.setTextIsSelectable(true);
        auLine = (LinearLayout) root.findViewById(R.id.p_auLine);
        quoteLine = (LinearLayout) root.findViewById(R.id.quoteLine);
        quotes = (NoScrollListView) root.findViewById(R.id.p_quote);
        catas = (FlowLayout) root.findViewById(R.id.p_cata);
        quottitle = (TextView) root.findViewById(R.id.p_quoteTitle);
        catatitle = (TextView) root.findViewById(R.id.p_cataitle);
        empty = (TextView) root.findViewById(R.id.p_empty);
        // The caller must pass exactly the same localized text as the excerpt or author resource
        // to get those modes; any other string falls through to initData.
        if(type.equals(getResources().getString(R.string.p_zhailu))){
            title.setText(getResources().getString(R.string.p_zhailu));
            workContent.setVisibility(GONE);
            quoteLine.setVisibility(VISIBLE);
            initQuotes();
        }else if(type.equals(getResources().getString(R.string.p_zuozhe))){
            initAuthor();

        }else {
            initData();
        }
        // Passing -1 makes changeTxtSize read the saved level instead of storing a new one.
        changeFont();
        changeTxtSize(-1);
        // Returns false on every path except a move beyond 50 px, so the TextView's own handling,
        // such as text selection, still receives the events; that move is passed to this layout's
        // View.onTouchEvent and its result is returned.
        workContent.setOnTouchListener(new OnTouchListener() {
            float oldX = 0;
            float disX = 0;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        oldX = motionEvent.getX();
                        disX = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        disX = motionEvent.getX() - oldX;
                        // disX is cleared on each down and updated on move, so a tap with no
                        // move sees a distance of zero.
                        if(Math.abs(disX) > 50){
                            return PoetryContentView.super.onTouchEvent(motionEvent);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release after a swipe past 50 px is ignored, so only taps toggle the
                        // navigation line; for example, down at x=100 and a last move at x=130
                        // gives 30, which counts as a tap.
                        if(Math.abs(disX) > 50){
                            break;

                        }
                        // Only these two host activities have a navigation line to toggle; in any
                        // other context a tap does nothing.
                        if(context instanceof PoetryDetSecActivity){
                            ((PoetryDetSecActivity) context).toggleNaviLine();
                        }else if(context instanceof PoetryVpSecActivity){
                            ((PoetryVpSecActivity) context).toggleNaviLine();
                        }
                        break;

                }
                return false;
            }
        });
        // Same tap versus swipe logic for the scroll container, but it acts only when the content
        // fits with no vertical scrolling in either direction; otherwise every event returns false
        // so the scroll view scrolls as usual.
        this.root.setOnTouchListener(new OnTouchListener() {
            float oldX = 0;
            float disX = 0;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!PoetryContentView.this.root.canScrollVertically(1)&&!PoetryContentView.this.root.canScrollVertically(-1)) {
                    L.i("touch--sc"+motionEvent);
                    switch (motionEvent.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            oldX = motionEvent.getX();
                            disX = 0;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float moveX = motionEvent.getX();
                            disX = moveX - oldX;
                            L.i("touch--move"+moveX +"=="+oldX);
                            if(Math.abs(disX) > 50){
                                return PoetryContentView.super.onTouchEvent(motionEvent);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if(Math.abs(disX) > 50){
                                break;

                            }
                            if(context instanceof PoetryDetSecActivity){
                                ((PoetryDetSecActivity) context).toggleNaviLine();
                            }else if(context instanceof PoetryVpSecActivity){
                                ((PoetryVpSecActivity) context).toggleNaviLine();
                            }
                            break;

                    }
                    return false;
                }
                return false;
            }
        });
    }
    /**
     * The author record is looked up through LibraryDao from the work; without a record only the
     * placeholder line is shown and the content stays empty.
     */
    private void initAuthor(){
        if(null == workItem){
            return;
        }
        title.setText(workItem.getAuthor());
        auLine.setVisibility(VISIBLE);

        LibraryDao dao = new LibraryDao(context);
        Authors at = dao.getAuthors(workItem);
        if(at != null){
            // For example, a dynasty D with years 701 and 762 is shown as "[D] 701 ~ 762".
            dynasty.setText("["+at.getDynasty()+"] "+at.getBirth_year()+" ~ "+at.getDeath_year());
            workContent.setText(at.getIntro());
        }else {
            dynasty.setText("暂无简介");
        }
    }

    private void initData(){
        // The dynasty and author labels both open the author page, passing the whole work as an
        // extra keyed by the Works simple class name, so the receiver must read it with that key.
        dynasty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null == workItem){
                    return;
                }
                Intent au = new Intent(context, PoetryAuthorAct.class);
                au.putExtra(Works.class.getSimpleName(),workItem);
                context.startActivity(au);
            }
        });
        author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null == workItem){
                    return;
                }
                Intent au = new Intent(context, PoetryAuthorAct.class);
                au.putExtra(Works.class.getSimpleName(),workItem);
                context.startActivity(au);
            }
        });
        // Poem mode needs both the poem type and a work; otherwise the type becomes the title and
        // contentTxt the body, which is null for the work-based constructors.
        if(type.equals(getResources().getString(R.string.p_wen))&&workItem != null){
            title.setText(workItem.getTitle());
            auLine.setVisibility(VISIBLE);
            dynasty.setText("["+workItem.getDynasty()+"]");
            author.setText(workItem.getAuthor());
            setContentBold();
        }else {
            title.setText(type);
            workContent.setText(contentTxt);
        }
    }

    /**
     * Loads two lists for the work, its collections shown as tags and its quotes shown in a
     * non-scrolling list; each hides its own section when null or empty, and when both are empty
     * the whole section gives way to the empty message. workItem must be non-null here because its
     * id is read directly.
     */
    private void initQuotes() {
        CollectionKindListDao cDao = new CollectionKindListDao(context);
        final List<CollectionWorks> collectionWorks = cDao.getCollectionWorksCatagory(workItem.getId());
        if(collectionWorks != null&&!collectionWorks.isEmpty()){
            // A tag's position equals its list index because the tags are added in list order
            // below; the tapped entry is resolved to its full collection record before the
            // category list opens.
            catas.setOnItemClick(new FlowLayout.OnItemClickListener() {
                @Override
                public void onItenClick(int position) {

                    CollectionWorks cw = collectionWorks.get(position);
                    Collections collections = cDao.getCollections(cw);
                    Intent goCata = new Intent(context, CatagoryListAct.class);
                    goCata.putExtra(Collections.class.getSimpleName(),collections);
                    context.startActivity(goCata);
                }
            });
            for (int i = 0; i < collectionWorks.size() ; i++) {
                View child = LayoutInflater.from(context).inflate(R.layout.activity_poetry_catagory_item, null);
                TextView catName = (TextView) child.findViewById(R.id.tvCatagoryName);
                catName.setText(collectionWorks.get(i).getCollection());
                catas.addChildView(child, i);
            }
        }else {
            catas.setVisibility(GONE);
            catatitle.setVisibility(GONE);
        }
        final List<Review> collectionWorksQuotes = cDao.getCollectionWorksQuotes(workItem.getId());
        if(collectionWorksQuotes != null&&!collectionWorksQuotes.isEmpty()){
            quotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    // The row's item is taken from the adapter and sent to the quotes page keyed
                    // by the QuotesAct simple class name.
                    Review quotesItem = (Review) adapterView.getAdapter().getItem(pos);
                    Intent goQuto = new Intent(context, QuotesAct.class);
                    goQuto.putExtra(QuotesAct.class.getSimpleName(), quotesItem);
                    context.startActivity(goQuto);
                }
            });
            CollectionWorkQuotesAdapter cwQutoesAdapter = new CollectionWorkQuotesAdapter(context, collectionWorksQuotes);
            quotes.setAdapter(cwQutoesAdapter);
        }else {
            quotes.setVisibility(GONE);
            quottitle.setVisibility(GONE);
        }
        if((collectionWorks== null||collectionWorks.isEmpty())&&(collectionWorksQuotes== null||collectionWorksQuotes.isEmpty())){
            quoteLine.setVisibility(GONE);
            empty.setVisibility(VISIBLE);
        }

    }
    /**
     * Sets the poem text with two optional effects: bold for reviewCon when the text contains it,
     * and the work's layout, where indent gives the first line of each paragraph a 90 px margin
     * and center centers the text.
     */
    private void setContentBold(){
        final String content = workItem.getContent();
        if(null == content){
            return;
        }
        if (!TextUtils.isEmpty(reviewCon) && content.contains(reviewCon)) {
            SpannableStringBuilder spanb = TextTools.boldTxt(content,
                    reviewCon);
            if (null != workItem && "indent".equals(workItem.getLayout())) {
                // boldTxt may return null, so the plain content is wrapped instead to keep the
                // indent span applicable.
                if (spanb == null) {
                    spanb = new SpannableStringBuilder(content);
                }
                spanb.setSpan(
                        new LeadingMarginSpan.Standard(
                                (int) 90, 0), 0,
                        spanb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                workContent.setText(spanb);
            } else if (null != workItem
                    && "center".equals(workItem.getLayout())) {
                workContent.setGravity(Gravity.CENTER);
            }
            // Sets the bolded text for every layout, falling back to the plain content if boldTxt
            // gave null.
            workContent.setText(spanb != null ? spanb : content);
        } else {
            // Plain text is set first so the center and default layouts show it; indent replaces
            // it with a spanned copy.
            workContent.setText(content);
            if (null != workItem && "indent".equals(workItem.getLayout())) {
                SpannableStringBuilder spanb = new SpannableStringBuilder(
                        content);
                spanb.setSpan(
                        new LeadingMarginSpan.Standard(
                                (int) 90, 0), 0,
                        spanb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                workContent.setText(spanb);

            } else if (null != workItem && "center".equals(workItem.getLayout())) {
                workContent.setGravity(Gravity.CENTER);
            }
        }
    }
    /**
     * A size of -1 reads the saved level; any other value is saved first, so the choice carries
     * over to pages built later. Levels 0, 1 and 2 give 15, 16 and 17 sp for body, author and
     * dynasty, the title gets 5 sp more, and any other level stays at 15.
     */
    public void  changeTxtSize(int size){
        int intValue =0;
        if(size == -1){
            intValue = SharedParametersService.getIntValue(context, SharedParametersService.POETRY_TEXT_SIZE);
        }else {
            SharedParametersService.saveIntValue(context, SharedParametersService.POETRY_TEXT_SIZE, size);
            intValue = size;
        }
        int txtSz = 15;
        switch (intValue){
            case 0:
                txtSz = 15;
                break;
            case 1:
                txtSz = 16;
                break;
            case 2:
                txtSz = 17;
                break;

        }
        String fgId = SharedParametersService.getStringValue(context, "FONT_GROUP_POETRY");
        // With no font group chosen, or this one specific id, the sizes stay at the base value.
        // Any other font group adds 1 sp to everything, for example level 1 gives 17 sp for the
        // content and 22 sp for the title.
        if (TextUtils.isEmpty(fgId) || fgId.equals("5c0b87a9303f39005f7233e5")) {
            workContent.setTextSize(txtSz);
            author.setTextSize(txtSz);
            dynasty.setTextSize(txtSz);
            title.setTextSize(txtSz+5);
        }else {
            workContent.setTextSize(txtSz+1);
            author.setTextSize(txtSz+1);
            dynasty.setTextSize(txtSz+1);
            title.setTextSize(txtSz+5+1);
        }
    }
    /**
     * Runs once from initView and can be called again to reapply the typeface to the four text
     * views.
     */
    public void changeFont(){
        title.setPoetryTypeface();
        dynasty.setPoetryTypeface();
        author.setPoetryTypeface();
        workContent.setPoetryTypeface();
    }
}
