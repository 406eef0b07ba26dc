package com.daltetec.com.xichuangzhu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.leancloud.AVException;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.CountCallback;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.fragment.FragmentDayRewar;
import com.daltetec.com.xichuangzhu.fragment.FragmentExcerpt;
import com.daltetec.com.xichuangzhu.fragment.FragmentLibrary;
import com.daltetec.com.xichuangzhu.fragment.FragmentMy;
import com.daltetec.com.xichuangzhu.fragment.TopicFragment;
import com.daltetec.com.xichuangzhu.model.Ad;
import com.daltetec.com.xichuangzhu.model.AdversModel;
import com.daltetec.com.xichuangzhu.poetry.model.UserNotification;
import com.daltetec.com.xichuangzhu.utils.DownloadUtil;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.widget.MainTabView;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.Date;

/**
 * The main screen: five tabs at the bottom (excerpts, library, discover, community, me) over their
 * fragments, the unread-notification badge, and the launch ad fetched for the next start.
 * Subclasses name the cloud function of the launch ad and whether to check for updates.
 */
public abstract class BaseMainActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    public int count;//未读通知
    public int rongCount;//未读私信
    public FragmentExcerpt fragmentExcerpt;
    public FragmentLibrary libraryFr;
    public TopicFragment topicFr;
    private FragmentDayRewar dayRewarFr;
    private FragmentMy myFr;
    private Fragment[] fragments;
    private MainTabView[] tabs;
    private int current = -1;

    //code 2: 登录或注册完成; code 5: 青少年模式改变
    private final BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("code", 0);
            if (code == 2) {
                loadMsgCount();
                if (topicFr.isAdded()) {
                    topicFr.refreshData();
                }
                if (dayRewarFr.isAdded()) {
                    dayRewarFr.refreshData();
                }
            } else if (code == 5 && dayRewarFr.isAdded()) {
                dayRewarFr.update();
            }
        }
    };

    protected abstract String getLaunchImage();

    protected abstract boolean needCheckUpdate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fragmentExcerpt = new FragmentExcerpt();
        libraryFr = new FragmentLibrary();
        topicFr = new TopicFragment();
        dayRewarFr = new FragmentDayRewar();
        myFr = new FragmentMy();
        fragments = new Fragment[]{fragmentExcerpt, libraryFr, topicFr, dayRewarFr, myFr};
        tabs = new MainTabView[]{findViewById(R.id.tab_excerpt), findViewById(R.id.tab_library),
                findViewById(R.id.tab_topic), findViewById(R.id.tab_community), findViewById(R.id.tab_my)};
        for (MainTabView tab : tabs) {
            tab.setOnClickListener(this);
        }
        selectTab(getIntent().getIntExtra("index", 0));
        registerReceiver(mainReceiver, new IntentFilter("com.main.receiver"));
        loadLaunchImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMsgCount();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                if (i == current && i == 3) {
                    dayRewarFr.scrollToTop();
                }
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        if (index < 0 || index >= fragments.length || index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            ft.hide(fragments[current]);
            tabs[current].setChecked(false);
        }
        if (fragments[index].isAdded()) {
            ft.show(fragments[index]);
        } else {
            ft.add(R.id.main_content, fragments[index]);
        }
        ft.commitNow();
        tabs[index].setChecked(true);
        current = index;
    }

    //未读通知数：上次查看之后发给我的通知
    private void loadMsgCount() {
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        AVQuery<UserNotification> query = AVQuery.getQuery(UserNotification.class);
        query.whereEqualTo("user", AVUser.getCurrentUser());
        Date readDate = (Date) SharedPreferenceUtils.get(this, SharedPreferenceUtils.Key_MSG_READ_DATE);
        if (readDate != null) {
            query.whereGreaterThan("createdAt", readDate);
        }
        AVCloudApiUtils.countInBackground(query, new CountCallback() {
            @Override
            public void done(int num, AVException e) {
                if (e == null) {
                    count = num;
                    showMyMsg(count + rongCount);
                }
            }
        });
    }

    public void showMyMsg(int total) {
        if (myFr.isAdded()) {
            myFr.showCount(total);
        }
        if (topicFr.isAdded()) {
            topicFr.showCount(total);
        }
    }

    public void setDayNightMode(int mode) {
        AppCompatDelegate.setDefaultNightMode(mode);
        XichuangzhuApplication.getInstance().recreateActs();
    }

    //下次启动时的广告：图片存到本地，广告信息存到 ADVER_MODEL
    private void loadLaunchImage() {
        AVCloudApiUtils.rpcFunctionInBackground(getLaunchImage(), null, new FunctionCallback<Ad>() {
            @Override
            public void done(final Ad ad, AVException e) {
                if (e != null || ad == null || TextUtils.isEmpty(ad.getImageUrl())) {
                    SharedPreferenceUtils.save(BaseMainActivity.this, null, "ADVER_MODEL");
                    return;
                }
                final String fileName = "launch_" + ad.getObjectId();
                DownloadUtil.get().download(ad.getImageUrl(), FileUtils.getXczDbPath() + fileName,
                        new DownloadUtil.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess() {
                                AdversModel model = new AdversModel();
                                model.setKind(ad.getKind());
                                model.setFileName(fileName);
                                model.setUrl(ad.getUrl());
                                model.setPostId(ad.getPost() == null ? null : ad.getPost().getObjectId());
                                model.setPostCollectionId(ad.getPostColl() == null ? null : ad.getPostColl().getObjectId());
                                model.setTopicId(ad.getTopic() == null ? null : ad.getTopic().getObjectId());
                                model.setQuizId(ad.getQuiz() == null ? null : ad.getQuiz().getObjectId());
                                SharedPreferenceUtils.save(BaseMainActivity.this, model, "ADVER_MODEL");
                            }

                            @Override
                            public void onDownloading(int progress) {
                            }

                            @Override
                            public void onDownloadFailed() {
                            }
                        });
            }
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mainReceiver);
        super.onDestroy();
    }
}
