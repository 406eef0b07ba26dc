/*
 * Builds the same kind-and-collection grid as FragmentCategory: a four-column grid from
 * CollectionKindsDao with full-width MyModel headers. Here, though, loadData installs
 * CollectionKindsAdapterV first and the fragment inflates its own layout. doChange toggles between
 * the two adapters over the shared collections list using the same CATA_LAYOUT key, so both
 * fragments read and write one stored value.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.adapter.CollectionKindsAdapter;
import com.daltetec.com.xichuangzhu.adapter.CollectionKindsAdapterV;
import com.daltetec.com.xichuangzhu.dao.CollectionKindsDao;
import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.utils.Constant;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentCategoryV extends BaseCateFrament {

    private RecyclerView kindsList;
    /**
     * Kind headers (MyModel) interleaved with their Collections; null when no kinds were found.
     */
    private List<Object> collections;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment_category_v, container, false);
        kindsList = (RecyclerView) view.findViewById(R.id.cata_rev);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        kindsList.setLayoutManager(gridLayoutManager);
        loadData();
        // Headers fill all 4 columns and collections one column each; positions past the list, or
        // any position while the list is null, get 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (collections != null && position < collections.size()) {
                    Object obj = collections.get(position);
                    if (obj instanceof MyModel) {
                        return 4;
                    }
                }
                return 1;
            }
        });
        return view;
    }

    private void loadData() {
        CollectionKindsDao collectionKindsDao = new CollectionKindsDao(mContext);
        List<CollectionKinds> list = collectionKindsDao.getCollectioinKinds();
        if (list == null) {
            return;
        }
        collections = new ArrayList<>();
        // Kinds 4, 5 and 9 keep all their collections, and any other kind is cut to its first 12,
        // so 15 collections become 12.
        List<String> showlist = Arrays.asList(new String[]{"4", "5", "9"});
        for (int i = 0; i < list.size(); i++) {
            CollectionKinds kinds = list.get(i);
            collections.add(new MyModel(kinds.getId(), kinds.getName()));
            List<Collections> collectionsList = collectionKindsDao.getCollectioins(kinds);
            // A null collection list sets Constant.dbError and leaves that kind's header without
            // cells.
            if (collectionsList == null) {
                Constant.dbError = true;
            } else {
                if (showlist.contains(kinds.getId()) || collectionsList.size() <= 12) {
                    collections.addAll(collectionsList);
                } else {
                    collections.addAll(collectionsList.subList(0, 12));
                }
            }
        }
        // Unlike FragmentCategory, this fragment starts with the V adapter; the stored CATA_LAYOUT
        // value is not consulted here.
        CollectionKindsAdapterV fragmentBinAdapter = new CollectionKindsAdapterV(mContext, collections);
        kindsList.setAdapter(fragmentBinAdapter);
    }

    /**
     * Clears RecyclerView's private recycler by reflection, then the recycled view pool; any
     * reflection failure is only printed.
     */
    public void updata() {
        try {
            Field field = RecyclerView.class.getDeclaredField("mRecycler");
            field.setAccessible(true);
            Class<?> clazz = Class.forName(RecyclerView.Recycler.class.getName());
            String methodName = "clear";
            Method method = clazz.getDeclaredMethod(methodName);
            method.setAccessible(true);
            method.invoke(field.get(kindsList));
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
    /**
     * Reads CATA_LAYOUT: 0 switches to CollectionKindsAdapterV and stores 1, and anything else
     * switches to CollectionKindsAdapter and stores 0. FragmentCategory flips the same key.
     */
    @Override
    public void doChange() {
        if (mContext == null) {
            return;
        }
        int layType = com.daltetec.com.xichuangzhu.SharedParametersService.getIntValue(mContext, "CATA_LAYOUT");
        if (layType == 0) {
            CollectionKindsAdapterV fragmentBinAdapter = new CollectionKindsAdapterV(mContext, collections);
            kindsList.setAdapter(fragmentBinAdapter);
            com.daltetec.com.xichuangzhu.SharedParametersService.saveIntValue(mContext, "CATA_LAYOUT", 1);
        } else {
            CollectionKindsAdapter fragmentBinAdapter = new CollectionKindsAdapter(mContext, collections);
            kindsList.setAdapter(fragmentBinAdapter);
            com.daltetec.com.xichuangzhu.SharedParametersService.saveIntValue(mContext, "CATA_LAYOUT", 0);
        }
    }


}
