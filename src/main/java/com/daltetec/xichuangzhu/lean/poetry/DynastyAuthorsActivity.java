/*
 * Shows a paged list of the authors of one dynasty, taken from the "dynasty" intent extra and
 * fetched from the cloud function getAuthorsByDynasty. onRefresh resets page to 1 and onLoad
 * advances it. Both call getDatas, whose callback replaces authorList for page 1 or appends to it
 * for later pages, then notifies LetterAdapter. Each fetched author is given a quote looked up
 * locally through LibraryDao before it is added. LetterAdapter and MyViewHolder read authorList
 * directly, and tapping a row opens PoetryAuthorAct with a Works that carries that author's id.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.dao.LibraryDao;
import com.daltetec.xichuangzhu.lean.model.Authors;
import com.daltetec.xichuangzhu.lean.model.Review;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;
import com.daltetec.xichuangzhu.lean.utils.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynastyAuthorsActivity extends XCZBaseFragmentActivity implements SwipeRefreshLayout.OnLoadListener, android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LetterAdapter letterAdapter;
    private List<Authors> authorList = new ArrayList<>();
    private String dynasty;
    /**
     * 1-based number of the page last requested. It is shared by onLoad, onRefresh and the request
     * callback, which compares it with the page it asked for to spot replies that are out of date.
     */
    private int page = 1;
    private LoadingDialog dialog;
    private LibraryDao libraryDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynasty_authors);
        dynasty = getIntent().getStringExtra("dynasty");
        libraryDao=new LibraryDao(this);

        ((TextView) findViewById(R.id.back_text)).setText("返回");
        ((TextView) findViewById(R.id.title_text)).setText(dynasty);

        dialog = new LoadingDialog(this);
        swipeRefreshLayout = findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();

        recyclerView = findViewById(R.id.au_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        letterAdapter = new LetterAdapter();
        recyclerView.setAdapter(letterAdapter);

        // The first page is fetched only after the swipe listeners and the adapter are set,
        // because the callback calls setRefreshing and notifyDataSetChanged on them.
        onRefresh();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }


    private void getDatas() {

        // Page 1 shows the pull-to-refresh spinner and later pages show the modal LoadingDialog.
        // The callback dismisses the dialog on every path before it branches.
        if (page == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }

        Map<String, String> params = new HashMap<>();
        params.put("dynasty", dynasty);
        params.put("page", page + "");
        final int requestPage = page;
        // The callback runs after the request returns, so onLoad or onRefresh may have changed
        // page by then. The branches use the page that was requested.
        AVCloud.rpcFunctionInBackground("getAuthorsByDynasty", params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> object, AVException e) {
                if (dialog != null)
                    dialog.dismiss();
                // A reply for a later page is dropped if page has moved on since it was sent. For
                // example, a reply for page 3 that arrives after onRefresh has set page back to 1
                // only stops the loading footer. Replies for page 1 are never dropped here.
                if (requestPage != 1 && requestPage != page) {
                    swipeRefreshLayout.setLoading(false, false);
                    return;
                }
                if (e != null) {
                    if (requestPage == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                        // The page is stepped back only if no newer onLoad has moved it on. A
                        // failed page 3 sets page back to 2, so the next onLoad asks for page 3
                        // again.
                        if (page == requestPage) page--;
                    }
                    Toast.makeText(DynastyAuthorsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A null list and an empty list are handled alike. The second argument of
                // setLoading is true on this path only, after a later page came back empty.
                if (object == null || object.size() == 0) {
                    if (requestPage == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        swipeRefreshLayout.setLoading(false, true);
                    }
                } else {
                    if (requestPage == 1) {
                        // Old rows are cleared only once page 1 returns data, so a refresh that
                        // fails or comes back empty leaves the previous list on screen.
                        authorList.clear();
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    for (AVObject avObject : object) {
                        Authors authors = new Authors();
                        // The id is kept as the string form of the integer authorId, for example
                        // 42 becomes "42". onClick later passes this string on as the Works
                        // author_id.
                        authors.setId(avObject.getInt("authorId") + "");
                        authors.setName(avObject.getString("name"));
                        // One local LibraryDao lookup is made per author. A null result is
                        // allowed, and bindData shows it as an empty remark.
                        Review review = libraryDao.getQuotesByAuthor(authors);
                        authors.setQuotes(review);
                        authorList.add(authors);
                    }
                    letterAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    public void onLoad() {
        // page is bumped before the request and is rolled back if the request fails, but not if it
        // returns nothing. The next onLoad asks for the page after that.
        page++;
        getDatas();
    }

    @Override
    public void onRefresh() {
        page = 1;
        getDatas();
    }


    class LetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_view_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((MyViewHolder) holder).bindData(position);
        }

        @Override
        public int getItemCount() {
            // The count follows authorList directly, so any change to the list must be followed by
            // notifyDataSetChanged, as the callback does.
            return authorList.size();
        }

    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView authorName;
        public TextView authorRemark;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            authorName = itemView.findViewById(R.id.author_name);
            authorRemark = itemView.findViewById(R.id.author_remark);
        }

        public void bindData(int position) {

            Authors info = authorList.get(position);

            authorName.setText(info.getName());

            Review quotes = info.getQuotes();
            // A row without a quote is set to an empty string so that a recycled view does not
            // keep the remark of the author it showed before.
            if (quotes != null)
                authorRemark.setText(quotes.getQuote());
            else
                authorRemark.setText("");
        }

        @Override
        public void onClick(View v) {
            // The row's current adapter position indexes authorList. Only the author id goes on to
            // PoetryAuthorAct, inside a new Works stored under the key
            // Works.class.getSimpleName().
            Authors authors = authorList.get(getAdapterPosition());

            Intent detailIntent = new Intent(DynastyAuthorsActivity.this, PoetryAuthorAct.class);
            Works works = new Works();
            works.setAuthor_id(authors.getId());
            detailIntent.putExtra(Works.class.getSimpleName(), works);
            startActivity(detailIntent);
        }

    }

}
