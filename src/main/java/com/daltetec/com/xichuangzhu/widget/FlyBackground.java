/*
 * Shows quotes as a two-card deck in which the head of showList fills the top card and the next
 * entry fills the middle card. loadData stores the id lists and the mode, queries ReViewDao, and
 * calls showData. showData splits each quote on punctuation into up to four column views, notifies
 * the OnLoadColection callback, then appends another batch with loadNewData. Swiping the top card
 * away moves the head into the history and renders again, and tapping it opens the work's detail
 * page. Views are bound in onFinishInflate, so loadData has to run after inflation, and the view
 * re-renders whenever the application reports a typeface change.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.ReViewDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.PoetryRouterUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.ArrayList;
import java.util.List;



public class FlyBackground extends RelativeLayout implements XichuangzhuApplication.TextTypefaceChangeListener {

    private Context context;
    /**
     * A queue in which index 0 is the top card and index 1 the middle card; dismissals remove the
     * head and loadNewData appends to the tail.
     */
    private List<Review> showList = new ArrayList<>();
    private ScaleRelativeLayout topScaleRelativeLayout;
    private ScaleRelativeLayout midScaleRelativeLayout;
    private FontTextView tvTopAuthor;
    private FontTextView tvMiddleAuthor;
    /**
     * Ids of dismissed quotes, newest first.
     */
    private ArrayList<Integer> historyList = new ArrayList<>();
    private List<String> idList;
    /**
     * Read only when checkType is 2.
     */
    private List<String> subIdList;
    private Review topView = null;
    /**
     * 2 selects the collection-quote queries; any other value uses getByReview with idList.
     */
    private int checkType;
    private LinearLayout llMidle,llTop;
    private Review reViewQuotes;
    private OnLoadColection onLoadColection;

    public OnLoadColection getOnLoadColection() {
        return onLoadColection;
    }

    public void setOnLoadColection(OnLoadColection onLoadColection) {
        this.onLoadColection = onLoadColection;
    }

    public interface OnLoadColection{
        void loadCollection(Review reViewQuotes);
    }

    /**
     * The application holds a single listener, so the view constructed or attached most recently
     * receives typeface changes.
     */
    public FlyBackground(Context context){
        super(context);
        this.context = context;
        XichuangzhuApplication.getInstance().setTextTypefaceChangeListener(this);
    }
    public FlyBackground(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        XichuangzhuApplication.getInstance().setTextTypefaceChangeListener(this);
    }

    public Review getTopReview(){
        return topView;
    }
    public ScaleRelativeLayout getTopView(){
        return topScaleRelativeLayout;
    }
    public ArrayList<Integer> getHistory(){
        return historyList;
    }

    /**
     * Replaces showList through initData and renders it, so the views from onFinishInflate must
     * already exist.
     */
    public void loadData(List<String> ids, int checkType){
        this.idList = ids;
        this.checkType = checkType;
        initData();
    }

    /**
     * Theme mode (checkType 2): quotes of the subscribed theme collections and sub-theme kinds.
     */
    public void loadData(List<String> themeIds, List<String> subIds, int checkType){
        // subIdList is set before delegating so that initData sees both lists.
        this.subIdList = subIds;
        loadData(themeIds, checkType);
    }

    /**
     * Redraws the cards with the quote text size now saved (QUOTE_TEXT_SIZE).
     */
    public void changeSize(){
        showData();
    }

    /**
     * The quote font group's size when one is chosen; otherwise the size of the font style in
     * use (or of the layout) plus the saved size step, 2 being the default step.
     */
    private float quoteSize(FontTextView tv){
        FontGroup group = TextFontDownloader.getQuoteFontGroup();
        if (group != null) return group.getQuoteSize();
        String style = XichuangzhuApplication.getInstance().getFontStyle();
        // Example with neither group nor matching style: a 54 px layout size at scaledDensity 3
        // gives a base of 18, and a saved step of 4 gives 18 + 4 - 2 = 20 sp; the default step of
        // 2 leaves the base unchanged.
        float base = "5c0b87a9303f39005f7233e5".equals(style) ? 20 : "5bfff9a344d904005f8eaf50".equals(style) ? 18
                : tv.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
        return base + SharedParametersService.getIntValue(context, SharedParametersService.QUOTE_TEXT_SIZE) - 2;
    }

    private void initData(){
        ReViewDao dao = new ReViewDao(context);
        // Uses the same author id and Wygtfs_error condition as loadNewData; only the batch
        // arguments differ (2 and 2L here, 1 and 1L there).
        Review condition = new Review();
        condition.setAuthor_id(10025);
        condition.setWygtfs_error("1");
        if (checkType == 2){
            List<CollectionQuotes> quotesList = dao.getListQutsByMulity(2,idList,subIdList);
            // An empty result returns before clearing, so the previous list and cards stay as they
            // were.
            if(quotesList == null || quotesList.size() == 0){
                return;
            }
            showList.clear();
            for (CollectionQuotes collectionQuotes : quotesList) {
                Review reviewQuotes = dao.getQuote(collectionQuotes.getQuote_id());
                showList.add(reviewQuotes);
            }
        }else{
            // The list is replaced wholesale; if the result is null or shorter than two, showData
            // returns without touching the cards.
            showList = dao.getByReview(condition, 2L, idList);
        }
        showData();
    }

    private void setTopView(Review topView){
        this.topView = topView;
    }

    public void showData(){
        // Both cards need an entry, so with fewer than two the cards keep their last content.
        if (showList == null || showList.size() < 2){
            return;
        }
        topView = showList.get(0);
        setTopView(topView);
        // The click listener reads this tag to open the work.
        topScaleRelativeLayout.setTag(topView);
        Review midView = showList.get(1);
        String midContent;
        String topContent;
        String midAuthor;
        String topAuthor;
        // A Fanjian value of "1" uses the plain quote and author fields; any other value uses the
        // _tr fields.
        if ("1".equals(XichuangzhuApplication.getInstance().getFanjian()) ){
            midContent = midView.getQuote();
            topContent = topView.getQuote();
            midAuthor = midView.getAuthor();
            topAuthor = topView.getAuthor();
        }else {
            midContent = midView.getQuote_tr();
            topContent = topView.getQuote_tr();
            midAuthor = midView.getAuthor_tr();
            topAuthor = topView.getAuthor_tr();
        }
        // These null checks return before any views are removed, so the old cards remain visible.
        if (topContent == null){
            return;
        }
        // Splits on Chinese and ASCII punctuation; for example "A，B。" gives ["A", "B"], because
        // String.split drops trailing empty strings.
        String[]lltop = topContent.split("[，。：；？！、,;:]");
        if (midContent == null){
            return;
        }
        String[]llmid = midContent.split("[，。：；？！、,;:]");
        // Both columns are cleared before refilling, otherwise each render would stack new
        // segments onto the old ones.
        llTop.removeAllViews();
        llMidle.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        View frag_review_body_item ;
        FontTextView tv_content;
        L.i("ll---"+lltop.length+"--"+llmid.length);
        // Only segments 0 to 3 are shown, added from the highest index down; with five segments,
        // index 4 is skipped and 3, 2, 1, 0 are added in that order.
        for (int i=lltop.length-1;i>=0;i--){
            if (i<4){
                // Inflated without a parent, so the layout params are supplied at addView.
                frag_review_body_item = inflater.inflate(R.layout.frag_review_body_item,null);
                tv_content = (FontTextView) frag_review_body_item.findViewById(R.id.tv_content);
                tv_content.setTypeface();
                tv_content.setText(lltop[i]);
                // quoteSize may read this view's current layout size as its base, so it runs on
                // the freshly inflated view before the new size is applied.
                tv_content.setTextSize(quoteSize(tv_content));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = Utils.dip2px(context,5);
                llTop.addView(frag_review_body_item,params);
            }
        }
        for (int i=llmid.length-1;i>=0;i--){
            if (i<4){
                frag_review_body_item = inflater.inflate(R.layout.frag_review_body_item,null);
                tv_content = (FontTextView) frag_review_body_item.findViewById(R.id.tv_content);
                tv_content.setTypeface();
                tv_content.setText(llmid[i]);
                tv_content.setTextSize(quoteSize(tv_content));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = Utils.dip2px(context,5);
                llMidle.addView(frag_review_body_item,params);
            }
        }

        tvTopAuthor.setText(topAuthor);
        tvTopAuthor.setTextColor(context.getResources().getColor(R.color.color_black));
        tvMiddleAuthor.setText(midAuthor);
        tvMiddleAuthor.setTextColor(context.getResources().getColor(R.color.color_black));
        tvTopAuthor.setTypeface();
        tvMiddleAuthor.setTypeface();
        // The callback receives the new top review after every successful render.
        if(getOnLoadColection()!= null){
            getOnLoadColection().loadCollection(topView);
        }
        // Each render appends another batch, so showList keeps growing as cards are dismissed.
        loadNewData();
    }

    private void loadNewData(){
        ReViewDao dao = new ReViewDao(context);
        Review condition = new Review();
        condition.setAuthor_id(10025);
        condition.setWygtfs_error("1");
        if (checkType == 2){
            // Mode-2 results are appended without clearing, unlike initData.
            List<CollectionQuotes> quotesList = dao.getListQutsByMulity(1,idList,subIdList);
            if(quotesList == null || quotesList.size() == 0){
                return;
            }
            for (CollectionQuotes collectionQuotes : quotesList) {
                Review reviewQuotes = dao.getQuote(collectionQuotes.getQuote_id());
                showList.add(reviewQuotes);
            }
        }else{
            List<Review> reviewList = dao.getByReview(condition, 1L, idList);
            // A null result leaves the queue as it is.
            if (reviewList != null)
            showList.addAll(reviewList);
        }
    }


    /**
     * Looks up the children of the inflated layout; initListener depends on these fields being
     * set.
     */
    private void initView(){
        topScaleRelativeLayout = (ScaleRelativeLayout) findViewById(R.id.rlytTopScaleRelativeLayout);
        topScaleRelativeLayout.setIsTop(true);
        llMidle = (LinearLayout) findViewById(R.id.ll_middleLayout);
        llTop = (LinearLayout) findViewById(R.id.ll_topLayout);
        midScaleRelativeLayout = (ScaleRelativeLayout) findViewById(R.id.rlytMinScaleRelativeLayout);
        midScaleRelativeLayout.setIsTop(false);
        tvTopAuthor = (FontTextView) findViewById(R.id.tv_top_author);
        tvMiddleAuthor  = (FontTextView) findViewById(R.id.tv_middle_author);
    }

    public void relayout(){
        LayoutParams layoutParam1 = (LayoutParams) topScaleRelativeLayout.getLayoutParams();
        LayoutParams layoutParam2 = (LayoutParams) midScaleRelativeLayout.getLayoutParams();
        // screenWidth < screenHeight
        if (ScreenUtils.getScreenWidth(context) < ScreenUtils.getScreenHeight(context)){
            layoutParam1.topMargin = ScreenUtils.dip2px(context, 60);
            layoutParam1.bottomMargin  = ScreenUtils.dip2px(context, 60);
            layoutParam1.leftMargin  = ScreenUtils.dip2px(context, 30);
            layoutParam1.rightMargin  = ScreenUtils.dip2px(context, 30);
            layoutParam2.topMargin = ScreenUtils.dip2px(context, 60);
            layoutParam2.bottomMargin  = ScreenUtils.dip2px(context, 60);
            layoutParam2.leftMargin  = ScreenUtils.dip2px(context, 30);
            layoutParam2.rightMargin  = ScreenUtils.dip2px(context, 30);
        }else{
            layoutParam1.topMargin = ScreenUtils.dip2px(context, 30);
            layoutParam1.bottomMargin  = ScreenUtils.dip2px(context, 30);
            layoutParam1.leftMargin  = ScreenUtils.dip2px(context, 60);
            layoutParam1.rightMargin  = ScreenUtils.dip2px(context, 60);
            layoutParam2.topMargin = ScreenUtils.dip2px(context, 30);
            layoutParam2.bottomMargin  = ScreenUtils.dip2px(context, 30);
            layoutParam2.leftMargin  = ScreenUtils.dip2px(context, 60);
            layoutParam2.rightMargin  = ScreenUtils.dip2px(context, 60);
        }
    }

    private void initListener(){
        topScaleRelativeLayout.setOnDismissListener(new ScaleRelativeLayout.OnDismissListener() {
            @Override
            public void onLeftDismiss(View view) {
                // The head is dropped before showData, so the old middle entry becomes the new top
                // card.
                updateDispBitmapList();
                showData();
            }

            @Override
            public void onRightDismiss(View view) {
                updateDispBitmapList();
                showData();
            }

            // Restoring the card without dismissing it changes neither the queue nor the history.
            @Override
            public void onReduction(View view) {
            }
        });
        topScaleRelativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Review workView = (Review) v.getTag();
                // The tag is null until showData has rendered at least once.
                if (workView == null || workView.getWork_id() == null){
                    return;
                }
                // Opens the local work by its id (TRANS_LAYOUT 2 picks PoetryDetSecActivity), with the
                // quote to mark.
                Intent intent;
                if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == PoetryRouterUtils.VP) {
                    intent = new Intent(context, PoetryDetSecActivity.class);
                } else {
                    intent = new Intent(context, PoetryDetailAct.class);
                }
                intent.putExtra("workId", (int) workView.getWork_id());
                intent.putExtra("review", workView.getQuote());
                context.startActivity(intent);
            }
        });
    }


    //将当前展示的条目移出列表，并把它的 id 记录到历史中（最多保留 15 条）
    private void updateDispBitmapList(){
        if (showList == null || showList.size() == 0) {
            return;
        }
        // At the 15 limit, the oldest entry (the last one) is removed before the new id goes in at
        // index 0, so the size stays at 15.
        if (historyList.size() >= 15){
            historyList.remove(historyList.size() - 1);
        }
        historyList.add(0,showList.get(0).getId());
        // Removing the head shifts every remaining entry down one index.
        showList.remove(0);
    }

    //onFinishInflate() 方法是在结构文件填充后调用的
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initView has to come first because the listeners are attached to the views it finds.
        initView();
        initListener();
    }

    //onMeasure（）方法是测量大小使用的，这个View的大小在父窗口中的属性，是这个方法。
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * onDraw（）是绘制操作方法
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again because onDetachedFromWindow may have cleared the registration.
        XichuangzhuApplication.getInstance().setTextTypefaceChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the registration only while it still points at this view, so a view registered
        // later keeps it.
        if (XichuangzhuApplication.getInstance().getTextTypefaceChangeListener() == this)
            XichuangzhuApplication.getInstance().setTextTypefaceChangeListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void OnTextTypefaceChange() {
        // Re-rendering rebuilds the columns, and their setTypeface calls pick up the new font.
        showData();
    }
}
