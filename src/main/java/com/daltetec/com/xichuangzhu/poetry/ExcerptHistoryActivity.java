/*
 * Shows the browsed quotes whose ids the caller passes. The ids are looked up through ReViewDao,
 * and the results are sorted back into the caller's id order. Each row shows the quote text,
 * author and work, with its delete button and date hidden. Tapping a row opens QuoteVpActivity
 * with the whole sorted list and the tapped position.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dao.ReViewDao;
import com.daltetec.com.xichuangzhu.model.Review;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExcerptHistoryActivity extends XCZBaseFragmentActivity {
    private ListView quoteListView;
    private QuoteAdapter quoteAdapter;
    private TextView empty;
    private List<Review> quotes;
    /**
     * Review ids in display order, as passed by the caller; SortByIdIndex also uses it for
     * sorting.
     */
    private List<Integer> idList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excerpt_history);
        idList = getIntent().getIntegerArrayListExtra("ids");
        ((TextView) findViewById(R.id.title_text)).setText("浏览记录");
        empty = findViewById(R.id.empty);
        quoteListView = findViewById(R.id.list_view_quote);
        // With no ids, or with no reviews found for them, the empty view is shown and the method
        // returns before the adapter and click listener are set.
        if (idList == null || idList.size() == 0) {
            empty.setVisibility(View.VISIBLE);
            quoteListView.setVisibility(View.GONE);
            return;
        }
        ReViewDao reViewDao = new ReViewDao(this);
        quotes = reViewDao.getLikeQuotes(idList);
        if (quotes == null || quotes.size() == 0) {
            empty.setVisibility(View.VISIBLE);
            quoteListView.setVisibility(View.GONE);
            return;
        }
        // Restores the order of idList rather than keeping the DAO's result order. For example,
        // ids [7, 3, 9] with reviews fetched as 3, 7, 9 end up as 7, 3, 9.
        Collections.sort(quotes, new SortByIdIndex());
        quoteAdapter = new QuoteAdapter(quotes);
        quoteListView.setAdapter(quoteAdapter);
        quoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                Intent intent = new Intent(ExcerptHistoryActivity.this, QuoteVpActivity.class);
                // The whole sorted list goes with the tapped position, so the pager opens on the
                // same quote and can move through the rest.
                intent.putExtra("reviewList", (Serializable) quotes);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    // orders reviews by the position of their id in idList
    class SortByIdIndex implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            Review p1 = (Review) o1;
            Review p2 = (Review) o2;
            int id1 = p1.getId();
            int id2 = p2.getId();
            // id1 is boxed to Integer, so indexOf compares by value. An id missing from idList
            // gives -1 and sorts first.
            Integer i = Integer.valueOf(idList.indexOf(id1));
            return i.compareTo(idList.indexOf(id2));
        }
    }

    class QuoteAdapter extends BaseAdapter {
        private List<Review> data;

        public QuoteAdapter(List data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuoteViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ExcerptHistoryActivity.this).inflate(R.layout.my_list_view_item, parent, false);
                holder = new QuoteViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (QuoteViewHolder) convertView.getTag();
            }
            Review quote = data.get(position);
            holder.recmdTitle.setText(quote.getQuote());
            holder.recmdAuthor.setText(quote.getAuthor() + "《" + quote.getWork() + "》");
            // The shared row layout has a delete button, and it is hidden on every bind because
            // history rows offer no delete.
            holder.delBtn.setVisibility(View.GONE);
            return convertView;
        }

        //view复用
        class QuoteViewHolder {
            TextView recmdTitle;
            TextView recmdAuthor;
            ImageView delBtn;

            public QuoteViewHolder(View itemView) {
                recmdTitle = itemView.findViewById(R.id.quote);
                recmdAuthor = itemView.findViewById(R.id.author_and_title);
                delBtn = itemView.findViewById(R.id.del_btn);
                // The date view is hidden once for each inflated row, since no history row shows a
                // date.
                itemView.findViewById(R.id.date_time).setVisibility(View.GONE);
            }
        }
    }

    public void onComeBackForFinish(View view) {
        finish();
    }
}
