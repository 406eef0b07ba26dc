/*
 * Runs the launch screen: it reads the app version and any deep-link "index", builds the database
 * on a background thread, then either shows a cached ad image or goes straight to MainActivity.
 * onCreate compares the version stored under "isup" in the "firstLogin" preferences with the
 * current versionCode, and a mismatch counts as a first launch of this version. After the database
 * task, showPrivacyDialog runs, and goMainOrAd continues only once the dialog is answered or is
 * not needed. A first launch goes to the main screen; otherwise initAdvers loads the cached ad
 * model and either starts a four-second skippable countdown for a clickable ad or posts a delayed
 * jump. The exit paths here end in goToMain or goToPost, which pass the index extra to
 * MainActivity and, for most ad kinds, stack the target screen on top of it.
 */
package com.daltetec.com.xichuangzhu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVException;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.GetCallback;

import com.daltetec.com.xichuangzhu.market.MarketSubjectActivity;
import com.daltetec.com.xichuangzhu.model.AdversModel;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.poetry.AncientBooksActivity;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.question.RankListActivity;
import com.daltetec.com.xichuangzhu.reader.ReaderUtils;
import com.daltetec.com.xichuangzhu.springfestival.SpringFestivalActivity;
import com.daltetec.com.xichuangzhu.utils.DBHelper;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.PrivacyDialog;
import com.mitv.reader.notch.NotchScreenManager;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.io.File;

