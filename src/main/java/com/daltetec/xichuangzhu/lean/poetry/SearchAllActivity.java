/*
 * Combined search screen. Each text change refills three preview sections (authors, works and
 * users), each showing at most four matches plus a "more" row when a fifth exists. Authors and
 * works come from local DAOs through two LoadWorksTask instances that each fetch up to five rows.
 * Users come from an AVQuery on username, also limited to five. Each callback shows or hides its
 * own section container and toggles that section's "more" row. The "more" rows open SearchActivity
 * or SearchUserActivity with the current key. The three results can arrive in any order, and each
 * writes only its own list and adapter.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.adapter.MyAttentionAdapter;
import com.daltetec.xichuangzhu.lean.dao.LibraryDao;
import com.daltetec.xichuangzhu.lean.dao.WorksDao;
import com.daltetec.xichuangzhu.lean.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.lean.me.SearchUserActivity;
import com.daltetec.xichuangzhu.lean.model.Authors;
import com.daltetec.xichuangzhu.lean.poetry.adapter.WorksAdapter;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.L;
import com.daltetec.xichuangzhu.lean.utils.SoftkeyboardUtils;
import com.daltetec.xichuangzhu.lean.widget.AutoClearEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchAllActivity extends XCZBaseFragmentActivity {

    private ListView authLv, workLv, userLv;
    private WorksAdapter worksAdapter;
    private WorksAdapter authAdapter;
    private MyAttentionAdapter userAdapter;
    private List<Works> workList = new ArrayList<>();
    /**
     * Author rows converted to Works for display in authLv; holds at most four entries.
     */
    private List<Works> authworkList = new ArrayList<>();
    /**
     * Overwritten on the worker thread by each author task with up to five authors before they are
     * converted to rows.
     */
    private List<Authors> authorsList = new ArrayList<>();
    /**
     * Up to four users shown in userLv. The item tap reads it by position, so it must stay in step
     * with what the adapter displays.
     */
    private List<AVUser> userList = new ArrayList<>();


    private AutoClearEditText searchEditText;
    /**
     * Latest text of the search box, used for highlighting in the adapters and handed to the
     * "more" screens.
     */
    private String key;
    private boolean isLoading = false;
    /**
     * Whole-section containers, hidden when their lookup finds nothing.
     */
    private LinearLayout authLine, workLine, userLine;
    /**
     * The "more" rows, visible only when a lookup returned a fifth match.
     */
    private RelativeLayout authRel, workRel, userRel;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all);
        queue = Volley.newRequestQueue(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    private void initView() {
        searchEditText = (AutoClearEditText) findViewById(R.id.search_edit_text);
        // Focus is requested before setSearchEditTextChangedListener attaches the focus listener,
        // so that listener is not in place for this first focus.
        searchEditText.requestFocus();

        authLv = (ListView) findViewById(R.id.search_list_author);
        workLv = (ListView) findViewById(R.id.search_list_work);
        userLv = (ListView) findViewById(R.id.search_list_user);

        authLine = (LinearLayout) findViewById(R.id.author_search);
        workLine = (LinearLayout) findViewById(R.id.works_search);
        userLine = (LinearLayout) findViewById(R.id.user_search);

        authRel = (RelativeLayout) findViewById(R.id.author_more);
        workRel = (RelativeLayout) findViewById(R.id.work_more);
        userRel = (RelativeLayout) findViewById(R.id.user_more);

        worksAdapter = new WorksAdapter(this, workList);
        authAdapter = new WorksAdapter(this, authworkList);
        userAdapter = new MyAttentionAdapter(this, userList);

        authLv.setAdapter(authAdapter);
        workLv.setAdapter(worksAdapter);
        userLv.setAdapter(userAdapter);

        setSearchEditTextChangedListener();
        setOnclcikListener();
    }

    private void setOnclcikListener() {
        authRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full paged author search, which prefills its box with key and loads
                // page 1 itself.
                Intent intent = new Intent(SearchAllActivity.this, SearchActivity.class);
                intent.putExtra("type", "author");
                intent.putExtra("search", key);
                startActivity(intent);
            }
        });
        workRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchAllActivity.this, SearchActivity.class);
                // SearchActivity treats only "author" and "writework" specially, so "work" gets
                // its works search.
                intent.putExtra("type", "work");
                intent.putExtra("search", key);
                startActivity(intent);
            }
        });
        userRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchAllActivity.this, SearchUserActivity.class);
                intent.putExtra("search", key);
                startActivity(intent);
            }
        });

        authLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Author rows carry the author id in author_id, which is enough for
                // PoetryAuthorAct to open the author.
                Works works = (Works) parent.getItemAtPosition(position);
                Intent intent = new Intent(SearchAllActivity.this, PoetryAuthorAct.class);
                intent.putExtra(Works.class.getSimpleName(), works);
                startActivity(intent);
            }
        });
        workLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Works works = (Works) parent.getItemAtPosition(position);
                Intent intent;

                // A stored TRANS_LAYOUT of 2 selects PoetryDetSecActivity; otherwise
                // PoetryDetailAct is used, the same choice SearchActivity makes.
                if (SharedParametersService.getIntValue(SearchAllActivity.this, "TRANS_LAYOUT") == 2) {
                    intent = new Intent(SearchAllActivity.this, PoetryDetSecActivity.class);
                } else {
                    intent = new Intent(SearchAllActivity.this, PoetryDetailAct.class);
                }
                // The "from" value is the same one SearchActivity sends, so the detail screens
                // treat both search screens alike.
                intent.putExtra("from", SearchActivity.class.getSimpleName());
                intent.putExtra("workitem", works);
                startActivity(intent);
            }
        });
        userLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AVUser currentUser = AVUser.getCurrentUser();
                String userid = null;
                // Falling back to an empty id when nobody is signed in keeps the equals call below
                // from running on null.
                if (currentUser != null) {
                    userid = currentUser.getObjectId();
                } else {
                    userid = "";
                }
                String attUserId = userList.get(position).getObjectId();

                Intent intent = new Intent(SearchAllActivity.this, MyHomePageActivity.class);
                intent.putExtra("back", "返回");
                intent.putExtra("user", (Parcelable) userList.get(position));
                // The flag is true only when the tapped user is the signed-in user.
                intent.putExtra("flag", userid.equals(attUserId) ? true : false);
                startActivity(intent);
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

            // Each text change starts two independent tasks, one for authors and one for works,
            // and a user search. They run in any order and update separate sections.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The previous lookups are not cancelled. Each section shows whichever of its
                // lookups finished last.
                key = s.toString();
                new LoadWorksTask("author").startLoadWorksTask(key);
                new LoadWorksTask("work").startLoadWorksTask(key);
                searchUser(key);
            }
        });
    }


    private void searchWorks(String text) {
        if (TextUtils.isEmpty(text))
            return;
        String url = "http://admin.example/work/full_text_search?q=" + text + "&tr=0";

        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            List<Works> worksList = JSON.parseArray(response, Works.class);
                            L.i("resp---" + worksList.size());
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

                        } catch (Exception e) {
                            workLine.setVisibility(View.GONE);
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
     * 按用户名搜索用户
     */
    private void searchUser(String text) {
        AVQuery<AVUser> avQuery = AVQuery.getQuery(AVUser.class);
        avQuery.whereContains("username", text);
        avQuery.limit(5);
        avQuery.findInBackground(new FindCallback<AVUser>() {
            @Override
            public void done(List<AVUser> list, AVException e) {
                if (list != null && list.size() > 0) {
                    userLine.setVisibility(View.VISIBLE);
                    userList.clear();
                    if (list.size() > 4) {
                        userRel.setVisibility(View.VISIBLE);
                        userList.addAll(list.subList(0, 4));
                    } else {
                        userRel.setVisibility(View.GONE);
                        userList.addAll(list);
                    }
                    userAdapter.notifyDataSetChanged();
                } else {
                    userLine.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 异步加载任务数据
     */
    class LoadWorksTask extends AsyncTask<String, Integer, List<Works>> {

        /**
         * The term passed to execute.
         */
        private String search;
        /**
         * "author" runs the author lookup and fills the author section; any other value runs the
         * works lookup.
         */
        private String type;
        private WorksDao worksDao;
        /**
         * Created in startLoadWorksTask on the UI thread and used only inside doInBackground.
         */
        private LibraryDao libraryDao;

        public LoadWorksTask(String type) {
            this.type = type;
        }

        /**
         * Each instance can be executed only once, which is why every text change constructs two
         * new tasks.
         */
        public void startLoadWorksTask(String item) {
            isLoading = true;
            //初始化
            worksDao = new WorksDao(SearchAllActivity.this);
            libraryDao = new LibraryDao(SearchAllActivity.this);
            //开始执行异步线程
            execute(item);
        }

        @Override
        protected List<Works> doInBackground(String... params) {
            search = params[0];

            List<Works> worksList = new ArrayList<>();
            if ("author".equals(type)) {
                // Offset 0 and limit 5: one row more than the section shows, so a fifth row
                // signals that "more" should appear.
                authorsList = libraryDao.getAuthorsOrderByDynastyLimit(search, 0, 5);
                if (authorsList == null)
                    return worksList;
                for (Authors authors : authorsList) {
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
                // The same five-row limit applies to works; a null list from the DAO hides the
                // works section.
                worksList = worksDao.getWorks(search, 0, 5);
            }
            return worksList;
        }

        @Override
        protected void onPostExecute(List<Works> worksList) {
            // Example: five rows give four shown plus a visible "more" row. Two rows are shown in
            // full with "more" hidden. Zero or null hide the whole section.
            if (worksList != null && worksList.size() > 0) {
                if ("author".equals(type)) {
                    authLine.setVisibility(View.VISIBLE);
                    authworkList.clear();
                    if (worksList.size() > 4) {
                        authRel.setVisibility(View.VISIBLE);
                        authworkList.addAll(worksList.subList(0, 4));
                    } else {
                        authRel.setVisibility(View.GONE);
                        authworkList.addAll(worksList);
                    }
                    authAdapter.setKey(key);
                    authAdapter.notifyDataSetChanged();
                } else {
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
                }
            } else {
                if ("author".equals(type)) {
                    authLine.setVisibility(View.GONE);
                } else {
                    workLine.setVisibility(View.GONE);
                }
            }
            isLoading = false;
        }
    }
}
