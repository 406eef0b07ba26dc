/*
 * Builds a four-column grid of collection kinds, each kind shown as a full-width header row
 * followed by its collections. onCreateView attaches the grid manager, fills the shared
 * collections list through loadData, and installs a span lookup that reads that same list. updata
 * reaches into the RecyclerView's internal recycler by reflection to empty its view caches.
 */
package com.daltetec.xichuangzhu.lean.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.adapter.CollectionKindsAdapterV;
import com.daltetec.xichuangzhu.lean.dao.CollectionKindsDao;
import com.daltetec.xichuangzhu.lean.model.CollectionKinds;
import com.daltetec.xichuangzhu.lean.model.Collections;
import com.daltetec.xichuangzhu.lean.poetry.model.MyModel;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 分类
 */

public class FragmentCategoryV extends Fragment {



    private RecyclerView kindsList;

    /**
     * Mixed list handed to the adapter: MyModel headers interleaved with Collections items;
     * loadData rebuilds it in place.
     */
    private List<Object> collections=new ArrayList<>();

    public FragmentCategoryV() {
        // Required empty public constructor
    }

    /**
     * 设置GridLayoutManager SpanSizeLookup
     */

  
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fragment_category_v, container, false);
        kindsList= (RecyclerView) view.findViewById(R.id.cata_rev);
        GridLayoutManager manager = new GridLayoutManager(getActivity(),4);
        kindsList.setLayoutManager(manager);
        loadData();
        // Headers (MyModel) take all 4 spans and items take 1, so four items share a row; indices
        // beyond the list fall back to 1.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int index) {
                if(collections==null||index>=collections.size()){
                    return 1;
                }
                if(collections.get(index) instanceof MyModel){
                    return 4;
                }
                return 1;
            }
        });
        return view;
    }


    private void loadData() {
        // Cleared first so a repeat call does not append duplicate groups.
        collections.clear();
        int showNumber=12;
        CollectionKindsDao collectionKindsDao=new CollectionKindsDao(getActivity());
        List<CollectionKinds> collectioinKinds=collectionKindsDao.getCollectioinKinds();
        // A null result leaves the list empty and sets no adapter.
        if(collectioinKinds==null){
            return;
        }
        // Kinds with these ids list every collection; other kinds over showNumber are cut, e.g. 30
        // collections become the first 12.
        List<String> strings= Arrays.asList("4","5","9");
        for (int i = 0; i < collectioinKinds.size(); i++) {
            CollectionKinds kinds=collectioinKinds.get(i);
            // Kind "28" is skipped entirely, header and collections.
            if(kinds.getId().equals("28")){
                continue;
            }
              collections.add(new MyModel(kinds.getId(), kinds.getName()));
            List<Collections> list=collectionKindsDao.getCollectioins(kinds);
            if(strings.contains(kinds.getId())||list.size()<=showNumber){
                collections.addAll(list);
            }else{
                collections.addAll(list.subList(0,showNumber));
            }
        }

        CollectionKindsAdapterV kindsAdapterNew=new CollectionKindsAdapterV(getActivity(), collections);
        kindsList.setAdapter(kindsAdapterNew);

    }


    public void updata(){
        try {
            // Invokes the declared clear method on the private mRecycler field, then empties the
            // recycled view pool; any reflection failure is only printed.
            Field field = RecyclerView.class.getDeclaredField("mRecycler");
            field.setAccessible(true);
            Class recyclerClass = Class.forName(RecyclerView.Recycler.class.getName());
            Method clear = recyclerClass.getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(field.get(kindsList));
            kindsList.getRecycledViewPool().clear();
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
