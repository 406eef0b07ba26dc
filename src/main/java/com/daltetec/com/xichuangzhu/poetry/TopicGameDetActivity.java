/*
 * Shows one topic's detail screen: a header with its type, title, expandable description, date,
 * item count and cover, above a two-page pager that holds a latest-entries list and a ranking. The
 * topic comes either serialized in the intent or fetched by id, and only then does inital() wire
 * the views, fill the header and set up the pager. Both pages share the activity's
 * SmartRefreshLayout, and refresh and load-more gestures are routed to the current page through
 * myTopicGameRecViews, which the adapter fills as it creates pages. Returning from
 * TopicCommentActivity with RESULT_OK refreshes the first page.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVException;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.GetCallback;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.utils.BaseRecyView;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.MyGameRankView;
import com.daltetec.com.xichuangzhu.utils.MyTopicGameRecView;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicGameDetActivity extends XCZBaseFragmentActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {
    private SmartRefreshLayout smartRefreshLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AppBarLayout appBarLayout;
    private TextView sayBtn,titleTxt;
    private RelativeLayout writeTopic;
    private String topicId;
    private TopicModel topicModel;
    private ImageView share;
    /**
     * Page objects in the order the adapter created them; the refresh, load-more and
     * page-selection handlers index this list by ViewPager position, so they rely on that order
     * matching the page positions.
     */
    private List<BaseRecyView>myTopicGameRecViews= new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Request code for TopicCommentActivity; a RESULT_OK reply carrying it triggers a refresh of
     * the latest-entries page.
     */
    public static int REQUEST_COD=21;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_game_det);
        // A serialized topic in the "topic" extra takes priority, and the "topicId" extra is used
        // only when that conversion yields null. If neither is present, inital() never runs and no
        // listeners are attached.
        String st =getIntent().getStringExtra("topic");
        topicModel= (TopicModel) AVCloudApiUtils.convertAVObject(st);
        topicId=getIntent().getStringExtra("topicId");
        if(topicModel!=null){
            inital();
        }else if(!TextUtils.isEmpty(topicId)){
            getTopic();
        }
    }
    private void getTopic(){
        // Runs asynchronously; on error or null result inital() never runs and the screen closes
        // instead of staying blank.
        AVCloudApiUtils.getInBackground(new AVQuery<TopicModel>("Topic"), topicId, new GetCallback<TopicModel>() {
            @Override
            public void done(TopicModel topic, AVException e) {
                if(e==null&&topic!=null){
                    topicModel=topic;
                    inital();
                }else{
                    if(e!=null){
                        Toast.makeText(TopicGameDetActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            }
        });



    }

    /**
     * Must run only after topicModel is set, because every step below reads it; onCreate and the
     * fetch callback both call it only in that state.
     */
    private void inital(){
        share=findViewById(R.id.button_one);
        share.setImageResource(R.drawable.share_btn2);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(this);
        sayBtn=findViewById(R.id.say_btn);
        // Kinds 2 and 3 relabel the action button; any other kind keeps the label from the layout.
        if(topicModel.getKind()==2){//诗词接龙
            sayBtn.setText(R.string.f_jielong);
        }else if(topicModel.getKind()==3){//飞花令
            sayBtn.setText(R.string.f_feihua);
        }
        writeTopic=findViewById(R.id.writing_topic);
        writeTopic.setOnClickListener(this);
        smartRefreshLayout = findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        initHeader();
        initVp();
    }
    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initHeader(){
        TextView type=findViewById(R.id.topic_type);
        TextView name=findViewById(R.id.topic_name);
        TextView timeTxt=findViewById(R.id.topic_time);
        ImageView img=findViewById(R.id.topic_img);
        TextView countTxt=findViewById(R.id.topic_count);
        TextView desc=findViewById(R.id.topic_desc);
        // Toggles between three lines and unlimited: a five-line description shown collapsed
        // reports 3 lines and expands, and once expanded it reports 5 and collapses back. Before
        // the first layout pass getLayout() is null, and the tap does nothing.
        desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(desc.getLayout()!=null){
                    if(desc.getLayout().getLineCount()==3){
                        desc.setMaxLines(Integer.MAX_VALUE);
                    }else{
                        desc.setMaxLines(3);
                    }

                }

            }
        });
        String topicType="";
        // Kinds 2 and 3 share one label, and unknown kinds leave the type badge empty.
        switch (topicModel.getKind()){
            case 1:
                topicType=getString(R.string.f_zhengji);
                break;
            case 0:
                topicType=getString(R.string.f_huodong);
                break;
            case 2:
            case 3:
                topicType=getString(R.string.f_youxi);
                break;
            default:
                topicType="";
                break;

        }
        type.setText(topicType);
        name.setText(topicModel.getTitle());
        desc.setText(topicModel.getDesc());
        desc.setVisibility(View.VISIBLE);
        timeTxt.setText(DateTimeFormat.dateFormat(topicModel.getCreatedAt()));
        // Concatenating with an empty string turns the count into text, because an int passed
        // straight to setText would be read as a string resource id.
        countTxt.setText(topicModel.getItemCounts()+"");
        ViewGroup.LayoutParams cardlp = img.getLayoutParams();
        // Cover height is three sevenths of the screen width in integer math; for example, a width
        // of 1080 px gives 3240 / 7 = 462 px.
        cardlp.height = ScreenUtils.getScreenWidth(this) * 3 / 7;
        ImageUtils.loadImage(topicModel.getCover(),img);

    }

    private void initVp(){

        titleTxt=findViewById(R.id.title_text);
        titleTxt.setText(topicModel.getTitle());
        viewPager = findViewById(R.id.topic_vp);
        tabLayout = (TabLayout) findViewById(R.id.topic_tab);
        appBarLayout = (AppBarLayout) findViewById(R.id.topic_appbar);
        // The toolbar title fades in as the header collapses: alpha is the scrolled distance
        // divided by the total scroll range, so an offset of -200 with a range of 400 gives 0.5,
        // and a fully collapsed bar gives 1.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                int totalHeight=appBarLayout.getTotalScrollRange();
                float offsetP= ((float) Math.abs(offset))/totalHeight;
                titleTxt.setAlpha(offsetP);
            }
        });
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        tabLayout.setSelectedTabIndicatorHeight(Utils.dip2px(this, 1));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b), getResources().getColor(R.color.app_theme_color));
        adapter=new MyAdapter();
        viewPager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter's getCount and getPageTitle, so the
        // adapter has to be set first.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The size check skips positions whose page object has not been created yet.
                if(i<myTopicGameRecViews.size()){
                    myTopicGameRecViews.get(i).attachrec();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // Both pages were given the same refresh layout, so the gesture goes to the list entry
        // that matches the pager's current position.
        int position=viewPager.getCurrentItem();
        BaseRecyView baseRecyView=myTopicGameRecViews.get(position);
        baseRecyView.onLoad();

    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        int position=viewPager.getCurrentItem();
        BaseRecyView baseRecyView=myTopicGameRecViews.get(position);
        baseRecyView.onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_one:
                // Fills the share fields from the topic, with a link built from its object id,
                // then opens the share popup.
                targetUrl ="http://wechat.poetry-app.example/topic/"+topicModel.getObjectId();
                userImg = topicModel.getCover();
                shType = 1;
                title = topicModel.getTitle()+"·诗词之美";
                content =topicModel.getDesc();
                showSharePopupWindow();
                break;
            case R.id.writing_topic:
                // Guests go to login without a request code, so nothing refreshes when they
                // return; signed-in users open the entry editor with the topic serialized as a
                // string.
                if(AVUser.getCurrentUser()==null){
                    startActivity(new Intent(TopicGameDetActivity.this, LoginActivity.class));
                }else{
                    startActivityForResult(new Intent(TopicGameDetActivity.this,TopicCommentActivity.class).putExtra("topic",topicModel.toString()),REQUEST_COD);
                }

                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_COD&&resultCode==RESULT_OK){
            // The refresh goes to index 0, the latest-entries list, and happens only once more
            // than one page object exists.
            if(myTopicGameRecViews!=null&&myTopicGameRecViews.size()>1)
            myTopicGameRecViews.get(0).onRefresh();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Fixed two-page adapter: position 0 builds the latest-entries list and starts its loading,
     * and any other position builds the ranking. Each instantiation appends its page object to
     * myTopicGameRecViews, while destroyItem only removes the view.
     */
    private class MyAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v;
            if(position==0){
                MyTopicGameRecView  myTopicGameRecView=new MyTopicGameRecView(TopicGameDetActivity.this,topicModel,smartRefreshLayout);
                myTopicGameRecViews.add(myTopicGameRecView);
                myTopicGameRecView.attachrec();
                myTopicGameRecView.initData(position);
                v =myTopicGameRecView.getView();
            }else{
                MyGameRankView  myGameRankView=new MyGameRankView(TopicGameDetActivity.this,topicModel,smartRefreshLayout) ;
                myTopicGameRecViews.add(myGameRankView);
                myGameRankView.initData();
                v = myGameRankView.getView();
            }

            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            if (position == 0) {
                return getString(R.string.zuinew);
            } else {
                return getString(R.string.paihang);
            }
        }
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their root view, which instantiateItem returns as the key.
            return view == object;
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so it destroys and re-creates them.
            return POSITION_NONE;
        }
    }
}
