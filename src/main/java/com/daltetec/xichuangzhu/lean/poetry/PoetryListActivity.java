/*
 * Shows the works of one poetry list, fetched page by page from the "ListWork" cloud class and
 * turned into local Works records through the DAO. Two lists grow side by side: pworkList holds
 * the cloud link rows and workList holds the local works the adapter draws, and the drag and swipe
 * handlers change both at the same adapter position. When the intent marks the list as the
 * viewer's own, the menu offers four owner entries and the rows can be dragged or swiped;
 * otherwise the menu has one entry. Reordering writes a new showOrder to every link row when the
 * finish button is pressed, and adding a work goes through a cloud function and then reloads page
 * one.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.adapter.PListAdapter;
import com.daltetec.xichuangzhu.lean.model.PoetryList;
import com.daltetec.xichuangzhu.lean.poetry.dao.CollectionKindListDao;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;
import com.daltetec.xichuangzhu.lean.utils.SwipeRefreshLayout;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryListActivity extends XCZBaseFragmentActivity implements View.OnClickListener, SwipeRefreshLayout.OnLoadListener, android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read from the "poetryList" intent extra; if it is absent, onCreate returns before initView,
     * so the views, adapter and dialog stay unset.
     */
    private PoetryList poetryList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private PListAdapter adapter;
    /**
     * The same instance is handed to the adapter, so it is cleared and appended in place and never
     * replaced.
     */
    private List<Works> workList = new ArrayList<>();
    /**
     * Cloud link rows in query order. Page one replaces it with the returned list and later pages
     * append; delete and order work on it by position.
     */
    private List<AVObject> pworkList = new ArrayList<>();
    private TextView empty;
    private TextView plFinsh;
    private ItemTouchHelper helper;
    /**
     * Page size for the query. pageIndex starts at 1, and the skip is (pageIndex - 1) * pageCount,
     * so page 3 skips 60 rows.
     */
    private int pageCount = 30;
    private int pageIndex = 1;
    private CollectionKindListDao dao = new CollectionKindListDao(this);
    private ImageView imageMore;
    /**
     * Comes from a boolean extra that defaults to false, so it is never null when initView unboxes
     * it.
     */
    private  Boolean isMe;
    private LoadingDialog dialog;
    private TextView plTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_list);
        poetryList = getIntent().getParcelableExtra("poetryList");
        isMe = getIntent().getBooleanExtra("isMe",false);
        if (poetryList == null) {
            return;
        }
        initView();
    }

    private void initView() {
        dialog = new LoadingDialog(this);
        empty = (TextView) findViewById(R.id.empty);
        plTitle =(TextView ) findViewById(R.id.pl_title);
        plTitle.setText(poetryList.getName());
        plFinsh = (TextView) findViewById(R.id.pl_finish);
        imageMore = (ImageView) findViewById(R.id.img_more);
        imageMore.setOnClickListener(this);
        plFinsh.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        recyclerView = (RecyclerView) findViewById(R.id.pl_recyl);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PListAdapter(this, workList);
        recyclerView.setAdapter(adapter);
        // Only the owner gets the ItemTouchHelper. Since long-press drag is off, a drag starts
        // only when the adapter's listener calls startDrag for a holder.
        if (isMe) {
            helper = new ItemTouchHelper(callback);
            helper.attachToRecyclerView(recyclerView);
            adapter.setListener(new PListAdapter.ToggleListener() {
                @Override
                public void drag(PListAdapter.ViewHolder holder) {
                    helper.startDrag(holder);
                }
            });
        }else {
            imageMore.setVisibility(View.GONE);
        }
        // The first load goes through the same path as pull-to-refresh, so page one replaces any
        // earlier data.
        onRefresh();
    }
    public void onComeBackForFinish(View v) {
        finish();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Leaves reorder mode by undoing what menu position 2 set up, then saves the current
            // order to the cloud.
            case R.id.pl_finish:
                plFinsh.setVisibility(View.GONE);
                imageMore.setVisibility(View.VISIBLE);
                adapter.showButn(false);
                order();
                break;
            case R.id.img_more:
                List<String> list = new ArrayList<>();
                // The order of these entries sets the positions that the switch below handles.
                if (isMe) {
                    list.add("编辑诗单");
                    list.add("添加作品");
                    list.add("调整顺序");
                    list.add(poetryList.getSecret() ? "公开诗单" : "隐藏诗单");
                }else {
                    list.add("收藏");
                }
                initSharePopupWindow();
                showSharePopupWindow(list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        switch (position) {
                            case 0:
                                if (isMe) {
                                    // The result comes back with request code 12.
                                    startActivityForResult(new Intent(PoetryListActivity.this, EditPoetryListActivity.class).putExtra("poetryList",poetryList), 12);
                                }

                                break;
                            case 1:
                                // Request code 11 is the one onActivityResult reads, and it adds
                                // the returned work to the list.
                                startActivityForResult(new Intent(PoetryListActivity.this, SearchActivity.class).putExtra("type", "writework"), 11);
                                break;
                            case 2:
                                // Enters reorder mode: the finish button replaces the menu icon
                                // and the adapter shows its drag controls.
                                plFinsh.setVisibility(View.VISIBLE);
                                imageMore.setVisibility(View.GONE);
                                adapter.showButn(true);
                                break;
                            case 3:
                                // The secret flag is flipped locally and saved in the background;
                                // it is flipped back if the save does not succeed.
                                poetryList.put("secret",!poetryList.getSecret());
                                poetryList.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e != null) {
                                            poetryList.put("secret",!poetryList.getSecret());
                                            ToastUtils.shortShowToast("修改失败");
                                        }
                                    }
                                });
                                break;
                        }
                        // The popup closes after any choice, including positions with no case.
                        hideAlert();
                    }
                });
                break;
        }

    }

    @Override
    public void onLoad() {
        // Moves to the next page; getPlList appends because pageIndex is no longer 1.
        pageIndex++;
        getPlList();
    }

    @Override
    public void onRefresh() {
        // Going back to page one makes getPlList replace both lists rather than append to them.
        pageIndex = 1;
        getPlList();
    }

    private void getPlList() {
        // Page one shows the pull spinner and later pages show the loading dialog. The callback
        // dismisses the dialog in both cases.
        if (pageIndex == 1) {
            swipeRefreshLayout.setRefreshing(true);
        }else {
            dialog.show();
        }
        AVQuery<AVObject> query = AVQuery.getQuery("ListWork");
        query.limit(pageCount);
        query.skip((pageIndex - 1) * pageCount);
        // Matches rows that point to this list, highest showOrder first; include("work") fills the
        // nested work so its workId can be read without another fetch.
        query.whereEqualTo("list", poetryList);
        query.addDescendingOrder("showOrder");
        query.include("work");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                dialog.dismiss();
                if (e == null && list != null && list.size() > 0) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (pageIndex == 1) {
                        // Page one takes the returned list as the new pworkList and empties
                        // workList before the loop below refills it.
                        pworkList = list;
                        workList.clear();
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        pworkList.addAll(list);
                        // The second argument is false here and true when a later page returns no
                        // rows or fails.
                        swipeRefreshLayout.setLoading(false,false);
                    }
                    for (AVObject obj : list) {
                        if (obj.get("work") != null) {
                            // The remote workId is cast to int and used as a string key into the
                            // local DAO. A row with no work, or whose work has no local record,
                            // adds nothing to workList but stays in pworkList.
                            int wId = (int) ((AVObject) obj.get("work")).get("workId");
                            Works work = dao.getWorksById(wId + "");
                            if (work != null) {
                                workList.add(work);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // On page one an empty or failed result swaps the list for the empty view; on
                    // a later page only the loading state is reset.
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        swipeRefreshLayout.setLoading(false,true);
                    }

                }
            }
        });

    }

    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            // Turned off so that dragging begins only from the adapter's handle through startDrag.
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Vertical moves reorder rows, and a horizontal swipe in either direction deletes the
            // row.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, swipeFlags);

        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Both lists are swapped at the same positions so that order() later writes showOrder
            // values that follow what the user sees.
            Collections.swap(workList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            Collections.swap(pworkList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int i) {
            int fromPos = holder.getAdapterPosition();
            // delete runs before the local removal because it reads pworkList at this position; if
            // the cloud delete fails, it reloads page one so the row shows again.
            delete(fromPos);
            workList.remove(fromPos);
            pworkList.remove(fromPos);
            adapter.notifyItemRemoved(fromPos);
        }


    };

    private void delete(int position) {
        pworkList.get(position).deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    ToastUtils.shortShowToast("删除成功");
                } else {
                    ToastUtils.shortShowToast("删除失败");
                    onRefresh();
                }
            }
        });
    }

    private void order() {
        // The list is queried by descending showOrder, so the first item gets the highest value.
        for (int i = 0; i < pworkList.size(); i++) {
            // Values run from size - 1 down to 0; with three rows the first gets 2, the second 1
            // and the last 0.
            pworkList.get(i).put("showOrder", pworkList.size() - i - 1);
        }
        dialog.show();
        // All rows are saved in one batch call. A failure only shows a toast, and the on-screen
        // order is kept.
        AVObject.saveAllInBackground(pworkList, new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (dialog != null)
                    dialog.dismiss();
                if (e != null) {
                    ToastUtils.shortShowToast("保存失败");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the add-work search result is handled here, and only when it carries data.
        if (requestCode == 11 && data != null) {
            Works work = (Works) data.getSerializableExtra("work");
            if (work != null) {
                add(work);
            }
        }
    }

    private void add(Works work) {
        // The cloud function receives the list's object id and the work's remote id. Success needs
        // no error, a non-null result and a true "succeeded" entry in the returned map, and it
        // then reloads page one.
        Map<String, Object> params = new HashMap<>();
        params.put("listId", poetryList.getObjectId());
        params.put("workId", work.getRemoteId());
        AVCloud.callFunctionInBackground("addWorkToList", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    if ((boolean) ((Map<String, Object>) o).get("succeeded")) {
                        ToastUtils.shortShowToast("加入诗单成功");
                        onRefresh();
                    } else {
                        ToastUtils.shortShowToast("加入诗单失败");
                    }
                } else {
                    ToastUtils.shortShowToast("加入诗单失败");
                }
            }
        });
    }
    private void changePName(final String  name) {
        // The name is set on the local object before the save. The title changes only after the
        // save succeeds, and the local name is not put back if it fails.
        poetryList.put("name",name);
        poetryList.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    ToastUtils.shortShowToast("修改成功");
                    plTitle.setText(name);
                }else {
                    ToastUtils.shortShowToast("修改失败");
                }
            }
        });
    }

}
