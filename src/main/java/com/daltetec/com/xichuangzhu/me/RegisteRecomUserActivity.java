/*
 * Shows one recommended-users row per channel, built from two parallel arrays, right after
 * registration. Each row's RecommendUserView loads its own data for the channel it is bound to.
 * Both buttons send the same "com.main.receiver" broadcast with code 2 and finish, and the back
 * key is swallowed. These two buttons are therefore the in-screen ways to leave.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.widget.RecommendUserView;

public class RegisteRecomUserActivity extends XCZBaseFragmentActivity {
    private RecyclerView recyclerView;
    private TextView skip,goMain;
    private RecAdapter recAdapter;
    /**
     * Parallel to channelName by index. Its length sets the item count, so channelName needs at
     * least as many entries.
     */
    private String[] channel = new String[]{"56ebd9e57db2a20052ff4c96", "56ebd9b4816dfa0052dc3618",
            "56ebdbaf731956005c24be9a", "56f5f82a75c4cd4ccfc39ba3", "56ebd7ebda2f60004c8218d2",
            "56ebdd3f731956005d0d557f"};
    private String[] channelName = new String[]{"语音","写字","原创","笔记","配图","绘画"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registe_recom_user);
        initView();
    }

    private void initView() {
        skip = (TextView) findViewById(R.id.re_skip);
        goMain = (TextView) findViewById(R.id.re_main);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("com.main.receiver")
                        .putExtra("code", 2));
                finish();
            }
        });
        goMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("com.main.receiver")
                        .putExtra("code", 2));
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.regi_recy);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recAdapter = new RecAdapter();
        recyclerView.setAdapter(recAdapter);

    }
    private class RecHolder extends RecyclerView.ViewHolder{
        private RecommendUserView recommendUserView;
        public RecHolder(View view){
            super(view);
            // Each holder creates its own RecommendUserView and attaches it to the inflated row.
            recommendUserView = new RecommendUserView(RegisteRecomUserActivity.this);
            recommendUserView.initView(view);
        }
        /**
         * Runs on every bind, so a recycled holder is pointed at its new channel and reloads its
         * data.
         */
        public void initData(int position){
            recommendUserView.setData(channel[position],channelName[position]);
            recommendUserView.bindDatas();
        }
    }

    private class RecAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new RecHolder(LayoutInflater.from(RegisteRecomUserActivity.this).inflate(R.layout.recommend_user_view,parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((RecHolder)holder).initData(position);
        }

        @Override
        public int getItemCount() {
            return channel.length;
        }
    }

    // 屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true to consume the back key; every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
