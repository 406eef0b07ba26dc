/*
 * Shows a paged list of works that is either unfiltered or narrowed by dynasty, authors,
 * categories and forms chosen in a collapsible WorkFiltersView. Filter choices arrive through
 * onSelect and are kept in sdynasty, sauths, scatas and sforms. onSelect also summarises them into
 * resultTxt, and searchEnter then picks getWorks or doSearch by whether that summary is the "不限"
 * placeholder. Both loaders run their WorksDao query in an AsyncTask and share workList,
 * pageIndex, isLoading and isSearch, and the scroll listener raises pageIndex to fetch the next
 * page in whichever mode isSearch names. The parent FragmentLibrary calls loadData when this page
 * is shown.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.poetry.adapter.WorksRecycleAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.WorkFiltersView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import taobe.tec.jcc.JChineseConvertor;

public class FragmentFilterWorks extends Fragment{
    private View view;
    private WorkFiltersView workFiltersView;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    private LinearLayout topLine,goSearch;
    private ImageView downArr;
    private TextView resultTxt;
    private WorksRecycleAdapter adapter;
    /**
     * Handed to the adapter and changed in place by both loaders, which call notifyDataSetChanged
     * after each change.
     */
    private List<Works> workList = new ArrayList<>();
    /**
     * One-based page number; a query's offset is (pageIndex-1)*pageItem, so page 3 with 30 rows
     * per page starts at row 60.
     */
    private int pageIndex = 1;
    private int pageItem = 30;
    /**
     * Tracks the app bar; the offset listener keeps it in step with drags, and topLine clicks flip
     * it.
     */
    private boolean isExpanded = false;
    /**
     * True while a loader's AsyncTask is in flight, so the scroll listener does not start a second
     * page load at the same time.
     */
    private boolean isLoading = false;
    private WorksDao worksDao;
    private LoadingDialog dialog;
    /**
     * Names which loader filled the list; switching between doSearch and getWorks flips it and
     * restarts at page 1.
     */
    private boolean isSearch = false;
    /**
     * Last selection from WorkFiltersView, kept so later pages of doSearch reuse the same filters.
     */
    private List<String> sauths,scatas,sforms;
    private String sdynasty;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment_filter_works,container,false);
        worksDao = new WorksDao(getActivity());
        // dialog is assigned only here, so loadData and getWorks can treat a null dialog as "view
        // not built yet".
        dialog = new LoadingDialog(getActivity());
        initView();
        return view;
    }

    private void initView(){
        topLine = view.findViewById(R.id.fw_topline);
        downArr = view.findViewById(R.id.down_arr);
        resultTxt = view.findViewById(R.id.fw_result);
        goSearch = view.findViewById(R.id.fw_search);
        workFiltersView = view.findViewById(R.id.fw_filter);
        appBarLayout = view.findViewById(R.id.fw_appbar);
        recyclerView = view.findViewById(R.id.fw_recycle);
        // onChange moves the parent pager to another page; onSelect stores the filters, updates
        // the summary and starts a fresh query.
        workFiltersView.setChangeListener(new WorkFiltersView.ChangeFragmentListener() {
            @Override
            public void onChange(int i) {
                // The cast assumes the parent fragment is FragmentLibrary, which hosts this page
                // in its ViewPager.
                FragmentLibrary fragmentLibrary = (FragmentLibrary) getParentFragment();
                fragmentLibrary.setCurrentItem(i);
            }

            @Override
            public void onSelect(String dynasty,List<String> auths, List<String> catanames, List<String> kinds) {
                sdynasty = dynasty;
                sauths = auths;
                scatas = catanames;
                sforms = kinds;
                // Builds a summary of the dynasty and the three lists, with " - " between groups
                // and "、" between names; e.g. dynasty A, authors B and C, no categories and form D
                // give "A - B、C - D".
                StringBuilder stringBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(dynasty)){
                    stringBuilder.append(dynasty);
                }

                if (auths.size()>0){
                    if (!TextUtils.isEmpty(stringBuilder)){
                        stringBuilder.append(" - ");
                    }
                    for (int i=0;i<auths.size();i++){
                        stringBuilder.append(auths.get(i));
                        // Breaking here before the separator keeps a trailing "、" off the last
                        // name.
                        if (i==auths.size()-1){
                            break;
                        }
                        stringBuilder.append("、");
                    }
                }
                if (catanames.size()>0){
                    if (!TextUtils.isEmpty(stringBuilder)){
                        stringBuilder.append(" - ");
                    }
                    for (int i=0;i<catanames.size();i++){
                        stringBuilder.append(catanames.get(i));
                        if (i==catanames.size()-1){
                            break;
                        }
                        stringBuilder.append("、");
                    }
                }

                if (kinds.size()>0){
                    if (!TextUtils.isEmpty(stringBuilder)){
                        stringBuilder.append(" - ");
                    }
                    for (int i=0;i<kinds.size();i++){
                        stringBuilder.append(kinds.get(i));
                        if (i==kinds.size()-1){
                            break;
                        }
                        stringBuilder.append("、");
                    }
                }
                // With no filter at all the text becomes the "不限" placeholder, which searchEnter
                // reads to choose the unfiltered list.
                if (TextUtils.isEmpty(stringBuilder)){
                    stringBuilder.append("不限");
                }
                resultTxt.setText(stringBuilder);
                // resultTxt must already be set at this point, because searchEnter decides the
                // mode from its text.
                searchEnter();
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // The offset is 0 when fully expanded and -getTotalScrollRange() when fully collapsed;
            // offsets in between, during a drag, change neither isExpanded nor the arrow.
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // 展开状态
                if (i == 0) {
                    isExpanded = true;
                    downArr.setRotation(180);
                }else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()){// 折叠状态
                    isExpanded = false;
                    downArr.setRotation(0);
                }

            }
        });
        // Applies the starting state, collapsed because isExpanded begins false.
        appBarLayout.setExpanded(isExpanded);
        topLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips first so the call below animates toward the new state; opening
                // also scrolls the list back to its first row.
                isExpanded = !isExpanded;
                appBarLayout.setExpanded(isExpanded,true);
                if (isExpanded){
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });

        goSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEnter();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new WorksRecycleAdapter(getActivity(),workList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the list cannot move further down, i.e. it
                // is at its bottom.
                if (!recyclerView.canScrollVertically(1)){
                    // Only a full last page leads to another request: after page 1 the list needs
                    // at least 30 rows, so a first page of 25 rows stops paging since 25 < 30.
                    if (!isLoading && workList!=null && workList.size()>=pageIndex*pageItem){
                        pageIndex++;
                        // The next page stays in the current mode so it repeats the same kind of
                        // query.
                        if (isSearch) {
                            doSearch();
                        }else {
                            getWorks();
                        }

                    }
                }
            }
        });



    }

    /**
     * Restarts at page 1; the placeholder summary selects the unfiltered list, which also expands
     * the app bar, and any other summary selects the filtered query.
     */
    private void searchEnter(){
        pageIndex =1;
        if ("不限".equals(resultTxt.getText().toString())){
            appBarLayout.setExpanded(true,true);
            getWorks();
        }else {
            doSearch();
        }
    }

    /**
     * Queries one page with the stored filters. Author and category names are copied into local
     * lists; when the application's getFanjian value is "2" each name is passed through
     * JChineseConvertor's t2s, and sdynasty itself is overwritten with its converted value.
     */
    private void doSearch(){
        final List<String> searchAuths = new ArrayList<>();
        final List<String> searchCatas = new ArrayList<>();
        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")){
            try {
                sdynasty = JChineseConvertor.getInstance().t2s(sdynasty);
                if (sauths != null && sauths.size() > 0) {
                    for (int i = 0; i < sauths.size(); i++) {
                        searchAuths.add(JChineseConvertor.getInstance().t2s(sauths.get(i)));
                    }
                }
                if (scatas != null && scatas.size() > 0){
                    for (int i=0;i<scatas.size();i++){
                        searchCatas.add(JChineseConvertor.getInstance().t2s(scatas.get(i)));
                    }
                }
            }catch (Exception e){

            }
        }else {
            searchAuths.addAll(sauths);
            searchCatas.addAll(scatas);
        }


        // Coming from the unfiltered list restarts paging at page 1, so onPostExecute below clears
        // the old rows first.
        if (!isSearch){
            pageIndex = 1;
            isSearch = true;
        }
        new AsyncTask<String,String,List<Works>>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
                isLoading = true;
            }

            @Override
            protected List<Works> doInBackground(String... strings) {
                List<Works> data;
                // With categories chosen the category-aware query runs and the forms go through
                // Utils.kindTransform; otherwise the forms are passed as they are.
                if (scatas != null && scatas.size() != 0) {
                     data = worksDao.searchWorksByMulityWithCata(sdynasty,searchAuths, Utils.kindTransform(sforms), searchCatas,(pageIndex-1)*pageItem,pageItem);
                }else {
                     data = worksDao.searchWorksByMulity(sdynasty,searchAuths,sforms,(pageIndex-1)*pageItem,pageItem);
                }
                return data;
            }

            @Override
            protected void onPostExecute(List<Works> data) {
                super.onPostExecute(data);
                dialog.dismiss();
                isLoading = false;
                // workList is changed here on the UI thread, and the adapter is told about it
                // right away.
                if (pageIndex == 1) {
                    // Page 1 replaces the whole list, so a new search that finds nothing leaves it
                    // empty.
                    workList.clear();
                }
                // An empty result still refreshes the adapter because page 1 may have just cleared
                // the list; the toast reports no match on page 1 and no more data on later pages.
                if (data==null || data.size()==0){
                    adapter.notifyDataSetChanged();
                    if (pageIndex == 1) {
                        ToastUtils.shortShowToast("未搜索到相关诗词");
                    } else {
                        ToastUtils.shortShowToast("暂无更多数据");
                    }
                }else {
                    workList.addAll(data);
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /**
     * Loads one page of the unfiltered list; arriving from search mode resets paging to page 1
     * first.
     */
    private void getWorks(){
        if (isSearch){
            isSearch = false;
            pageIndex = 1;
        }
        new AsyncTask<String,String,List<Works>>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // dialog is null only until onCreateView has run, so both the show and the dismiss
                // are guarded.
                if (dialog != null) {
                    dialog.show();
                }
                isLoading = true;
            }

            @Override
            protected List<Works> doInBackground(String... strings) {
                return worksDao.getWorks((pageIndex-1)*pageItem,pageItem);
            }

            @Override
            protected void onPostExecute(List<Works> data) {
                super.onPostExecute(data);
                if (dialog != null){
                    dialog.dismiss();
                }
                isLoading = false;
                // Old rows are cleared only when page 1 returns data, so an empty first page
                // leaves the rows already shown.
                if (data!=null && data.size()>0){
                    if (pageIndex == 1) {
                        workList.clear();
                    }
                    workList.addAll(data);
                }
                // The adapter is refreshed only when the list holds rows.
                if (workList == null || workList.size() == 0){

                }else {
                    adapter.notifyDataSetChanged();
                }

            }
        }.execute();
    }

    /**
     * Called by FragmentLibrary when this page is selected, so page 1 is loaded once: it returns
     * early if rows are present, or if dialog is still null because onCreateView has not run yet.
     */
    public void loadData(){
        if (workList!=null && workList.size()>0){
            return;
        }
        if (dialog == null){
            return;
        }
        getWorks();
        return;
    }




    /**
     * Discards the RecyclerView's cached item views: it reads the private mRecycler field by
     * reflection, invokes its clear method, then empties the recycled view pool. It does nothing
     * before the view exists, and a reflection failure is printed and leaves the pool as it was.
     */
    public void updata(){
        if (recyclerView == null){
            return;
        }
        Field mRecyclerField= null;
        try {
            mRecyclerField = RecyclerView.class.getDeclaredField("mRecycler");
            mRecyclerField.setAccessible(true);
            Class<?> recyclerClass = Class.forName(RecyclerView.Recycler.class.getName());
            Method method = recyclerClass.getDeclaredMethod("clear");
            method.setAccessible(true);
            method.invoke(mRecyclerField.get(recyclerView));
            recyclerView.getRecycledViewPool().clear();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }
}
