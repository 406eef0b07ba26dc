/*
 * Checks SplashActivity's start paths and MainActivity's tabs under Robolectric, with
 * LeanCloudServer started once for the class. splash builds the first screen; privacyDialog waits
 * for the latest dialog; followToMain takes the intent the splash started, checks it names
 * MainActivity and builds that activity from it. Before each test initSure is reset, so one test's
 * consent does not carry into the next. cacheLaunchAd writes the preferences and image file that
 * make a start look like a later one, and must run before splash.
 */
package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.model.AdversModel;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;

import stubs.leancloud.LeanCloudServer;

/** The start as users run it: SplashActivity, the privacy choice or the cached ad, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startBackend() {
        LeanCloudServer.start();
    }

    @Before
    public void freshProcess() {
        // initSure is static, so without this reset a true value left by the consent test would
        // pass the browse-only check's assertion wrongly or hide a failure.
        XichuangzhuApplication.initSure = false;
    }

    private static Activity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static MainActivity followToMain(Activity from) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps it
        // for the lines below; a lambda cannot assign a local variable.
        Screens.waitFor("MainActivity", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The same intent is passed on, so any extras the splash put on it reach MainActivity.
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    private static Dialog privacyDialog() {
        Screens.waitFor("the privacy dialog", () -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstStartWithConsentOpensTheMainScreenWithItsFiveTabs() {
        Activity splash = splash();
        // p_sure is the consent button: after this click initSure must be true, while p_scan below
        // leaves it false.
        privacyDialog().findViewById(R.id.p_sure).performClick();
        assertTrue(XichuangzhuApplication.initSure);
        MainActivity main = followToMain(splash);
        // tabs and names are matched by index, five each, so the order of the ids must follow the
        // order of the labels.
        int[] tabs = {R.id.tab_excerpt, R.id.tab_library, R.id.tab_topic, R.id.tab_community, R.id.tab_my};
        String[] names = {"摘录", "文库", "发现", "社区", "我的"};
        for (int i = 0; i < tabs.length; i++) {
            TextView name = main.findViewById(tabs[i]).findViewById(R.id.main_txt);
            assertEquals(names[i], name.getText().toString());
        }
        // With no tab clicked, the excerpt fragment is the one shown and its tab's main_rad is
        // selected.
        assertTrue(main.fragmentExcerpt.isVisible());
        assertTrue(main.findViewById(R.id.tab_excerpt).findViewById(R.id.main_rad).isSelected());
    }

    @Test
    public void browseOnlyStartsWithTheLimitedInit() {
        Activity splash = splash();
        privacyDialog().findViewById(R.id.p_scan).performClick();
        assertFalse(XichuangzhuApplication.initSure);
        followToMain(splash);
        // The browse-only choice is remembered: PRIVACY_NOT_SURE is read back as true from the
        // splash's preferences.
        assertTrue(SharedParametersService.getBooleanValue(splash, SharedParametersService.PRIVACY_NOT_SURE));
    }

    /** A later start (consent given) with a launch ad of this kind cached, as an earlier start leaves it. */
    static void cacheLaunchAd(int kind, String fileName) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // isup set to the running VERSION_CODE, together with PRIVACY_SHOW true, is what marks the
        // start as a later one with consent given.
        context.getSharedPreferences("firstLogin", Context.MODE_PRIVATE).edit().putInt("isup", BuildConfig.VERSION_CODE).commit();
        SharedParametersService.saveBooleanValue(context, "PRIVACY_SHOW", true);
        AdversModel ad = new AdversModel();
        ad.setKind(kind);
        ad.setFileName(fileName);
        SharedPreferenceUtils.save(context, ad, "ADVER_MODEL");
        // The file name is appended to getXczDbPath with no separator added, and an 8 by 8 PNG is
        // written there for the cached ad model to point at.
        try (FileOutputStream out = new FileOutputStream(FileUtils.getXczDbPath() + fileName)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void laterStartShowsTheCachedAdWithItsCountdownAndSkip() throws Exception {
        cacheLaunchAd(2, "launch_test");
        Activity splash = splash();
        TextView skip = splash.findViewById(R.id.splash_skip);
        Screens.waitFor("the countdown", () -> skip.getVisibility() == View.VISIBLE);
        // Only the prefix, with its trailing space, is checked, so the text after it may change as
        // the countdown runs.
        assertTrue(skip.getText().toString().startsWith("跳过 "));
        skip.performClick();
        followToMain(splash);
    }

    @Test
    public void theAppsLinkWithoutAnIndexIsALaterStartToo() throws Exception {
        cacheLaunchAd(2, "launch_test");
        // The link's URI carries no index part; the splash still shows the countdown, as on a
        // plain later start.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xczapp://com.valdafen/"));
        Activity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        TextView skip = splash.findViewById(R.id.splash_skip);
        Screens.waitFor("the countdown", () -> skip.getVisibility() == View.VISIBLE);
        // isup must still equal VERSION_CODE after the link start, the value cacheLaunchAd wrote.
        assertEquals(BuildConfig.VERSION_CODE, splash.getSharedPreferences("firstLogin", Context.MODE_PRIVATE).getInt("isup", 0));
    }

    @Test
    public void tabsSwitchTheirFragments() {
        // MainActivity is built directly, skipping the splash and the privacy dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_library).performClick();
        assertTrue(main.libraryFr.isVisible());
        assertFalse(main.fragmentExcerpt.isVisible());
        assertTrue(main.findViewById(R.id.tab_library).findViewById(R.id.main_rad).isSelected());
        assertFalse(main.findViewById(R.id.tab_excerpt).findViewById(R.id.main_rad).isSelected());
    }

    @Test
    public void theUnreadBadgeCountsTheStandInsNotifications() {
        Screens.login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // count must reach exactly 1 for the signed-in user; a larger or smaller count times out
        // after 15 seconds.
        Screens.waitFor("the unread count", () -> main.count == 1);
    }
}
