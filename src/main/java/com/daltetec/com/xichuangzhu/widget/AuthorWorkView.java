/*
 * Lists one author's works in a RecyclerView. Online they come from a cloud function, twenty per
 * page and filtered by kind; without a network they are read from the local LibraryDao on an
 * AsyncTask. loadWorksByType starts a listing, and the scroll listener calls loadWorks for later
 * pages, which only the online path supplies. The isLoading flag and the loading dialog span each
 * request. The inner adapter renders worksList as a title plus the first sentence, and tapping a
 * row opens a pager over all loaded works.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.NetworkInfoManager;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthorWorkView extends RecyclerView {
    private Context context;
    private String authorId;
    private List<Works> worksList = new ArrayList<>();
    /**
     * Pages hold 20 works, and pageIndex is 1-based and sent as "page".
     */
    private int pageCount = 20, pageIndex = 1;
    private AuthorWorkAdapter adapter;
    private LibraryDao dao;
    private LoadingDialog dialog;
    /**
     * Holds the kind code of the last online query. Later pages reuse it so that paging stays
     * within one type.
     */
    private String kind = "all";
    private boolean isLoading = false ;
    public AuthorWorkView(Context context, String authorId) {
        super(context);
        this.context = context;
        this.authorId = authorId;
        dao = new LibraryDao(context);
        dialog = new LoadingDialog(context);
        adapter = new AuthorWorkAdapter();
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItemPosition = ((LinearLayoutManager) getLayoutManager())
                        .findLastVisibleItemPosition();
                if (lastVisibleItemPosition == recyclerView
                        .getLayoutManager().getItemCount() - 1 && !isLoading) {
                    // Asks for another page only when the previous one came back full. After page
                    // 1 returns 20 works, 20 >= 1*20, so page 2 loads. Had page 1 returned 13, 13
                    // < 20 and scrolling would load nothing more.
                    if (worksList.size() >= pageIndex * pageCount) {
                        pageIndex++;
                        loadWorks();
                    }
                }
            }
        });
    }


    /**
     * Online, each of the five type labels maps to its kind code, any other label (such as 全) maps
     * to all, and paging restarts from page 1. Offline, the raw label goes to the local query
     * instead.
     */
    public void loadWorksByType(String type){
        if (NetworkInfoManager.isNetworkAvailable(context)) {
            pageIndex = 1;
            if ("诗".equals(type)) {
                kind = "shi";
            } else if ("词".equals(type)) {
                kind = "ci";
            } else if ("文".equals(type)) {
                kind = "wen";
            } else if ("曲".equals(type)) {
                kind = "qu";
            } else if ("赋".equals(type)) {
                kind = "fu";
            } else {
                kind = "all";
            }
            getWorks(kind);
        } else {
            getLocalWorks(type);
        }
    }

    private void loadWorks(){
        if (NetworkInfoManager.isNetworkAvailable(context)) {
            getWorks(kind);
        } else {
            // The local query returns the whole list at once, so later pages have nothing to add.
            if (pageIndex > 1) {
                return;
            }
            // 加载本地数据库
            getLocalWorks("全");
        }
    }

    /**
     * 在线获取
     */
    private void getWorks(String kind) {
        isLoading = true;
        dialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("page", pageIndex);
        params.put("perPage", pageCount);
        params.put("authorId", authorId);
        params.put("kind", kind);
        // tr is added only when the app's character setting is "2"; otherwise the key is left out.
        if("2".equals(XichuangzhuApplication.getInstance().getFanjian())){
            params.put("tr", true);
        }
        AVCloudApiUtils.rpcFunctionInBackground("getWorksByAuthor2", params, new FunctionCallback<List<Works>>() {
            @Override
            public void done(List<Works> objects, AVException e) {
                dialog.dismiss();
                // Any non-null reply is accepted, even an empty one: page 1 replaces the list and
                // later pages append. A null reply on a later page rolls pageIndex back so the
                // next scroll retries that page, while a null reply on page 1 keeps the old list.
                if(objects != null){
                    if(pageIndex == 1) worksList.clear();
                    worksList.addAll(objects);
                    adapter.notifyDataSetChanged();
                } else if (pageIndex > 1) {
                    pageIndex--;
                }
                isLoading = false;
            }
        });
    }


    /**
     * 离线获取
     */
    private void getLocalWorks(final String type) {
        isLoading = true;
        dialog.show();
        new AsyncTask<Object, Integer, List<Works>>() {
            @Override
            protected List<Works> doInBackground(Object... params) {
                // "全" loads every work by the author; any other label is filtered by type in the
                // local database.
                if ("全".equals(type)) {
                    return dao.getWorksByAuthorId(authorId);
                } else {
                    return dao.getWorksByType(authorId, type);
                }
            }

            @Override
            protected void onPostExecute(List<Works> resultList) {
                // isLoading is cleared before the null check, so a failed query still lets
                // scrolling trigger loads.
                isLoading = false;
                dialog.dismiss();
                if (null == resultList) {
                    return;
                }
                L.i("size=="+resultList.size());
                // Local results replace the list rather than being appended to it.
                worksList.clear();
                worksList.addAll(resultList);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }
    private class AuthorWorkAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AWHolder(LayoutInflater.from(context).inflate(R.layout.activity_author_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((AWHolder)holder).doData(position);
        }

        @Override
        public int getItemCount() {
            return worksList.size();
        }
    }

    private class AWHolder extends RecyclerView.ViewHolder{
        private TextView tv_title, tv_content;
        AWHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position and the ids come from the same worksList order, so the index in
                    // ids matches the tapped row.
                    int position = getAdapterPosition();
                    ArrayList<String> ids = new ArrayList<>();
                    for (Works works : worksList) {
                        // Every loaded work's local id is passed as a string, so the pager can
                        // move across the whole list, starting at the tapped position.
                        ids.add(works.getLocalWorkId() + "");
                    }
                    int layout = SharedParametersService.getIntValue(context, "TRANS_LAYOUT");
                    Intent intent;
                    // A TRANS_LAYOUT value of 2 selects PoetryVpSecActivity and any other value
                    // selects PoetryVpActivity.
                    if (layout == 2) {
                        intent  = new Intent(context, PoetryVpSecActivity.class);
                    }else{
                        intent  = new Intent(context, PoetryVpActivity.class);
                    }
                    intent.putExtra("workList", ids);
                    intent.putExtra("position", position);
                    intent.putExtra("fromAuthor",true);
                    context.startActivity(intent);
                }
            });
        }

        void doData(int position){
            Works works = worksList.get(position);
            // Rows with no work or no content return without setting any text.
            if(works == null || works.getContent() == null) return;

            tv_title.setText(works.getTitle());
            // indexOf returns -1 when the mark is absent, so adding 1 makes 0 mean "not found" and
            // otherwise gives the end index just past the mark.
            int period = works.getContent().indexOf("。") + 1;
            int question = works.getContent().indexOf("？") + 1;
            // Whichever of the first 。 or ？ comes earlier wins. For "AB？CD。", question is 3 and
            // period is 6, so the row shows "AB？". When neither mark is present, the whole content
            // shows.
            if (question != 0 && (period == 0 || question < period)) {
                period = question;
            }
            if (period == 0) period = works.getContent().length();
            tv_content.setText(works.getContent().substring(0, period));
        }
    }
}
