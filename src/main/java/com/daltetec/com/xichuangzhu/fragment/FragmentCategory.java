/*
 * Shows collection kinds in a four-column grid, where each kind is a full-width header row
 * followed by its collections as single cells. The collections list is built once in loadData from
 * CollectionKindsDao and is shared by the span lookup and whichever adapter is installed. doChange
 * swaps between CollectionKindsAdapter and CollectionKindsAdapterV over the same list and stores
 * the flipped choice under CATA_LAYOUT.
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

public class FragmentCategory extends BaseCateFrament {

    public static final String BOOK_KIND_ID = "28";
    private RecyclerView kindsList;
    /**
     * Mixed rows: a MyModel header for each kind, followed by that kind's Collections. It stays
     * null when the DAO returns no kinds.
     */
    private List<Object> collections;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        kindsList = (RecyclerView) view.findViewById(R.id.cata_rev);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        kindsList.setLayoutManager(gridLayoutManager);
        loadData();
        // The lookup is read during layout, which happens after onCreateView returns, so setting
        // it after loadData still covers the first layout.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header takes all 4 columns, so each kind starts a new row; a kind with 5
                // collections fills one header row, one row of 4 and one single cell.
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
        // Kinds whose id is in this list show every collection; all other kinds are cut to 12.
        List<String> showlist = Arrays.asList(new String[]{"4", "5", "9"});
        for (int i = 0; i < list.size(); i++) {
            CollectionKinds kinds = list.get(i);
            collections.add(new MyModel(kinds.getId(), kinds.getName()));
            List<Collections> collectionsList = collectionKindsDao.getCollectioins(kinds);
            // A failed collection query sets the global Constant.dbError flag and leaves that
            // kind's header with no cells.
            if (collectionsList == null) {
                Constant.dbError = true;
            } else {
                // A kind with 20 collections shows only the first 12, unless its id is 4, 5 or 9,
                // in which case it shows all 20.
                if (showlist.contains(kinds.getId()) || collectionsList.size() <= 12) {
                    collections.addAll(collectionsList);
                } else {
                    collections.addAll(collectionsList.subList(0, 12));
                }
            }
        }
        CollectionKindsAdapter fragmentBinAdapter = new CollectionKindsAdapter(mContext, collections);
        kindsList.setAdapter(fragmentBinAdapter);
    }

    /**
     * Uses the same reflective purge of the recycler and recycled view pool as
     * FragmentAuthorLibrary, so cells are inflated anew; failures are only printed.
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
     * Flips the layout: a stored 0 installs CollectionKindsAdapterV and stores 1, and any other
     * value installs CollectionKindsAdapter and stores 0. loadData does not read this value and
     * always starts with CollectionKindsAdapter.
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
