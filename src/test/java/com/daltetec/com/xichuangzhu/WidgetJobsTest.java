/*
 * Checks the home-screen widgets, the MIUI widgets and the lock-screen poem under Robolectric,
 * with LeanCloudServer started once for the class. Widgets are placed through the shadow
 * AppWidgetManager, which runs the provider's update for the new id; the views are then read by
 * id. Tests that act on a widget keep its id and fetch the view again after each step, because the
 * view shown changes with each update, and they wait for the broadcast, store row or icon that the
 * action should produce.
 */
package com.daltetec.com.xichuangzhu;

import static com.daltetec.com.xichuangzhu.Screens.login;
import static com.daltetec.com.xichuangzhu.BooksJobsTest.where;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.miui.XCZAppWidgetMiui2;
import com.daltetec.com.xichuangzhu.miui.XCZAppWidgetMiui4;
import com.daltetec.com.xichuangzhu.screen.ScreenService;
import com.daltetec.com.xichuangzhu.screen.ScreenVpActivity;
import com.daltetec.com.xichuangzhu.widget.XCZAppWidget;
import com.daltetec.com.xichuangzhu.widget.XCZAppWidgetO;
import com.daltetec.com.xichuangzhu.widget.XCZAppWidgetT;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import cn.leancloud.AVUser;
import stubs.leancloud.LeanCloudServer;
import stubs.leancloud.Store;

/** Home-screen widgets placed by the launcher (poem/quote, refresh, collect), the MIUI widgets, and the lock-screen poem. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    @BeforeClass
    public static void startBackend() {
        LeanCloudServer.start();
    }

    private static ShadowAppWidgetManager widgets() {
        // Each call looks the shadow up again for the current application, so it always belongs to
        // the running test's application.
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    private static String text(View widget, int id) {
        // Returns null when the layout has no view with this id; callers that call isEmpty on the
        // result then fail with a NullPointerException.
        TextView v = widget.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    private static View place(Class<? extends AppWidgetProvider> provider, int layout) {
        // createWidget gives a fresh widget id and runs the provider's update for it; getViewFor
        // returns the view built from that update.
        int id = widgets().createWidget(provider, layout);
        return widgets().getViewFor(id);
    }

    @Test
    public void theQuoteWidgetShowsAQuoteAndItsRefreshAndCollectWork() {
        login("13800000002");
        // The id is kept instead of one view, since after refresh and collect the view is fetched
        // again with getViewFor.
        int id = widgets().createWidget(XCZAppWidget.class, R.layout.app_widget);
        View widget = widgets().getViewFor(id);
        assertFalse(text(widget, R.id.widget_content).isEmpty());
        assertFalse(text(widget, R.id.widget_author).isEmpty());

        widget.findViewById(R.id.widget_refresh_iv).performClick();
        // getBroadcastIntents lists every broadcast sent so far, so this holds once any intent
        // with REFRESH_ACTION has gone out.
        Screens.waitFor("the refresh", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> XCZAppWidget.REFRESH_ACTION.equals(i.getAction())));
        assertFalse(text(widgets().getViewFor(id), R.id.widget_content).isEmpty());

        widgets().getViewFor(id).findViewById(R.id.wid_collect).performClick();
        // Polls LeanCloudServer's store until a LikeQuote row points at the _User with id user2,
        // the account the login above signs in.
        Screens.waitFor("the collected quote", () -> !LeanCloudServer.store().find("LikeQuote",
                where("user", Store.pointer("_User", "user2")), null, 0, 1).isEmpty());
    }

    @Test
    public void theOneLineAndPoemWidgetsShowTheirText() {
        View one = place(XCZAppWidgetO.class, R.layout.app_widgetone);
        assertFalse(text(one, R.id.widget_content).isEmpty());
        View poem = place(XCZAppWidgetT.class, R.layout.app_widgett);
        assertFalse(text(poem, R.id.widget_title).isEmpty());
        // The poem text may sit in either of two views, so the two strings are joined and the
        // check needs only one to be non-empty.
        assertFalse((text(poem, R.id.widget_content) + text(poem, R.id.widget_contentauto)).isEmpty());
    }

    /** The poem widget set to subscribed authors, with none cached, finds no work but its refresh still works. */
    @Test
    public void thePoemWidgetWithNoSubscribedAuthorsStillRefreshes() {
        // Written before the widget is placed, so the provider reads this setting on its first
        // update.
        com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils.saveIntValue(RuntimeEnvironment.getApplication(), "Key_All_Selected_Work", 1);
        View poem = place(XCZAppWidgetT.class, R.layout.app_widgett);
        poem.findViewById(R.id.widget_refresh).performClick();
        // Waits for a broadcast with this exact action string, sent by the poem widget's refresh.
        Screens.waitFor("the refresh", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.valdafen.refresht".equals(i.getAction())));
    }

    /** A collect tap on the one-line widget with no account signed in stores nothing, so its icon turns back. */
    @Test
    public void theOneLineWidgetsFailedCollectLeavesTheQuoteUncollected() {
        // Signs out any account so the collect tap runs with no user.
        AVUser.logOut();
        int id = widgets().createWidget(XCZAppWidgetO.class, R.layout.app_widgetone);
        widgets().getViewFor(id).findViewById(R.id.wid_collect).performClick();
        // The view is fetched again on each poll; the wait ends when the collect icon's drawable
        // was created from R.drawable.widget_collect.
        Screens.waitFor("the uncollected icon", () -> {
            Drawable icon = ((ImageView) widgets().getViewFor(id).findViewById(R.id.wid_collect)).getDrawable();
            return icon != null && shadowOf(icon).getCreatedFromResId() == R.drawable.widget_collect;
        });
    }

    @Test
    public void theMiuiWidgetsShowAQuoteAndAWorkFromTheWidgetApi() {
        // The MIUI widget type is set before either MIUI widget is created, so both updates read
        // it.
        com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils.saveIntValue(RuntimeEnvironment.getApplication(), "key_widget_type_miui", 1);
        int quote = widgets().createWidget(XCZAppWidgetMiui2.class, R.layout.app_widget_miui2);
        Screens.waitFor("the quote", () -> {
            String t = text(widgets().getViewFor(quote), R.id.widget_content);
            return t != null && !t.isEmpty();
        });
        // The author text must not contain the word null, as it would if a missing value were
        // joined into the string.
        assertFalse(text(widgets().getViewFor(quote), R.id.widget_author).contains("null"));
        int work = widgets().createWidget(XCZAppWidgetMiui4.class, R.layout.app_widget_miui4);
        Screens.waitFor("the work", () -> {
            String t = text(widgets().getViewFor(work), R.id.widget_content);
            return t != null && !t.isEmpty();
        });
    }

    @Test
    public void theLockScreenPoemOpensWhenTheScreenTurnsOff() {
        Application app = RuntimeEnvironment.getApplication();
        // The service was started while the application started, before the test body ran; it is
        // expected to be ScreenService.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(ScreenService.class.getName(), started.getComponent().getClassName());
        // The service is created and given one start command with flags 0 and start id 1, before
        // the screen-off broadcast is sent.
        Robolectric.buildService(ScreenService.class, started).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Screens.waitFor("the lock-screen page", () -> {
            // peekNextStartedActivity leaves the intent queued, so polling it repeatedly loses
            // nothing.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && ScreenVpActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
