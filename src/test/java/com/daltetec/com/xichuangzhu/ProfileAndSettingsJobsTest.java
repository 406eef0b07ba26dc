/*
 * Runs end-to-end Robolectric tests of jobs reached from the Me tab against a LeanCloud stub
 * server started once for the class, with each test starting logged out. Shared helpers from
 * AccountJobsTest and Screens create users, log in, open screens from the Me tab, follow the next
 * started activity and poll conditions with waitFor. A test clicks rows, dialog items or menu
 * entries, then checks one of four things: the class of the activity started next, values in
 * SharedParametersService, the latest toast, or user fields read back through stored(user).
 * Accounts are keyed by distinct phone numbers, so tests that create a user do not collide.
 */
package com.daltetec.com.xichuangzhu;

import static com.daltetec.com.xichuangzhu.AccountJobsTest.confirm;
import static com.daltetec.com.xichuangzhu.AccountJobsTest.dialogMessage;
import static com.daltetec.com.xichuangzhu.AccountJobsTest.follow;
import static com.daltetec.com.xichuangzhu.Screens.login;
import static com.daltetec.com.xichuangzhu.AccountJobsTest.newUser;
import static com.daltetec.com.xichuangzhu.AccountJobsTest.stored;
import static com.daltetec.com.xichuangzhu.AccountJobsTest.tapOnMe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.controls.ControlSplashActivity;
import com.daltetec.com.xichuangzhu.controls.ControlsCenterActivity;
import com.daltetec.com.xichuangzhu.controls.ControlsPwdActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AboutUsActivity;
import com.daltetec.com.xichuangzhu.me.ChangePhonePwdActivity;
import com.daltetec.com.xichuangzhu.me.CropActivity;
import com.daltetec.com.xichuangzhu.me.DataManageActivity;
import com.daltetec.com.xichuangzhu.me.EditUserInfoActivity;
import com.daltetec.com.xichuangzhu.me.MyAttentionActivity;
import com.daltetec.com.xichuangzhu.me.OtherStateActivity;
import com.daltetec.com.xichuangzhu.me.PermissionManageActivity;
import com.daltetec.com.xichuangzhu.me.PhoneStateActivity;
import com.daltetec.com.xichuangzhu.me.PrivacySettingsActivity;
import com.daltetec.com.xichuangzhu.me.SettingActivity;
import com.daltetec.com.xichuangzhu.me.SwitchFontStyleActivity;
import com.daltetec.com.xichuangzhu.me.SwitchFontTypeActivity;
import com.daltetec.com.xichuangzhu.me.UserInfoActivity;
import com.daltetec.com.xichuangzhu.me.WalletAndRecordActivity;
import com.daltetec.com.xichuangzhu.me.WidgetSettingActivity;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.poetry.ExcerptCategoryActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryBgActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.screen.ScreenSettingActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import cn.leancloud.AVUser;
import stubs.leancloud.LeanCloudServer;

