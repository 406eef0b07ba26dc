/*
 * Builds a shareable study-progress card with a random background image and the signed-in user's
 * avatar, name, today's date and study counts. The card also shows a title line and a quote. These
 * come from the work passed as the "work" extra, using its first saved quote in the local
 * collection or else its subtitle. When no work is decoded, they come from a random-quote cloud
 * function instead. The share button hands the card's root view to ShareViewDialog after a login
 * check.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.StatusBarUtil;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.ShareViewDialog;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PlanShareActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView shareBtn;
    private ImageView shareBg;
    private View shareRoot;
    private ImageView shareIv;
    private TextView userName;
    private TextView time;
    private TextView size;
    private TextView continueDays;
    private TextView totalDays;

    private Works works;
    private TextView shareTitle;
    private TextView shareQuote;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.ACTheme);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_plan_share);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Fade().setDuration(500));
            getWindow().setExitTransition(new Fade().setDuration(200));
        }
        // The "work" extra is turned back into a Works by AVCloudApiUtils.convertAVObject; a null
        // result falls back to a random quote.
        String workId = getIntent().getStringExtra("work");
        works = (Works) AVCloudApiUtils.convertAVObject(workId);
        shareBg = findViewById(R.id.share_bg);
        getRandomPic();
        // initPlanInfo has to run before initWorkInfo or getRandomWork, because it looks up
        // shareTitle and shareQuote, which both of those write to.
        initPlanInfo();
        if (works == null) {
            getRandomWork();
        } else {
            initWorkInfo();
        }


    }

    /**
     * Expects a map holding "quote" and a "work" map with title and author. An error, any other
     * result type or a missing key leaves the layout's default texts, since exceptions are
     * swallowed.
     */
    private void getRandomWork() {
        AVCloudApiUtils.callFunctionInBackground("getRandomQuoteForVivoCard", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (o instanceof Map) {
                    try {
                        Map map = (Map) o;
                        String quote = (String) map.get("quote");
                        Map workMap = (Map) map.get("work");
                        String title = (String) workMap.get("title");
                        String author = (String) workMap.get("author");
                        L.i("ss===" + quote + title + author);
                        shareTitle.setText(author + " 《" + title + "》");

                        shareQuote.setText(quote);
                    } catch (Exception ee) {

                    }

                }
            }
        });
    }

    private void initWorkInfo() {
        if (works == null) {
            getRandomWork();
            return;
        }
        shareTitle.setText(works.getAuthor()+" 《" + works.getTitle() + "》");
        // The first quote the user saved for this work in the local collection is preferred; the
        // work's subtitle is used when there is none.
        List<Review> reviewList = new CollectionKindListDao(this).getCollectionWorksQuotes(works.getLocalWorkId());
        if (reviewList != null && reviewList.size() > 0) {
            Review review = reviewList.get(0);
            shareQuote.setText(review.getQuote());
        } else {
            shareQuote.setText(works.getSubTitle());
        }

    }

    private void initPlanInfo() {
        shareRoot = findViewById(R.id.share_root);
        shareBtn = findViewById(R.id.share_share);
        shareBtn.setOnClickListener(this);
        userName = findViewById(R.id.share_user);
        shareIv = findViewById(R.id.share_iv);
        time = findViewById(R.id.share_time);
        size = findViewById(R.id.head_size);
        continueDays = findViewById(R.id.head_days);
        totalDays = findViewById(R.id.head_total);
        shareTitle = findViewById(R.id.share_title);
        shareQuote = findViewById(R.id.share_quote);
        // View lookups come first so the other methods can use them; with no signed-in user the
        // profile fields keep their layout defaults.
        AVUser currentUser = AVUser.getCurrentUser();
        if (currentUser == null) {
            return;
        }
        // A missing avatar file throws here; the catch lets the name, date and counts still be
        // filled.
        try {
            ImageUtils.loadImage(Utils.getImgUrl(currentUser.getAVFile("avatar").getUrl(), 200), shareIv);
        } catch (Exception e) {

        }
        userName.setText(currentUser.getUsername());
        time.setText(new SimpleDateFormat("yyyy 年 MM 月 dd 日").format(new Date()));
        size.setText(currentUser.getInt("studiedWorksCount") + "");
        continueDays.setText(currentUser.getInt("continualStudyDays") + "");
        totalDays.setText(currentUser.getInt("studyDays") + "");


    }

    /**
     * Loads a random background image at width 1080. An error or a null object leaves the
     * background unchanged.
     */
    private void getRandomPic() {
        AVCloudApiUtils.rpcFunctionInBackground("getRandomNarrowShareImage", null, new FunctionCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (avObject != null) {
                    String url = Utils.getImgUrl(avObject.getAVFile("image").getUrl(), 1080);
                    ImageUtils.loadImage(url, shareBg);

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.share_share) {
            // Without a login the tap does nothing further.
            if (!Utils.hasLogin(this)) return;
            ShareViewDialog svd = new ShareViewDialog(this);
            svd.doShare( 4,"","","","",null,0,shareRoot,0);
            svd.show();

        }
    }
}
