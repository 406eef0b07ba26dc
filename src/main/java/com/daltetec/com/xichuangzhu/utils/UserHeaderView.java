/*
 * A LinearLayout that shows one user's profile header: avatar, VIP badge, name, description, a
 * gender and region line, and counts of followees, received likes, followers and public lists. The
 * constructor only keeps the context. setData must run first, because it inflates the layout,
 * looks up every child view and fills them from the AVUser. updateState is called afterwards to
 * attach the click handlers of the followee, fan and list rows, which either open a screen or show
 * a privacy hint. flag, stored by setData, tells whether the user is the viewer and picks which
 * screens open.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyAttentionActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.me.MyPoetryListActivity;
import com.daltetec.com.xichuangzhu.me.UserFollFansActivity;
import com.daltetec.com.xichuangzhu.model.XczUser;
import com.daltetec.com.xichuangzhu.photoview.BigImageBrowser;
import com.daltetec.com.xichuangzhu.poetry.UserPListActivity;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;

import java.util.ArrayList;

public class UserHeaderView extends LinearLayout {

    private Context context;
    private CircleImageView userAvatar;
    private ImageView uservip;
    private TextView userName;
    private TextView userDesc;
    private TextView userRegion;
    private LinearLayout root,attenLine,fansLine,likeLine,plistLine,infoLine;
    private TextView attentionCount, receivedLikesCount, followersCount, poetryCount;

    private AVUser user;

    public UserHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    /**
     * Set only by setData. The row clicks in updateState read this field, not updateState's own
     * parameter.
     */
    private boolean flag; //true 为当前用户自己的主页

    /**
     * Every view field stays null until initView runs here, so setAlphaStatus and updateState need
     * this call first.
     */
    public void setData(AVUser user,boolean flag){
        this.user = user;
        this.flag = flag;
        initView();
        initUserData();
    }

    private void initView(){
        // inflate with this as the root attaches the layout's children to this view, which is why
        // the findViewById calls below find them.
        inflate(context, R.layout.user_page_info, this);
        root = (LinearLayout) findViewById(R.id.root);
        userAvatar = (CircleImageView) findViewById(R.id.user_avatar);
        uservip = (ImageView) findViewById(R.id.user_vip);
        userName = (TextView) findViewById(R.id.user_name);
        userRegion = (TextView) findViewById(R.id.user_region);
        userDesc = (TextView) findViewById(R.id.user_desc);

        infoLine = (LinearLayout) findViewById(R.id.info_line);

        likeLine = (LinearLayout) findViewById(R.id.like_line);
        attenLine = (LinearLayout) findViewById(R.id.attention_line);
        fansLine = (LinearLayout) findViewById(R.id.fans_line);
        plistLine = (LinearLayout) findViewById(R.id.plist_line);
        attentionCount = (TextView) findViewById(R.id.attention_num);
        receivedLikesCount = (TextView) findViewById(R.id.like_num);
        followersCount = (TextView) findViewById(R.id.fans_num);
        poetryCount = (TextView) findViewById(R.id.poetry_num);

        likeLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A closed account's like row does nothing; otherwise the tap shows a toast with
                // the username and its receivedLikesCount.
                if (XczUser.isUserClosed(user))
                    return;
                ToastUtils.shortShowToast(user.getUsername()+"共获赞"+ user.getInt("receivedLikesCount")+"次");
            }
        });

        // The VIP badge is decided once here, from the user passed to setData.
        if (Utils.isVip(user)){
            uservip.setVisibility(VISIBLE);
        }else {
            uservip.setVisibility(GONE);
        }
    }

    public void initUserData(){
        // Loading and the click handler share one try, so an exception from building the URL or
        // loading the image is ignored and can leave the avatar blank and without a click
        // listener.
        try {
            ImageUtils.loadImage(Utils.getImgUrl(XczUser.getAvatarUrl(user), 200), userAvatar);
            userAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an avatar file the tap does nothing. Otherwise the file's URL is
                    // shown as the single image, at index 0, in the browser opened from the avatar
                    // view.
                    if (user.getAVFile("avatar") == null)
                        return;
                    ArrayList<String> list = new ArrayList<>();
                    list.add(user.getAVFile("avatar").getUrl());
                    new BigImageBrowser(context).show(list, 0, userAvatar, user.getUsername());
                }
            });
        }catch (Exception e){}

        userName.setText(user.getUsername());

        // An empty or missing description hides the view instead of showing blank text.
        if (!TextUtils.isEmpty(user.getString("desc"))) {
            userDesc.setText(user.getString("desc"));
        }else {
            userDesc.setVisibility(GONE);
        }
        setRegion();
        attentionCount.setText(user.getInt("followeesCount") + "");
        receivedLikesCount.setText(user.getInt("receivedLikesCount") + "");
        followersCount.setText(user.getInt("followersCount") + "");
        poetryCount.setText(user.getInt("publicListsCount") + "");

    }

    private void setRegion(){
        String gender = "";
        // Gender 1 shows 男, 2 shows 女, and any other value shows nothing.
        if (user.getInt("gender")==1) {
            gender= "男";
        }else if (user.getInt("gender")==2) {
            gender = "女";
        }
        String province = "";
        String city = "";
        if (user.getString("province") == null) {
            province = "";
        }else{
            province = user.getString("province");
        }
        if (user.getString("city") == null) {
            city = "";
        }else{
            city = user.getString("city");
        }
        // A city equal to the province, or 其他, is dropped before the region text is built, so the
        // province is not shown twice.
        if (province.equals(city) || city.equals("其他")) {
            city = "";
        }
        String region = getRegionTxt(province,city);
        // The line is hidden when both parts are empty; otherwise the non-empty parts are joined
        // with a middle dot. For example, gender 2 with province 浙江 and city 杭州 gives 女 · 浙江 杭州.
        if (TextUtils.isEmpty(gender)&&TextUtils.isEmpty(region)) {
            userRegion.setVisibility(GONE);
        }else if (TextUtils.isEmpty(gender)){
            userRegion.setText(region);
        }else if (TextUtils.isEmpty(region)){
            userRegion.setText(gender);
        }else{
            userRegion.setText(gender + " · " + region);
        }
    }

    /**
     * Builds a drawable from the bitmap off the main thread and sets it as the root background on
     * the UI thread. The context must be a MyHomePageActivity for that cast. A null bitmap or a
     * null drawable leaves the background unchanged.
     */
    private void try2UpdateMusicPicBackground(final Bitmap bitmap) {
        if (bitmap == null ) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Drawable foregroundDrawable = Utils.getForegroundDrawableByHeight(context, bitmap);
                if (foregroundDrawable == null) {
                    return;
                }
                ((MyHomePageActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        root.setBackground(foregroundDrawable);
                    }
                });
            }
        }).start();
    }

    /**
     * Fades the name, description and info line to alpha y, from 0 (transparent) to 1 (opaque);
     * the avatar is not touched.
     */
    public void setAlphaStatus(float y){
        infoLine.setAlpha(y);
        userDesc.setAlpha(y);
        userName.setAlpha(y);
    }

    /**
     * Province 未知 gives an empty region. Otherwise distinct names are joined with a space and
     * every 未知 is then removed, so province 浙江 with city 未知 gives 浙江 followed by a space. Equal
     * names give that name once.
     */
    private String getRegionTxt(String prvince , String city){
        String str = "";
        if (!prvince.equals("未知")) {
            if (prvince.equals(city)) {
                if (city.equals("未知")) {
                    city = "";
                }
            } else {
                city = prvince + " " + city;
            }
            str = city.replaceAll("未知", "");
        } else {
            str = "";
        }
        return str;
    }

    /**
     * The flag parameter here only feeds the privacy checks; which screens open depends on the
     * field set by setData. Each check result is captured when this runs, with 0 meaning the row
     * may open and any other code giving the toast text from getHintTxt, so a privacy change needs
     * another call. For a closed account no listeners are attached.
     */
    public void updateState(boolean flag) {
        final int canClickAtt = XczUser.checkCanShow(user, XczUser.KEY_ATTENTIONS_PRIVACY,flag); // 可以点击的条件
        final int canClickFans = XczUser.checkCanShow(user, XczUser.KEY_FANS_PRIVACY,flag);
        final int canClickPList = XczUser.checkCanShow(user, XczUser.KEY_POETRY_LIST_PRIVACY,flag);
        if (XczUser.isUserClosed(user))
            return;

        attenLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Own page opens MyAttentionActivity with type 0. Another user's page opens
                // UserFollFansActivity with the user serialized by toString and no type extra.
                if (canClickAtt == 0){
                    if (UserHeaderView.this.flag)
                        context.startActivity(new Intent(context, MyAttentionActivity.class).putExtra("type", 0));
                    else
                        context.startActivity(new Intent(context, UserFollFansActivity.class).putExtra("user", user.toString()));
                }else{
                    ToastUtils.shortShowToast(XczUser.getHintTxt(canClickAtt));
                }
            }
        });
        fansLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the followee row, but with type 1 on both intents.
                if (canClickFans == 0) {
                    if (UserHeaderView.this.flag)
                        context.startActivity(new Intent(context, MyAttentionActivity.class).putExtra("type", 1));
                    else
                        context.startActivity(new Intent(context, UserFollFansActivity.class).putExtra("user", user.toString()).putExtra("type", 1));
                }else {
                    ToastUtils.shortShowToast(XczUser.getHintTxt(canClickFans));
                }
            }
        });
        plistLine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Own page opens MyPoetryListActivity with no extras. Another user's page passes
                // the user serialized by toString to UserPListActivity.
                if (canClickPList == 0) {
                    if (UserHeaderView.this.flag)
                        context.startActivity(new Intent(context, MyPoetryListActivity.class));
                    else
                        context.startActivity(new Intent(context, UserPListActivity.class).putExtra("user", user.toString()));
                }else {
                    ToastUtils.shortShowToast(XczUser.getHintTxt(canClickPList));
                }
            }
        });

    }
}
