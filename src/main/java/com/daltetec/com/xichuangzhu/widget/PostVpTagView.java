/*
 * A plain helper, not a view, wires a paged tag list into the layout passed to initView. It
 * fetches 18 random hot tags from a cloud function and splits them into pages of three rows. It
 * shows one dot per page and opens a tag's post list when a row is tapped. initView must run first
 * because it finds the views; getTagList reuses tags it already holds or fetches them, and then
 * initData rebuilds the dots, listener and adapter. The pager height is measured once from page 0,
 * kept in the static Constant.vpHeight, and applied after a post.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.topic.TagPostsActivity;
import com.daltetec.com.xichuangzhu.topic.TagSquareActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostVpTagView {

    private LinearLayout dotLine;
    private ViewPager vp;
    /**
     * Number of full pages of three tags; getCount returns it.
     */
    private int page;
    private List<PostTag> postTags;
    private List<View> dots = new ArrayList<>();
    private int prePosition = 0;
    private final Context context;
    private LinearLayout goSq;

    public PostVpTagView(Context context) {
        this.context = context;
    }

    public void initView(View view) {
        dotLine = view.findViewById(R.id.dot_line);
        vp = view.findViewById(R.id.t_vp);
        goSq = view.findViewById(R.id.go_sq);
        goSq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context,TagSquareActivity.class));
            }
        });

        getTagList();

    }

    private void initData() {
        // Integer division drops any remainder. 18 tags give 6 pages, 17 give 5 pages with the
        // last two tags never shown, and fewer than 3 give no pages and no dots.
        page = postTags.size() / 3;
        L.i("page==" + page);
        prePosition = 0;
        dotLine.removeAllViews();
        dots.clear();
        for (int i = 0; i < page; i++) {
            View dot = new View(context);
            int size = Utils.dip2px(context, 5);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            dot.setLayoutParams(params);
            dot.setBackgroundResource(R.drawable.dot_tag_round);
            params.leftMargin = Utils.dip2px(context, 6);
            dotLine.addView(dot);
            // The first dot starts selected to match page 0, in step with prePosition being reset
            // to 0 above.
            if (i == 0) dot.setSelected(true);
            dots.add(dot);
        }
        // Removing before adding keeps repeated initData calls from registering the listener
        // twice.
        vp.removeOnPageChangeListener(pageChangeListener);
        vp.addOnPageChangeListener(pageChangeListener);
        // Setting null first makes the ViewPager drop its old pages, even though the same adapter
        // instance is set again right after.
        vp.setAdapter(null);
        vp.setAdapter(pagerAdapter);

        // Deferred with post so it runs after the current pass. It copies whatever
        // Constant.vpHeight holds then, normally the height measured from page 0 in
        // instantiateItem.
        vp.post(new Runnable() {
            @Override
            public void run() {
                vp.getLayoutParams().height = Constant.vpHeight;
                vp.requestLayout();
            }
        });

    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            L.i("tvp=" + position);
            // Dot index equals page index; prePosition remembers which dot to unselect next time.
            dots.get(prePosition).setSelected(false);
            dots.get(position).setSelected(true);
            prePosition = position;

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return page;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // Page p shows tags 3p to 3p+2. For example, page 2 shows tags 6, 7 and 8.
            for (int idex = 0; idex < 3; idex++) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                View view = LayoutInflater.from(context).inflate(R.layout.tag_line_view, null);
                TextView tagName = view.findViewById(R.id.tag_name);
                TextView postCount = view.findViewById(R.id.post_count);
                PostTag postTag = postTags.get(position * 3 + idex);
                tagName.setText("# " + postTag.getName());
                postCount.setText(postTag.getPostCount() + " 帖子");
                linearLayout.addView(view, params);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is passed to TagPostsActivity as its toString text under the
                        // "postTag" key.
                        context.startActivity(new Intent(context, TagPostsActivity.class).putExtra("postTag",postTag.toString()));
                    }
                });

            }

            // Only measured once, from page 0, while the static value is still 0. measure(0, 0)
            // passes UNSPECIFIED specs, so the stored value is the natural height of three rows.
            // Because it is static, it is kept for every later pager.
            if (position == 0 && Constant.vpHeight == 0) {
                linearLayout.measure(0, 0);
                Constant.vpHeight = linearLayout.getMeasuredHeight();
                L.i("tvp==" + Constant.vpHeight);

            }

            container.addView(linearLayout);
            return linearLayout;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Mirrors the addView in instantiateItem.
            container.removeView((View) object);
        }
    };


    public void getTagList() {
        // Tags already held are reused without another network call.
        if (postTags != null && postTags.size() > 0) {
            initData();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("count", 18);
        AVCloudApiUtils.rpcFunctionInBackground("getRandomHotPostTags", params, new FunctionCallback<List<PostTag>>() {
            @Override
            public void done(List<PostTag> postTagList, AVException avException) {
                // A failed or empty result is ignored and the pager keeps its current contents.
                if (postTagList != null && postTagList.size() > 0) {
                    PostVpTagView.this.postTags = postTagList;
                    initData();

                }

            }
        });

    }

}
