/*
 * Shows one poem in detail: its title, dynasty, author and body, tabbed supplementary texts, the
 * collections it belongs to, related quotes and whether the current user likes it. onCreate reads
 * a layout preference and builds either a top tab strip or a sliding bottom tab panel. It then
 * takes the Works from the intent, or loads it by id through the local DAO, and passes it to
 * showData, which fills every view, wires text selection and asks a cloud function for the liked
 * state. Tab listeners, the overflow menu, the poem-list panel and the like button all read the
 * shared workItem field, and most of them return early while it is null. The back key first closes
 * an open poem-list panel or bottom tab panel before leaving the screen.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.fragment.PoetryListFragment;
import com.daltetec.xichuangzhu.lean.handpractice.HandWritingActivity;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.model.Collections;
import com.daltetec.xichuangzhu.lean.model.Review;
import com.daltetec.xichuangzhu.lean.poetry.adapter.CollectionWorkQuotesAdapter;
import com.daltetec.xichuangzhu.lean.poetry.dao.CollectionKindListDao;
import com.daltetec.xichuangzhu.lean.poetry.model.CollectionWorks;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.textviewselected.OnSelectListener;
import com.daltetec.xichuangzhu.lean.textviewselected.SelectableTextHelper;
import com.daltetec.xichuangzhu.lean.utils.DialogFactory;
import com.daltetec.xichuangzhu.lean.utils.ScreenUtils;
import com.daltetec.xichuangzhu.lean.utils.TextFontDownloader;
import com.daltetec.xichuangzhu.lean.utils.TextTools;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.daltetec.xichuangzhu.lean.vip.PoetryShareActivity;
import com.daltetec.xichuangzhu.lean.widget.FlowLayout;
import com.daltetec.xichuangzhu.lean.widget.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered in onCreate as the click listener of the category FlowLayout, so taps on the category
 * chips added in filCategoryItem arrive in onItenClick with the chip's index.
 */
public class PoetryDetailAct extends XCZBaseFragmentActivity implements FlowLayout.OnItemClickListener {
    private TextView backTitle;
    private ImageView imgMenu;
    private ImageView collect;
    private ImageView marketIv;
    private LinearLayout worksShotPng;
    private FontTextView workTitle;
    private FontTextView dynasty;
    private FontTextView author;
    private FontTextView workContent;
    private TextView categoryTitle;
    private FlowLayout categoryIten;
    private TextView quoteTitle;
    ListView quoteList;
    /**
     * pocon shows the text of the selected top tab, or the foreword in bottom-panel mode; pocon2
     * is looked up only in initTab2, so it stays null in top-tab mode and every use checks it.
     */
    private TextView poForword,pocon,pocon2;
    private RelativeLayout plrel,marLine,botTabRel;
    /**
     * plrel and plline are assigned only in initPoetryList, which runs only for a logged-in user,
     * so the menu and back-key code null-check them.
     */
    private LinearLayout plline,marTitle,rightALine,marvip;
    ListView audioList;
    private TextView audiotitle;

