/*
 * Shows a locally stored list of poetry works in a ListView. It loads them from WorksDao in pages
 * of 100 on a background AsyncTask and appends each page to a list that the adapter reads
 * directly. The host calls loadData once the view exists, and later pages start when scrolling
 * stops with the last row on screen. The isLoadIng and hasLoad flags are set when a task starts;
 * they stop the scroll listener from starting a second task while one runs and stop loadData from
 * loading again. Tapping a row opens a pager over all loaded works, or a single-work detail screen
 * if that fails.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.adapter.WorksAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class FragmentPLibraryList extends Fragment {
    /**
     * This list is shared with WorksAdapter. It is only changed in onPostExecute, on the main
     * thread, and each change is followed by notifyDataSetChanged.
     */
    private List<Object> workList = new ArrayList<>();
    private WorksAdapter worksAdapter;
    private ListView worksListView;
    /**
     * This is a 1-based page number, turned into a row offset of (pageIndex - 1) * pageItem; for
     * example, page 3 reads 100 rows starting at offset 200.
     */
    private int pageIndex = 1;
    private int pageItem = 100;
    private boolean isLoadIng=false;
    private View view;
    private boolean hasLoad=false;
    private LoadingDialog dialog;
    public FragmentPLibraryList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment_plibrary_list, container, false);
        dialog=new LoadingDialog(getActivity());
        initView();
        return view;
    }



    private void initView() {
        worksListView = (ListView)view.findViewById(R.id.works_list_view);
        worksAdapter = new WorksAdapter(getActivity(), workList);
        worksListView.setAdapter(worksAdapter);
        worksListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load starts only when scrolling has stopped, no task is running and the last
                // adapter row is visible; the page number is advanced before the task reads it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && !isLoadIng
                        && worksListView.getLastVisiblePosition() == worksListView.getCount()-1 ) {
                    pageIndex++;
                    // A new task object is created each time because an AsyncTask instance can be
                    // executed only once.
                    new LoadWorksTask().startLoadWorksTask();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        worksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Every loaded work's local id is passed as a string along with the tapped
                    // position, so the pager can move across the whole loaded list starting at
                    // that row.
                    ArrayList<String> filesId=new ArrayList<String>();
                    for(Object o:workList){
                        filesId.add(((Works)o).getLocalWorkId()+"");
                    }
                    Intent intent;
                    // A stored TRANS_LAYOUT of 2 picks the alternative pager screen; any other
                    // value picks the default one.
                    if (SharedParametersService.getIntValue(getActivity(), "TRANS_LAYOUT") == 2) {
                        intent = new Intent(getActivity(), PoetryVpSecActivity.class);
                    } else {
                        intent = new Intent(getActivity(), PoetryVpActivity.class);
                    }
                    intent.putExtra("workList", filesId);
                    intent.putExtra("position", position);
                    startActivity(intent);
                } catch (Exception ex) {
                    // If building or starting the pager intent throws, only the tapped work is
                    // opened, passed as its toString form under the key "Works".
                    Works works = (Works) parent.getItemAtPosition(position);
                    if (works == null) {
                        return;
                    }
                    Intent intent;
                    if (SharedParametersService.getIntValue(getActivity(), "TRANS_LAYOUT") == 2 ) {
                        intent = new Intent(getActivity(), PoetryDetSecActivity.class);
                    }else {
                        intent = new Intent(getActivity(), PoetryDetailAct.class);
                    }

                    intent.putExtra(Works.class.getSimpleName(), works.toString());
                    startActivity(intent);
                }

            }
        });
    }
    public void loadData(){
            // This does nothing before onCreateView has built the adapter and list view, and it
            // loads at most once, because starting any task sets hasLoad.
            if(worksAdapter!=null&&worksListView!=null&&!hasLoad)
                new LoadWorksTask().startLoadWorksTask();
    }


    class LoadWorksTask extends AsyncTask<String,Integer,List<Works>> {

        private WorksDao worksDao;

        public LoadWorksTask() {
        }

        /**
         * The flags are set on the calling thread before execute, so loadData and the scroll
         * listener see the load as running at once; the DAO takes the activity as its context, so
         * this must be called while attached.
         */
        public void startLoadWorksTask(){
            hasLoad=true;
            isLoadIng = true;
            worksDao = new WorksDao(getActivity());
            this.execute();
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected List<Works> doInBackground(String... params) {

            // This runs off the main thread and uses pageIndex as it stands at that moment to
            // compute the offset.
            return worksDao.getWorks((pageIndex - 1) * pageItem, pageItem);
        }

        @Override
        protected void onPostExecute(List<Works> works) {
            if (workList != null&&works!=null) {
                L.i("worksize-----"+works.size());
                // Page 1 replaces the list contents and later pages append to it. A null result
                // leaves the list unchanged, but the loading flag is still cleared and the dialog
                // dismissed.
                if (pageIndex == 1) {
                    workList.clear();
                    workList.addAll(works);
                    worksAdapter.notifyDataSetChanged();
                }   else {
                    workList.addAll(works);
                }
                worksAdapter.notifyDataSetChanged();
            }
            isLoadIng = false;
            dialog.dismiss();
        }
    }

}
