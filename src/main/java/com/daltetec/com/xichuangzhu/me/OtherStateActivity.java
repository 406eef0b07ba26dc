package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.GetCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

/**
 * Other data the account holds: when it was registered, whether it is a member, how many poetry
 * lists it has and on how many days it studied, read fresh from the server. The "from" extra is
 * the back label. Closes at once without a logged-in user.
 */
public class OtherStateActivity extends XCZBaseFragmentActivity {
    private TextView regTime, vip, lists, studyDays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_other_state);
        String backFrom = getIntent().getStringExtra("from");
        TextView back = findViewById(R.id.back_text);
        back.setText(TextUtils.isEmpty(backFrom) ? "返回" : backFrom);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_text)).setText("其他数据");
        regTime = findViewById(R.id.other_reg_time);
        vip = findViewById(R.id.other_vip);
        lists = findViewById(R.id.other_lists);
        studyDays = findViewById(R.id.other_study_days);
        showUser(user);
        AVCloudApiUtils.fetchInBackground(user, new GetCallback<AVObject>() {
            @Override
            public void done(AVObject object, AVException e) {
                if (e == null && object instanceof AVUser && !isFinishing()) {
                    showUser((AVUser) object);
                }
            }
        });
    }

    private void showUser(AVUser user) {
        regTime.setText(user.getCreatedAt() == null ? "" : DateTimeFormat.dateFormat(user.getCreatedAt()));
        vip.setText(Utils.isVip(user) ? "会员" : "非会员");
        lists.setText(user.getInt("listsCount") + "");
        studyDays.setText(user.getInt("studyDays") + "");
    }
}
