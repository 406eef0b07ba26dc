/*
 * Builds the "my" tab: onCreateView inflates the layout, initCanvasView finds the widgets and
 * wires click handlers that mostly open other activities, and initViewData fills the header, VIP
 * badge, audio row and promo image from the current AVUser. onResume redraws that data, first
 * refreshing the user in the background when the shared Constant.needRefreshUser flag is set. The
 * night toggle saves its state, switches the app-wide night mode behind a fading screenshot
 * overlay, and makes the host MainActivity refresh its other fragments and rebuild its player. The
 * code casts its host to MainActivity throughout and reads that activity's unread counters count
 * and rongCount.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.RefreshCallback;

import com.daltetec.com.xichuangzhu.audios.AudioPlayActivity;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.books.BooksMoreActivity;
import com.daltetec.com.xichuangzhu.controls.ControlSplashActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AboutUsActivity;
import com.daltetec.com.xichuangzhu.me.AddRecmdActivity;
import com.daltetec.com.xichuangzhu.me.MyAttentionActivity;
import com.daltetec.com.xichuangzhu.me.MyCollectionActivity;
import com.daltetec.com.xichuangzhu.me.MyLikeActivity;
import com.daltetec.com.xichuangzhu.me.MyPoetryListActivity;
import com.daltetec.com.xichuangzhu.me.MyQuoteActivity;
import com.daltetec.com.xichuangzhu.me.ProduceCenterActivity;
import com.daltetec.com.xichuangzhu.me.SettingActivity;
import com.daltetec.com.xichuangzhu.me.UserInfoActivity;
import com.daltetec.com.xichuangzhu.model.XczUser;
import com.daltetec.com.xichuangzhu.plan.MyPlanActivity;
import com.daltetec.com.xichuangzhu.poetry.NotificationListAct;
import com.daltetec.com.xichuangzhu.qrcode.CustomScannerActivity;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.StatusBarUtil;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.MyWalletActivity;
import com.daltetec.com.xichuangzhu.vip.VipVoiceActivity;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.Date;

/**
 * Keeps only view references; user data is read again from AVUser.getCurrentUser() each time the
 * screen is drawn, so no user state is cached here.
 */
public class FragmentMy extends Fragment {

