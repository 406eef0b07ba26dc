/*
 * Shows a menu of four collection rows and opens a separate activity for each row when it is
 * tapped. initView finds the rows in the inflated layout and registers the fragment itself as
 * their click listener, so onClick dispatches on the view id to pick the activity.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.AuthorCollectionActivity;
import com.daltetec.com.xichuangzhu.poetry.CollectReviewActivity;
import com.daltetec.com.xichuangzhu.poetry.QuoteCollectionActivity;
import com.daltetec.com.xichuangzhu.poetry.WorksCollectionActivity;

public class PoetryCollectFragment extends Fragment implements View.OnClickListener{
    private RelativeLayout collect_ex;
    private RelativeLayout collect_aut;
    private RelativeLayout collect_work;
    private RelativeLayout collect_plist;
    private View view;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated layout is kept in view because initView reads from it.
        view = inflater.inflate(R.layout.fragment_poetry_collect, container, false);
        initView();
        return view;
    }
    /**
     * Must run after inflation, since the lookups read from view; a row missing from the layout
     * would make its setOnClickListener call throw.
     */
    private void initView() {
        collect_ex = (RelativeLayout) view.findViewById(R.id.collect_ex);
        collect_aut = (RelativeLayout) view.findViewById(R.id.collect_aut);
        collect_work = (RelativeLayout) view.findViewById(R.id.collect_work);
        collect_plist = (RelativeLayout) view.findViewById(R.id.collect_plist);
        collect_ex.setOnClickListener(this);
        collect_aut.setOnClickListener(this);
        collect_work.setOnClickListener(this);
        collect_plist.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Ids other than the four rows fall through and do nothing.
        switch (v.getId()){
            case R.id.collect_ex:
                startActivity(new Intent(getActivity(), QuoteCollectionActivity.class));
                break;
            case R.id.collect_aut:
                startActivity(new Intent(getActivity(), AuthorCollectionActivity.class));
                break;
            case R.id.collect_work:
                startActivity(new Intent(getActivity(), WorksCollectionActivity.class));
                break;
            case R.id.collect_plist:
                // Only this row sends an extra, type 4, to CollectReviewActivity; the other
                // activities start with no extras.
                startActivity(new Intent(getActivity(), CollectReviewActivity.class).putExtra("type", 4));
                break;
        }
    }
}
