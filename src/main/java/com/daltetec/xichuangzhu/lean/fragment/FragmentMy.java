/*
 * Builds the account tab: it shows the signed-in user's avatar, name, description and membership
 * badge, or a sign-in prompt when nobody is signed in, and sends taps to the account screens.
 * initViewData fills the header from AVUser.getCurrentUser() when the view is created and again on
 * each resume. After Constant.hasUpdateAvatar is set, the user is first refreshed from the server
 * so the new avatar appears. The night toggle saves its state under NIGHT_MODEL, switches the
 * app-wide night mode, fades out a snapshot of the old look and asks two fragments held by
 * MainActivity to reload. showCount sets the unread-message badge for callers outside this class.
 */
package com.daltetec.xichuangzhu.lean.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RefreshCallback;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.daltetec.xichuangzhu.lean.MainActivity;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.me.AboutUsActivity;
import com.daltetec.xichuangzhu.lean.me.MoreAppActivity;
import com.daltetec.xichuangzhu.lean.me.MyAttentionActivity;
import com.daltetec.xichuangzhu.lean.me.MyCollectionActivity;
import com.daltetec.xichuangzhu.lean.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.lean.me.MyPListActivity;
import com.daltetec.xichuangzhu.lean.me.MyQuoteActivity;
import com.daltetec.xichuangzhu.lean.me.RecmdsListActivity;
import com.daltetec.xichuangzhu.lean.me.SettingActivity;
import com.daltetec.xichuangzhu.lean.me.UserInfoActivity;
import com.daltetec.xichuangzhu.lean.poetry.NotificationListAct;
import com.daltetec.xichuangzhu.lean.utils.Constant;
import com.daltetec.xichuangzhu.lean.utils.ImageUtils;
import com.daltetec.xichuangzhu.lean.utils.SharedPreferenceUtils;
import com.daltetec.xichuangzhu.lean.utils.StatusBarUtil;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.daltetec.xichuangzhu.lean.vip.VipIntroduceActivity;
import com.daltetec.xichuangzhu.lean.widget.XCRoundRectImageView;

import java.util.Date;

/**
 * Description: 我的
 */
public class FragmentMy extends Fragment {

