/*
 * Shows a paged list of works under a collapsible filter bar and lets the user page through either
 * all works or works matching the chosen filters. WorkFiltersView reports the chosen dynasty,
 * authors, categories and forms. These are kept in fields and summarised into resultTxt. The
 * search button picks a mode from that summary: getWorks loads unfiltered rows and doSearch runs a
 * filtered query. Both read one page from WorksDao on an AsyncTask, using offset
 * (pageIndex-1)*pageItem and limit pageItem, then update the shared workList that the adapter
 * shows. isSearch tells the scroll listener which mode to page in, and switching modes restarts at
 * page 1.
 */
package com.daltetec.xichuangzhu.lean.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.dao.WorksDao;
import com.daltetec.xichuangzhu.lean.poetry.adapter.WorksRecycleAdapter;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.daltetec.xichuangzhu.lean.widget.WorkFiltersView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import taobe.tec.jcc.JChineseConvertor;

public class FragmentFilterWorks extends Fragment {
    private View view;
    private WorkFiltersView workFiltersView;

    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    private WorksRecycleAdapter adapter;
    private LoadingDialog dialog;
    /**
     * The adapter is given this very list, so it is cleared and appended in place and never
     * reassigned. Each change is followed by notifyDataSetChanged.
     */
    private List<Works> workList=new ArrayList<>();

    private TextView resultTxt;
    private LinearLayout goSearch;
    private WorksDao worksDao;

    /**
     * Pages are numbered from 1. With pageItem 30, page 3 reads from offset (3-1)*30 = 60.
     */
    private int pageIndex=1;
    private int pageItem=30;

    /**
     * These hold the last selection from onSelect and stay null until onSelect first runs. The
     * lists are the caller's own instances, not copies.
     */
    private String sdynasty;
    private List<String> sauths;
    private List<String>scatas;
    private List<String>sforms;

    /**
     * isExpanded tracks the app bar. The offset listener sets it at the two ends, and a tap on
     * topLine toggles it.
     */
    private boolean isExpanded =false;
    /**
     * isLoading is true from onPreExecute to onPostExecute, so the scroll listener cannot start a
     * second page request while one is running.
     */
    private boolean isLoading=false;
    private boolean isSearch=false;