    private ScrollView poScr;
    private PoetryListFragment poFragment;
    private List<CollectionWorks> collectionKindses;
    /**
     * Null until it comes from the intent or the local DAO; the UI handlers mostly bail out while
     * it is null.
     */
    private Works workItem;
    private int workid;
    /**
     * Cached result of checkLikeWork, changed afterwards only by a successful like or unlike;
     * addCollection uses it to decide which cloud call to make.
     */
    private boolean liked = false;
    /**
     * Selection helpers for workContent, pocon and pocon2 in that order; the third exists only
     * when pocon2 does.
     */
    private SelectableTextHelper mSelectableTextHelper,mSelectableTextHelper1,mSelectableTextHelper2;
    /**
     * Quote text passed in by the caller; if the poem body contains it, setContentBold bolds that
     * part.
     */
    private String reviewCon;
    /**
     * 0 selects the top tab strip (tabLayout, pocon); any other value selects the bottom sliding
     * panel (tabLayout2, pocon2). It is set only in onCreate, so the mode is fixed for the
     * activity's life.
     */
    private int transLayout = 0;
    private TabLayout tabLayout,tabLayout2;
    private ImageView tabdown;
    private LinearLayout botTabLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry);
        backTitle = (TextView)findViewById(R.id.back_text);
        imgMenu = (ImageView)findViewById(R.id.img_menu);
        collect = (ImageView)findViewById(R.id.collect);
        worksShotPng = (LinearLayout)findViewById(R.id.woks_shot_layout);
        poScr = (ScrollView)findViewById(R.id.po_scr);
        categoryTitle = (TextView)findViewById(R.id.category_title);
        categoryIten = (FlowLayout)findViewById(R.id.category_item);
        categoryIten.setOnItemClick(this);
        quoteTitle = (TextView)findViewById(R.id.quote_title);
        quoteList = (ListView)findViewById(R.id.quote_list);

        poForword = (TextView)findViewById(R.id.po_forword);
        pocon = (TextView)findViewById(R.id.po_content);

        // Read before the data is shown, because fillTransContent and fillTheContent branch on
        // this value when tabs are added.
        transLayout = SharedParametersService.getIntValue(this,"TRANS_LAYOUT");
        if(transLayout == 0){
            initTab();
        }else {
            initTab2();
        }
        initActionBarBackTitle();
        reviewCon = getIntent().getStringExtra("review");
        // A serialized Works in the intent takes priority; only when it is absent is a string id
        // read under the Works simple class name and looked up locally.
        workItem = (Works)getIntent().getSerializableExtra("workitem");
        if (workItem == null){
            String workId = getIntent().getStringExtra(Works.class.getSimpleName());
            getWorks(workId);
        }else {
            showData();
        }
    }

    /**
     * Stays true until the bottom panel is first opened; it stops the automatic selection of the
     * first tab from sliding the panel open on start.
     */
    private boolean isFirst = true;

    private void initTab2(){

        // Adds a 40dp bottom margin to the scroll view in bottom-panel mode; the params are
        // changed in place during onCreate, before the first layout pass.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) poScr.getLayoutParams();
        layoutParams.bottomMargin=ScreenUtils.dip2px(PoetryDetailAct.this,40);

        botTabLine = (LinearLayout)findViewById(R.id.botTabLine);
        botTabRel = (RelativeLayout)findViewById(R.id.botTabRel);
        tabdown = (ImageView)findViewById(R.id.tabdown);
        // The down arrow is visible only while the panel is open, so its visibility also serves as
        // the open flag read by the tab listener and onKeyDown.
        tabdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBotTab();
            }
        });
        pocon2 = (TextView) findViewById(R.id.po_content2);
        tabLayout2 = (TabLayout)findViewById(R.id.title_tab2);
        tabLayout2.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        tabLayout2.setSelectedTabIndicatorHeight((int) Utils.dip2px(this, 1));
        tabLayout2.setTabTextColors(getResources().getColor(R.color.color_8b), getResources().getColor(R.color.app_theme_color));
        tabLayout2.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Any open text selection in pocon2 is cleared before its text is replaced, so the handles
        // never point into old text.
        tabLayout2.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(mSelectableTextHelper2!=null){
                    mSelectableTextHelper2.hideSelectView();
                    mSelectableTextHelper2.resetSelectionInfo();
                }
                if(workItem==null)
                    return;
                // Tabs are matched by their visible title against the same string resources
                // fillTheContent uses to create them, so a title must change in both places
                // together; there is no foreword branch here because bottom-panel mode shows the
                // foreword in pocon instead.
                String txt = (String) tab.getText();
                if(txt.equals(getString(R.string.p_pingxi))){
                    pocon2.setText(workItem.getIntro());
                }else if(txt.equals(getString(R.string.p_zhushi))){
                    pocon2.setText(workItem.getAnnotation());
                }else if(txt.equals(getString(R.string.p_yiwen))){
                    pocon2.setText(workItem.getTranslation());
                }else if(txt.equals(getString(R.string.p_shangxi))){
                    pocon2.setText(workItem.getAppreciation());
                }else if(txt.equals(getString(R.string.p_jiping))){
                    pocon2.setText(workItem.getMasterComment());
                }
                // Adding the first tab selects it automatically: position 0 with isFirst true
                // leaves the panel closed, while any later selection (a tab other than the first,
                // or the first after the panel has been opened once) slides it open if it is
                // closed.
                if(tabdown.getVisibility()==View.GONE){
                    if(tab.getPosition()!=0){
                        showBotTab();
                    }else if(tab.getPosition()==0&&!isFirst){
                        showBotTab();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the tab that is already selected does not fire onTabSelected, so this
            // reopens a closed panel in that case.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if(tabdown.getVisibility()==View.GONE){
                    showBotTab();
                }
            }
        });
    }

    private void initTab(){
        tabLayout = (TabLayout)findViewById(R.id.title_tab);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        // An indicator height of 0 hides the underline; only the text color marks the selected tab
        // in this mode.
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b), getResources().getColor(R.color.app_theme_color));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Same flow as the bottom panel but without opening anything: clear pocon's
                // selection, then copy the field that matches the tab title into pocon.
                if(mSelectableTextHelper1!=null){
                    mSelectableTextHelper1.hideSelectView();
                    mSelectableTextHelper1.resetSelectionInfo();
                }
                if(workItem==null)
                    return;
                String txt = (String) tab.getText();
                if(txt.equals(getString(R.string.p_xu))){
                    pocon.setText(workItem.getForeword());
                }else if(txt.equals(getString(R.string.p_pingxi))){
                        pocon.setText(workItem.getIntro());
                }else if(txt.equals(getString(R.string.p_zhushi))){
                        pocon.setText(workItem.getAnnotation());
                }else if(txt.equals(getString(R.string.p_yiwen))){
                        pocon.setText(workItem.getTranslation());
                }else if(txt.equals(getString(R.string.p_shangxi))){
                        pocon.setText(workItem.getAppreciation());
                }else if(txt.equals(getString(R.string.p_jiping))){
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


    private void showBotTab(){
        isFirst = false;
        // Slides the panel up from 0 to -250dp over 300ms; hideBotTab runs the reverse, so both
        // must keep the same offset.
        ObjectAnimator animator = ObjectAnimator.ofFloat(botTabLine, "translationY", new float[]{0f,Utils.dip2px(this,-250)});
        animator.setDuration(300);
        animator.start();
        tabdown.setVisibility(View.VISIBLE);
        // ARGB color: an alpha of 0x75 on black dims what lies behind the raised panel.
        botTabRel.setBackgroundColor(0x75000000);
    }
    private void hideBotTab(){
        // Selection handles on pocon2 are removed first, otherwise they would stay on screen after
        // the text slides away.
        if(mSelectableTextHelper2!=null){
            mSelectableTextHelper2.hideSelectView();
            mSelectableTextHelper2.resetSelectionInfo();
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(botTabLine, "translationY", new float[]{Utils.dip2px(this,-250), 0f});
        animator.setDuration(300);
        animator.start();
        tabdown.setVisibility(View.GONE);
        // With no alpha byte this ARGB value has alpha 0, so the dimmed backdrop becomes fully
        // transparent.
        botTabRel.setBackgroundColor(0xffffff);
    }


    /**
     * Synchronous lookup in the local database; an id with no match leaves workItem null, so
     * showData never runs and the page stays unfilled.
     */
    private void getWorks(String objectId){
        CollectionKindListDao kindListDao = new CollectionKindListDao(this);
        workItem = kindListDao.getWorksById(objectId);
        if(workItem ==null){
            return;
        }
        showData();
    }

    /**
     * Needs workContent, which showData looks up just before calling this, and pocon2, which
     * initTab2 created in onCreate if that mode is active.
     */
    private void initSelected(){
        if(workContent==null)
            return;
        OnSelectListener onSelectListener = new OnSelectListener() {
            @Override
            public void onTextSelected(CharSequence content) {

            }

            @Override
            public void onExcerptClicked(final CharSequence content) {
                // Making a quote card needs a user, so without one the login screen opens instead
                // and nothing is saved.
                if (AVUser.getCurrentUser() == null){
                    startActivity(new Intent(PoetryDetailAct.this, LoginActivity.class));
                    return;
                }
                // Saves the selected text as an OriginalWork in the cloud with the current user,
                // an empty title and the poem's author; the quote screen opens only after the save
                // succeeds.
                AVObject originalWork = new AVObject("OriginalWork");
                originalWork.put("user", AVUser.getCurrentUser());
                originalWork.put("title", "");
                originalWork.put("content", content);
                originalWork.put("author", workItem.getAuthor());
                originalWork.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null){
                            // The Review passed on carries just the author and the selected text.
                            Review review = new Review();
                            review.setAuthor(workItem.getAuthor());
                            review.setQuote((String) content);
                            Intent intent = new Intent(PoetryDetailAct.this, QuotesAct.class);
                            intent.putExtra(QuotesAct.class.getSimpleName(), review);
                            startActivity(intent);
                        }else {
                            DialogFactory.hintDialog(PoetryDetailAct.this, "制作失败，请重试");
                        }
                    }
                });
            }

            @Override
            public void onSearch(CharSequence content) {
                if (content == null)
                    return;
                // One selected character goes to a dictionary-style lookup, anything longer to a
                // general web search; the query is appended to the URL as it is, and BaiKeAct
                // receives it in the url extra.
                String url = "http://www.baidu.com/s?wd="+content;
                if (content.length() == 1){
                    url = "http://hanyu.baidu.com/zici/s?wd="+content;
                }

                Intent intent = new Intent(PoetryDetailAct.this, BaiKeAct.class);
                intent.putExtra("url",url);
                startActivity(intent);
            }
        };
        // All helpers share the same colors and 20dp handles and get one shared listener, so
        // excerpt and search act alike whichever text view the selection came from.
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
        if(pocon2!=null){
            mSelectableTextHelper2 = new SelectableTextHelper.Builder(pocon2)
                    .setSelectedColor(getResources().getColor(R.color.selected_blue))
                    .setCursorHandleSizeInDp(20)
                    .setCursorHandleColor(getResources().getColor(R.color.cursor_handle_color))
                    .build();
            mSelectableTextHelper2.setSelectListener(onSelectListener);
        }

        mSelectableTextHelper.setSelectListener(onSelectListener);
        mSelectableTextHelper1.setSelectListener(onSelectListener);

    }

    public void onComeBackForFinish(View v){
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 加载喜欢状态
     */
    private void loadCollection(){
        // Needs both a logged-in user and a poem; otherwise the icon keeps whatever the layout
        // set.
        if (AVUser.getCurrentUser() == null || workItem == null)
            return;
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("workId", workItem.getRemoteId());
        AVCloud.callFunctionInBackground("checkLikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // A reply map with liked true shows the filled icon; any error or null reply falls
                // back to the empty icon.
                if (e == null && o != null) {
                    Map<String, Boolean> map = (Map<String, Boolean>) o;
                    liked = map.get("liked");
                    if (liked) {
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                    } else {
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                    }
                } else {
                    collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                }
            }
        });
    }
    //添加或取消收藏
    public void addCollection(View v) {
        // Login is checked before the poem, so a logged-out user is sent to login even when no
        // poem has loaded.
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        if (workItem == null) {
            return;
        }

        // The choice rests on the cached liked flag, which is correct only once loadCollection's
        // reply has arrived.
        if (liked) {
            cancleCollect();
        } else {
            collect();
        }
    }

    private void initActionBarBackTitle() {
        backTitle.setText(getResources().getText(R.string.comeback));
    }

    public void showAuthor(View v){
        // The whole Works object goes to the author screen under the Works simple class name.
        if (workItem == null){
            return;
        }
        Intent intent = new Intent(this, PoetryAuthorAct.class);
        intent.putExtra(Works.class.getSimpleName(), workItem);
        startActivity(intent);
    }
    public void doShare(View v){
        // Sharing needs a user; workItem is passed as the works extra without a null check.
        if (AVUser.getCurrentUser() == null){
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        Intent intent = new Intent(this, PoetryShareActivity.class);
        intent.putExtra("works", workItem);
        startActivity(intent);
    }


    public void openMenu(View v){
        // The order of this list defines the positions handled in the switch below; adding or
        // reordering entries means updating the cases to match.
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.addtolist));
        list.add(getString(R.string.changefont));
        list.add(getString(R.string.changesize));
        list.add(getString(R.string.hand_practice));
        list.add(getString(R.string.tijiaokanwu));
        initSharePopupWindow();
        showSharePopupWindow(list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed before any action runs, including the branches that return
                // early.
                hideAlert();
                switch (position){
                    case 0:
                        if (AVUser.getCurrentUser()==null){
                            startActivity(new Intent(PoetryDetailAct.this, LoginActivity.class));
                            return;
                        }
                        // The panel views exist only if the user was logged in when showData ran,
                        // so this does nothing otherwise.
                        if (plrel!=null && plline!=null){
                            plrel.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(PoetryDetailAct.this, R.anim.window_in);
                            plline.startAnimation(animation);
                        }
                        break;
                    case 1:
                        // Both callbacks reload the app-wide poem typeface and reapply it here, so
                        // the new font and the size offset tied to it take effect without
                        // reopening the page.
                        TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                            @Override
                            public void loadComplete() {
                                XichuangzhuApplication.getInstance().initTextPoetryType();
                                setWorkFont();
                            }

                            @Override
                            public void checkComplete() {
                                XichuangzhuApplication.getInstance().initTextPoetryType();
                                setWorkFont();
                            }
                        });
                        TextFontDownloader.getInstance().changeFont(PoetryDetailAct.this,true);
                        break;
                    case 2:
                        // The stored size index preselects the matching option; tapping an option
                        // passes 0, 1 or 2 to changeTxtSize, which saves it.
                        int poetryTextSize = SharedParametersService.getIntValue(PoetryDetailAct.this, SharedParametersService.POETRY_TEXT_SIZE);
                        AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(PoetryDetailAct.this)
                                .setSingleChoiceItems(new String[] {"小","中","大"},poetryTextSize,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                changeTxtSize(which);
                                                dialog.dismiss();
                                            }
                                        }
                        );
                        singleChoiceDialog.show();
                        break;
                    case 3:
                        if (AVUser.getCurrentUser()==null){
                            startActivity(new Intent(PoetryDetailAct.this, LoginActivity.class));
                            return;
                        }
                        if (workItem == null){
                            return;
                        }
                        // Hand practice gets the full poem body and a flag marking it as poetry.
                        startActivity(new Intent(PoetryDetailAct.this, HandWritingActivity.class).putExtra("text", workItem.getContent()).putExtra("isPoetry",true));
                        break;
                    case 4:
                        if (workItem == null){
                            return;
                        }
                        Intent intent = new Intent(PoetryDetailAct.this, WorkErrataListActivity.class);
                        // The errata screen receives the poem's local id converted to an Integer
                        // under workId.
                        intent.putExtra("workId", Integer.valueOf(workItem.getId()));
                        startActivity(intent);
                        break;

                }
            }
        });
    }



    /**
     * which -1 means reapply the stored index without saving; 0, 1 or 2 is saved first and then
     * applied.
     */
    private void changeTxtSize(int which){
        int size;
        int poetryTextSize = SharedParametersService.getIntValue(PoetryDetailAct.this, SharedParametersService.POETRY_TEXT_SIZE);
        if(which == -1){
            which = poetryTextSize;
        }else {
            SharedParametersService.saveIntValue(this,SharedParametersService.POETRY_TEXT_SIZE,which);
        }
        // Maps the index to a base size in sp: 0 gives 15, 1 gives 16, 2 gives 17, and any other
        // value falls back to 15.
        switch (which){
            case 0: size = 15;              //小
                break;
            case 1: size = 16;              //中
                break;
            case 2: size = 17;              //大
                break;
            default: size = 15;

        }

        String poetryFontGroup = SharedParametersService.getStringValue(PoetryDetailAct.this, "FONT_GROUP_POETRY");

        // For an empty font group or this one stored id the base size is used; any other group
        // adds 1. With index 1 the body is 16 and the title 21 in the first case, 17 and 22
        // otherwise.
        if(TextUtils.isEmpty(poetryFontGroup) || poetryFontGroup.equals("5c0b87a9303f39005f7233e5")){
            workContent.setTextSize(size);
            author.setTextSize(size);
            dynasty.setTextSize(size);
            workTitle.setTextSize(size+5);
        }else {
            workContent.setTextSize(size+1);
            author.setTextSize(size+1);
            dynasty.setTextSize(size+1);
            workTitle.setTextSize(size+5+1);
        }


        // Tab text is always one below the base size whatever the font group, e.g. 15 for index 1.
        pocon.setTextSize(size-1);
        if(pocon2!=null){
            pocon2.setTextSize(size-1);
        }


    }

    /**
     * Calls changeTxtSize(-1) after switching the typeface because the size offset depends on the
     * font group; all four views must have been looked up by showData first.
     */
    private void setWorkFont(){
        workContent.setPoetryTypeface();
        workTitle.setPoetryTypeface();
        author.setPoetryTypeface();
        dynasty.setPoetryTypeface();
        changeTxtSize(-1);
    }

    /**
     * 显示页面详细信息
     */
    private void showData(){
        // Runs once the poem is known, either from the intent or from getWorks.
        if (workItem == null)
            return;
        // Uses workItem's remote id, so it has to run after the null check above.
        initPoetryList();
        CollectionKindListDao dao = new CollectionKindListDao(this);
        // These views are looked up only here, so setWorkFont, changeTxtSize and initSelected can
        // run only after this point.
        workTitle = (FontTextView)findViewById(R.id.work_title);
        dynasty = (FontTextView)findViewById(R.id.dynasty);
        author = (FontTextView)findViewById(R.id.author);
        workContent = (FontTextView)findViewById(R.id.work_content);
        // Kept in a field so onItenClick can map a chip index back to its CollectionWorks.
        collectionKindses = dao.getCollectionWorksCatagory(workItem.getId());
        workTitle.setText(workItem.getTitle());
        dynasty.setText("["+workItem.getDynasty()+"]");
        author.setText(workItem.getAuthor());
        // Order matters: the body text is set before fonts and sizes are applied, tabs are added
        // before selection helpers are built, and the liked state is requested last because it
        // replies asynchronously.
        setContentBold();
        setWorkFont();
        fillTransContent();
        filCategoryItem(collectionKindses);
        fillQuoteListContent(dao.getCollectionWorksQuotes(workItem.getId()));
        initSelected();
        loadCollection();
    }


    private void fillTransContent(){
        // In top-tab mode the foreword becomes a tab like the other texts; in bottom-panel mode it
        // is not a tab and goes straight into pocon.
        if(transLayout==0){
            fillTheContent(getString(R.string.p_xu),workItem.getForeword());
        }else {
            if(!TextUtils.isEmpty(workItem.getForeword())){
                poForword.setVisibility(View.VISIBLE);
                pocon.setText(workItem.getForeword());
            }else {
                pocon.setVisibility(View.GONE);
            }
        }

        // Each call adds a tab only when its text is non-empty, so the tab count ranges from 0 to
        // 6 in top-tab mode and 0 to 5 in the bottom panel.
        fillTheContent(getString(R.string.p_pingxi),workItem.getIntro());

        fillTheContent(getString(R.string.p_zhushi),workItem.getAnnotation());

        fillTheContent(getString(R.string.p_yiwen),workItem.getTranslation());

        fillTheContent(getString(R.string.p_shangxi),workItem.getAppreciation());

        fillTheContent(getString(R.string.p_jiping),workItem.getMasterComment());
    }
    private void setContentBold(){
        // A poem without a body leaves workContent as the layout set it.
        String content = workItem.getContent();
        if(content==null){
            return;
        }
        // Bolding applies only when the passed quote is non-empty and occurs in the body.
        if (!TextUtils.isEmpty(reviewCon) && content.contains(reviewCon)) {
            SpannableStringBuilder spannableStringBuilder = TextTools.boldTxt(content, reviewCon);


            if (workItem != null && "indent".equals(workItem.getLayout())){
                // boldTxt may return null, so the plain body is wrapped to still get the indent
                // span.
                if(spannableStringBuilder==null){
                    spannableStringBuilder=new SpannableStringBuilder(content);
                }
                // LeadingMarginSpan.Standard(90, 0) indents the first line of each paragraph by
                // 90px and the other lines by 0, across the whole text.
                spannableStringBuilder.setSpan(new LeadingMarginSpan.Standard(90, 0), 0, spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                workContent.setText(spannableStringBuilder);
            } else if (workItem != null && "center".equals(workItem.getLayout())){

            }

            // Final text: the bolded (and possibly indented) builder when there is one, otherwise
            // the plain body.
            workContent.setText(spannableStringBuilder!=null?spannableStringBuilder:content);
        }else {
            workContent.setText(content);
            // Plain text is set first; for the indent layout it is replaced by a copy carrying the
            // same 90px first-line span used above.
            if (workItem != null && "indent".equals(workItem.getLayout())){
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
                spannableStringBuilder.setSpan(new LeadingMarginSpan.Standard(90, 0), 0, spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                workContent.setText(spannableStringBuilder);
            } else if (workItem != null && "center".equals(workItem.getLayout())){

            }

        }
    }

    /**
     * Adds one tab titled with the given string only when its content is non-empty; selection of
     * the first added tab fires the tab listener, which fills the text view.
     */
    private void fillTheContent(String title,String content){
        if(!TextUtils.isEmpty(content)){
            if(transLayout==0){
                TabLayout.Tab tab = tabLayout.newTab();
                tabLayout.addTab(tab.setText(title));
                tabLayout.setVisibility(View.VISIBLE);
            }else {
                TabLayout.Tab tab = tabLayout2.newTab();
                tabLayout2.addTab(tab.setText(title));
                // The bottom bar container is shown only once at least one tab exists.
                botTabRel.setVisibility(View.VISIBLE);
                tabLayout2.setVisibility(View.VISIBLE);
            }
        }
    }


    private void filCategoryItem(List<CollectionWorks> collectionKindses){
        // With no categories the section title is hidden and no chips are added.
        if (collectionKindses == null || collectionKindses.isEmpty()){
            categoryTitle.setVisibility(View.GONE);
            return;
        }

        for (int i=0;i<collectionKindses.size();i++){
            View view = LayoutInflater.from(this).inflate(R.layout.activity_poetry_catagory_item,null);
            TextView catagoryName = (TextView)view.findViewById(R.id.tvCatagoryName);
            catagoryName.setText(collectionKindses.get(i).getCollection());
            // The child index matches the list index, which onItenClick relies on to find the
            // tapped entry.
            categoryIten.addChildView(view,i);
        }
    }

    @Override
    public void onItenClick(int index) {
        // index comes from the FlowLayout and is read against collectionKindses in the same order
        // the chips were added.
        CollectionWorks collectionWorks = collectionKindses.get(index);
        CollectionKindListDao dao = new CollectionKindListDao(this);
        // The category is resolved through the local DAO and passed to the category list screen
        // under the Collections simple class name.
        Collections kind = dao.getCollections(collectionWorks);
        Intent intent = new Intent(this, CatagoryListAct.class);
        intent.putExtra(Collections.class.getSimpleName(), kind);
        startActivity(intent);
    }

    private void fillQuoteListContent(List<Review> quotes){
        // The click listener is set before the empty check; each row opens QuotesAct with the
        // Review taken from the adapter.
        quoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Review review = (Review)parent.getAdapter().getItem(position);
                Intent intent = new Intent(PoetryDetailAct.this, QuotesAct.class);
                intent.putExtra(QuotesAct.class.getSimpleName(), review);
                startActivity(intent);
            }
        });
        // With no quotes the title is hidden and no adapter is set, so the list shows nothing.
        if (quotes == null || quotes.isEmpty()){
            quoteTitle.setVisibility(View.GONE);
            return;
        }
        CollectionWorkQuotesAdapter adapter = new CollectionWorkQuotesAdapter(this, quotes);
        quoteList.setAdapter(adapter);
    }

    //初始化加入诗单的面板
    private void initPoetryList(){
        // Without a user the panel is never built, leaving plrel, plline and poFragment null.
        if(AVUser.getCurrentUser()==null)
            return;
        plrel = (RelativeLayout)findViewById(R.id.po_list_Rel);
        plline = (LinearLayout)findViewById(R.id.po_list_Line);
        TextView create = (TextView)findViewById(R.id.po_create);
        poFragment = new PoetryListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("user",AVUser.getCurrentUser());
        poFragment.setArguments(bundle);
        // The fragment is given the current user and this poem's remote id so it can list the
        // user's poem lists for it.
        poFragment.setData(workItem.getRemoteId());
        // commitAllowingStateLoss lets the commit go ahead even after state has been saved; any
        // exception from the transaction is swallowed, so the panel simply stays empty.
        try{
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.po_list_fragment,poFragment,"")
                    .commitAllowingStateLoss();
        }catch (Exception e){

        }


        // Creating a list hides the panel and asks for a name and a secret toggle; a blank or
        // whitespace-only name shows a toast and the dialog's button press sends nothing.
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plrel.setVisibility(View.GONE);
                View dailog = View.inflate(PoetryDetailAct.this, R.layout.ability, null);
                final EditText editText = (EditText) dailog.findViewById(R.id.et_poe);
                final ToggleButton toggleButton = (ToggleButton) dailog.findViewById(R.id.po_togg);
                new android.support.v7.app.AlertDialog.Builder(PoetryDetailAct.this).setTitle("新建诗单").setView(dailog)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                                    createList(editText.getText().toString().trim(),toggleButton.isChecked());
                                    dialog.dismiss();
                                }else {
                                    ToastUtils.shortShowToast("请输入诗单名");
                                }

                            }
                        }).show();
            }
        });

        // Tapping the dimmed backdrop closes the panel with its slide-out animation.
        plrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePlist();
            }
        });
    }

    public void hidePlist(){
        // The panel is hidden only when the exit animation ends, so it stays visible while
        // animating out.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.window_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                plrel.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        plline.startAnimation(animation);
    }

    /**
     * Reached only from the create button built in initPoetryList, which exists only for a
     * logged-in user; the cloud function creates a list holding this poem.
     */
    private void createList(String name, boolean secret){
        if (workItem == null)
            return;
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("workId", workItem.getRemoteId());
        params.put("name", name);
        params.put("secret",secret);
        AVCloud.callFunctionInBackground("createListWithWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    Map<String, Boolean> map = (Map<String, Boolean>) o;
                    // On success the panel's fragment reloads its lists so the new one appears; a
                    // false flag, an error or a null reply all show the same failure toast.
                    if (map.get("succeeded")){
                        ToastUtils.shortShowToast("加入新诗单成功");
                        poFragment.getPoeList();
                    } else {
                        ToastUtils.shortShowToast("加入新诗单失败");
                    }
                } else {
                    ToastUtils.shortShowToast("加入新诗单失败");
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes at most one overlay per press: the poem-list panel first, then the bottom
        // tab panel, and only then the default behaviour runs.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if(plrel!=null&&plrel.getVisibility()==View.VISIBLE){
                hidePlist();
                return true;
            }else if(tabdown!=null&& tabdown.getVisibility()==View.VISIBLE){
                hideBotTab();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 添加收藏
     */
    private void collect() {
        // Sends only the poem's remote id; no toast is shown when the call fails or the reply is
        // null.
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workItem.getRemoteId());
        AVCloud.callFunctionInBackground("likeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    Map<String, Boolean> map = (Map<String, Boolean>) o;
                    Boolean succeeded = map.get("succeeded");
                    Boolean existed = map.get("existed");
                    // The icon and liked only change when the server reports success.
                    if (Boolean.TRUE.equals(succeeded)) {
                        ToastUtils.shortShowToast("收藏成功");
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                        liked = true;
                    }
                }
            }
        });
    }

    /**
     * 取消收藏
     */
    private void cancleCollect(){
        // Mirror of collect using unlikeWork; errors and null replies also leave the icon and flag
        // unchanged.
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workItem.getRemoteId());
        AVCloud.callFunctionInBackground("unlikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    Map<String, Boolean> map = (Map<String, Boolean>) o;
                    Boolean succeeded = map.get("succeeded");
                    // As with liking, the icon and liked only change on success.
                    if (Boolean.TRUE.equals(succeeded)) {
                        ToastUtils.shortShowToast("取消成功");
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                        liked = false;
                    }
                }
            }
        });
    }




}