    /**
     * Unread-message badge. It stays null until onCreateView runs, which is why showCount checks
     * it first.
     */
    private TextView my_msg_count;
    private TextView userProfile, userName;
    /**
     * Sign-in prompt, shown in place of userLayout when no user is signed in; initViewData always
     * sets the two to opposite visibility.
     */
    private TextView loginLayout;
    private XCRoundRectImageView userAvatar;
    private RelativeLayout userLayout;
    /**
     * Membership badge image, set in one of three states by initViewData.
     */
    private ImageView uservip;
    private ToggleButton nightModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my, container, false);
        // Views must be bound before initViewData, which writes into them.
        initCanvasView(view);
        // The header is filled again in onResume, so on first display it is filled twice.
        initViewData(AVUser.getCurrentUser());
        return view;
    }


    private void initCanvasView(View view) {

        userLayout = (RelativeLayout) view.findViewById(R.id.user_layout);
        loginLayout = (TextView) view.findViewById(R.id.login_register);
        userAvatar = (XCRoundRectImageView) view.findViewById(R.id.user_avatar);
        userName = (TextView) view.findViewById(R.id.user_name);
        uservip = (ImageView) view.findViewById(R.id.user_vip);
        userProfile = (TextView) view.findViewById(R.id.user_profile);

        nightModel = (ToggleButton) view.findViewById(R.id.night_togg);
        // A stored value of 1 means night mode is on; any other value shows the toggle as off.
        int mode = SharedParametersService.getIntValue(getActivity(), "NIGHT_MODEL");
        // The state is restored before the listener is attached, so setting it here does not
        // trigger changeNightModel.
        nightModel.setChecked(mode == 1);
        nightModel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The choice is saved before the mode is switched, so it persists even if the
                // switch fails: 1 for on, 0 for off.
                SharedParametersService.saveIntValue(getActivity(), "NIGHT_MODEL", b ? 1 : 0);
                changeNightModel(b);
            }
        });
        my_msg_count = (TextView) view.findViewById(R.id.my_msg_count);
        // These ids share the listener below, which decides per id whether the user must be signed
        // in.
        view.findViewById(R.id.my_page_info).setOnClickListener(listener);
        view.findViewById(R.id.my_home_page_btn).setOnClickListener(listener);
        view.findViewById(R.id.my_create_btn).setOnClickListener(listener);
        view.findViewById(R.id.my_plist_btn).setOnClickListener(listener);
        view.findViewById(R.id.my_collection_btn).setOnClickListener(listener);
        view.findViewById(R.id.my_recommand_btn).setOnClickListener(listener);
        view.findViewById(R.id.my_attention_btn).setOnClickListener(listener);
        view.findViewById(R.id.my_setting).setOnClickListener(listener);
        view.findViewById(R.id.my_msg_btn).setOnClickListener(listener);
        // The about, more-apps and store entries open without a sign-in check.
        view.findViewById(R.id.about_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
            }
        });
        view.findViewById(R.id.my_app_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MoreAppActivity.class));
            }
        });
        view.findViewById(R.id.market_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoLeaf();
            }
        });
        view.findViewById(R.id.vip_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The membership page needs a signed-in user; otherwise the sign-in screen opens
                // instead.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), VipIntroduceActivity.class));
                }
            }
        });
    }

    /**
     * Hands the fixed store address to Utils.gotoMarket, with the hosting activity as context.
     */
    private void gotoLeaf() {
        String h5Url = "https://shop.example/v2/showcase/homepage?alias=store";
        Utils.gotoMarket(getActivity(), h5Url);
    }

    /**
     * Fills the header from the given user, or puts it in the signed-out state when user is null.
     */
    private void initViewData(AVUser user) {
        // Size suffix added to the avatar URL. A width of 120 gives "?imageView2/2/w/120". Before
        // layout getWidth() returns 0, so no suffix is added and the full image is requested.
        int avatarWidth = userAvatar.getWidth();
        String op = avatarWidth > 0 ? "?imageView2/2/w/" + String.valueOf(avatarWidth) : "";
        if (user != null) {
            // Any exception while reading the avatar file or starting the image load is swallowed,
            // so the rest of the header is still filled.
            try {
                // A user without an avatar file gets the same default image as the signed-out
                // state.
                if (user.getAVFile("avatar") == null) {
                    ImageUtils.loadImage("http://files.example/c3b740afe0edc90abe7e.png" + op, userAvatar);
                } else {
                    ImageUtils.loadImage(user.getAVFile("avatar").getUrl() + op, userAvatar);
                }
            } catch (Exception e) {
            }

            // A current member gets the colored badge. A user with a membershipExpiredAt date but
            // no current membership gets the gray one. Everyone else gets no badge.
            if (Utils.isVip(user)) {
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
            userName.setText(user.getUsername());
            // An empty or missing desc leaves userProfile's existing text as it is, for example
            // the layout default or text set on an earlier call.
            if (!TextUtils.isEmpty(user.getString("desc"))) {
                userProfile.setText(user.getString("desc"));
            }
            userLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        } else {
            // Signed out: default avatar and sign-in prompt, with the user block hidden.
            ImageUtils.loadImage("http://files.example/c3b740afe0edc90abe7e.png" + op, userAvatar);
            userLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set elsewhere after the avatar changes. It is cleared here so the server
        // refresh runs once per change.
        if (Constant.hasUpdateAvatar) {
            Constant.hasUpdateAvatar = false;
            // When no user is signed in, the header is not redrawn on this resume.
            if (AVUser.getCurrentUser() != null) {
                // The local user object may still hold the old avatar file, so it is reloaded
                // first. The header is redrawn in the callback whether or not e reports an error.
                AVUser.getCurrentUser().refreshInBackground(new RefreshCallback<AVObject>() {
                    @Override
                    public void done(AVObject avObject, AVException e) {
                        initViewData(AVUser.getCurrentUser());
                    }
                });
            }
        } else {
            initViewData(AVUser.getCurrentUser());
        }
    }


    /**
     * A count of 100 or more shows a dots placeholder. A count from 1 to 99 shows the number, for
     * example 7 shows "7". Zero or a negative count hides the badge.
     */
    public void showCount(int msgCount) {
        if (my_msg_count == null) return;
        if (msgCount >= 100) {
            my_msg_count.setText("···");
            my_msg_count.setVisibility(View.VISIBLE);
        } else if (msgCount < 100 && msgCount > 0) {
            my_msg_count.setText(msgCount + "");
            my_msg_count.setVisibility(View.VISIBLE);
        } else {
            my_msg_count.setVisibility(View.GONE);
        }
    }

    /**
     * Shared click handler: it maps the view id to a target activity and sends signed-out users to
     * the sign-in screen unless isNeedLogin is cleared for that id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Class clazz = null;
            boolean isNeedLogin = true; //默认进入都是需要登陆的，未登陆的跳入登陆界面，所以将isNeedLogin置为true,下面case需要重新设置
            switch (view.getId()) {
                case R.id.my_home_page_btn:
                    clazz = MyHomePageActivity.class;
                    break;
                case R.id.my_page_info:
                    clazz = UserInfoActivity.class;
                    break;
                case R.id.my_create_btn:
                    clazz = MyQuoteActivity.class;
                    break;
                case R.id.my_plist_btn:
                    clazz = MyPListActivity.class;
                    break;
                case R.id.my_feedback_btn:
                    // Feedback opens its own thread screen and returns before the sign-in check,
                    // so it works when signed out.
                    new FeedbackAgent(getContext()).startDefaultThreadActivity();
                    return;

                case R.id.my_collection_btn:
                    clazz = MyCollectionActivity.class;
                    break;
                case R.id.my_setting:
                    clazz = SettingActivity.class;
                    //设置页不需要登陆
                    isNeedLogin = false;
                    break;
                case R.id.my_recommand_btn:
                    clazz = RecmdsListActivity.class;
                    break;
                case R.id.my_attention_btn:
                    clazz = MyAttentionActivity.class;
                    break;
                case R.id.my_msg_btn:
                    // The read time is saved and the badge reset before the sign-in check, so both
                    // also happen when a signed-out user is redirected to sign in.
                    clazz = NotificationListAct.class;
                    //记录读取通知消息的时间点
                    SharedPreferenceUtils.save(getActivity(),
                            new Date(), SharedPreferenceUtils.Key_MSG_READ_DATE);
                    //确保FragmentMy在MainActivity中
                    ((MainActivity) getActivity()).showMyMsg(0);
                    break;
            }
            // Only targets that keep isNeedLogin true are redirected; the settings page opens
            // signed out.
            if (isNeedLogin && AVUser.getCurrentUser() == null) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                return;
            }
            startActivity(new Intent(getActivity(), clazz));
        }
    };

    /**
     * Applies the chosen mode. It starts the fade first, while the screen still shows the old
     * colors. Then it switches the default night mode, tells MainActivity, sets the status bar
     * style and reloads the excerpt and library fragments. Any exception, such as a host that is
     * not MainActivity, is printed and ignored, possibly after part of the switch has been
     * applied.
     */
    private void changeNightModel(boolean checked) {
        try {
            MainActivity ctx = ((MainActivity) getActivity());
            // The snapshot must be taken before setDefaultNightMode changes the colors, or the
            // fade would show the new look.
            showAnimation();
            AppCompatDelegate.setDefaultNightMode(checked ?
                    AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
            if (checked) ctx.setDayNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            else ctx.setDayNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            if (checked) StatusBarUtil.StatusBarDarkMode(getActivity());
            else StatusBarUtil.setStatusBarLightMode(getActivity());

            ((MainActivity) getActivity()).fragmentExcerpt.refreshData();
            ((MainActivity) getActivity()).libraryFr.refreshData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Covers the window with a full-size view painted with a snapshot of it and fades that view
     * from opaque to transparent over 300 ms, so the mode change looks like a cross-fade. Nothing
     * happens when the decor view is not a ViewGroup or no snapshot is available.
     */
    private void showAnimation() {
        final View decorView = getActivity().getWindow().getDecorView();
        Bitmap cacheBitmap = getCacheBitmapFromView(decorView);
        if (decorView instanceof ViewGroup && cacheBitmap != null) {
            final View view = new View(getActivity());
            view.setBackground(new BitmapDrawable(getResources(), cacheBitmap));
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) decorView).addView(view, layoutParams);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            objectAnimator.setDuration(300);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The overlay is removed when the fade ends; otherwise the invisible view
                    // would stay on top of the window.
                    super.onAnimationEnd(animation);
                    ((ViewGroup) decorView).removeView(view);
                }
            });
            objectAnimator.start();
        }
    }


    /**
     * 获取 View 的截屏，无缓存时返回 null
     */
    private Bitmap getCacheBitmapFromView(View view) {
        // Turns the drawing cache on, builds it and returns a bitmap made from it, or null when
        // the view produced no cache.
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