/** Profile, settings, privacy, data, widget, about and parental-control jobs from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndSettingsJobsTest {

    /**
     * Starts the stub backend once, before any test in the class talks to it.
     */
    @BeforeClass
    public static void startBackend() {
        LeanCloudServer.start();
    }

    /**
     * Clears any session left by an earlier test; tests that need an account call login
     * themselves.
     */
    @Before
    public void loggedOut() {
        AVUser.logOut();
    }

    /** Taps the entry of the showing menu dialog (MenuDialog) that reads text. */
    static void tapMenu(String text) {
        // One-element array because the lambda passed to waitFor cannot assign a local variable.
        // waitFor keeps polling until some showing dialog holds a tv_menu TextView with exactly
        // this text.
        View[] entry = new View[1];
        Screens.waitFor("the menu entry " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && (entry[0] = find(d.getWindow().getDecorView(), text)) != null) {
                    return true;
                }
            }
            return false;
        });
        View v = entry[0];
        // findViewById searches a view and its descendants, so the first ancestor containing a
        // menu_root is the found entry's own row. The click goes to that row's menu_root rather
        // than to the label.
        while (v.findViewById(R.id.menu_root) == null) {
            v = (View) v.getParent();
        }
        v.findViewById(R.id.menu_root).performClick();
    }

    private static View find(View root, String text) {
        // Matches only TextViews with id tv_menu whose text equals the wanted text exactly;
        // callers treat a null result as not yet shown.
        return Screens.first(root, v -> v instanceof TextView && v.getId() == R.id.tv_menu && text.equals(((TextView) v).getText().toString()));
    }

    private static UserInfoActivity profile(String phone) {
        // Logs in, opens the profile from the Me tab's user_layout row, and returns only once
        // name_tip has text, so later clicks act on a loaded screen.
        login(phone);
        UserInfoActivity info = tapOnMe(R.id.user_layout, UserInfoActivity.class);
        Screens.waitFor("the yearly allowance", () -> ((TextView) info.findViewById(R.id.name_tip)).getText().length() > 0);
        return info;
    }

    @Test
    public void profileNicknameAndSignatureChangeThroughTheirEditors() {
        Map<String, Object> user = newUser("13900000021");
        UserInfoActivity info = profile("13900000021");
        info.findViewById(R.id.my_nickname_btn).performClick();
        // The nickname and signature rows open the same editor class, and action_text saves.
        // Waiting for the editor to finish means the save has returned before the next row is
        // used.
        EditUserInfoActivity name = follow(info, EditUserInfoActivity.class);
        ((EditText) name.findViewById(R.id.et_user_info)).setText("听雨轩主");
        name.findViewById(R.id.action_text).performClick();
        Screens.waitFor("the new name", name::isFinishing);
        info.findViewById(R.id.my_profile_btn).performClick();
        EditUserInfoActivity desc = follow(info, EditUserInfoActivity.class);
        ((EditText) desc.findViewById(R.id.et_user_info)).setText("小楼一夜听春雨");
        desc.findViewById(R.id.action_text).performClick();
        Screens.waitFor("the new signature", desc::isFinishing);
        // Both fields are read back only after both edits, so the second save must not overwrite
        // the first.
        assertEquals("听雨轩主", stored(user).get("username"));
        assertEquals("小楼一夜听春雨", stored(user).get("desc"));
    }

    @Test
    public void anAvatarFromTheGalleryIsCroppedUploadedAndSet() throws Exception {
        Map<String, Object> user = newUser("13900000022");
        UserInfoActivity info = profile("13900000022");
        info.findViewById(R.id.user_avatar).performClick();
        tapMenu(info.getString(R.string.pic_gallary));
        // The gallery result carries the picture as a "url" extra, and the profile then starts
        // CropActivity for a result.
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("url", "http://127.0.0.1/img/pic.png"));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // CropActivity never runs here, so the test writes an 8x8 JPEG at its outputFile. mkdirs
        // first, because FileOutputStream fails when the directory is missing.
        new File(CropActivity.outputFile).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(CropActivity.outputFile)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The label includes the latest toast, so a timeout shows what was displayed instead of
        // 审核通过.
        Screens.waitFor("the new avatar " + ShadowToast.getTextOfLatestToast(), () -> "审核通过".equals(ShadowToast.getTextOfLatestToast()));
        Map<?, ?> avatar = (Map<?, ?>) stored(user).get("avatar");
        assertTrue(String.valueOf(avatar.get("url")).length() > 0);
        // After upload the stored avatar has a non-empty url and avatarReviewState is 0.
        assertEquals(0, ((Number) stored(user).get("avatarReviewState")).intValue());
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        login("13800000003");
        SettingActivity settings = tapOnMe(R.id.my_settingline, SettingActivity.class);
        // Each row pairs a clicked view id with the activity class expected to start. Three rows
        // lead to SwitchFontTypeActivity and two to SwitchFontStyleActivity, so only the target
        // class is checked. Each getNextStartedActivity call consumes one intent, so every row
        // reads the intent from its own click.
        Object[][] rows = {
                {R.id.my_edit_btn, UserInfoActivity.class}, {R.id.my_info_btn, ChangePhonePwdActivity.class},
                {R.id.my_msg_btn, PrivacySettingsActivity.class}, {R.id.my_switch_btn, SwitchFontTypeActivity.class},
                {R.id.my_trans_btn, SwitchFontTypeActivity.class}, {R.id.my_cate_btn, SwitchFontTypeActivity.class},
                {R.id.my_bg_btn, PoetryBgActivity.class}, {R.id.my_font_btn, SwitchFontStyleActivity.class},
                {R.id.my_pfont_btn, SwitchFontStyleActivity.class}, {R.id.my_quote_limit, ExcerptCategoryActivity.class},
                {R.id.my_widget_btn, WidgetSettingActivity.class}, {R.id.my_screen_btn, ScreenSettingActivity.class}};
        for (Object[] row : rows) {
            settings.findViewById((Integer) row[0]).performClick();
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void theTwoTogglesSaveTheirChoice() {
        // Needs no login, because both toggles only write local preferences.
        SettingActivity settings = tapOnMe(R.id.my_settingline, SettingActivity.class);
        settings.findViewById(R.id.coll_togg).performClick();
        assertEquals(1, SharedParametersService.getIntValue(settings, "COLLECT_MODEL"));
        settings.findViewById(R.id.daily_togg).performClick();
        // The default true means a missing daily_notify key would fail the check, so the click
        // must have stored false.
        assertFalse(SharedParametersService.getBooleanValue(settings, "daily_notify", true));
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingTheCacheAndLoggingOut() {
        login("13800000003");
        SettingActivity settings = tapOnMe(R.id.my_settingline, SettingActivity.class);
        settings.findViewById(R.id.my_clear_btn).performClick();
        // Clearing runs asynchronously, so waitFor polls until the size label reads 0.0M.
        Screens.waitFor("the cleared cache", () -> "0.0M".equals(((TextView) settings.findViewById(R.id.tv_cache_size)).getText().toString()));
        settings.findViewById(R.id.my_logout_btn).performClick();
        // Logout first asks a question whose message must equal the login_out_sure string; only
        // after confirm does it open LoginActivity and clear the current user.
        assertEquals(settings.getString(R.string.login_out_sure), dialogMessage("the logout question"));
        confirm();
        follow(settings, LoginActivity.class);
        assertNull(AVUser.getCurrentUser());
    }

    @Test
    public void privacyRowsShowAndSaveEachLevel() {
        // Only followeePrivacy is given as 1 and shows as 朋友, while chatPrivacy, not given, shows
        // 公开. Choosing item 2 shows 关闭 at once and is saved as 2 in the background.
        Map<String, Object> user = newUser("13900000023", "followeePrivacy", 1);
        login("13900000023");
        PrivacySettingsActivity privacy = privacyScreen();
        assertEquals("朋友", ((TextView) privacy.findViewById(R.id.attention_privacy_tv)).getText().toString());
        assertEquals("公开", ((TextView) privacy.findViewById(R.id.chat_privacy_tv)).getText().toString());
        privacy.findViewById(R.id.chat_privacy_line).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(2);
        assertEquals("关闭", ((TextView) privacy.findViewById(R.id.chat_privacy_tv)).getText().toString());
        Screens.waitFor("the saved level", () -> Integer.valueOf(2).equals(number(stored(user).get("chatPrivacy"))));
    }

    /** Me → 设置 → 隐私设置. */
    private static PrivacySettingsActivity privacyScreen() {
        // Opens the Me tab's settings, then the my_msg_btn row, and returns the privacy screen it
        // starts.
        SettingActivity settings = tapOnMe(R.id.my_settingline, SettingActivity.class);
        settings.findViewById(R.id.my_msg_btn).performClick();
        return follow(settings, PrivacySettingsActivity.class);
    }

    private static Integer number(Object o) {
        // Gives null for a missing or non-numeric value, so the waitFor above keeps polling until
        // a number arrives.
        return o instanceof Number ? ((Number) o).intValue() : null;
    }

    @Test
    public void dataAndPermissionScreensOpenFromPrivacy() {
        login("13800000003");
        PrivacySettingsActivity privacy = privacyScreen();
        privacy.findViewById(R.id.data_manage).performClick();
        DataManageActivity data = follow(privacy, DataManageActivity.class);
        // Every row of the data screen is checked against the activity it starts, using the same
        // consume-one-intent pattern as the settings rows.
        Object[][] rows = {{R.id.my_info_btn, UserInfoActivity.class}, {R.id.my_account_info, ChangePhonePwdActivity.class},
                {R.id.my_wallet_btn, WalletAndRecordActivity.class}, {R.id.my_phone_btn, PhoneStateActivity.class},
                {R.id.my_relation_btn, MyAttentionActivity.class}, {R.id.my_other_btn, OtherStateActivity.class}};
        for (Object[] row : rows) {
            data.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(data).getNextStartedActivity().getComponent().getClassName());
        }
        privacy.findViewById(R.id.permission_manage).performClick();
        PermissionManageActivity permissions = follow(privacy, PermissionManageActivity.class);
        // The permission button opens the system's application details settings, with a package:
        // URI built from the app's package name.
        permissions.findViewById(R.id.permission_go).performClick();
        Intent details = shadowOf(permissions).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:" + permissions.getPackageName(), details.getDataString());
    }

    @Test
    public void theProfileRowOpensWithoutCrashAfterAPasswordChangeSignsOut() {
        newUser("13900000201");
        login("13900000201");
        PrivacySettingsActivity privacy = privacyScreen();
        privacy.findViewById(R.id.data_manage).performClick();
        DataManageActivity data = follow(privacy, DataManageActivity.class);
        data.findViewById(R.id.my_account_info).performClick();
        ChangePhonePwdActivity account = follow(data, ChangePhonePwdActivity.class);
        // The password change signs the user out and opens LoginActivity, so no current user
        // remains.
        AccountJobsTest.changePassword(account);
        LoginActivity loginScreen = follow(account, LoginActivity.class);
        assertNull(AVUser.getCurrentUser());
        // Back from the login screen lands on the data screen again, whose profile row is still there.
        loginScreen.onBackPressed();
        assertTrue(loginScreen.isFinishing());
        data.findViewById(R.id.my_info_btn).performClick();
        UserInfoActivity info = follow(data, UserInfoActivity.class);
        assertFalse(Screens.visibleTexts(info.getWindow().getDecorView()).contains("用户13900000201"));
    }

    @Test
    public void widgetSettingsSaveTheBackground() {
        // Needs no login; the widget background is a local preference.
        SettingActivity settings = tapOnMe(R.id.my_settingline, SettingActivity.class);
        settings.findViewById(R.id.my_widget_btn).performClick();
        WidgetSettingActivity widget = follow(settings, WidgetSettingActivity.class);
        widget.findViewById(R.id.wid_bg).performClick();
        // Dialog item 2 stores 2 under WIDGETBG and labels the row 白背景.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(2, SharedParametersService.getIntValue(widget, "WIDGETBG"));
        assertEquals("白背景", ((TextView) widget.findViewById(R.id.bg_txt)).getText().toString());
    }

    @Test
    public void aboutPagesOpenThePolicies() {
        AboutUsActivity about = tapOnMe(R.id.about_us, AboutUsActivity.class);
        // The privacy and terms rows both open a page whose address is passed as the "url" extra.
        // The first is followed into BaiKeAct, while the second is only read from the started
        // intent.
        about.findViewById(R.id.my_private_btn).performClick();
        BaiKeAct page = follow(about, BaiKeAct.class);
        assertEquals("http://www.vendor.example/privacy/privacy-shici.html", page.getIntent().getStringExtra("url"));
        about.findViewById(R.id.my_items_btn).performClick();
        assertEquals("http://www.vendor.example/privacy/terms-shici.html",
                shadowOf(about).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void feedbackFromAboutIsPostedToTheFeedbackChannel() {
        login("13800000001");
        AboutUsActivity about = tapOnMe(R.id.about_us, AboutUsActivity.class);
        about.findViewById(R.id.my_feedback_btn).performClick();
        NormalWriteActivity write = follow(about, NormalWriteActivity.class);
        // Opened as feedback, the writing screen hides the poem-detail block.
        assertEquals(View.GONE, write.findViewById(R.id.poetry_detail_layout).getVisibility());
        Map<String, Object> post = CommunityJobsTest.publish(write, "盼有词牌索引");
        // publish returns the stored post; its channel pointer must carry LikePost.FEED_BACK as
        // objectId.
        assertEquals(LikePost.FEED_BACK, ((Map<?, ?>) post.get("channel")).get("objectId"));
    }

    /** The controls screen's toggles show the flags it stored when it opens again. */
    @Test
    public void theControlsTogglesShowTheStoredFlags() {
        // One instance flips chat_togg, then a fresh instance must read it back as checked. This
        // shows the flag outlives the first screen, while channel_togg stays off.
        Robolectric.buildActivity(ControlsCenterActivity.class).setup().get().findViewById(R.id.chat_togg).performClick();
        ControlsCenterActivity again = Robolectric.buildActivity(ControlsCenterActivity.class).setup().get();
        assertTrue(((ToggleButton) again.findViewById(R.id.chat_togg)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.channel_togg)).isChecked());
    }

    private static ControlsPwdActivity typePin(Activity from, String pin) {
        // Follows the PIN screen started by from and types the digits. The tests check the
        // resulting toast right after setText with no other action.
        ControlsPwdActivity screen = follow(from, ControlsPwdActivity.class);
        ((EditText) screen.findViewById(R.id.pwd_edit)).setText(pin);
        return screen;
    }

    @Test
    public void parentalControlPinIsSetConfirmedCheckedAndTurnedOff() {
        ControlSplashActivity splash = tapOnMe(R.id.settings_line, ControlSplashActivity.class);
        splash.findViewById(R.id.c_action).performClick();
        // Setting a PIN takes two screens: the first entry opens a second screen for confirmation.
        // A mismatch such as 1243 against 1234 shows 密码不一致, and retyping 1234 on the same screen
        // shows 设置成功 and sets controls_mode.
        ControlsPwdActivity first = typePin(splash, "1234");
        ControlsPwdActivity confirmPin = typePin(first, "1243");
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) confirmPin.findViewById(R.id.pwd_edit)).setText("1234");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(SharedParametersService.getBooleanValue(splash, "controls_mode"));
        // Reopened with controls_mode on, the splash action reads 关闭控制中心. A wrong PIN shows 密码错误,
        // and the stored 1234 shows 关闭成功 and clears the flag.
        ControlSplashActivity again = tapOnMe(R.id.settings_line, ControlSplashActivity.class);
        assertEquals("关闭控制中心", ((TextView) again.findViewById(R.id.c_action)).getText().toString());
        again.findViewById(R.id.c_action).performClick();
        ControlsPwdActivity off = typePin(again, "0000");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) off.findViewById(R.id.pwd_edit)).setText("1234");
        assertEquals("关闭成功", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedParametersService.getBooleanValue(splash, "controls_mode"));
    }
}
