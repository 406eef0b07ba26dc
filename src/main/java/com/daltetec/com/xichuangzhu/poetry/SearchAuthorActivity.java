/*
 * Shows author search results, loading them from the local library through LibraryDao when the
 * device is offline and from the remote "searchAuthors" cloud function otherwise. Both paths write
 * into the shared workList, which AuthorsAdapter displays; the adapter is also given the current
 * key. Each edit of the search box resets paging and starts a new local load. While offline,
 * scrolling to the last row loads the next page. The isLoading and runningLoads fields stop a
 * scroll-triggered page from starting while any local load is still pending.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.poetry.adapter.AuthorsAdapter;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.NetworkInfoManager;
import com.daltetec.com.xichuangzhu.utils.SoftkeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.AutoClearEditText;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

public class SearchAuthorActivity extends MyBaseActivity {
    private AutoClearEditText searchEditText;
    private LibraryDao libraryDao;
    private AuthorsAdapter worksAdapter;
    private List<Authors> workList = new ArrayList<>();
    private ListView listView;
    private ImageView close;
    /**
     * Current search text, first taken from the "search" intent extra and then replaced on every
     * edit; it is also passed to the adapter as its key.
     */
    private String key;
    private TextView searchTitle;

    /**
     * One-based page number for local loads; a page starts at row (pageIndex - 1) * pageItem.
     */
    private int pageIndex = 1;
    /**
     * Page size for local loads: 20 for the first load in onCreate, then 30 once the user has
     * edited the search box.
     */
    private int pageItem = 20;
    /**
     * True while at least one local load is running; the scroll listener checks it so that only
     * one page request goes out at a time.
     */
    private boolean isLoading = false;
    /**
     * Number of local loads started and not yet finished; isLoading is cleared only when it is 0.
     */
    private int runningLoads = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_author);
        key = getIntent().getStringExtra("search");
        this.libraryDao = new LibraryDao(this);
        initView();
        // With no network the first page comes from the local database; otherwise the remote
        // search runs and only typing later triggers local loads.
        if (!NetworkInfoManager.isNetworkAvailable(this)) {
            SearchAuthorActivity.LoadWorksTask loadWorksTask = new SearchAuthorActivity.LoadWorksTask();
            loadWorksTask.startLoadWorksTask(key);
        }else {
            searchAuthors(key);
        }

        // Registered after initView has already set the prefilled key, so that setText does not
        // fire onTextChanged and start a second load.
        setSearchEditTextChangedListener();
    }

    private void initView() {
        close = (ImageView) findViewById(R.id.search_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEditText = (AutoClearEditText) findViewById(R.id.search_edit_text);
        searchTitle = (TextView) findViewById(R.id.search_title);
        searchEditText.setHint("搜索作者");
        searchTitle.setText("作者");
        if (!TextUtils.isEmpty(key)) {
            searchEditText.setText(key);
            // Puts the cursor after the prefilled text.
            searchEditText.setSelection(key.length());
        }
        searchEditText.requestFocus();
        listView = (ListView) findViewById(R.id.search_list_view);
        worksAdapter = new AuthorsAdapter(this, workList);
        listView.setAdapter(worksAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception while building the intent, such as a position outside workList, is
                // swallowed, so the tap does nothing.
                try {
                    Intent intent = new Intent(SearchAuthorActivity.this, PoetryAuthorAct.class);
                    intent.putExtra("authorId", workList.get(position).getObjectId());
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change hides the keyboard, not just reaching idle.
                SoftkeyboardUtils.closeSoftWareInput(SearchAuthorActivity.this);
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Paging from the local library only applies while offline
                    if (!isLoading&&!NetworkInfoManager.isNetworkAvailable(SearchAuthorActivity.this)
                            &&listView.getLastVisiblePosition() == listView.getCount() - 1) {
                        // Reaching the last row while offline and idle asks for the next page; for
                        // example pageIndex 2 with pageItem 30 reads 30 rows from offset 30.
                        pageIndex++;
                        SearchAuthorActivity.LoadWorksTask loadWorksTask = new SearchAuthorActivity.LoadWorksTask();
                        loadWorksTask.startLoadWorksTask(key);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }


    private void setSearchEditTextChangedListener() {
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hase) {
                if (!hase) {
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
                // Every keystroke starts a fresh local load from page 1 with 30 rows, whether or
                // not the network is available.
                key = s.toString();
                pageIndex = 1;
                pageItem = 30;
                SearchAuthorActivity.LoadWorksTask loadWorksTask = new SearchAuthorActivity.LoadWorksTask();
                loadWorksTask.startLoadWorksTask(key);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * A fresh instance is needed for each load, because an AsyncTask can be executed only once.
     */
    class LoadWorksTask extends AsyncTask<String, Integer, List> {

        private String search;

        public LoadWorksTask() {
            super();
        }

        /**
         * runningLoads is counted up before execute so that onPostExecute can clear isLoading only
         * after the last pending task finishes.
         */
        public void startLoadWorksTask(String key) {
            runningLoads++;
            isLoading = true;
            execute(key);
        }

        @Override
        protected List doInBackground(String... params) {
            search = params[0];
            // pageIndex and pageItem are read on the background thread when the task runs, not
            // when it was started; page 1 with 30 rows gives offset 0 and limit 30.
            List<Authors> list = libraryDao.getAuthorsOrderByDynastyLimit(search, (pageIndex - 1) * pageItem, pageItem);
            for (Authors authors : list) {
                // Attaches each author's quotes with one extra DAO query per author on the result
                // page.
                authors.setQuotes(libraryDao.getQuotesByAuthor(authors));
            }
            return list;
        }

        @Override
        protected void onPostExecute(List list) {
            if (workList != null && list != null) {
                L.i("worksize-----" + list.size());
                // Page 1 replaces the whole list; later pages are appended to what is already
                // shown.
                if(pageIndex==1){
                    workList.clear();
                    workList.addAll(list);
                    worksAdapter.notifyDataSetChanged();
                }else {
                    workList.addAll(list);
                }

                worksAdapter.setKey(key);
                worksAdapter.notifyDataSetChanged();

            }
            // Decremented on every completion, including a null result, so isLoading cannot stay
            // true after all tasks end.
            runningLoads--;
            isLoading = runningLoads > 0;

        }
    }

    /**
     * Sends the query to the cloud; the parameter shadows the key field, so the converted text is
     * used only for the request.
     */
    private void searchAuthors(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // tr stays "0" if the converter throws IOException, and the key is then sent unconverted.
        String fanjian = "0";
        try {
            String tr = "1";
            // With the fanjian setting at "1" the key is converted with t2s and tr becomes "0";
            // with any other value it is converted with s2t and tr stays "1".
            if (XichuangzhuApplication.getInstance().getFanjian().equals("1")) {
                key = JChineseConvertor.getInstance().t2s(key);
                tr = "0";
            } else {
                key = JChineseConvertor.getInstance().s2t(key);
            }
            fanjian = tr;
        } catch (IOException e) {
            e.printStackTrace();
        }

        Map<String, Object> dartsMap = new HashMap<>();
        dartsMap.put("q", key);
        dartsMap.put("tr", fanjian);
        AVCloudApiUtils.rpcFunctionInBackground("searchAuthors", dartsMap, new FunctionCallback<Object>() {

            @Override
            public void done(Object objext, AVException avException) {
                // A Map or null result is handled as "nothing found" before the exception is
                // checked; only a List result reaches the display code below.
                if (objext instanceof Map || objext == null) {
                    ToastUtils.shortShowToast("未搜索到相关文学家");
                    return;
                }
                if (avException != null || objext == null) {
                    ToastUtils.shortShowToast("未搜索到相关文学家");
                } else {
                    List<Authors> list = (List<Authors>) objext;
                    // An empty list leaves the previous results on screen; only a non-empty list
                    // replaces them.
                    if (list != null && list.size() > 0) {
                        workList.clear();
                        workList.addAll(list);
                        worksAdapter.notifyDataSetChanged();
                    }
                    // The adapter gets the unconverted text the user typed, not the converted
                    // query.
                    worksAdapter.setKey(SearchAuthorActivity.this.key);
                    worksAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
