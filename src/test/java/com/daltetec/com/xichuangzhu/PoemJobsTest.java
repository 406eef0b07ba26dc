package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import cn.leancloud.AVUser;
import stubs.leancloud.LeanCloudServer;

/** The poem page opened from the library's lists, and what it hands on. */
@RunWith(RobolectricTestRunner.class)
public class PoemJobsTest {

    @BeforeClass
    public static void startBackend() {
        LeanCloudServer.start();
    }

    private static void login() {
        boolean[] loggedIn = new boolean[1];
        AVUser.loginByMobilePhoneNumber("13800000001", "123456").subscribe(user -> loggedIn[0] = true);
        Screens.waitFor("the login", () -> loggedIn[0]);
    }

    /** As WorksRecycleAdapter opens it: the local ids of the list and the tapped position. */
    private static PoetryVpActivity poemPage(String... localIds) {
        Intent intent = new Intent().putExtra("workList", new ArrayList<>(Arrays.asList(localIds))).putExtra("position", 0);
        return Robolectric.buildActivity(PoetryVpActivity.class, intent).setup().get();
    }

    /** The title bar's buttons do nothing until the page has loaded its poem. */
    private static Intent tapUntilStarted(PoetryVpActivity page, int id) {
        Intent[] next = new Intent[1];
        Screens.waitFor("a screen from the poem page", () -> {
            page.findViewById(id).performClick();
            return (next[0] = shadowOf(page).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    @Test
    public void theShareScreenGetsThePoemFromThePoemPage() {
        login();
        PoetryVpActivity page = poemPage("1");
        Intent next = tapUntilStarted(page, R.id.share);
        assertEquals(PoetryShareActivity.class.getName(), next.getComponent().getClassName());
        Works handed = (Works) AVCloudApiUtils.convertAVObject(next.getStringExtra("works"));
        assertEquals("静夜思", handed.getTitle());
        assertTrue(handed.getContent().startsWith("床前明月光"));
        assertEquals(1, handed.getLocalWorkId());
    }
}
