/*
 * Lists an author's quotes, read locally through CollectionQuoteDao for the "authorId" extra. Each
 * Review is turned into a CollectionWorks row so that CollectionWorkAdapter can display it.
 * Tapping a row opens QuotesAct with that Review and its work id. reviews and eqKindsList are
 * filled in the same loop, so row i on screen is reviews.get(i).
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.model.Review;
import com.daltetec.xichuangzhu.lean.poetry.adapter.CollectionWorkAdapter;
import com.daltetec.xichuangzhu.lean.poetry.dao.CollectionQuoteDao;
import com.daltetec.xichuangzhu.lean.poetry.model.CollectionWorks;

import java.util.ArrayList;
import java.util.List;

/* 获取作者评论文集 */

public class AuthorQuoteActivity extends XCZBaseFragmentActivity implements AdapterView.OnItemClickListener {
    /**
     * May be null if the caller passed no extra; it is handed to the DAO as is.
     */
    private String authorId;
    private ListView listView;
    /**
     * Source records, index-aligned with eqKindsList, so onItemClick can map a row position back
     * to its Review.
     */
    private List<Review> reviews;
    private CollectionWorkAdapter adapter;
    /**
     * Backing list already given to the adapter in onCreate. It is filled in place, and
     * notifyDataSetChanged refreshes the view.
     */
    private List<CollectionWorks> eqKindsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author_quote);
        authorId = getIntent().getStringExtra("authorId");
        listView = (ListView) findViewById(R.id.auquList);
        adapter = new CollectionWorkAdapter(this, eqKindsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        initData();
    }

    private void initData() {
        reviews = new CollectionQuoteDao(this).getReview(authorId);
        // With no data the list stays empty, so no row can be clicked and onItemClick never reads
        // a null reviews.
        if (reviews == null) return;
        for (Review review : reviews) {
            CollectionWorks w = new CollectionWorks();
            w.setWork_author("");
            w.setWork_dynasty("");
            w.setWork_title(review.getQuote());
            // Author and work become the subtitle; for example author "李白" and work "静夜思" give
            // "李白《静夜思》".
            w.setWork_content(review.getAuthor() + "《" + review.getWork() + "》");
            eqKindsList.add(w);
        }
        adapter.notifyDataSetChanged();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Guards against a position outside the loaded reviews.
        if (i >= reviews.size()) return;
        Review review = reviews.get(i);
        if (review == null) return;
        Intent intent = new Intent(this, QuotesAct.class);
        intent.putExtra(QuotesAct.class.getSimpleName(), review);
        intent.putExtra("workId", review.getWork_id());
        startActivity(intent);
    }
}
