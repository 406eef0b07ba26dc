/*
 * Walks the app on a 360 by 740 dp screen with native graphics, from the splash screen's dialog to
 * a post's menu, by dispatching real down and up events to each window's root view. touch works
 * out a control's centre in window coordinates and, through assertReached and hit, checks that
 * hit-testing from the root lands on that control or on its ancestor or descendant. Only then does
 * it press. open waits for the intent a touch started, builds that activity and runs checkControls
 * on it. check walks the view tree, makes the allowed area unbounded along each scrolling
 * container's axis, and fails on any listening control that is 0 px, outside the area, or covered
 * at its centre.
 */
package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.widget.FlyBackground;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.leancloud.AVUser;
import stubs.leancloud.LeanCloudServer;

/**
 * The walk from the start on a phone of 360 by 740 dp, by touch: the privacy dialog, the five tabs,
 * sign-in, a poem page and a post's menu. On each screen every control that code listens on has a
 * size, lies on the screen (or in a container that scrolls to it) and is what a touch at its centre reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensTest {

    @BeforeClass
    public static void startBackend() {
        LeanCloudServer.start();
    }

    @Test
    public void everyControlOnTheWayFromTheStartHasASizeLiesOnScreenAndTakesATouch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A dialog has a window of its own, so its button is touched through the dialog's decor
        // view, not the splash activity's.
        Screens.waitFor("the privacy dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog privacy = ShadowDialog.getLatestDialog();
        touch(privacy.getWindow().getDecorView(), privacy.findViewById(R.id.p_sure));
        MainActivity main = (MainActivity) open(splash, MainActivity.class);
        int[] tabs = {R.id.tab_excerpt, R.id.tab_library, R.id.tab_topic, R.id.tab_community, R.id.tab_my};
        // Each tab gets half a second to fill before the whole window is checked.
        for (int tab : tabs) {
            touch(main, main.findViewById(tab));
            pause(500);
            checkControls(main.getWindow().getDecorView());
        }

        touch(main, main.findViewById(R.id.login_register));
        Activity login = open(main, LoginActivity.class);
        // The generic touch returns the control typed as EditText, so typing follows the touch in
        // the same line.
        this.<EditText>touch(login, login.findViewById(R.id.phone_number)).setText("13800000001");
        this.<EditText>touch(login, login.findViewById(R.id.password)).setText("123456");
        touch(login, login.findViewById(R.id.checkBox));
        touch(login, login.findViewById(R.id.login_button));
        // Sign-in is done once AVUser reports a current user.
        Screens.waitFor("the sign-in", () -> AVUser.getCurrentUser() != null);

        touch(main, main.findViewById(R.id.tab_excerpt));
        ViewGroup cards = Screens.find(main.getWindow().getDecorView(), FlyBackground.class);
        // The card stack's last child is the one drawn on top, and hit tries it first, so this is
        // the card a touch reaches.
        touch(main, cards.getChildAt(cards.getChildCount() - 1));
        // The returned page is not kept; the call itself checks that the card opened a poem page
        // and that the page's controls pass.
        open(main, PoetryDetailAct.class);

        touch(main, main.findViewById(R.id.tab_community));
        // A one-element array lets the lambda store what it found, since a lambda may only capture
        // effectively final locals.
        View[] postMenu = new View[1];
        // isShown limits the search to a menu icon on a post that is actually displayed.
        Screens.waitFor("the posts", () -> (postMenu[0] = Screens.first(main.getWindow().getDecorView(),
                v -> v.getId() == R.id.img_menu && v.isShown())) != null);
        checkControls(main.getWindow().getDecorView());
        touch(main, postMenu[0]);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The menu dialog's own window is checked, as a separate tree from the activity's.
        checkControls(menu.getWindow().getDecorView());
    }

    /** Starts the activity that the last touch asked for, checks its controls and returns it. */
    private Activity open(Activity from, Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        // Intents for other classes are taken off the queue and skipped while the wait goes on for
        // the expected one.
        Screens.waitFor(expected.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && expected.getName().equals(next[0].getComponent().getClassName()));
        Activity activity = Robolectric.buildActivity(expected, next[0]).setup().get();
        // The new screen gets half a second to load before its controls are checked.
        pause(500);
        checkControls(activity.getWindow().getDecorView());
        return activity;
    }

    private static void pause(long ms) {
        // Uses the wall clock, not SystemClock, whose time under Robolectric does not move forward
        // by itself.
        long end = System.currentTimeMillis() + ms;
        Screens.waitFor("the screen to settle", () -> System.currentTimeMillis() > end);
    }

    private <T extends View> T touch(Activity activity, View control) {
        return touch(activity.getWindow().getDecorView(), control);
    }

    /** Presses and lifts a finger at the control's centre, after checking that it gets there. */
    @SuppressWarnings("unchecked")
    private <T extends View> T touch(View root, View control) {
        assertNotNull(control);
        // Locations and sizes can be relied on only once no layout is pending.
        Screens.waitFor("a laid out screen", () -> !root.isLayoutRequested());
        int[] at = new int[2];
        control.getLocationInWindow(at);
        // For example, a control at (40, 600) in the window, 100 by 48 px, is touched at (90,
        // 624).
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        // Checked before pressing, so a failure names the view that would take the touch instead.
        assertReached(root, control, (int) x, (int) y);
        // The up comes 50 ms after the down, well under the long-press timeout, so the pair counts
        // as a tap.
        long now = SystemClock.uptimeMillis();
        // The events enter at the root, so the whole dispatch path runs, including any parent that
        // intercepts the touch.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // View posts its click to the queue on the up event, so the pause lets the handler run
        // before the caller goes on.
        pause(100);
        return (T) control;
    }

    private static void checkControls(View root) {
        Screens.waitFor("a laid out screen", () -> !root.isLayoutRequested());
        // The first area is the root's own bounds, against which the window coordinates from
        // rectOf are compared.
        check(root, root, new Rect(0, 0, root.getWidth(), root.getHeight()));
    }

    /** Checks the controls under v against the area that the window and the scrolling containers around them can show. */
    private static void check(View root, View v, Rect area) {
        // A view that is invisible or gone is skipped together with everything under it.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        Rect rect = rectOf(v);
        // An EditText counts as a control because it takes typing without needing a click
        // listener.
        if (v.hasOnClickListeners() || v instanceof EditText) {
            String name = name(v);
            if (v.getWidth() == 0 || v.getHeight() == 0) {
                fail(name + " is 0 px");
            }
            // contains needs the whole rectangle inside the area, so a control that is only partly
            // on screen fails.
            if (!area.contains(rect)) {
                fail(name + " at " + rect.toShortString() + " is off the screen " + area.toShortString());
            }
            Rect seen = new Rect();
            // The hit test runs only when the control is shown whole. A control partly clipped by
            // a scroller is skipped, because its centre may lie outside what is drawn.
            if (v.getGlobalVisibleRect(seen) && seen.equals(rect)) {
                assertReached(root, v, rect.centerX(), rect.centerY());
            }
        }
        if (v instanceof ViewGroup) {
            Rect inner = new Rect(area);
            if (v instanceof HorizontalScrollView || v instanceof ViewPager
                    || v instanceof RecyclerView && ((RecyclerView) v).getLayoutManager().canScrollHorizontally()) {
                // Halves keep Rect arithmetic from overflowing. MAX_VALUE/2 minus MIN_VALUE/2
                // still fits in an int, whereas MAX_VALUE minus MIN_VALUE would wrap around.
                inner.left = Integer.MIN_VALUE / 2;
                inner.right = Integer.MAX_VALUE / 2;
            } else if (v instanceof ScrollView || v instanceof NestedScrollView || v instanceof AbsListView || v instanceof RecyclerView) {
                inner.top = Integer.MIN_VALUE / 2;
                inner.bottom = Integer.MAX_VALUE / 2;
            }
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Pages of a ViewPager outside its bounds are skipped. Because intersects needs
                // real overlap, a next page starting at x 1080 beside a pager ending at 1080
                // counts as another page.
                boolean otherPage = v instanceof ViewPager && !Rect.intersects(rectOf(child), rect);
                if (!otherPage) {
                    check(root, child, inner);
                }
            }
        }
    }

    private static void assertReached(View root, View control, int x, int y) {
        // hit gives the deepest topmost view under the point that takes touches, or null.
        View hit = hit(root, x, y);
        // Passes when the touch lands on the control itself or on a view inside it, such as a
        // clickable child of a clickable row.
        for (View up = hit; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
            if (up == control) {
                return;
            }
        }
        // Also passes when the touch lands on a container holding the control.
        for (View up = control; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
            if (up == hit) {
                return;
            }
        }
        fail("a touch at the centre of " + name(control) + " reaches " + (hit == null ? "nothing" : name(hit)));
    }

    /** The topmost view under (x, y) in the window that takes touches. */
    private static View hit(View v, int x, int y) {
        // rectOf is in window coordinates, so x and y must be in window coordinates too.
        if (v.getVisibility() != View.VISIBLE || !rectOf(v).contains(x, y)) {
            return null;
        }
        if (v instanceof ViewGroup) {
            // Children are tried from last to first, as ViewGroup does by default, because later
            // children are drawn over earlier ones.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = hit(((ViewGroup) v).getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        // A view that takes no touches gives null, so the search goes on among the siblings below
        // it, as real dispatch does.
        return v.isClickable() || v.isLongClickable() || v instanceof EditText ? v : null;
    }

    private static Rect rectOf(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    private static String name(View v) {
        // Ids with a zero top byte, such as those from View.generateViewId, have no resource
        // entry, and looking one up would throw Resources.NotFoundException; those views are named
        // by class only.
        return v.getClass().getSimpleName() + (v.getId() != View.NO_ID && (v.getId() >>> 24) != 0 ? " " + v.getResources().getResourceEntryName(v.getId()) : "");
    }
}
