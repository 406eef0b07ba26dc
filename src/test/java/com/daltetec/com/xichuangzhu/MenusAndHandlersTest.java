/*
 * Drives single screens under Robolectric by calling performClick on the views their layouts bind,
 * then reads the intent each tap starts from the activity's shadow. Each test builds an activity
 * with setup(), taps, and either builds the next activity from the captured intent, so extras
 * travel along the chain, or asserts on those extras directly. The helper next pops and checks one
 * started intent. The helper menuEntry lays out the latest dialog's list so that its rows exist
 * before they are read. Content that arrives after the first layout is awaited through
 * Screens.waitFor.
 */
package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.me.AboutUsActivity;
import com.daltetec.com.xichuangzhu.me.WalletAndRecordActivity;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.poetry.CommentKindsActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.vip.MyWalletActivity;
import com.daltetec.com.xichuangzhu.widget.PoetryMenuDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.leancloud.LeanCloudServer;

/** Menu entries, back labels and the onClick handlers that the layouts bind, tapped as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class MenusAndHandlersTest {

    @BeforeClass
    public static void startBackend() {
        // Runs once for the whole class, before any test builds an activity, so screens that load
        // data when they start find the backend running.
        LeanCloudServer.start();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity removes and returns the oldest unread started intent. With
        // nothing started it returns null, and the next line then throws a NullPointerException
        // instead of failing the assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Compares class names, so the tap must start an explicit intent; an intent with only an
        // action has a null component.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The entry of the latest MenuDialog at this position, laid out as the screen shows it. */
    private static View menuEntry(int position, String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.menuList);
        // Measuring and laying out inside the condition makes the list create and bind its rows,
        // and the check passes once a child exists at the asked position. For example, position 0
        // needs one child. The width is exactly 1080 px and the height at most 1920 px.
        Screens.waitFor("the menu entries", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            // The height is the measured one, so the list takes only the room its rows need, up to
            // 1920 px.
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            return list.getChildCount() > position;
        });
        // Child indexes match adapter positions here because the freshly laid out list has not
        // been scrolled.
        View entry = list.getChildAt(position);
        assertEquals(label, ((TextView) entry.findViewById(R.id.tv_menu)).getText().toString());
        return entry;
    }

    @Test
    public void walletRowOpensTheWalletWhoseHelpMenuOpensTheBrowser() {
        // Each screen is built from the intent the previous tap produced: records, then wallet,
        // then help page, then browser.
        Activity records = Robolectric.buildActivity(WalletAndRecordActivity.class,
                new Intent().putExtra("from", "数据管理")).setup().get();
        records.findViewById(R.id.my_wallet_btn).performClick();
        Activity wallet = Robolectric.buildActivity(MyWalletActivity.class, next(records, MyWalletActivity.class)).setup().get();
        wallet.findViewById(R.id.coin_question).performClick();
        // The help intent is kept so that its "url" extra can be compared with the browser's data.
        Intent help = next(wallet, BaiKeAct.class);
        Activity baike = Robolectric.buildActivity(BaiKeAct.class, help).setup().get();
        baike.findViewById(R.id.img_menu).performClick();
        // The entry's clickable root wraps its text, so tapping the row reaches the action.
        View row = (View) menuEntry(0, "在浏览器打开").findViewById(R.id.tv_menu).getParent();
        assertEquals(R.id.menu_root, row.getId());
        row.performClick();
        // The browser is asked for by action and data, not by component, so next() cannot check
        // it.
        Intent browser = shadowOf(baike).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(help.getStringExtra("url"), browser.getDataString());
    }

    @Test
    public void backLabelsFinishTheirScreens() {
        // performClick runs the label's handler directly, and isFinishing is true as soon as
        // finish() has been called.
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.back_text).performClick();
        assertTrue(about.isFinishing());
        Activity records = Robolectric.buildActivity(WalletAndRecordActivity.class).setup().get();
        records.findViewById(R.id.back_text).performClick();
        assertTrue(records.isFinishing());
    }

    @Test
    public void poemPageIconsOpenNotesAuthorAndMenu() {
        Activity poem = Robolectric.buildActivity(PoetryDetailAct.class, new Intent().putExtra("workId", 1)).setup().get();
        TextView author = poem.findViewById(R.id.author);
        // The icons are tapped only once the author's name is filled, that is, after the poem has
        // loaded.
        Screens.waitFor("the poem", () -> author.getText().length() > 0);
        poem.findViewById(R.id.note_writing).performClick();
        Intent notes = next(poem, CommentKindsActivity.class);
        // The notes screen gets channelId as an empty string, not as a missing extra, which would
        // read as null.
        assertEquals("", notes.getStringExtra("channelId"));
        author.performClick();
        // Only the presence of authorId is checked, not its value.
        assertTrue(next(poem, PoetryAuthorAct.class).hasExtra("authorId"));
        poem.findViewById(R.id.img_menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof PoetryMenuDialog && menu.isShowing());
    }

    /** The view as laid out on screen: a row with no word or picture is 0 wide and cannot be tapped. */
    private static View shown(View view) {
        // Running the main looper's queued tasks lets the layout that follows a tab switch happen,
        // so the sizes checked below are current.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }

    @Test
    public void aboutUsRowsFromTheMeTabShowTheirLabelsAndOpenThosePages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        shown(main.findViewById(R.id.about_us)).performClick();
        Activity about = Robolectric.buildActivity(AboutUsActivity.class, next(main, AboutUsActivity.class)).setup().get();
        int[] rows = {R.id.my_private_btn, R.id.my_items_btn, R.id.my_permission_btn, R.id.my_collection_list_btn,
                R.id.my_third_sdk_btn, R.id.my_kid_info_btn, R.id.my_license_btn};
        // Each row's tap is popped by next in turn, so every label is compared with the title of
        // the intent its own tap started.
        for (int row : rows) {
            TextView label = (TextView) shown(about.findViewById(row));
            label.performClick();
            assertEquals(label.getText().toString(), next(about, BaiKeAct.class).getStringExtra("title"));
        }
    }
}
