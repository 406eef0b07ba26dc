/*
 * Shows one post collection: its name and description, a like toggle, and an embedded list of its
 * posts with a header. The collection comes either serialized in the "postCollection" extra or is
 * fetched by "postCollectionId". initial binds the views only once it is known. After that,
 * initData builds the header and post list, and checkColl sets the like icon from the server.
 * Cloud functions handle liking, unliking, deleting and adding a post. State is shared with other
 * screens through Constant fields: onResume reads staticPostID to add a pending post to this
 * collection, hasPostCollectionCreatedOrDelete to refresh the header, and followedUser to update
 * follow state in the list.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.ProduceCreatorActivity;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.MyPostListView;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.CreateMenuDialog;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.SubjectListHeader;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostSubjectActivity extends XCZBaseFragmentActivity
        implements View.OnClickListener, SubjectListHeader.OnclickDescListener  {


    private ScrollView sub_scroll;//详情
    private ImageView collect, postMore;
    private TextView sub_name;// 专辑名
    private TextView sub_des;//专辑描述
    private TextView title;
    private MyPostListView postListView;
    private View add;
    /**
     * Whether the current user has liked the collection. It is set only from server replies in
     * checkColl, doColle and doUnColle, and it picks which call the like button makes.
     */
    private boolean isColl = false;
    private SubjectListHeader header;
    private LinearLayout cv;
    private RelativeLayout sub_desRel;
    /**
     * Null until the intent extra is parsed or getPostCollection succeeds. Every method after
     * initial reads it without a null check, so it must be set before initial runs.
     */
    private PostCollection postCollection;
    private String postCollectionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_subject);
        // Cleared at creation so a post id left over from an earlier screen is not added to this
        // collection by updata in the first onResume.
        Constant.staticPostID = "";
        postCollection = (PostCollection) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("postCollection"));
        postCollectionId  = getIntent().getStringExtra("postCollectionId");
        String from = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(from))
            ((TextView)findViewById(R.id.back_text)).setText(from);
        L.i("pid--"+postCollectionId +postCollection);
        // The serialized object wins over the id. If neither is present, initial never runs and
        // the views stay unbound; the null checks on header and postListView in onResume cover
        // that case.
        if (postCollection != null) {
            initial();
        } else  if (!TextUtils.isEmpty(postCollectionId) ){
            getPostCollection();
        }
    }



    /**
     * A result with no error and no object is ignored without a message; only a real error shows a
     * toast.
     */
    private void getPostCollection() {
        AVCloudApiUtils.getInBackground(new AVQuery<>("PostCollection"),
                postCollectionId, new GetCallback<PostCollection>() {
                    @Override
                    public void done(PostCollection avObject, AVException avException) {
                        L.i("pid--d-"+avObject + avException);
                        if (avException==null && avObject!=null ) {
                            postCollection = avObject;
                            initial();
                        } else if (avException != null) {
                            ToastUtils.shortShowToast(avException.getMessage());
                        }
                    }
                });
    }

    private void initial() {
        collect = (ImageView) findViewById(R.id.post_coll);
        // Starts as not liked; checkColl replaces the icon once the server answers, and only when
        // a user is logged in.
        collect.setImageResource(R.drawable.collection_off);
        collect.setVisibility(View.VISIBLE);
        collect.setOnClickListener(this);
        postMore = (ImageView) findViewById(R.id.post_more);
        postMore.setOnClickListener(this);
        title = (TextView) findViewById(R.id.title_text);
        // The name is written to the hidden title as well, so showing the title later needs no
        // extra binding.
        title.setVisibility(View.GONE);
        title.setText(postCollection.getName());
        sub_desRel = (RelativeLayout) findViewById(R.id.sub_desRel);
        sub_name = (TextView) findViewById(R.id.sub_name);
        sub_name.setText(postCollection.getName());
        sub_des = (TextView) findViewById(R.id.sub_des);
        sub_des.setText(postCollection.getDesc());
        sub_scroll = (ScrollView) findViewById(R.id.sub_scroll);
        sub_desRel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSub();
            }
        });
        add = findViewById(R.id.writing_topic);
        add.setOnClickListener(this);

        // Edit and delete live behind postMore, so the menu is offered only to the collection's
        // owner.
        if (Utils.isMySelf(postCollection.getAVObject("user"))) {
            postMore.setVisibility(View.VISIBLE);
        } else {
            postMore.setVisibility(View.GONE);
        }
        // The add button is shown when the collection accepts submissions or the viewer is the
        // owner, and hidden otherwise.
        if (!postCollection.allowSubmitPost() && !Utils.isMySelf(postCollection.getAVObject("user")) )
            add.setVisibility(View.GONE);
        else
            add.setVisibility(View.VISIBLE);
        cv = (LinearLayout) findViewById(R.id.cv);

        // initData must run after the views above are bound, because it adds the post list into
        // cv.
        initData();
        checkColl();
    }

    private void initData() {
        header = new SubjectListHeader(this, postCollection);
        header.setOnClickDesc(this);
        header.setOnClickListener(v -> {
            // Opens the editor only when a user is logged in, the collection has an owner, and
            // their object ids match; a click by anyone else does nothing.
            if (AVUser.getCurrentUser() != null && postCollection.getAVObject("user") != null)
                if (AVUser.getCurrentUser().getObjectId().equals(postCollection.getAVObject("user").getObjectId()))
                    startActivity(new Intent(this, ProduceCreatorActivity.class)
                            .putExtra("postCollection",postCollection.toString()));
        });
        postListView = new MyPostListView(this, true, false, true, "", header, false, "", false,
                postCollection.getObjectId());
        // Loads posts through the getPostCollectionPosts cloud function, filtered by this
        // collection's id from getMap.
        postListView.initData(1, "getPostCollectionPosts", getMap());
        cv.addView(postListView.getView());
    }
    /**
     * Builds a new map on each call, so a reload never shares parameters with an earlier request.
     */
    private Map<String, Object> getMap() {
        Map<String, Object> params = new HashMap<>();
        params.put("postCollectionId",postCollection.getObjectId());
        return params;
    }


    public void onComeBackForFinish(View view) {
        this.finish();
    }

    private void checkColl() {
        // Logged-out users skip the request, and the icon stays in the off state set by initial.
        if (!Utils.isLogin()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("postCollectionId",postCollection.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("checkLikePostCollection", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null) {
                    // The function result is cast straight to boolean. Any error counts as not
                    // liked, so the icon still gets updated.
                    isColl = (boolean)o;
                    setCollect();
                } else {
                    isColl = false;
                    setCollect();
                }
            }
        });

    }

    private void setCollect() {
        // Returns without change when initial has not bound the icon.
        if (collect == null) return;
        collect.setImageResource(isColl ? R.drawable.collection_on : R.drawable.collection_off);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_coll:
                // Logged-out users are sent to log in instead of toggling; the like state is not
                // rechecked when they return.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    if (isColl) {
                        doUnColle();
                    } else
                        doColle();
                }
                break;
            case R.id.writing_topic:
                initPopWindow();
                break;

            case R.id.post_more:
                List<String> list = new ArrayList<>() ;
                list.add("编辑");
                list.add("删除");
                MenuDialog.Builder menuBuilder = new MenuDialog.Builder(this);
                menuBuilder.showItem(list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // Index 0 is the edit entry and 1 the delete entry, matching the order the
                        // list was filled in above.
                        if (position ==0) {
                            startActivity(new Intent(PostSubjectActivity.this, ProduceCreatorActivity.class)
                                    .putExtra("postCollection",postCollection.toString()));
                        } else if (position == 1) {
                            doDelete();
                        }
                        // Runs for both entries, so the menu closes whether the user picks edit or
                        // delete.
                        menuBuilder.dismiss();
                    }
                });
                break;
        }
    }

    private void doDelete() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", postCollection.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("deletePostCollection", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null) {
                    ToastUtils.shortShowToast("删除成功");
                    // Sets the shared flag that onResume reads to refetch the collection and
                    // update the header.
                    Constant.hasPostCollectionCreatedOrDelete = true;
                    finish();
                } else
                    ToastUtils.shortShowToast(e.getMessage());
            }
        });
    }

    private void doColle() {
        Map<String, Object> params = new HashMap<>();
        params.put("postCollectionId",postCollection.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("likePostCollection", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // The icon follows the server's answer rather than the tap, so a failed request or
                // a null result leaves it as it was.
                if (e==null && o !=null ) {
                    isColl = (boolean)o;
                    setCollect();
                }
            }
        });
    }

    private void doUnColle() {
        Map<String, Object> params = new HashMap<>();
        params.put("postCollectionId",postCollection.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("unlikePostCollection", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e==null && o !=null ) {
                    // The unlike result is inverted: a true reply means the collection is no
                    // longer liked, so isColl becomes false.
                    isColl = !(boolean)o;
                    setCollect();
                }
            }
        });

    }


    private void initPopWindow() {
        new CreateMenuDialog(this).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the flag is set, the collection is refetched and the header updated whether or not
        // the fetch failed. The flag is not cleared here, so every later resume refetches again
        // while it stays set.
        if (header != null && Constant.hasPostCollectionCreatedOrDelete) {
            AVCloudApiUtils.fetchInBackground(postCollection, new GetCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    header.update();
                }
            });
        }
        updata();
        // Passes the user id from the shared followedUser field so the list can update its follow
        // state.
        if (postListView!=null && !TextUtils.isEmpty(Constant.followedUser)) {
            postListView.updataFollow(Constant.followedUser);
        }
    }

    private void updata() {
        L.i("update===staticPostID:"+Constant.staticPostID);
        // Runs only when some screen has left a post id in staticPostID; onCreate clears it, so
        // the first resume skips the request.
        if (TextUtils.isEmpty(Constant.staticPostID)) return;
        Map<String, Object> params = new HashMap<>();
        params.put("postId", Constant.staticPostID);
        params.put("postCollectionId", postCollection.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("addPostToPostCollection", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e==null && postListView!=null) {
                    // Reloads the post list from the start so the added post shows up.
                    postListView.initData(1, "getPostCollectionPosts", getMap());
                }
                // Cleared whether or not the add succeeded, so each pending post id is tried only
                // once.
                Constant.staticPostID = "";
            }
        });
    }

    @Override
    public void onClick() {
        sub_desRel.setVisibility(View.VISIBLE);
        Animation operatingAnim = AnimationUtils
                .loadAnimation(PostSubjectActivity.this, R.anim.window_in);
        sub_scroll.startAnimation(operatingAnim);

    }

    /**
     * The overlay is hidden only when the slide-out animation ends; hiding it at once would cut
     * the animation off.
     */
    private void hideSub() {
        Animation operatingAnim = AnimationUtils.loadAnimation(
                PostSubjectActivity.this, R.anim.window_out);
        operatingAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sub_desRel.setVisibility(View.GONE);

            }
        });
        sub_scroll.startAnimation(operatingAnim);

    }

    /**
     * Returns the loaded collection, or null if it has not been loaded.
     */
    public PostCollection getPostSubName() {
        return postCollection;
    }
}
