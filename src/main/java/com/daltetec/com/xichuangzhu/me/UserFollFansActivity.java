/*
 * Shows one of the given user's lists, follows or fans, filling the screen. onCreate decodes the
 * user from the intent first. It then sets the title from the type and adds a MyAttentionListView
 * built from that type and user to the container, sized to match it.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.widget.MyAttentionListView;
import com.valdafen.commonlib.api.AVCloudApiUtils;

/**
 * Another user's follows (type 0, the default) or fans (type 1); the user comes as the "user"
 * extra in AVUser string form.
 */
public class UserFollFansActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_foll_fans);
        // If decoding yields null, the screen closes before any listener or list is set up.
        AVUser user = (AVUser) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("user"));
        if (user == null) {
            finish();
            return;
        }
        // The type goes unchanged to the list view; only 1 gives the fans title, and any other
        // value shows the follows title.
        int type = getIntent().getIntExtra("type", 0);
        ((TextView) findViewById(R.id.title_text)).setText(type == 1 ? "TA的粉丝" : "TA的关注");
        findViewById(R.id.back_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FrameLayout container = findViewById(R.id.foll_container);
        container.addView(new MyAttentionListView(this, type, user).getView(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
