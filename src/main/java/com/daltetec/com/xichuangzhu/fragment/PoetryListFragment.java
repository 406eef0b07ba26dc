/*
 * Shows one user's poetry lists from LeanCloud in a RecyclerView that can be reordered by
 * dragging, and works in two modes depending on whether setData supplied a work id. With no id,
 * tapping a row opens that list's detail screen. With an id, tapping a row adds the work to that
 * list through a cloud function and tells the host activity to hide the panel. The user is parsed
 * from the "user" argument in onCreate, and isMe (true when that user is the logged-in one)
 * decides whether secret lists are queried and is passed to the adapter. poetryLists is the one
 * list shared by the adapter, the drag callback, getPoeList, updata, delPlist and order.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PoetryListAdapter;
import com.daltetec.com.xichuangzhu.me.MyPoetryListActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryListFragment extends Fragment {
    private RecyclerView recyclerView;
    private PoetryListAdapter adapter;
    private ItemTouchHelper helper;
    /**
     * Backing rows for the adapter. getPoeList and updata change this list in place and then
     * notify the adapter, and the drag callback reorders it so order() can save the on-screen
     * sequence.
     */
    private List<PoetryList> poetryLists = new ArrayList<>();
    /**
     * Work id given through setData. When it is empty or null, a tap opens the list; otherwise a
     * tap adds this work to the tapped list. It is read at tap time, so it only needs to be set
     * before the user taps.
     */
    private String remoteId;
    private AVUser avUser;
    private TextView empty;
    /**
     * Stays false when there are no arguments or when nobody is logged in.
     */
    private Boolean isMe = false;

    public void setData(String id) { this.remoteId = id; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The user arrives as a serialized string under "user". Without arguments avUser stays
            // null, and initView then binds nothing.
            avUser = (AVUser) AVUser.parseAVObject(getArguments().getString("user"));
            // Ownership is decided by comparing objectIds with the logged-in user.
            if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId().equals(avUser.getObjectId())) {
                isMe = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poetry_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // With no user, recyclerView, empty and adapter are never assigned.
        if (avUser == null) return;
        recyclerView = (RecyclerView) view.findViewById(R.id.collect_recy);
        empty = (TextView) view.findViewById(R.id.empty);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new PoetryListAdapter(getActivity(), poetryLists, isMe);
        recyclerView.setAdapter(adapter);
        // Dragging starts only from the adapter's drag callback below, because the callback turns
        // off long-press drag.
        helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        adapter.setClickLis(new PoetryListAdapter.OnclickListener() {
            @Override
            public void click(int position) {
                // 诗集详情
                if (TextUtils.isEmpty(remoteId)) {
                    Intent intent = new Intent(getActivity(), PoetryListActivity.class);
                    // The detail screen receives the list as its toString form, together with the
                    // ownership flag.
                    intent.putExtra("poetryList", poetryLists.get(position).toString());
                    intent.putExtra("isMe", isMe);
                    startActivity(intent);
                } else { //点击列表收藏
                    // The add runs asynchronously, and the panel is hidden right away without
                    // waiting for the result.
                    collectToList(poetryLists.get(position).getObjectId());
                    if (getActivity() != null) {
                        // Only these four host types have a panel to hide. Under any other host
                        // the click just performs the add.
                        if (getActivity() instanceof PoetryDetailAct) {
                            ((PoetryDetailAct)getActivity()).hidePlist();
                        } else if (getActivity() instanceof PoetryVpActivity) {
                            ((PoetryVpActivity)getActivity()).hidePlist();
                        } else if (getActivity() instanceof PoetryDetSecActivity) {
                            ((PoetryDetSecActivity)getActivity()).hidePlist();
                        } else if (getActivity() instanceof PoetryVpSecActivity) {
                            ((PoetryVpSecActivity)getActivity()).hidePlist();
                        }
                    }
                }
            }

            @Override
            public void drag(PoetryListAdapter.ViewHolder holder) {
                helper.startDrag(holder);
            }

            @Override
            public void del(int position) {
                delPlist(position);
            }
        });
    }

    /**
     * Vertical drag flags only, with zero swipe flags, so rows can be moved but never swiped.
     */
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // 允许上下的拖动
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Swaps the backing entries by adapter position so that the list order matches what
            // the user sees, which is what order() later saves.
            Collections.swap(poetryLists, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }
    };

    /**
     * Rows are sorted by descending showOrder, so the highest value comes first. This matches
     * order(), which gives the top row the largest number. include("user") loads the owner object
     * along with each list.
     */
    public void getPoeList() {
        AVQuery<PoetryList> poetryAVQuery = AVQuery.getQuery(PoetryList.class);
        poetryAVQuery.whereEqualTo("user", avUser);
        poetryAVQuery.addDescendingOrder("showOrder");
        poetryAVQuery.include("user");
        if (!isMe) {
            // For viewers who are not the owner, only lists whose secret field is false are
            // returned.
            poetryAVQuery.whereEqualTo("secret",false);
        }
        AVCloudApiUtils.findInBackground(poetryAVQuery, new FindCallback<PoetryList>() {
            @Override
            public void done(List<PoetryList> list, AVException e) {
                // On an error or an empty result, poetryLists is not cleared: the earlier rows
                // stay in the adapter and only the empty label is shown.
                if (e==null && list != null && list.size() > 0) {
                    poetryLists.clear();
                    poetryLists.addAll(list);
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    empty.setVisibility(View.GONE);
                } else {
                    empty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Appends one list locally without asking the server and hides the empty label. The next
     * onResume reload replaces it with the server's version.
     */
    public void updata(PoetryList poetryList) {
        poetryLists.add(poetryList);
        empty.setVisibility(View.GONE);
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onResume() {
        L.i("---res--");
        super.onResume();
        // Reloads every time the fragment resumes, so changes made on other screens show up when
        // the user comes back.
        getPoeList();
    }


    private void collectToList(String listId) {
        Map<String, Object> params = new HashMap<>();
        // The cloud function "addWorkToList" receives the work id set through setData and the
        // objectId of the tapped list.
        params.put("workId",remoteId);
        params.put("listId",listId);
        AVCloudApiUtils.callFunctionInBackground("addWorkToList", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                try {
                    if (e == null && o != null) {
                        // The reply is expected to be a map with Boolean "succeeded" and
                        // "existed". If either key is missing, unboxing it throws, and the catch
                        // below only prints the stack trace.
                        Map<String, Object> result = (Map<String, Object>)o;
                        Boolean succeed = (Boolean) result.get("succeeded");
                        Boolean existe = (Boolean) result.get("existed");

                        if (succeed) {
                            if (existe) {
                                ToastUtils.shortShowToast("诗词已存在");
                            } else {
                                ToastUtils.shortShowToast("加入诗单成功");
                                // A reload happens only when the work was newly added; a duplicate
                                // or a failure leaves the rows unchanged.
                                getPoeList();
                            }
                        } else {
                            ToastUtils.shortShowToast("加入诗单失败");
                        }
                    } else {
                        ToastUtils.shortShowToast("加入诗单失败");
                    }

                } catch ( Exception eee) {
                    eee.printStackTrace();
                }
            }
        });
    }

    private void delPlist(int position) {
        // The object is captured at tap time, so the delete targets that list even if the rows
        // change before the callback runs.
        PoetryList poetryList = poetryLists.get(position);
        L.i("del=="+poetryList.getName()+"=="+position);
            AVCloudApiUtils.deleteInBackground(poetryList, new DeleteCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        ToastUtils.shortShowToast("删除成功");
                        // The row is looked up by objectId, since the list may have been reloaded
                        // or reordered in the meantime.
                        for (int i = 0; i < poetryLists.size(); i++) {
                            if (TextUtils.equals(poetryLists.get(i).getObjectId(), poetryList.getObjectId())) {
                                poetryLists.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // An owning MyPoetryListActivity gets the remaining count for its counter.
                        if  (getActivity() instanceof MyPoetryListActivity)
                            ((MyPoetryListActivity)getActivity()).setMyCount(poetryLists.size());
                    } else {
                        ToastUtils.shortShowToast("删除失败");
                    }
                    // This also runs after a failed delete, so the empty label appears whenever no
                    // rows are left.
                    if (poetryLists.size() == 0) empty.setVisibility(View.VISIBLE);
                }
            });
    }

    public void upadataAdapter(Boolean isEdit) {
        // Passes the edit flag to the adapter, which decides how rows are shown in edit mode.
        adapter.updata(isEdit);
    }

    /**
     * Writes the current row order back as showOrder. For example, with 3 rows the top row gets 2,
     * the next 1 and the last 0, so the descending query in getPoeList returns them in the same
     * order.
     */
    public void order() {
        for (int i = 0; i < poetryLists.size(); i++) {
            poetryLists.get(i).put("showOrder",poetryLists.size()-i-1);
        }
        // A failed save is reported with a toast.
        AVObject.saveAllInBackground(poetryLists).subscribe(o -> {}, throwable -> ToastUtils.shortShowToast("排序保存失败"));
    }


}
