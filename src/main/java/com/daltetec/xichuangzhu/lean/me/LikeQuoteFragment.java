/*
 * Shows the current user's liked quotes, stored as "LikeQuote" records on the cloud backend, in a
 * paged pull-to-refresh list. Each page query returns records that hold a quoteId. Those ids are
 * looked up in the local database through ReViewDao, sorted back into the server's newest-first
 * order and appended to the quotes list that the adapter shows. onLoad bumps pageIndex and
 * onRefresh resets it before each loadQuotes call, and results for a page that is no longer
 * current are dropped. quoteObjs maps each quote id to its server record so a row's delete icon
 * can remove it.
 */
package com.daltetec.xichuangzhu.lean.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.dao.ReViewDao;
import com.daltetec.xichuangzhu.lean.model.Review;
import com.daltetec.xichuangzhu.lean.poetry.CollectReviewActivity;
import com.daltetec.xichuangzhu.lean.poetry.QuotesAct;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;
import com.daltetec.xichuangzhu.lean.utils.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikeQuoteFragment extends Fragment implements SwipeRefreshLayout.OnLoadListener,android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener{

    /**
     * Cached so that onCreateView inflates and initializes the views only once, even if the
     * fragment's view is requested again.
     */
    View rootView=null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView quoteListView;
    private TextView empty;
    /**
     * Shared by reference with QuoteAdapter: loadQuotes clears it or appends to it and then
     * notifies the adapter.
     */
    private List<Review> quotes= new ArrayList<>();;
    /**
     * 1-based number of the most recently requested page; the query callback compares it with the
     * page it was issued for.
     */
    private int pageIndex=1;
    private int pageSize=15;
    /**
     * Keyed by each record's quoteId; a row's delete icon looks up its Review id here.
     */
    private  Map<Integer,AVObject> quoteObjs=new HashMap();
    private LoadingDialog dialog;
    private TextView deleteButton;
    private QuoteAdapter quoteAdapter;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_like_quote, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {

        dialog=new LoadingDialog(getActivity());
        // Read from a static field of CollectReviewActivity, so that field must be set before rows
        // are drawn, because getView calls getTag on it.
        deleteButton = CollectReviewActivity.deleteButton;
        empty = (TextView)rootView.findViewById(R.id.empty);
        empty.setText("你还没有收藏摘录");
        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        quoteListView = (ListView)rootView.findViewById(R.id.list_view_quote);


        quoteAdapter= new QuoteAdapter(quotes);
        quoteListView.setAdapter(quoteAdapter);
        quoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Review quoObj = (Review)adapterView.getAdapter().getItem(i);
                Intent intent = new Intent(getActivity(), QuotesAct.class);
                intent.putExtra(QuotesAct.class.getSimpleName(),quoObj);
                // The whole Review goes in as one extra, and the work id goes in as a separate
                // extra.
                intent.putExtra("workId",quoObj.getWork_id());
                LikeQuoteFragment.this.startActivity(intent);

            }

        });
        // The first load is page 1, so the swipe spinner shows rather than the dialog.
        loadQuotes(pageIndex,pageSize);
    }

    /**
     * The parameter shadows the field and is final, so the callback can tell whether the field
     * moved on while the query ran.
     */
    private void loadQuotes(final int pageIndex,int pageSize) {
        if(pageIndex==1) {
            swipeRefreshLayout.setRefreshing(true);
        }else{
            dialog.show();
        }
        AVQuery query = AVQuery.getQuery("LikeQuote");

        // Tries the network first and falls back to a cached result if the network request fails.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageSize);
        // For example, page 3 with size 15 skips 30 records and fetches records 31 to 45.
        query.skip((pageIndex - 1) * pageSize);
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // Dismissed on every result, including page 1, where it was never shown.
                dialog.dismiss();
                // A refresh or load-more issued after this request changes the field. For example,
                // if page 2 is in flight and the user pulls to refresh, the field becomes 1 and
                // the page-2 result is discarded after its indicator stops.
                if (pageIndex != LikeQuoteFragment.this.pageIndex) {
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    return;
                }
                // A failed load-more rolls the field back, so the next onLoad asks for the same
                // page again.
                if (e != null && pageIndex > 1) {
                    LikeQuoteFragment.this.pageIndex--;
                    swipeRefreshLayout.setLoading(false, false);
                    return;
                }
                // On the first page an error and an empty result both take the else branch.
                if (list != null && !list.isEmpty()) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // Uses the page index this request was made for.
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        quotes.clear();
                        quoteObjs.clear();
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    List<Integer> ids=new ArrayList<>();
                    for (AVObject obj : list) {
                        // ids keeps the server's newest-first order, which SortByIdIndex restores
                        // after the local lookup.
                        ids.add(obj.getInt("quoteId"));
                        quoteObjs.put(obj.getInt("quoteId"), obj);

                    }
                    ReViewDao reViewDao=new ReViewDao(getContext());
                    // The local lookup's order is not relied on, hence the sort that follows.
                    List<Review> reviews=reViewDao.getLikeQuotes(ids);
                    Collections.sort(reviews, new SortByIdIndex(ids));
                    if (reviews!=null){
                        quotes.addAll(reviews);
                        quoteAdapter.notifyDataSetChanged();

                    }
                } else {
                    // Reads the field, which equals the request's page here because of the check
                    // above.
                    if(LikeQuoteFragment.this.pageIndex==1) {
                        swipeRefreshLayout.setRefreshing(false);
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }else{
                        // Passes true only here, when a later page comes back with no records;
                        // failed later pages have already returned above.
                        swipeRefreshLayout.setLoading(false, true);
                    }
                }
            }
        });
    }


    @Override
    public void onLoad() {
        // Advances before requesting; the error branch in loadQuotes undoes this if the page
        // fails.
        pageIndex++;
        loadQuotes(pageIndex,pageSize);
    }

    @Override
    public void onRefresh() {
        // The existing list is cleared only when page-1 results arrive with at least one record.
        pageIndex = 1;
        loadQuotes(pageIndex,pageSize);
    }

    /**
     * Redraws the rows so that each getView rereads deleteButton's tag.
     */
    public void updata(){
        quoteAdapter.notifyDataSetChanged();
    }

    /**
     * 排序
     */
    class SortByIdIndex implements Comparator {
        /**
         * quoteIds in server order, as built in loadQuotes.
         */
        private List idList;

        public SortByIdIndex(List idList) {
            this.idList = idList;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            Review a=(Review)lhs;
            Review b=(Review)rhs;
            int one = a.getId();
            int two = b.getId();
            // Orders by position in idList. For example, with ids [7,3,9], Review 3 (index 1)
            // sorts before Review 9 (index 2); an id absent from the list gets -1 and sorts first.
            // The int boxes to Integer, so it matches the list's elements.
            return Integer.valueOf(idList.indexOf(one)).compareTo(idList.indexOf(two));
        }
    }

    /**
     * 诗词item视图
     */
    class QuoteAdapter extends BaseAdapter {
        private List<Review> data;

        /**
         * Keeps the quotes list itself, so changes made in loadQuotes show after
         * notifyDataSetChanged.
         */
        public QuoteAdapter(List data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            QuoteViewHolder holder;
            // A recycled row reuses its holder from the tag instead of repeating the findViewById
            // lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.my_list_view_item, viewGroup, false);
                holder = new QuoteViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (QuoteViewHolder) convertView.getTag();
            }
            final Review quote = data.get(position);

            holder.recmdTitle.setText(quote.getQuote());
            holder.recmdAuthor.setText(quote.getAuthor() + "《" + quote.getWork() + "》");
            // The delete icon is visible only when deleteButton's tag is the boxed Integer 1,
            // compared by reference; otherwise it is hidden.
            holder.delBtn.setVisibility(deleteButton.getTag()!=(Integer)1?View.GONE:View.VISIBLE);
            // Re-set on every bind so that a recycled row deletes the Review at its current
            // position, not one bound earlier.
            holder.delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A Review's id equals the quoteId used as the map key in loadQuotes.
                    AVObject avObject=  quoteObjs.get(quote.getId());
                    avObject.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            // On success the row leaves data, which is the fragment's quotes list;
                            // on failure the list is left as it was.
                            if(e==null){
                                // Removes the quote bound to this row. Deleting
                                // updates only the list and leaves quoteObjs alone.
                                data.remove(quote);
                                notifyDataSetChanged();
                                Toast.makeText(getContext(),"删除成功",Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getContext(),"删除失败，请重试",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            return convertView;
        }

        class QuoteViewHolder {
            TextView recmdTitle;
            TextView recmdAuthor;
            ImageView delBtn;

            public QuoteViewHolder(View views) {
                recmdTitle = (TextView) views.findViewById(R.id.quote);
                recmdAuthor = (TextView) views.findViewById(R.id.author_and_title);
                delBtn = (ImageView) views.findViewById(R.id.del_btn);
                // Hides the audio controls and the date, which this list does not use for its
                // rows.
                View ctrlButtons = views.findViewById(R.id.audio_ctrl_layout);
                ctrlButtons.setVisibility(View.GONE);
                View mdate = views.findViewById(R.id.date_time);
                mdate.setVisibility(View.GONE);

            }
        }
    }
}
