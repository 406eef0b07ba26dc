/*
 * Builds the plan square as one flat list of section titles and items. Up to five hot collections
 * come first under the all_studying title, then up to five hot works under the hot_works title.
 * PlanSquareAdapter receives datas itself, so each notifyDataSetChanged shows what was just added.
 * The works request is started from inside the collections callback, so the two sections always
 * land in that order.
 */
package com.daltetec.com.xichuangzhu.plan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.plan.PlanSquareAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.L;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanSquareFragment extends Fragment {

    private View view;
    private RecyclerView recyclerView;
    /**
     * Strings mark section titles; AVObject and Works entries are the rows under them.
     */
    private List<Object> datas = new ArrayList<>();
    private PlanSquareAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_plan_square, container, false);
        initView();
        return view;
    }

    private void initView() {
        // Cleared before loading, so a view created again by the same fragment does not repeat the
        // sections.
        datas.clear();
        initRecycle();
        getHotPlans();
    }

    private void initRecycle() {
        recyclerView = (RecyclerView) view.findViewById(R.id.plan_recy);
        adapter = new PlanSquareAdapter(getActivity(), datas);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    private void getHotPlans() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("perPage", 5);
        // Asks for page 1 with 5 collections per page.
        AVCloudApiUtils.rpcFunctionInBackground("getHotCollectionsForStudyPlan", map, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> object, AVException e) {
                L.i("hot==plan==" + object);
                if (object != null && object.size() > 0) {
                    // Keeps at most five rows even if the server returns more; for example, 7
                    // results become the first 5. A null or empty answer adds neither the title
                    // nor any rows.
                    List<AVObject> hotList = object.size() > 5 ? object.subList(0, 5) : object;
                    datas.add(getString(R.string.all_studying));
                    datas.addAll(hotList);
                    adapter.notifyDataSetChanged();
                }
                // Hot works are fetched even when the plans call fails.
                getHotWorks();
            }
        });
    }

    private void getHotWorks() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("perPage", 5);

        AVCloudApiUtils.rpcFunctionInBackground("getHotWorks", map, new FunctionCallback<List<Works>>() {
            @Override
            public void done(List<Works> object, AVException e) {
                L.i("hot==" + object);
                if (object != null && object.size() > 0) {
                    // Same cap of five as the collections; the section title is added only when
                    // there are works.
                    List<Works> hotList = object.size() > 5 ? object.subList(0, 5) : object;
                    datas.add(getString(R.string.hot_works));
                    datas.addAll(hotList);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void getHotStudy() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("perPage", 3);

        AVCloudApiUtils.rpcFunctionInBackground("getLatestStudyPlanWork", map, new FunctionCallback<List<StudyPlanWork>>() {
            @Override
            public void done(List<StudyPlanWork> object, AVException e) {
                if (object != null && object.size() > 0) {
                    List<StudyPlanWork> hotList = object.size() > 3 ? object.subList(0, 3) : object;
                    datas.add("这在学习");
                    datas.addAll(hotList);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
