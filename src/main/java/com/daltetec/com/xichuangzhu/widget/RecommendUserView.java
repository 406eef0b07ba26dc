/*
 * Fills a horizontal strip of RecdUserItem cards from the getRecommendUsers cloud function,
 * optionally scoped to a channel. Callers must run initView with the inflated layout before
 * setData or bindDatas, since both touch its views. If a channel-scoped query returns nothing, the
 * channel is cleared and the query runs once more without it. The title row opens
 * RecommendUsesActivity for the current channel.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PostItemView;
import com.daltetec.com.xichuangzhu.poetry.RecommendUsesActivity;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐用户的横滑列表
 */
public class RecommendUserView {

    private Context context;
    private LinearLayout userLine;
    private View view;
    /**
     * A null or empty channelId means the query is unscoped.
     */
    private String channelId, channelName;
    private List<AVUser> userList;
    private PostItemView.OnFollowListener followListener;
    private TextView recommend_title;
    private RelativeLayout rec_titleLine;

    public RecommendUserView(Context context, PostItemView.OnFollowListener followListener, String channelId) {
        this.context = context;
        this.followListener = followListener;
        this.channelId = channelId;
    }

    public RecommendUserView(Context context) {
        this.context = context;
    }

    public void initView(View v) {
        view = v;
        userLine = (LinearLayout) v.findViewById(R.id.recommend_userline);
        recommend_title = (TextView) v.findViewById(R.id.recommend_title);
        rec_titleLine = (RelativeLayout) v.findViewById(R.id.rec_titleLine);
        rec_titleLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // channelId is read at click time, so the value set by setData, or cleared by the
                // fallback, is what gets passed.
                context.startActivity(new Intent(context, RecommendUsesActivity.class).putExtra("channelId", channelId));
            }
        });
    }

    /**
     * An empty channelName keeps the current title text.
     */
    public void setData(String channelId, String channelName) {
        this.channelId = channelId;
        this.channelName = channelName;
        if (!TextUtils.isEmpty(channelName)) {
            recommend_title.setText(channelName);
        }
    }

    public void bindDatas() {
        Map<String, Object> param = new HashMap<>();
        // Requests the first page of seven users, with the values sent as strings.
        param.put("page", "1");
        param.put("perPage", "7");
        if (!TextUtils.isEmpty(channelId)) {
            param.put("channelId", channelId);
        }
        AVCloudApiUtils.rpcFunctionInBackground("getRecommendUsers", param, new FunctionCallback<List<AVUser>>() {
            @Override
            public void done(List<AVUser> avUsers, AVException e) {
                // The exception is not inspected, so a null list from an error and an empty list
                // both take the fallback branch.
                if (avUsers != null && !avUsers.isEmpty()) {
                    userList = avUsers;
                    // Old cards are removed first, so repeated calls replace the strip rather than
                    // append to it.
                    userLine.removeAllViews();
                    for (AVUser usr : userList) {
                        RecdUserItem recdUserItem = new RecdUserItem(context, usr, followListener);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Puts a 15 dp gap after each card.
                        params.rightMargin = Utils.dip2px(context,15);
                        userLine.addView(recdUserItem, params);
                        recdUserItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                } else {
                    // Clearing channelId before the retry limits the fallback to one extra call,
                    // because TextUtils.isEmpty is true on the retry and skips this branch.
                    if (!TextUtils.isEmpty(channelId)) {
                        channelId = "";
                        bindDatas();
                    }
                }
            }
        });
    }


}
