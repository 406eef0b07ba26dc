/*
 * Shows the user's liked quotes, 15 per page, from the cloud function "getLikedQuotes". Each
 * returned AVObject carries a "quoteId". The AVObject is kept in quoteObjs under that id for later
 * deletion, and the ids fetch local Review rows through ReViewDao. Those rows are sorted back into
 * server order and appended to quotes, the list the adapter shows. A tap opens QuoteVpActivity
 * with the whole list and the tapped position. A long press offers un-liking, which deletes the
 * matching AVObject and then drops the row.
 */
package com.daltetec.com.xichuangzhu.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import androidx.fragment.app.Fragment;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.ReViewDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.QuoteVpActivity;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LikeQuoteFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {
    /**
     * Cached so views and listeners are built only on the first onCreateView; later calls return
     * the same view.
     */
    View rootView = null;

    private SmartRefreshLayout swipeRefreshLayout;
    private ListView quoteListView;
    private QuoteAdapter quoteAdapter;
    /**
     * Shared by reference with QuoteAdapter and passed whole to QuoteVpActivity.
     */
    private List<Review> quotes = new ArrayList<>();
    private int pageIndex = 1;
    private int pageSize = 15;
    /**
     * Keyed by quoteId, which the delete path looks up through Review.getId(); it is cleared
     * together with quotes on page 1.
     */
    private Map<Integer, AVObject> quoteObjs = new HashMap();

    private TextView empty;

    public LikeQuoteFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_like_quote, container, false);
            this.initViews();
        }
        return this.rootView;
    }

    private void initViews() {
        empty = (TextView) this.rootView.findViewById(R.id.empty);
        empty.setText("你还没有收藏摘录");
        this.swipeRefreshLayout = (SmartRefreshLayout) this.rootView.findViewById(R.id.swipe);
        this.swipeRefreshLayout.setOnLoadMoreListener(this);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        this.quoteListView = (ListView) this.rootView.findViewById(R.id.list_view_quote);
        this.quoteAdapter = new QuoteAdapter(this.quotes);
        this.quoteListView.setAdapter(this.quoteAdapter);
        this.quoteListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LikeQuoteFragment.this.getActivity(), QuoteVpActivity.class);
                // The list is sent as a Serializable extra with the tapped index, so the next
                // screen can page through all loaded quotes.
                intent.putExtra("reviewList", (Serializable) LikeQuoteFragment.this.quotes);
                intent.putExtra("position", position);
                LikeQuoteFragment.this.startActivity(intent);
            }
        });
        this.quoteListView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(LikeQuoteFragment.this.getActivity()).setItems(new String[]{"取消收藏"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // position is fixed when the menu opens, so the Review is read from the
                        // list at the moment of the menu tap.
                        final Review quoteReview = LikeQuoteFragment.this.quotes.get(position);
                        // The server object to delete is found by the Review's id in quoteObjs.
                        final AVObject quoteLeanObj=LikeQuoteFragment.this.quoteObjs.get(quoteReview.getId());
                        AVCloudApiUtils.deleteInBackground(quoteLeanObj, new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                if(e==null){
                                    try {
                                        // The row picked when the menu opened is removed. The
                                        // quoteObjs entry stays behind.
                                        LikeQuoteFragment.this.quotes.remove(quoteReview);
                                        LikeQuoteFragment.this.quoteAdapter.notifyDataSetChanged();
                                        ToastUtils.shortShowToast("取消成功");
                                    }catch (Exception e1){

                                    }
                                }else{
                                    ToastUtils.shortShowToast("取消失败，请重试");
                                }
                            }
                        });
                    }
                }).show();
                return true;
            }
        });
        // autoRefresh fires onRefresh, which loads page 1; that is the first load.
        this.swipeRefreshLayout.autoRefresh();
    }

    /**
     * page is sent to the server, but the callback branches on the field pageIndex.
     */
    private void loadQuotes(int page, int count) {
        Map<String, Object> params = new HashMap();
        params.put("page", page);
        params.put("perPage", count);
        AVCloudApiUtils.rpcFunctionInBackground("getLikedQuotes", params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> avObjects, AVException avException) {
                // An empty result on page 1 shows the empty text, and later it marks that there
                // is no more data.
                if (avException != null) {
                    // After a failure, page 1 ends the refresh as failed. Later pages step
                    // pageIndex back, so a failed page 3 leaves 2 and the next load-more asks for
                    // page 3 again.
                    if (LikeQuoteFragment.this.pageIndex == 1) {
                        LikeQuoteFragment.this.swipeRefreshLayout.finishRefresh(false);
                    } else {
                        --LikeQuoteFragment.this.pageIndex;
                        LikeQuoteFragment.this.swipeRefreshLayout.finishLoadMore(false);
                    }
                    ToastUtils.shortShowToast("加载失败，请重试");
                    return;
                }
                if (avObjects == null || avObjects.isEmpty()) {
                    if (LikeQuoteFragment.this.pageIndex == 1) {
                        LikeQuoteFragment.this.swipeRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }else{
                        // SmartRefreshLayout stops offering further load-more once it is told
                        // there is no more data.
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (LikeQuoteFragment.this.pageIndex == 1) {
                       LikeQuoteFragment.this.swipeRefreshLayout.finishRefresh();
                        // Old rows are dropped only when page 1 returns data, so a failed refresh
                        // keeps the previous list.
                        LikeQuoteFragment.this.quotes.clear();
                        LikeQuoteFragment.this.quoteObjs.clear();
                    }else{
                        LikeQuoteFragment.this.swipeRefreshLayout.finishLoadMore();
                    }
                    List<Integer> ids = new ArrayList();
                    Iterator<AVObject> iterator = avObjects.iterator();

                    while (iterator.hasNext()) {
                        AVObject quoteObj = iterator.next();
                        ids.add(quoteObj.getInt("quoteId"));
                        LikeQuoteFragment.this.quoteObjs.put(quoteObj.getInt("quoteId"), quoteObj);
                    }

                    // Quote text comes from the local database by id; fewer rows than ids can come
                    // back, and null appends nothing.
                    List<Review> reViews = (new ReViewDao(LikeQuoteFragment.this.getContext())).getLikeQuotes(ids);
                    if (reViews != null) {
                        // keep the server's order
                        Collections.sort(reViews, new LikeQuoteFragment.SortByIdIndex(ids));
                        LikeQuoteFragment.this.quotes.addAll(reViews);
                        LikeQuoteFragment.this.quoteAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        ++this.pageIndex;
        this.loadQuotes(this.pageIndex, this.pageSize);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        this.pageIndex = 1;
        this.loadQuotes(this.pageIndex, this.pageSize);
    }

    /**
     * Only redraws from the current list; nothing is fetched.
     */
    public void updata() {
        this.quoteAdapter.notifyDataSetChanged();
    }

    /**
     * Orders Reviews by where their id sits in idList. For ids [7,3,9], Reviews 9,7,3 sort to
     * 7,3,9. An id not in the list gets index -1 and sorts first.
     */
    class SortByIdIndex implements Comparator {
        private List idList;

        public SortByIdIndex(List idList) {
            this.idList = idList;
        }

        public int compare(Object p1, Object p2) {
            Review r1 = (Review) p1;
            Review r2 = (Review) p2;
            int index1 = r1.getId();
            int index2 = r2.getId();
            // The int id autoboxes to Integer, so indexOf matches the Integer values in the list
            // by equals.
            return Integer.valueOf(this.idList.indexOf(index1)).compareTo(this.idList.indexOf(index2));
        }
    }


    /**
     * Holds the same list object as quotes, so changes show after notifyDataSetChanged.
     */
    class QuoteAdapter extends BaseAdapter {
        private List<Review> data;

        public QuoteAdapter(List<Review> data) {
            this.data = data;
        }

        public int getCount() {
            return this.data.size();
        }

        public Object getItem(int position) {
            return this.data.get(position);
        }

        public long getItemId(int position) {
            // The item id is just the position.
            return (long) position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LikeQuoteFragment.QuoteAdapter.QuoteViewHolder holder = null;
            // A recycled row reuses the holder stored in its tag; only new rows are inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(LikeQuoteFragment.this.getContext()).inflate(R.layout.my_list_view_item, parent, false);
                holder = new LikeQuoteFragment.QuoteAdapter.QuoteViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (LikeQuoteFragment.QuoteAdapter.QuoteViewHolder) convertView.getTag();
            }

            Review quote = this.data.get(position);
            holder.recmdTitle.setText(quote.getQuote());
            // Author and work form one line, for example "A《B》".
            holder.recmdAuthor.setText(quote.getAuthor() + "《" + quote.getWork() + "》");
            return convertView;
        }

        class QuoteViewHolder {
            TextView recmdTitle;
            TextView recmdAuthor;
            ImageView delBtn;

            public QuoteViewHolder(View itemView) {
                this.recmdTitle = (TextView) itemView.findViewById(R.id.quote);
                this.recmdAuthor = (TextView) itemView.findViewById(R.id.author_and_title);
                this.delBtn = (ImageView) itemView.findViewById(R.id.del_btn);
                // The shared row layout's date field is hidden for quotes.
                itemView.findViewById(R.id.date_time).setVisibility(View.GONE);
            }
        }
    }
}
