/*
 * Shows one poem's detail page: it reads the work id, pager position and layout mode from the
 * arguments, loads the work from a local DAO, and fills the title, dynasty, author and body. It
 * adds a tab for each non-empty commentary section, lists the collections and quotes that contain
 * the work, and attaches selection helpers that support excerpting and searching. transLayout
 * picks between a top tab strip that shows the sections in pocon and a bottom sheet
 * (tabLayout2/pocon2) that slides up. In initView, tab setup must run before showData, because
 * fillTheContent adds tabs to whichever strip was set up. Liked state comes from a cloud function,
 * and only some pages forward it to the hosting PoetryVpActivity.
 */
package com.daltetec.xichuangzhu.lean.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.model.Collections;
import com.daltetec.xichuangzhu.lean.model.Review;
import com.daltetec.xichuangzhu.lean.poetry.BaiKeAct;
import com.daltetec.xichuangzhu.lean.poetry.CatagoryListAct;
import com.daltetec.xichuangzhu.lean.poetry.PoetryAuthorAct;
import com.daltetec.xichuangzhu.lean.poetry.PoetryVpActivity;
import com.daltetec.xichuangzhu.lean.poetry.QuotesAct;
import com.daltetec.xichuangzhu.lean.poetry.adapter.CollectionWorkQuotesAdapter;
import com.daltetec.xichuangzhu.lean.poetry.dao.CollectionKindListDao;
import com.daltetec.xichuangzhu.lean.poetry.model.CollectionWorks;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.textviewselected.OnSelectListener;
import com.daltetec.xichuangzhu.lean.textviewselected.SelectableTextHelper;
import com.daltetec.xichuangzhu.lean.utils.DialogFactory;
import com.daltetec.xichuangzhu.lean.utils.ScreenUtils;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.daltetec.xichuangzhu.lean.widget.FlowLayout;
import com.daltetec.xichuangzhu.lean.widget.FontTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the FlowLayout click listener for the collection chips, so a tap on a chip arrives
 * in onItenClick with the chip's index.
 */
public class PoetryDetailFragment extends Fragment implements FlowLayout.OnItemClickListener {

    private View view;
    private ScrollView poScr;
    private FontTextView workTitle;
    private FontTextView dynasty;
    private FontTextView author;
    private FontTextView workContent;
    private TextView categoryTitle;
    private FlowLayout categoryIten;
    private TextView quoteTitle;
    private ListView quoteList;
    private LinearLayout rightALine;
    private TextView audiotitle;
    private ListView audioList;

    private TextView poForword;
    private TextView pocon;
    private TextView pocon2;
    private RelativeLayout marLine;
    private LinearLayout marTitle;
    private LinearLayout marvip;
    private ImageView marketIv;
    private TabLayout tabLayout;
    private TabLayout tabLayout2;
    /**
     * Collections containing this work, in the same order as the chips added by filCategoryItem;
     * onItenClick indexes into this list with the chip position.
     */
    private List<CollectionWorks> collectionKindses;
    private String workId;
    public Works workItem;
    /**
     * Starts false and is replaced only by the loadCollection callback when the cloud call
     * succeeds.
     */
    public  Boolean isLiked = false;
    public int noteCount = 0;
    /**
     * Helpers for workContent, pocon and pocon2 respectively; the third exists only in the
     * bottom-sheet layout, where pocon2 is found.
     */
    private SelectableTextHelper mSelectableTextHelper, mSelectableTextHelper1, mSelectableTextHelper2;
    public LinearLayout worksShotPng;
    private int position;
    private LinearLayout botTabLine;
    private ImageView tabdown;
    private RelativeLayout botTabRel;
/**
 * 0 selects the top tab strip; any other value selects the bottom sheet with the foreword shown
 * inline.
 */
private int transLayout = 0;
    /**
     * Stays true until showBotTab first runs; it stops the automatic selection of tab 0 from
     * opening the sheet.
     */
    private boolean isFirst = true;

