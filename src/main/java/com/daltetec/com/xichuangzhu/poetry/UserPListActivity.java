/*
 * Hosts a PoetryListFragment for one user under a fixed title. The user arrives serialized in the
 * "user" extra and is serialized again into the fragment's arguments.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.PoetryListFragment;
import com.valdafen.commonlib.api.AVCloudApiUtils;

public class UserPListActivity extends XCZBaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_plist);
        String user= getIntent().getStringExtra("user");
        // The "user" extra has to convert to a user object, because toString is called on the
        // result below.
        AVUser avUser = (AVUser) AVCloudApiUtils.convertAVObject(user);
        TextView titleTxt=findViewById(R.id.title_text);
        titleTxt.setText("诗单");
        PoetryListFragment poetryListFragment = new PoetryListFragment();
        Bundle args = new Bundle();
        args.putString("user", avUser.toString());
        poetryListFragment.setArguments(args);
         // The fragment is added into the content container with an empty tag.
         getSupportFragmentManager().beginTransaction()
                .add(R.id.content, poetryListFragment, "").commit();


    }



    public void onComeBackForFinish(View view) {
        finish();
    }
}