public class SplashActivity extends AppCompatActivity {
    /**
     * Guide images; their count sets the pager's page count and offscreen limit, and must match
     * the number of radio buttons in the indicator group.
     */
    private int[] draw = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};
    private ViewPager vp;
    private RadioGroup group;
    private SharedPreferences sp;
    /**
     * Current versionCode, compared with the stored "isup" value to detect a first launch; it
     * stays 0 if the package lookup fails.
     */
    private int version;
    private String versionname;
    private ImageView splash;
    private TextView gotomain, title, splash_skip;
    private MyCountDownTimer myCountDownTimer;
    /**
     * Carries the delayed jumps posted by splashGoMain; onDestroy clears it so a pending jump
     * cannot fire after this screen is gone.
     */
    private final Handler handler = new Handler();
    /**
     * Tab index taken from a VIEW intent and forwarded to MainActivity as the "index" extra; it
     * defaults to 0.
     */
    private int index;
    //计时器
    class MyCountDownTimer extends CountDownTimer {
        /**
         * Drives the skip label of a clickable ad; initAdvers builds it with 4000 ms in total and
         * a tick every 1000 ms.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Runs when the countdown ends without a click on the ad or the skip label, and opens the
         * main screen.
         */
        @Override
        public void onFinish() {
            L.i("star---zz");
            splash_skip.setVisibility(View.GONE);
            goToMain();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 3500 ms left shows "跳过 3"; under 1000 ms the label
            // keeps its last text, so it never reads 0.
            if (millisUntilFinished < 1000) {

            } else {
                splash_skip.setText("跳过 " + millisUntilFinished / 1000);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("splash", "splash ~");

        // requestWindowFeature must run before setContentView, so the no-title and fullscreen
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        setContentView(R.layout.activity_splash);
        try {
            // versionCode feeds the first-launch check below; the shared try also covers the
            // deep-link parsing.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionCode;
            versionname = packageInfo.versionName;
            // A VIEW intent may carry an "index" query parameter, which goToMain passes on to
            // MainActivity. If it is missing or not a number, parseInt throws and the catch
            // leaves index at 0.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    index = Integer.parseInt(uri.getQueryParameter("index"));
                    L.i("index--===" + index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        splash = findViewById(R.id.splash);
        group = findViewById(R.id.radio);
        gotomain = findViewById(R.id.gotomain);
        title = findViewById(R.id.splash_title);
        splash_skip = findViewById(R.id.splash_skip);
        //判断是否是首次登陆
        sp = getSharedPreferences("firstLogin", MODE_PRIVATE);
        // "isup" defaults to 0, so a fresh install, or a value stored by an older build, differs
        // from versionCode; e.g. stored 41 with versionCode 42 calls initDb(true), and the next
        // launch of 42 calls initDb(false).
        int vs = sp.getInt("isup", 0);
        if (vs == version) {
            //不是第一次登录的话
            initDb(false);
        } else {
            initDb(true);
        }


    }

    //设置深色模式  默认是白天黑夜自适应
    @Override
    public void onContentChanged() {
        // Maps the system day/night state to the AppCompat default night mode once the layout is
        // set.
        super.onContentChanged();
        int currentNightMode = getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                //白天
                L.i("model==splash+" + "UI_MODE_NIGHT_NO");
                int nightStatus = SharedParametersService.getIntValue(SplashActivity.this, "NIGHT_MODEL");
                L.i("model==splash+" + "UI_MODE_NIGHT_NO" + nightStatus);
                // In system day mode a saved NIGHT_MODEL of 1 forces night; any other value,
                // including the default, forces day.
                if (nightStatus == 1) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }

                break;
            case Configuration.UI_MODE_NIGHT_YES:
                //黑夜
                L.i("model==splash+" + "UI_MODE_NIGHT_YES");
                L.i("model==aaa" + AppCompatDelegate.getDefaultNightMode());
                // In system night mode night is forced whatever the saved flag is; an undefined
                // mode leaves the default unchanged.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                // 未定义模式

                break;
        }
    }

    //初始化数据库，如果是第一次登录 那么就需要做一些处理
    private void initDb(final boolean isfirst) {
        // The database is built in doInBackground off the main thread; onPostExecute then runs on
        // the main thread, where views and dialogs may be touched.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                //初始化数据库
                DBHelper.getInstance(getApplicationContext(), isfirst);
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                ScreenUtils.meauTextSize(SplashActivity.this);
                // Only the first launch of a version resets the "rate" flag, stores the new
                // version and clears the local book records.
                if (isfirst) {
                    SharedParametersService.saveBooleanValue(SplashActivity.this, "rate", false);
                    // commit writes synchronously, so the new version is stored before the privacy
                    // dialog and the next launch takes the non-first path.
                    sp.edit().putInt("isup", version).commit();
                    //清除本地的下载记录，重新整理！
                    ReaderUtils.clearBooks();
                }
                //显示用户隐私的弹窗
                showPrivacyDialog(isfirst);
            }
        }.execute();
    }

    /**
     * A first launch skips ads and reaches the main screen after splashGoMain's short 100 ms
     * delay; later launches try the cached ad first.
     */
    private void goMainOrAd(boolean isfirst) {
        if (isfirst) {
            splashGoMain(null);
        } else {
            initAdvers();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and removing posted runnables keeps either from calling goToMain
        // after the activity is destroyed.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 初始化导航
     */
    private void initGuide() {
        // Shows the guide pager with its title and radio indicator, starting with the first button
        // checked.
        title.setVisibility(View.VISIBLE);
        group.setVisibility(View.VISIBLE);
        RadioButton child = (RadioButton) group.getChildAt(0);
        child.setChecked(true);
        vp = findViewById(R.id.guide);
        vp.setVisibility(View.VISIBLE);
        MypageAdapter adapter = new MypageAdapter();
        vp.setAdapter(adapter);
        // A limit equal to the page count keeps every guide page alive, so swiping never
        // re-creates an image.
        vp.setOffscreenPageLimit(draw.length);
        title.setText("新增分享卡片");
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Radio buttons are indexed like the pages, so the group needs one child per guide
                // image or this cast fails.
                RadioButton rb = (RadioButton) group.getChildAt(position);
                rb.setChecked(true);
                switch (position) {
                    case 0:
                        gotomain.setVisibility(View.GONE);
                        title.setText("新增分享卡片");
                        break;
                    case 1:
                        gotomain.setVisibility(View.GONE);
                        title.setText("新增分享卡片");
                        break;
                    case 2:
                        // Only the last page shows the button that leads to the main screen.
                        gotomain.setVisibility(View.VISIBLE);
                        title.setText("新版会员中心");
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        gotomain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.i("star---");
                goToMain();
            }
        });
    }

    private void initAdvers() {
        // The ad model is read back from the preferences stored under "ADVER_MODEL".
        AdversModel adversModel = (AdversModel) SharedPreferenceUtils.get(SplashActivity.this, "ADVER_MODEL");
        // A missing model or an empty file name means there is no ad, so the default splash is
        // shown for 100 ms.
        if (adversModel == null || TextUtils.isEmpty(adversModel.getFileName())) {
            //这里只接受广告页，没有数据就滚
            splashGoMain(null);
            return;
        }
        // VIP users skip clickable ads (any kind other than -1); a kind -1 image is still shown to
        // them.
        if (Utils.isVip(AVUser.getCurrentUser()) && adversModel.getKind() != -1) {
            splashGoMain(null);
            return;
        }
        String localFileName = adversModel.getFileName();
        // The ad image lives in the database directory under the model's file name; if the file is
        // absent the default splash is used.
        final String filePath = FileUtils.getXczDbPath() + localFileName;
        File file = new File(filePath);
        if (file.exists()) {
            //这个地方还是会有OOM的问题，所有catch导航也放在这里进行拦截！
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                // A file that fails to decode shows the default drawable, but the ad flow below
                // still runs.
                if (bitmap == null) {
                    splash.setImageResource(R.drawable.xcz_splash);
                } else {
                    splash.setImageBitmap(bitmap);
                }
                // Kinds other than -1 are clickable: a tap opens the ad target, the skip label
                // opens the main screen, and the countdown opens it after 4 s.
                if (adversModel != null && adversModel.getKind() != -1) {
                    //可点击的广告，倒计时后进入主页
                    splash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling first stops onFinish from also calling goToMain while
                            // goToPost is still opening the target.
                            myCountDownTimer.cancel();
                            L.i("star---gg");
                            goToPost(adversModel);
                        }
                    });
                    myCountDownTimer = new MyCountDownTimer(4000, 1000);
                    splash_skip.setVisibility(View.VISIBLE);
                    splash_skip.setText("跳过 4");
                    splash_skip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myCountDownTimer.cancel();
                            L.i("star---tt");
                            goToMain();
                        }
                    });
                    myCountDownTimer.start();
                } else {
                    // Kind -1 is a plain image shown for 2000 ms; a null bitmap here shortens that
                    // to 100 ms with the default drawable.
                    splashGoMain(bitmap);
                }
            } catch (Exception | OutOfMemoryError e) {
                splashGoMain(null);
            }

        } else {
            splashGoMain(null);
        }

    }

    /**
     * The delay depends on the argument: a bitmap is shown for 2000 ms, otherwise the default
     * drawable for only 100 ms, before goToMain runs.
     */
    private void splashGoMain(Bitmap bitmap) {
        int timeSum = 100;
        if (bitmap != null) {
            splash.setImageBitmap(bitmap);
            timeSum = 2000;
        } else {
            splash.setImageResource(R.drawable.xcz_splash);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                L.i("star---dd");
                goToMain();
            }
        }, timeSum);
    }

    /**
     * finish removes the splash from the back stack, so back from the main screen does not return
     * here.
     */
    private void goToMain() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.putExtra("index", index);
        startActivity(intent);
        finish();
    }

    /**
     * intentmain is built first so startActivities puts MainActivity under the ad target, and back
     * from the target lands on the main screen.
     */
    public void goToPost(AdversModel adversModel) {
        final Intent intentmain = new Intent(this, MainActivity.class);
        intentmain.putExtra("index", index);
        if (adversModel == null) {
            L.i("star---aa");
            startActivity(intentmain);
            finish();
        } else {
            if (adversModel.getKind() == 0) {
                //文章
                Intent intent = new Intent(this, CommentListAct.class);
                intent.putExtra("postId", adversModel.getPostId());
                startActivities(new Intent[]{intentmain, intent});
                finish();
            } else if (adversModel.getKind() == 1) {
                //专辑
                final AVQuery<PostCollection> pcQuery = new AVQuery<>("PostCollection");
                // Kinds 1, 6 and 9 fetch their object in the background; the splash stays open
                // until the callback, which falls back to the main screen on an error or a null
                // result.
                AVCloudApiUtils.getInBackground(pcQuery, adversModel.getPostCollectionId(), new GetCallback<PostCollection>() {
                    @Override
                    public void done(PostCollection postCollection, AVException e) {
                        if (e == null && postCollection != null) {
                            // The fetched object is passed to the next screen as its toString form
                            // under a named extra.
                            Intent intent = new Intent(SplashActivity.this, PostSubjectActivity.class).putExtra("postCollection", postCollection.toString());
                            startActivities(new Intent[]{intentmain, intent});
                        } else {
                            startActivity(intentmain);
                        }
                        finish();
                    }
                });

            } else if (adversModel.getKind() == 2) {
                //百科
                //跳到对应页面
                Intent intent = new Intent(this, BaiKeAct.class);
                intent.putExtra("url", adversModel.getUrl());
                startActivities(new Intent[]{intentmain, intent});
                finish();
            } else if (adversModel.getKind() == 3) {
                // Kind 3 is handed to Utils.gotoMarketSplash with the ad's url.
                Utils.gotoMarketSplash(this, adversModel.getUrl());
            } else if (adversModel.getKind() == 5) {
                Intent intent = new Intent(this, MarketSubjectActivity.class);
                startActivities(new Intent[]{intentmain, intent});
                finish();
            } else if (adversModel.getKind() == 6) {
                final AVQuery<TopicModel> query = new AVQuery<>("Topic");
                AVCloudApiUtils.getInBackground(query, adversModel.getTopicId(), new GetCallback<TopicModel>() {
                    @Override
                    public void done(TopicModel topicModel, AVException e) {
                        if (e == null && topicModel != null) {
                            Intent intent = null;
                            // A topic kind outside 0 to 3 leaves intent null, and then only the
                            // main screen is opened.
                            if (topicModel.getKind() == 0 || topicModel.getKind() == 1) {
                                // Topic kinds 0 and 1 open TopicDetailActivity, and kinds 2 and 3
                                // open TopicGameDetActivity.
                                intent = new Intent(SplashActivity.this, TopicDetailActivity.class).putExtra("topic", topicModel.toString());
                            } else if (topicModel.getKind() == 2 || topicModel.getKind() == 3) {
                                //对应kind的专题
                                intent = new Intent(SplashActivity.this, TopicGameDetActivity.class).putExtra("topic", topicModel.toString());
                            }
                            if (intent != null) {
                                startActivities(new Intent[]{intentmain, intent});
                            } else {
                                startActivity(intentmain);
                            }
                        } else {
                            //如果云端没有查到数据那就跳到主页面
                            startActivity(intentmain);
                        }
                        finish();
                    }
                });
            } else if (adversModel.getKind() == 7) {
                Intent intent = new Intent(this, SpringFestivalActivity.class);
                startActivities(new Intent[]{intentmain, intent});
                finish();
            } else if (adversModel.getKind() == 8) {
                //新的古籍
                //跳到对应页面
                Intent intent = new Intent(this, AncientBooksActivity.class);
                intent.putExtra("url", adversModel.getUrl());
                startActivities(new Intent[]{intentmain, intent});
                finish();
            } else if (adversModel.getKind() == 9) {
                final AVQuery<Quiz> pcQuery = new AVQuery<>("Quiz");
                AVCloudApiUtils.getInBackground(pcQuery, adversModel.getQuizId(), new GetCallback<Quiz>() {
                    @Override
                    public void done(Quiz quiz, AVException e) {
                        if (e == null && quiz != null) {
                            Intent intent = new Intent(SplashActivity.this, RankListActivity.class).putExtra("quiz", quiz.toString());
                            startActivities(new Intent[]{intentmain, intent});
                            finish();
                        } else {
                            startActivity(intentmain);
                            finish();
                        }
                    }
                });
            } else if (adversModel.getKind() == 10 || adversModel.getKind() == 11) {
                //这两种类型不做跳转
            } else if (adversModel.getKind() == 13) {
                //跳到浏览器内部完成
                Utils.goExplorerViewS(this, adversModel.getUrl());
                // Kind 13 opens the ad url through Utils.goExplorerViewS and closes the splash
                // without starting MainActivity here.
                finish();
            } else {
                // Any kind not matched above just opens the main screen.
                startActivity(intentmain);
                finish();
            }
        }

    }

    /**
     * When the dialog is needed, the default image is shown behind it and the flow waits for a
     * button: clickScan runs superInit(true), clickSure runs doLazyInit, and both then continue to
     * goMainOrAd.
     */
    private void showPrivacyDialog(boolean isFirst) {
        if (PrivacyDialog.needShowPrivacy()) {
            //准备先把首页显示，然后再弹出dialog
            splash.setImageResource(R.drawable.xcz_splash);
            PrivacyDialog.showPrivacy(this, new PrivacyDialog.PrivacyListener() {
                @Override
                public void clickScan() {
                    XichuangzhuApplication.getInstance().superInit(true);
                    goMainOrAd(isFirst);
                }

                @Override
                public void clickSure() {//如果同意了才可以进行初始化
                    doLazyInit();
                    goMainOrAd(isFirst);

                }
            });
        } else {
            goMainOrAd(isFirst);
        }
    }

    //用户同意隐私协议后完整初始化
    private void doLazyInit() {
        // Called only after the user accepts the privacy dialog; it runs superInit with false.
        XichuangzhuApplication.getInstance().superInit(false);
    }


    /**
     * Each guide page is an ImageView with 50 dp of horizontal padding, and instantiateItem
     * returns the view itself, which is why isViewFromObject compares by identity.
     */
    class MypageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return draw.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(SplashActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setPadding(ScreenUtils.dip2px(SplashActivity.this, 50), 0,
                    ScreenUtils.dip2px(SplashActivity.this, 50), 0);
            image.setImageResource(draw[position]);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view when the pager drops it, matching the addView in
            // instantiateItem.
            container.removeView((View) object);
        }

    }
}
