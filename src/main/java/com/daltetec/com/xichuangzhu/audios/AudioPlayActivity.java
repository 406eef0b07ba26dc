/*
 * Runs the full-screen audio player screen on top of the shared AudioPlayer singleton: it reads
 * the playlist and current track from the player, shows them in a pager of track pages and a
 * playlist, and mirrors playback in the controls, a handler-ticked seek bar, a spinning play
 * button and a rotating disc. User actions call into AudioPlayer, and the player reports back
 * through broadcasts handled by the inner receiver. Post data for the tracks is fetched from a
 * cloud function into postMap, keyed by post id, and the like, comment, share, download and menu
 * actions all look up the current track's post there. isBuffering is raised when a track switch
 * starts and cleared on the prepared broadcast, and it blocks further switches until then.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.google.android.material.appbar.AppBarLayout;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.StatusBarUtil;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.AudioLoadUtil;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.widget.AudioContentView;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.NoScrollViewPager;
import com.daltetec.com.xichuangzhu.widget.ShareViewDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the click listener for every control registered in initView, dispatched by view id
 * in onClick.
 */
public class AudioPlayActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The singleton fetched in onCreate; every playback query and command on this screen goes
     * through it.
     */
    private AudioPlayer audioPlayer;
    /**
     * The list obtained from audioPlayer.getAudioList(); the playlist adapter, the pager and
     * onDestroy all read this same reference.
     */
    private List<AudioModel> audioModels;
    /**
     * Last loop mode chosen here; onPrepared writes it back to the player after each track switch
     * so the user's choice carries over.
     */
    private boolean isLooping;
    private AudioModel currModel;

    private BackgourndAnimationRelativeLayout ap_root;//Root
    private AppBarLayout appBarLayout;
    private TextView aptitle;
    private LinearLayout apPostLine;
    private ImageView back;
    private ImageView share;

    private ImageView playModel;
    private TextView curDuration;
    private TextView totalDuration;
    private ImageView last;
    private ImageView pauseOrPlay;
    private ImageView next;
    private SeekBar seekBar;

    private CircleImageView uiv;
    private NoScrollViewPager viewPager;
    private FrameLayout discFrame;
    /**
     * animator spins the play button while a track loads, and discAnimator turns the disc while
     * playing; both are created lazily and then reused.
     */
    private ObjectAnimator animator, discAnimator;
    private RecyclerView recyclerView;
    private AudioPlayAdapter adapter;
    private MyAudioReceiver myAudioReceiver;
    /**
     * True from doAnim until the prepared broadcast; while set, last/next taps, playlist taps and
     * pager swipes are ignored.
     */
    private boolean isBuffering = false;
    /**
     * Tracked from the app bar offset: true at offset 0, false once fully collapsed, and toggled
     * by the playlist button.
     */
    private boolean isExpanded = false;

    private TextView likeCount;
    private ImageView likeIv;
    private LinearLayout likeLine;
    private TextView commentCount;
    private LinearLayout commentLine;
    private LinearLayout downLine;
    private LinearLayout moreLine;
    private RelativeLayout listLine;
    private TextView apSize;

    /**
     * Maps a post's objectId to its LikePost; a track whose post id is missing here has its post
     * row hidden and its post actions ignored.
     */
    private HashMap<String, LikePost> postMap = new HashMap<>();
    /**
     * Non-empty post ids of the playlist, sent as a single batch in getPosts.
     */
    private List<String> idList = new ArrayList<>();

    public static final int MUSIC_MESSAGE = 0;

    /**
     * Drives the seek bar without polling the player: each MUSIC_MESSAGE adds one unit of progress
     * and then schedules the next message one second later, so the bar advances one unit per
     * second while ticking.
     */
    private Handler mMusicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            seekBar.setProgress(seekBar.getProgress() + 1);
            curDuration.setText(Utils.durationToTime(seekBar.getProgress()));
            // Re-arms the loop; stopUpdateSeekBarProgree breaks it by removing the pending
            // message.
            startUpdateSeekBarProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.ACTheme);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_audio_play);
        audioPlayer = AudioPlayer.getInstance();
        audioModels = audioPlayer.getAudioList();
        isLooping = audioPlayer.isLooping();
        // currModel is read only when a list exists, so the check below also catches a null list
        // before any size call.
        if (audioModels != null)
            currModel = audioPlayer.getCurrAudio();

        // With nothing to play the screen stays unbound: no receiver is registered, so
        // myAudioReceiver remains null, which onDestroy checks before unregistering.
        if (audioModels == null || audioModels.size() == 0 || currModel == null) {
            return;
        }

        // The receiver is registered before the views are bound, while getPosts runs last because
        // its callback calls initPostInfo, which needs the views.
        initMusicReceiver();
        initView();
        initVP();
        initRecycle();
        getPosts();
    }

    /**
     * Collects the playlist's post ids, asks the cloud function for those posts in one call and
     * fills postMap; once results arrive, initPostInfo refreshes the post row for the current
     * track.
     */
    private void getPosts() {
        for (AudioModel model : audioModels) {
            if (!TextUtils.isEmpty(model.getPostId())) {
                idList.add(model.getPostId());
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("objectIds", idList);
        // The flag is true only when the application's getFanjian() returns "2".
        params.put("tr", XichuangzhuApplication.getInstance().getFanjian().equals("2"));
        AVCloudApiUtils.rpcFunctionInBackground("getPostsByIds2", params, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> postList, AVException e) {
                // A null list, including on a failed call, leaves postMap empty, so the post row
                // keeps whatever state initAudioData gave it.
                if (postList == null) {
                    return;
                }
                for (LikePost post : postList) {
                    postMap.put(post.getObjectId(), post);
                }
                initPostInfo();
            }
        });
    }

    /**
     * Listens for the player's broadcast actions; MyAudioReceiver decides which of them change the
     * UI.
     */
    private void initMusicReceiver() {
        myAudioReceiver = new MyAudioReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_OPT_MUSIC_PLAYORPAUSE");
        intentFilter.addAction("ACTION_OPT_MUSIC_LAST");
        intentFilter.addAction("ACTION_OPT_MUSIC_PREPARED");
        intentFilter.addAction("ACTION_OPT_MUSIC_COMMPLETE");
        intentFilter.addAction("ACTION_OPT_MUSIC_BUFFERING");
        intentFilter.addAction("ACTION_OPT_MUSIC_ERROR");
        intentFilter.addAction("ACTION_OPT_MUSIC_ADD");
        registerReceiver(myAudioReceiver, intentFilter);
    }

    /**
     * Binds every view and listener, fills the current track's data and brings the controls in
     * line with whether the player is already playing when the screen opens.
     */
    private void initView() {
        ap_root = findViewById(R.id.ap_root);
        appBarLayout = findViewById(R.id.ap_appbar);
        viewPager = findViewById(R.id.ap_vp);
        // isBuffering is still false here, so swiping starts enabled.
        viewPager.setNoScroll(isBuffering);
        back = findViewById(R.id.ap_back);
        share = findViewById(R.id.ap_share);
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        aptitle = findViewById(R.id.apTitle);
        apPostLine = findViewById(R.id.ap_postLine);
        playModel = findViewById(R.id.ap_model);
        curDuration = findViewById(R.id.apCurrentTime);
        totalDuration = findViewById(R.id.apTotalTime);
        last = findViewById(R.id.apLast);
        pauseOrPlay = findViewById(R.id.apPlayOrPause);
        next = findViewById(R.id.apNext);
        seekBar = findViewById(R.id.apSeekBar);

        discFrame = findViewById(R.id.ap_dicFrame);
        discFrame.setOnClickListener(this);
        uiv = findViewById(R.id.ap_uiv);
        likeIv = findViewById(R.id.ap_heart);
        likeCount = findViewById(R.id.ap_likes_count);
        likeLine = findViewById(R.id.ap_likeLine);
        likeLine.setOnClickListener(this);
        commentCount = findViewById(R.id.ap_comments_count);
        commentLine = findViewById(R.id.ap_commentLine);
        commentLine.setOnClickListener(this);
        downLine = findViewById(R.id.ap_downLine);
        downLine.setOnClickListener(this);
        moreLine = findViewById(R.id.ap_moreLine);
        moreLine.setOnClickListener(this);
        listLine = findViewById(R.id.ap_listLine);
        listLine.setOnClickListener(this);
        apSize = findViewById(R.id.ap_size);
        // The count shown beside the playlist header is refreshed again after deletes and added
        // items.
        apSize.setText(" （ " + audioModels.size() + " ）");
        initAudioData();

        last.setOnClickListener(this);
        next.setOnClickListener(this);
        pauseOrPlay.setOnClickListener(this);
        playModel.setOnClickListener(this);

        // The stored value is 0 on the first visit, so the header collapses by itself after 800 ms
        // only once; saving 1 afterwards stops it from happening again.
        int first = SharedParametersService.getIntValue(this, "FIRSTPLAYAUDIO");
        if (first == 0) {
            appBarLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    appBarLayout.setExpanded(false, true);
                    SharedParametersService.saveIntValue(AudioPlayActivity.this, "FIRSTPLAYAUDIO", 1);
                }
            }, 800);
        }

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int scrollRange = appBarLayout.getTotalScrollRange();
                // Fraction of the collapse, from 0 (expanded) to 1 (collapsed); for a range of 600
                // and an offset of -450 it is 0.75, giving a title alpha of 0.75 and a pager alpha
                // of 0.05.
                float percent = Math.abs(verticalOffset) / (float)scrollRange;
                if (percent < 0.5) {
                    aptitle.setAlpha(0);
                } else
                    aptitle.setAlpha(percent);
                // The pager and post row fade as the header collapses, starting from 0.8 when
                // fully expanded.
                viewPager.setAlpha(0.8f - percent);
                apPostLine.setAlpha(0.8f - percent);
                if (verticalOffset == 0) {//全部完全展开
                    isExpanded = true;
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {//全部完全折叠
                    isExpanded = false;
                }
            }
        });

        // User drags pause the tick loop and seek on release, while progress changes, whether from
        // a drag or from ticks, update the elapsed-time label.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                curDuration.setText(Utils.durationToTime(progress));
                // In single-track loop mode, reaching max snaps the bar back to the player's
                // position and restarts ticking, because the track restarts without a new prepared
                // broadcast.
                if (audioPlayer.isLooping() && progress == seekBar.getMax()) {
                    resetProgress();
                    startUpdateSeekBarProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                stopUpdateSeekBarProgree();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // In playState 1 a drag changes only the bar: no seek is made and ticking is not
                // restarted.
                if (AudioPlayer.playState == 1)
                    return;
                L.i("pro--" + seekBar.getProgress());
                seekTo(seekBar.getProgress());
                startUpdateSeekBarProgress();
            }
        });
        // When the screen opens on a track already playing, the controls pick up from the player's
        // current position, and the secondary progress is set to the full duration.
        if (audioPlayer.isPlaying()) {
            pauseOrPlay.setImageResource(R.drawable.audio_pause);
            discRotate();
            resetProgress();
            seekBar.setSecondaryProgress(audioPlayer.getDuration());
            startUpdateSeekBarProgress();
        } else {
            resetProgress();
            pauseOrPlay.setImageResource(R.drawable.audio_play);
        }
        if (audioPlayer.isLooping()) {
            playModel.setImageResource(R.drawable.audio_loop);
        } else {
            playModel.setImageResource(R.drawable.audio_playall);
        }
    }

    /**
     * Builds one AudioContentView per playlist entry and turns page swipes into player track
     * changes.
     */
    private void initVP() {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return audioModels.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                AudioContentView contentView = new AudioContentView(AudioPlayActivity.this, audioModels.get(position), appBarLayout);
                container.addView(contentView);
                return contentView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, which the
                // delete and add paths depend on after the list changes.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only a step of exactly one page forward counts as next; any other change of page
                // calls doLast. Selecting the page the player is already on does nothing, so
                // setCurrentItem calls made to sync the pager do not restart playback.
                if (position != audioPlayer.getCurrPosition()) {
                    if (position == audioPlayer.getCurrPosition() + 1) {
                        doNext();
                    } else {
                        doLast();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps every page alive at once, so pages are not rebuilt as the user swipes.
        viewPager.setOffscreenPageLimit(audioModels.size());
        // Syncs the pager to the player; onPageSelected sees the same position and does nothing.
        viewPager.setCurrentItem(audioPlayer.getCurrPosition());
    }

    /**
     * Shows the current track's post row, or hides it together with the share button when postMap
     * has no post for the track's post id.
     */
    private void initPostInfo() {
        LikePost post = postMap.get(audioPlayer.getCurrAudio().getPostId());
        if (post == null) {
            share.setVisibility(View.INVISIBLE);
            apPostLine.setVisibility(View.GONE);
            // The pager height is the real screen height minus a fixed dp allowance and the status
            // bar; 40 dp more is taken off when the post row is shown, in the branch below.
            viewPager.getLayoutParams().height = ScreenUtils.getRealHeight(AudioPlayActivity.this) - ScreenUtils.dip2px(this, 155) - ScreenUtils.intgetStatusBarHeight(this);
            return;
        } else {
            share.setVisibility(View.VISIBLE);
            viewPager.getLayoutParams().height = ScreenUtils.getRealHeight(AudioPlayActivity.this) - ScreenUtils.dip2px(this, 195) - ScreenUtils.intgetStatusBarHeight(this);
        }
        apPostLine.setVisibility(View.VISIBLE);
        if (post.isLiked()) {
            likeIv.setImageResource(R.drawable.heart_on);
        } else {
            likeIv.setImageResource(R.drawable.audio_heart);
        }
        likeCount.setText(post.getLikesCount() + "");
        commentCount.setText(post.getCommentsCount() + "");
    }

    /**
     * Refreshes the header for whatever track the player now holds: title, avatar, background,
     * pager page and post row. onPrepared calls it after every track switch.
     */
    private void initAudioData() {
        currModel = audioPlayer.getCurrAudio();
        if (currModel == null)
            return;
        // When the model's tag equals the literal checked here, a fixed string resource replaces
        // the work title.
        if ("xmly".equals(currModel.getTag()))
            aptitle.setText(R.string.xmly_tips);
        else aptitle.setText(currModel.getWorkTitle());
        // When the avatar finishes loading it is shown in the disc image and also handed to
        // try2UpdateMusicPicBackground to build the screen background; failed or cancelled loads
        // change nothing.
        ImageLoader.getInstance().displayImage(currModel.getUserAvatar(), uiv, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                if (bitmap == null)
                    return;
                uiv.setImageBitmap(bitmap);
                try2UpdateMusicPicBackground(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        viewPager.setCurrentItem(audioPlayer.getCurrPosition());
        initPostInfo();
    }

    /**
     * Lists the playlist below the header; a tap plays that entry, and a delete removes it from
     * the shared list and resyncs the player and both views.
     */
    private void initRecycle() {
        recyclerView = (RecyclerView) findViewById(R.id.ap_recy);
        adapter = new AudioPlayAdapter(this, audioModels);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this,
                Utils.dip2px(this, 15), 2));
        recyclerView.setAdapter(adapter);
        adapter.setOnClickAudio(new AudioPlayAdapter.OnClickAudio() {
            @Override
            public void onClick(int position) {
                // Taps during a load are ignored, just like the last/next buttons.
                if (isBuffering)
                    return;
                doAnim();
                audioPlayer.doPlay(position);
            }

            @Override
            public void onLongClick(int position) {

            }

            // Removes one playlist entry and resyncs the player, the adapters and the counts.
            @Override
            public void onDelete(int position) {
                // Deleting the only entry stops playback, removes the notification and resets the
                // controls to paused.
                if (audioPlayer.getAudioList().size() == 1) {
                    stopUpdateSeekBarProgree();
                    pauseOrPlay.setImageResource(R.drawable.audio_play);
                    cancelDiscAnim();
                    audioPlayer.stop();
                    audioPlayer.cancelNotify();
                } else {
                    // The player is moved to the next track before the removal, so a playing entry
                    // is never deleted while it is the current one.
                    if (position == audioPlayer.getCurrPosition() && audioPlayer.isPlaying())
                        audioPlayer.next();
                }
                // The list is changed first and notifyPosition second, so the player's current
                // index is recomputed against the shortened list before the views read it.
                audioModels.remove(position);
                audioPlayer.notifyPosition();
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, audioModels.size());
                apSize.setText(" （ " + audioModels.size() + " ）");
                // Rebuilds the pages (see getItemPosition) and then lands on the player's updated
                // position.
                viewPager.getAdapter().notifyDataSetChanged();
                viewPager.setCurrentItem(audioPlayer.getCurrPosition());
            }
        });
    }

    /**
     * Dispatches on the id of the tapped control; the transport buttons refuse an empty list with
     * a toast, and the post actions return quietly when the current track has no post in postMap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apLast:
                if (audioModels == null || audioModels.size() == 0) {
                    ToastUtils.shortShowToast("列表为空");
                    return;
                }
                if (isBuffering)
                    return;
                doLast();
                break;
            case R.id.apPlayOrPause:
                if (audioModels == null || audioModels.size() == 0) {
                    ToastUtils.shortShowToast("列表为空");
                    return;
                }
                // In playState 1 the button restarts the current entry through doPlay rather than
                // toggling.
                if (AudioPlayer.playState == 1) {
                    audioPlayer.doPlay(audioPlayer.getCurrPosition());
                    return;
                }
                // The UI is set from the state before the toggle: if the player was playing,
                // ticking and the disc stop; otherwise they start. playAndPause is called
                // afterwards.
                if (audioPlayer.isPlaying()) {
                    stopUpdateSeekBarProgree();
                    pauseOrPlay.setImageResource(R.drawable.audio_play);
                    cancelDiscAnim();
                } else {
                    startUpdateSeekBarProgress();
                    pauseOrPlay.setImageResource(R.drawable.audio_pause);
                    discRotate();
                }
                audioPlayer.playAndPause();
                break;
            case R.id.apNext:
                if (audioModels == null || audioModels.size() == 0) {
                    ToastUtils.shortShowToast("列表为空");
                    return;
                }
                if (isBuffering)
                    return;
                doNext();
                break;
            case R.id.ap_back:
                this.finish();
                break;
            case R.id.ap_dicFrame:
                if (audioPlayer.getCurrAudio() == null)
                    return;
                break;
            case R.id.ap_model:
                // setloop() with no argument flips the player's mode; the new mode is cached in
                // isLooping so onPrepared can restore it after the next track switch.
                audioPlayer.setloop();
                isLooping = audioPlayer.isLooping();
                if (!audioPlayer.isLooping()) {
                    ToastUtils.shortShowToast("顺序播放");
                    playModel.setImageResource(R.drawable.audio_playall);
                } else {
                    ToastUtils.shortShowToast("单曲循环");
                    playModel.setImageResource(R.drawable.audio_loop);
                }
                break;
            case R.id.ap_likeLine:
                doLike();
                break;
            case R.id.ap_listLine:
                // Flips the header between expanded and collapsed; when it expands, the playlist
                // also scrolls back to its first entry.
                isExpanded = !isExpanded;
                appBarLayout.setExpanded(isExpanded, true);
                if (isExpanded && recyclerView != null) {
                    recyclerView.smoothScrollToPosition(0);
                }
                break;
            case R.id.ap_downLine:
                // Download requires a logged-in user and a known post; non-VIP users are sent to
                // the VIP screen instead.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                if (audioPlayer.getCurrAudio() == null) {
                    return;
                }
                LikePost post = postMap.get(audioPlayer.getCurrAudio().getPostId());
                if (post == null) {
                    return;
                }
                if (Utils.isVip(AVUser.getCurrentUser())) {
                    AudioLoadUtil.getInstance().load(this, post);
                } else {
                    ActivityRouterUtils.goVipActivity(this);
                }
                break;
            case R.id.ap_commentLine:
                if (audioPlayer.getCurrAudio() == null)
                    return;
                LikePost commentPost = postMap.get(audioPlayer.getCurrAudio().getPostId());
                if (commentPost == null)
                    return;
                // The post is passed to the comment list as its toString() form, under the
                // LikePost class's simple name as the key.
                Intent intent = new Intent(AudioPlayActivity.this, CommentListAct.class);
                intent.putExtra(LikePost.class.getSimpleName(),
                        commentPost.toString());
                startActivity(intent);
                break;
            case R.id.ap_moreLine:
                showMenu();
                break;
            // Sharing needs a login (Utils.hasLogin) and a post for the current track.
            case R.id.ap_share:
                if (!Utils.hasLogin(this))
                    return;
                if (audioPlayer.getCurrAudio() == null)
                    return;
                LikePost likePost = postMap.get(audioPlayer.getCurrAudio().getPostId());
                if (likePost == null)
                    return;
                String url = Utils.getShareUrl(likePost.getObjectId());
                String picUrl = likePost.getAvatarUrl(200);
                // Title precedence: the post's own title; otherwise author name + "的" + channel
                // name, with the work title wrapped in 《》 plus a fixed suffix when the post has
                // works; otherwise author name + "的" + channel name alone.
                String title;
                if (!TextUtils.isEmpty(likePost.getTitle())) {
                    title = likePost.getTitle();
                } else if (likePost.getWorks() != null) {
                    title = likePost.getAuthorName() + "的" + likePost.getChannelName() + "《"
                            + likePost.getWorks().getTitle() + "》·诗词之美";
                } else {
                    title = likePost.getAuthorName() + "的" + likePost.getChannelName();
                }
                String content = likePost.getQuote();
                ShareViewDialog shareViewDialog = new ShareViewDialog(this);
                shareViewDialog.doShare(1, url, picUrl, title, content, null, 0, null, 0);
                shareViewDialog.show();
                break;
        }
    }

    /**
     * Builds a menu for the current track's post and maps the tapped row back to a fixed action
     * index.
     */
    private void showMenu() {
        if (audioPlayer.getCurrAudio() == null)
            return;
        final LikePost curPost = postMap.get(audioPlayer.getCurrAudio().getPostId());
        if (curPost == null)
            return;
        // Row order: collect/uncollect, the poster's home page, then poem and author (only when
        // the post has works), then album (only when the model has a collection name), then VIP.
        List<String> items = new ArrayList<>();
        if (!curPost.getCollected()) {
            items.add("收藏到创作");
        } else {
            items.add("取消收藏");
        }
        items.add("主页：" + curPost.getUser().getUsername());
        if (curPost.getWorks() != null) {
            items.add("诗词：《" + curPost.getWorks().getTitle() + "》");
            items.add("作者：" + curPost.getWorks().getAuthor());
        }
        // Reads currModel rather than the player's current track; initAudioData keeps the two the
        // same.
        if (!TextUtils.isEmpty(currModel.getPostCName())) {
            items.add("专辑：" + currModel.getPostCName());
        }
        items.add("开通会员VIP");

        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without works, rows 2 and 3 are absent, so later rows are shifted by 2 onto
                // their action indices. Example: works absent, album present: the album row at 2
                // becomes 4 and VIP at 3 becomes 5. If the album row is also absent, VIP sits at
                // 2, becomes 4, and case 4 with an empty collection id falls through to the VIP
                // screen.
                if (curPost.getWorks() == null && position >= 2)
                    position += 2;
                switch (position) {
                    case 0:
                        if (AVUser.getCurrentUser() == null) {
                            startActivity(new Intent(AudioPlayActivity.this, LoginActivity.class));
                            return;
                        }
                        if (curPost.getCollected()) {
                            // Uncollecting deletes every CollectPost record matching this user and
                            // post; the local flag is cleared only on success.
                            AVQuery<AVObject> query = AVQuery.getQuery("CollectPost");
                            query.whereEqualTo("user", AVUser.getCurrentUser());
                            query.whereEqualTo("post", curPost);
                            AVCloudApiUtils.deleteAllInBackground(query, new DeleteCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e != null) {
                                        ToastUtils.shortShowToast("取消收藏失败，请重试！");
                                    } else {
                                        curPost.setCollected(false);
                                        ToastUtils.shortShowToast("取消收藏成功！");
                                    }
                                }
                            });
                        } else {
                            // Collecting saves a new CollectPost linking the user and the post;
                            // the local flag is set only once the save succeeds.
                            AVObject collectPost = new AVObject("CollectPost");
                            collectPost.put("user", AVUser.getCurrentUser());
                            collectPost.put("post", curPost);
                            AVCloudApiUtils.saveInBackground(collectPost, new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e != null) {
                                        ToastUtils.shortShowToast("收藏失败，请重试！");
                                    } else {
                                        curPost.setCollected(true);
                                        ToastUtils.shortShowToast("收藏成功！");
                                    }
                                }
                            });
                        }
                        break;
                    case 1:
                        MyHomePageActivity.open(AudioPlayActivity.this, curPost.getUser());
                        break;
                    case 2:
                        if (curPost.getWorks() == null) {
                            return;
                        }
                        Intent intent;
                        // A stored TRANS_LAYOUT of 2 picks PoetryDetSecActivity; any other value
                        // picks PoetryDetailAct.
                        if (SharedParametersService.getIntValue(AudioPlayActivity.this, "TRANS_LAYOUT") == 2) {
                            intent = new Intent(AudioPlayActivity.this, PoetryDetSecActivity.class);
                        } else {
                            intent = new Intent(AudioPlayActivity.this, PoetryDetailAct.class);
                        }
                        intent.putExtra(Works.class.getSimpleName(), curPost.getWorks().toString());
                        startActivity(intent);
                        break;
                    case 3:
                        if (curPost.getWorks() == null || curPost.getWorks().getObjectAuthor() == null) {
                            return;
                        }
                        Intent intentA = new Intent(AudioPlayActivity.this, PoetryAuthorAct.class);
                        intentA.putExtra("authorId", curPost.getWorks().getObjectAuthor().getObjectId());
                        startActivity(intentA);
                        break;
                    // Opens the album when the model has a collection id; otherwise this index was
                    // reached by a shifted VIP row, so the VIP path runs with its login check.
                    case 4:
                        if (!TextUtils.isEmpty(currModel.getPostCId()))
                            startActivity(new Intent(AudioPlayActivity.this, PostSubjectActivity.class)
                                    .putExtra("postCollectionId", currModel.getPostCId()));
                        else {
                            if (AVUser.getCurrentUser() == null) {
                                startActivity(new Intent(AudioPlayActivity.this, LoginActivity.class));
                                return;
                            }
                            ActivityRouterUtils.goVipActivity(AudioPlayActivity.this);
                        }
                        break;
                    case 5:
                        if (AVUser.getCurrentUser() == null) {
                            startActivity(new Intent(AudioPlayActivity.this, LoginActivity.class));
                            return;
                        }
                        ActivityRouterUtils.goVipActivity(AudioPlayActivity.this);
                        break;
                    default:
                        break;
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Toggles the current track's like through the likePost or unlikePost cloud function; the
     * local count, icon and flag change only after the server reports succeeded as true.
     */
    private void doLike() {
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (audioPlayer.getCurrAudio() == null)
            return;
        final LikePost currItem = postMap.get(audioPlayer.getCurrAudio().getPostId());
        if (currItem == null)
            return;
        // Which function is called depends on the locally cached liked flag of the post.
        if (!currItem.isLiked()) {
            Map<String, Object> params = new HashMap<>();
            params.put("userId", AVUser.getCurrentUser().getObjectId());
            params.put("postId", currItem.getObjectId());
            AVCloudApiUtils.callFunctionInBackground("likePost", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, AVException e) {
                    if (e != null || object == null) {
                        return;
                    }
                    Map<String, Object> map = (Map<String, Object>) object;
                    // The server's answer must be a map with a boolean succeeded entry; the cast
                    // and unboxing assume it is present.
                    if (!(boolean) map.get("succeeded")) {
                        return;
                    }
                    currItem.increment("likesCount");
                    likeCount.setText(currItem.getLikesCount() + "");
                    likeIv.setImageResource(R.drawable.heart_on);
                    likedAnim(likeIv);
                    currItem.setLiked(true);
                }
            });
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("userId", AVUser.getCurrentUser().getObjectId());
            params.put("postId", currItem.getObjectId());
            AVCloudApiUtils.callFunctionInBackground("unlikePost", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, AVException e) {
                    if (e != null || object == null) {
                        return;
                    }
                    Map<String, Object> map = (Map<String, Object>) object;
                    if (!(boolean) map.get("succeeded")) {
                        return;
                    }
                    likeIv.setImageResource(R.drawable.audio_heart);
                    currItem.setLiked(false);
                    currItem.increment("likesCount", -1);
                    likeCount.setText(currItem.getLikesCount() + "");
                }
            });
        }
    }

    /**
     * Answers the player's play/pause broadcast, reading isPlaying after the change; onClick reads
     * it before the toggle, so the two branches are reversed.
     */
    private void doPlayOrPause() {
        if (!audioPlayer.isPlaying()) {
            stopUpdateSeekBarProgree();
            pauseOrPlay.setImageResource(R.drawable.audio_play);
            cancelDiscAnim();
        } else {
            startUpdateSeekBarProgress();
            pauseOrPlay.setImageResource(R.drawable.audio_pause);
            discRotate();
        }
    }

    /**
     * At the first entry this does nothing, so no loading state starts.
     */
    private void doLast() {
        L.i("do---last");
        if (audioPlayer.getCurrPosition() == 0) {
            return;
        }
        doAnim();
        audioPlayer.last();
    }

    /**
     * Always starts the loading state first; what follows the last entry is left to
     * AudioPlayer.next.
     */
    private boolean doNext() {
        L.i("do---next");
        doAnim();
        audioPlayer.next();
        return true;
    }

    /**
     * Enters the loading state: blocks switching and swiping, stops ticking, spins the play button
     * and pauses the disc until onPrepared undoes all of these.
     */
    private void doAnim() {
        isBuffering = true;
        viewPager.setNoScroll(true);
        stopUpdateSeekBarProgree();
        roatate();
        cancelDiscAnim();
    }

    /**
     * Reuses the spinner once created; onPrepared cancels it and resets the button's rotation to
     * 0.
     */
    private void roatate() {
        if (animator != null) {
            animator.start();
            return;
        }
        animator = ObjectAnimator.ofFloat(pauseOrPlay, "rotation", 0f, 360f);
        animator.setDuration(1500);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.start();
    }

    /**
     * A paused disc resumes from its angle rather than restarting; one full turn takes 18 s at
     * constant speed.
     */
    private void discRotate() {
        if (discAnimator != null) {
            // Animator pause and resume exist only from API 19 (KITKAT) on, so older devices skip
            // them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                discAnimator.resume();
            }
            return;
        }
        discAnimator = ObjectAnimator.ofFloat(discFrame, "rotation", 0f, 360f);
        discAnimator.setDuration(18000);
        discAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        discAnimator.setInterpolator(new LinearInterpolator());
        discAnimator.start();
    }

    private void seekTo(int position) {
        audioPlayer.seekTo(position);
    }

    /**
     * Sets the bar's max to the model's audio duration and its progress to the player's current
     * position, and shows the total time; it needs currModel to be set.
     */
    private void resetProgress() {
        totalDuration.setText(Utils.durationToTime(currModel.getAudioDuration()));
        seekBar.setMax(currModel.getAudioDuration());
        seekBar.setProgress(audioPlayer.getCurrentDuration());
    }

    /**
     * Builds the background drawable from the avatar on a worker thread and applies it on the UI
     * thread, since views may be touched only there.
     */
    private void try2UpdateMusicPicBackground(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = Utils.getForegroundDrawable(AudioPlayActivity.this, bitmap);
                if (drawable == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ap_root.setForeground(drawable);
                        ap_root.beginAnimation();
                    }
                });
            }
        }).start();
    }

    /**
     * Clears any pending tick first, so repeated calls never start two tick chains.
     */
    private void startUpdateSeekBarProgress() {
        stopUpdateSeekBarProgree();
        mMusicHandler.sendEmptyMessageDelayed(MUSIC_MESSAGE, 1000);
    }

    private void stopUpdateSeekBarProgree() {
        mMusicHandler.removeMessages(MUSIC_MESSAGE);
    }

    /**
     * Runs on the prepared broadcast: ends the loading state, restores loop mode and refreshes the
     * track data, bar, ticking, icons and playlist for the new track.
     */
    private void onPrepared() {
        if (animator != null)
            animator.cancel();
        // Restores the mode cached in this screen onto the player after the track change.
        audioPlayer.setloop(isLooping);
        isBuffering = false;
        viewPager.setNoScroll(false);
        pauseOrPlay.setRotation(0);
        discRotate();
        initAudioData();
        resetProgress();
        startUpdateSeekBarProgress();
        pauseOrPlay.setImageResource(R.drawable.audio_pause);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only pauses the disc, so discRotate can resume it at the same angle.
     */
    private void cancelDiscAnim() {
        if (discAnimator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                discAnimator.pause();
            }
        }
    }

    /**
     * The buffer extra is treated as a percentage of the player's duration: 50 with a duration of
     * 240 gives a secondary progress of 120.
     */
    private void onBuffer(int buffer) {
        seekBar.setSecondaryProgress((int) (buffer / 100f * audioPlayer.getDuration()));
    }

    /**
     * 列表添加项时，获取最后一项的帖子数据
     */
    private void addPost() {
        // Assumes the new entry was appended at the end of the list, and fetches only that entry's
        // post.
        final AudioModel model = audioModels.get(audioModels.size() - 1);
        Map<String, Object> params = new HashMap<>();
        params.put("objectIds", new String[]{model.getPostId()});
        params.put("tr", XichuangzhuApplication.getInstance().getFanjian().equals("2"));
        AVCloudApiUtils.rpcFunctionInBackground("getPostsByIds2", params, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> postList, AVException e) {
                if (postList == null) {
                    return;
                }
                for (LikePost post : postList) {
                    postMap.put(post.getObjectId(), post);
                }
                initPostInfo();
            }
        });
    }

    /**
     * Reports the session to the analytics agent and broadcasts ACTION_DESTROY_SCREEN each time
     * the screen comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        sendBroadcast(new Intent("ACTION_DESTROY_SCREEN"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Stops ticking, unregisters the receiver if it was registered and persists the playlist and
     * current position to preferences under fixed keys.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopUpdateSeekBarProgree();
        if (myAudioReceiver != null)
            unregisterReceiver(myAudioReceiver);
        SharedPreferenceUtils.save(this, audioModels, "AUDIO_PLAY_LIST");
        SharedParametersService.saveIntValue(this, "AUDIO_PLAY_POSITION", audioPlayer.getCurrPosition());
        L.i("AudioPlayActivity---Des");
    }

    /**
     * If no MainActivity exists, one is started after this screen finishes, so backing out does
     * not leave the app with nothing open.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!Utils.isExistMainActivity(this, MainActivity.class)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Public lookup of the current track's post; returns null when there is no current track or
     * postMap has no entry for its post id.
     */
    public LikePost getCurPost() {
        if (audioPlayer.getCurrAudio() == null)
            return null;
        final LikePost curPost = postMap.get(audioPlayer.getCurrAudio().getPostId());
        return curPost;
    }

    /**
     * Brief vertical pop on the heart, from 1.2 down to 1 over 200 ms.
     */
    private void likedAnim(View v) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(v, "scaleY", 1.2f, 1f);
        oa.setDuration(200);
        oa.start();
    }

    /**
     * Maps the player's broadcasts onto this screen's handlers; actions not matched below are
     * ignored.
     */
    private class MyAudioReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_OPT_MUSIC_PREPARED".equals(action)) {
                L.i("prep---p");
                onPrepared();
            } else if ("ACTION_OPT_MUSIC_BUFFERING".equals(action)) {
                int buffer = intent.getIntExtra("buffer", 0);
                onBuffer(buffer);
            } else if ("ACTION_OPT_MUSIC_ERROR".equals(action)) {
                ToastUtils.shortShowToast("播放错误,请检查网络");
                doNext();
            } else if ("ACTION_OPT_MUSIC_PLAYORPAUSE".equals(action)) {
                doPlayOrPause();
            } else if ("ACTION_OPT_MUSIC_ADD".equals(action)) {
                L.i("prep---add");
                if (adapter == null || viewPager == null)
                    return;
                apSize.setText(" （ " + audioModels.size() + " ）");
                adapter.notifyDataSetChanged();
                viewPager.getAdapter().notifyDataSetChanged();
                addPost();
            }
        }
    }

}
