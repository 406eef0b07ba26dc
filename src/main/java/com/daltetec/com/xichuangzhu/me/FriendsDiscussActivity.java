/*
 * Lists users who follow the current user, 15 per page, and lets the user tick several of them for
 * a group chat. When the intent carries an "ids" list, those users are left out of the list. The
 * action then returns the picked users to the caller under "addNewUsers". Without that list, the
 * action opens a LeanCloud chat screen with the picked ids as peers and a name built from their
 * usernames. Taps toggle rows in selectFriends, which the action button reads.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.chatkit.activity.LCIMConversationActivity;
import cn.leancloud.chatkit.utils.LCIMConstants;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.FriendSelectAdapter;
import com.daltetec.com.xichuangzhu.model.FriendModel;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.SwipeRefreshLayout;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendsDiscussActivity extends XCZBaseFragmentActivity implements SwipeRefreshLayout.OnLoadListener,
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,AdapterView.OnItemClickListener{

    /**
     * Backing list shared with the adapter; it is cleared only when a non-empty page 1 arrives.
     */
    private List<FriendModel> friendModels=new ArrayList<>();
    private FriendSelectAdapter friendSelectAdapter;
    private TextView empty,createDis;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView lv;
    /**
     * Picked rows in tap order; toggling relies on contains/remove finding the same FriendModel
     * instance from friendModels.
     */
    private List<FriendModel> selectFriends=new ArrayList<>();
    /**
     * One-based page number; the skip offset is (pageIndex-1)*pageCount.
     */
    private int pageIndex=1;
    private int pageCount=15;
    private LoadingDialog dialog;
    /**
     * Null when no "ids" extra was passed, and that choice decides whether the action returns a
     * result or opens a chat.
     */
    private List<String> disIds;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_discuss);
        disIds= getIntent().getStringArrayListExtra("ids");
        initView();
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initView(){
        dialog= new LoadingDialog(this);
        createDis=(TextView) findViewById(R.id.action_text);
        createDis.setOnClickListener(this);
        empty=(TextView) findViewById(R.id.empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the empty view retries from page 1.
                onRefresh();
            }
        });
        swipeRefreshLayout =(SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        lv=(ListView) findViewById(R.id.attention_list_view);
        friendSelectAdapter=new FriendSelectAdapter(this,friendModels);
        lv.setOnItemClickListener(this);
        lv.setAdapter(friendSelectAdapter);
        // Page 1 is requested here, then the pull gesture is disabled, so only load-more and the
        // empty-view tap fetch again.
        onRefresh();
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onLoad() {
        pageIndex++;
        loadData();
    }

    @Override
    public void onRefresh() {
        pageIndex=1;
        loadData();
    }
    private void loadData(){
        if(pageIndex==1){
            // Page 1 uses the refresh spinner and later pages use the loading dialog; the dialog
            // is dismissed in either case when the reply arrives.
            swipeRefreshLayout.setRefreshing(true);
        }else{
            dialog.show();
        }
        // Needs a logged-in user, since getCurrentUser() is dereferenced directly.
        AVQuery<AVUser>followeeQuery= AVUser.followerQuery(AVUser.getCurrentUser().getObjectId(),AVUser.class);
        followeeQuery.include("follower");
        followeeQuery.setLimit(pageCount);
        // Page 3 skips (3-1)*15 = 30 rows.
        followeeQuery.skip((pageIndex-1)*pageCount);
        AVCloudApiUtils.findInBackground(followeeQuery, new FindCallback<AVUser>() {
            @Override
            public void done(List<AVUser> list, AVException e) {
                dialog.dismiss();
                // The exception is not checked separately, so a failed query that returns no list
                // is handled the same as an empty page.
                if(list==null||list.size()==0){
                    if(pageIndex==1){
                        swipeRefreshLayout.setRefreshing(false);
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }else{
                        swipeRefreshLayout.setLoading(false, true);
                    }
                }else {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if(pageIndex==1) {
                        friendModels.clear();
                        swipeRefreshLayout.setRefreshing(false);
                    }else{
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    // Filtering can leave a page with fewer than 15 new rows. Skipped users still
                    // count toward the next skip offset.
                    // the rows are _Follower objects: the user is the included "follower"
                    for(Object row:(List<?>)list){
                        AVUser avUser=((AVObject)row).getAVObject("follower");
                        // users already in the discussion are skipped
                        if(disIds!=null&&disIds.contains(avUser.getObjectId())){

                        }else{
                            // New rows start with check state 0; onItemClick later sets 1
                            // (unticked) or 2 (ticked).
                            friendModels.add(new FriendModel(avUser,0));
                        }

                    }
                    friendSelectAdapter.notifyDataSetChanged();

                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.action_text){
            // Nothing picked, so the tap is ignored.
            if(selectFriends.size()==0){
                return;
            }
            // Adding to an existing discussion returns the picked users to the caller instead of
            // opening a chat.
            if(disIds!=null){
                List<AVObject> avObjects=new ArrayList<>();
                for(FriendModel friendModel:selectFriends){
                    avObjects.add(friendModel.getAVObject());
                }
                Intent intent=new Intent();
                ArrayList<String>users=AVCloudApiUtils.convertAvObjList(avObjects);
                intent.putStringArrayListExtra("addNewUsers",users);
                setResult(RESULT_OK,intent);
                finish();
            }else {
                gotoDiscuss();
            }
        }
    }

    private void gotoDiscuss(){
        StringBuilder nameDisc=new StringBuilder();
        List<String> ids=new ArrayList<String>();
        // The conversation name begins with the current user's name, followed by the picked names
        // joined by commas.
        nameDisc.append(AVUser.getCurrentUser().getUsername());
        for(FriendModel friendModel:selectFriends){
            ids.add(friendModel.getAVObject().getObjectId());
            // Names stop being added once the name passes 60 chars, but every id is still
            // collected; a 58-char name still takes one more name, so the result can exceed 60.
            if(nameDisc.length()>60){
                continue;
            }
            nameDisc.append(","+friendModel.getAVObject().getUsername());

        }
        startActivity(new Intent(this, LCIMConversationActivity.class)
                .putStringArrayListExtra(LCIMConstants.PEER_IDS, new ArrayList<>(ids))
                .putExtra(LCIMConstants.CONVERSATION_NAME, nameDisc.toString()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FriendModel friendModel=friendModels.get(position);
        // Each tap flips membership and redraws only the tapped row through adapter.check.
        if(selectFriends.contains(friendModel)){
            friendModel.setCheckState(1);
            friendSelectAdapter.check(view,false);
            selectFriends.remove(friendModel);
        }else{
            friendModel.setCheckState(2);
            friendSelectAdapter.check(view,true);
            selectFriends.add(friendModel);
        }
        changeAction();
    }

    private void changeAction(){
        int add=selectFriends.size();
        // Shows the current pick count, for example "发起群聊(3)" after three taps.
        createDis.setText("发起群聊("+add+")");
    }
}
