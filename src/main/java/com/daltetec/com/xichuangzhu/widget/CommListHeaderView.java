/*
 * Header for a post's comment list. It shows the post through a PostItemView bound to the included
 * post layout, plus rows of avatars for users who liked and rewarded the post and a tip on whether
 * commenting is open. initPostData should run before the like or reward rows are tapped, because
 * their click handlers read the stored post. It also asks a cloud function whether the current
 * user follows the post's author and passes the answer to the follow button.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PostItemView;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.LikeUserListActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommListHeaderView extends LinearLayout {
    private Context context;
    private View postView;
    private PostItemView postItem;
    private TextView commentTip;

    private LikePost post;

    private FlowLayout flLayout;
    private TextView comm_sl;
    private LinearLayout likeLine;

    private FlowLayout reLayout;
    private LinearLayout reLine;
    private TextView comm_re;

    public CommListHeaderView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView(){
        inflate(context, R.layout.comm_list_header, this);
        postView = findViewById(R.id.post_item);
        flLayout = (FlowLayout)findViewById(R.id.like_user);
        likeLine = (LinearLayout)findViewById(R.id.like_line);
        comm_sl = (TextView)findViewById(R.id.comm_sl);
        //打赏对象
        reLayout = (FlowLayout)findViewById(R.id.reward_user);
        reLine = (LinearLayout)findViewById(R.id.reward_line);
        comm_re = (TextView)findViewById(R.id.reward_sl);
        // Created with "comment" here and bound to postView later, in initPostData.
        postItem = new PostItemView(context, "comment");
        commentTip = (TextView)findViewById(R.id.comment_tip);
    }

    private void initFollowed(){
        // The author id is read before the checks, so the post's user must be non-null.
        String targetUserId = post.getUser().getObjectId();
        // No check is made when logged out or when viewing one's own post, and the follow button
        // is left as it is.
        if(AVUser.getCurrentUser()==null)return;
        if(targetUserId.equals(AVUser.getCurrentUser().getObjectId())) return;

        Map<String,String> params = new HashMap<>();
        params.put("targetUserId",targetUserId);
        AVCloudApiUtils.callFunctionInBackground("checkFollowUser", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                try {
                    // The cloud result is cast to boolean. A null or non-boolean result throws
                    // here and is swallowed, leaving the button untouched, and e is not checked.
                    boolean result = (boolean) object;
                    postItem.showFollowBtn(result);
                }catch (Exception ex){
                }
            }
        });
    }

    public void initPostData(LikePost post){
        if(post==null) return;
        // The post is marked expanded and stored before any binding, since initFollowed and the
        // row click handlers read this.post.
        post.setExpanded(true);
        this.post = post;
        initFollowed();//是否关注
        // initView binds postItem to the header's post layout before the other postItem calls run.
        postItem.initView(postView);
        postItem.setJing(true);
        postItem.setSelected();
        postItem.showLine(false);
        postItem.fillListViewItem(post, true, false);
        postItem.setLikeCountOnClickListener(post, false, 0);
        postItem.hideChatLike();
        postItem.setAudioPlarImageOnClickListener(post);
        postItem.setCollectListener(new PostItemView.CollectListener() {
            @Override
            public void delete() {
                // Deleting the post closes the screen only when this header sits in a
                // CommentListAct; other hosts stay open.
                if(context instanceof CommentListAct){
                    ((CommentListAct)context).finish();
                }
            }

            @Override
            public void cancle() {

            }

            @Override
            public void update() {

            }
        });
    }

    public void initLikeUserData(List<AVUser> users){
        if (users == null || users.size() == 0) {
            likeLine.setVisibility(GONE);
            return;
        }
        likeLine.setVisibility(VISIBLE);
        // Old avatars are removed so that repeated calls replace the row instead of appending to
        // it.
        flLayout.removeAllViews();
        likeLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post is passed as its toString form under the "post" extra.
                context.startActivity(new Intent(context, LikeUserListActivity.class)
                        .putExtra("post",post.toString()));
            }
        });
        for (int i = 0; i < users.size(); i++) {
            final XCRoundRectImageView iv = new XCRoundRectImageView(context);
            // Each avatar is 25 by 25 dp, and getImgUrl is asked for size 100.
            iv.setLayoutParams(new ViewGroup.LayoutParams(Utils.dip2px(context, 25),
                    Utils.dip2px(context, 25)));
            try {
                // Any exception while building the URL or loading is swallowed. The round view is
                // still added, so the row keeps one view per user.
                ImageUtils.loadImage(Utils.getImgUrl(users.get(i).getAVFile("avatar").getUrl(),100), iv);
            }catch (Exception e){
            }
            flLayout.addView(iv);
        }
    }
    public void initRewardUserData(List<AVUser> users){
        if (users == null || users.size() == 0) {
            reLine.setVisibility(GONE);
            return;
        }
        reLine.setVisibility(VISIBLE);
        reLayout.removeAllViews();
        reLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same list screen as the like row, with the extra "type" set to 2.
                context.startActivity(new Intent(context, LikeUserListActivity.class)
                        .putExtra("post",post.toString()).putExtra("type",2));
            }
        });

        for (int i = 0; i < users.size(); i++) {
            final XCRoundRectImageView iv = new XCRoundRectImageView(context);
            iv.setLayoutParams(new ViewGroup.LayoutParams(Utils.dip2px(context, 25),
                    Utils.dip2px(context, 25)));
            try {
                ImageUtils.loadImage(Utils.getImgUrl(users.get(i).getAVFile("avatar").getUrl(),100), iv);
            }catch (Exception e){
            }
            reLayout.addView(iv);
        }
    }

    //评论状态（1-朋友可评论  其他-评论已关闭）
    public void showTip(int commentAble){
        // The tip is always made visible; 1 shows the friends-can-comment text and any other value
        // shows the closed text.
        commentTip.setVisibility(View.VISIBLE);
        if(commentAble==1){
            commentTip.setText("朋友可评论");
        }else{
            commentTip.setText("评论已关闭");
        }
    }
}
