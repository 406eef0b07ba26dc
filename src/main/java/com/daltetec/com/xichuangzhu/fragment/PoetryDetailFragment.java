/*
 * Shows one poem as a page inside PoetryVpActivity. It reads workId, position and transLayout from
 * the fragment arguments, inflates the layout and wires the views. Only the page at the activity's
 * originalPosition starts loading as soon as its view is built; other pages load when loadData is
 * called on them. loadData looks for the work in the activity cache, then on the server or in the
 * local collection database. showData then fills the title, text, author notes, categories and
 * quotes once, guarded by hasShowData. Selecting text in the poem body offers excerpt, search,
 * note and practice actions, and two cloud calls send the like state and post count back to the
 * activity.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.plan.SquareMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.CommentKindsActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubListActivity;
import com.daltetec.com.xichuangzhu.poetry.QuoteVpActivity;
import com.daltetec.com.xichuangzhu.poetry.QuotesAct;
import com.daltetec.com.xichuangzhu.poetry.RecordAudioActivity;
import com.daltetec.com.xichuangzhu.poetry.adapter.CollectionWorkQuotesAdapter;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.textviewselected.OnSelectListener;
import com.daltetec.com.xichuangzhu.textviewselected.SelectableTextHelper;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.NetworkInfoManager;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.PoetryAppreciationView;
import com.daltetec.com.xichuangzhu.widget.PoetryContentTabBotView;
import com.daltetec.com.xichuangzhu.widget.PoetryContentTabView;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryDetailFragment extends Fragment implements FlowLayout.OnItemClickListener {
    private View view;
    private FontTextView author;
    private FontTextView dynasty;
    private String workId;
    private FlowLayout categoryIten;
    /**
     * Null until loadData or getWorks resolves it; read by the click listeners and by the helper
     * callback classes in this package.
     */
    public Works workItem;
    /**
     * Set from the checkLikeWork response in loadCollection, and left unchanged when the user is
     * logged out or the call fails.
     */
    public Boolean isLiked = false;
    private ListView quoteList;
    private TabLayout tabLayout;
    private PoetryContentTabView tabView;
    private PoetryContentTabBotView tabView2;
    private PoetryAppreciationView appreciationView;
    private LinearLayout dynaline;
    private TextView audiotitle;
    private TextView pocon;
    private TextView authorDesc;
    private LinearLayout authorLine;
    public LinearLayout worksShotPng;
    /**
     * Overwritten only when getPostsCountOfWork returns a positive count; otherwise it keeps its
     * previous value.
     */
    public int noteCount = 0;
    /**
     * Page index from the arguments. It is compared with the activity's originalPosition to decide
     * whether this page loads at once and whether it pushes the like state.
     */
    private int position;
    private FontTextView workTitle;
    private FontTextView workContent;
    private NestedScrollView poScr;
    private View categoryTitle, quoteTitle;
    private LinearLayout rightALine, addPost;
    private ImageView audioBtn;
    /**
     * Selects initTab or initTab2, and decides which tab view fillTransContent fills.
     */
    private int transLayout = 0;//0:竖版，1：横版
    private PoetryVpActivity poetryVpActivity;
    private TextView poForword;
    private RelativeLayout botTabRel;

    /**
     * Category entries for the work. onItenClick indexes this list with the clicked chip's index,
     * so the chips must be added to the FlowLayout in this list's order.
     */
    private List<CollectionWorks> collectionKindses;

    /**
     * Makes showData fill the views once per inflated view; onCreateView resets it.
     */
    private boolean hasShowData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are optional: without them workId stays null, and position and transLayout
        // keep 0. A missing int key also yields 0.
        if (getArguments() != null) {
            workId = getArguments().getString("workId");
            position = getArguments().getInt("position");
            transLayout = getArguments().getInt("transLayout");
        }
        view = inflater.inflate(R.layout.fragment_poetry_detail, container, false);
        // Reset here because a fragment can rebuild its view; a leftover true would make showData
        // skip the new views.
        hasShowData = false;
        initView();
        return view;
    }

    /**
     * Binds every view by id, then picks the tab style from transLayout. If this page is the one
     * that was opened first, it also shows loading and starts loadData.
     */
    private void initView() {
        worksShotPng = (LinearLayout) view.findViewById(R.id.woks_shot_layout);
        poScr = (NestedScrollView) view.findViewById(R.id.po_scr);
        categoryTitle = view.findViewById(R.id.category_title);
        categoryIten = (FlowLayout) view.findViewById(R.id.category_item);
        categoryIten.setOnItemClick(this);

        quoteTitle = view.findViewById(R.id.quote_title);
        quoteList = (ListView) view.findViewById(R.id.quote_list);
        rightALine = (LinearLayout) view.findViewById(R.id.right_line);
        audiotitle = (TextView) view.findViewById(R.id.audio_title);
        audioList = (ListView) view.findViewById(R.id.audio_list);
        authorLine = (LinearLayout) view.findViewById(R.id.author_line);
        authorDesc = (TextView) view.findViewById(R.id.author_desc);
        peLine = (LinearLayout) view.findViewById(R.id.pe_line);
        peScr = (HorizontalScrollView) view.findViewById(R.id.pe_scroll);
        peContent = (LinearLayout) view.findViewById(R.id.pe_content);
        studyLine = (LinearLayout) view.findViewById(R.id.study_line);
        addPost = (LinearLayout) view.findViewById(R.id.add_post);
        audioBtn = (ImageView) view.findViewById(R.id.audio_btn);
        addPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PoetryVpActivity) getActivity()).initAddPost();
            }
        });
        audioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button can be tapped before the work arrives, and openRecordActivity needs
                // workItem for its extra.
                if (workItem == null) {
                    return;
                }
                String channelId = "56ebd9e57db2a20052ff4c96";
                openRecordActivity(channelId);
            }
        });

        poForword = view.findViewById(R.id.po_forword);
        pocon = (TextView) view.findViewById(R.id.po_content);
        tabView = (PoetryContentTabView) view.findViewById(R.id.po_tab_view);
        tabView2 = (PoetryContentTabBotView) view.findViewById(R.id.po_tab_view2);
        appreciationView = view.findViewById(R.id.fixedApprecView);
        workTitle = (FontTextView) view.findViewById(R.id.work_title);
        dynasty = (FontTextView) view.findViewById(R.id.dynasty);
        author = (FontTextView) view.findViewById(R.id.author);
        workContent = (FontTextView) view.findViewById(R.id.work_content);
        dynaline = (LinearLayout) view.findViewById(R.id.dyna_line);
        // Only initTab2 looks up botTabRel, which fillTransContent and hideBotTab rely on when
        // transLayout is not 0.
        if (transLayout == 0) {
            initTab();
        } else {
            initTab2();
        }

        // Casts the host activity, so this fragment must be placed in a PoetryVpActivity.
        poetryVpActivity = (PoetryVpActivity) getActivity();
        // Only the page matching originalPosition shows the loading indicator and loads here.
        if (position == poetryVpActivity.originalPosition) {
            poetryVpActivity.showLoading();
            loadData();
        }
    }

    /**
     * Passes the work, serialized by toString, together with the given channel id; callers must
     * make sure workItem is not null.
     */
    private void openRecordActivity(String channelId) {
        Intent intent = new Intent(getActivity(), RecordAudioActivity.class);
        intent.putExtra(Works.class.getSimpleName(), workItem.toString());
        intent.putExtra("channelId", channelId);
        startActivity(intent);
    }

    /**
     * Tries the sources in order: the activity cache; then the server, when opened from an author,
     * or from collections while the network is available; then the local collection database,
     * falling back to the server. Each path ends in showData, or in getWorks, which calls showData
     * on success.
     */
    public void loadData() {
        workItem = poetryVpActivity.getWorks(workId);
        if (workItem != null) {
            showData();
            return;
        }
        // Example: with fromCollect set and no network, the server call is skipped and the local
        // database is tried first.
        if (poetryVpActivity.fromAuthor || (poetryVpActivity.fromCollect && NetworkInfoManager.isNetworkAvailable(getActivity()))) {
            getWorks();
            return;
        }

        // With an empty workId or a detached fragment, the lookup ends here without calling
        // showData.
        if (((!TextUtils.isEmpty(workId)) && getActivity() != null)) {
            CollectionKindListDao collectionKindListDao = new CollectionKindListDao(getActivity());
            workItem = collectionKindListDao.getWorksById(workId);
            if (workItem == null) {
                getWorks();
            } else {
                showData();
            }

        }
    }

    /**
     * Only the first-opened page, before the pager has been scrolled and while attached, lets
     * loadCollection push the like state to the activity. The post count is requested with isShow
     * true in both branches.
     */
    private void loadCollectAndNoteCount() {
        if (getActivity() != null && !poetryVpActivity.isScrolled && position == poetryVpActivity.originalPosition) {
            loadCollection(true);
            getNoteWritingCount(true);
        } else {
            loadCollection(false);
            getNoteWritingCount(true);
        }
    }

    /**
     * Vertical layout setup: gives the add-post button its background and a 15dp bottom margin,
     * and hides the audio button.
     */
    private void initTab() {
        addPost.setBackgroundResource(R.drawable.add_post_bg);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) addPost.getLayoutParams();
        int margin = ScreenUtils.dip2px(getActivity(), 15);
        lp.bottomMargin = margin;
        audioBtn.setVisibility(View.GONE);
    }

    /**
     * Horizontal layout setup: sets a 40dp bottom margin on the scroll view and a 10dp right
     * margin on the add-post button, looks up botTabRel and shows the audio button.
     */
    private void initTab2() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) poScr.getLayoutParams();
        int margin = ScreenUtils.dip2px(getActivity(), 40);
        lp.bottomMargin = margin;
        lp = (RelativeLayout.LayoutParams) addPost.getLayoutParams();
        margin = ScreenUtils.dip2px(getActivity(), 10);
        lp.rightMargin = margin;
        botTabRel = (RelativeLayout) view.findViewById(R.id.botTabRel);
        audioBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the getWorkByLocalId cloud function for the work by its local id. On success it stores
     * the work and calls showData, which dismisses the loading indicator.
     */
    private void getWorks() {
        L.i("workid--" + workId);
        final Map<String, String> params = new HashMap();
        params.put("workLocalId", workId);
        AVCloudApiUtils.rpcFunctionInBackground("getWorkByLocalId", params, new FunctionCallback<Works>() {
            @Override
            public void done(Works object, AVException avException) {
                // On failure the loading indicator shown by initView is dismissed.
                if (object != null && avException == null) {
                    workItem = object;
                    showData();
                } else {
                    poetryVpActivity.dismissLoading();
                    // The reply can arrive after the fragment has detached, so the dialog is shown
                    // only while an activity is present.
                    if (getActivity() != null) {
                        DialogFactory.hintDialog(getActivity(), "加载失败，请重试");
                    }
                }
            }
        });
    }

    /**
     * type is a size offset, and -1 means the offset saved in preferences is used. The poem title,
     * body, author and dynasty use base sizes from the downloaded font group (or the defaults 24,
     * 18 and 18) plus type minus 2. The descriptive texts use ScreenUtils.getDescSize() plus type.
     * Example: with no font group and a saved offset of 2, the title becomes 24+2-2 = 24 and the
     * body 18.
     */
    public void changeTxtSize(int type) {
        if (type == -1) {
            type = SharedParametersService.getIntValue(getActivity(), SharedParametersService.POETRY_TEXT_SIZE);
        }
        int size = ScreenUtils.getDescSize() + type;
        int titleSize = 24;
        int contentSize = 18;
        int authorSize = 18;
        int paddingTop = 47;
        int paddingBottom = 47;
        int topLinespace = 11;
        FontGroup fontGroup = TextFontDownloader.getFontGroup();
        if (fontGroup != null) {
            L.i("font===" + fontGroup.getName() + "==" + fontGroup.getTitleSize() + "==" + fontGroup.getContentSize() + "=" + fontGroup.getIndentLineSpacing() + "==" + fontGroup.getAuthorTop(getContext()) + "==" + fontGroup.getContentTop(getContext()));
            titleSize = fontGroup.getTitleSize();
            contentSize = fontGroup.getContentSize();
            authorSize = fontGroup.getAuthorSize();
            paddingTop = fontGroup.getAuthorTop(getActivity());
            paddingBottom = fontGroup.getContentTop(getActivity());
            topLinespace = fontGroup.getIndentLineSpacing();
        } else {
            // Without a font group, one stored FONT_GROUP_POETRY value gives negative margins
            // around the dynasty row (-30 above, -23 below); any other value keeps 47 on both
            // sides.
            if ("5bfff9a344d904005f8eaf50".equals(SharedParametersService.getStringValue(getActivity(), "FONT_GROUP_POETRY"))) {
                paddingTop = -30;
                paddingBottom = -23;
            } else {
                paddingTop = 47;
                paddingBottom = 47;
            }
        }

        // TextView.setLineSpacing adds topLinespace pixels to each line and multiplies the line
        // height by 1.2.
        workContent.setLineSpacing(topLinespace, 1.2f);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dynaline.getLayoutParams();
        lp.topMargin = paddingTop;
        lp.bottomMargin = paddingBottom;
        workTitle.setTextSize(titleSize + type - 2);
        workContent.setTextSize(contentSize + type - 2);
        author.setTextSize(authorSize + type - 2);
        dynasty.setTextSize(authorSize + type - 2);
        pocon.setTextSize(size);
        authorDesc.setTextSize(size);
        tabView.setTextSize(size);
        tabView2.setTextSize(size);
        appreciationView.setTextSize(size);
    }

    /**
     * Applies the poetry typeface to the four poem views, then reapplies the saved size offset,
     * because the font group supplies the base sizes.
     */
    public void setWorkFont() {
        workContent.setPoetryTypeface();
        workTitle.setPoetryTypeface();
        author.setPoetryTypeface();
        dynasty.setPoetryTypeface();
        changeTxtSize(-1);

    }

    /**
     * Returns early if the work is missing, the fragment is detached, or the data was already
     * shown. Otherwise it requests the like state and post count, stores the work in the activity
     * under workId, and fills the text, author notes, translation tabs, categories, quotes and
     * selection handling.
     */
    public void showData() {
        if (workItem == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (hasShowData) {
            return;
        }
        // Both requests need workItem, which is checked above. They run before hasShowData is set,
        // but no call in between re-enters showData.
        loadCollectAndNoteCount();
        hasShowData = true;
        poetryVpActivity.dismissLoading();
        poetryVpActivity.addWork(workId, workItem);
        CollectionKindListDao collectionKindListDao = new CollectionKindListDao(getActivity());
        author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goAuthor();
            }
        });
        collectionKindses = collectionKindListDao.getCollectionWorksCatagory(workItem.getLocalWorkId());
        dynasty.setTag(workItem);
        author.setTag(workItem);
        workTitle.setText(workItem.getTitle());
        dynasty.setText("[" + workItem.getDynasty() + "]");

        author.setText(workItem.getAuthor());
        if (workItem.getContent() != null) {
            // Carriage returns are stripped so that CRLF text breaks each line only once.
            String str = workItem.getContent().replaceAll("\r", "");
            workContent.setText(str);
            // The span covers the whole text, so the first line of every paragraph is indented
            // 90px and wrapped continuation lines start at 0.
            if (workItem != null && "indent".equals(workItem.getLayout())) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(str);
                LeadingMarginSpan.Standard what = new LeadingMarginSpan.Standard(90, 0);
                ssb.setSpan(what, 0, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                workContent.setText(ssb);
            } else if (workItem != null && "center".equals(workItem.getLayout())) {

                // Center layout only changes the gravity; any other layout value keeps the view's
                // default.
                workContent.setGravity(Gravity.CENTER);
            }
        }
        // The author intro comes from the work itself, or else from the local library using the
        // author object's id. If neither source has text, the view keeps the visibility set in the
        // layout.
        if (!TextUtils.isEmpty(workItem.getAuthorDesc())) {
            authorDesc.setVisibility(View.VISIBLE);
            authorDesc.setText(workItem.getAuthorDesc());
        } else if (workItem.getAVObject("author") != null) {
            LibraryDao libraryDao = new LibraryDao(getActivity());
            Authors authors = libraryDao.getAuthorsByid(workItem.getAVObject("author").getObjectId());
            if (authors != null && authors.getIntro() != null) {
                authorDesc.setVisibility(View.VISIBLE);
                authorDesc.setText(authors.getIntro());
            }
        }
        authorLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goAuthor();
            }
        });
        // setWorkFont runs after the text is set and applies the sizes. Categories and quotes are
        // read from the local collection database by the local work id.
        fillTransContent();
        setWorkFont();
        filCategoryItem(collectionKindses);
        List<Review> quotes = collectionKindListDao.getCollectionWorksQuotes(workItem.getLocalWorkId());
        fillQuoteListContent(quotes);
        if (!Utils.isVip(AVUser.getCurrentUser()))
            loadAd();
        fillAudioList();
        fillPoetryList();

        // Selection handling is attached last, once workContent holds its final text.
        initSelected();
    }

    /**
     * The vertical layout hands the work to the top tab view. The horizontal layout shows the
     * bottom tab area, and it shows the appreciation header and section only when appreciation
     * text exists.
     */
    private void fillTransContent() {
        if (transLayout == 0) {
            tabView.setVisibility(View.VISIBLE);
            tabView.setData(workItem);
        } else {
            botTabRel.setVisibility(View.VISIBLE);
            tabView2.setData(workItem, addPost);
            if (workItem.getAppreciation() != null && !workItem.getAppreciation().isEmpty()) {
                poForword.setText(R.string.p_shangxi);
                poForword.setVisibility(View.VISIBLE);
                appreciationView.setVisibility(View.VISIBLE);
                appreciationView.setData(workItem, workItem.getAppreciation(), getResources().getString(R.string.p_shangxi));
            } else {
                poForword.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both the author name and the author row call this to open the author page.
     */
    private void goAuthor() {
        if (workItem == null || workItem.getAVObject("author") == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), PoetryAuthorAct.class);
        // A work without an "author" object returns above.
        intent.putExtra("authorId", workItem.getAVObject("author").getObjectId());
        startActivity(intent);
    }

    /**
     * Adds one inflated chip per category to the FlowLayout. Each chip gets the index i, so
     * onItenClick can map a click back to collectionKindses. If there are no categories, the
     * section title is hidden.
     */
    private void filCategoryItem(List<CollectionWorks> collectionKindses) {
        if (collectionKindses == null || collectionKindses.isEmpty()) {
            categoryTitle.setVisibility(View.GONE);
            return;
        }
        if (getActivity() == null) {
            return;
        }
        for (int i = 0; i < collectionKindses.size(); i++) {
            // Inflated without a parent, so the layout params declared on the item's root are not
            // applied.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_poetry_catagory_item, null);

            TextView tvCatagoryName = view.findViewById(R.id.tvCatagoryName);

            tvCatagoryName.setText(collectionKindses.get(i).getCollection());

            categoryIten.addChildView(view, i);
        }
        // The title starts MainActivity as a fresh task with restartType 100; the clear-task flag
        // removes the current back stack.
        categoryTitle.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("restartType", 100);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
    }

    @Override
    public void onItenClick(int position) {
        CollectionWorks collectionWorks = collectionKindses.get(position);
        CollectionKindListDao collectionKindListDao = new CollectionKindListDao(getActivity());
        Collections collections = collectionKindListDao.getCollections(collectionWorks);
        Intent intent = new Intent(getActivity(), CatagoryListAct.class);
        intent.putExtra(Collections.class.getSimpleName(), collections);
        startActivity(intent);
    }

    /**
     * Package-private fields: LikePostsCallback and PoetryListCallback in this package read
     * audioList and peScr directly.
     */
    private LinearLayout peContent, studyLine;
    private LinearLayout peLine;
    HorizontalScrollView peScr;
    ListView audioList;

    /**
     * The item click listener is set even when there are no quotes. A click sends the whole quote
     * list and the tapped index to QuoteVpActivity.
     */
    private void fillQuoteListContent(List<Review> quotes) {
        quoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), QuoteVpActivity.class);
                intent.putExtra("reviewList", (Serializable) quotes);
                intent.putExtra("position", i);
                startActivity(intent);
            }
        });
        if (quotes == null || quotes.isEmpty()) {
            quoteTitle.setVisibility(View.GONE);
            return;
        }
        if (getActivity() == null) {
            return;
        }
        CollectionWorkQuotesAdapter collectionKindAdapter = new CollectionWorkQuotesAdapter(getActivity(), quotes);
        quoteList.setAdapter(collectionKindAdapter);
        // Unlike the category title, this opens MainActivity as a cleared new task without a
        // restartType extra.
        quoteTitle.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
    }

    /**
     * Only hides the right-hand audio row; no audio data is loaded here.
     */
    private void fillAudioList() {
        rightALine.setVisibility(View.GONE);
    }

    /**
     * Wires two rows: one opens the post list with type 1, the other opens the square screen with
     * "from" set to "topic".
     */
    private void fillPoetryList() {
        peLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), PostSubListActivity.class)
                        .putExtra("type", 1));
            }
        });
        studyLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SquareMoreActivity.class)
                        .putExtra("from", "topic"));
            }
        });
    }

    /**
     * Like CommentOnClickListener, but also passes a channel id; it needs a loaded workItem.
     */
    public void openPost(String channelId) {
        Intent postIntent = new Intent(getActivity(), CommentKindsActivity.class);
        postIntent.putExtra("from", PoetryDetailAct.class.getSimpleName());
        postIntent.putExtra("channelId", channelId);
        postIntent.putExtra(Works.class.getSimpleName(), workItem.toString());
        startActivity(postIntent);
    }

    /**
     * Adds one square card per poetry list into peContent. The card side is the screen width minus
     * 70dp, divided by three. Example: on a 1080px screen where 70dp converts to 210px, the side
     * is (1080-210)/3 = 290px, and each card has a 5dp right margin.
     */
    final void addPlist(List<PoetryList> poetryLists) {
        int paddingto = 70;
        int screenwidth = ScreenUtils.getScreenWidth(getActivity());
        int cardW = (screenwidth - ScreenUtils.dip2px(getActivity(), paddingto)) / 3;
        int cardM = ScreenUtils.dip2px(getActivity(), 5);
        for (final PoetryList model : poetryLists) {
            View topic = View.inflate(getActivity(), R.layout.topic_itemf,
                    null);
            topic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent3 = new Intent(getActivity(), PoetryListActivity.class);
                    // Each card passes its list serialized by toString, with isMe set to false.
                    intent3.putExtra("poetryList", model.toString());
                    intent3.putExtra("isMe", false);
                    startActivity(intent3);
                }
            });
            topic.setTag(model);
            ImageView iv = (ImageView) topic.findViewById(R.id.topic_iv);
            TextView nameTv = (TextView) topic.findViewById(R.id.topic_name);
            LinearLayout nameLine = (LinearLayout) topic.findViewById(R.id.topic_nameLine);
            iv.getLayoutParams().height = cardW;
            iv.getLayoutParams().width = cardW;
            nameLine.getLayoutParams().width = cardW;
            nameTv.setText(model.getName());
            nameTv.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = cardM;
            peContent.addView(topic, params);
            // The cover URL gets the suffix ?imageView2/2/w/ followed by the card side in pixels,
            // for example ?imageView2/2/w/290.
            ImageUtils.loadImage(model.getCoverimg() + "?imageView2/2/w/" + cardW, iv);
        }
    }

    private SelectableTextHelper mSelectableTextHelper;

    /**
     * Attaches a SelectableTextHelper to the poem body, with the selection colour and 20dp cursor
     * handles, and routes its menu actions through the listener below.
     */
    private void initSelected() {
        if (workContent == null) return;
        //功能选项
        OnSelectListener listener = new OnSelectListener() {
            @Override
            public void onExcerptClicked(CharSequence content) {
                // Excerpting needs a logged-in user; without one it opens login and saves nothing.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                // Saves the selection as an OriginalWork object with an empty title and the work's
                // author. On success it opens QuotesAct with a Review built from the same text.
                final AVObject review = new AVObject("OriginalWork");
                review.put("user", AVUser.getCurrentUser());
                review.put("title", "");
                review.put("content", content);
                review.put("author", workItem.getAuthor());
                AVCloudApiUtils.saveInBackground(review, new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        // The save finishes asynchronously, so a result that arrives after
                        // detaching is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        if (e == null) {
                            Review review2 = new Review();
                            review2.setAuthor(workItem.getAuthor());
                            review2.setQuote((String) content);
                            Intent intent = new Intent(getActivity(), QuotesAct.class);
                            intent.putExtra(QuotesAct.class.getSimpleName(), review2);
                            startActivity(intent);
                        } else {
                            DialogFactory.hintDialog(getActivity(), "摘录失败，请重试");
                        }
                    }
                });

            }

            @Override
            public void onTextSelected(CharSequence content) {

            }

            @Override
            public void onSearch(CharSequence content) {
                if (content == null) {
                    return;
                }
                String webUrl = "http://www.baidu.com/s?wd=" + Uri.encode(content.toString());
                // A single character opens the dictionary page instead of general search. The
                // content is URL-encoded before it is appended.
                if (content.length() == 1) {
                    webUrl = "http://hanyu.baidu.com/zici/s?wd=" + Uri.encode(content.toString());
                }
                ActivityRouterUtils.goWebActivity(getActivity(), webUrl, null);
            }

            @Override
            public void onWriteNote(CharSequence content) {
                if (content == null) {
                    return;
                }
                // Opens the note editor with the selection and the work filled in. The work is
                // shown and required, and image input is turned off.
                Intent intent = new Intent(getActivity(), NormalWriteActivity.class);
                intent.putExtra(Works.class.getSimpleName(), workItem.toString());
                intent.putExtra("content", content);
                intent.putExtra("channelId", "56f5f82a75c4cd4ccfc39ba3");
                intent.putExtra("work", workItem.toString());
                intent.putExtra("showWork", true);
                intent.putExtra("showImg", false);
                intent.putExtra("needImg", false);
                intent.putExtra("needWork", true);
                startActivity(intent);
            }

            @Override
            public void onPractice(CharSequence content) {
                ActivityRouterUtils.goHandWritingAct(getActivity(), (String) content, false);
            }
        };
        // Built only after workContent exists; initSelected returns early otherwise.
        mSelectableTextHelper = new SelectableTextHelper.Builder(workContent)
                .setSelectedColor(getResources().getColor(R.color.selected_blue))
                .setCursorHandleSizeInDp(20)
                .setCursorHandleColor(getResources().getColor(R.color.cursor_handle_color))
                .build();
        mSelectableTextHelper.setSelectListener(listener);
    }

    /**
     * Asks checkLikeWork whether the current user likes this work; it needs a logged-in user and a
     * loaded work. The answer is stored in isLiked and passed to the activity only when isShow is
     * true and the fragment is attached.
     */
    public void loadCollection(final Boolean isShow) {
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        if (workItem == null)
            return;
        final Map<String, String> params = new HashMap();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("workId", workItem.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("checkLikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException avException) {
                if (avException == null && o != null) {
                    Map<String, Object> rs = (Map) o;
                    // A response without the "liked" key leaves isLiked null.
                    Boolean liked = (Boolean) rs.get("liked");
                    isLiked = liked;

                    if (getActivity() != null) {
                        if (isShow)
                            ((PoetryVpActivity) getActivity()).loadCollection(isLiked);
                    }
                }

            }
        });
    }


    /**
     * Requests the number of posts for the work. A positive count is stored in noteCount and, if
     * isShow is true and the fragment is attached, shown by the activity. A null result, a missing
     * or non-integer count, or a failed call ends in the catch block and is only logged.
     */
    private void getNoteWritingCount(boolean isShow) {
        final Map<String, String> params = new HashMap();
        params.put("workId", workItem.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("getPostsCountOfWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException avException) {
                try {
                    Map<String, Object> rs = (Map) o;
                    int count = (Integer) rs.get("count");
                    L.i("count==" + count);
                    if (count > 0) {
                        noteCount = count;
                        if (getActivity() != null) {
                            if (isShow)
                                ((PoetryVpActivity) getActivity()).showCount(count);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Reports whether the bottom tab panel is raised; returns false before the view has been
     * created.
     */
    public boolean isTabShow() {
        if (tabView2 != null)
            return tabView2.isUpShow();
        return false;
    }

    /**
     * Needs a created view; botTabRel is set only in the horizontal layout.
     */
    public void hideBotTab() {
        tabView2.hideBotTab(botTabRel);
    }

    /**
     * Rebuilds translation text line by line, making the label before the first full-width colon
     * bold and black. Example: in "注：abc" the colon is at index 1, so only "注" is styled. A line
     * whose colon is at index 0, or that has no colon, stays plain. Every line, including the
     * last, gets a trailing newline.
     */
    private CharSequence convertTrans(String trans) {
        if (TextUtils.isEmpty(trans)) return "";
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        for (String str : trans.split("\n")) {
            SpannableString spannableString = new SpannableString(str);
            int index = str.indexOf("：");
            L.i("index:" + index + str);
            if (index > 0) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD)
                        , 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_black)),
                        0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            stringBuilder.append(spannableString).append("\n");
        }
        return stringBuilder;
    }

    private void loadAd() {
    }

}
