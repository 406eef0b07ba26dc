/*
 * Shows a user's profile page: a header, follow and chat buttons, an options menu, and a pager
 * with a posts tab and a study-record tab that share one pull-to-refresh layout. onCreate reads
 * whether the page is the signed-in user's own and resolves the user in initUserHeader. It then
 * starts two background requests: one for the user's per-channel post counts and one for the
 * relation between the viewer and this user. The pager, chat visibility and header state are built
 * in doAllUpdate only after the relation check answers, or at once when nobody is signed in. Until
 * then the hasInit guard makes refresh and load-more do nothing.
 */
package com.daltetec.com.xichuangzhu.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.activity.LCIMConversationActivity;
import cn.leancloud.chatkit.cache.LCIMProfileCache;
import cn.leancloud.chatkit.utils.LCIMConstants;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.HomePagerAdapter;
import com.daltetec.com.xichuangzhu.controls.UserPhoneController;
import com.daltetec.com.xichuangzhu.fragment.MyPostFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.XczUser;
import com.daltetec.com.xichuangzhu.plan.StudyRecordFragment;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.UserHeaderView;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 个人主页
 */
public class MyHomePageActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener{
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Holds the two pager pages in tab order: index 0 is the posts fragment and index 1 is the
     * study-record fragment, matching the tab titles built in initVP.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private MyPostFragment myPostFragment;
    private StudyRecordFragment recordFragment;
    public SmartRefreshLayout smartRefreshLayout;
    private UserHeaderView userLyout;
    private RelativeLayout attLine;
    private TextView title;
    private Toolbar toolbar;
    private ImageView apback, more, userVip;
    private ImageView chat;
    private AppBarLayout appBarLayout;
    private List<AVObject> channelList;
    /**
     * blocked drives the block or unblock entry of the options menu and is updated only when a
     * block call succeeds; blockedBy is filled from the relation check.
     */
    private boolean blocked, blockedBy;
    /**
     * True only when the relation check reports mutual following; updateChatState and
     * updateHeaderState read it, so it must be set before doAllUpdate runs.
     */
    public boolean followedEachOther;
    /**
     * Position of the chosen entry in the channel menu: 0 means all posts and n means
     * channelList.get(n - 1).
     */
    private int idx;
    private TextView attTxt;

    /**
     * True when the page shows the signed-in user's own profile; this hides follow and chat and
     * switches the options menu to the self-editing entries.
     */
    private boolean flag;
    /**
     * Cached follow relation, written only through updateFllowState; the follow click reads
     * followed to choose follow or unfollow, and the chat click needs it to be true.
     */
    private boolean followed, followedBy;

    /**
     * Set in initUserHeader, either to the signed-in user or to the user parsed from the "user"
     * extra; the queries, tabs and cloud calls below all read it.
     */
    public AVUser user;
    private Bundle extras;
    public int pageIndex = 1;
    public final int pageCount =15;

    @Override
    protected Boolean getStatusbar() {
        return true;
    }

    /** Opens a user's page: the user as its JSON, flag true when it is the signed-in user's own page. */
    public static void open(Context context, AVUser user) {
        // When nobody is signed in, me is null and flag is false, so the page opens as someone
        // else's profile. The user travels as its string form and initUserHeader turns it back
        // into an object with AVUser.parseAVObject.
        AVUser me = AVUser.getCurrentUser();
        context.startActivity(new Intent(context, MyHomePageActivity.class).putExtra("user", user.toString())
                .putExtra("flag", me != null && me.getObjectId().equals(user.getObjectId())));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        extras = getIntent().getExtras();
        // flag defaults to true, so an intent without the extra opens the signed-in user's own
        // page.
        flag = true;
        if(extras != null&&extras.containsKey("flag")){
            flag = extras.getBoolean("flag");
        }
        // initViews must run first because it sets user through initUserHeader, and both
        // background requests below read that field.
        initViews();
        getChannelList();
        checkStatus();
    }

