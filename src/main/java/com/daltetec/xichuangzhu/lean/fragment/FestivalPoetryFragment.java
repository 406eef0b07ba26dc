/*
 * Lists the works stored locally under collection kind "6" below a fixed banner image, and opens a
 * work's detail screen when a row is tapped. initView adds the header before setting the adapter.
 * loadData then fills the shared collectionKindses list that the adapter reads from and notifies
 * the adapter.
 */
package com.daltetec.xichuangzhu.lean.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.lean.poetry.adapter.CollectionWorkAdapter;
import com.daltetec.xichuangzhu.lean.poetry.dao.CollectionKindListDao;
import com.daltetec.xichuangzhu.lean.poetry.model.CollectionWorks;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.L;
import com.daltetec.xichuangzhu.lean.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FestivalPoetryFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView lvList;
    /**
     * Backing list handed to CollectionWorkAdapter; it is cleared and refilled in place, so the
     * adapter keeps reading the same list object.
     */
    private List<CollectionWorks> collectionKindses = new ArrayList<>();
    private CollectionWorkAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_festival_poetry,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        lvList =(ListView)view.findViewById(R.id.fes_post_lv);
        // Kept before setAdapter, since ListView on older platform versions rejects addHeaderView
        // once an adapter is set.
        addHeader();
        adapter =new CollectionWorkAdapter(getActivity(),collectionKindses);
        lvList.setAdapter(adapter);
        lvList.setOnItemClickListener(this);
        loadData();
    }

    private void loadData() {
        CollectionKindListDao collectionKindListDao =new CollectionKindListDao(getActivity());
        List<CollectionWorks> collectionKinds =collectionKindListDao.getCollectioinWorks("6");
        collectionKindses.clear();
        // A null result from the dao leaves the list empty.
        if(collectionKinds!=null){
            collectionKindses.addAll(collectionKinds);
        }
        L.i("ps---"+collectionKindses.size());
        adapter.notifyDataSetChanged();
    }

    private void addHeader(){
        ImageView imageView=new ImageView(getActivity());
        AbsListView.LayoutParams lp =new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(getActivity(),160));
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.post_love);
        lvList.addHeaderView(imageView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the banner header, which has no work behind it.
        if(position==0){
            return;
        }
        // parent.getAdapter() is the header-wrapping adapter the ListView builds, so the position
        // already counts the banner and maps to the right work; position 1 is the first work.
        CollectionWorks collectionKinds = (CollectionWorks)parent.getAdapter().getItem(position);
        // A Works object is built only to carry the work id, which is sent as the extra keyed by
        // the Works class's simple name.
        Works works =new Works();
        works.setId(collectionKinds.getWork_id());
        Intent intent =new Intent(getActivity(),PoetryDetailAct.class);
        intent.putExtra(Works.class.getSimpleName(),works.getId());
        startActivity(intent);
    }
}
