/*
 * Shows a paged list of either authors or works that match a search term. Each page is read from
 * the local DAOs on a LoadWorksTask background thread and merged into one workList behind a
 * WorksAdapter. The "type" and "search" intent extras choose the mode and the starting term.
 * onCreate loads the first page, and an idle scroll that reaches the last row loads the next one.
 * Each task copies pageIndex and pageItem when it starts, and its onPostExecute applies the rows
 * only if the term and page still match the activity's current ones. It then advances pageIndex
 * and clears isLoading.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.dao.LibraryDao;
import com.daltetec.xichuangzhu.lean.dao.WorksDao;
import com.daltetec.xichuangzhu.lean.model.Authors;
import com.daltetec.xichuangzhu.lean.poetry.adapter.WorksAdapter;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.L;
import com.daltetec.xichuangzhu.lean.utils.SoftkeyboardUtils;
import com.daltetec.xichuangzhu.lean.widget.AutoClearEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends XCZBaseFragmentActivity {

    private ListView listView;
    private WorksAdapter worksAdapter;
    private List<Works> workList = new ArrayList<>();
    /**
     * Replaced on the worker thread by each author-mode task with the page of authors it read; the
     * rows actually shown are built from it into workList.
     */
    List<Authors> listAuthors = new ArrayList<>();

    private AutoClearEditText searchEditText;
    private TextView searchTitle;
    /**
     * Current search term: seeded from the intent, overwritten on every edit, and compared by
     * finishing tasks to decide whether their rows still apply.
     */
    private String key;
    /**
     * "author" selects author mode and "writework" makes a tap hand the work back to the caller.
     * Any other value, including null, searches works.
     */
    private String type;
    /**
     * One-based number of the next page to request. Only a task whose result is accepted
     * increments it, so a dropped task leaves it unchanged.
     */
    private int pageIndex = 1;
    /**
     * Rows per page: 20 until the user edits the text, then 30. The row offset is (pageIndex - 1)
     * * pageItem, so page 3 at 30 rows starts at row 60.
     */
    private int pageItem = 20;
    /**
     * Set whenever a task starts and cleared only by a task that passes the staleness check; while
     * set, scrolling to the bottom starts no further load.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        type = getIntent().getStringExtra("type");
        key = getIntent().getStringExtra("search");
        initView();
        if ("author".equals(type)) {
            new LoadWorksTask().startLoadWorksTask(key);
        } else {
            new LoadWorksTask().startLoadWorksTask(key);
        }
        setSearchEditTextChangedListener();
    }

    private void initView() {
        searchEditText = (AutoClearEditText) findViewById(R.id.search_edit_text);
        searchTitle = (TextView) findViewById(R.id.search_title);

        if ("author".equals(type)) {
            searchEditText.setHint("搜索文学家");
            searchTitle.setText("文学家");
        } else {
            searchEditText.setHint("搜索作品");
            searchTitle.setText("作品");
        }
        // The listeners are attached later in onCreate, so this prefill does not fire
        // onTextChanged; onCreate has already started the first load itself.
        if (!TextUtils.isEmpty(key)) {
            searchEditText.setText(key);
        }
        // The focus listener that shows the keyboard is registered after initView returns, so it
        // is not in place for this initial request.
        searchEditText.requestFocus();

        listView = (ListView) findViewById(R.id.search_list_view);
        worksAdapter = new WorksAdapter(this, workList);

        listView.setAdapter(worksAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In "writework" mode the tapped work goes back to the calling activity with
                // result code 11, and this screen closes instead of opening a detail page.
                if ("writework".equals(type)) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("work", (Works) parent.getItemAtPosition(position));
                    setResult(11, mIntent);
                    finish();
                } else {
                    if ("author".equals(type)) {
                        // Author rows are Works objects built in doInBackground, carrying the
                        // author id, so PoetryAuthorAct receives one under the Works simple class
                        // name key.
                        Works works = (Works) parent.getItemAtPosition(position);
                        Intent intent = new Intent(SearchActivity.this, PoetryAuthorAct.class);
                        intent.putExtra(Works.class.getSimpleName(), works);
                        startActivity(intent);
                    } else {
                        Works works = (Works) parent.getItemAtPosition(position);
                        Intent intent;

                        // A stored TRANS_LAYOUT of 2 opens PoetryDetSecActivity; any other value
                        // opens PoetryDetailAct. Both get the same extras.
                        if (SharedParametersService.getIntValue(SearchActivity.this, "TRANS_LAYOUT") == 2) {
                            intent = new Intent(SearchActivity.this, PoetryDetSecActivity.class);
                        } else {
                            intent = new Intent(SearchActivity.this, PoetryDetailAct.class);
                        }
                        intent.putExtra("from", SearchActivity.class.getSimpleName());
                        intent.putExtra("workitem", works);
                        startActivity(intent);
                    }
                }

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // The keyboard is closed on every scroll-state change, including the return to
                // idle.
                SoftkeyboardUtils.closeSoftWareInput(SearchActivity.this);

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
                    // The bottom row is visible when the last visible position equals count - 1.
                    // With 20 rows loaded, position 19 showing triggers a load of page pageIndex.
                    if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
                        //加载数据
                        new LoadWorksTask().startLoadWorksTask(key);
                    }
                }

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    private void setSearchEditTextChangedListener() {
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                } else {
                    //显示软键盘
                    SoftkeyboardUtils.showSoftWareInput(searchEditText);
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every keystroke restarts paging from page 1 with a fresh task. Earlier tasks still
            // in flight are ignored when they finish.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                key = s.toString();
                pageIndex = 1;
                // Once set, the larger page size stays in effect for every later scroll load in
                // this activity.
                pageItem = 30;
                new LoadWorksTask().startLoadWorksTask(key);
            }
        });
    }


    private void searchWorks(String text) {
        if (TextUtils.isEmpty(text))
            return;
        String url = "http://admin.example/work/full_text_search?q=" + text + "&tr=0";

        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            List<Works> worksList = JSON.parseArray(response, Works.class);
                            L.i("resp---" + worksList.size());
                            if (worksList != null && worksList.size() > 0) {
                                workList.clear();
                                workList.addAll(worksList);
                                worksAdapter.setKey(key);
                                worksAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            L.e("resp---" + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {

            }
        });
        queue.add(req);
    }

    /**
     * 异步加载任务数据
     */
    class LoadWorksTask extends AsyncTask<String, Integer, List<Works>> {

        /**
         * The term this task ran with, compared with key in onPostExecute.
         */
        private String search;
        /**
         * Copy of pageIndex taken at start; it gives the row offset and is matched against
         * pageIndex when the task finishes.
         */
        private int page;
        private int size;
        private WorksDao worksDao;
        private LibraryDao libraryDao;

        public LoadWorksTask() {

        }

        /**
         * An AsyncTask instance can be executed only once, so every load creates a new
         * LoadWorksTask. The DAOs are built here on the UI thread before the background work
         * begins.
         */
        public void startLoadWorksTask(String item) {
            isLoading = true;
            page = pageIndex;
            size = pageItem;
            //初始化
            worksDao = new WorksDao(SearchActivity.this);
            libraryDao = new LibraryDao(SearchActivity.this);
            //开始执行异步线程
            execute(item);
        }

        @Override
        protected List<Works> doInBackground(String... params) {
            search = params[0];

            List<Works> worksList = new ArrayList<>();

            if ("author".equals(type)) {
                // Uses the page and page size captured when the task was started.
                listAuthors = libraryDao.getAuthorsOrderByDynastyLimit(search, (page - 1) * size, size);
                // Each author becomes a Works row: the name as title, the author's quote as
                // content or an empty string, the dynasty in the author field and the id in
                // author_id. This costs one extra quote query per author.
                for (Authors authors : listAuthors) {
                    authors.setQuotes(libraryDao.getQuotesByAuthor(authors));
                    Works works = new Works();
                    works.setTitle(authors.getName());
                    if (authors.getQuotes() != null) {
                        works.setContent(authors.getQuotes().getQuote());
                    } else {
                        works.setContent("");
                    }
                    works.setAuthor(authors.getDynasty());
                    works.setAuthor_id(authors.getId());
                    worksList.add(works);
                }
            } else {
                // Works mode returns the DAO's list as is; a null result is tolerated by
                // onPostExecute.
                worksList = worksDao.getWorks(search, (page - 1) * size, size);
            }
            return worksList;
        }

        @Override
        protected void onPostExecute(List<Works> worksList) {
            // Example: the user types "ab" and then "abc". The "ab" task finishes after key is
            // "abc", so it returns here. Its rows are discarded, and pageIndex and isLoading stay
            // as the newer task needs them.
            if (!TextUtils.equals(search, key) || page != pageIndex) {
                return;
            }
            if (workList != null && worksList != null) {
                L.i("worksize-----" + worksList.size());
                // Page 1 replaces the list, so a new term never mixes with rows from the old one;
                // later pages are appended.
                if (pageIndex == 1) {
                    workList.clear();
                    workList.addAll(worksList);
                    worksAdapter.notifyDataSetChanged();
                } else {
                    workList.addAll(worksList);
                }
                worksAdapter.setKey(key);
                worksAdapter.notifyDataSetChanged();
            }
            // Advanced even when the page was null or empty, so the next bottom-of-list scroll
            // asks for the following offset.
            pageIndex++;
            isLoading = false;
        }
    }
}