    public PoetryDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without arguments workId stays null, so showData returns early and the inflated layout
        // stays unfilled.
        if(getArguments()!=null) {
            workId = getArguments().getString("workId");
            position = getArguments().getInt("position");
            transLayout =  getArguments().getInt("transLayout");
        }
        view = inflater.inflate(R.layout.fragment_poetry_detail, container, false);
        initView();
        return view;
    }


    private void initView() {
        worksShotPng = (LinearLayout)view.findViewById(R.id.woks_shot_layout);
        poScr = view.findViewById(R.id.po_scr);

        categoryTitle = view.findViewById(R.id.category_title);
        categoryIten = view.findViewById(R.id.category_item);
        categoryIten.setOnItemClick(this);
        //摘录
        quoteTitle = view.findViewById(R.id.quote_title);
        quoteList = view.findViewById(R.id.quote_list);
        rightALine = view.findViewById(R.id.right_line);
        //音频
        audiotitle = view.findViewById(R.id.audio_title);
        audioList = view.findViewById(R.id.audio_list);
        poForword = view.findViewById(R.id.po_forword);
        pocon = view.findViewById(R.id.po_content);

        // Must come before showData, because fillTheContent adds tabs to tabLayout or tabLayout2
        // and uses botTabRel, which these set-up methods assign.
        if(transLayout==0){
            initTab();
        }else {
            initTab2();
        }

        showData();
        // Only the page the pager opened on, and only while the user has not scrolled, pushes the
        // liked state to the activity; other pages just record isLiked. The cast assumes the host
        // is a PoetryVpActivity.
        if(getActivity() != null  && !((PoetryVpActivity)getActivity()).isScrolled
                && position == ((PoetryVpActivity)getActivity()).originalPosition  ){
            loadCollection(true);
        }else {
            loadCollection(false);
        }

    }

    private void initTab(){
        pocon = view.findViewById(R.id.po_content);
        tabLayout = view.findViewById(R.id.title_tab);

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        // A zero indicator height hides the underline in this layout, so the selected tab is
        // marked only by its text colour.
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b),
                getResources().getColor(R.color.app_theme_color));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Clears any selection in pocon before its text is replaced, so selection handles
                // do not point into the old text.
                if (mSelectableTextHelper1 != null ){
                    mSelectableTextHelper1.hideSelectView();
                    mSelectableTextHelper1.resetSelectionInfo();
                }
                if(workItem ==null){
                    return;
                }
                // Tabs are matched by label, so these labels must equal the strings passed to
                // fillTheContent. Adding the first tab selects it, which runs this method and
                // fills pocon with that section.
                String title = (String) tab.getText();
                if (title.equals(getString(R.string.p_xu))) { //序
                    pocon.setText(workItem.getForeword());
                } else if (title.equals(getString(R.string.p_pingxi))) { //评析
                    pocon.setText(workItem.getIntro());
                } else if (title.equals(getString(R.string.p_zhushi))) { //注释
                    pocon.setText(workItem.getAnnotation());
                } else if (title.equals(getString(R.string.p_yiwen))) { //译文
                    pocon.setText(workItem.getTranslation());
                } else if (title.equals(getString(R.string.p_shangxi))) { //赏析
                    pocon.setText(workItem.getAppreciation());
                } else if (title.equals(getString(R.string.p_jiping))) { //集评
                    pocon.setText(workItem.getMasterComment());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initTab2(){
        // Reserves 40dp below the scroll view for the bottom tab strip.
        RelativeLayout.LayoutParams poScrLP = (RelativeLayout.LayoutParams)poScr.getLayoutParams();
        poScrLP.bottomMargin = ScreenUtils.dip2px(getActivity(),40);
        botTabLine = view.findViewById(R.id.botTabLine);
        botTabRel = view.findViewById(R.id.botTabRel);
        tabdown = view.findViewById(R.id.tabdown);
        tabdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBotTab();

            }
        });

        pocon2 = view.findViewById(R.id.po_content2);
        tabLayout2 = view.findViewById(R.id.title_tab2);

        tabLayout2.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        tabLayout2.setSelectedTabIndicatorHeight(Utils.dip2px(getActivity(),1));
        tabLayout2.setTabTextColors(getResources().getColor(R.color.color_8b),
                getResources().getColor(R.color.app_theme_color));
        tabLayout2.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout2.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (mSelectableTextHelper2 != null ){
                    mSelectableTextHelper2.hideSelectView();
                    mSelectableTextHelper2.resetSelectionInfo();
                }
                if(workItem ==null){
                    return;
                }
                // No foreword branch is needed here: in this layout showData puts the foreword
                // straight into pocon and never adds a tab for it.
                String title = (String) tab.getText();
                //序在第一页了
                    if (title.equals(getString(R.string.p_pingxi))) { //评析
                    pocon2.setText(workItem.getIntro());
                } else if (title.equals(getString(R.string.p_zhushi))) { //注释
                    pocon2.setText(workItem.getAnnotation());
                } else if (title.equals(getString(R.string.p_yiwen))) { //译文
                    pocon2.setText(workItem.getTranslation());
                } else if (title.equals(getString(R.string.p_shangxi))) { //赏析
                    pocon2.setText(workItem.getAppreciation());
                } else if (title.equals(getString(R.string.p_jiping))) { //集评
                    pocon2.setText(workItem.getMasterComment());
                }
                // tabdown being GONE means the sheet is closed; only then can a selection open it.
                // Example: at first load, tab 0 is auto-selected while isFirst is true, so the
                // sheet stays closed; a later tap on tab 2 opens it.
                if(tabdown.getVisibility() == View.GONE){
                    if(tab.getPosition() != 0){
                        showBotTab();
                    }else {//序在第一页也要提醒
                        if(tab.getPosition() == 0 && !isFirst){
                            showBotTab();
                        }
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the tab that is already selected does not fire onTabSelected, so this
                // reopens a closed sheet for that case.
                if(tabdown.getVisibility() == View.GONE){
                    showBotTab();
                }
            }
        });

    }

    /**
     * Slides botTabLine up by 250dp over 300 ms, shows the tabdown button that closes it again,
     * and dims the background with semi-transparent black. The visibility of tabdown doubles as
     * the open/closed flag read by the listeners and by isTabShow.
     */
    private void showBotTab(){
        isFirst = false;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(botTabLine, "translationY",
                0, Utils.dip2px(getActivity(),-250));
        objectAnimator.setDuration(300);
        objectAnimator.start();
        tabdown.setVisibility(View.VISIBLE);
        botTabRel.setBackgroundColor(0x75000000);
    }

    public void hideBotTab(){
        // Clears the pocon2 selection first so its handles do not stay floating over the sheet as
        // it slides away.
        if (mSelectableTextHelper2 != null) {
            mSelectableTextHelper2.hideSelectView();
            mSelectableTextHelper2.resetSelectionInfo();
        }
        // Reverses showBotTab, from -250dp back to 0, and makes the background transparent. It
        // uses views assigned only in initTab2, so it applies only when transLayout is nonzero.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(botTabLine, "translationY",
                Utils.dip2px(getActivity(),-250), 0);
        objectAnimator.setDuration(300);
        objectAnimator.start();
        tabdown.setVisibility(View.GONE);
        botTabRel.setBackgroundColor(0x00ffffff);
    }



    /**
     * 修改字号
     * @param size 0--小15sp， 1--中16sp， 2---大17sp
     */
    public void changeTxtSize(int size) {
        // -1 means reuse the stored preference; any other value is saved first. Example: size 2
        // gives sz 17, a title of 22sp with the default font (23 otherwise) and commentary of
        // 16sp. An unmatched value keeps the default of 15.
        if(size == -1){
            size = SharedParametersService.getIntValue(getActivity(), SharedParametersService.POETRY_TEXT_SIZE);
        }else {
            SharedParametersService.saveIntValue(getActivity(),SharedParametersService.POETRY_TEXT_SIZE,size);
        }
        int sz = 15;
        switch (size) {
            case 0://小

                break;
            case 1://中
                sz = 16;
                break;
            case 2://大
                sz = 17;
                break;
        }

        String fontId = SharedParametersService.getStringValue(getActivity(), "FONT_GROUP_POETRY");
        // With no font chosen, or with this one font id, the base sizes are used; any other stored
        // font adds 1sp to the poem's title, author, dynasty and body.
        if(TextUtils.isEmpty(fontId) ||  fontId.equals("5c0b87a9303f39005f7233e5")){
            workContent.setTextSize(sz); //15,16,17
            author.setTextSize(sz);
            dynasty.setTextSize(sz);
            workTitle.setTextSize(sz+5);//加5
        }else {
            workContent.setTextSize(sz+1);
            author.setTextSize(sz+1);
            dynasty.setTextSize(sz+1);
            workTitle.setTextSize(sz+5+1);
        }
        // Commentary text is always 1sp below sz, whichever font is set; pocon2 is null in the
        // top-tab layout.
        pocon.setTextSize(sz-1);//减1
        if(pocon2 !=null){
            pocon2.setTextSize(sz-1);
        }

    }

    /**
     * Needs showData to have assigned these four views. changeTxtSize(-1) reapplies the saved size
     * after the typeface changes.
     */
    public void setWorkFont(){
        workContent.setPoetryTypeface();
        workTitle.setPoetryTypeface();
        author.setPoetryTypeface();
        dynasty.setPoetryTypeface();
        changeTxtSize(-1);
    }

    public void showData() {
        // Returns silently, leaving the layout unfilled, for a missing id, a detached fragment or
        // a work the DAO cannot find.
        if(TextUtils.isEmpty(workId)){
            return;
        }
        if(getActivity() ==null){
            return;
        }
        CollectionKindListDao dao = new CollectionKindListDao(getActivity());
        workItem = dao.getWorksById(workId);

        if(workItem ==null){
            return;
        }
        // These views are assigned only here, after a work is found; setWorkFont and changeTxtSize
        // use them and so need showData to have reached this point.
        workTitle = view.findViewById(R.id.work_title);
        dynasty = view.findViewById(R.id.dynasty);
        author = view.findViewById(R.id.author);
        author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (workItem == null) {
                    return;
                }
                final Intent intent = new Intent(getActivity(), PoetryAuthorAct.class);
                // The whole Works object is passed as an extra, keyed by its simple class name.
                intent.putExtra(Works.class.getSimpleName(), workItem);
                startActivity(intent);
            }
        });
        workContent = view.findViewById(R.id.work_content);
        collectionKindses = dao.getCollectionWorksCatagory(workItem.getId());
        dynasty.setTag(workItem);
        author.setTag(workItem);
        workTitle.setText(workItem.getTitle());
        dynasty.setText("[" + workItem.getDynasty() + "]");
        author.setText(workItem.getAuthor());
        String original = workItem.getContent();

        //设置全局字体
        workContent.setText(original);
        // Applies the typeface and saved size after the body text is set.
        setWorkFont();
        if(transLayout==0) {
            // In the top layout the foreword is just another tab, added first so it is
            // auto-selected whenever it exists.
            fillTheContent(getString(R.string.p_xu), workItem.getForeword());
        }else {
            // In the bottom layout the foreword appears inline in pocon under the poForword
            // heading, and pocon is hidden when there is no foreword.
            if(!TextUtils.isEmpty(workItem.getForeword())){
                poForword.setVisibility(View.VISIBLE);
                pocon.setText(workItem.getForeword());
            }else {
                pocon.setVisibility(View.GONE);
            }
        }
        // Each call adds a tab only for a non-empty section, and the call order here is the tab
        // order. Example: a work with only a translation and an appreciation gets two tabs, with
        // the translation first and selected.
        fillTheContent(getString(R.string.p_pingxi), workItem.getIntro());
        fillTheContent(getString(R.string.p_zhushi), workItem.getAnnotation());
        fillTheContent(getString(R.string.p_yiwen), workItem.getTranslation());
        fillTheContent(getString(R.string.p_shangxi), workItem.getAppreciation());
        fillTheContent(getString(R.string.p_jiping), workItem.getMasterComment());

        filCategoryItem(collectionKindses);
        List<Review> categroyQuotes = dao.getCollectionWorksQuotes(workItem.getId());
        fillQuoteListContent(categroyQuotes);

        // The indent layout gives the first line of each paragraph a 90px leading margin and
        // leaves later lines at 0. It replaces the plain text set earlier; the size and typeface
        // stay on the view.
        if (workItem != null && "indent".equals(workItem.getLayout())) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(original);

            LeadingMarginSpan leadingMarginSpan = new LeadingMarginSpan.Standard(90, 0);
            ssb.setSpan(leadingMarginSpan, 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            workContent.setText(ssb);
        } else if (workItem != null && "center".equals(workItem.getLayout())) {
        }
        // Built last, so workContent holds its final text and pocon2 has already been found when
        // the layout uses it.
        initSelected();
    }

    /**
     * Null or empty content adds nothing. In the bottom layout, the first non-empty section also
     * makes botTabRel visible, so a work with no sections never shows the sheet.
     */
    private void fillTheContent(String title, String content) {
        if (!TextUtils.isEmpty(content)) {
            if(transLayout==0) {
                TabLayout.Tab tab = tabLayout.newTab();
                tabLayout.addTab(tab.setText(title));
                tabLayout.setVisibility(View.VISIBLE);
            }else {
                TabLayout.Tab tab = tabLayout2.newTab();
                tabLayout2.addTab(tab.setText(title));
                botTabRel.setVisibility(View.VISIBLE);
                tabLayout2.setVisibility(View.VISIBLE);
            }
        }
    }



    private void filCategoryItem(List<CollectionWorks> list) {
        // An empty list hides only the title; the chip container is left as inflated.
        if (list == null || list.isEmpty()) {
            categoryTitle.setVisibility(View.GONE);
        } else {
            if (getActivity() == null) {
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                // Each chip is passed its index i, so the position FlowLayout reports maps back to
                // collectionKindses.
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_poetry_catagory_item, null);
                TextView catagoryName = (TextView) itemView.findViewById(R.id.tvCatagoryName);
                catagoryName.setText(list.get(i).getCollection());
                categoryIten.addChildView(itemView, i);
            }
        }
    }

    @Override
    public void onItenClick(int position) {
        // position indexes collectionKindses in the same order the chips were added.
        CollectionWorks collectionWorks = collectionKindses.get(position);
        CollectionKindListDao dao = new CollectionKindListDao(getActivity());
        // The DAO resolves the full Collections record, which is handed to the list screen.
        Collections mCollection = dao.getCollections(collectionWorks);
        Intent intent = new Intent(getActivity(), CatagoryListAct.class);
        intent.putExtra(Collections.class.getSimpleName(), mCollection);
        startActivity(intent);
    }

    private void fillQuoteListContent(List<Review> list) {

        // The click listener is set even when there are no quotes; it reads the tapped Review from
        // the adapter.
        quoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Review r = (Review) adapterView.getAdapter().getItem(i);
                Intent intent = new Intent(getActivity(), QuotesAct.class);
                intent.putExtra(QuotesAct.class.getSimpleName(), r);
                startActivity(intent);
            }
        });
        if (list == null || list.isEmpty()) {
            // An empty list hides only the section title; no adapter is set.
            quoteTitle.setVisibility(View.GONE);
        } else {
            if (getActivity() == null) {
                return;
            }
            CollectionWorkQuotesAdapter adapter = new CollectionWorkQuotesAdapter(getActivity(), list);
            quoteList.setAdapter(adapter);
        }
    }


    /**
     * One listener is shared by all helpers, so selections in the poem body and in the commentary
     * behave the same way.
     */
    private void initSelected() {
        if (workContent == null) {
            return;
        }
        OnSelectListener listener = new OnSelectListener() {
            @Override
            public void onTextSelected(CharSequence content) {
            }

            @Override
            public void onExcerptClicked(CharSequence content) {
                // When no user is logged in, the login screen opens and the selected text is
                // dropped.
                AVUser user = AVUser.getCurrentUser();
                if (user == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    // Saves an "OriginalWork" cloud object with an empty title, the selected text
                    // and the work's author; the rest happens in the save callback.
                    AVObject excerpt = new AVObject("OriginalWork");
                    excerpt.put("user", AVUser.getCurrentUser());
                    excerpt.put("title", "");
                    excerpt.put("content", content);
                    excerpt.put("author", workItem.getAuthor());
                    excerpt.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            // The fragment may detach before the save completes, and then the
                            // result is ignored.
                            if (getActivity() == null) {
                                return;
                            }
                            if (e == null) {
                                // On success, QuotesAct is opened with a locally built Review from
                                // the selection and author, not with the saved object.
                                Review review = new Review();
                                review.setAuthor(workItem.getAuthor());
                                review.setQuote((String) content);
                                Intent intent = new Intent(getActivity(), QuotesAct.class);
                                intent.putExtra(QuotesAct.class.getSimpleName(), review);
                                startActivity(intent);
                            } else {
                                // On failure, a hint dialog asks the user to try again.
                                DialogFactory.hintDialog(getActivity(),"摘录失败，请重试");
                            }
                        }
                    });
                }
            }

            @Override
            public void onSearch(CharSequence selectedText) {
                if (selectedText == null) return;
                String url;
                // A single selected character is looked up in the character dictionary, and longer
                // text goes to general web search. The text is URL-encoded before it is appended.
                if (selectedText.length() == 1) {
                    url = "http://hanyu.baidu.com/zici/s?wd=" + Uri.encode(selectedText.toString());
                } else {
                    url = "http://www.baidu.com/s?wd=" + Uri.encode(selectedText.toString());
                }
                Intent intent = new Intent(getActivity(), BaiKeAct.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        };
        // All three helpers share the same selection colour, 20dp cursor handles and handle
        // colour.
        mSelectableTextHelper = new SelectableTextHelper.Builder(workContent)
                .setSelectedColor(getResources().getColor(R.color.selected_blue))
                .setCursorHandleSizeInDp(20)
                .setCursorHandleColor(getResources().getColor(R.color.cursor_handle_color))
                .build();
        mSelectableTextHelper1 = new SelectableTextHelper.Builder(pocon)
                .setSelectedColor(getResources().getColor(R.color.selected_blue))
                .setCursorHandleSizeInDp(20)
                .setCursorHandleColor(getResources().getColor(R.color.cursor_handle_color))
                .build();
        // pocon2 is assigned only in initTab2, so this helper exists only in the bottom layout,
        // and other code checks it for null.
        if(pocon2 != null){
            mSelectableTextHelper2 = new SelectableTextHelper.Builder(pocon2)
                    .setSelectedColor(getResources().getColor(R.color.selected_blue))
                    .setCursorHandleSizeInDp(20)
                    .setCursorHandleColor(getResources().getColor(R.color.cursor_handle_color))
                    .build();
            mSelectableTextHelper2.setSelectListener(listener);
        }

        mSelectableTextHelper1.setSelectListener(listener);
        mSelectableTextHelper.setSelectListener(listener);
    }

    /**
     * Does nothing when logged out or when no work loaded. Otherwise it calls the "checkLikeWork"
     * cloud function with the user's object id and the work's remote id, not its local id.
     */
    public void loadCollection( final Boolean isShow){
        if(AVUser.getCurrentUser() == null || workItem == null){
            return;
        }
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("workId",workItem.getRemoteId());
        AVCloud.callFunctionInBackground("checkLikeWork",params,new FunctionCallback<Object>() {
            public void done(Object object, AVException e) {
                // Errors and null results leave isLiked unchanged. A success is expected to be a
                // map holding a Boolean under "liked".
                if ((e == null)&&(object != null)) {
                    Map<String,Object> m = (Map<String,Object>)object;
                    Boolean isLik = (Boolean)m.get("liked");
                    isLiked = isLik;
                    // isShow decides whether the activity's like display is updated; the fragment
                    // may have detached by the time the callback runs.
                    if(getActivity() !=null && isShow){
                        ((PoetryVpActivity)getActivity()).loadCollection(isLiked);
                    }
                }
            }
        });
    }

    /**
     * True only while the bottom sheet is open. In the top layout tabdown is never assigned, so
     * this returns false.
     */
    public boolean isTabShow(){
        return tabdown!=null && tabdown.getVisibility() == View.VISIBLE;
    }

}