    private View view;
    /**
     * user_infolayout is visible only while logged in; audioplay is visible only while AudioPlayer
     * holds a non-empty list.
     */
    private RelativeLayout user_infolayout, audioplay;
    private RelativeLayout userLayout;
    private TextView userName;
    private TextView my_msg_count;
    private TextView userProfile;
    private ToggleButton nightModel;
    private ImageView controlsMode;
    private LinearLayout userRelative;
    private RelativeLayout downLoad;
    /**
     * loginLayout and mypageTxt swap visibility: loginLayout shows when logged out, mypageTxt when
     * logged in.
     */
    private TextView loginLayout,mypageTxt;
    private XCRoundRectImageView userAvatar;
    private ImageView uservip;
    /**
     * Promo image, shown only for a logged-in user who is not a premium VIP.
     */
    private ImageView vipFragIv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_my, container, false);
        // Widgets must be found before initViewData writes to them; reversing these two calls
        // would dereference null fields.
        initCanvasView(view);
        initViewData(AVUser.getCurrentUser());
        return view;

    }

    private void initCanvasView(View view) {

        userLayout = view.findViewById(R.id.user_layout);
        user_infolayout = view.findViewById(R.id.user_infolayout);
        loginLayout = view.findViewById(R.id.login_register);
        userRelative = view.findViewById(R.id.user_relative);
        mypageTxt = view.findViewById(R.id.mypage_txt);
        userAvatar = view.findViewById(R.id.user_avatar);
        vipFragIv = view.findViewById(R.id.vip_frag_icon);
        userName = view.findViewById(R.id.user_name);
        uservip = view.findViewById(R.id.user_vip);
        userProfile = view.findViewById(R.id.user_profile);
        downLoad = view.findViewById(R.id.my_download_btn);
        audioplay=view.findViewById(R.id.my_playLine);
        nightModel = view.findViewById(R.id.night_togg);
        // The initial checked state is set before the listener is attached, so this call does not
        // run changeNightModel or rewrite the preference.
        nightModel.setChecked(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES);
        nightModel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is stored as 1 or 0 under NIGHT_MODEL before the mode is applied.
                SharedParametersService.saveIntValue(getActivity(), "NIGHT_MODEL", isChecked ? 1 : 0);
                changeNightModel(isChecked);
            }
        });

        controlsMode = view.findViewById(R.id.controls_togg);
        my_msg_count = view.findViewById(R.id.my_msg_count);

        // These six views share listener, which picks the destination by view id and applies the
        // login rule.
        userLayout.setOnClickListener(listener);
        view.findViewById(R.id.my_page_info).setOnClickListener(listener);
        view.findViewById(R.id.my_create_btn).setOnClickListener(listener);
        view.findViewById(R.id.my_collection_btn).setOnClickListener(listener);
        view.findViewById(R.id.my_like_btn).setOnClickListener(listener);
        view.findViewById(R.id.my_plist_btn).setOnClickListener(listener);
        view.findViewById(R.id.my_settingline).setOnClickListener(listener);

        view.findViewById(R.id.my_attention_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyAttentionActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.my_msg_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotificationListAct.class);
                // Picks the notification tab: type 0 when MainActivity.count is positive,
                // otherwise type 1 when rongCount is positive; with both zero no type extra is
                // sent. Example: count 0, rongCount 3 gives type 1.
                if (((MainActivity) getActivity()).count > 0) {
                    intent.putExtra("type", 0);
                } else {
                    if (((MainActivity) getActivity()).rongCount > 0) {
                        intent.putExtra("type", 1);
                    }
                }
                // Records now as the read time, zeroes count and redraws the badge from rongCount
                // alone; with count 5 and rongCount 2 the badge then shows 2.
                SharedPreferenceUtils.save(getActivity(), new Date(), SharedPreferenceUtils.Key_MSG_READ_DATE);
                ((MainActivity) getActivity()).count = 0;
                ((MainActivity) getActivity()).showMyMsg(((MainActivity) getActivity()).count + ((MainActivity) getActivity()).rongCount);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.my_recommand_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddRecmdActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.about_us).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.market_us).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gotoLeaf();
            }
        });
        view.findViewById(R.id.my_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        view.findViewById(R.id.wallet_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wallet needs a user; with none the login screen opens instead.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), MyWalletActivity.class));
                }
            }
        });
        view.findViewById(R.id.vip_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开通vip中心
                ActivityRouterUtils.goVipActivity(getActivity(), false, 1);
            }
        });
        downLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //我的讲堂
                startActivity(new Intent(getActivity(), VipVoiceActivity.class));
            }
        });
        audioplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //音频播放列表
                startActivity(new Intent(getActivity(), AudioPlayActivity.class));
            }
        });
        view.findViewById(R.id.my_plan_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyPlanActivity.class));
            }
        });
        view.findViewById(R.id.my_setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });

        // On tablets the scan row is hidden, though its listener below is still attached.
        if (ScreenUtils.isTabletDevice(getActivity())) {
            view.findViewById(R.id.my_scanline).setVisibility(View.GONE);
        }
        view.findViewById(R.id.my_scanline).setOnClickListener(new View.OnClickListener() {  //扫码入口
            @Override
            public void onClick(View v) {
                // Utils.hasLogin gates the scanner; when it returns false nothing is started from
                // here.
                if (Utils.hasLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), CustomScannerActivity.class));
                }
            }
        });
        view.findViewById(R.id.my_post_btn).setOnClickListener(new View.OnClickListener() {  //内容生产
            @Override
            public void onClick(View v) {
                if (Utils.hasLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), ProduceCenterActivity.class));
                }
            }
        });
        view.findViewById(R.id.book_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.hasLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), BooksMoreActivity.class).putExtra("position", 2));
                }
            }
        });
        view.findViewById(R.id.settings_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ControlSplashActivity.class));
            }
        });

        // The first badge value is the sum of both MainActivity counters; showCount caps what is
        // displayed.
        showCount(((MainActivity) getActivity()).count + ((MainActivity) getActivity()).rongCount);
        vipFragIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouterUtils.goVipActivity(getContext(),false,1);
            }
        });
    }



    /**
     * Passes a fixed shop URL to Utils.gotoMarket.
     */
    private void gotoLeaf() {
        String openUrl = "http://shop.example";
        Utils.gotoMarket(getActivity(), openUrl);

    }

    private void initViewData(AVUser currentUser) {
        // A null audio list and an empty one both hide the playback row.
        if (AudioPlayer.getInstance().getAudioList() == null || AudioPlayer.getInstance().getAudioList().size() == 0) {
            audioplay.setVisibility(View.GONE);
        }else {
            audioplay.setVisibility(View.VISIBLE);
        }
        if (currentUser != null) {
            // Any exception while building or loading the avatar URL is swallowed, so the name,
            // badge and profile line are still filled in.
            try {
                ImageUtils.loadImage(Utils.getImgUrl(XczUser.getAvatarUrl(currentUser), 200), userAvatar);
            } catch (Exception e) {
            }
            // Badge rule: colored icon for a current VIP; gray icon for a non-VIP whose
            // membershipExpiredAt date is set; hidden when neither holds.
            if (Utils.isVip(currentUser)) {
                uservip.setVisibility(View.VISIBLE);
                uservip.setImageResource(R.drawable.xcz_vip);
            } else {
                if (AVUser.getCurrentUser().getDate("membershipExpiredAt") != null) {
                    uservip.setVisibility(View.VISIBLE);
                    uservip.setImageResource(R.drawable.xcz_vip_gray);
                } else {
                    uservip.setVisibility(View.GONE);
                }
            }
            userName.setText(currentUser.getUsername());
            // profileText receives the avatar URL only when an avatar file exists, its URL is
            // non-empty and it differs from the fixed default image URL.
            String profileText = "";
            if (currentUser.getAVFile("avatar") != null && !TextUtils.isEmpty(currentUser.getAVFile("avatar").getUrl()) && !"http://files.example/c3b740afe0edc90abe7e.png".equals(currentUser.getAVFile("avatar").getUrl())) {
                profileText = currentUser.getAVFile("avatar").getUrl();
            }
            // The desc text is shown only when desc is non-empty and profileText was set;
            // otherwise the fixed prompt text appears. Example: a user with a desc but the default
            // avatar sees the prompt.
            if (!TextUtils.isEmpty(currentUser.getString("desc")) && !TextUtils.isEmpty(profileText)) {
                userProfile.setText(currentUser.getString("desc"));
            } else {
                userProfile.setText("编辑个人信息");

            }
            user_infolayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            downLoad.setVisibility(View.VISIBLE);
            mypageTxt.setVisibility(View.VISIBLE);
        } else {
            // Logged out: the fixed default image is loaded with a 200-wide resize suffix appended
            // to its URL.
            ImageUtils.loadImage("http://files.example/c3b740afe0edc90abe7e.png" + "?imageView2/2/w/200", userAvatar);
            user_infolayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            // The download row is hidden while logged out and shown again by the logged-in branch.
            downLoad.setVisibility(View.GONE);
            mypageTxt.setVisibility(View.GONE);
        }
        // The selected state of controlsMode mirrors the controls_mode preference on every redraw.
        boolean isControls = SharedParametersService.getBooleanValue(getActivity(), "controls_mode");
        controlsMode.setSelected(isControls);
        // The promo shows for a logged-in non-premium user; a logged-out user or a premium VIP
        // gets it hidden.
        if(AVUser.getCurrentUser() != null && !Utils.isPremiumVip(AVUser.getCurrentUser())) {
            vipFragIv.setVisibility(View.VISIBLE);
            ImageUtils.loadImage("http://static.example/img/kt.jpg", vipFragIv);
        }else{
            vipFragIv.setVisibility(View.GONE);
        }
    }

    /**
     * Shared handler for the header and list rows. Every row needs a login except the settings
     * line; without a user the login screen opens instead.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        // destActivityClass stays null for any id the switch does not list.
        public void onClick(View v) {
            boolean needLogin = true;
            Class destActivityClass = null;
            switch (v.getId()) {
                case R.id.user_layout:
                case R.id.my_page_info:
                    destActivityClass = UserInfoActivity.class;
                    break;
                case R.id.my_collection_btn:
                    destActivityClass = MyCollectionActivity.class;
                    break;
                case R.id.my_like_btn:
                    destActivityClass = MyLikeActivity.class;
                    break;
                case R.id.my_plist_btn:
                    destActivityClass = MyPoetryListActivity.class;
                    break;
                case R.id.my_create_btn:
                    destActivityClass = MyQuoteActivity.class;
                    break;
                case R.id.my_settingline:
                    needLogin = false;
                    destActivityClass = SettingActivity.class;
                    break;

            }
            // Only the settings row skips the login check; every other row opens LoginActivity
            // while no user is signed in.
            if (!needLogin || AVUser.getCurrentUser() != null) {
                startActivity(new Intent(getActivity(), destActivityClass));
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }

        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the request so the refresh runs once per set; the redraw
        // waits for the callback, and with no current user nothing is redrawn on this path.
        if (Constant.needRefreshUser) {
            Constant.needRefreshUser = false;
            if (AVUser.getCurrentUser() != null) {
                AVCloudApiUtils.refreshInBackground(AVUser.getCurrentUser(), new RefreshCallback<AVObject>() {
                    @Override
                    public void done(AVObject avObject, AVException avException) {
                        // The callback redraws whether or not avException is set, using whatever
                        // user data is current at that moment.
                        initViewData(AVUser.getCurrentUser());
                    }
                });
            }
        } else {
            // Without a refresh the screen is redrawn at once, and userRelative is shown only for
            // a logged-in user.
            if (AVUser.getCurrentUser() == null) {
                initViewData(AVUser.getCurrentUser());
                userRelative.setVisibility(View.GONE);
            } else {
                userRelative.setVisibility(View.VISIBLE);
                initViewData(AVUser.getCurrentUser());
            }
        }
    }

    public void showCount(int count) {
        // The null check covers calls made before initCanvasView has found the badge view.
        if (my_msg_count == null) return;
        // Examples: 150 shows "99+", 42 shows "42", and 0 or a negative value hides the badge.
        if (count >= 100) {
            my_msg_count.setText("99+");
            my_msg_count.setVisibility(View.VISIBLE);
        } else if (count < 100 && count > 0) {
            my_msg_count.setText("" + count);
            my_msg_count.setVisibility(View.VISIBLE);
        } else {
            my_msg_count.setVisibility(View.GONE);
        }
    }


    //夜间模式
    private void changeNightModel(final boolean nightModel) {
        try {

            // Every step below sits inside the try; an exception, such as a failed cast or a null
            // fragment field on the activity, is printed and the remaining steps are skipped.
            final MainActivity mainActivity = (MainActivity) getActivity();
            // The screenshot overlay is added before the mode changes, so the old look fades out
            // over the new one.
            showAnimation();
            // The process-wide default mode is set first; the activity then gets the same mode
            // through setDayNightMode.
            AppCompatDelegate.setDefaultNightMode(nightModel ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
            if (nightModel) {
                mainActivity.setDayNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                mainActivity.setDayNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            // Night mode uses the dark status bar style and day mode the light one.
            if (nightModel) {
                StatusBarUtil.StatusBarDarkMode(getActivity());
            } else {
                StatusBarUtil.setStatusBarLightMode(getActivity());
            }
            // The three sibling fragments reload their data before the application recreates its
            // activities.
            mainActivity.fragmentExcerpt.refreshData();
            mainActivity.topicFr.refreshData();
            mainActivity.libraryFr.refreshData();
            XichuangzhuApplication.getInstance().recreateActs();
            // The player is destroyed and rebuilt; the floating player is shown again only if
            // AudioPlayer reports it is still playing.
            mainActivity.destroyPlayer();
            mainActivity.initPlayer();
            if (AudioPlayer.getInstance().isPlaying()){
                mainActivity.showFloatPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showAnimation() {
        // The whole window, status area included, is captured through the decor view.
        Window window = getActivity().getWindow();
        final View decorView = window.getDecorView();
        Bitmap bitmap = getCacheBitmapFromView(decorView);
        // The overlay is added only when the decor view is a ViewGroup and capture gave a bitmap;
        // otherwise the mode switches with no fade.
        if (decorView instanceof ViewGroup && bitmap != null) {
            final View view = new View(getActivity());
            view.setBackground(new BitmapDrawable(getResources(), bitmap));
            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ((ViewGroup) decorView).addView(view, layoutParam);
            // Fades the overlay from fully opaque to invisible over 300 ms; the end listener then
            // removes it, and without that removal the frozen image would stay on top of the
            // window.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            objectAnimator.setDuration(300);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    //清除已经生成的view
                    ((ViewGroup) decorView).removeView(view);
                }
            });
            objectAnimator.start();
        }
    }

    /**
     * Copies the drawing cache with createBitmap so the result is independent of the cache, which
     * is then disabled; returns null when no cache could be built.
     */
    private Bitmap getCacheBitmapFromView(View view) {
        final boolean drawingCacheEnabled = true;
        view.setDrawingCacheEnabled(drawingCacheEnabled);
        view.buildDrawingCache(drawingCacheEnabled);
        final Bitmap drawingCache = view.getDrawingCache();
        Bitmap bitmap;
        if (drawingCache != null) {
            bitmap = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
        } else {
            bitmap = null;
        }
        return bitmap;
    }


}
