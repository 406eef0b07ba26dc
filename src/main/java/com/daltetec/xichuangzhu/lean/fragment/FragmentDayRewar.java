/*
 * Shows subscribed post channels as swipeable pages under a tab strip, with entry points for
 * search, subscription management and creating posts. The parallel arrays channel and channelName
 * drive everything: initVp replaces them with the cached subscription list when present, MyAdapter
 * builds one post list page per entry, and the tab views read the names by position. Returning
 * from the subscription screen under request code 11 re-reads the cache, rewrites both arrays and
 * refreshes pager and indicator. Each page fetches its posts through getLikePostQuery with its own
 * channel id.
 */
package com.daltetec.xichuangzhu.lean.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.me.OriginalActivity;
import com.daltetec.xichuangzhu.lean.model.ChannelModel;
import com.daltetec.xichuangzhu.lean.pagerindicater.TabPageIndicator;
import com.daltetec.xichuangzhu.lean.poetry.ChannelSubscActivity;
import com.daltetec.xichuangzhu.lean.poetry.RecordAudioActivity;
import com.daltetec.xichuangzhu.lean.poetry.SearchAllActivity;
import com.daltetec.xichuangzhu.lean.poetry.UploadWritingActivity;
import com.daltetec.xichuangzhu.lean.poetry.WriteNoteActivity;
import com.daltetec.xichuangzhu.lean.poetry.model.LikePost;
import com.daltetec.xichuangzhu.lean.utils.CacheUtils;
import com.daltetec.xichuangzhu.lean.utils.MyPostListView;
import com.daltetec.xichuangzhu.lean.utils.Utils;

import java.util.Arrays;
import java.util.List;

public class FragmentDayRewar extends Fragment implements View.OnClickListener{

    private TabPageIndicator indicator;
    private ViewPager vp;
    //add
    private ImageView add;
    //subscription
    private ImageView subsc;
    //search
    private RelativeLayout search;

    private MyAdapter adapter;

    /**
     * Default channel ids, index-aligned with channelName; changeChannel swaps both arrays
     * together so they keep equal length.
     */
    private String[] channel={"56ebd926f3609a00545a5a73","56f5f82a75c4cd4ccfc39ba3","56ebd9b4816dfa0052dc3618","56ebd9e57db2a20052ff4c96","56ebdd3f731956005d0d557f","56ebd7ebda2f60004c8218d2","56ebdbaf731956005c24be9a"};

    private String[] channelName={"日赏","笔记","写字","语音","绘画","配图","原创"};

    public FragmentDayRewar() {


    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v=inflater.inflate(R.layout.fragment_day_rewar, container, false);
        indicator= (TabPageIndicator) v.findViewById(R.id.indicator);
        vp= (ViewPager) v.findViewById(R.id.fragment_day_vp);
        add= (ImageView) v.findViewById(R.id.day_img_add);
        subsc= (ImageView) v.findViewById(R.id.day_img_subsc);
        search= (RelativeLayout) v.findViewById(R.id.search);

        search.setOnClickListener(this);
        add.setOnClickListener(this);
        subsc.setOnClickListener(this);
        initVp();

        return v;
    }

