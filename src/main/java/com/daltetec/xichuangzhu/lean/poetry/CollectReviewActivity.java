/*
 * Shows one of the user's collection lists, chosen by the intent's "type" extra, inside the
 * coll_content container, with a header action that toggles a manage mode. onCreate reads the
 * type, isMe and user extras and shows the action only when isMe is true. It then builds the
 * matching fragment and its arguments and adds it on a first launch. Each click flips the action's
 * tag and label and then calls the fragment's updata(). The static deleteButton is cleared in
 * onDestroy.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.me.LikeQuoteFragment;
import com.daltetec.xichuangzhu.lean.me.LikeWorksFragment;

public class CollectReviewActivity extends XCZBaseFragmentActivity  implements View.OnClickListener {

    private Fragment fragment = null; // 当前显示的Fragment
    private FrameLayout frameLayout; // 框架布局
    private TextView coll_title; // 标题
    /**
     * Static, so it can be reached through the class rather than an instance; it holds this
     * activity's view until onDestroy sets it back to null.
     */
    public static TextView deleteButton;
    private int type; // 0.收藏的感想,2.收藏的作品,3.收藏的作者
    private Boolean isMe = true;
    private AVUser avUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_review);
        coll_title = (TextView) findViewById(R.id.coll_title);
        deleteButton = (TextView) findViewById(R.id.action_text);
        deleteButton.setOnClickListener(this);
        type = this.getIntent().getIntExtra("type", 0);
        isMe = this.getIntent().getBooleanExtra("isMe", true);
        avUser = this.getIntent().getParcelableExtra("user");
        if (isMe == true) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        // Type 1 builds no fragment, so nothing is added to coll_content and a click on the action
        // calls no updata(). Any other unlisted value does the same.
        switch (type){
            case 2:
               coll_title.setText("作品");
                fragment = new LikeWorksFragment();
                Bundle worksbundle = new Bundle();
                // The works fragment gets type 0 here, but the author list in case 3 gets type 1
                // and no isMe or user, so the fragment's "type" values differ from this
                // activity's.
                worksbundle.putInt("type", 0);//我收藏的作品
                worksbundle.putBoolean("isMe",isMe);
                worksbundle.putParcelable("user",avUser);
                fragment.setArguments(worksbundle);
                break;
            case 0:
                coll_title.setText(getResources().getString(R.string.home_tab_review));
                fragment = new LikeQuoteFragment();// 感想收藏
                break;
            case 1:
                break;
            case 3:
                coll_title.setText("作者");
                fragment = new LikeWorksFragment();
                Bundle writerbundle = new Bundle();
                writerbundle.putInt("type", 1);//收藏的诗人
                fragment.setArguments(writerbundle);
                break;
        }
        // After recreation the fragment manager has already restored the fragment added earlier,
        // so adding the newly built one would stack a duplicate. It is discarded and the restored
        // one is looked up so onClick casts the fragment that is actually shown.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.coll_content);
        } else if (fragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.coll_content, fragment, "").commit();
        }

    }


    public void onComeBackForFinish(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteButton = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_text:
                // A null tag means manage mode is off. First click: the tag is null, so manager is
                // true, the label becomes "完成" and the tag 1. Second click: the tag is 1, so
                // manager is false, the label goes back to "管理" and the tag to null.
                boolean manager = deleteButton.getTag() == null;
                deleteButton.setText(manager ? "完成" : "管理");
                deleteButton.setTag(manager ? 1 : null);
                // The casts depend on onCreate having built the fragment class that matches the
                // type: quotes for 0, works for 2 and 3.
                if(type ==0){
                    ((LikeQuoteFragment)fragment).updata();
                }else if (type ==2){
                   ((LikeWorksFragment)fragment).updata();
                }else if(type ==3){
                   ((LikeWorksFragment)fragment).updata();
                }
                break;
        }
    }
}
