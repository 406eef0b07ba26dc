/*
 * Shows the reviews whose ids arrive in the intent's "ids" list. It loads them through ReViewDao,
 * sorts them back into the order of that id list, and binds them to a ListView through
 * QuoteAdapter. Tapping a row opens QuotesAct with the chosen review and its work id. When there
 * are no ids, or no reviews come back for them, the list is hidden and the empty text is shown
 * instead.
 */
package com.daltetec.xichuangzhu.lean.poetry;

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

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.dao.ReViewDao;
import com.daltetec.xichuangzhu.lean.model.Review;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExcerptHistoryActivity extends XCZBaseFragmentActivity {
    private ListView quoteListView;
    private QuoteAdapter quoteAdapter;
    /**
     * Holds the ids in their display order, and SortByIdIndex reads it on every comparison. It
     * must therefore be set before the sort runs.
     */
    private List<Integer> idList;
    private TextView empty;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excerpt_history);
        // getIntegerArrayListExtra gives null when the extra is absent, so the check below covers
        // both a missing list and an empty one.
        idList = getIntent().getIntegerArrayListExtra("ids");
        ((TextView)this.findViewById(R.id.title_text)).setText("浏览记录");
        empty = (TextView)findViewById(R.id.empty);
        quoteListView = (ListView) findViewById(R.id.list_view_quote);
        // Returning early leaves quoteAdapter null and registers no click listener, so the list is
        // never used in this state.
        if (null==idList||idList.size()==0) {
            empty.setVisibility(View.VISIBLE);
            quoteListView.setVisibility(View.GONE);
            return;
        }
        ReViewDao dao = new ReViewDao(this);
        // The order the DAO returns is not relied on, because the list is re-sorted by idList just
        // below.
        List<Review> reviewList = dao.getLikeQuotes(idList);
        if(null==reviewList||reviewList.size()==0) {
            //don't have review
            empty.setVisibility(View.VISIBLE);
            quoteListView.setVisibility(View.GONE);
            return;
        }
        // Each review sorts by its id's index in idList. For example, idList [7, 3, 9] with
        // reviews 3, 7 and 9 gives the order 7, 3, 9. An id missing from idList gets index -1 and
        // sorts first.
        Collections.sort(reviewList, new SortByIdIndex());
        quoteAdapter = new QuoteAdapter(reviewList);
        quoteListView.setAdapter(quoteAdapter);
        quoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter's list, which is the sorted list built above.
                Review review = (Review)parent.getAdapter().getItem(position);
                Intent intent = new Intent(ExcerptHistoryActivity.this, QuotesAct.class);
                // The review travels under the key of QuotesAct's simple class name, and its work
                // id goes separately under "workId".
                intent.putExtra(QuotesAct.class.getSimpleName(), review);
                intent.putExtra("workId", review.getWork_id());
                startActivity(intent);
            }
        });

    }
    public void onComeBackForFinish(View v) {
        this.finish();
    }
    class QuoteAdapter extends BaseAdapter {
        private List<Review> data;

        public QuoteAdapter(List<Review> reviews) {
            this.data = reviews;
        }

        @Override public int getCount() {
            return data.size();
        }

        @Override public Object getItem(int position) {
            return data.get(position);
        }

        @Override public long getItemId(int position) {
            // Uses the row position as the id, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //convertView为null的时候初始化convertView。
            QuoteViewHolder qvh = null;
            // Children are looked up only when a row is first inflated, and the holder is stored
            // in the view's tag. Recycled rows read it back instead of searching again.
            if (convertView == null) {
                convertView = LayoutInflater.from(ExcerptHistoryActivity.this).inflate(R.layout.my_list_view_item, parent, false);
                qvh = new QuoteViewHolder(convertView);
                convertView.setTag(qvh);
            } else {
                qvh = (QuoteViewHolder)convertView.getTag();
            }
            Review review = data.get(position);
            qvh.recmdTitle.setText(review.getQuote());
            // Joins author and work with book-title marks, for example author 李白 and work 静夜思 give
            // 李白《静夜思》.
            qvh.recmdAuthor.setText(review.getAuthor()+"《"+review.getWork()+"》");
            // The delete icon is hidden on every bind, so a recycled row never shows it.
            qvh.delBtn.setVisibility(View.GONE);
            return convertView;
        }

        class QuoteViewHolder {
            // 直接寻出控件
            TextView recmdTitle;
            TextView recmdAuthor;
            ImageView delBtn;
            public QuoteViewHolder(View itemView) {
                recmdTitle = (TextView) itemView.findViewById(R.id.quote);
                recmdAuthor = (TextView) itemView.findViewById(R.id.author_and_title);
                delBtn = (ImageView) itemView.findViewById(R.id.del_btn);
                // Hidden once, when the holder is made. Every row view passes through this
                // constructor exactly once, so the date stays hidden after recycling.
                View dateTime = itemView.findViewById(R.id.date_time);
                dateTime.setVisibility(View.GONE);
            }
        }
    }
    /**
     * A raw Comparator that casts both arguments to Review. As an inner class it reads the
     * activity's idList directly.
     */
    class SortByIdIndex implements Comparator{
        @Override public int compare(Object arg0, Object arg1) {
            Review review0 = (Review)arg0;
            Review review1 = (Review)arg1;
            int id0 = review0.getId();
            int id1 = review1.getId();
            // indexOf scans the list, so each comparison is linear in the number of ids. With
            // duplicate ids, the first occurrence decides the position.
            Integer indexValue0 = Integer.valueOf(idList.indexOf(id0));
            Integer indexValue1 = Integer.valueOf(idList.indexOf(id1));
            return indexValue0.compareTo(indexValue1);
        }
    }
}
