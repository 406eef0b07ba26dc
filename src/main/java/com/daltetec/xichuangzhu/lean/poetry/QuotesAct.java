/*
 * Shows one quote (a Review passed in the intent) as a column of segment views under its author.
 * It lets the user edit it, share it, like or unlike it through the LeanCloud "LikeQuote" class,
 * or pick actions from a menu. The display text is built from the review into quot and author,
 * converted to traditional characters unless type is "1", then turned into views by initData. The
 * same rebuild (title joined to quote, optional conversion, then initData) runs on create, after
 * an edit returns and when the script is toggled. The collect button's tag holds the current
 * user's like record and is the shared state between loadCollection and the like toggle.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.me.AddQuoteActivity;
import com.daltetec.xichuangzhu.lean.model.Review;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.ScreenUtils;
import com.daltetec.xichuangzhu.lean.utils.ScreenshotUtil;
import com.daltetec.xichuangzhu.lean.utils.TextFontDownloader;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.vip.ExcerptShareActivity;
import com.daltetec.xichuangzhu.lean.widget.FontTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import taobe.tec.jcc.JChineseConvertor;

public class QuotesAct extends XCZBaseFragmentActivity implements View.OnClickListener {
    private FragmentManager mFragMgr;
    private ImageView imageMore;
    private ImageButton edit, collect,q_share;
    private LinearLayout linearLayout;
    private LinearLayout quot_line,quot_line_in;
    private HorizontalScrollView quot_scrl;
    private FontTextView tvTopAuthor;
    private String from;
    /**
     * Stays 0 when the intent has no "workId"; gointoPoetryDet only makes the quote card clickable
     * for a nonzero id.
     */
    private int workId = 0;
    private String quoteId;
    private String quot, author;
    private String title;
    /**
     * Read from the extra keyed by this class's simple name; it is the only source for title,
     * quote and author, and is replaced when an edit comes back.
     */
    private Review review;
    /**
     * Script setting from the application: "1" leaves the text as stored, any other value runs the
     * simplified-to-traditional conversion. The menu toggle flips it between "1" and "2" for this
     * screen only.
     */
    private String type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes);
        type = XichuangzhuApplication.getInstance().getFanjian();
        from = getIntent().getStringExtra("from");
        quoteId = getIntent().getStringExtra("quoteId");
        workId = getIntent().getIntExtra("workId", 0);
        review = (Review) getIntent().getSerializableExtra(QuotesAct.class.getSimpleName());
        linearLayout = (LinearLayout) findViewById(R.id.ll_middleLayout);
        quot_line_in = (LinearLayout) findViewById(R.id.quot_line_in);
        quot_line = (LinearLayout) findViewById(R.id.quot_line);
        quot_scrl = (HorizontalScrollView) findViewById(R.id.quot_scrl);
        imageMore = (ImageView) findViewById(R.id.img_more);
        tvTopAuthor = (FontTextView) findViewById(R.id.tv_top_author);
        edit = (ImageButton) findViewById(R.id.button_edit);
        collect = (ImageButton) findViewById(R.id.button_collect);
        q_share = (ImageButton) findViewById(R.id.q_share);
        collect.setOnClickListener(this);
        edit.setOnClickListener(this);
        imageMore.setOnClickListener(this);
        q_share.setOnClickListener(this);
        // Click listeners are registered before this check, so with no review the buttons exist
        // but no text, like state or card link is set up.
        if(review==null){
            return;
        }
        // A review without an id offers editing and hides the like button; one with an id hides
        // editing and queries whether the current user already liked it.
        if(review.getId()==null){
            edit.setVisibility(View.VISIBLE);
            collect.setVisibility(View.GONE);
        }else{
            edit.setVisibility(View.GONE);
            collect.setVisibility(View.VISIBLE);
            loadCollection(review.getId());
        }
        title = review.getTitle();
        if(TextUtils.isEmpty(title)){
            quot = review.getQuote();
        }else{
            // For example title "静夜思" and quote "床前明月光" give "静夜思，床前明月光", so the title becomes the
            // first segment once initData splits on the comma.
            quot = title+"，"+review.getQuote();
        }

        author = review.getAuthor();

        if(!"1".equals(type)){
            try {
                // Each field is converted only when non-empty; if the converter fails to load, the
                // text stays unconverted and the screen still shows it.
                if(!TextUtils.isEmpty(quot))quot = JChineseConvertor.getInstance().s2t(quot);
                if(!TextUtils.isEmpty(author))author = JChineseConvertor.getInstance().s2t(author);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // initData needs quot and author filled in first; reLayout sizes the column that initData
        // fills; the card link depends on workId read above.
        initData();
        reLayout();
        gointoPoetryDet();
    }

    /**
     * Clearing the column first lets this run again after an edit, a script toggle or a font
     * change without duplicating segments. The author is set even when quot is null.
     */
    private void initData(){
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        if(quot==null){
            return;
        }
        linearLayout.removeAllViews();
        // Punctuation splits the text into segments, e.g. "甲，乙。丙" gives ["甲","乙","丙"]; trailing
        // punctuation leaves no empty last segment, but two marks in a row leave an empty one in
        // between.
        String[] ss = quot.split("[，。：；？！、]");
        // Segments are added last to first, so for ["甲","乙","丙"] the column holds 丙, 乙, 甲 in child
        // order.
        for(int i=ss.length-1;i>=0;i--){
            View rs = LayoutInflater.from(this).inflate(R.layout.frag_review_body_item, null);
            FontTextView textView = (FontTextView) rs.findViewById(R.id.tv_content);
            textView.setTypeface();
            textView.setText(ss[i]);
            linearLayout.addView(rs);
        }

    }


    private void reLayout() {
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        // Column height is screen height less 180dp and 50dp converted to pixels; for example a
        // 1920px screen where those convert to 540 and 150 gives 1230px.
        int height = ScreenUtils.getScreenHeight(this) - ScreenUtils.dip2px(this, 180) - ScreenUtils.dip2px(this, 50);
        params.height = height;
        linearLayout.setLayoutParams(params);
        // Keeps the inner card at least screen width minus 60dp wide, even when there are few
        // segments.
        quot_line_in.setMinimumWidth(ScreenUtils.getScreenWidth(this)-ScreenUtils.dip2px(this, 60));
    }

    private void gointoPoetryDet(){
        if(workId!=0){
            quot_line_in.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // A stored TRANS_LAYOUT of 2 opens the alternate detail screen; any other
                    // value, including an unset one, opens PoetryDetailAct.
                    if(SharedParametersService.getIntValue(QuotesAct.this,"TRANS_LAYOUT")==2){
                        intent = new Intent(QuotesAct.this, PoetryDetSecActivity.class);
                    }else{
                        intent = new Intent(QuotesAct.this, PoetryDetailAct.class);
                    }
                    // The work id is sent as a string under the Works simple-name key, e.g. 42
                    // becomes "42".
                    intent.putExtra(Works.class.getSimpleName(),""+workId);
                    startActivity(intent);
                }
            });
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_edit://编辑金句
                // Request code 101 is sent, but onActivityResult only checks for result code 102,
                // so the edited review comes back in that result.
                startActivityForResult(new Intent(this,AddQuoteActivity.class).putExtra("review",
                        review).putExtra("quoteId",quoteId),101);
                break;
            case R.id.button_collect://收藏金句
                // Liking needs a signed-in user; without one the login screen opens and nothing is
                // saved.
                if(AVUser.getCurrentUser()==null){
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                // A null tag means no like record is known for this user, so the tap creates one;
                // otherwise the tap deletes the stored record.
                AVObject like = (AVObject) collect.getTag();
                if(like==null){
                    AVObject avObject = new AVObject("LikeQuote");
                    avObject.put("user", AVUser.getCurrentUser());
                    avObject.put("quoteId",review.getId());
                    avObject.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                ToastUtils.shortShowToast("收藏成功");
                                // The saved object is not put in the tag directly; a fresh query
                                // fills the tag and switches the icon, so the next tap can delete
                                // it.
                                loadCollection(review.getId());
                            }
                        }
                    });
                }else{
                    like.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                ToastUtils.shortShowToast("取消收藏");
                                // Clearing the tag makes the next tap create a new record. On
                                // failure the tag and icon are left as they were.
                                collect.setTag(null);
                                collect.setImageResource(R.drawable.collection_off);
                            }
                        }
                    });

                }
                break;
            case R.id.q_share:
                startActivity(new Intent(this,ExcerptShareActivity.class).putExtra("review",review));
                break;
            case R.id.img_more:

                List<String> items = new ArrayList<>();
                items.add("分享");
                items.add("切换字体");
                // The third menu label depends on type; its position stays 2 either way, which the
                // position switch below relies on.
                if("1".equals(type)){
                    items.add("繁体切换");
                }else{
                    items.add("简体切换");
                }
                items.add(getString(R.string.baocunweitupian));
                initSharePopupWindow();
                showSharePopupWindow(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Every menu action, including saving an image, first requires a signed-in
                        // user.
                        if (AVUser.getCurrentUser() == null) {
                            startActivity(new Intent(QuotesAct.this, LoginActivity.class));
                            return;
                        }
                        switch (position) {
                            case 0://分享
                                // The quote card quot_line is set as screenShotView, and isAdd is
                                // set to 0, before the share window opens.
                                screenShotView = quot_line;
                                isAdd = 0;
                                showSharePopupWindow();
                                break;
                            case 1://切换字体

                                // Both callbacks reload the app typeface, notify listeners, then
                                // rebuild the segments so their setTypeface calls pick up the new
                                // font.
                                TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                                    @Override
                                    public void checkComplete() {
                                        XichuangzhuApplication.getInstance().initTextType();
                                        XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                                        initData();
                                    }

                                    @Override
                                    public void loadComplete() {
                                        XichuangzhuApplication.getInstance().initTextType();
                                        XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                                        initData();
                                    }
                                });
                                TextFontDownloader.getInstance().changeFont(QuotesAct.this, false);
                                hideAlert();

                                break;
                            case 2:
                                // With type "1" the text is rebuilt and converted to traditional,
                                // and type becomes "2"; otherwise it is rebuilt without conversion
                                // and type becomes "1". Each branch rebuilds from the review, so
                                // repeated toggles do not stack conversions.
                                if("1".equals(type)){
                                    if(review==null)    return;
                                    title = review.getTitle();
                                    if(TextUtils.isEmpty(title)){
                                        quot = review.getQuote();
                                    }else{
                                        quot = title+"，"+review.getQuote();
                                    }
                                    author = review.getAuthor();
                                    try {
                                        if(!TextUtils.isEmpty(quot))quot = JChineseConvertor.getInstance().s2t(quot);
                                        if(!TextUtils.isEmpty(author))author = JChineseConvertor.getInstance().s2t(author);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    initData();
                                    type = "2";
                                }else{
                                    if(review==null)    return;
                                    title = review.getTitle();
                                    if(TextUtils.isEmpty(title)){
                                        quot = review.getQuote();
                                    }else{
                                        quot = title+"，"+review.getQuote();
                                    }
                                    author = review.getAuthor();
                                    initData();
                                    type = "1";
                                }

                                hideAlert();
                                break;
                            case 3://保存图片
                                // Saves the same quot_line card that sharing uses as the
                                // screenshot view.
                                ScreenshotUtil.saveBitmapView(QuotesAct.this, quot_line, 0, false);
                                hideAlert();
                                break;
                        }
                    }
                });
                break;
        }
    }

    /**
     * 检测该金句是否被当前用户收藏
     */
    private void loadCollection(int quoteId) {
        // Signed-out users are skipped, leaving the tag and icon untouched.
        if (AVUser.getCurrentUser() == null) return; // 未登录
        AVQuery<AVObject> query = new AVQuery<>("LikeQuote");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.whereEqualTo("quoteId", quoteId);
        // Matches on both the current user and the numeric quote id; only the first match is
        // stored in the tag.
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // A failed query returns no list and is shown as not liked, the same as an empty
                // result.
                if (list == null || list.isEmpty()) {
                    collect.setTag(null);
                    collect.setImageResource(R.drawable.collection_off);
                } else {
                    collect.setTag(list.get(0));
                    collect.setImageResource(R.drawable.collection_on);

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //是 编辑 结果
        if (resultCode == 102&&data!=null) {
            // A null review from the edit screen leaves the old text on screen.
            review = (Review) data.getSerializableExtra("review");
            if(review==null)    return;
            title = review.getTitle();
            if(TextUtils.isEmpty(title)){
                quot = review.getQuote();
            }else{
                quot = title+"，"+review.getQuote();
            }
            author = review.getAuthor();
            // Applies the current type, so after a toggle to "1" the edited text stays
            // unconverted.
            if(!"1".equals(type)){
                try {
                    if(!TextUtils.isEmpty(quot))quot = JChineseConvertor.getInstance().s2t(quot);
                    if(!TextUtils.isEmpty(author))author = JChineseConvertor.getInstance().s2t(author);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            initData();
        }
    }


}
