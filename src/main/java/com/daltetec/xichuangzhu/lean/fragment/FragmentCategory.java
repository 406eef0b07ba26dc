/*
 * Shows collection kinds and their collections in a four-column grid, where each kind's title row
 * spans the full width above its collection cells. onCreateView sets up the grid, then loadData
 * reads kinds and collections from CollectionKindsDao into the shared collections list and
 * attaches a new adapter. The span lookup reads that same list by position. updata drops the
 * RecyclerView's cached views through reflection.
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
import com.daltetec.xichuangzhu.lean.adapter.CollectionKindsAdapter;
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

public class FragmentCategory extends Fragment  {
    private RecyclerView kindsList;
    /**
     * Mixed list holding a MyModel title entry for each kind, followed by that kind's Collections
     * entries.
     */
    private List<Object> collections = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_category,container,false);
        kindsList =(RecyclerView)view.findViewById(R.id.cata_rev);
        GridLayoutManager manager = new GridLayoutManager(getActivity(),4);
        kindsList.setLayoutManager(manager);
        loadData();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A MyModel title spans all 4 columns and every other cell takes 1, so four
                // collections fit per row under each title.
                if(collections!=null&&position<collections.size()&&collections.get(position) instanceof MyModel){
                    return 4;
                }else {
                    return 1;
                }
            }
        });
        return view;
    }

    private void loadData() {
        CollectionKindsDao collectionKindsDao =new CollectionKindsDao(getActivity());
        List<CollectionKinds> collectionKinds = collectionKindsDao.getCollectioinKinds();
        // With no kinds, no adapter is attached and the grid stays empty.
        if(collectionKinds==null){
            return;
        }
        // Kinds with these ids are exempt from the 12-item cap below.
        List<String>kinds = Arrays.asList("4","5","9");
        collections.clear();

        for(int i=0;i<collectionKinds.size();i++){
            CollectionKinds kind = collectionKinds.get(i);
            // The kind with id "28" is left out entirely, both its title and its collections.
            if(kind.getId().equals("28")){
                continue;
            }
            collections.add(new MyModel(kind.getId(),kind.getName()));
            List<Collections> collections1 = collectionKindsDao.getCollectioins(kind);
            // Other kinds show at most 12 collections: a kind "3" with 20 collections adds its
            // first 12, while kind "4" with 20 adds all 20.
            if(!kinds.contains(kind.getId())&&collections1.size()>12){
                collections.addAll(collections1.subList(0,12));
            }else {
                collections.addAll(collections1);
            }
        }
        // A new adapter is created over the same list each time loadData runs.
        CollectionKindsAdapter collectionKindsAdapter =new CollectionKindsAdapter(getActivity(),collections);
        kindsList.setAdapter(collectionKindsAdapter);
    }
    /**
     * Reflection errors are only printed, and the pool clear in the same try block is then
     * skipped.
     */
    public void updata(){
        try {
            Field field = RecyclerView.class
                    .getDeclaredField("mRecycler");

            field.setAccessible(true);
            // 清除回收池
            Object recycler =  field.get(kindsList);
            Method method = Class.forName(RecyclerView.Recycler.class.getName())
                    .getDeclaredMethod("clear");
            method.setAccessible(true);
            method.invoke(recycler);
            // 清除缓存，下次使用需要重新绑定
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