    private LinearLayout topLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_fragment_filter_works,container,false);
        // dialog is created here, so loadData can use it as a sign that the view exists.
        worksDao=new WorksDao(getActivity());
        dialog=new LoadingDialog(getActivity());
        initView();
        return view;
    }

    private void initView(){
        topLine=(LinearLayout) view.findViewById(R.id.fw_topline);
        resultTxt=(TextView)view.findViewById(R.id.fw_result);
        goSearch=(LinearLayout) view.findViewById(R.id.fw_search);
        workFiltersView=(WorkFiltersView) view.findViewById(R.id.fw_filter);
        appBarLayout=(AppBarLayout) view.findViewById(R.id.fw_appbar);
        recyclerView=(RecyclerView)view.findViewById(R.id.fw_recycle);

        workFiltersView.setChangeListener(new WorkFiltersView.ChangeFragmentListener() {
            @Override
            public void onChange(int frag) {
                // This only works while the fragment is hosted as a child of FragmentLibrary; any
                // other parent makes the cast fail.
                FragmentLibrary fragmentLibrary=(FragmentLibrary)getParentFragment();
                fragmentLibrary.setCurrentItem(frag);
            }

            @Override
            public void onSelect(String dynasty, List<String> auths, List<String> catas,List<String>forms) {
                sdynasty=dynasty;
                sauths=auths;
                scatas=catas;
                sforms=forms;

                // Non-empty groups are joined with " - " and items inside a group with "、". For
                // example, dynasty 唐, authors [甲, 乙], no categories and forms [丙] give "唐 - 甲、乙 -
                // 丙".
                StringBuilder stringBuilder=new StringBuilder();
                if(!TextUtils.isEmpty(dynasty)){
                    stringBuilder.append(dynasty);
                }
                if(auths.size()>0) {
                    if(!TextUtils.isEmpty(stringBuilder)) stringBuilder.append(" - ");
                        for (int i = 0; i < auths.size(); i++) {
                            stringBuilder.append(auths.get(i));
                            if (i == auths.size() - 1) break;
                            stringBuilder.append("、");
                        }
                    }

                if(catas.size()>0){
                    if(!TextUtils.isEmpty(stringBuilder)) stringBuilder.append(" - ");
                    for (int i = 0; i <catas.size() ; i++) {
                        stringBuilder.append(catas.get(i));
                        if (i == catas.size() - 1) break;
                        stringBuilder.append("、");

                    }
                }
                if(forms.size()>0){
                    if(!TextUtils.isEmpty(stringBuilder)) stringBuilder.append(" - ");
                    for (int i = 0; i < forms.size(); i++) {
                        stringBuilder.append(forms.get(i));
                        if (i == forms.size() - 1) break;
                        stringBuilder.append("、");
                    }
                }

                // goSearch compares against this exact text to choose the unfiltered load, so both
                // strings must stay the same.
                if(TextUtils.isEmpty(stringBuilder)) stringBuilder.append("不限");
                resultTxt.setText(stringBuilder);
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Offset 0 means fully expanded, and an offset as large as the total scroll range
                // means fully collapsed. Offsets in between leave the flag unchanged.
                if(i==0) {
                    isExpanded =true;
                } else if(Math.abs(i) >=appBarLayout.getTotalScrollRange()) {
                    isExpanded =false;
                }
            }
        });
        // isExpanded starts false, so the bar opens collapsed.
        appBarLayout.setExpanded(isExpanded);


        topLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isExpanded =!isExpanded;
                appBarLayout.setExpanded(isExpanded,true);
                // Expanding also scrolls the list back to its first row.
                if(isExpanded) recyclerView.smoothScrollToPosition(0);
            }
        });
        goSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each search click starts again from the first page.
                pageIndex=1;
                if ("不限".equals(resultTxt.getText().toString().toString())){
                    appBarLayout.setExpanded(true,true);
                    getWorks();
                }else {

                    doSearch();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter=new WorksRecycleAdapter(getActivity(),workList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This runs once the list can no longer scroll down. A last page shorter than
                // pageItem means there is nothing more to fetch, so no request is made. The
                // comparison uses the total list size against the rows that the pages loaded so
                // far would fill.
                if(!recyclerView.canScrollVertically(1)&&!isLoading){
                    // With pageIndex 2 and pageItem 30, page 3 is requested only if at least 60
                    // rows are loaded.
                    if(workList==null||workList.size()<pageIndex*pageItem) return;
                    pageIndex++;
                    if(isSearch) {
                        doSearch();
                    } else {
                        getWorks();
                    }
                }

            }
        });

    }

    private void doSearch(){

        // When the application's getFanjian value equals "2", the dynasty, authors and categories
        // go through JChineseConvertor.t2s before the query. Otherwise authors and categories are
        // copied as they are. sdynasty is overwritten in the field itself. Any exception from the
        // conversion is swallowed, leaving the lists filled only up to that point. sforms is never
        // converted.
        final List<String> searchAuths = new ArrayList<>();
        final List<String> searchCatas = new ArrayList<>();

        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
            try {

                sdynasty = JChineseConvertor.getInstance().t2s(sdynasty);
                if (sauths != null && sauths.size() > 0) {

                    for (int i = 0; i < sauths.size(); i++) {
                        searchAuths.add(JChineseConvertor.getInstance().t2s(sauths.get(i)));
                    }
                }
                if (scatas != null && scatas.size() > 0) {
                    for (int i = 0; i < scatas.size(); i++) {
                        searchCatas.add(JChineseConvertor.getInstance().t2s(scatas.get(i)));
                    }
                }
            } catch (Exception e) {
            }

        }else {
            searchAuths.addAll(sauths);
            searchCatas.addAll(scatas);
        }

        // Entering search mode from unfiltered mode restarts paging. Later calls while already in
        // search mode keep pageIndex, so scroll paging goes on from the current page.
        if(!isSearch){
            pageIndex=1;
            isSearch=true;
        }

        final List<Works> found = new ArrayList<>();
        new AsyncTask<String,String,String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
                isLoading=true;
            }
            @Override
            protected String doInBackground(String... strings) {
                List<Works> works;
                // The query depends on whether categories are chosen. Without them, forms are
                // passed unchanged. With them, forms pass through Utils.kindTransform and the
                // converted categories are added.
                if(scatas==null||scatas.size()==0) {
                    works = worksDao.searchWorksByMulity(sdynasty, searchAuths, sforms, (pageIndex - 1) *pageItem,pageItem);
                }else {
                // The background work reads fields such as sdynasty, sforms and pageIndex
                // directly, so the values used are whatever they hold when the task runs.
                works = worksDao.searchWorksByMulityWithCata(sdynasty,searchAuths, Utils.kindTransform(sforms),searchCatas, (pageIndex-1)*pageItem,pageItem);
                }
                // The page is collected on the background thread; workList is changed and the
                // adapter told in onPostExecute. Page 1 replaces the list and later pages append.
                if (works != null && works.size() > 0) {
                    found.addAll(works);
                    return "has";
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                dialog.dismiss();
                isLoading=false;
                // A null result means the page was empty. On page 1 that means no matches; on
                // later pages it means the end of the results. pageIndex is not rolled back, so
                // the scroll listener makes no further request.
                if (TextUtils.isEmpty(s)) {
                    if (pageIndex==1){
                        workList.clear();
                        adapter.notifyDataSetChanged();
                        ToastUtils.shortShowToast("未搜索到相关诗词");
                    }else {
                        ToastUtils.shortShowToast("暂无更多数据");
                    }

                }else {
                    if (pageIndex == 1)
                        workList.clear();
                    workList.addAll(found);
                    // This guard returns before notifying the adapter when nothing was added.
                    if(workList ==null||workList.size()==0) return;
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    private void getWorks(){
        // Leaving search mode restarts at page 1, so rows from the filtered list are not followed
        // by an unfiltered page two.
        if(isSearch){
            isSearch=false;
            pageIndex=1;
        }
        final List<Works> found = new ArrayList<>();
        new AsyncTask<String,String,String>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // dialog is checked for null here, unlike in doSearch.
                if(dialog!=null) dialog.show();
                isLoading=true;
            }

            @Override
            protected String doInBackground(String... strings) {
                List<Works> works =worksDao.getWorks((pageIndex -1)*pageItem, pageItem);
                if(works!=null&&works.size()>0){
                    found.addAll(works);
                }
                // The result is always null; the rows travel in found, and onPostExecute only
                // reads that list.
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if(dialog!=null)          dialog.dismiss();

                isLoading=false;
                // Page 1 clears the list only when rows came back, so an empty first page leaves
                // the earlier rows on screen and shows no message.
                if(pageIndex==1&&found.size()>0){
                    workList.clear();
                }
                workList.addAll(found);
                if(workList ==null||workList.size()==0) return;
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }


    /**
     * This runs when the pager shows this page. It does nothing if rows are already loaded or the
     * view has not been created yet, which is tested through dialog.
     */
    public void loadData(){
        if(workList !=null&& workList.size()>0)
            return;
        if(dialog ==null) return;
        getWorks();
    }


    /**
     * FragmentLibrary.refreshData calls this method. It returns early before the view exists. The
     * pool is cleared inside the try block after the reflective call, so if the field or method
     * lookup fails, the exception is printed and the pool is left as it is.
     */
    public void updata() {
        if (recyclerView == null)
            return;
        try {
            // Drop the recycler's cached views so items are rebound from scratch
            Field field = RecyclerView.class.getDeclaredField("mRecycler");
            field.setAccessible(true);
            Method method = Class.forName(RecyclerView.Recycler.class.getName()).getDeclaredMethod("clear", new Class[0]);
            method.setAccessible(true);
            method.invoke(field.get(recyclerView), new Object[0]);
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
