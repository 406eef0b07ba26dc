/*
 * Detail screen for a single poem: it obtains the work, then fills title, author, content,
 * translation tabs, categories, quotes and the user's poetry lists from it. The work comes from a
 * serialized intent extra, else from the local database by numeric id with a cloud fallback, else
 * from a cloud lookup by object id. A successful load ends in showData, which looks up the poem
 * views and so must run before changeTxtSize or initSelected touch them. The collected state lives
 * in liked, mirrored from cloud-function replies and toggled through collect and cancleCollect.
 * The options menu dialog drives font, text size, background, locale and list actions back into
 * this activity.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.fragment.PoetryListFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.plan.SquareMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.adapter.CollectionWorkQuotesAdapter;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.textviewselected.OnSelectListener;
import com.daltetec.com.xichuangzhu.textviewselected.SelectableTextHelper;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.TextTools;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;
import com.daltetec.com.xichuangzhu.widget.CreateMenuDialog;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.PoetryAppreciationView;
import com.daltetec.com.xichuangzhu.widget.PoetryContentTabBotView;
import com.daltetec.com.xichuangzhu.widget.PoetryContentTabView;
import com.daltetec.com.xichuangzhu.widget.PoetryMenuDialog;
import com.daltetec.com.xichuangzhu.widget.PoetryPlanView;
import com.valdafen.commonlib.api.AVCloudApiUtils;
import com.valdafen.commonlib.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PoetryDetailAct extends XCZBaseFragmentActivity implements FlowLayout.OnItemClickListener {
    private static final String TAG = "PoetryDetailAct";
    /**
     * Numeric local work id read from the workId extra; it stays 0 when a serialized work was
     * passed. showData uses a nonzero value to fetch the note count from the cloud instead of
     * using the work's own post count.
     */
    private int workid;
    /**
     * The work being shown; package-visible because OpenCommentsListener reads it. It is null
     * until onCreate parses the extra or one of the async loads assigns it, and several handlers
     * return early while it is null.
     */
    Works workItem;
    private FontTextView workTitle, dynasty, author, workContent;
    private ImageView collect, noteWriting, audioBtn;
    private TextView noteWritingCount, authorDesc, backTitle;
    private LinearLayout peLine,plline, authorLine, dynaline, worksShotPng,addPost,peContent,studyLine;
    private RelativeLayout plrel, botTabRel;
    private NestedScrollView poScr;
    private TextView audiotitle;
    private ImageView search;
    private TextView pocon,poForword;
    private SelectableTextHelper mSelectableTextHelper;
    /**
     * Whether the current user has collected this work, as last reported by checkLikeWork,
     * likeWork or unlikeWork; addCollection uses it to choose between collecting and cancelling,
     * and openMenu hands it to PoetryMenuDialog.
     */
    private boolean liked;
    private ImageView imgMenu;
    private PoetryListFragment poFragment;
    private PoetryContentTabView tabView;
    private PoetryContentTabBotView tabView2;
    /**
     * Translation layout read from the TRANS_LAYOUT preference in showData: 0 selects the top tab
     * view (initTab, tabView), any other value the bottom tab view (initTab2, tabView2 inside
     * botTabRel).
     */
    private int transLayout = 0;
    private PoetryAppreciationView appreciationView;
    private View categoryTitle, quoteTitle;
    private FlowLayout categoryIten;
    /**
     * Package-visible so LikePostsCallback can show it and set its adapter.
     */
    ListView audioList;
    /**
     * Categories of this work from the local database; FlowLayout positions map straight to
     * indexes here because filCategoryItem adds one child per entry in list order.
     */
    private List<CollectionWorks> collectionKindses;
    ListView quoteList;
    private LinearLayout rightALine;
    /**
     * Package-visible so PoetryListCallback can show or hide it.
     */
    HorizontalScrollView peScr;
    private String fromFlag = "";
    /**
     * Passage from the review extra; setContentBold bolds it inside the content when found, and
     * openMenu passes it on as router data.
     */
    private String reviewCon;

    /**
     * Views that do not depend on the work are looked up first; the title, author, content and
     * dynasty views are only looked up later in showData. The work source is chosen in this order:
     * serialized Works extra, positive workId extra, then object id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry);
        addPost = findViewById(R.id.add_post);
        audioBtn = findViewById(R.id.audio_btn);
        backTitle = findViewById(R.id.back_text);
        backTitle.setVisibility(View.GONE);
        imgMenu = findViewById(R.id.img_menu);
        collect = findViewById(R.id.collect);
        noteWriting = findViewById(R.id.note_writing);
        noteWritingCount = findViewById(R.id.note_writing_count);
        worksShotPng = (LinearLayout) findViewById(R.id.woks_shot_layout);
        poScr = (NestedScrollView) findViewById(R.id.po_scr);
        categoryTitle = findViewById(R.id.category_title);
        categoryIten = (FlowLayout) findViewById(R.id.category_item);
        categoryIten.setOnItemClick(this);
        quoteTitle = findViewById(R.id.quote_title);
        quoteList = findViewById(R.id.quote_list);
        authorLine = (LinearLayout) findViewById(R.id.author_line);
        authorDesc = (TextView) findViewById(R.id.author_desc);
        rightALine = findViewById(R.id.right_line);
        audiotitle = (TextView) findViewById(R.id.audio_title);
        audioList = findViewById(R.id.audio_list);
        peLine = findViewById(R.id.pe_line);
        peScr = findViewById(R.id.pe_scroll);
        peContent = findViewById(R.id.pe_content);
        studyLine = findViewById(R.id.study_line);
        poForword = (TextView) findViewById(R.id.po_forword);
        pocon = (TextView) findViewById(R.id.po_content);
        tabView = (PoetryContentTabView) findViewById(R.id.po_tab_view);
        tabView2 = (PoetryContentTabBotView) findViewById(R.id.po_tab_view2);
        appreciationView = (PoetryAppreciationView) findViewById(R.id.fixedApprecView);
        initActionBarBackTitle();
        // handleQuickApp returns false, so onCreate always goes on to load the work.
        if (handleQuickApp(getIntent())) {
            return;
        }
        reviewCon = getIntent().getStringExtra("review");
        String workStr = getIntent().getStringExtra(Works.class.getSimpleName());
        // When parseAVObject yields null, the id-based paths below are tried.
        workItem = (Works) Works.parseAVObject(workStr);
        if (workItem == null) {
            workid = getIntent().getIntExtra("workId", 0);
            L.i(TAG, "workid:" + workid);
            if (workid <= 0) {//无workId直接用objectId去拉取。
                String objectId = getIntent().getStringExtra("objectId");
                L.i(TAG,"objectId:"+objectId);
                // A schema parameter named id, when present, takes precedence over the objectId
                // extra.
                String idString = AppUtils.getSchemaString(getIntent(),"id");
                if (!TextUtils.isEmpty(idString)) {
                    objectId = idString;
                }
                // Cloud lookup; showData runs only when it returns a work.
                getRemoteWork(objectId);
            } else {
                getWorks(workid);
            }
        } else {
            showData();
        }
    }

    /**
     * A new intent reuses this instance and only goes through handleQuickApp; the displayed work
     * is not reloaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.i(TAG,"onNewIntent");
        handleQuickApp(intent);
    }

    private boolean handleQuickApp(Intent intent){
        return false;
    }

    /**
     * Passes the object id under the key workId to the getWorkById cloud function; the callback
     * stores the result and runs showData.
     */
    private void getRemoteWork(String objectId){
        Map<String,Object> data = new HashMap<>();
        data.put("workId",objectId);
        // A null result or an error leaves the screen unfilled and shows a short message.
        AVCloudApiUtils.rpcFunctionInBackground("getWorkById", data, new FunctionCallback<Works>() {
            @Override
            public void done(Works object, AVException e) {
                if (object != null) {
                    workItem = object;
                    showData();
                } else {
                    ToastUtils.shortShowToast("加载失败，请重试");
                }
            }
        });
    }

    /**
     * Layout for the bottom translation tab: reserves a 40dp bottom margin under the scroll view,
     * sets a 10dp right margin on the add button, shows the audio button and looks up botTabRel,
     * which fillTransContent and onKeyDown need.
     */
    private void initTab2() {
        RelativeLayout.LayoutParams poSplp = (RelativeLayout.LayoutParams) poScr.getLayoutParams();
        int pot = ScreenUtils.dip2px(this, 40);
        poSplp.bottomMargin = pot;
        RelativeLayout.LayoutParams addlp = (RelativeLayout.LayoutParams) addPost.getLayoutParams();
        int mr = ScreenUtils.dip2px(this, 10);
        addlp.rightMargin = mr;

        botTabRel = (RelativeLayout) findViewById(R.id.botTabRel);
        audioBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Layout for the top translation tab: no bottom margin under the scroll view, the add button
     * gets its own background and a 15dp bottom margin, and the audio button is hidden. botTabRel
     * stays unset on this path.
     */
    private void initTab() {
        RelativeLayout.LayoutParams poSplp = (RelativeLayout.LayoutParams) poScr.getLayoutParams();
        int pot = ScreenUtils.dip2px(this, 0);
        poSplp.bottomMargin = pot;
        addPost.setBackgroundResource(R.drawable.add_post_bg);
        RelativeLayout.LayoutParams addlp = (RelativeLayout.LayoutParams) addPost.getLayoutParams();
        int mr = ScreenUtils.dip2px(this, 15);
        addlp.bottomMargin = mr;
        audioBtn.setVisibility(View.GONE);
    }

    /**
     * Looks the work up in the local database on a background thread, then on the UI thread either
     * shows it or falls back to the getWorkByLocalId cloud function keyed by workLocalId. Unlike
     * getRemoteWork, a null cloud reply shows no message and the screen stays unfilled.
     */
    private void getWorks(final int workId) {
        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                CollectionKindListDao kindListDao = new CollectionKindListDao(PoetryDetailAct.this);
                // The int id is turned into a string key for the lookup, and the shared field is
                // assigned here on the background thread; onPostExecute reads it afterwards on the
                // UI thread.
                workItem = kindListDao.getWorksById(workId + "");
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (workItem == null) {
                    Map<String,Object> data = new HashMap<>();
                    data.put("workLocalId",workId);
                    AVCloudApiUtils.rpcFunctionInBackground("getWorkByLocalId", data, new FunctionCallback<Works>() {
                        @Override
                        public void done(Works object, AVException e) {
                            if (object != null) {
                                workItem = object;
                                showData();
                            }
                        }
                    });
                } else {
                    showData();
                }
            }
        };
        task.execute();
    }

    /**
     * Attaches text selection with action handles to the poem content. It must run after showData
     * has looked up workContent; before that the guard returns without installing anything.
     */
    private void initSelected() {
        if (workContent == null) {
            return;
        }
        OnSelectListener selectListener = new OnSelectListener() {
            @Override
            public void onTextSelected(final CharSequence content) {
            }

            @Override
            public void onExcerptClicked(CharSequence content) {
                // Saving an excerpt needs a signed-in user; otherwise the login screen opens and
                // nothing is saved.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(PoetryDetailAct.this, LoginActivity.class));
                    return;
                }
                // Stores the selection as an OriginalWork cloud object with an empty title and the
                // work's author, and only after the save succeeds opens QuotesAct with a Review
                // carrying the same author and quote.
                final AVObject originalWork = new AVObject("OriginalWork");
                originalWork.put("user", AVUser.getCurrentUser());
                originalWork.put("title", "");
                originalWork.put("content", content);
                originalWork.put("author", workItem.getAuthor());
                AVCloudApiUtils.saveInBackground(originalWork,new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            Review review = new Review();
                            review.setAuthor(workItem.getAuthor());
                            review.setQuote((String) content);
                            Intent intent = new Intent(PoetryDetailAct.this, QuotesAct.class);
                            intent.putExtra(QuotesAct.class.getSimpleName(), review);
                            startActivity(intent);
                        } else {
                            DialogFactory.hintDialog(PoetryDetailAct.this, "制作失败，请重试");
                        }
                    }
                });
            }

            @Override
            public void onWriteNote(CharSequence content) {
                if (content == null) {
                    return;
                }
                // Opens the note editor with the selection as content, a fixed channel id and
                // flags asking for the work to be shown and required and for images to be neither
                // shown nor required.
                Intent intent = new Intent(PoetryDetailAct.this, NormalWriteActivity.class);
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
                // Passes only the selection with false; handPractice in the menu passes the whole
                // content with true.
                ActivityRouterUtils.goHandWritingAct(PoetryDetailAct.this, (String) content, false);
            }

            @Override
            public void onSearch(CharSequence content) {
                if (content == null) {
                    return;
                }
                // Multi-character selections use the first search URL and a single character the
                // second; in both the text is percent-encoded by Uri.encode before it is appended
                // after wd=.
                String url = "http://www.baidu.com/s?wd=" + Uri.encode(content.toString());
                if (content.length() == 1) {
                    url = "http://hanyu.baidu.com/zici/s?wd=" + Uri.encode(content.toString());
                }
                ActivityRouterUtils.goWebActivity(PoetryDetailAct.this, url, null);
            }
        };
        mSelectableTextHelper = new SelectableTextHelper.Builder(workContent)
                .setSelectedColor(getResources().getColor(R.color.selected_blue))
                .setCursorHandleSizeInDp(20)
                .setCursorHandleColor(getResources().getColor(R.color.cursor_handle_color))
                .build();
        mSelectableTextHelper.setSelectListener(selectListener);
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 是否登录，如果登录了就判断是否收藏了该诗
     */
    private void loadCollection() {
        // Without a signed-in user or a work there is nothing to check, and the collect icon keeps
        // whatever it shows.
        if (AVUser.getCurrentUser() == null || workItem == null) {
            return;
        }
       Map data = new HashMap<String, Object>();
       data.put("userId",AVUser.getCurrentUser().getObjectId());
       data.put("workId",workItem.getObjectId());
       // checkLikeWork replies with a map whose liked flag sets both the field and the icon; an
       // error or null reply shows the uncollected icon but leaves liked as it was.
       AVCloudApiUtils.callFunctionInBackground("checkLikeWork",data,new FunctionCallback<Object>() {
           @Override
           public void done(Object object, AVException e) {
               if (e == null && object != null) {
                   Map<String,Object> resultMap  = (Map<String,Object>)object;
                   liked = (Boolean) resultMap.get("liked");
                   if (liked) {
                       collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                   }else{
                       collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                   }
               } else {
                   collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
               }
           }
       });
    }

    /**
     * 收藏或取消收藏该诗
     */
    private void addCollection() {
        // Both directions need a signed-in user; without one the login screen opens.
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // liked is only the last known state, so the choice follows the most recent reply from
        // checkLikeWork, likeWork or unlikeWork.
        if (liked) {
            cancleCollect();
        } else {
            collect();
        }
    }

    private void initActionBarBackTitle() {
        backTitle.setText(getResources().getText(R.string.comeback));
    }


    public void showAuthor(View view) {
        goAuthor();
    }

    /**
     * Does nothing unless the work has an author object; its object id is what PoetryAuthorAct
     * receives.
     */
    private void goAuthor() {
        if (workItem == null || workItem.getAVObject("author") == null) {
            return;
        }
        Intent intent = new Intent(PoetryDetailAct.this, PoetryAuthorAct.class);
        intent.putExtra("authorId", workItem.getAVObject("author").getObjectId());
        startActivity(intent);
    }

    public void openNoteAndWriting(View view) {
        openPost("");
    }

    public void openAudio(View view) {
        openPost("56ebd9e57db2a20052ff4c96");
    }

    /**
     * channelId is forwarded unchanged, so openNoteAndWriting sends an empty string and openAudio
     * a fixed id, the same one openRecordActivity receives from the audio button.
     */
    public void openPost(String channelId) {
        if (workItem == null) {
            return;
        }
        Intent intent = new Intent(PoetryDetailAct.this, CommentKindsActivity.class);
        intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
        intent.putExtra("channelId", channelId);
        // workItem must be set.
        intent.putExtra(Works.class.getSimpleName(), workItem.toString());
        startActivity(intent);
    }

    /**
     * Login is checked before the work, so a signed-out user goes to login even while the work is
     * still loading.
     */
    public void doShare(View v) {
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (workItem == null) {
            return;
        }
        startActivity(new Intent(this, PoetryShareActivity.class).putExtra("works", workItem.toString()));
    }

    /**
     * Builds the options dialog with the current liked state and router data of local work id, the
     * review passage and the constant 1; each listener callback below acts back on this activity.
     */
    public void openMenu(View v) {
        if (workItem == null) {
            return;
        }
        PoetryMenuDialog dialog = new PoetryMenuDialog(this, workItem,liked);
        dialog.setRouterData(workItem.getLocalWorkId(), reviewCon, 1);
        dialog.setPoetryListener(new PoetryMenuDialog.PoetryDialogListener() {
            @Override
            public void changeFont() {
                // The completion listener is registered on the shared downloader before changeFont
                // starts it, so both checkComplete and loadComplete reinitialise the app-wide
                // poetry typeface and reapply fonts and sizes through setWorkFont.
                TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention(){

                    @Override
                    public void checkComplete() {
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        setWorkFont();
                    }

                    @Override
                    public void loadComplete() {
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        setWorkFont();
                    }
                });
                TextFontDownloader.getInstance().changeFont(PoetryDetailAct.this,true);

            }

            @Override
            public void changesize(int size) {
                // The chosen size is applied as given; only -1 makes changeTxtSize load the saved
                // size instead.
                changeTxtSize(size);
            }

            @Override
            public void changeBg() {
                // Background and share screens receive the work string under the key works, not
                // under the Works class name used elsewhere.
                startActivity(new Intent(PoetryDetailAct.this, PoetryBgActivity.class)
                        .putExtra("works", workItem.toString()));
            }

            @Override
            public void allList() {
                startActivity(new Intent(PoetryDetailAct.this, PostSubListActivity.class).
                        putExtra("type", 1));
            }

            @Override
            public void addList() {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(PoetryDetailAct.this, LoginActivity.class));
                    return;
                }
                // The panel views are only looked up by initPoetryList, which skips all setup for
                // a signed-out user; a user who signed in after showData gets them set up here.
                if (plrel == null || plline == null) {
                    initPoetryList();
                }
                // Shows the panel and slides the list in with window_in; hidePlist reverses this.
                plrel.setVisibility(View.VISIBLE);
                Animation myAni = AnimationUtils.loadAnimation(PoetryDetailAct.this, R.anim.window_in);
                plline.startAnimation(myAni);
            }

            @Override
            public void commitErr() {
                if (workItem == null) {
                    return;
                }
                Intent intent = new Intent(PoetryDetailAct.this,WorkErrataListActivity.class);
                intent.putExtra("workId",Integer.valueOf(workItem.getLocalWorkId()));
                startActivity(intent);
            }

            @Override
            public void changeSimple() {
                //激活指定语言
                DisplayMetrics dm = getResources().getDisplayMetrics();
                Configuration conf = getResources().getConfiguration();

                // The stored preference is a two-value toggle: "1" switches to the Taiwan locale
                // and stores "2", any other value switches to simplified Chinese and stores "1".
                String language = XichuangzhuApplication.getInstance().getFanjian();

                if("1".equals(language)){
                    conf.locale = Locale.TAIWAN;
                    XichuangzhuApplication.getInstance().saveFanjian("2");
                }else{
                    conf.locale = Locale.SIMPLIFIED_CHINESE;
                    XichuangzhuApplication.getInstance().saveFanjian("1");
                }

                // updateConfiguration changes the app resources in place, and recreate rebuilds
                // this screen so its views are inflated against the new configuration.
                getResources().updateConfiguration(conf, dm);

                recreate();
            }

            @Override
            public void handPractice() {
                ActivityRouterUtils.goHandWritingAct(PoetryDetailAct.this, workItem.getContent(),true);
            }

            @Override
            public void doCollection() {
                addCollection();
            }
        });
        dialog.show();
    }

    /** 改变字体大小 */
    private void changeTxtSize(int num) {
        // A size of -1 means use the saved POETRY_TEXT_SIZE preference. Title, content, author and
        // dynasty sizes are base plus a per-field size minus 2, e.g. base 2 with the defaults
        // gives title 2+24-2 = 24 and content, author and dynasty 2+18-2 = 18; the descriptive
        // texts all share base plus ScreenUtils.getDescSize.
        int sz = num;
        if (sz == -1) {
            sz = SharedParametersService.getIntValue(PoetryDetailAct.this,SharedParametersService.POETRY_TEXT_SIZE);
        }

        int cns = sz + ScreenUtils.getDescSize();
        // These defaults apply when no font group is loaded; a font group replaces the sizes, the
        // line spacing and the margins around the dynasty line.
        int sp_wn = 24, sp_wts = 18, sp_wc = 18, top = 47, bottom = 47;
        int linesize = 11;//内容行间距
        FontGroup fontgroup = TextFontDownloader.getFontGroup();
        if (fontgroup != null) {
            L.i("font===" + fontgroup.getName() + "==" + fontgroup.getTitleSize() + "==" + fontgroup.getContentSize() + "=" + fontgroup.getIndentLineSpacing() + "==" + fontgroup.getAuthorTop(PoetryDetailAct.this) + "==" + fontgroup.getContentTop(PoetryDetailAct.this));
            sp_wn = fontgroup.getTitleSize();//诗词标题
            sp_wts = fontgroup.getAuthorSize();//作者、朝代
            linesize = fontgroup.getIndentLineSpacing();//内容行间距
            top = fontgroup.getAuthorTop(PoetryDetailAct.this);
            bottom = fontgroup.getContentTop(PoetryDetailAct.this);
            sp_wc = fontgroup.getContentSize();//诗词内容大小

        } else {
            String fontType = SharedParametersService.getStringValue(this, "FONT_GROUP_POETRY");
            // One specific saved font group id, when no FontGroup object is loaded, gets negative
            // margins in place of the default 47.
            if ("5bfff9a344d904005f8eaf50".equals(fontType)) {
                top = -30;
                bottom = -23;
            }
        }
        // Adds linesize pixels of extra spacing on top of a 1.2 line-height multiplier.
        workContent.setLineSpacing(linesize, 1.2f);//设置内容行间距
        // dynaline is found in showData, so this method must not run before showData.
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) dynaline.getLayoutParams();
        llp.topMargin = top;
        llp.bottomMargin = bottom;
        workTitle.setTextSize(sz + sp_wn - 2);
        workContent.setTextSize(sz + sp_wc - 2);
        author.setTextSize(sz + sp_wts - 2);
        dynasty.setTextSize(sz + sp_wts - 2);
        pocon.setTextSize(cns);
        authorDesc.setTextSize(cns);
        tabView.setTextSize(cns);
        tabView2.setTextSize(cns);
        appreciationView.setTextSize(cns);
    }


    /**
     * Applies the current poetry typeface to the four poem text views and then resizes from the
     * saved size, since a new font group can carry different sizes and margins.
     */
    private void setWorkFont() {
        workContent.setPoetryTypeface();
        workTitle.setPoetryTypeface();
        author.setPoetryTypeface();
        dynasty.setPoetryTypeface();
        changeTxtSize(-1);
    }


    /**
     * Fills the screen from workItem in a fixed order: tab layout and list wiring first, then the
     * poem views are looked up before setContentBold, setWorkFont and initSelected use them. It
     * also triggers the cloud calls for the note count and the collect state.
     */
    private void showData() {
        if (workItem == null) {
            return;
        }
        transLayout = SharedParametersService.getIntValue(PoetryDetailAct.this, "TRANS_LAYOUT");
        if (transLayout == 0) {
            initTab();
        } else {
            initTab2();
        }
        // initPoetryList and initAddPost only wire listeners and the list fragment, so they can
        // run before the poem views are looked up.
        initPoetryList();
        initAddPost();
        CollectionKindListDao kindListDao = new CollectionKindListDao(this);
        dynaline = (LinearLayout) findViewById(R.id.dyna_line);
        workTitle = (FontTextView) findViewById(R.id.work_title);
        dynasty = (FontTextView) findViewById(R.id.dynasty);
        author = (FontTextView) findViewById(R.id.author);
        workContent = (FontTextView) findViewById(R.id.work_content);

        // Categories and quotes come from the local database by local work id, even when the work
        // itself came from the cloud.
        collectionKindses = kindListDao.getCollectionWorksCatagory(workItem.getLocalWorkId());
        workTitle.setText(workItem.getTitle());
        // The dynasty is wrapped in square brackets, e.g. a value Tang is shown as [Tang].
        dynasty.setText("[" + workItem.getDynasty() + "]");
        author.setText(workItem.getAuthor());

        setContentBold();
        // Author text prefers the work's own description, then the local author intro; if neither
        // exists the view keeps its layout visibility.
        if (!TextUtils.isEmpty(workItem.getAuthorDesc())) {
            authorDesc.setVisibility(View.VISIBLE);
            authorDesc.setText(workItem.getAuthorDesc());
        } else if (workItem.getAVObject("author") != null) {
            LibraryDao libraryDao = new LibraryDao(this);
            Authors authors = libraryDao.getAuthorsByid(workItem.getAVObject("author").getObjectId());
            if (authors != null && authors.getIntro() != null) {
                authorDesc.setVisibility(View.VISIBLE);
                authorDesc.setText(authors.getIntro());
            }
        }
        authorLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAuthor();
            }
        });
        // A nonzero workid asks getPostsCountOfWork; otherwise the work's own post count is shown,
        // and a zero count leaves the label unchanged.
        if (workid != 0) {
            getNoteWritingCount();
        } else if (workItem.getPostCount() != 0) {//设置笔记数
            noteWritingCount.setText("" + workItem.getPostCount());
        }

        fillTransContent();
        setWorkFont();
        if (!Utils.isVip(AVUser.getCurrentUser())) {
            loadAd();
        }
        filCategoryItem(collectionKindses);
        List<Review> kindses = kindListDao.getCollectionWorksQuotes(workItem.getLocalWorkId());
        fillQuoteListContent(kindses);
        fillAudioList();
        fillPoetryList();
        // initSelected must come after workContent is found above.
        initSelected();
        // The collect icon is set only when the checkLikeWork reply arrives.
        loadCollection();
    }

    /**
     * transLayout 0 shows the top tab view; otherwise botTabRel, set by initTab2 in the same
     * showData pass, is shown and tabView2 also gets the add button. The appreciation block
     * appears only for a non-empty appreciation.
     */
    private void fillTransContent() {
        if (transLayout == 0) {
            tabView.setVisibility(View.VISIBLE);
            tabView.setData(workItem);
            tabView2.setVisibility(View.GONE);
        } else {
            botTabRel.setVisibility(View.VISIBLE);
            tabView2.setData(workItem, addPost);
            tabView.setVisibility(View.GONE);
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
     * The add button opens the create menu for this work and the audio button opens recording with
     * the fixed channel id; both read workItem at click time.
     */
    private void initAddPost() {
        addPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CreateMenuDialog(PoetryDetailAct.this, workItem).show();
            }
        });
        audioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecordActivity("56ebd9e57db2a20052ff4c96");
            }
        });
    }

    private void openRecordActivity(String channelId) {
        Intent intent = new Intent(PoetryDetailAct.this, RecordAudioActivity.class);
        intent.putExtra(Works.class.getSimpleName(), workItem.toString());
        intent.putExtra("channelId", channelId);
        startActivity(intent);
    }

    /**
     * Carriage returns are removed first, so reviewCon is matched against the stripped text. When
     * reviewCon is non-empty and found, TextTools.boldTxt marks it; an indent layout then adds a
     * leading margin and a center layout centers the text instead.
     */
    private void setContentBold() {
        if (workItem.getContent() == null) {
            return;
        }
        String content = workItem.getContent().replaceAll("\r", "");
        SpannableStringBuilder spannableStringBuilder = null;
        if (!TextUtils.isEmpty(reviewCon) && content.contains(reviewCon)) {
            spannableStringBuilder = TextTools.boldTxt(content, reviewCon);
            if (workItem != null && "indent".equals(workItem.getLayout())) {
                if (spannableStringBuilder == null) {
                    spannableStringBuilder = new SpannableStringBuilder(content);
                }
                // LeadingMarginSpan.Standard(90, 0) indents the first line of each paragraph by
                // 90px and wrapped lines by 0; spanning the whole text applies it to every
                // line-break-separated paragraph.
                spannableStringBuilder.setSpan(new LeadingMarginSpan.Standard(90, 0), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                workContent.setText(spannableStringBuilder);
            } else if (workItem != null && "center".equals(workItem.getLayout())) {
                workContent.setGravity(Gravity.CENTER);
            }
            if (spannableStringBuilder != null) {
                workContent.setText(spannableStringBuilder);
            } else {
                workContent.setText(content);
            }
        } else{
            // Without a highlight the plain text is set first and replaced by the indented span
            // only for the indent layout.
            workContent.setText(content);
            if (workItem != null && "indent".equals(workItem.getLayout())) {
                spannableStringBuilder = new SpannableStringBuilder(content);
                spannableStringBuilder.setSpan(new LeadingMarginSpan.Standard(90, 0), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                workContent.setText(spannableStringBuilder);
            } else if (workItem != null && "center".equals(workItem.getLayout())) {
                workContent.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Asks getPostsCountOfWork for this work; the reply map's count is shown only when positive. A
     * null reply, an error or a missing count fails the casts or unboxing and is caught, leaving
     * the label as it was.
     */
    private void getNoteWritingCount() {
        Map<String,Object> data = new HashMap<>();
        data.put("workId",workItem.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("getPostsCountOfWork", data, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                try{
                    Map<String,Object> resultMap = (Map<String,Object>)object;
                    int count = (Integer) resultMap.get("count");
                    L.i("count==" + count);
                    if (count > 0) {
                        noteWritingCount.setText("" + count);
                    }
                }catch (Exception exception){
                    exception.printStackTrace();
                }
            }
        });
    }

    //分类
    private void filCategoryItem(List<CollectionWorks> arrayList) {
        // A null or empty list hides the section title; otherwise old chips are removed before one
        // chip per category is added at its index, keeping positions aligned with
        // collectionKindses for onItenClick.
        if (arrayList == null || arrayList.isEmpty()) {
            categoryTitle.setVisibility(View.GONE);
        } else {
            categoryIten.removeAllViews();
            for (int i = 0; i < arrayList.size(); i++) {
                View view = LayoutInflater.from(PoetryDetailAct.this).inflate(R.layout.activity_poetry_catagory_item, null);
                TextView text = (TextView) view.findViewById(R.id.tvCatagoryName);
                text.setText(arrayList.get(i).getCollection());
                categoryIten.addChildView(view, i);
            }
            // Tapping the title stores 0 under CATA_LAYOUT and restarts MainActivity in a cleared
            // task with restartType 100.
            categoryTitle.setOnClickListener(v -> {
                SharedParametersService.saveIntValue(PoetryDetailAct.this, "CATA_LAYOUT", 0);
                Intent intent = new Intent(PoetryDetailAct.this, MainActivity.class);
                intent.putExtra("restartType",100);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            });
        }
    }





    /**
     * pos indexes collectionKindses in the order filCategoryItem added the chips; the matching
     * Collections record is loaded from the local database and handed to CatagoryListAct.
     */
    @Override
    public void onItenClick(int pos) {
        CollectionWorks collectionWorks = collectionKindses.get(pos);
        CollectionKindListDao kindListDao = new CollectionKindListDao(this);
        Collections work = kindListDao.getCollections(collectionWorks);
        Intent intent = new Intent(PoetryDetailAct.this, CatagoryListAct.class);
        intent.putExtra(Collections.class.getSimpleName(), work);
        startActivity(intent);
    }

  /**
   * The item click listener is attached even for an empty list; a tap passes the whole list and
   * the tapped position to QuoteVpActivity, and the cast requires a serializable list
   * implementation.
   */
  private void fillQuoteListContent(final List<Review> kindses) {
      quoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              Intent intent = new Intent(PoetryDetailAct.this, QuoteVpActivity.class);
              intent.putExtra("reviewList", (Serializable) kindses);
              intent.putExtra("position", position);
              startActivity(intent);
          }
      });
        if (kindses == null || kindses.isEmpty()) {
            quoteTitle.setVisibility(View.GONE);
        } else {
            CollectionWorkQuotesAdapter quotesAdapter = new CollectionWorkQuotesAdapter(this, kindses);
            quoteList.setAdapter(quotesAdapter);

            // With quotes present, tapping the title restarts MainActivity in a cleared task.
            quoteTitle.setOnClickListener(v -> {
                Intent i = new Intent(PoetryDetailAct.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            });
        }
    }



    /**
     * 音频部分
     */
    private void fillAudioList() {
        rightALine.setVisibility(View.GONE);
    }

    /**
     * Only wires navigation: the header row opens all poetry lists with type 1, as the menu's
     * allList does, and the study row opens SquareMoreActivity from topic.
     */
    private void fillPoetryList() {
        peLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PoetryDetailAct.this, PostSubListActivity.class).
                        putExtra("type", 1));
            }
        });
        studyLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PoetryDetailAct.this, SquareMoreActivity.class).putExtra("from", "topic"));
            }
        });
    }

    /**
     * Appends one tile per poetry list to peContent; each tile is a square cover of side plt with
     * the name below. plt fits three tiles after 70dp of padding, e.g. a 1080px-wide screen at
     * density 3 gives (1080 - 210) / 3 = 290px. PoetryListCallback calls this.
     */
    final void addPlist(List<PoetryList> poetryLists) {
        int plt = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 70)) / 3;
        int mr = ScreenUtils.dip2px(this, 5);
        for (final PoetryList model : poetryLists) {
            View view = View.inflate(this, R.layout.topic_itemf, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PoetryDetailAct.this, PoetryListActivity.class);
                    intent.putExtra("poetryList", model.toString());
                    intent.putExtra("isMe", false);
                    startActivity(intent);
                }
            });
            view.setTag(model);
            ImageView picture = (ImageView) view.findViewById(R.id.topic_iv);
            TextView name = (TextView) view.findViewById(R.id.topic_name);
            LinearLayout nameline = (LinearLayout) view.findViewById(R.id.topic_nameLine);
            picture.getLayoutParams().height = plt;
            picture.getLayoutParams().width = plt;
            nameline.getLayoutParams().width = plt;
            name.setText(model.getName());
            name.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.rightMargin = mr;
            peContent.addView(view, llp);
            // The cover URL gets the imageView2 suffix with plt as its width value, e.g. /w/290
            // for the screen above.
            ImageUtils.loadImage(model.getCoverimg() + "?imageView2/2/w/" + plt, picture);
        }
    }

    /**
     * 加载自己的诗单
     */
    private void initPoetryList() {
        // Returns before any setup for a signed-out user, leaving plrel and plline null; addList
        // calls this again once a user is present. The fragment receives the user in string form
        // and the work object id, and replaces whatever the container held.
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        plrel = (RelativeLayout) findViewById(R.id.po_list_Rel);
        plline = (LinearLayout) findViewById(R.id.po_list_Line);
        TextView create = (TextView) findViewById(R.id.po_create);
        poFragment = new PoetryListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user", AVUser.getCurrentUser().toString());
        poFragment.setArguments(bundle);
        poFragment.setData(workItem.getObjectId());
        try{
            // commitAllowingStateLoss lets the transaction run even after the activity state has
            // been saved, at the cost that the change may not be restored.
            getSupportFragmentManager().beginTransaction().replace(R.id.po_list_fragment, poFragment, "").commitAllowingStateLoss();
        }catch (Exception e){}

        // The create button closes the panel and asks for a name and a secret toggle; a blank name
        // after trimming only shows a prompt and creates nothing.
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plrel.setVisibility(View.GONE);
                View view = View.inflate(PoetryDetailAct.this, R.layout.ability, null);
                final EditText editText = (EditText) view.findViewById(R.id.et_poe);
                final ToggleButton toggle = (ToggleButton) view.findViewById(R.id.po_togg);
                AlertDialog ad = new AlertDialog.Builder(PoetryDetailAct.this)
                        .setTitle("新建诗单")
                        .setView(view)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                                    createList(editText.getText().toString().trim(), toggle.isChecked());
                                    dialog.dismiss();
                                } else {
                                    ToastUtils.shortShowToast("请输入诗单名");
                                }
                            }
                        })
                        .show();
                if (ScreenUtils.isTabletDevice(PoetryDetailAct.this) && ad.getWindow() != null) {
                    // 平板上将对话框宽度设为屏幕宽度的90%
                    ad.getWindow().setLayout((int)(ScreenUtils.getScreenWidth(PoetryDetailAct.this) * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
                }

            }
        });
        // Tapping the panel container closes it with the slide-out animation.
        plrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePlist();
            }
        });
    }

    /**
     * Plays window_out on the list and hides the container only when the animation ends, so the
     * slide-out stays visible; plline must already be set by initPoetryList.
     */
    public void hidePlist() {
        Animation myAni = AnimationUtils.loadAnimation(PoetryDetailAct.this, R.anim.window_out);
        myAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                plrel.setVisibility(View.GONE);
            }
        });
        plline.startAnimation(myAni);
    }

    /**
     * Sends the work object id, name and secret flag to the poetry list creation; on success the
     * fragment reloads its lists, and a failure shows the exception message when there is one.
     */
    private void createList(String name, boolean secret) {
        if (workItem == null) {
            return;
        }
        Map<String,Object> data = new HashMap<>();
        data.put("workId",workItem.getObjectId());
        data.put("name",name);
        data.put("secret",secret);
        CloudUtils.createPoetryList(data,new CloudUtils.CloudCallback<PoetryList>() {
            @Override
            public void onSuccess(PoetryList result) {
                ToastUtils.shortShowToast("加入新诗单成功");
                poFragment.getPoeList();
            }

            @Override
            public void onFail(AVException avException) {
                if (avException!=null) {
                    ToastUtils.shortShowToast(avException.getMessage());
                }
            }
        },PoetryDetailAct.this);
    }

    /**
     * Back closes overlays one at a time: first an open poetry-list panel, then an expanded bottom
     * tab, and only then the normal back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (plrel != null && (plrel.getVisibility() == View.VISIBLE)) {
                hidePlist();
                return true;
            }
            if (tabView2 != null && tabView2.isUpShow()) {
                tabView2.hideBotTab(botTabRel);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens global search only when Utils.hasLogin reports true.
     */
    public void goSearch(View v) {
        if (Utils.hasLogin(PoetryDetailAct.this)){
            startActivity(new Intent(PoetryDetailAct.this, SearchAllActivity.class));
        }
    }

    /**
     * Needs Utils.hasLogin to report true and a loaded work; the plan view is built for this work.
     */
    public void doPlan(View view) {
        if (!Utils.hasLogin(PoetryDetailAct.this)) {
            return;
        }
        if (workItem == null) {
            return;
        }
        new PoetryPlanView(PoetryDetailAct.this, workItem).show();
    }

    /**
     * 收藏
     */
    public void doCollect(View v) {
        addCollection();
    }

    /**
     * Sends likeWork for this work; the reply map carries the succeeded and existed flags read
     * below.
     */
    private void collect() {
        if (workItem == null) {
            return;
        }
        Map data = new HashMap<String,Object>();
        data.put("workId",workItem.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("likeWork",data,new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
               if (e==null&&object!=null){
                    Map<String,Object> result = (Map<String,Object>)object;
                    Boolean success = (Boolean) result.get("succeeded");
                    Boolean existed = (Boolean) result.get("existed");
                    // An existing like counts as collected, as does success. If neither flag is
                    // set nothing changes, and a missing flag throws on unboxing.
                    if (existed){
                        ToastUtils.shortShowToast("已收藏");
                    }else if (success){
                        ToastUtils.shortShowToast("收藏成功");
                    }else {
                        return;
                    }
                    collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                    liked = true;
               }
            }
        });
    }

    /**
     * Sends unlikeWork for this work; the icon and liked change only inside the reply handler.
     */
    private void cancleCollect() {
        if (workItem == null) {
            return;
        }
        Map data = new HashMap<String,Object>();
        data.put("workId",workItem.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("unlikeWork",data,new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e==null&&object!=null){
                    Map<String,Object> result = (Map<String,Object>)object;
                    Boolean success = (Boolean) result.get("succeeded");
                    // The like is cleared only when the reply reports success.
                    if (Boolean.TRUE.equals(success)) {
                        ToastUtils.shortShowToast("取消成功");
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                        liked = false;
                    }
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取广告
     */
    public void loadADTxt() {
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url("http://www.poetry-app.example/api/ads.json").build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call arg0, IOException exception) {
                L.i("ee--" + exception);
            }

            @Override
            public void onResponse(Call arg0, Response arg1) throws IOException {
                StringBuffer buffer = new StringBuffer();
                InputStream inputStream = arg1.body().byteStream();
                byte b[] = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(b)) != -1) {
                    String str = new String(b, 0, len);
                    buffer.append(str);
                }
                L.i("onResponse--" + buffer);
                PoetryDetailAct.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    private void loadAd(){

    }

}
