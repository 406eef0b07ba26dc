/*
 * Checks the two share screens under Robolectric, with LeanCloudServer started once for the class
 * and write storage granted before each test. Each test signs in, builds a share activity, waits
 * through card for a laid-out card in the template pager, then taps save or share and waits for a
 * toast text. Every wait goes through Screens.waitFor, so a page that never arrives fails with the
 * awaited thing named instead of hanging.
 */
package com.daltetec.com.xichuangzhu;

import static com.daltetec.com.xichuangzhu.Screens.login;
import static com.daltetec.com.xichuangzhu.BooksJobsTest.next;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;
import com.daltetec.com.xichuangzhu.vip.shareviews.BaseTemplate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.leancloud.LeanCloudServer;

/** Share pictures of a poem and of the excerpt tab's quote: the card is drawn from the text, saved or handed to the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class SharePictureJobsTest {

    @BeforeClass
    public static void startBackend() {
        LeanCloudServer.start();
    }

    @org.junit.Before
    public void storageAllowed() {
        // Granted on the shadow application before every test, so each test starts with the
        // storage permission already held.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void waitForToast(String text) {
        // Only the latest toast is read and compared by exact equality, so a different toast shown
        // afterwards hides an earlier match.
        Screens.waitFor("\"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static View card(ViewPager vp) {
        // Two waits in order: first for the pager to have an adapter and a child, then for layout,
        // since width and height stay 0 until it has run. Child 0 is cast to BaseTemplate, so the
        // pager's first page must be one.
        Screens.waitFor("the templates", () -> vp.getAdapter() != null && vp.getChildCount() > 0);
        View card = ((BaseTemplate) vp.getChildAt(0)).getShareView();
        Screens.waitFor("the card's size", () -> card.getWidth() > 0 && card.getHeight() > 0);
        return card;
    }

    @Test
    public void aPoemsPictureIsSavedAndHandedToTheShareSheet() {
        login("13800000001");
        // The workId extra selects the poem; the title asserted below is the one expected on that
        // work's card.
        PoetryShareActivity share = Robolectric.buildActivity(PoetryShareActivity.class,
                new Intent().putExtra("workId", "5c0000000000000000000001")).setup().get();
        View card = card(share.findViewById(R.id.share_vp));
        assertTrue(BooksJobsTest.hasText(card, "静夜思"));
        share.findViewById(R.id.save_line).performClick();
        waitForToast("保存成功");
        // The latest dialog after this click is taken as the share sheet, whatever dialog it is,
        // and its share_iv is tapped.
        share.findViewById(R.id.share_line).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.share_iv).performClick();
        waitForToast("分享失败啦");
    }

    @Test
    public void theExcerptTabsQuoteCardIsSaved() {
        login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The quote's share icon is not in the view tree right after setup, so the test polls
        // until findViewById finds it.
        Screens.waitFor("the quote", () -> main.findViewById(R.id.img_share_quote) != null);
        main.findViewById(R.id.img_share_quote).performClick();
        // next builds the activity that the click started, from the intent main recorded, and
        // fails unless it is an ExcerptShareActivity.
        ExcerptShareActivity share = next(main, ExcerptShareActivity.class);
        card(share.findViewById(R.id.share_vp));
        share.findViewById(R.id.save_line).performClick();
        waitForToast("保存成功");
    }
}
