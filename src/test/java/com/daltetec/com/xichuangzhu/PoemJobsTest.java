/*
 * Opens the poem page as the library's list does, then follows what it hands to other screens and
 * what it stores: share, write, excerpt, errata, plans, likes and text size, plus the second
 * layouts and the author page. Most tests sign in with Screens.login and build PoetryVpActivity
 * from a list of local ids. They wait with Screens.waitFor until the poem or a control is ready,
 * tap, and then read either the next started intent's extras or rows in LeanCloudServer.store().
 * Poems handed on are read back with AVCloudApiUtils.convertAVObject. Tests that count stored rows
 * use a user made by AccountJobsTest.newUser.
 */
package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.poetry.AddWorkErrataActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.WorkErrataListActivity;
import com.daltetec.com.xichuangzhu.poetry.QuotesAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;
import com.daltetec.com.xichuangzhu.widget.PoetryPlanView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.leancloud.LeanCloudServer;
import stubs.leancloud.Store;

/** The poem page opened from the library's lists, and what it hands on. */
@RunWith(RobolectricTestRunner.class)
public class PoemJobsTest {

    @BeforeClass
    public static void startBackend() {
        LeanCloudServer.start();
    }

    /** A poem page's own loads (its lists) land in the test that opened it, not in the next test's set-up. */
    @After
    public void letThePagesLoadsLand() {
        // Waits 300 ms by the wall clock, because SystemClock under Robolectric does not advance
        // by itself.
        long end = System.currentTimeMillis() + 300;
        Screens.waitFor("the page's loads", () -> System.currentTimeMillis() > end);
    }

    /** As WorksRecycleAdapter opens it: the local ids of the list and the tapped position. */
    private static PoetryVpActivity poemPage(String... localIds) {
        // Position 0 opens the page on the first id of the list, for example "1" for the first
        // poem.
        Intent intent = new Intent().putExtra("workList", new ArrayList<>(Arrays.asList(localIds))).putExtra("position", 0);
        return Robolectric.buildActivity(PoetryVpActivity.class, intent).setup().get();
    }

