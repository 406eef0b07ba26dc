/*
 * A bottom sheet loads the user's post collections from a cloud function and lets them tick one
 * row. It then sends the post id and the chosen collection's id to a second cloud function. The
 * constructor builds the views and starts the load, so rows appear some time after the dialog is
 * created. The selected index is shared by the dialog and its inner adapter: a row tap stores it
 * and rebinds all rows, and the add button reads it and refuses to send while it is still -1. The
 * sheet closes after the add call returns, whether it worked or not.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostCollectionDialog extends BottomSheetDialog implements View.OnClickListener {
    private List<PostCollection> postCollectionList = new ArrayList<>();
    private ImageView close;
    private RecyclerView recyclerView;
    private Context context;
    private PostCollectionInnerAdapter postCollectionAdapter;
    /**
     * Index into postCollectionList of the ticked row; -1 means nothing chosen yet, and only a row
     * click changes it.
     */
    private int selPosition = -1;
    private String postId;

    public PostCollectionDialog(@NonNull Context context,String postId) {
        super(context, R.style.AlertChooser);
        this.context = context;
        this.postId = postId;
        // Runs from the constructor, so the content view and the first load exist before onCreate
        // is ever called.
        initView();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.post_collection_dialog,null);
        setContentView(view);
        // The parent is the sheet container that setContentView has just wrapped the view in. The
        // peek height of 250dp is converted to pixels, so the sheet opens at that height.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setPeekHeight(ScreenUtils.dip2px(context,250));
        close = findViewById(R.id.pd_close);
        close.setOnClickListener(v -> dismiss());
        findViewById(R.id.pd_add).setOnClickListener(this::onClick);
        recyclerView = findViewById(R.id.pd_recycle);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        postCollectionAdapter = new PostCollectionInnerAdapter();
        recyclerView.addItemDecoration(new DividerDecoration(context, 0, 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(postCollectionAdapter);

        getAllCollection();

    }

    private void getAllCollection() {
        // No parameters are sent. Results are appended with addAll and the list is never cleared,
        // so each call adds to whatever rows are already there.
        AVCloudApiUtils.rpcFunctionInBackground("getMyPostCollections", null,
                new FunctionCallback<List<PostCollection>>() {
                    @Override
                    public void done(List<PostCollection> postCollections, AVException avException) {
                        // An error shows a message; a null or empty result leaves the list empty
                        // with no message, so the sheet shows no rows and adding stays blocked.
                        if (avException != null) {
                            ToastUtils.shortShowToast("加载失败");
                            return;
                        }
                        if (postCollections != null && postCollections.size() > 0) {
                            postCollectionList.addAll(postCollections);
                            postCollectionAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pd_add) {
            addTag();
        }

    }

    /**
     * Needs a ticked row. For example, tapping the third row sets selPosition to 2, so
     * postCollectionList.get(2).getObjectId() is sent together with postId.
     */
    private void addTag() {
        if (selPosition==-1) {
            ToastUtils.shortShowToast("请选择专辑");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("postId",postId);
        params.put("postCollectionId",postCollectionList.get(selPosition).getObjectId());
        AVCloudApiUtils.callFunctionInBackground("addPostToPostCollection", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null) {
                    ToastUtils.shortShowToast("添加成功");
                } else {
                    ToastUtils.shortShowToast("添加失败");
                }
                // Dismissed on success and on failure alike, so trying again means opening a new
                // dialog.
                dismiss();
            }
        });
    }

    /**
     * A non-static inner class, so it reads the dialog's postCollectionList and selPosition
     * directly instead of keeping copies.
     */
    public class PostCollectionInnerAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PcHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pc_inner_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((PcHolder) holder).bindData(position);
        }

        @Override
        public int getItemCount() {
            return postCollectionList.size();
        }

        class PcHolder extends RecyclerView.ViewHolder {
            ImageView cover;
            TextView name, sel;
            private View itemView;

            public PcHolder(View itemView) {
                super(itemView);
                cover = itemView.findViewById(R.id.ps_cover);
                name = itemView.findViewById(R.id.ps_name);
                sel = itemView.findViewById(R.id.ps_sel);
                this.itemView = itemView;

            }

            void bindData(int position) {
                PostCollection poCo = postCollectionList.get(position);
                ImageUtils.loadImage(poCo.getCover(), cover);
                name.setText(poCo.getName());
                // Only the row whose position equals selPosition shows the tick; every other row
                // gets its text cleared.
                if (selPosition == position) {
                    sel.setText("√");
                } else {
                    sel.setText("");
                }
                // The listener captures the position at bind time. notifyDataSetChanged rebinds
                // every row, so the old tick is cleared and the new one is drawn in one pass.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selPosition = position;
                        postCollectionAdapter.notifyDataSetChanged();
                    }
                });

            }
        }

    }

}
