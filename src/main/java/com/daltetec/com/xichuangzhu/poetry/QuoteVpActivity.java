/*
 * Shows a list of quotes passed in the launching intent as swipeable pages, starting at the
 * intent's position. A logged-in user can collect or uncollect the current quote, share it, or
 * open a menu for font, script switch and hand-copy practice. The page adapter builds each page
 * through initData, which splits the quote into at most four columns and converts it to
 * traditional characters unless the stored script setting is "1". currPosition is set by page
 * changes and tells the click handlers and the cloud callbacks which quote is current. collectMap
 * caches each page's collected state by position; LoadCollectionCallback also writes it and sets
 * the collect button.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

public class QuoteVpActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    /**
     * Script setting read from the application: "1" keeps text as stored, any other value makes
     * initData convert to traditional characters; it also decides which switch the menu offers.
     */
    private String type;
    private ViewPager viewPager;
    private QuoteVpAdapter quoteVpAdapter;
    private List<Review> reviewList;
    /**
     * Package-visible so LoadCollectionCallback can change its icon.
     */
    ImageButton collect;
    /**
     * Index of the shown page; starts from the intent's "position" extra (0 if absent) and is
     * updated by onPageSelected.
     */
    private int currPosition;
    /**
     * Collected state per page position; a missing key means unknown. Package-visible so
     * LoadCollectionCallback can write it.
     */
    HashMap<Integer,Boolean> collectMap = new HashMap<>();
    private ImageButton q_share;
    private ImageView imageMore;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_vp);
        type = XichuangzhuApplication.getInstance().getFanjian();
        reviewList = (List<Review>) getIntent().getSerializableExtra("reviewList");
        currPosition = getIntent().getIntExtra("position",0);
        // Without a list the activity stays on its bare layout: no views are looked up, no
        // listeners and no adapter are set.
        if(reviewList == null){
            return;
        }
        collect = (ImageButton) findViewById(R.id.button_collect);
        q_share = (ImageButton)findViewById(R.id.q_share);
        imageMore = (ImageView)findViewById(R.id.img_more);
        collect.setOnClickListener(this);
        imageMore.setOnClickListener(this);
        q_share.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.quote_vp);
        // The adapter reads reviewList directly, so the list must be in place before this line.
        viewPager.setAdapter(quoteVpAdapter = new QuoteVpAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currPosition = position;
                Review rw = reviewList.get(position);
                loadCollection(position,rw.getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(currPosition);
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Every button, share and collect included, is gated on a logged-in user; without one the
        // login screen opens and the click does nothing else.
        if(AVUser.getCurrentUser() == null){
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        switch (v.getId()){
            case R.id.q_share:
                startActivity( new Intent(this, ExcerptShareActivity.class).putExtra("review",reviewList.get(currPosition)));
                break;
            case R.id.button_collect:
                // The null check avoids unboxing a missing entry, so an unknown state leads to a
                // collect call, not an uncollect.
                if(collectMap.get(currPosition) != null && collectMap.get(currPosition)){
                    doUnCollect(reviewList.get(currPosition).getId());
                }else{
                    doCollect(reviewList.get(currPosition).getId());
                }
                break;
            case R.id.img_more:
                // Item order fixes the positions handled in onItemClick below: 0 font, 1 script
                // switch, 2 hand-copy practice.
                List<String> menuList = new ArrayList<String>();
                menuList.add(getString(R.string.changefont));
                if("1".equals(type)) {
                    menuList.add("繁体切换");
                }else{
                    menuList.add("简体切换");
                }
                menuList.add(getString(R.string.hand_practice));
                MenuDialog.Builder builder = new MenuDialog.Builder(QuoteVpActivity.this);
                builder.showItem(menuList, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position){
                            case 0:
                                // The listener is set before changeFont so it is in place when the
                                // downloader reports; both outcomes reload the typeface, notify of
                                // the change and recreate the activity so the pages are rebuilt
                                // with it.
                                TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                                    @Override
                                    public void loadComplete() {
                                        XichuangzhuApplication.getInstance().initTextType();
                                        XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                                        QuoteVpActivity.this.recreate();
                                    }

                                    @Override
                                    public void checkComplete() {
                                        XichuangzhuApplication.getInstance().initTextType();
                                        XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                                        QuoteVpActivity.this.recreate();
                                    }
                                });
                                TextFontDownloader.getInstance().changeFont(QuoteVpActivity.this,false);
                                break;
                            case 1:
                                DisplayMetrics metrics = getResources().getDisplayMetrics();
                                android.content.res.Configuration config = getResources().getConfiguration();
                                // Flips the stored script setting and the locale together: "1"
                                // becomes "2" with a Taiwan locale, anything else becomes "1" with
                                // simplified Chinese; recreate then rebuilds the pages from the
                                // saved setting.
                                if("1".equals(type)) {
                                    config.locale = Locale.TAIWAN;
                                    XichuangzhuApplication.getInstance().saveFanjian("2");
                                    type = "2"; //改为繁体
                                }else {
                                    config.locale = Locale.SIMPLIFIED_CHINESE;
                                    XichuangzhuApplication.getInstance().saveFanjian("1");
                                    type = "1";
                                }
                                getResources().updateConfiguration(config, metrics);
                                QuoteVpActivity.this.recreate();
                                break;
                            case 2:
                                //临摹碑帖
                                if(AVUser.getCurrentUser() == null){
                                    startActivity( new Intent(QuoteVpActivity.this,LoginActivity.class));
                                    return;
                                }
                                String quote = reviewList.get(currPosition).getQuote();
                                ActivityRouterUtils.goHandWritingAct(QuoteVpActivity.this,quote,false);
                                break;
                        }
                        // Runs after each handled item; the early return in case 2 skips it,
                        // leaving the menu open.
                        builder.dismiss();
                    }
                });
                break;
        }
    }

    private class QuoteVpAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return reviewList == null ? 0 : reviewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent, then added to the container by hand; destroyItem removes
            // the same view.
            View v = LayoutInflater.from(QuoteVpActivity.this).inflate(R.layout.quote_vp_item, null);
            FontTextView auth = (FontTextView)v.findViewById(R.id.qt_author);
            LinearLayout linearLayout = (LinearLayout)v.findViewById(R.id.qt_Layout);
            initData(linearLayout,auth, reviewList.get(position));
            container.addView(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = null;
                    // A stored TRANS_LAYOUT of 2 opens PoetryDetSecActivity; any other value opens
                    // PoetryDetailAct.
                    if(SharedParametersService.getIntValue(QuoteVpActivity.this,"TRANS_LAYOUT") == 2){
                        intent = new Intent(QuoteVpActivity.this,PoetryDetSecActivity.class);
                    }else{
                        intent = new Intent(QuoteVpActivity.this,PoetryDetailAct.class);
                    }
                    // position is the final parameter captured when the page was built, so each
                    // page opens its own quote's work.
                    intent.putExtra("workId", reviewList.get(position).getWork_id());
                    intent.putExtra("review", reviewList.get(position).getQuote());
                    startActivity(intent);
                }
            });
            return v;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private void initData(LinearLayout linearLayout,FontTextView author, Review review) {
        if(review == null)  return;
        String str = review.getQuote();
        String title = review.getTitle();
        if (TextUtils.isEmpty(title)){
            title = str;
        }else{

            // ASCII and full-width brackets become their vertical presentation forms; the
            // replacements for 》 and ] also append a space.
            title = title.replaceAll("\\(","︵");
            title =  title.replaceAll("\\（","︵");
            title =  title.replaceAll("\\）","︶");
            title =   title.replaceAll("\\)","︶");
            title =  title.replaceAll("\\【","︻");
            title =  title.replaceAll("\\】","︼");
            title =  title.replaceAll("\\《","︽");
            title =  title.replaceAll("\\》","︾ ");
            title =   title.replaceAll("\\[","︻");
            title =  title.replaceAll("\\]","︼ ");
            // The title is joined to the quote with a comma so it becomes the first segment after
            // the split below, e.g. title 静夜思 with quote 床前明月光，疑是地上霜 gives segments 静夜思, 床前明月光,
            // 疑是地上霜.
            str = title + "，" + review.getQuote();
        }
        String authorStr = review.getAuthor();

        // Conversion runs after the bracket mapping and covers title, quote and author; on
        // IOException the text stays as stored.
        if(!"1".equals(type)) {
            try {
                if(!TextUtils.isEmpty(str)){
                    str = JChineseConvertor.getInstance().s2t(str);
                }
                if(!TextUtils.isEmpty(authorStr)){
                    authorStr = JChineseConvertor.getInstance().s2t(authorStr);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        author.setText(authorStr);
        author.setTypeface();

        // str is null only when the title is empty and the quote is null; the author text is
        // already set and the quote area is left as it was.
        if(str ==null) return;
        // Defaults used when no quote font group is configured; with one, its line-spacing value
        // feeds the segments' left margin and its author-top value feeds the author's bottom
        // margin.
        int reviewSize = 18;
        int reviewMagginTop = 20;
        int title_size = 15;
        int reviewMagginLeft = 15;
        FontGroup group = TextFontDownloader.getQuoteFontGroup();
        if(group != null){
            reviewSize = group.getQuoteSize();
            title_size = group.getQuoteAuthorSize();
            reviewMagginLeft = group.getQuoteLineSpacing();
            reviewMagginTop =  group.getQuoteAuthorTop();
            L.i("quoteSize=="+group.getName()+reviewSize+"="+title_size);
        }

        linearLayout.removeAllViews();
        // Splits on Chinese and ASCII clause punctuation and newlines; adjacent marks give empty
        // pieces, skipped below, and split drops trailing empty ones.
        String[] arr = str.split("[，。：；？！、,;:\n]");
        // only the first four segments are shown, laid out right to left
        for(int i = arr.length-1;i >=0;i--){
            // Walking from the last index down adds segment 3 first and segment 0 last; with 6
            // segments, indexes 5 and 4 are skipped and views for 3, 2, 1, 0 are added in that
            // order. Empty segments are skipped, so fewer columns appear.
            if(i < 4 && !TextUtils.isEmpty(arr[i]) ){
                // All spaces are removed, including the ones the bracket mapping appended.
                String content = arr[i].replaceAll(" ","").trim();
                View v = LayoutInflater.from(this).inflate(R.layout.frag_review_body_item, null);
                FontTextView tv = (FontTextView)v.findViewById(R.id.tv_content);
                tv.setTypeface();
                tv.setText(Utils.markTrans(content));
                tv.setTextSize(reviewSize);
                LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                para.leftMargin = reviewMagginLeft;
                linearLayout.addView(v, para);
            }
        }
        author.setTextSize(title_size);
        LinearLayout.LayoutParams params_auth = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The author gets fresh wrap-content parameters whose bottom margin comes from
        // reviewMagginTop.
        params_auth.bottomMargin = reviewMagginTop;
        author.setLayoutParams(params_auth);
    }

    /**
     * Both callbacks record the result for the page that was current when the call was made; the
     * icon changes only if that page is still shown.
     */
    private void doCollect(int quoteLocalId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("quoteLocalId", quoteLocalId);
        final int position = currPosition;
        AVCloudApiUtils.callFunctionInBackground("likeQuote", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {

                // On error nothing is recorded and the icon stays as it was.
                if (e == null) {
                    Map<?,?> map = (Map) o;
                    Boolean succeeded = (Boolean)map.get("succeeded");
                    Boolean existed = (Boolean)map.get("existed");
                    // existed takes precedence over succeeded for the toast; both flags are
                    // unboxed here, so the result map must carry both keys.
                    if (existed) {
                        ToastUtils.shortShowToast("已收藏");
                    } else if (succeeded) {
                        ToastUtils.shortShowToast("收藏成功");
                    }
                    // The page is marked collected after any error-free reply, whatever the two
                    // flags say, so the next tap on this page calls unlikeQuote.
                    collectMap.put(position,true);
                    if (position == currPosition) {
                        collect.setImageResource(R.drawable.collection_on);
                    }
                }
            }
        });
    }


    private void loadCollection(int position,int r_id) {
    }

    private void doUnCollect(int quoteLocalId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("quoteLocalId", quoteLocalId);
        final int position = currPosition;
        AVCloudApiUtils.callFunctionInBackground("unlikeQuote", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // The reply body is not read; any error-free reply marks the page uncollected, and
                // on error the state and icon stay as they were.
                if (e == null) {
                    collectMap.put(position,false);
                    if (position == currPosition) {
                        collect.setImageResource(R.drawable.collection_off);
                    }
                }
            }
        });
    }
}