    private boolean hasInit = false;
    private void initVP(){
        // Set first so refresh and load-more start routing to the fragments created below.
        hasInit = true;
        viewPager = (ViewPager) findViewById(R.id.my_vp);
        tabLayout = (TabLayout) findViewById(R.id.my_tab);
        myPostFragment = new MyPostFragment();
        fragments.add(myPostFragment);
        recordFragment = new StudyRecordFragment();
        Bundle b = new Bundle();
        // The study-record fragment gets the user id through its arguments; the posts fragment
        // gets no arguments here.
        b.putString("userId", user.getObjectId());
        recordFragment.setArguments(b);
        fragments.add(recordFragment);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        tabLayout.setSelectedTabIndicatorHeight(Utils.dip2px(this,1));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b), getResources().getColor(R.color.app_theme_color));
        int plan = user.getInt("studiedWorksCount");
        // Each tab title carries a live count from the user object, for example the posts label
        // followed by " 12" when postsCount is 12.
        final HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager(), fragments, new String[]{getString(R.string.home_tab_generate)+ " " +user.getInt("postsCount"), getString(R.string.study) + " "+plan});
        viewPager.setAdapter(adapter);
        // A limit equal to the page count (2) keeps both fragments alive, so switching tabs keeps
        // their loaded lists.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // setupWithViewPager has just made one tab per adapter page, and each is given the
        // adapter's custom view; showMenu later finds its tab_name text inside this view.
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null) {
                tab.setCustomView(adapter.getTabView(this,index));
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the posts tab while it is already selected opens the channel filter
                // menu.
                if(tab.getPosition()==0){
                    showMenu();
                }
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset i runs from 0 when expanded down to -totalScrollRange when collapsed.
                // For example, with a range of 300 and i = -150, per is 0.5 and the header is
                // drawn at alpha 0.5.
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                float per = Math.abs((float) i / totalScrollRange);
                userLyout.setAlphaStatus(1- per);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The refresh layout is shared by both pages, so a "no more data" state left by
                // one page is cleared when the other is selected, letting it load more.
                smartRefreshLayout.setNoMoreData(false);
                smartRefreshLayout.setEnableLoadMore(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews(){
        toolbar = findViewById(R.id.toolBar);
        smartRefreshLayout = findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        attLine = (RelativeLayout)findViewById(R.id.attention_line);
        attTxt  = (TextView)findViewById(R.id.attention_txt);
        // The follow toggle needs a signed-in user; without one it opens the login screen.
        attLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AVUser.getCurrentUser()==null){
                    startActivity(new Intent(MyHomePageActivity.this, LoginActivity.class));
                }else{
                    if(!followed){
                        // On success the local flag flips, the label updates, and the id is
                        // written to Constant.followedUser. When the call fails, nothing changes.
                        AVCloudApiUtils.followInBackground(user.getObjectId(), new FunctionCallback() {
                            @Override
                            public void done(Object o, AVException e) {
                                if(e==null){
                                    followed = !followed;
                                    ToastUtils.shortShowToast("关注成功");
                                    updateFllowState(followed, followedBy);
                                    Constant.followedUser = user.getObjectId();
                                }
                            }
                        });

                    }else{
                        // Unfollowing asks for confirmation first; the state flips and the label
                        // updates only when the unfollow call succeeds.
                        AlertDialog dialog = new AlertDialog.Builder(MyHomePageActivity.this).setMessage("确定取消关注吗？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();

                                AVCloudApiUtils.unfollowInBackground(user.getObjectId(), new FunctionCallback() {
                                    @Override
                                    public void done(Object o, AVException e) {
                                        if(e==null){
                                            followed = !followed;
                                            updateFllowState(followed, followedBy);
                                            ToastUtils.shortShowToast("取消关注成功");
                                        }
                                    }
                                });

                            }
                        }).setNegativeButton("不取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                        // On tablets the dialog is widened after show() to 90% of the screen
                        // width, for example 900 px on a 1000 px screen.
                        if(ScreenUtils.isTabletDevice(MyHomePageActivity.this)&&dialog.getWindow()!=null){
                            dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(MyHomePageActivity.this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }
                }
            }
        });
        apback = (ImageView)findViewById(R.id.ap_back);
        apback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        chat = (ImageView)findViewById(R.id.button_two);
        appBarLayout = (AppBarLayout)findViewById(R.id.myhome_appBar);
        more = (ImageView)findViewById(R.id.button_one);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat has three checks in turn: the phone check, then following the other user,
                // then being signed in. The first check that fails stops the click.
                if(!UserPhoneController.checkUserPhone(MyHomePageActivity.this))
                    return;
                if(!followed){
                    ToastUtils.longShowToast("关注对方后才可私信");
                    return;
                }
                if(AVUser.getCurrentUser()==null){
                    startActivity(new Intent(MyHomePageActivity.this, LoginActivity.class));
                }else{
                    // The peer's name and avatar URL are cached before the conversation screen
                    // opens on the peer's object id; the avatar URL is null when the user has no
                    // avatar file.
                    LCChatKitUser user1 = new LCChatKitUser(user.getObjectId(), user.getUsername(), user.getAVFile("avatar") == null ? null : user.getAVFile("avatar").getUrl());
                    LCIMProfileCache.getInstance().cacheUser(user1);
                    Intent intent = new Intent(MyHomePageActivity.this,LCIMConversationActivity.class);
                    intent.putExtra(LCIMConstants.PEER_ID, user.getObjectId());
                    startActivity(intent);
                }
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow();

            }
        });
        initUserHeader();
    }


    private void initUserHeader(){
        title = (TextView)findViewById(R.id.title_text);

        userVip  = (ImageView) findViewById(R.id.user_vip);
        userLyout = (UserHeaderView) findViewById(R.id.userheader);
        L.i("flag=="+flag);
        // On one's own page the follow line and chat button are hidden. If user cannot be
        // resolved, the method returns early and the title and VIP badge stay unset.
        if(flag){
            chat.setVisibility(View.GONE);
            attLine.setVisibility(View.GONE);
            user = AVUser.getCurrentUser();
            if(user==null)return;
            userLyout.setData(user ,true);
        }else{
            attLine.setVisibility(View.VISIBLE);
            user = (AVUser)AVUser.parseAVObject(extras.getString("user"));
            if(user==null)return;
            userLyout.setData(user, false);
        }
        title.setText(user.getUsername());
        if(Utils.isVip(user)){
            userVip.setVisibility(View.VISIBLE);
        }else{
            userVip.setVisibility(View.GONE);
        }
        // When the shared controls setting is on, chat is hidden whatever the page type.
        if(SharedParametersService.isControlsOpen(this)){
            chat.setVisibility(View.GONE);
        }
    }

    private void popupWindow(){
        // Menu positions differ by page type. On one's own page, 0 is edit info and 1 is the
        // counts reset. On another user's page, 0 is report and 1 is block or unblock, and the
        // second entry is added only for a signed-in viewer.
        List<String> items = new ArrayList<>();
        if(flag){
            items.add(getString(R.string.edit_info));
            items.add(getString(R.string.reset_userinfo));
        }else{
            items.add("举报用户");
            if(AVUser.getCurrentUser()!=null){
                if(blocked){
                    items.add(getString(R.string.deleteblack));
                }else {
                    items.add(getString(R.string.addblack));
                }
            }
        }

        MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                // Every entry requires sign-in; a signed-out tap goes to login before any position
                // is checked.
                if(AVUser.getCurrentUser()==null) {
                    startActivity(new Intent(MyHomePageActivity.this, LoginActivity.class));
                    return;
                }
                if(p==0) {
                    if(flag)
                        startActivity(new Intent(MyHomePageActivity.this, UserInfoActivity.class));
                    else
                        CloudUtils.reportUser(MyHomePageActivity.this, user.getObjectId());
                }else if(p==1){
                    if(flag){
                        // Asks the cloud function to recount the signed-in user's counters; its
                        // result is not read here.
                        AVCloudApiUtils.callFunctionInBackground("fixUserCounts", null, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object object, AVException e) {
                            }
                        });
                    }else if(blocked){
                        Map<String, Object> params = new HashMap<>();
                        params.put("userId", AVUser.getCurrentUser().getObjectId());
                        if(user==null)return;
                        params.put("targetUserId", user.getObjectId());
                        AVCloudApiUtils.callFunctionInBackground("unblockUser", params, new FunctionCallback() {
                            @Override
                            public void done(Object o, AVException e) {
                                if(e==null){
                                    ToastUtils.shortShowToast("移除黑名单成功");
                                    // blocked changes only on success, so the next menu shows the
                                    // matching add or remove entry.
                                    blocked = false;
                                }else{
                                    ToastUtils.shortShowToast(e.getMessage());
                                }
                            }
                        });
                    }else{
                        Map<String, Object> params = new HashMap<>();
                        params.put("userId", AVUser.getCurrentUser().getObjectId());
                        if(user==null)return;
                        params.put("targetUserId", user.getObjectId());
                        AVCloudApiUtils.callFunctionInBackground("blockUser", params, new FunctionCallback() {
                            @Override
                            public void done(Object o, AVException e) {
                                if(e==null){
                                    ToastUtils.shortShowToast("加入黑名单成功");
                                    blocked = true;
                                }else{
                                    ToastUtils.shortShowToast(e.getMessage());
                                }
                            }
                        });
                    }
                }
                builder.dismiss();

            }
        });
    }


    private void checkStatus(){
        // With nobody signed in there is no relation to fetch, so the page is built right away and
        // all relation flags keep their false defaults.
        if(AVUser.getCurrentUser()==null){
            doAllUpdate();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        if(user!=null){
            params.put("targetUserId", user.getObjectId());
        }

        AVCloudApiUtils.callFunctionInBackground("getUserRelationData", params, new FunctionCallback() {
            @Override
            public void done(Object object, AVException e) {
                if(e==null){
                    if(object!=null){
                        try{
                            Map<String, Object> map = (Map<String, Object>) object;
                            blocked = (boolean)map.get("blocked");
                            blockedBy = (boolean)map.get("blockedBy");
                            // These locals shadow the fields; updateFllowState below copies them
                            // into the fields.
                            boolean  followed = (boolean)map.get("followed");
                            boolean  followedBy = (boolean)map.get("followedBy");
                            followedEachOther = (boolean)map.get("followedEachOther");
                            L.i("follow=="+followed + "=" + followedBy+ "=" + followedEachOther);
                            // Runs after the relation fields are assigned, so the chat and header
                            // updates read the fetched values; updateFllowState then sets the
                            // follow label.
                            doAllUpdate();
                            updateFllowState(followed, followedBy);

                        } catch (Exception e2) {

                        }
                    }
                }else{
                    // On an error the follow state is unknown, so the follow button stays disabled.
                    attLine.setClickable(false);
                    // The page is still built with the default relation flags, so tabs and refresh
                    // still work.
                    doAllUpdate();
                }
            }
        });
    }

    private void doAllUpdate(){
        // Order matters: doCloseState runs last so that a closed account hides chat even when
        // updateChatState has just shown it.
        initVP();
        updateChatState();
        updateHeaderState();
        doCloseState();
    }

    private void doCloseState(){
        // A closed account hides both chat and the follow line.
        if(XczUser.isUserClosed(user)){
            chat.setVisibility(View.GONE);
            attLine.setVisibility(View.GONE);
        }
    }

    private void updateChatState(){
        // Privacy 2 always hides chat. Privacy 1 shows it only on mutual follow; for example, with
        // followedEachOther false the button is hidden. Any other value shows it, and the final
        // check still hides it on one's own page or when controls are open.
        int chatPrivacy = XczUser.getChatPrivacy(user);
        L.i("chatState==" + chatPrivacy);
        if(chatPrivacy == 2){
            chat.setVisibility(View.GONE);
        }else if(chatPrivacy == 1){
            if(followedEachOther){
                chat.setVisibility(View.VISIBLE);
            }else{
                chat.setVisibility(View.GONE);
            }
        }else{
            chat.setVisibility(View.VISIBLE);
        }
        if(flag || SharedParametersService.isControlsOpen(this)){
            chat.setVisibility(View.GONE);
        }
    }

    private void updateHeaderState(){
        if(userLyout!=null){
            userLyout.updateState(followedEachOther);
        }
    }

    /**
     * The only writer of the followed and followedBy fields; it also switches the label between
     * the follow and followed strings.
     */
    public void updateFllowState(boolean followed, boolean followedBy){
        this.followed = followed;
        this.followedBy = followedBy;
        if(!followed){
            attTxt.setText(getString(R.string.addguanzhu));
        }else{
            attTxt.setText(getString(R.string.hasguanzhu));
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The fragments exist only after initVP, so pulls made before the relation check answers
        // do nothing.
        if(!hasInit)return;
        // Load-more goes to the fragment of the current page: 0 for posts, 1 for study records.
        if(viewPager.getCurrentItem()==0){
            myPostFragment.load();
        }else if(viewPager.getCurrentItem()==1){
            recordFragment.load();
        }
    }
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if(!hasInit)return;
        if(viewPager.getCurrentItem()==0){
            myPostFragment.refresh();
        }else if(viewPager.getCurrentItem()==1){
            recordFragment.refresh();
        }
    }

    private void getChannelList(){
        // Fetches this user's per-channel statistics with at least one post, largest count first.
        // The channel pointer is included so showMenu can read each channel's name and id from the
        // result.
        AVQuery<AVObject> query = new AVQuery<>("UserChannelStatistic");
        query.whereEqualTo("user", user);
        query.whereGreaterThan("postsCount", 0);
        query.addDescendingOrder("postsCount");
        query.include("channel");
        AVCloudApiUtils.findInBackground(query, new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // channelList is set only for a non-empty result; on an error or no rows it stays
                // null and showMenu does nothing.
                if(list!=null&&list.size()>0){
                    channelList = list;
                }
            }
        });
    }

    private void showMenu(){
        if(channelList==null||channelList.size()==0){
            return;
        }
        // The builder is given idx so the current filter is marked as selected.
        final MenuDialog.Builder builder = new MenuDialog.Builder(this, 0, idx);
        final List<String> menus = new ArrayList<>();
        menus.add("全部 " + user.getInt("postsCount"));
        // Entry 0 is all posts; each later entry n matches channelList.get(n - 1), which holds
        // because the query already kept only rows with postsCount above 0. For example, rows A 5
        // and B 3 give three entries, and picking entry 2 filters by B's channel.
        for(AVObject object:channelList){
            String name = object.getAVObject("channel").getString("name");
            int count = object.getInt("postsCount");
            if(count>0)
                menus.add(name + " " + count);
        }
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the current filter only closes the menu, with no reload.
                if(idx==position){
                    builder.dismiss();
                    return;
                }
                idx = position;
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                if(tab!=null){
                    ((TextView)tab.getCustomView().findViewById(R.id.tab_name)).setText(menus.get(position));
                }
                if(position==0){
                    // An empty channel id asks the posts fragment for posts from all channels.
                    myPostFragment.clickChannelRefresh("");
                }else{
                    myPostFragment.clickChannelRefresh(channelList.get(position-1).getAVObject("channel").getObjectId());
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Needs initVP to have run, since myPostFragment is created there.
     */
    public void stickRefresh(){
        myPostFragment.refresh();

    }
}
