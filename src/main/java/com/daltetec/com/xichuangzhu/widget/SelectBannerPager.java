/*
 * Shows a swipeable, self-advancing banner of the ads in Constant.adDataList, with one dot
 * indicator per ad and a click action chosen by each ad's kind. The pager's image list wraps the
 * real ads with a copy of the last ad in front and a copy of the first ad behind. Swiping past
 * either end therefore lands on a copy, and when scrolling settles the pager jumps without
 * animation to the matching real page. A Handler moves forward one page every 5 seconds; it starts
 * after setup or on attach and stops on detach.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.market.MarketSubjectActivity;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.model.Ad;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.poetry.AncientBooksActivity;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.question.RankListActivity;
import com.daltetec.com.xichuangzhu.springfestival.SpringFestivalActivity;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectBannerPager extends LinearLayout {
    private List<Ad> banList;
    private Context context;
    private ViewPager vp;
    private LinearLayout dotLine;
    private List<View> dots = new ArrayList<>();
    private ArrayList<ImageView> mImageViewList;
    /**
     * Pager index of the current real page, from 1 to banList.size(); it starts at 1 because index
     * 0 holds the copy of the last ad.
     */
    private int currentPosition = 1;
    /**
     * Index into dots, from 0 to banList.size() - 1; prePosition keeps the dot now selected so the
     * next page change can clear it.
     */
    private int dotPosition = 0;
    private int prePosition = 0;

    public SelectBannerPager(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Message 1 moves forward one page and reposts itself 5 s later, so the loop runs until
     * removeMessages. The increment can reach banList.size() + 1, the trailing copy; for example,
     * with 3 ads, moving from page 3 to page 4 makes onPageSelected reset currentPosition to 1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                currentPosition++;
                vp.setCurrentItem(currentPosition);
                handler.sendEmptyMessageDelayed(1, 5000);
            }
        }
    };

    private void initView() {
        inflate(context, R.layout.select_banner, this);
        vp = findViewById(R.id.select_banVp);
        dotLine = findViewById(R.id.select_dol);
        // The banner height is 3/7 of the screen width with integer division; for example, 1080 px
        // wide gives 3240 / 7 = 462 px.
        findViewById(R.id.sb_root).getLayoutParams().height = ScreenUtils.getScreenWidth(context) * 3 / 7;

        // With a null or empty list nothing is built: there is no adapter, no dots, and no
        // auto-play, because onAttachedToWindow checks the same condition.
        banList = Constant.adDataList;
        if (banList != null && banList.size() > 0) {
            initData();
        }
    }

    /**
     * Applies the same 3/7 width ratio again to the existing layout params, for example after the
     * screen width changes.
     */
    public void updataHeight() {
        findViewById(R.id.sb_root).getLayoutParams().height = ScreenUtils.getScreenWidth(context) * 3 / 7;
    }

    private void initData() {
        initimgData();
        // Adds one 6 dp dot per real ad, not per padded page. The left margin is set after
        // setLayoutParams, but it is the same params object, so it still applies.
        for (int i = 0; i < banList.size(); i++) {
            View view = new View(context);
            int size = Utils.dip2px(context, 6);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.dot_round);
            params.leftMargin = Utils.dip2px(context, 6);
            dots.add(view);
            dotLine.addView(view);
        }
        // With a single ad the dots are hidden, and autoPlay returns early, so the banner never
        // advances on its own.
        if(dots.size()<2){
            dotLine.setVisibility(GONE);
        }
        // Index 0 exists because initData only runs for a non-empty list.
        dots.get(0).setSelected(true);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps a pager index to a real page. With 3 ads (indices 0 to 4): index 0 gives
                // currentPosition 3 and dot 2, index 4 gives currentPosition 1 and dot 0, and
                // index 2 gives dot 1.
                if (position == 0) {
                    currentPosition = banList.size();
                    dotPosition = banList.size() - 1;
                } else if (position == banList.size() + 1) {
                    currentPosition = 1;
                    dotPosition = 0;
                } else {
                    currentPosition = position;
                    dotPosition = position - 1;
                }
                dots.get(prePosition).setSelected(false);
                dots.get(dotPosition).setSelected(true);
                prePosition = dotPosition;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is idle. Jumping here, after the swipe animation has finished, swaps a
                // copy page for its real twin so the wrap looks seamless. On a real page it just
                // sets the same item again.
                if (state == 0) {
                    vp.setCurrentItem(currentPosition, false);
                }
            }
        });
        vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // This is the padded count, banList.size() + 2.
                return mImageViewList.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The prebuilt ImageView itself is the page key, which isViewFromObject compares
                // by identity.
                container.addView(mImageViewList.get(position));
                return mImageViewList.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }
        });
        // Starts on the first real ad, so a swipe to the right at once reaches the copy of the
        // last ad.
        vp.setCurrentItem(currentPosition);
        autoPlay();

    }

    private void initimgData() {
        mImageViewList = new ArrayList<>();
        // Builds banList.size() + 2 images: index 0 copies the last ad, the final index copies the
        // first, and every other index i uses banList.get(i - 1). For example, ads A, B, C become
        // C, A, B, C, A.
        for (int i = 0; i < banList.size() + 2; i++) {

            ImageView view = new ImageView(context);
            Ad ad;
            if (i == 0) {
                ad = banList.get(banList.size() - 1);
            } else if (i == (banList.size() + 1)) {
                ad = banList.get(0);
            } else {
                ad = banList.get(i - 1);
            }
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageUtils.loadImage(ad.getImageUrl(), view);
            mImageViewList.add(view);
            // The ad of this iteration is held in a local so the listener opens the ad of the page
            // that was clicked.
            Ad bannerImage = ad;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatches on the ad kind. Kinds 3 and 11 stop when their payload is null.
                    // Kind 6 opens a screen only for topic kinds 0 to 3. Kind 10 and any kind not
                    // listed do nothing.
                    if (bannerImage.getKind() == 1) {
                        Intent intent = new Intent(context, CommentListAct.class);
                        intent.putExtra(LikePost.class.getSimpleName(), bannerImage.getPost().toString());
                        context.startActivity(intent);
                    } else if (bannerImage.getKind() == 2) {

                        Intent intent = new Intent(context, BaiKeAct.class);
                        intent.putExtra("url", bannerImage.getUrl());
                        context.startActivity(intent);
                    } else if (bannerImage.getKind() == 3) {
                        PostCollection postColl = bannerImage.getPostColl();
                        if (postColl == null) {
                            return;
                        }
                        Intent intent = new Intent(context, PostSubjectActivity.class).putExtra("postCollection", postColl.toString());
                        context.startActivity(intent);
                    } else if (bannerImage.getKind() == 4) {
                        Utils.gotoMarket(context, bannerImage.getUrl());
                    } else if (bannerImage.getKind() == 5) {
                        Intent intent = new Intent(context, MarketSubjectActivity.class);
                        context.startActivity(intent);
                    } else if (bannerImage.getKind() == 6) {
                        TopicModel topic = bannerImage.getTopic();
                        if (topic.getKind() == 0 || topic.getKind() == 1) {
                            context.startActivity(new Intent(context, TopicDetailActivity.class).putExtra("topic", topic.toString()));
                        } else if (topic.getKind() == 2 || topic.getKind() == 3) {
                            context.startActivity(new Intent(context, TopicGameDetActivity.class).putExtra("topic", topic.toString()));
                        }
                    } else if (bannerImage.getKind() == 7) {
                        Intent intent = new Intent(context, SpringFestivalActivity.class);
                        context.startActivity(intent);
                    } else if (bannerImage.getKind() == 8) {
                        Intent intent = new Intent(context, AncientBooksActivity.class);
                        intent.putExtra("url", bannerImage.getUrl());
                        context.startActivity(intent);
                    } else if (bannerImage.getKind() == 9) {
                        Quiz quiz = bannerImage.getQuiz();
                        context.startActivity(new Intent(context, RankListActivity.class).putExtra("quiz", quiz.toString()));
                    } else if (bannerImage.getKind() == 10) {
                        // kind 10 has no action
                    } else if (bannerImage.getKind() == 11) {
                        XTAlbum album = bannerImage.getAlbum();
                        if (album == null) {
                            return;
                        }
                        ActivityRouterUtils.goTrackAct(context, album);
                    } else if (bannerImage.getKind() == 12) {
                        ActivityRouterUtils.goVipActivity(context);
                    }else if (bannerImage.getKind() == 13) {
                        Utils.goExplorerView(context,bannerImage.getUrl());
                    }
                }
            });
        }
    }

    private void autoPlay() {
        // Auto-play needs at least two ads. The first advance comes 5 s after the call.
        if (banList.size() < 2) {
            return;
        }
        handler.sendEmptyMessageDelayed(1, 5000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pending-message check keeps a second loop from starting when initData already posted
        // one before the view was attached.
        if (banList != null && banList.size() > 0 && !handler.hasMessages(1)) {
            autoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending message stops the loop while the view is detached;
        // onAttachedToWindow restarts it.
        handler.removeMessages(1);
        super.onDetachedFromWindow();
    }
}
