/*
 * Feeds a ListView from a list of Review objects, reusing a recycled row when one is offered and
 * refilling both of its text views on every getView call.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;

import java.util.List;

/**
 * Quotes (famous lines) taken from the work shown on a poem page: the line, and under it
 * "——author《work》".
 */
public class CollectionWorkQuotesAdapter extends BaseAdapter {
	private Context context;
	private List<Review> quotes;

	public CollectionWorkQuotesAdapter(Context context, List<Review> quotes) {
		this.context = context;
		this.quotes = quotes;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return quotes == null ? 0 : quotes.size();
	}

	@Override
	public Object getItem(int position) {
		return quotes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable id, so the position stands in for one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when none is recycled; a recycled row keeps its old text
			// until both views below are overwritten.
			convertView = View.inflate(context, R.layout.work_quote_item, null);
		}
		Review review = quotes.get(position);
		((TextView) convertView.findViewById(R.id.work_quote_text)).setText(review.getQuote());
		// A null or empty work adds no brackets, so author X with work Y reads "——X《Y》", author X
		// alone reads "——X", and a null author leaves just the dash.
		String work = TextUtils.isEmpty(review.getWork()) ? "" : "《" + review.getWork() + "》";
		((TextView) convertView.findViewById(R.id.work_quote_from)).setText("——" + (review.getAuthor() == null ? "" : review.getAuthor()) + work);
		return convertView;
	}
}
