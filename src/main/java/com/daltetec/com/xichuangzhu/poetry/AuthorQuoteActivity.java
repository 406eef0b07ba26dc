/*
 * Lists one author's stored quotes, read by CollectionQuoteDao for the authorId extra and shown in
 * a ListView through CollectionWorkAdapter. Each Review becomes a CollectionWorks row with the
 * quote as its title and "author《work》" as its content. Tapping a row opens QuoteVpActivity with
 * the full review list and the tapped position.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.adapter.CollectionWorkAdapter;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionQuoteDao;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuthorQuoteActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView;


	private CollectionWorkAdapter adapter;
	/**
	 * Rows are built in the same order as reviews, so a list position also indexes reviews.
	 */
	private List<Object> eqKindsList = new ArrayList<Object>();
	private String authorId;
	private List<Review> reviews;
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
		CollectionQuoteDao dao = new CollectionQuoteDao(this);
		reviews = dao.getReview(authorId);
		// With no reviews the list stays empty and the back text is left unchanged.
		if(reviews==null||reviews.size()==0){
			return;
		}
		TextView textView = (TextView)findViewById(R.id.back_text);
		// The back text shows the author name taken from the first review.
		textView.setText(reviews.get(0).getAuthor());
		for (Review review : reviews) {
			CollectionWorks collection = new CollectionWorks();
			// Author and dynasty are left blank because the content line already names the author
			// and work.
			collection.setWork_author("");
			collection.setWork_dynasty("");
			collection.setWork_title(review.getQuote());
			collection.setWork_content(review.getAuthor()+"《"+review.getWork()+"》");
			eqKindsList.add(collection);
		}
		adapter.notifyDataSetChanged();
	}
	public  void onComeBackForFinish(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(AuthorQuoteActivity.this, QuoteVpActivity.class);
		// The whole list is passed so the next screen can move between quotes, starting at the
		// tapped position.
		intent.putExtra("reviewList", (Serializable)reviews);
		intent.putExtra("position", position);			
		startActivity(intent);
	}
}
