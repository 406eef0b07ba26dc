/*
 * Lists the error reports ("errata") filed against one work, read from the WorkErrata class and
 * filtered by the workId extra of the launching intent, which defaults to -1. Rows are fetched in
 * pages of pageSize through loadData. onRefresh resets pageIndex to 1 and onLoad advances it, and
 * both use the same query. The callback then checks the pageIndex field to decide whether to
 * replace the rows or append them. The shared recmds list backs ErrataAdapter, so changes reach
 * the ListView only through notifyDataSetChanged. The toolbar's add action opens
 * AddWorkErrataActivity, and a RESULT_OK return from it triggers a refresh.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;
import com.daltetec.xichuangzhu.lean.utils.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品勘误记录
 */
public class WorkErrataListActivity extends XCZBaseFragmentActivity implements SwipeRefreshLayout.OnLoadListener,
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds the rows of every page loaded so far; the adapter keeps this same list instance, so
     * the list must be changed in place and never reassigned.
     */
    private List<AVObject> recmds = new ArrayList<>();
    private ListView recmdsListView;
    private ErrataAdapter recommandAdapter;
    private LoadingDialog dialog;
    /**
     * The page number starts at 1, and page n skips (n - 1) * pageSize rows, so page 3 at size 15
     * starts at row 30.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    /**
     * Shown in place of swipeRefreshLayout when the first page comes back empty.
     */
    private TextView empty;
    private SwipeRefreshLayout swipeRefreshLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up in initToolbar and initViews come from this layout, so it has to be
        // set before either runs.
        setContentView(R.layout.activity_my_list_view);
        initToolbar();
        initViews();
    }


    /**
     * Public with a single View parameter, the form a layout's onClick attribute can bind to.
     */
    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initToolbar() {
        ((TextView)findViewById(R.id.title_text)).setText("勘误记录");
        TextView addTV = (TextView) findViewById(R.id.action_text);
        addTV.setVisibility(View.VISIBLE);
        addTV.setText("添加");
        addTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding an error report needs a signed-in user, so a signed-out user is sent to
                // LoginActivity and the add screen is not opened.
                if (AVUser.getCurrentUser() == null){
                    startActivity(new Intent(WorkErrataListActivity.this, LoginActivity.class));
                    return;
                }
                Intent addErrataItent = new Intent(WorkErrataListActivity.this, AddWorkErrataActivity.class);
                // Forwards this screen's workId, or -1 if the screen was launched without one.
                addErrataItent.putExtra("workId",getIntent().getIntExtra("workId",-1));
                // 542 is the request code that onActivityResult matches to recognise the add
                // screen's return.
                startActivityForResult(addErrataItent, 542);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add screen reloads from page 1; a cancel or any other
        // request leaves the list as it is.
        if (requestCode == 542 && resultCode == Activity.RESULT_OK) {
            onRefresh();
            return;
        }
    }

    private void initViews() {
        recmdsListView = (ListView) findViewById(R.id.list_view);
        // The constructor stores recmds itself, so the adapter always reads the activity's live
        // list.
        recommandAdapter = new ErrataAdapter(recmds);
        recmdsListView.setAdapter(recommandAdapter);
        dialog = new LoadingDialog(this);
        empty = (TextView) findViewById(R.id.empty);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        // The first load is page 1, so it shows the pull-to-refresh spinner instead of the dialog.
        loadData(pageIndex, pageSize);
    }

    private void loadData(final int pageIndex, int pageSize) {
        // Page 1 uses the swipe layout's refreshing spinner and later pages use the LoadingDialog;
        // the callback dismisses the dialog on every outcome, even when it was never shown.
        if (pageIndex == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else
            dialog.show();
        AVQuery<AVObject> query = AVQuery.getQuery("WorkErrata");
        // Tries the network first and falls back to cached results if the request fails, so the
        // list can show older data.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageSize);
        // The offset comes from the page number: with the default size of 15, page 1 skips 0 rows
        // and page 2 skips 15.
        query.skip((pageIndex - 1) * pageSize);
        query.whereEqualTo("workId", getIntent().getIntExtra("workId", -1));
        // Sorts reports still being processed ahead of settled ones, then newest first within each
        // group.
        query.orderByDescending("processing");
        query.addDescendingOrder("createdAt");
        // The callback reads the pageIndex field, not the parameter, so it sees whatever page
        // number the field holds when the response arrives.
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                dialog.dismiss();
                // On error the spinner or load-more state is stopped according to the page, and a
                // failure toast is shown; recmds is not touched.
                if (e != null) {
                    if (WorkErrataListActivity.this.pageIndex == 1)
                        swipeRefreshLayout.setRefreshing(false);
                    else
                        swipeRefreshLayout.setLoading(false, false);
                    Toast.makeText(WorkErrataListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (avObjects != null && !avObjects.isEmpty()) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // A refresh clears the old rows only once new rows have arrived, so an empty
                    // refresh with old data still falls through to the empty branch.
                    if (WorkErrataListActivity.this.pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        recmds.clear();
                    } else
                        swipeRefreshLayout.setLoading(false, false);

                    // Appends rows in server order; on page 1 the list was cleared just above, so
                    // a refresh replaces all earlier pages with the new first page.
                    recmds.addAll(avObjects);
                    recommandAdapter.notifyDataSetChanged();
                } else {
                    // An empty first page shows the empty view in place of the list; on
                    // later pages setLoading(false, true) is called instead, and the list stays as
                    // it is.
                    if (WorkErrataListActivity.this.pageIndex == 1){
                        swipeRefreshLayout.setRefreshing(false);
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }else
                        swipeRefreshLayout.setLoading(false, true);

                }
            }

        });
    }

    @Override
    public void onLoad() {
        // Advances the page before loading, so the next request skips one more page of rows.
        pageIndex++;
        loadData(pageIndex, pageSize);
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the callback clear the old rows once new ones arrive.
        pageIndex = 1;
        loadData(pageIndex, pageSize);
    }

    /**
     * Adapter over the activity's recmds list; each row shows a report's content and a colored
     * status badge.
     */
    class ErrataAdapter extends BaseAdapter {
        private List data;

        public ErrataAdapter(List data) {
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
            // Uses the row position as the id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ErrataViewHolder viewHoldr;
            // Inflates a row only when no recycled view is offered; the holder is stored as the
            // view's tag so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_work_errata_item, parent, false);
                viewHoldr = new ErrataViewHolder(convertView);
                convertView.setTag(viewHoldr);
            } else {
                viewHoldr = (ErrataViewHolder) convertView.getTag();
            }
            AVObject errata = (AVObject) data.get(position);
            viewHoldr.errataName.setText(errata.getString("content"));
            // Status precedence: processing wins over passed, so a record with both flags shows as
            // pending (待处理). Passed alone shows as collected (已收录), and with neither flag the
            // label comes from a string resource.
            if (errata.getBoolean("processing")) {
                viewHoldr.errtaHint.setText("待处理");
                viewHoldr.errtaHint.setTextColor(Color.parseColor("#808080"));
                viewHoldr.errtaHint.setBackgroundResource(R.drawable.recmd_todo_style);
            } else if (errata.getBoolean("passed")) {
                viewHoldr.errtaHint.setText("已收录");
                viewHoldr.errtaHint.setTextColor(Color.parseColor("#4cae4c"));
                viewHoldr.errtaHint.setBackgroundResource(R.drawable.recmd_done_style);
            } else {
                viewHoldr.errtaHint.setText(getString(R.string.recomment_collenction_not));
                viewHoldr.errtaHint.setTextColor(Color.parseColor("#BBBBBB"));
                viewHoldr.errtaHint.setBackgroundResource(R.drawable.recmd_undo_style);
            }
            return convertView;
        }

        /**
         * Caches a row's two TextViews so getView can rebind them without searching the view tree
         * again.
         */
        class ErrataViewHolder {
            TextView errataName, errtaHint;

            public ErrataViewHolder(View v) {
                errataName = (TextView) v.findViewById(R.id.tv_name);
                errtaHint = (TextView) v.findViewById(R.id.tv_hint);
            }
        }


    }
}
