package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FindCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.QuotesAct;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of the user's own quote cards ("OriginalWork"), newest first, with a manage mode for
 * deleting them.
 */
public class MyQuoteActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {
    private List<AVObject> recmds = new ArrayList<>();
    private ListView recmdsListView;
    private SmartRefreshLayout swipeRefreshLayout;
    private TextView empty;
    private CustomQuoteAdapter customQuoteAdapter;
    /**
     * Pages are 1-based. Page 1 means a refresh that replaces the data, and any higher page
     * appends to it.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    private TextView deleteButton;
    private RelativeLayout create;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_list_view);
        initToolbar();
        initViews();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initToolbar() {
        TextView back_text = (TextView) findViewById(R.id.back_text);
        back_text.setText("我");

        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(getString(R.string.quote));

        create = findViewById(R.id.create_line);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyQuoteActivity.this,AddQuoteActivity.class));
            }
        });

        deleteButton = (TextView) findViewById(R.id.action_text);
        deleteButton.setText(getString(R.string.manager));
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // anything but "managing" (including no tag yet) switches into managing mode
                boolean isBool = !Integer.valueOf(1).equals(deleteButton.getTag());
                deleteButton.setText(getString(isBool ? R.string.finish_ : R.string.manager));
                deleteButton.setTag(isBool ? 1 : 0);
                customQuoteAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews() {

        recmdsListView = (ListView) findViewById(R.id.list_view);
        recmdsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AVObject avObject = (AVObject) parent.getAdapter().getItem(position);
                Review review = new Review();
                review.setTitle(avObject.getString("title"));
                review.setQuote(avObject.getString("content"));
                review.setAuthor(avObject.getString("author"));

                Intent intent = new Intent(MyQuoteActivity.this, QuotesAct.class);
                intent.putExtra("from", MyQuoteActivity.class.getSimpleName());
                intent.putExtra(QuotesAct.class.getSimpleName(), review);
                intent.putExtra("quoteId", avObject.getObjectId());
                startActivity(intent);
            }
        });
        empty = (TextView) findViewById(R.id.empty);
        empty.setText("你还没有自己的卡片");
        swipeRefreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        customQuoteAdapter = new CustomQuoteAdapter(recmds);
        recmdsListView.setAdapter(customQuoteAdapter);
        // The first load goes through autoRefresh, so the refresh callback resets pageIndex to 1.
        swipeRefreshLayout.autoRefresh();
    }

    /**
     * Loads one page of the current user's cards. It falls back to the cache when the network
     * fails.
     */
    private void loadData(int page, int pageSize) {
        AVQuery<AVObject> query = AVQuery.getQuery("OriginalWork");
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageSize);
        // Offset example: page 3 with size 15 skips 30 items and returns items 31 to 45.
        query.skip((page - 1) * pageSize);
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.orderByDescending("createdAt");

        AVCloudApiUtils.findInBackground(query,new FindCallback<AVObject>() {

            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    if (pageIndex == 1) {
                        swipeRefreshLayout.finishRefresh(false);
                    } else {
                        pageIndex--;
                        swipeRefreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                if (list != null && !list.isEmpty()) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // Branches on the pageIndex field, not the page argument, to decide between
                    // replacing the list and appending to it.
                    if (pageIndex == 1) {
                        swipeRefreshLayout.finishRefresh();
                        recmds.clear();
                    } else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    recmds.addAll(list);
                    customQuoteAdapter.notifyDataSetChanged();
                } else if (pageIndex == 1) {
                    swipeRefreshLayout.finishRefresh();
                    empty.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                } else {
                    // An empty later page stops further load-more requests.
                    swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Another screen sets this flag after editing a quote. It is cleared after triggering a
        // reload, so the reload happens once per edit.
        if (Constant.hasEditQuote) {
            swipeRefreshLayout.autoRefresh();
            Constant.hasEditQuote = false;
        }
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // pageIndex advances before the request is made, so the callback already sees the new page
        // number.
        pageIndex++;
        loadData(pageIndex,pageSize);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        pageIndex = 1;
        loadData(pageIndex,pageSize);
    }


    /**
     * Adapter over the activity's own list. Items are expected to be AVObjects, so refresh and
     * delete both change what is shown.
     */
    class CustomQuoteAdapter extends BaseAdapter {
        private List data;

        public CustomQuoteAdapter(List data) {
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
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            RecmdViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(MyQuoteActivity.this).inflate(R.layout.my_list_view_item, viewGroup, false);
                holder = new RecmdViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (RecmdViewHolder) view.getTag();
            }

            AVObject avObject = (AVObject) data.get(i);
            String title = avObject.getString("title");
            String content = avObject.getString("content");
            if (title != null && !title.isEmpty()) {
                // A non-empty title is rendered bold above the content. The content is placed into
                // the HTML as it is.
                holder.quote.setText(Html.fromHtml("<b><tt>" + title.trim() + "</tt></b><br/>" + content));
            } else {
                holder.quote.setText(content);
            }
            if (TextUtils.isEmpty(avObject.getString("author"))) {
                holder.author.setVisibility(View.GONE);
            } else {
                holder.author.setVisibility(View.VISIBLE);
                holder.author.setText(avObject.getString("author"));
            }

            holder.dataTime.setText(DateTimeFormat.convertDataTime(avObject.getCreatedAt()));
            // Boxed values from -128 to 127 are cached, so comparing the tag to 1 by reference
            // matches the tag set by the manage button.
            holder.deleteBtn.setVisibility(deleteButton.getTag() == (Integer) 1 ? View.VISIBLE : View.GONE);

            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AVCloudApiUtils.deleteInBackground(avObject, new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                // The deleted object itself is removed, since the list may have
                                // shifted before the delete returned.
                                if (data.remove(avObject)) {
                                    notifyDataSetChanged();
                                    ToastUtils.shortShowToast("删除成功");
                                }
                            } else {
                                ToastUtils.shortShowToast("删除失败，请重试");
                            }
                        }
                    });
                }
            });

            return view;
        }

        class RecmdViewHolder {
            private TextView quote;
            private TextView author;
            private TextView dataTime;
            private ImageView deleteBtn;

            public RecmdViewHolder(View itemView) {
                quote = (TextView) itemView.findViewById(R.id.quote);
                author = (TextView) itemView.findViewById(R.id.author_and_title);
                dataTime = (TextView) itemView.findViewById(R.id.date_time);
                deleteBtn = (ImageView) itemView.findViewById(R.id.del_btn);
            }
        }
    }

}
