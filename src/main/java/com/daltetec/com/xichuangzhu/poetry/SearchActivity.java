/*
 * Runs a full-text search of works through a cloud function and shows the results in a list. A
 * search starts from the keyword passed in the intent, each edit of the search box, and each
 * change in the scope or kind filter. searchWorks builds the request from shared fields (key,
 * methord, kind, pageIndex, pageItem) and uses a sequence number so only the newest response
 * updates workList. Only VIP users page further by scrolling to the bottom. Non-VIP users get a
 * "vip" marker string after the results, which onResume drops once the user is VIP.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.poetry.adapter.WorksAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.SoftkeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.TextTools;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.AutoClearEditText;
import com.daltetec.com.xichuangzhu.widget.MenuPopupView;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

public class SearchActivity extends MyBaseActivity implements View.OnClickListener{

    private ImageView close;
    private AutoClearEditText searchEditText;
    private String key;

    private ListView listView;
    private LinearLayout spaceLine, typeLine;
    private TextView spaceTxt, kindTxt;

    private String[] kindList = {"全部", "诗", "词", "文", "曲", "赋"};
    /**
     * Stores the id the server expects, not the menu position; the kind menu's click handler maps
     * between the two.
     */
    private int kind = 0;  //0全部，1诗，2词，3赋，4曲，5文
    private String[] spaceList = {"全部", "标题", "正文"};
    private int space = 0;
    /**
     * Name of the cloud function that searchWorks calls; updataText sets it from space.
     */
    private String methord = "searchWorks4";
    private MenuPopupView menuPopupView;

    /**
     * Holds Works items plus, for non-VIP users, the String "vip"; item clicks skip anything that
     * is not a Works.
     */
    private List<Object> workList = new ArrayList<>();
    private WorksAdapter worksAdapter;

    private int pageIndex = 1;
    private int pageItem = 30;
    private boolean isLoading = false;
    /**
     * Bumped by every request; a response whose captured number no longer matches is ignored.
     */
    private int searchSeq = 0;
    /**
     * When "writework", a tapped work is returned to the caller instead of being opened.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        type = getIntent().getStringExtra("type");
        key = getIntent().getStringExtra("search");
        // The watcher is attached after initView, so setting the passed keyword into the box does
        // not start a second search on top of the explicit one.
        initView();
        searchWorks();
        setSearchEditTextChangedListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removes the marker added for non-VIP users if the user has become VIP while away, for
        // example after buying it from another screen.
        if (Utils.isVip(AVUser.getCurrentUser()) && workList.contains("vip")) {
            workList.remove("vip");
            worksAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        close = findViewById(R.id.search_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        spaceLine = findViewById(R.id.space_line);
        spaceTxt = findViewById(R.id.spaceTxt);
        typeLine = findViewById(R.id.type_line);
        kindTxt = findViewById(R.id.kindTxt);
        spaceLine.setOnClickListener(this);
        typeLine.setOnClickListener(this);

        searchEditText = findViewById(R.id.search_edit_text);
        searchEditText.setHint("搜索作品");

        if (!TextUtils.isEmpty(key)) {
            searchEditText.setText(key);
            searchEditText.setSelection(key.length());
        }
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();

        listView = findViewById(R.id.search_list_view);
        worksAdapter = new WorksAdapter(SearchActivity.this, workList);
        listView.setAdapter(worksAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object obj = workList.get(i);
                L.i("obj==" + obj);
                if (!(obj instanceof Works)) return;
                if ("writework".equals(type)) {
                    Intent intent = new Intent();
                    L.i("obj==" + obj.toString());
                    intent.putExtra("work", obj.toString());
                    // Hands the work's toString form back to the caller with result code 11.
                    setResult(11, intent);
                    finish();
                } else {
                    Works works = (Works) obj;
                    Intent intent;
                    // A stored TRANS_LAYOUT of 2 picks the alternate detail layout; any other
                    // value, including unset, uses PoetryDetailAct.
                    if (SharedParametersService.getIntValue(SearchActivity.this, "TRANS_LAYOUT") == 2) {
                        intent = new Intent(SearchActivity.this, PoetryDetSecActivity.class);
                    } else {
                        intent = new Intent(SearchActivity.this, PoetryDetailAct.class);
                    }
                    intent.putExtra("from", SearchActivity.class.getSimpleName());
                    intent.putExtra("workId", works.getLocalWorkId());
                    startActivity(intent);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (Utils.isVip(AVUser.getCurrentUser())) {
                    if (!listView.canScrollVertically(1)) {//到底
                        // A list shorter than the pages requested so far means the last response
                        // was partial or empty, so there is nothing more to fetch. isLoading keeps
                        // repeated onScroll calls at the bottom from starting several loads of the
                        // same page.
                        if (!isLoading && listView.getCount() >= pageIndex * pageItem) {
                            // Example: with 30 per page, page 2 loads only when at least 30 rows
                            // exist; if it brings 25, the count is 55, below 60, so paging stops.
                            pageIndex++;
                            searchWorks();
                        }
                    }
                }
            }
        });
    }

    private void setSearchEditTextChangedListener() {
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) return;
                SoftkeyboardUtils.showSoftWareInput(searchEditText);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Text that TextTools.isLetterNumber accepts starts no search and leaves the
                // previous key in place.
                if (TextTools.isLetterNumber(charSequence.toString())) return;
                key = charSequence.toString();
                // A new keyword always restarts at page 1 with 30 per page.
                pageIndex = 1;
                pageItem = 30;
                searchWorks();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.space_line:
                SoftkeyboardUtils.closeSoftWareInput(SearchActivity.this);
                List<String> texts = Arrays.asList(spaceList);
                menuPopupView = new MenuPopupView(SearchActivity.this, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The menu position is used directly as the scope index that updataText
                        // maps to a function name.
                        space = i;
                        updataText(spaceList[i], "");
                        menuPopupView.dismiss();
                    }
                }, texts);
                menuPopupView.show(spaceLine);
                break;
            case R.id.type_line:
                List<String> texts1 = Arrays.asList(kindList);
                menuPopupView = new MenuPopupView(SearchActivity.this, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The menu lists 文 at position 3 and 赋 at 5, while the server ids are
                        // swapped, so picking 文 sends 5 and 赋 sends 3; the other positions match
                        // their ids.
                        if (i == 3) kind = 5;
                        else if (i == 5) kind = 3;
                        else kind = i;
                        updataText("", kindList[i]);
                        menuPopupView.dismiss();
                    }
                }, texts1);
                menuPopupView.show(spaceLine);
                break;
        }
    }

    /**
     * Callers pass one label and an empty string for the other; the empty one leaves its TextView
     * unchanged. Any filter change restarts paging from page 1 and scrolls to the top.
     */
    private void updataText(String spaceS, String kindS) {
        if (!TextUtils.isEmpty(spaceS)) spaceTxt.setText(spaceS);
        if (!TextUtils.isEmpty(kindS)) kindTxt.setText(kindS);
        pageIndex = 1;
        pageItem = 30;
        if (space == 0) {
            methord = "searchWorks4";
        } else if (space == 1) {
            methord = "searchWorksByTitle";
        } else if (space == 2) {
            methord = "searchWorksByContent";
        }

        // Non-VIP users searching a single kind get 10 results per page instead of 30.
        if (kind != 0 && !Utils.isVip(AVUser.getCurrentUser())) {
            pageItem = 10;
        } else {
            pageItem = 30;
        }
        listView.smoothScrollToPosition(0);
        searchWorks();
    }

    private void searchWorks() {
        // An empty keyword sends nothing and leaves isLoading and searchSeq as they were.
        if (TextUtils.isEmpty(key)) return;
        isLoading = true;
        final int seq = ++searchSeq;
        // The page is captured now because pageIndex may change before the response arrives.
        final int page = pageIndex;
        String tr = "0";
        try {
            // A setting of "1" converts the keyword to simplified script and sends tr "0";
            // otherwise it converts to traditional and sends "1". The converted keyword replaces
            // key and is later given to the adapter.
            if (XichuangzhuApplication.getInstance().getFanjian().equals("1")) {
                key = JChineseConvertor.getInstance().t2s(key);
                tr = "0";
            } else {
                key = JChineseConvertor.getInstance().s2t(key);
                tr = "1";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", key);
        map.put("tr", tr);
        map.put("page", pageIndex);
        map.put("perPage", pageItem);
        // kindIds is left out for "all" so the server does not filter by kind.
        if (kind != 0) map.put("kindIds", new int[]{kind});
        AVCloudApiUtils.rpcFunctionInBackground(methord, map, new FunctionCallback<List<Map>>() {
            @Override
            public void done(List<Map> object, AVException e) {
                // Drops responses from searches superseded by a later edit or filter change; the
                // newer request's callback resets isLoading.
                if (seq != searchSeq) return;
                isLoading = false;
                // A failed call or an empty result only shows a toast on page 1; a failed later
                // page is fetched again on the next scroll, an empty one means the end was
                // reached. The list is left as it was either way.
                if (object == null || e != null) {
                    if (e != null && page > 1 && pageIndex == page) pageIndex--;
                    if (page == 1)
                        ToastUtils.shortShowToast("未搜索到相关作品");
                    return;
                }
                List<Works> works = Works.mapToWorks(object);
                if (works == null || works.size() <= 0) {
                    if (page == 1)
                        ToastUtils.shortShowToast("未搜索到相关作品");
                    return;
                }
                // Page 1 replaces the list, including any old marker, while later pages append.
                if (page == 1) workList.clear();
                workList.addAll(works);
                // Later pages are only requested by VIP users, so a non-VIP list gets one marker,
                // after the first page.
                if (!Utils.isVip(AVUser.getCurrentUser())) workList.add("vip");
                worksAdapter.setKey(key);
                worksAdapter.notifyDataSetChanged();
                if (page > 1) {
                    // Scrolls one row past the last visible one so the user sees that new rows
                    // arrived.
                    listView.smoothScrollToPosition(listView.getLastVisiblePosition() + 1);
                }
            }
        });
    }
}
