/*
 * Shows five tabbed lists of LikePost posts, one per channel, each limited to the passed work when
 * one is given. Each page is a MyPostListView that asks getLikePostQuery for its data with the
 * channel of its tab. The add button opens a menu that starts the note, upload or recording
 * activity. The request code is the tab index of the target channel, so onActivityResult can
 * reload that tab's list. channel and channelName are parallel arrays: index i is tab i, its
 * channel id and its request code.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.pagerindicater.TabPageIndicator;
import com.daltetec.xichuangzhu.lean.poetry.model.LikePost;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.AudioPlayer;
import com.daltetec.xichuangzhu.lean.utils.MyPostListView;
import com.daltetec.xichuangzhu.lean.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//写，画，语音，笔记，配图
public class CommentKindsActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    /**
     * Channel object ids, matched by index to the names in channelName.
     */
    private String[] channel = {"56ebd9e57db2a20052ff4c96",
            "56ebd9b4816dfa0052dc3618", "56f5f82a75c4cd4ccfc39ba3",
            "56ebd7ebda2f60004c8218d2", "56ebdd3f731956005d0d557f"};
    private String[] channelName = {"语音", "写字", "笔记", "配图", "绘画"};
    private TabPageIndicator indicator;
    private ViewPager vp;
    private ImageView add;
    private Works work ;
    /**
     * Filled as pages are instantiated, indexed by tab position; pages not yet built are null.
     */
    private List<MyPostListView> postListViews = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_kinds);
        // Work may be absent; then the queries skip the workId filter and the started activities
        // receive a null extra.
        work = (Works) getIntent().getSerializableExtra(Works.class.getSimpleName());
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        vp = (ViewPager) findViewById(R.id.fragment_day_vp);
        add = (ImageView) findViewById(R.id.comment_img_add);
        add.setOnClickListener(this);
        initVp();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initVp() {
        vp.setAdapter(new MyAdapter());
        // A limit equal to the page count keeps all five pages alive, so each one is built once
        // and its postListViews entry stays the list that is shown.
        vp.setOffscreenPageLimit(channel.length);
        indicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.ViewHolderBase createViewHolder() {
                return new TabPageIndicator.ViewHolderBase() {

                    @Override
                    public View createView(LayoutInflater inflater, int position) {
                        TextView view = new TextView(CommentKindsActivity.this);
                        LinearLayout.LayoutParams lp;
                        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        // Tabs are 40dp tall; a wrap width with weight 1 shares the spare width of
                        // the strip equally.
                        int height = Utils.dip2px(CommentKindsActivity.this,40);
                        lp=new LinearLayout.LayoutParams(width,height);
                        lp.weight=1;
                        view.setText(channelName[position]);
                        view.setGravity(Gravity.CENTER);
                        view.setLayoutParams(lp);
                        view.setTextColor(0xffbbbbbb);
                        return view;
                    }

                    @Override
                    public void updateView(int position, boolean isSelect) {
                        // This relies on the indicator's first child being a LinearLayout that
                        // holds one tab view per position, in the order createView built them.
                        LinearLayout layout = (LinearLayout) indicator.getChildAt(0);
                        TextView tv = (TextView) layout.getChildAt(position);
                        if (isSelect) {
                            tv.setTextColor(0xff007aff);
                        }else {
                            tv.setTextColor(0xffbbbbbb);
                        }
                    }
                };
            }
        });
        indicator.setViewPager(vp);
    }


    @Override
    public void onClick(View v) {
       initPopWindow();
    }

    private void initPopWindow() {

        // This menu order differs from the channel order. Position 0 opens the note editor and 4
        // opens the recorder. Positions 1–3 are mapped by name to their tab index, which indexes
        // channel[] and also becomes the request code.
        final List<String> list = Arrays.asList("笔记","写字", "绘画", "配图", "语音");

        initSharePopupWindow();
        this.showSharePopupWindow(list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        openWriteNoteActivity();
                        break;
                    case 4:
                        openRecordActivity();
                        break;
                    default:
                        // The menu position is mapped by name. Position 1 "写字" gives tab 1,
                        // position 2 "绘画" gives tab 4 and position 3 "配图" gives tab 3, which picks
                        // the channel id and the list to refresh.
                        openUploadWritingActivity(tabIndex(list.get(position)));
                        break;
                }
                // The menu is hidden after every choice, including ones that start another
                // activity.
                hideAlert();
            }

        });
    }

    private void openWriteNoteActivity() {
        Intent intent = new Intent(this, WriteNoteActivity.class);
        intent.putExtra("from", CommentKindsActivity.class.getSimpleName());
        intent.putExtra(Works.class.getSimpleName(), work);
        // tabIndex("笔记") is 2, so returning from the note editor reloads the third tab.
        startActivityForResult(intent, tabIndex("笔记"));
    }

    private int tabIndex(String name) {
        // indexOf returns -1 for a name that is not in channelName.
        return Arrays.asList(channelName).indexOf(name);
    }

    private void openUploadWritingActivity(int position) {
        Intent intent = new Intent(this, UploadWritingActivity.class);
        intent.putExtra("work", work);
        intent.putExtra("channel", channel[position]);
        // The request code is the tab position and is later used as an index into postListViews.
        startActivityForResult(intent, position);
    }

    private void openRecordActivity() {
        Intent intent = new Intent(this, RecordAudioActivity.class);
        intent.putExtra(Works.class.getSimpleName(), work);
        // tabIndex("语音") is 0, the first tab.
        startActivityForResult(intent, tabIndex("语音"));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 请求码即列表下标，刷新对应列表
        if(requestCode<postListViews.size()) {
            MyPostListView listview = postListViews.get(requestCode);
            if (listview != null) {
                listview.initData(1);
            }
        }
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return channel.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            MyPostListView listView = new MyPostListView(CommentKindsActivity.this, false, false, true, channelName[position]);
            // Pages can be built out of order. Example: with an empty list and position 3 first,
            // four nulls are added so set(3, …) has a slot.
            while (postListViews.size() <= position) {
                postListViews.add(null);
            }
            postListViews.set(position, listView);
            listView.setGetAvqueryListener(new MyPostListView.PostQUeryListener() {
                @Override
                public AVQuery getAvQuery(int i, int j) {
                    // The query is built again on every request with the channel of this page's
                    // position, so paging uses fresh skip and limit values.
                    return getLikePostQuery(i, j, channel[position]);
                }
            });
            // It loads the first page at once; onActivityResult makes the same call to reload.
            listView.initData(1);
            View view = listView.getView();
            container.addView(view);
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channelName[position];
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

    }
    /**
     * Paging: currentPage 3 with pageSize 10 skips 20 rows and returns at most 10. Results are
     * sorted by likes, then comments, then newest first.
     */
    private final AVQuery<LikePost> getLikePostQuery(int currentPage, int pageSize, String channelId) {

        AVQuery<LikePost> normalQuery = AVQuery.getQuery(LikePost.class);
        normalQuery.whereEqualTo("hide", false);
        if (AVUser.getCurrentUser() != null) {
            // 登录用户还能看到自己隐藏的帖子
            AVQuery<LikePost> myQuery = AVQuery.getQuery(LikePost.class);
            myQuery.whereEqualTo("hide", true);
            myQuery.whereEqualTo("user", AVUser.getCurrentUser());
            List queries = Arrays.asList(
                    normalQuery,
                    myQuery
            );

            // The combined query matches posts that are not hidden, or hidden posts owned by the
            // current user. The constraints added after it apply to the combined query.
            normalQuery = AVQuery.or(queries);
        }
        // The network is tried first, and cached results are used only when the request fails.
        normalQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        normalQuery.limit(pageSize);
        normalQuery.skip((currentPage - 1) * pageSize);
        if (work != null) {
            normalQuery.whereEqualTo("workId", work.getId());
        }
        normalQuery.whereEqualTo("channel",
                AVObject.createWithoutData("Channel", channelId));
        normalQuery.addDescendingOrder("likesCount");
        normalQuery.addDescendingOrder("commentsCount");
        normalQuery.addDescendingOrder("createdAt");
        // The user and images pointers come back filled in the same response, so the list needs no
        // second fetch.
        normalQuery.include("user");
        normalQuery.include("images");
        return normalQuery;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback started from a voice post is stopped when the screen closes, so it does not
        // keep playing.
        AudioPlayer.getInstance().stop();
    }
}