    /** The title bar's buttons do nothing until the page has loaded its poem. */
    private static Intent tapUntilStarted(PoetryVpActivity page, int id) {
        Intent[] next = new Intent[1];
        Screens.waitFor("a screen from the poem page", () -> {
            // The click is repeated inside the condition, because taps made before the poem has
            // loaded start nothing.
            page.findViewById(id).performClick();
            return (next[0] = shadowOf(page).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    @Test
    public void theShareScreenGetsThePoemFromThePoemPage() {
        Screens.login("13800000001");
        PoetryVpActivity page = poemPage("1");
        Intent next = tapUntilStarted(page, R.id.share);
        assertEquals(PoetryShareActivity.class.getName(), next.getComponent().getClassName());
        // The "works" extra is a string, which convertAVObject turns back into a Works.
        Works handed = (Works) AVCloudApiUtils.convertAVObject(next.getStringExtra("works"));
        assertEquals("静夜思", handed.getTitle());
        assertTrue(handed.getContent().startsWith("床前明月光"));
        // The local id 1 is the id the list was opened with.
        assertEquals(1, handed.getLocalWorkId());
    }

    /** After a swipe to the list's next poem, sharing hands on that poem, not the one the page opened on. */
    @Test
    public void afterASwipeTheShareScreenGetsTheShownPoem() {
        Screens.login("13800000001");
        PoetryVpActivity page = poemPage("1", "2");
        // Sharing before the swipe checks the first poem and also takes its intent off the queue,
        // so the next read gets the second tap's intent.
        Intent first = tapUntilStarted(page, R.id.share);
        assertEquals("静夜思", ((Works) AVCloudApiUtils.convertAVObject(first.getStringExtra("works"))).getTitle());
        ((ViewPager) page.findViewById(R.id.poetry_vp)).setCurrentItem(1, false);
        Intent next = tapUntilStarted(page, R.id.share);
        assertEquals(PoetryShareActivity.class.getName(), next.getComponent().getClassName());
        Works handed = (Works) AVCloudApiUtils.convertAVObject(next.getStringExtra("works"));
        assertEquals("望庐山瀑布", handed.getTitle());
        assertEquals(2, handed.getLocalWorkId());
    }

    @Test
    public void thePoemPagesAddOpensTheCreateMenuForThePoem() {
        Screens.login("13800000001");
        PoetryVpActivity page = poemPage("1");
        // Waiting for the text ensures the add button acts on a loaded poem.
        poemText(page);
        page.findViewById(R.id.add_post).performClick();
        // Finds the first TextView in the dialog whose text equals the label exactly.
        labelled(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "笔记").performClick();
        Intent write = next(page);
        assertEquals(NormalWriteActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("静夜思", ((Works) AVCloudApiUtils.convertAVObject(write.getStringExtra("work"))).getTitle());
    }

    /** The poem's text on the page, once the page has filled it. */
    private static TextView poemText(PoetryVpActivity page) {
        TextView[] text = new TextView[1];
        Screens.waitFor("the poem's text", () -> {
            text[0] = page.findViewById(R.id.work_content);
            return text[0] != null && text[0].getText().toString().startsWith("床前明月光");
        });
        return text[0];
    }

    private static PopupWindow longPressTheFirstLine(PoetryVpActivity page, TextView text) {
        // One pixel inside the padding lands on the first character of the first line.
        float x = text.getTotalPaddingLeft() + 1, y = text.getTotalPaddingTop() + 1;
        long now = SystemClock.uptimeMillis();
        // A down followed by a cancel places a press at that point without completing a tap.
        // performLongClick then runs the long-click handling at once instead of waiting for the
        // timeout.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, y, 0));
        text.performLongClick();
        // The selection menu is a PopupWindow, so it is read from the application's shadow, not
        // from the dialogs.
        return shadowOf(page.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void selectingAPhraseOfThePoemExcerptsIt() {
        Screens.login("13800000001");
        PoetryVpActivity page = poemPage("1");
        TextView text = poemText(page);
        PopupWindow menu = longPressTheFirstLine(page, text);
        // The menu's first child must be the 摘录 entry.
        TextView excerpt = (TextView) ((ViewGroup) menu.getContentView()).getChildAt(0);
        assertEquals("摘录", excerpt.getText().toString());
        excerpt.performClick();
        Intent[] next = new Intent[1];
        Screens.waitFor("the quote screen", () -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(QuotesAct.class.getName(), next[0].getComponent().getClassName());
        // The excerpt must have left a stored OriginalWork row that holds both the selected line
        // and the author.
        List<Map<String, Object>> stored = LeanCloudServer.store().find("OriginalWork", null, null, 0, 1000);
        assertTrue(stored.stream().anyMatch(o -> "床前明月光".equals(o.get("content")) && "李白".equals(o.get("author"))));
    }

    private static Intent next(android.app.Activity from) {
        Intent[] next = new Intent[1];
        Screens.waitFor("the next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void theMenusErrataEntryListsThePoemsErrataAndAddsOne() {
        Screens.login("13800000001");
        PoetryVpActivity page = poemPage("1");
        Screens.waitFor("the poem menu", () -> {
            // The menu icon is clicked again on each check until the menu dialog shows, because
            // the icon does nothing before the poem loads.
            page.findViewById(R.id.img_menu).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.p_commerr).performClick();
        Intent listIntent = next(page);
        assertEquals(WorkErrataListActivity.class.getName(), listIntent.getComponent().getClassName());
        WorkErrataListActivity list = Robolectric.buildActivity(WorkErrataListActivity.class, listIntent).setup().get();
        ListView rows = list.findViewById(R.id.list_view);
        // The list starts with a single erratum for poem 1, and its name begins with the quoted
        // first line.
        Screens.waitFor("the errata", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertTrue(((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_name)).getText().toString().startsWith("“床前明月光”"));

        list.findViewById(R.id.action_text).performClick();
        Intent addIntent = next(list);
        AddWorkErrataActivity add = Robolectric.buildActivity(AddWorkErrataActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.tv_work_errata)).setText("“疑是地上霜”的“疑”字注音有误。");
        add.findViewById(R.id.action_text).performClick();
        // The new row must carry workId 1, which the add screen received through the intent from
        // the errata list.
        Screens.waitFor("the stored errata", () -> LeanCloudServer.store().find("WorkErrata", null, null, 0, -1).stream()
                .anyMatch(e -> "“疑是地上霜”的“疑”字注音有误。".equals(e.get("content")) && ((Number) e.get("workId")).intValue() == 1));
        com.scwang.smart.refresh.layout.SmartRefreshLayout swipe = list.findViewById(R.id.swipe);
        // The result is delivered only once the list's refresh is at rest, so the reload it starts
        // is the one that brings the count to two.
        Screens.waitFor("the list at rest", () -> swipe.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None);
        // Delivers RESULT_OK for the add screen's intent as if that screen had finished, which
        // runs the list's result handling.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
        Screens.waitFor("the new errata", () -> rows.getAdapter().getCount() == 2);
        // Position 0 now holds the new erratum, so newer errata come first, marked 待处理.
        View added = rows.getAdapter().getView(0, null, rows);
        assertEquals("待处理", ((TextView) added.findViewById(R.id.tv_hint)).getText().toString());
        assertTrue(((TextView) added.findViewById(R.id.tv_name)).getText().toString().contains("“疑是地上霜”"));
    }

    @Test
    public void aSecondTapOnSubmitWhileTheErrataSavesStoresItOnce() {
        // A user of its own keeps this count apart from errata written by the other tests.
        AccountJobsTest.newUser("13900006001");
        Screens.login("13900006001");
        AddWorkErrataActivity add = Robolectric.buildActivity(AddWorkErrataActivity.class, new Intent().putExtra("workId", 2)).setup().get();
        ((EditText) add.findViewById(R.id.tv_work_errata)).setText("“举头望明月”的“望”字有误。");
        View submit = add.findViewById(R.id.action_text);
        // Each tap is a down and an up. Running the looper after each one lets the first tap's
        // click start before the second arrives.
        for (int tap = 0; tap < 2; tap++) {
            long now = SystemClock.uptimeMillis();
            submit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            submit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // The screen finishing shows that the save completed.
        Screens.waitFor("the errata saved", add::isFinishing);
        // A further half second gives a second save time to land before the rows are counted.
        long end = System.currentTimeMillis() + 500;
        Screens.waitFor("any second save", () -> System.currentTimeMillis() > end);
        // Exactly one row with this content must exist, however many taps reached the button.
        assertEquals(1, LeanCloudServer.store().find("WorkErrata", null, null, 0, -1).stream()
                .filter(e -> "“举头望明月”的“望”字有误。".equals(e.get("content"))).count());
    }

    private static View labelled(View root, String text) {
        return Screens.first(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Signs in, opens poem 1's page and taps 计划: the sheet's list of plans. */
    private static RecyclerView planSheet(String phone) {
        Screens.login(phone);
        PoetryVpActivity page = poemPage("1");
        View plan = labelled(page.getWindow().getDecorView(), "计划");
        // The 计划 label is clicked again on each check until a PoetryPlanView is the latest dialog.
        Screens.waitFor("the plan sheet", () -> {
            plan.performClick();
            return ShadowDialog.getLatestDialog() instanceof PoetryPlanView;
        });
        return ShadowDialog.getLatestDialog().findViewById(R.id.plan_recycle);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void thePlanSheetShowsTheUsersPlansWithThePoem() {
        RecyclerView plans = planSheet("13800000001");
        // The shared account's store holds one plan containing poem 1.
        Screens.waitFor("the plans", () -> plans.getAdapter().getItemCount() == 1);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) plans.getAdapter();
        // The row is created and bound through the adapter by hand, as the list does when it shows
        // that position, so its labels can be read without a layout.
        RecyclerView.ViewHolder row = adapter.createViewHolder(plans, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertTrue(labelled(row.itemView, "每日一诗") != null);
        assertTrue(labelled(row.itemView, "已打卡") != null);
    }

    /** With more plans holding the poem than a page, the plan sheet scrolled to its end shows each plan once. */
    @Test
    public void thePlanSheetScrolledToItsEndShowsEachPlanOnce() {
        // newUser returns the stored user, and its objectId becomes the pointer that links the
        // plans to that user.
        Map<String, Object> me = Store.pointer("_User", (String) AccountJobsTest.newUser("13900007002").get("objectId"));
        // Eleven plans, each with one StudyPlanWork row for the same Work, so every plan holds the
        // poem.
        for (int i = 1; i <= 11; i++) {
            Map<String, Object> plan = LeanCloudServer.store().create("StudyPlan", AccountJobsTest.where("user", me, "name", "计划" + i,
                    "kind", 1, "showOrder", i, "worksCount", 1, "studiedWorksCount", 0, "percentage", 0));
            LeanCloudServer.store().create("StudyPlanWork", AccountJobsTest.where("studyPlan", Store.pointer("StudyPlan", (String) plan.get("objectId")),
                    "user", me, "work", Store.pointer("Work", "5c0000000000000000000001"), "studied", false, "showOrder", 1));
        }
        RecyclerView plans = planSheet("13900007002");
        Screens.waitFor("the plans", () -> plans.getAdapter().getItemCount() == 11);
        // Scrolling to position 10, the last row, brings the end of the list into view. After half
        // a second any further page has loaded, and the count must still be 11.
        plans.scrollToPosition(10);
        long end = System.currentTimeMillis() + 500;
        Screens.waitFor("the next page", () -> System.currentTimeMillis() > end);
        assertEquals(11, plans.getAdapter().getItemCount());
    }

    private static boolean liked(String cls, String field, String id) {
        // Looks for a like by user1 on the given object. The field "work" points at class Work,
        // and any other field points at Author.
        return !LeanCloudServer.store().find(cls, Map.of("user", Store.pointer("_User", "user1"),
                field, Store.pointer(field.equals("work") ? "Work" : "Author", id)), null, 0, -1).isEmpty();
    }

    @Test
    public void collectingThePoemLikesTheWork() {
        Screens.login("13800000001");
        PoetryVpActivity page = poemPage("2");
        // The collect button acts only on a loaded poem, so the test waits for poem 2's text
        // first.
        Screens.waitFor("the poem", () -> {
            TextView text = page.findViewById(R.id.work_content);
            return text != null && text.getText().toString().startsWith("日照香炉");
        });
        page.findViewById(R.id.collect).performClick();
        Screens.waitFor("the like", () -> liked("LikeWork", "work", "5c0000000000000000000002"));
    }

    @Test
    public void theSecondLayoutShowsThePoem() {
        // The second layout is opened the same way, with the list and position extras, but without
        // signing in.
        Intent intent = new Intent().putExtra("workList", new ArrayList<>(Arrays.asList("3"))).putExtra("position", 0);
        PoetryVpSecActivity page = Robolectric.buildActivity(PoetryVpSecActivity.class, intent).setup().get();
        Screens.waitFor("the poem", () -> {
            StringBuilder texts = new StringBuilder();
            // All texts on the screen are gathered, so the title and the first line are found
            // wherever the layout puts them.
            collectTexts(page.getWindow().getDecorView(), texts);
            return texts.indexOf("春晓") >= 0 && texts.indexOf("春眠不觉晓") >= 0;
        });
    }

    /** On the second layout, a tap on the poem after a swipe across it still toggles the bottom bar. */
    @Test
    public void aTapAfterASwipeOnTheSecondLayoutsPoemTogglesTheBar() {
        Intent intent = new Intent().putExtra("workList", new ArrayList<>(Arrays.asList("3"))).putExtra("position", 0);
        PoetryVpSecActivity page = Robolectric.buildActivity(PoetryVpSecActivity.class, intent).setup().get();
        View[] text = new View[1];
        Screens.waitFor("the poem", () -> (text[0] = Screens.first(page.getWindow().getDecorView(), v -> v.getId() == R.id.p_content
                && ((TextView) v).getText().toString().startsWith("春眠不觉晓"))) != null);
        // All the events share one timestamp.
        long now = SystemClock.uptimeMillis();
        // a swipe across the poem, then a tap on it
        text[0].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        text[0].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, 50, 0));
        text[0].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 50, 0));
        text[0].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        text[0].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 50, 0));
        // An animation set on the bottom bar shows that the toggle ran.
        assertTrue(page.findViewById(R.id.p_bottom).getAnimation() != null);
    }

    /** After a swipe to the author's section, the poem's tab brings the poem back. */
    @Test
    public void afterASwipeThePoemsTabGoesBackToThePoem() {
        PoetryDetSecActivity page = Robolectric.buildActivity(PoetryDetSecActivity.class, new Intent().putExtra("workId", 3)).setup().get();
        ViewPager pager = page.findViewById(R.id.p_vp);
        // At least two sections are needed before the pager can be moved to the second one.
        Screens.waitFor("the poem's sections", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        pager.setCurrentItem(1, false);
        ((ViewGroup) page.findViewById(R.id.p_hori)).getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    private static void collectTexts(View root, StringBuilder out) {
        if (root instanceof TextView) {
            // The '|' separator keeps a match from running across two views.
            out.append(((TextView) root).getText()).append('|');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collectTexts(((ViewGroup) root).getChildAt(i), out);
            }
        }
    }

    @Test
    public void theAuthorPageShowsItsHeaderAndTheFavouriteIsStored() {
        Screens.login("13800000001");
        PoetryAuthorAct author = Robolectric.buildActivity(PoetryAuthorAct.class,
                new Intent().putExtra("authorId", "5b0000000000000000000004")).setup().get();
        TextView name = author.findViewById(R.id.author_and_title);
        // contentEquals compares with the CharSequence as it is, even if the view holds styled
        // text.
        Screens.waitFor("the header", () -> "苏轼".contentEquals(name.getText()));
        assertTrue(((TextView) author.findViewById(R.id.tv_dynasty)).getText().toString().startsWith("[宋] 1037"));
        author.findViewById(R.id.collect).performClick();
        Screens.waitFor("the favourite", () -> liked("LikeAuthor", "author", "5b0000000000000000000004"));
    }
    /** The poem menu's size line: tapping its largest point enlarges the poem's text, and the next poem page keeps it. */
    @Test
    public void theMenusSizeLineEnlargesThePoemAndTheSizeIsKept() {
        PoetryVpActivity page = poemPage("1");
        TextView text = poemText(page);
        float before = text.getTextSize();
        Screens.waitFor("the poem menu", () -> {
            page.findViewById(R.id.img_menu).performClick();
            return ShadowDialog.getLatestDialog() instanceof com.daltetec.com.xichuangzhu.widget.PoetryMenuDialog;
        });
        View size = ShadowDialog.getLatestDialog().findViewById(R.id.size_view);
        // The size line is given a width of 1000 px and its own natural height, and is laid out at
        // the origin, so x 999 is its rightmost pixel.
        size.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        size.layout(0, 0, 1000, size.getMeasuredHeight());
        long now = SystemClock.uptimeMillis();
        size.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 999, size.getHeight() / 2f, 0));
        size.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 999, size.getHeight() / 2f, 0));
        // The default point is 2 of 0..4: the largest adds two to the poem's 18sp.
        float density = page.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity turns sp into px. At a scaledDensity of 2, 18sp is 36 px and 20sp is 40
        // px.
        assertEquals(18 * density, before, 0.01);
        assertEquals(20 * density, text.getTextSize(), 0.01);
        // A new poem page, opened afterwards, reads the size that was kept and shows 20sp from the
        // start.
        assertEquals(20 * density, poemText(poemPage("1")).getTextSize(), 0.01);
    }
}
