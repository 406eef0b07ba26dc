/*
 * Lists the works of local collection kind "6" below a 160dp image header. The adapter holds the
 * same collectionKindses list that loadData clears and refills before notifying it. Tapping a row
 * opens PoetryDetailAct with that CollectionWorks.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.adapter.CollectionWorkAdapter;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FestivalPoetryFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView lvList;
    private List<Object> collectionKindses = new ArrayList<>();
    private CollectionWorkAdapter adapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_festival_poetry, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        lvList = (ListView) view.findViewById(R.id.fes_post_lv);
        // The header is added before setAdapter, because older ListView versions accept headers
        // only before an adapter is set.
        addHeader();
        adapter = new CollectionWorkAdapter(getActivity(),collectionKindses);
        lvList.setAdapter(adapter);
        lvList.setOnItemClickListener(this);
        loadData();
    }

    private void loadData() {
        CollectionKindListDao collectionKindListDao = new CollectionKindListDao(getActivity());
        // This local list shadows the field of the same name; the field is the one the adapter
        // displays.
        List<CollectionWorks> collectionKindses = collectionKindListDao.getCollectioinWorks("6");
        // Clearing first keeps a reload from duplicating rows. A null result leaves the list
        // empty.
        this.collectionKindses.clear();
        if(null!=collectionKindses){
            this.collectionKindses.addAll(collectionKindses);
        }
        L.i("ps---"+this.collectionKindses.size());
        adapter.notifyDataSetChanged();
    }

    private void addHeader() {
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(getActivity(),160)));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.post_love);
        lvList.addHeaderView(imageView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the image header, so it opens nothing.
        if (position == 0) {
            return;
        }
        // parent's adapter wraps the data adapter with the header, so positions count the header
        // and map back to the right CollectionWorks.
        CollectionWorks works = (CollectionWorks) parent.getAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), PoetryDetailAct.class);
        // The work is stored under the simple class name of Works, the key the detail screen is
        // given.
        intent.putExtra(Works.class.getSimpleName(), works);
        startActivity(intent);
    }
}
