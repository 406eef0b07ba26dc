/*
 * Shows a paged list of study records for the user whose id arrives in the "userId" argument,
 * inside a MyHomePageActivity host that supplies the profile user, the follow state and the shared
 * SmartRefreshLayout. onCreateView checks privacy first. If the records may be shown it loads page
 * 1; otherwise it shows a hint, and later load or refresh calls only end the host's refresh
 * gesture. getRecords calls the cloud function getStudyWorkRecordsByUser and fills planWorks, the
 * list the adapter reads. Tapping a row opens the studied work in one of two detail screens.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.fragment.FragmentLibrary;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.model.XczUser;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyRecordFragment extends Fragment {

    private View view;
    private RecyclerView recyclerView;
    private SrAdapter adapter;
    private String userId;
    private TextView empty;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * 1-based page requested next; refresh resets it to 1 and load raises it by one before
     * fetching.
     */
    private int page = 1;
    /**
     * Rows per request, sent unchanged with every call.
     */
    private int perPage = 30;
    private List<StudyPlanWork> planWorks = new ArrayList<>();
    private AVUser user;
    /**
     * Set by updatePosts; when false, load and refresh close the host's refresh indicator without
     * making a request.
     */
    private boolean canShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments userId stays null and is sent as null to the cloud function.
            userId = getArguments().getString("userId");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host must be a MyHomePageActivity, since any other activity fails this cast. The
        // user and follow state are read from it before the view is built.
        MyHomePageActivity mePage = (MyHomePageActivity) getActivity();
        user = mePage.user;
        view = inflater.inflate(R.layout.fragment_study_record, container, false);
        initView();
        updatePosts(mePage.followedEachOther);
        return view;
    }

    private void initView() {
        MyHomePageActivity mePage = (MyHomePageActivity) getActivity();
        // The refresh layout belongs to the host, so finishing refresh or load-more here ends the
        // gesture on the host's screen.
        smartRefreshLayout = mePage.smartRefreshLayout;
        empty = (TextView) view.findViewById(R.id.empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.record_recycle);
        adapter = new SrAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rows are separated by a divider inset by 20dp, converted to pixels for this screen's
        // density.
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), ScreenUtils.dip2px(getActivity(), 20), 1));
        recyclerView.setAdapter(adapter);
    }


    private void updatePosts(boolean followedEachOther) {
        // A state of 0 means the records may be shown; any other value is passed to getHintTxt to
        // pick the message shown in place of the list.
        int showState = XczUser.checkCanShow(this.user, XczUser.KEY_STUDY_PRIVACY, followedEachOther);
        L.i("showState==" + showState);
        if (showState == 0) {
            canShow = true;
            getRecords();
        } else {
            canShow = false;
            recyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            empty.setText(XczUser.getHintTxt(showState));
        }


    }

    public void load() {
        if (!canShow) {
            // Marks load-more as having no more data, so the footer stops asking for pages.
            smartRefreshLayout.finishLoadMoreWithNoMoreData();
            return;
        }
        page++;
        getRecords();
    }

    public void refresh() {
        if (!canShow) {
            smartRefreshLayout.finishRefresh();
            return;
        }
        page = 1;
        getRecords();
    }

    /**
     * A null or empty result, including one from a failed call, is treated the same as having no
     * records.
     */
    private void getRecords() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("page", page);
        map.put("perPage", perPage);
        // Captured so the callback acts on the page it asked for, even if page changes before the
        // answer arrives.
        final int requestPage = page;
        AVCloudApiUtils.rpcFunctionInBackground("getStudyWorkRecordsByUser", map, new FunctionCallback<List<StudyPlanWork>>() {
            @Override
            public void done(List<StudyPlanWork> object, AVException e) {
                if (object != null && !object.isEmpty()) {
                    recyclerView.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // Page 1 replaces the list and later pages append to it. The page is the one
                    // captured when this request was made.
                    if (requestPage == 1) {
                        smartRefreshLayout.finishRefresh();
                        planWorks.clear();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    planWorks.addAll(object);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty first page shows the empty view; an empty later page tells the
                    // layout there is nothing more to load.
                    if (requestPage == 1) {
                        recyclerView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * Rows map one to one onto planWorks, with no header or footer.
     */
    private class SrAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.study_record_item, viewGroup, false);
            return new SrHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            SrHolder holder = (SrHolder) viewHolder;
            holder.initData(i);
        }

        @Override
        public int getItemCount() {
            return planWorks.size();
        }
    }

    private class SrHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView time;
        private TextView name;

        public SrHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.study_title);
            time = itemView.findViewById(R.id.study_time);
            name = itemView.findViewById(R.id.study_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record is looked up at click time, so it matches the row's current
                    // position rather than the one it was bound at.
                    StudyPlanWork work = planWorks.get(getAdapterPosition());
                    if (work != null && work.getWorks() != null) {
                        Intent intent = null;
                        // A stored TRANS_LAYOUT of 2 selects PoetryDetSecActivity; any other value
                        // opens PoetryDetailAct.
                        if (SharedParametersService.getIntValue(getActivity(), "TRANS_LAYOUT") == 2) {
                            intent = new Intent(getActivity(), PoetryDetSecActivity.class);
                        } else {
                            intent = new Intent(getActivity(), PoetryDetailAct.class);
                        }
                        intent.putExtra("from", FragmentLibrary.class.getSimpleName());
                        // The work travels as its string form under the key "Works", the simple
                        // name of the Works class.
                        intent.putExtra(Works.class.getSimpleName(), work.getWorks().toString());
                        startActivity(intent);
                    }
                }
            });
        }

        public void initData(int index) {
            StudyPlanWork planWork = planWorks.get(index);
            // Builds "author 《title》"; for example, author A and title T give "A 《T》".
            title.setText("" + planWork.getWorks().getAuthor() + " 《" + planWork.getWorks().getTitle() + "》");
            time.setText(DateTimeFormat.dateFormat(planWork.getStudiedAt()));
            // A record can lack a study plan; a failure here clears the plan name on the row.
            try {
                name.setText(planWork.getStudyPlan().getName());
            } catch (Exception e) {
                name.setText("");
                e.printStackTrace();
            }
        }
    }

}
