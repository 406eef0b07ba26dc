package com.daltetec.com.xichuangzhu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.leancloud.LeanCloudServer;

/**
 * "Start the app" under Robolectric, as a user starts it: not matched by Surefire's default
 * includes, so it runs only when asked for: mvn -q test -Dtest=RunApp
 * Starts the backend stand-in, then the manifest's launcher activity; agrees to the privacy
 * dialog, follows the start to the main screen, prints its texts and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @BeforeClass
    public static void startBackend() {
        System.out.println("Backend stand-in: " + LeanCloudServer.start());
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(cls, launch).setup().get();
        System.out.println("Started " + cls.getName() + " (application " + context.getClass().getName() + ")");
        Screens.waitFor("the privacy dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog privacy = ShadowDialog.getLatestDialog();
        print("Privacy dialog", privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.p_sure).performClick();
        Intent[] next = new Intent[1];
        Screens.waitFor("the main screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        Activity main = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                .asSubclass(Activity.class), next[0]).setup().get();
        long end = System.currentTimeMillis() + 3000;
        Screens.waitFor("the first loads", () -> System.currentTimeMillis() > end);
        print("Started " + main.getClass().getName(), main.getWindow().getDecorView());
        System.out.println("Screenshot: " + Screens.screenshot(main.getWindow().getDecorView(), "app").getAbsolutePath());
    }

    private static void print(String title, android.view.View root) {
        System.out.println(title + ":");
        for (String text : Screens.visibleTexts(root)) {
            System.out.println("  | " + text);
        }
    }
}
