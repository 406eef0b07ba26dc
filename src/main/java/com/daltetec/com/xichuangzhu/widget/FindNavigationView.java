/*
 * Builds a top navigation strip by inflating a header layout and filling its row with four fixed
 * text entries that split the screen width evenly. It then appends a spacer below and asks a cloud
 * function for banner entries, adding one more entry to the same row for each banner returned.
 * Fixed entries navigate by their label, and banner entries navigate by their kind number. The
 * stored context starts every activity and is cast to Activity in one branch. If the request fails
 * or returns nothing, the view with id sb_root is hidden.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.BooksMoreActivity;
import com.daltetec.com.xichuangzhu.market.MarketSubjectActivity;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.model.BannerImage;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.poetry.AncientBooksActivity;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.ExpertGalleryActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubListActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.springfestival.SpringFestivalActivity;
import com.daltetec.com.xichuangzhu.topic.TagSquareActivity;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 上面导航部分的View，包含banner
 */
public class FindNavigationView extends LinearLayout {
    private Context context;
    /**
     * Labels of the fixed entries. Their count sets each entry's width, and each label selects a
     * click branch in initView.
     */
    private String[] banners = new String[]{"书籍", "市集","诗单","文房"};
    /**
     * Replaced wholesale by the server result before addItemView reads it.
     */
    private List<BannerImage> banList = new ArrayList<>();
    private LinearLayout naviLine;
    public FindNavigationView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * The order matters: fixed entries go into naviLine first, the spacer is added to this view
     * after the inflated layout, and the request runs last. As a result, banner entries are
     * appended after the fixed ones.
     */
    private void initView() {
        setOrientation(VERTICAL);
        inflate(context, R.layout.find_navi_layout, this);
        naviLine = (LinearLayout) findViewById(R.id.navi_line);

        for (int i = 0; i < banners.length; i++) {
            View item_view = inflate(context, R.layout.navi_item, null);
            final FontTextView navi_name = (FontTextView) item_view.findViewById(R.id.navi_name);
            String txt = banners[i];
            navi_name.setText(txt);
            navi_name.setTypeface();
            // Each fixed entry gets an equal share of the screen width, e.g. a 1080 px screen over
            // four labels gives 270 px each.
            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(context) / banners.length, LinearLayout.LayoutParams.MATCH_PARENT);
            naviLine.addView(item_view, Params);
            // The listener captures the label and compares it against known names. A label with no
            // matching branch does nothing on click.
            item_view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("话题".equals(txt)) {
                        Intent intent = new Intent(context, TagSquareActivity.class);
                        context.startActivity(intent);

                    } else if ("时间".equals(txt)) {
                        // 时间入口不做处理
                    } else if("市集".equals(txt)){
                        Utils.gotoMarket(context,"http://shop.example");
                    } else if("书店".equals(txt)){
                        Utils.gotoMarket(context,"https://store.example/feature/bookstore");
                    } else if("古书".equals(txt)){
                        Intent intent = new Intent(context, AncientBooksActivity.class);
                        intent.putExtra("url","http://info.appstore.vivo.com.cn/detail/1967497?source=1");
                        context.startActivity(intent);
                    } else if("图库".equals(txt)){
                        // Uses a scene transition animation only on API 21 and up, and that call
                        // needs the context to be an Activity; older versions start the screen
                        // plainly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            context.startActivity(new Intent(context, ExpertGalleryActivity.class)
                                    , ActivityOptions.makeSceneTransitionAnimation((Activity)
                                            context).toBundle());
                        } else {
                            context.startActivity(new Intent(context, ExpertGalleryActivity.class));
                        }
                    } else if ("诗单".equals(txt)) {
                        context.startActivity(new Intent(context,PostSubListActivity.class)
                                .putExtra("type",1));
                    } else if ("书籍".equals(txt)) {
                        context.startActivity(new Intent(context,BooksMoreActivity.class));
                    } else if ("文房".equals(txt)) {
                        Utils.gotoMarket(context,"https://store.example/feature/studio");
                    }
                }
            });
        }
        addBotView();
        getUrlData();
    }

    /**
     * 添加Banner
     */
    private void addItemView() {

        for (int i = 0; i < banList.size(); i++) {
            final BannerImage bannerImage = banList.get(i);
            View item_view = inflate(context, R.layout.navi_item, null);
            FontTextView navi_name = (FontTextView) item_view.findViewById(R.id.navi_name);
            // A null banner still gets an entry, but with no name and a click that does nothing.
            if (bannerImage != null) {
                navi_name.setText(bannerImage.getName());
            }
            navi_name.setTypeface();
            LinearLayout.LayoutParams Params;
            // Fewer than four banners split the screen width evenly, e.g. three get a third each.
            // Four or more wrap their content, with a minimum width of a quarter of the screen.
            if (banList.size() < 4) {
                Params = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(context) / banList.size(), LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                item_view.setMinimumWidth(ScreenUtils.getScreenWidth(context) / 4);
            }
            naviLine.addView(item_view, Params);

            item_view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* 按 kind 跳转：
                    * 1：LikePost 详情
                    * 2：Baike
                    * 3：Subject
                    * 4：跳转外部地址
                    * */
                    if (bannerImage == null) {
                        return;
                    }
                    // Beyond the listed kinds, 5 opens the market subject screen, 6 a topic, 7 the
                    // festival screen, 8 the ancient books page with the banner url, and 11 a
                    // track screen for the album. Any other kind does nothing.
                    if (bannerImage.getKind() == 1) {
                        Intent intent = new Intent(context, CommentListAct.class);
                        // The post is passed as its toString form, under a key equal to the simple
                        // class name of LikePost.
                        intent.putExtra(LikePost.class.getSimpleName(), bannerImage.getPost().toString());
                        context.startActivity(intent);
                    } else if (bannerImage.getKind() == 2) {
                        String url = bannerImage.getUrl();
                        Intent intent = new Intent(context, BaiKeAct.class);
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    } else if (bannerImage.getKind() == 3) {
                        // Kinds 3, 6 and 11 need a nested object and stop silently when it is
                        // missing.
                        PostCollection postColl = bannerImage.getPostColl();
                        if (postColl == null) {
                            return;
                        }
                        context.startActivity(new Intent(context, PostSubjectActivity.class)
                                .putExtra("postCollection", postColl.toString()));
                    } else if (bannerImage.getKind() == 4) {
                        Utils.gotoMarket(context,bannerImage.getUrl());
                    } else if (bannerImage.getKind() == 5) {
                        context.startActivity(new Intent(context, MarketSubjectActivity.class));
                    } else if (bannerImage.getKind() == 6) {
                        TopicModel topic = bannerImage.getTopic();
                        if (topic == null) {
                            return;
                        }
                        // Topic kinds 0 and 1 open the detail screen, and kinds 2 and 3 open the
                        // game screen; other topic kinds do nothing.
                        if (topic.getKind() == 0 || topic.getKind() == 1) {
                            context.startActivity(new Intent(context, TopicDetailActivity.class)
                                    .putExtra("topic", topic.toString()));
                        } else if (topic.getKind() == 2 || topic.getKind() == 3) {
                            context.startActivity(new Intent(context, TopicGameDetActivity.class)
                                    .putExtra("topic", topic.toString()));
                        }
                    } else if( bannerImage.getKind() == 7){
                        Intent intent = new Intent(context, SpringFestivalActivity.class);
                        context.startActivity(intent);
                    } else if( bannerImage.getKind() == 8){
                        Intent intent = new Intent(context, AncientBooksActivity.class);
                        intent.putExtra("url",bannerImage.getUrl());
                        context.startActivity(intent);
                    } else if( bannerImage.getKind() == 11){
                        XTAlbum album = bannerImage.getAlbum();
                        if (album == null) return;
                        ActivityRouterUtils.goTrackAct(context,album);
                    }



                }
            });
        }

    }

    /**
     * Adds a 10 dp strip in the view background color below the inflated layout.
     */
    private void addBotView(){
        View botView = new View(context);
        botView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(context,10)));
        botView.setBackgroundColor(context.getResources().getColor(R.color.viewBgColor));
        addView(botView);
    }

    /**
     * 获取服务器数据
     */
    private void getUrlData() {
        // The result arrives through the callback rather than as a return value.
        AVCloudApiUtils.rpcFunctionInBackground("getAndroidBannerImages", null, new FunctionCallback<ArrayList<BannerImage>>() {
            @Override
            public void done(ArrayList<BannerImage> banners, AVException e) {
                // Only a successful, non-empty result is used. An error, null or empty list hides
                // sb_root, and banList keeps its previous contents.
                if (e == null && banners != null && banners.size() > 0) {
                    banList = banners;
                    addItemView();
                } else {
                    findViewById(R.id.sb_root).setVisibility(GONE);
                }
            }
        });
    }
}
