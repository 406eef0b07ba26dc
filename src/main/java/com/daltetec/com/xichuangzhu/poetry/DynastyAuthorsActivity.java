/*
 * Shows the authors of one dynasty in a paged list from the cloud function "getAuthorsByDynasty",
 * with pull-to-refresh and load-more. A single page counter is shared: refresh resets it to 1 and
 * load-more increments it before fetching. Page 1 results replace the list and later pages append
 * to it. Each author gets a quote looked up from the local LibraryDao before the list is redrawn,
 * and tapping a row opens PoetryAuthorAct with the author's id.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Review;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

public class DynastyAuthorsActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    private RecyclerView recyclerView;
    private LetterAdapter letterAdapter;
    private LibraryDao libraryDao;
    private String dynasty;
    private List<Authors> authorList = new ArrayList<>();
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * One-based page number sent to the server; it is rolled back when a load-more request fails.
     */
    private int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynasty_authors);
        dynasty = getIntent().getStringExtra("dynasty");
        libraryDao = new LibraryDao(this);
        TextView backText = findViewById(R.id.back_text);
        backText.setText("返回");
        TextView titleText = findViewById(R.id.title_text);
        titleText.setText(dynasty);
        smartRefreshLayout = findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.au_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        letterAdapter = new LetterAdapter();
        recyclerView.setAdapter(letterAdapter);
        // Triggers onRefresh, which performs the first load.
        smartRefreshLayout.autoRefresh();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page is advanced before the fetch because getDatas reads this field.
        page += 1;
        getDatas();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        getDatas();
    }

    class LetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_view_item, parent, false);
            RecyclerView.ViewHolder ViewHolder = new MyViewHolder(v);
            return ViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
            MyViewHolder holder = (MyViewHolder) h;
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return authorList.size();
        }
    }


    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView authorName;
        public TextView authorRemark;

        public MyViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            authorName = (TextView) itemView.findViewById(R.id.author_name);
            authorRemark = (TextView) itemView.findViewById(R.id.author_remark);
        }

        public void bindData(int position) {
            Authors authors = authorList.get(position);
            authorName.setText(authors.getName());
            Review quote = authors.getQuotes();
            if (quote != null) {
                authorRemark.setText(quote.getQuote());
            } else {
                authorRemark.setText("");
            }

        }

        @Override
        public void onClick(View view) {
            // Position is read at click time so it matches the current contents of authorList.
            int position = getAdapterPosition();
            Authors authors = authorList.get(position);
            Intent intent = new Intent(DynastyAuthorsActivity.this, PoetryAuthorAct.class);
            intent.putExtra("authorId", authors.getObjectId());
            startActivity(intent);
        }
    }

    private void getDatas() {
        Map<String, String> params = new HashMap<>();
        try {
            // Converts the dynasty name to simplified characters and overwrites the field, so
            // later pages reuse the converted value; if conversion fails, the original text is
            // kept.
            dynasty = JChineseConvertor.getInstance().t2s(dynasty);
        } catch (Exception e) {

        }
        params.put("dynasty", dynasty);
        // Sent as a string because the params map holds only strings.
        params.put("page", page + "");
        AVCloudApiUtils.rpcFunctionInBackground("getAuthorsByDynasty", params, new FunctionCallback<List<Authors>>() {
            @Override
            public void done(List<Authors> authorss, AVException avException) {
                // A failed load-more steps the page back, e.g. a failed page 3 returns to 2, so
                // the next load-more asks for page 3 again. A failure on page 1 falls through to
                // the empty-result branch.
                if (avException != null && page > 1) {
                    page -= 1;
                    smartRefreshLayout.finishLoadMore(false);
                    return;
                }
                // An empty first page ends the refresh but keeps the rows already shown; an empty
                // later page marks the list as having no more data.
                if (authorss == null || authorss.size() == 0) {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    return;
                }
                // Only page 1 clears the list before adding, so refresh replaces the rows and
                // load-more appends.
                if (page == 1) {
                    authorList.clear();
                    smartRefreshLayout.finishRefresh();
                } else {
                    smartRefreshLayout.finishLoadMore();
                }
                for (Authors authors : authorss) {
                    // Quotes come from the local database, not from the server result.
                    Review quote = libraryDao.getQuotesByAuthor(authors);
                    authors.setQuotes(quote);
                    authorList.add(authors);
                }
                letterAdapter.notifyDataSetChanged();
            }
        });

    }
}
