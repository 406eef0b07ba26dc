/*
 * Header view for a post collection. The constructor inflates the header layout into this
 * LinearLayout, binds its views and fills them through update. update shows the cover, creator
 * avatar, name, description and a count line whose form depends on whether the creator has a
 * username. Taps on the description are forwarded to an optional OnclickDescListener.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;

public class SubjectListHeader extends LinearLayout implements
        View.OnClickListener {
    private Context context;
    private ImageView psIv;
    private ImageView userIv;
    private TextView psName;
    private TextView userName;
    private TextView desc;
    private PostCollection postCollection;
    private TextView count;
    private OnclickDescListener clickListener;

    public SubjectListHeader(Context context, PostCollection postCollection) {
        super(context);
        this.context = context;
        this.postCollection = postCollection;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.subject_list_header, this);
        psIv = (ImageView) findViewById(R.id.ps_cover);
        userIv = (ImageView) findViewById(R.id.ps_usiv);
        psName = (TextView) findViewById(R.id.ps_name);
        userName = (TextView) findViewById(R.id.ps_usname);
        desc = (TextView) findViewById(R.id.ps_des);
        userIv.setOnClickListener(this);
        userName.setOnClickListener(this);
        desc.setOnClickListener(this);
        count = (TextView) findViewById(R.id.ps_count);
        update();
    }

    /**
     * Public so the header can be refreshed after the same collection object changes; it re-reads
     * every field on each call.
     */
    public void update() {
        ImageUtils.loadImage(postCollection.getCover(),psIv);
        ImageUtils.loadImage(postCollection.getUserCover(200),userIv);
        psName.setText(postCollection.getName());
        // Assumes the collection holds a non-null user under "user". With no username, the creator
        // views are hidden and the likes count joins the line, e.g. 12 posts and 3 likes give "12
        // 创作 • 3 收藏".
        AVUser avUser = (AVUser) postCollection.getAVObject("user");
        String username = avUser.getUsername();
        if (TextUtils.isEmpty(username)) {
            count.setText(postCollection.getPostsCount() + " 创作 " + "•" + " "
                    + postCollection.getLikesCount() + " 收藏");
            userName.setVisibility(View.GONE);
            userIv.setVisibility(View.GONE);
        } else {
            userName.setText(username);
            userName.setVisibility(View.VISIBLE);
            userIv.setVisibility(View.VISIBLE);
            count.setText(postCollection.getPostsCount() + " 创作");
        }
        desc.setText(postCollection.getDesc());
    }

    @Override
    public void onClick(View v) {
        // Only the description's id calls the listener, and with no listener set the tap does
        // nothing.
        if (v.getId() == R.id.ps_des) {
            if (clickListener != null) {
                clickListener.onClick();
            }
        }
    }

    public void setOnClickDesc(OnclickDescListener listener) {
        this.clickListener = listener;
    }

    public interface OnclickDescListener {
        void onClick();
    }
}
