/*
 * Shows the poetry lists the logged-in user has liked, loaded from the "getLikedLists" cloud
 * function into a drag-reorderable RecyclerView that is always opened read-only. Two lists are
 * kept side by side: likeLists holds the like records the server returns, and poetryLists holds
 * each record's "list" object at the same index. The drag swap and the unlike delete change both
 * lists together to keep them aligned. order() then writes showOrder onto the like records, not
 * onto the lists themselves, and the whole set is reloaded on every onResume.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PoetryListAdapter;
import com.daltetec.com.xichuangzhu.me.MyPoetryListActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryListOtherFragment extends Fragment {
    private RecyclerView recyclerView;
    private PoetryListAdapter adapter;
    private ItemTouchHelper helper;
    private List<PoetryList> poetryLists = new ArrayList<>();
    /**
     * Like records in the same order as poetryLists. Each load replaces this reference instead of
     * refilling it.
     */
    private List<AVObject> likeLists = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poetry_list_other, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.po_collect_recy);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Always shown with isMe false, because these lists belong to other users.
        adapter = new PoetryListAdapter(getActivity(), poetryLists, false);
        recyclerView.setAdapter(adapter);
        helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        adapter.setClickLis(new PoetryListAdapter.OnclickListener() {
            @Override
            public void click(int position) {
                // 诗集详情
                Intent intent = new Intent(getActivity(), PoetryListActivity.class);
                intent.putExtra("poetryList", poetryLists.get(position).toString());
                intent.putExtra("isMe", false);
                startActivity(intent);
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

    @Override
    public void onResume() {
        super.onResume();
        getPoeList();
    }

    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // 允许上下的拖动
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            Collections.swap(poetryLists, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // The like records are swapped too, because order() saves showOrder from likeLists.
            Collections.swap(likeLists, viewHolder.getAdapterPosition(), target.getAdapterPosition());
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

    public void getPoeList(){
        // Takes no parameters. The reply is cast straight to a list of AVObject like records.
        AVCloudApiUtils.rpcFunctionInBackground("getLikedLists", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    likeLists = (List<AVObject>) o;
                    // When the fragment is detached, likeLists has already been replaced but
                    // poetryLists and the adapter are left as they were.
                    if (getActivity() != null) {
                        if (getActivity() instanceof MyPoetryListActivity)
                            ((MyPoetryListActivity)getActivity()).setCount(likeLists.size());
                        poetryLists.clear();
                        for (AVObject avObject : likeLists) {
                            // Each like record points to its liked list under "list", and that
                            // object is cast to PoetryList so index i in both lists refers to the
                            // same entry.
                            poetryLists.add((PoetryList) avObject.getAVObject("list"));
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void delPlist(int position) {
        Map<String, Object> params = new HashMap<>();
        // The unlike is identified by the objectId of the list at the tapped position.
        params.put("listId",poetryLists.get(position).getObjectId());
        AVCloudApiUtils.callFunctionInBackground("unlikeList", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    // The reply is expected to be a map whose "succeeded" value decides the
                    // outcome.
                    HashMap<String, Boolean> map = (HashMap<String, Boolean>) o;
                    Boolean succeeded = map.get("succeeded");
                    if (succeeded) {
                        ToastUtils.shortShowToast("删除成功");
                        // Removes the same index from both lists using the position captured at
                        // tap time, then reports the remaining count to the host.
                        poetryLists.remove(position);
                        likeLists.remove(position);
                        adapter.notifyDataSetChanged();
                        if (getActivity() instanceof MyPoetryListActivity)
                            ((MyPoetryListActivity)getActivity()).setCount(likeLists.size());
                    }  else {
                        ToastUtils.shortShowToast("删除失败");
                    }
                }
            }
        });

    }

    public void upadataAdapter(Boolean isEdit) {
        adapter.updata(isEdit);
    }

    public void order() {
        // Numbers the like records from the top down; for example, with 4 records they get 3, 2, 1
        // and 0.
        for (int i = 0; i < likeLists.size(); i++) {
            likeLists.get(i).put("showOrder",likeLists.size()-i-1);
        }
        // Subscribing starts the batch save. Only a failure is reported, with a toast.
        AVObject.saveAllInBackground(likeLists).subscribe(o -> {}, throwable -> ToastUtils.shortShowToast("排序保存失败"));
    }
}
