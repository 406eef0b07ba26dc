/*
 * Builds a topics screen from a message entry, a pull-to-refresh container and a vertical frame.
 * The frame holds an optional banner, a navigation view and eight `TopicItemView` sections in a
 * fixed order. On creation it fetches ads through "getAdsForAndroid" and stores them in the static
 * `Constant.adDataList`, which is null on failure or an empty result. Only then does it build the
 * frame, and the banner is added only when that list has entries. A refresh rebuilds the frame at
 * once and ends the refresh animation a second later. When the view is destroyed, each section's
 * data is saved as strings under "topic_" plus its kind.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Ad;
import com.daltetec.com.xichuangzhu.poetry.NotificationListAct;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.widget.FindNavigationView;
import com.daltetec.com.xichuangzhu.widget.SelectBannerPager;
import com.daltetec.com.xichuangzhu.widget.TopicItemView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * TopicFragment 专题
 */

public class TopicFragment extends Fragment {
    private View view;
    private LinearLayout topicFrame;
    private TextView msgcount;
    private RelativeLayout msg;
    /**
     * Recreated on every `addItems` call and read by `onDestroyView`. It stays null until the
     * first build, which waits for the ad request.
     */
    private List<TopicItemView> topicItemViews;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Assigned only when `addItems` adds a banner; `changeBanner` skips its work while this is
     * null.
     */
    private SelectBannerPager bannerPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_topicf, container, false);
        initView();
        return view;
    }

    private void initView() {
        msg = view.findViewById(R.id.msg_line);
        msgcount = view.findViewById(R.id.my_msgc);
        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NotificationListAct.class);
                // The "type" extra is 0 when the host's `count` is positive, otherwise 1 when
                // `rongCount` is positive, and absent when both are zero. The casts require the
                // host to be `MainActivity`.
                if (((MainActivity) getActivity()).count > 0) {
                    intent.putExtra("type", 0);
                } else if (((MainActivity) getActivity()).rongCount > 0) {
                    intent.putExtra("type", 1);
                }
                // The current time is stored as the read date and `count` is zeroed. The badge is
                // then redrawn with only `rongCount` left, all before the list screen opens.
                SharedPreferenceUtils.save(getActivity(), new Date(),
                        SharedPreferenceUtils.Key_MSG_READ_DATE);
                ((MainActivity) getActivity()).count = 0;
                ((MainActivity) getActivity()).showMyMsg(((MainActivity) getActivity()).count +
                        ((MainActivity) getActivity()).rongCount);
                //跳转
                startActivity(intent);
            }
        });
        smartRefreshLayout = view.findViewById(R.id.swipef);
        // The footer's accent colour is set to transparent.
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()).setAccentColor(Color.TRANSPARENT));
        smartRefreshLayout.setEnableOverScrollDrag(true);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                TopicFragment.this.onRefresh();
            }
        });
        topicFrame = view.findViewById(R.id.topic_con);
        // Marking "no more data" at the start means the footer never starts a load-more; this
        // screen only refreshes.
        smartRefreshLayout.setNoMoreData(true);
        // Content is not built here. The frame stays empty until the ad request's callback calls
        // `addItems`.
        getUrlData();
    }

    public void onRefresh() {
        // Ends the refresh 1000 ms after the rebuild. The null check returns early if the layout
        // field is not set by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (smartRefreshLayout == null) {
                    return;
                }
                smartRefreshLayout.finishRefresh(true);
                smartRefreshLayout.finishLoadMoreWithNoMoreData();
            }
        }, 1000);
        // The frame is cleared first because `addItems` only appends; without this, each refresh
        // would stack a second copy of every section.
        topicFrame.removeAllViews();
        addItems();
    }

    private void addItems() {
        topicItemViews = new ArrayList<>();
        // Reads the static ad list left by `getUrlData`, so the banner appears only if the last ad
        // request returned at least one ad.
        if (Constant.adDataList != null && Constant.adDataList.size() > 0) {
            bannerPager = new SelectBannerPager(getContext());
            topicFrame.addView(bannerPager);
        }
        topicFrame.addView(new FindNavigationView(getContext()));
        // Sections are added in this fixed kind order. Each kind is also the suffix of the
        // preference key written in `onDestroyView`.
        topicItemViews.add(new TopicItemView(getContext(), 102));
        topicItemViews.add(new TopicItemView(getContext(), 6));
        topicItemViews.add(new TopicItemView(getContext(), 2));
        topicItemViews.add(new TopicItemView(getContext(), 3));
        topicItemViews.add(new TopicItemView(getContext(), 100));
        topicItemViews.add(new TopicItemView(getContext(), 5));
        topicItemViews.add(new TopicItemView(getContext(), 103));
        topicItemViews.add(new TopicItemView(getContext(), 104));
        for (int i = 0; i < topicItemViews.size(); i++) {
            topicFrame.addView(topicItemViews.get(i));
        }
    }

    // 拉取广告数据后再生成页面内容
    private void getUrlData() {
        AVCloudApiUtils.rpcFunctionInBackground("getAdsForAndroid", null, new FunctionCallback<ArrayList<Ad>>() {
            @Override
            public void done(ArrayList<Ad> list, AVException avException) {
                // A failed call, a null list and an empty list all set the static list to null, so
                // `addItems` leaves out the banner.
                if (avException == null && list != null && list.size() > 0) {
                    Constant.adDataList = list;
                } else {
                    Constant.adDataList = null;
                }
                // Clears the frame before rebuilding, so a rebuild that runs after a refresh has
                // already filled the frame does not duplicate it.
                topicFrame.removeAllViews();
                addItems();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any exception stops the save without a report. For example, if the ad callback never
        // ran, `topicItemViews` is still null, the loop throws, and nothing is saved.
        try {
            for (TopicItemView topicItemView : topicItemViews) {
                List datas = topicItemView.getDatas();
                if (datas != null) {
                    List<String> objectIds = new ArrayList<>();
                    for (Object obj : datas) {
                        // Each item is stored through `toString()`, so the saved list holds only
                        // strings.
                        objectIds.add(obj.toString());
                    }
                    // The key is "topic_" plus the section's kind, for example "topic_102" for the
                    // first section.
                    SharedPreferenceUtils.save(getActivity(), objectIds, "topic_" + topicItemView.getKind());
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Context getContext() {
        ContextWrapper activity = getActivity();
        return activity == null ? XichuangzhuApplication.getInstance() : activity;
    }

    /**
     * The null check covers calls made before `onCreateView`. A count of 0 or below hides the
     * badge and any positive count shows it.
     */
    public void showCount(int count) {
        if (msgcount == null) {
            return;
        }
        if (count > 0) {
            msgcount.setVisibility(View.VISIBLE);
        } else {
            msgcount.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards to the banner's height update only when a banner was built.
     */
    public void changeBanner() {
        if (bannerPager == null) {
            return;
        }
        bannerPager.updataHeight();
    }

    /**
     * Public entry that runs the same rebuild-and-finish path as a pull-to-refresh.
     */
    public void refreshData() {
        onRefresh();
    }

}