    private void initVp() {
        // Cached list stored under "CHANNEL_SUBSC"; null or empty keeps the defaults.
        List<ChannelModel> list= (List<ChannelModel>) CacheUtils.readObject(getActivity(), "CHANNEL_SUBSC");
        if(list!=null&&list.size()>0){
           changeChannel(list);
        }
        adapter=new MyAdapter();

        vp.setAdapter(adapter);
        // Keeps every page alive off screen, using the channel count at this moment.
        vp.setOffscreenPageLimit(channel.length);


        // Each tab is a fixed 60x40 dp TextView showing the name at its position, grey until
        // selected.
        indicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.ViewHolderBase createViewHolder() {
                return new TabPageIndicator.ViewHolderBase() {
                    @Override
                    public View createView(LayoutInflater layoutInflater, int position) {

                        TextView tv=new TextView(getActivity());

                        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(Utils.dip2px(getActivity(),60), Utils.dip2px(getActivity(),40));
                        tv.setText(channelName[position]);
                        tv.setGravity(Gravity.CENTER);
                        tv.setLayoutParams(params);
                        tv.setTextColor(0xffBBBBBB);
                        return tv;
                    }

                    @Override
                    public void updateView(int index, boolean isSelect) {

                        // Takes the indicator's first child as the LinearLayout holding tab views
                        // in page order, so index maps straight to a child.
                        LinearLayout layout= (LinearLayout) indicator.getChildAt(0);
                        TextView tv= (TextView) layout.getChildAt(index);
                        if(isSelect){
                            tv.setTextColor(0xFF007AFF);
                        }else{
                            tv.setTextColor(0xffBBBBBB);
                        }
                    }
                };
            }
        });

        indicator.setViewPager(vp);

    }

    /**
     * Allocates fresh arrays sized to the list and copies name and id at the same index, so each
     * channel's name and id stay paired.
     */
    private void changeChannel(List<ChannelModel> list) {

        channelName=new String[list.size()];
        channel=new String[list.size()];
        for (int i = 0; i <list.size() ; i++) {
            channelName[i]= list.get(i).getName();
            channel[i]=list.get(i).getId();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.day_img_subsc:
                // Request code 11 is what onActivityResult checks to reload subscriptions.
                startActivityForResult(new Intent(getActivity(), ChannelSubscActivity.class),11);
                break;
            case R.id.search:
          startActivity(new Intent(getActivity(), SearchAllActivity.class));
                break;
            case R.id.day_img_add:
                initPopWindow();
                break;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reloads on request code 11 regardless of resultCode; an empty or missing cache keeps the
        // current channels.
        if(requestCode==11){
            List<ChannelModel> list= (List<ChannelModel>) CacheUtils.readObject(getActivity(), "CHANNEL_SUBSC");
            if(list==null||list.size()==0){
                return;
            }

            changeChannel(list);

            // Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every
            // page from the new arrays instead of keeping the old ones.
            adapter.notifyDataSetChanged();
            indicator.notifyDataSetChanged();
        }

    }

    private void initPopWindow(){

        // The cast requires the hosting activity to be an XCZBaseFragmentActivity; the popup is
        // initialized before it is shown.
        final XCZBaseFragmentActivity activity= (XCZBaseFragmentActivity) getActivity();
        String[] more={"笔记","写字","语音","绘画","配图","原创"};
        List<String> moreMarket= Arrays.asList(more);

        activity.initSharePopupWindow();
        activity.showSharePopupWindow(moreMarket,new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions follow the more array: 0 笔记 opens the note editor, 2 语音 the recorder,
                // 5 原创 OriginalActivity, and 1, 3 and 4 go to the upload screen with a channel id;
                // the popup is hidden after any choice.
                switch (position) {
                    case 0:
                        openWriteNoteActivity();
                        break;
                    case 2:
                        openRecordActivity();
                        break;
                    case 5:
                        Intent intent = new Intent(getActivity(),
                                OriginalActivity.class);
                        startActivity(intent);
                        break;
                    default:

                        openUploadWritingActivity(position);
                        break;
                }
                activity.hideAlert();

            }
        });
    }

    /**
     * 构建频道帖子的分页查询
     */
    private final AVQuery<LikePost> getLikePostQuery(int Page, int pageSize,String channel){
        // A Channel object referenced by id only, enough for the equality filter without fetching
        // it.
        AVObject channelModel=AVObject.createWithoutData("Channel", channel);
        AVQuery<LikePost> query = AVQuery.getQuery(LikePost.class);
        query.whereEqualTo("channel", channelModel);
        query.whereEqualTo("hide", false);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        // Page is 1-based: page 3 with pageSize 20 skips 40 and takes 20.
        query.limit(pageSize);
        query.skip((Page - 1) * pageSize);

        // Posts stuck in the channel sort first, then newest first within each group.
        query.addDescendingOrder("stickedInChannel");
        query.addDescendingOrder("createdAt");
        // Pulls the related user, channel and images in the same request.
        query.include("user");
        query.include("channel");
        query.include("images");
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.setMaxCacheAge(24 * 3600);
        return query;
    }

    private void openWriteNoteActivity() {
        startActivity(new Intent(getActivity(),
                WriteNoteActivity.class));
    }


    private void openUploadWritingActivity(int position) {

        Intent intent = new Intent(getActivity(),
                UploadWritingActivity.class);
        // Maps popup positions to channel ids; these equal the default channel array entries named
        // 写字 (position 1), 绘画 (3) and 配图 (4).
        String channel="";
        switch (position) {
            case 4:
                channel="56ebd7ebda2f60004c8218d2";

                break;
            case 3:

                channel="56ebdd3f731956005d0d557f";
                break;
            case 1:

                channel="56ebd9b4816dfa0052dc3618";
                break;
        }

        intent.putExtra("channel",channel);

        startActivity(intent);
    }



    private void openRecordActivity() {
        startActivity(new Intent(getActivity(), RecordAudioActivity.class));
    }

    private class MyAdapter extends PagerAdapter{

        @Override
        public int getCount() {

            // Page count follows the current channel array, so it changes after changeChannel.
            return channel.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // One post list per page, titled with the channel name; the query listener captures
            // position and looks up the channel id only when a query is requested, so it reads the
            // array as it stands then, and the listener's second argument becomes the page size.
            MyPostListView view=new MyPostListView(getActivity(),true,false,true, channelName[position]);
            view.setGetAvqueryListener(new MyPostListView.PostQUeryListener() {
                @Override
                public AVQuery getAvQuery(int index, int offset) {

                    return getLikePostQuery(index,offset,channel[position]);
                }
            });
            // Loads page 1 at once; the list view's root is both added to the container and
            // returned as the page key.
            view.initData(1);
            View view1=view.getView();
            container.addView(view1);
            return view1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return  channelName[position];
        }

        @Override
        public int getItemPosition(Object object) {
            //手动刷新界面需要重写的方法
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are keyed by their own view, so an identity comparison is enough.
            return view==o;
        }
    }

}
