/*
 * Lists works from the local WorksDao in pages of 100. The next page loads when the list stops
 * scrolling on its last row. LoadWorksTask runs each query off the main thread behind a loading
 * dialog and adds the results to workList, which the adapter shows. pageIndex, isLoadIng and
 * hasLoad are shared by the scroll listener, loadData and the task. The first page loads only when
 * loadData is called from outside after the views exist. Tapping a row opens a pager over the ids
 * of all loaded works at that position, in one of two layouts chosen by the TRANS_LAYOUT setting.
 */
package com.daltetec.xichuangzhu.lean.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.dao.WorksDao;
import com.daltetec.xichuangzhu.lean.poetry.PoetryDetSecActivity;
import com.daltetec.xichuangzhu.lean.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.lean.poetry.PoetryVpActivity;
import com.daltetec.xichuangzhu.lean.poetry.PoetryVpSecActivity;
import com.daltetec.xichuangzhu.lean.poetry.adapter.WorksAdapter;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.L;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 作品列表
 */
public class FragmentPLibraryList extends Fragment {
    private View view;
    private ListView worksListView;
    private WorksAdapter worksAdapter;
    private List<Works> workList = new ArrayList<>();
    /**
     * Page number, starting at 1. Page n starts at offset (n-1)*pageItem, so page 3 starts at row
     * 200.
     */
    private int pageIndex = 1;
    private int pageItem = 100;
    /**
     * True from startLoadWorksTask until onPostExecute, so a scroll stop during a load does not
     * start a second task.
     */
    private boolean isLoadIng = false;
    private LoadingDialog dialog;
    /**
     * Set when the first task starts and never reset, so loadData loads at most once per fragment
     * instance.
     */
    private boolean hasLoad = false;

    public FragmentPLibraryList() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_fragment_plibrary_list, container, false);
        dialog = new LoadingDialog(getActivity());
        initView();
        return view;

    }


    private void initView() {
        worksListView = (ListView) view.findViewById(R.id.works_list_view);
        // The adapter is given workList; the task changes that same list in place and then
        // notifies the adapter.
        worksAdapter = new WorksAdapter(getActivity(), workList);
        worksListView.setAdapter(worksAdapter);
        worksListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Fires only when scrolling stops with the last row visible and no load running.
                // The page number is raised before the task reads it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoadIng &&
                        worksListView.getLastVisiblePosition() == worksListView.getCount() - 1) {
                    pageIndex++;
                    new LoadWorksTask().startLoadWorksTask("");
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });


        worksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                try {
                    // String ids of every loaded work, so the pager can move through the whole
                    // list starting at the tapped position i.
                    ArrayList<String> idList = new ArrayList<String>();

                    for (Works works : workList) {
                        idList.add(works.getId() + "");
                    }
                    Intent intent;
                    // A TRANS_LAYOUT value of 2 picks the second layout; any other value picks the
                    // default one.
                    if (SharedParametersService.getIntValue(getActivity(), "TRANS_LAYOUT") == 2) {
                        intent = new Intent(getActivity(), PoetryVpSecActivity.class);
                    } else {
                        intent = new Intent(getActivity(), PoetryVpActivity.class);
                    }
                    intent.putExtra("workList", idList);
                    intent.putExtra("position", i);
                    startActivity(intent);
                } catch (Exception e) {
                    // If building the id list or starting the pager throws, this falls back to a
                    // single-work detail screen for the tapped Works object. It does nothing when
                    // the row has no item.
                    Works works = (Works) adapterView.getItemAtPosition(i);
                    if (works == null)
                        return;
                    Intent intent;
                    if (SharedParametersService.getIntValue(getActivity(), "TRANS_LAYOUT") == 2) {
                        intent = new Intent(getActivity(), PoetryDetSecActivity.class);
                    } else {
                        intent = new Intent(getActivity(), PoetryDetailAct.class);
                    }
                    intent.putExtra(Works.class.getSimpleName(), works);
                    startActivity(intent);
                }
            }
        });
    }

    public void loadData() {
        // Skips loading if onCreateView has not yet created the views, or if a load has already
        // started once.
        if (worksAdapter != null && worksListView != null && !hasLoad)
            new LoadWorksTask().startLoadWorksTask("");

    }


    /**
     * Setting the same adapter again makes the list rebuild its rows from the current workList.
     */
    public void updata() {
        worksListView.setAdapter(worksAdapter);
    }


    /**
     * An AsyncTask instance can be executed only once, so a new task is created for every page.
     */
    class LoadWorksTask extends AsyncTask<String, Integer, List<Works>> {
        private WorksDao worksDao;
        private String search;

        public LoadWorksTask() {
        }

        public void startLoadWorksTask(String search) {
            // The flags are set on the main thread before execute, so a scroll stop or a loadData
            // call that comes next sees them at once.
            hasLoad = true;
            isLoadIng = true;
            worksDao = new WorksDao(getActivity());
            execute(search);
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected List<Works> doInBackground(String... strings) {
            search = strings[0];
            // Queries with offset (pageIndex-1)*pageItem and limit pageItem, using pageIndex at
            // run time. For example, pageIndex 2 asks for 100 rows starting at offset 100.
            return worksDao.getWorks(search, (pageIndex - 1) * pageItem, pageItem);
        }

        @Override
        protected void onPostExecute(List<Works> works) {
            // A null result leaves the list unchanged, but the flag and dialog are still reset
            // below.
            if (workList != null && works != null) {
                L.i("worksize-----" + works.size());
                // Page 1 replaces the whole list; later pages are appended after the rows already
                // shown.
                if (pageIndex == 1) {
                    workList.clear();
                    workList.addAll(works);
                    worksAdapter.notifyDataSetChanged();
                } else {
                    workList.addAll(works);
                }
                worksAdapter.notifyDataSetChanged();
            }
            isLoadIng = false;
            dialog.dismiss();
        }
    }

}
