/*
 * A search screen that looks up authors and works as the user types, and has a second tab for
 * users. With a network connection, each query goes to a cloud function through AVCloudApiUtils.
 * Without one, LoadWorksTask reads the local DAOs in the background. Each result path compares the
 * query it ran with the shared key field before it touches the views, so only the latest text can
 * fill the lists. Results are copied into the field lists that back the adapters, up to four rows
 * per section, and a "more" row opens a fuller search screen when there are extra hits.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.MyAttentionAdapter;
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.me.SearchUserActivity;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.poetry.adapter.AuthorsAdapter;
import com.daltetec.com.xichuangzhu.poetry.adapter.WorksAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.NetworkInfoManager;
import com.daltetec.com.xichuangzhu.utils.SoftkeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.SearchHistoryView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

public class SearchAllActivity extends MyBaseActivity {
    /**
     * Set to true only when the OCR SDK returns an access token in orcInit.
     */
    private boolean orcGo=false;
    private SearchHistoryView searchHistoryView;
    private ImageView close, scan, speech;
    private TabLayout tabLayout;
    private EditText searchEditText;
    private ListView authLv;
    private RelativeLayout authRel,workRel;
    RelativeLayout userRel;
    private ListView workLv;
    private ListView userLv;
    private ScrollView poetryFrame;
    TextView emptyTV;
    private LinearLayout workLine;
    private LinearLayout authLine;
    private LinearLayout userLine;
    private LibraryDao libraryDao;
    private WorksAdapter worksAdapter;
    private AuthorsAdapter authAdapter;
    private WorksDao worksDao;
    /**
     * Backs worksAdapter and is cleared and refilled in place, never replaced. Its items are cast
     * to Works when a row is clicked.
     */
    private List<Object> workList = new ArrayList<>();
    /**
     * Backs authAdapter, and row clicks index it by position. The author callbacks declare a local
     * list with the same name, so they refer to this field as SearchAllActivity.this.authorsList.
     */
    private List<Authors> authorsList = new ArrayList<>();
    MyAttentionAdapter userAdapter;
    /**
     * Package-private so that UserSearchCallback can refill it and then notify userAdapter.
     */
    List<AVUser> userList=new ArrayList<>();
    /**
     * Set by startLoadWorksTask and cleared in onPostExecute, including when a result is dropped
     * as stale.
     */
    private boolean isLoading = false;
    /**
     * Holds the current text of the search field and is replaced on every text change. It is null
     * until the first change. Async results compare their query with it, the "more" screens
     * receive it, and onResume adds it to the history.
     */
    private String key;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for the soft keyboard to be visible as soon as the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.activity_search_all);
        // Both DAOs are created before initView, because the offline task and the author quote
        // lookup use them once typing starts.
        worksDao = new WorksDao(this);
        libraryDao = new LibraryDao(this);

        initView();
        orcInit();
    }

    private void initView() {
        emptyTV=(TextView)findViewById(R.id.empty);
        close = (ImageView) findViewById(R.id.search_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scan = (ImageView) findViewById(R.id.search_scan);
        scan.setVisibility(View.GONE);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        speech = (ImageView) findViewById(R.id.search_speech);
        speech.setVisibility(View.GONE);
        speech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpeech();
            }
        });
        poetryFrame = (ScrollView) findViewById(R.id.poetry_frame);
        tabLayout = (TabLayout) findViewById(R.id.search_tab);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        tabLayout.setSelectedTabIndicatorHeight(Utils.dip2px(this, 1));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b), getResources().getColor(R.color.app_theme_color));
        // Tab order matters: onTabSelected treats position 0 as the library panel and any other
        // position as the user panel.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.home_tab_library)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.home_user)));
        searchHistoryView = (SearchHistoryView) findViewById(R.id.search_history);
        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        authLv = (ListView) findViewById(R.id.search_list_author);
        workLv = (ListView) findViewById(R.id.search_list_work);
        userLv = (ListView) findViewById(R.id.search_list_user);
        authLine = (LinearLayout) findViewById(R.id.author_search);
        workLine = (LinearLayout) findViewById(R.id.works_search);
        userLine = (LinearLayout) findViewById(R.id.user_search);
        authRel = (RelativeLayout) findViewById(R.id.author_more);
        workRel = (RelativeLayout) findViewById(R.id.work_more);
        userRel = (RelativeLayout) findViewById(R.id.user_more);
        // Each adapter wraps the field list itself. Later updates therefore use clear/addAll
        // followed by notifyDataSetChanged, and keep the same list reference.
        worksAdapter = new WorksAdapter(this, workList);
        authAdapter = new AuthorsAdapter(this, authorsList);
        userAdapter=new MyAttentionAdapter(this,userList,false);
        authLv.setAdapter(authAdapter);
        workLv.setAdapter(worksAdapter);
        userLv.setAdapter(userAdapter);
        setSearchEditTextChangedListener();
        setOnclcikListener();
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        // The focus listener is installed in setSearchEditTextChangedListener above, before this
        // call. Gaining focus here can therefore reach it and show the keyboard.
        searchEditText.requestFocus();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows the scroll view that holds the author and work sections and hides
                // the user panel. Tab 1 runs searchUser with the current key, which may still be
                // null, and swaps the two panels.
                if(tab.getPosition()==0){
                    poetryFrame.setVisibility(View.VISIBLE);
                    userLine.setVisibility(View.GONE);
                }else{
                    searchUser(key);
                    poetryFrame.setVisibility(View.GONE);
                    userLine.setVisibility(View.VISIBLE);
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

    /**
     * Requests RECORD_AUDIO and WRITE_EXTERNAL_STORAGE through RxPermissions when the speech icon
     * is clicked. The observer's callbacks have empty bodies, so the grant result is not acted on.
     */
    private void showSpeech() {
        RxPermissions rxPermissions = new RxPermissions(SearchAllActivity.this);
        rxPermissions
                .request(Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean value) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void setOnclcikListener() {
        searchHistoryView.setOnClickHistory(new SearchHistoryView.ClickHistoryListener() {
            @Override
            public void clickHistory(String key) {
                // Setting the text fires onTextChanged, which runs the search. The selection call
                // then moves the cursor to the end of the restored text.
                if (key == null) {
                    return;
                }
                searchEditText.setText(key);
                searchEditText.setSelection(key.length());
            }
        });
        authRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each "more" row passes the current key under "search". The author and work
                // screens also get a "type" extra, "author" or "work", while the user screen gets
                // only the key.
                Intent authorsIntent = new Intent(SearchAllActivity.this, SearchAuthorActivity.class);
                authorsIntent.putExtra("type", "author");
                authorsIntent.putExtra("search", key);
                startActivity(authorsIntent);
            }
        });
        workRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent worksIntent = new Intent(SearchAllActivity.this, SearchActivity.class);
                worksIntent.putExtra("type", "work");
                worksIntent.putExtra("search", key);
                startActivity(worksIntent);
            }
        });
        userRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userIntent = new Intent(SearchAllActivity.this, SearchUserActivity.class);
                userIntent.putExtra("search", key);
                startActivity(userIntent);
            }
        });
        authLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detailIntent = new Intent(SearchAllActivity.this, PoetryAuthorAct.class);
                // The position maps directly to authorsList because authAdapter is built on that
                // same list, which holds at most four entries.
                detailIntent.putExtra("authorId", authorsList.get(position).getObjectId());
                startActivity(detailIntent);
            }
        });
        workLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Works works = (Works) parent.getItemAtPosition(position);
                Intent intent;
                // A stored TRANS_LAYOUT value of 2 opens PoetryDetSecActivity, and any other
                // value, including an unset one, opens PoetryDetailAct.
                if (SharedParametersService.getIntValue(SearchAllActivity.this, "TRANS_LAYOUT") == 2) {
                    intent = new Intent(SearchAllActivity.this, PoetryDetSecActivity.class);
                } else {
                    intent = new Intent(SearchAllActivity.this, PoetryDetailAct.class);
                }
                // The "from" extra carries SearchActivity's simple name, and the work is
                // identified by its local id rather than a cloud id.
                intent.putExtra("from", SearchActivity.class.getSimpleName());
                intent.putExtra("workId", works.getLocalWorkId());
                startActivity(intent);
            }
        });
        userLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

    }

    private void setSearchEditTextChangedListener() {
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                L.i("focus--"+hasFocus);
                // Only gaining focus shows the keyboard. Losing focus is logged and nothing else
                // happens.
                if (!hasFocus){
                    return;
                }
                SoftkeyboardUtils.showSoftWareInput(searchEditText);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke that leaves text starts new author and work searches with no
                // debounce or cancellation; replies for a query that is no longer current are
                // ignored.
                key = s.toString();
                // Empty text shows and refreshes the search history. The author and work lists
                // keep whatever they last showed.
                if (TextUtils.isEmpty(key)) {

                    searchHistoryView.setVisibility(View.VISIBLE);
                    searchHistoryView.updataHistory();
                } else {
                    searchHistoryView.setVisibility(View.GONE);

                    // offline: fall back to the local database
                    if (!NetworkInfoManager.isNetworkAvailable(SearchAllActivity.this)) {
                        new LoadWorksTask("author").startLoadWorksTask(key);
                    }else{
                        searchAuthors(key);
                    }
                    if (!NetworkInfoManager.isNetworkAvailable(SearchAllActivity.this)) {
                        new LoadWorksTask("work").startLoadWorksTask(key);
                    }else{
                        searchWorks(key);
                    }
                    // Users are searched on each keystroke only while the user panel is visible.
                    // Otherwise the search waits until that tab is selected.
                    if(userLine.getVisibility()== View.VISIBLE){
                        searchUser(key);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Converts the query by the app's Chinese-script setting before calling the cloud function. If
     * getFanjian() is "1", the query goes traditional to simplified with tr "0". Otherwise it goes
     * simplified to traditional with tr "1". If the converter throws IOException, q stays as the
     * raw key1 and tr stays "0", because tr is only reassigned after the conversion succeeds.
     */
    private void searchAuthors(String key1) {
        if (TextUtils.isEmpty(key1))
            return;
        String q = key1;
        String tr = "0";
        try {
            if (XichuangzhuApplication.getInstance().getFanjian().equals("1")) {
                q = JChineseConvertor.getInstance().t2s(key1);
                tr = "0";
            } else {
                q = JChineseConvertor.getInstance().s2t(key1);
                tr = "1";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("q", q);
        params.put("tr", tr);
        AVCloudApiUtils.rpcFunctionInBackground("searchAuthors", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, AVException e) {
                // key1 is the query this call was made for and is never empty here, so equals is
                // safe even while the field key is still null.
                if (!key1.equals(key)) {
                    return;
                }
                // A Map reply, or no reply at all, is treated as "no match"; it shows a toast and
                // hides the author section.
                if (result instanceof Map || result == null) {
                    authLine.setVisibility(View.GONE);
                    ToastUtils.shortShowToast("未搜索到相关文学家");
                } else if (e == null && result != null) {

                    List<Authors> authorsList = (List<Authors>) result;
                    if (authorsList != null && authorsList.size() > 0) {
                        for (Authors authors : authorsList) {
                            // Quotes for each author come from the local library database, not
                            // from the cloud reply.
                            authors.setQuotes(libraryDao.getQuotesByAuthor(authors));
                        }
                        authLine.setVisibility(View.VISIBLE);
                        SearchAllActivity.this.authorsList.clear();
                        // The list is trimmed to four rows. For example, 7 matches show the first
                        // 4 with the "more" row visible, while 3 matches show all 3 with it
                        // hidden.
                        if (authorsList.size() > 4) {
                            authRel.setVisibility(View.VISIBLE);
                            SearchAllActivity.this.authorsList.addAll(authorsList.subList(0, 4));
                        } else {
                            authRel.setVisibility(View.GONE);
                            SearchAllActivity.this.authorsList.addAll(authorsList);
                        }
                        // The adapter is given the current key, which matches the query that
                        // produced these results.
                        authAdapter.setKey(key);
                        authAdapter.notifyDataSetChanged();
                    } else {
                        authLine.setVisibility(View.GONE);

                    }
                } else {
                    authLine.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Works the same way as searchAuthors: the same script conversion, the same stale-reply check
     * and the same four-row trim. It calls the cloud function "searchWorks4" with the query under
     * "keyword" instead of "q".
     */
    private void searchWorks(String key1) {
        if (TextUtils.isEmpty(key1))
            return;
        String q = key1;
        String tr = "0";
        try {
            if (XichuangzhuApplication.getInstance().getFanjian().equals("1")) {
                q = JChineseConvertor.getInstance().t2s(key1);
                tr = "0";
            } else {
                q = JChineseConvertor.getInstance().s2t(key1);
                tr = "1";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("keyword",q);
        params.put("tr",tr);
        AVCloudApiUtils.rpcFunctionInBackground("searchWorks4", params, new FunctionCallback<List<Map>>() {
            @Override
            public void done(List<Map> objects, AVException e) {
                L.i("sear--"+objects);
                if (!key1.equals(key)) {
                    return;
                }
                // On a Map or null reply this branch only shows a toast and leaves workLine's
                // visibility unchanged, whereas the author branch also hides its section.
                if (objects instanceof Map || objects == null) {
                    ToastUtils.shortShowToast("未搜索到相关作品");
                } else if (e == null && objects != null) {
                    // Works.mapToWorks turns each map in the reply into a Works before the trim to
                    // four.
                    List<Works> worksList = Works.mapToWorks(objects);
                    if (worksList != null && worksList.size() > 0) {
                        workLine.setVisibility(View.VISIBLE);
                        workList.clear();
                        if (worksList.size() > 4) {
                            workRel.setVisibility(View.VISIBLE);
                            workList.addAll(worksList.subList(0, 4));
                        } else {
                            workRel.setVisibility(View.GONE);
                            workList.addAll(worksList);
                        }
                        worksAdapter.setKey(key);
                        worksAdapter.notifyDataSetChanged();
                    } else {
                        workLine.setVisibility(View.GONE);
                    }
                } else {
                    workLine.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adds the current query to the search history each time the screen resumes with text, for
        // example on return from a detail or "more" screen. On the first resume key is still null,
        // so nothing is added.
        if (!TextUtils.isEmpty(key)) {
            searchHistoryView.addToHistory(key);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    // 初始化ocr
    private void orcInit() {
        try {
            OCR.getInstance(SearchAllActivity.this).initAccessToken(new OnResultListener<AccessToken>() {
                @Override
                public void onResult(AccessToken result) {
                    // 调用成功，返回AccessToken对象
                    result.getAccessToken();
                    L.i("result==" + result);
                    orcGo = true;
                }

                @Override
                public void onError(OCRError error) {
                    // 调用失败
                    L.i("error==" + error);
                }
            }, getApplicationContext());
        } catch (Exception ignore) {

        }
    }


    /**
     * Offline lookup for one section. A type of "author" queries authors and quotes from
     * LibraryDao, and any other type queries WorksDao. An AsyncTask can be executed only once, so
     * the text listener creates a new instance for each keystroke and section.
     */
    class LoadWorksTask extends AsyncTask<String, Integer, List> {
        private String type;
        private String search;

        public LoadWorksTask(String type) {
            this.type = type;
        }

        public void startLoadWorksTask(String search) {
            // Must be called on the main thread, because execute requires it. onPostExecute then
            // also runs there and can touch the views.
            isLoading = true;

            execute(search);
        }

        @Override
        protected List doInBackground(String... params) {
            // The query is kept on the task so that onPostExecute can compare it with the current
            // key.
            search = params[0];
            if ("author".equals(type)) {
                // Five rows are fetched, one more than the four shown, so that a fifth match can
                // reveal the "more" row.
                List<Authors> authorsList = libraryDao.getAuthorsOrderByDynastyLimit(search, 0, 5);
                if (authorsList == null) {
                    return null;
                }
                for (Authors authors : authorsList) {
                    authors.setQuotes(libraryDao.getQuotesByAuthor(authors));
                }
                return authorsList;
            } else {
                return worksDao.searchWorks(search, 0, 5);
            }
        }

        @Override
        protected void onPostExecute(List list) {
            // TextUtils.equals accepts nulls, so a result is dropped cleanly even when key has
            // been changed or cleared meanwhile.
            if (!TextUtils.equals(search, key)) {
                isLoading = false;
                return;
            }
            // A null or empty result hides only the section of this task's type.
            if (list == null || list.size() <= 0) {
                if ("author".equals(type)) {
                    authLine.setVisibility(View.GONE);
                } else {
                    workLine.setVisibility(View.GONE);
                }
            } else {
                if ("author".equals(type)) {
                    authLine.setVisibility(View.VISIBLE);
                    authorsList.clear();
                    // For example, 5 local matches show 4 rows and the "more" row, while 4 or
                    // fewer show them all and hide it.
                    if (list.size() > 4) {
                        authRel.setVisibility(View.VISIBLE);
                        authorsList.addAll(list.subList(0, 4));
                    } else {
                        authRel.setVisibility(View.GONE);
                        authorsList.addAll(list);
                    }
                    authAdapter.setKey(key);
                    authAdapter.notifyDataSetChanged();
                } else {
                    workLine.setVisibility(View.VISIBLE);
                    workList.clear();
                    if (list.size() > 4) {
                        workRel.setVisibility(View.VISIBLE);
                        workList.addAll(list.subList(0, 4));
                    } else {
                        workRel.setVisibility(View.GONE);
                        workList.addAll(list);
                    }
                    worksAdapter.setKey(key);
                    worksAdapter.notifyDataSetChanged();
                }
            }
            isLoading = false;
        }
    }

    private void searchUser(String search){
    }

}
