/*
 * Robolectric tests drive the excerpt tab of MainActivity against a stub LeanCloud server, logging
 * in with the same phone number before each test. Each test builds activities, clicks views,
 * follows each started intent with next() into the next screen, and polls with Screens.waitFor
 * until the stub store or the UI shows the result. The helpers read the fragment's private card
 * view by reflection and find views by id or label. A test checks the stub store's records by
 * class, and within one test a record saved by one screen is read back after the next.
 */
package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.utils.FileUtils;

import com.daltetec.com.xichuangzhu.fragment.FragmentExcerpt;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.ExcerptCategoryActivity;
import com.daltetec.com.xichuangzhu.poetry.QuotesAct;
import com.daltetec.com.xichuangzhu.widget.FlyBackground;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stubs.leancloud.LeanCloudServer;

/** The excerpt tab (the first tab of the main screen): its quote menu and the user's own cards. */
@RunWith(RobolectricTestRunner.class)
public class ExcerptJobsTest {

    @BeforeClass
    public static void startBackend() {
        LeanCloudServer.start();
    }

    @Before
    public void login() {
        Screens.login("13800000001");
    }

    /**
     * Returns the stub store's records of one class as field maps; callers then match fields with
     * streams rather than looking records up by id.
     */
    private static List<Map<String, Object>> stored(String cls) {
        return LeanCloudServer.store().find(cls, null, null, 0, -1);
    }

    /**
     * The one-element array lets the lambda store the intent, since a lambda can only capture
     * effectively final locals; each call consumes the intent it returns, so calling it twice
     * needs two started activities.
     */
    private static Intent next(Activity from) {
        Intent[] next = new Intent[1];
        Screens.waitFor("the next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Reflection on the private field flybg_layout, so renaming that field breaks every test that
     * looks at the cards.
     */
    private static FlyBackground cards(MainActivity main) throws Exception {
        java.lang.reflect.Field f = FragmentExcerpt.class.getDeclaredField("flybg_layout");
        f.setAccessible(true);
        return (FlyBackground) f.get(main.fragmentExcerpt);
    }

    /**
     * The top review is null until the cards are filled, so this polls before returning it.
     */
    private static Review topQuote(MainActivity main) throws Exception {
        FlyBackground quotes = cards(main);
        Screens.waitFor("the top quote", () -> quotes.getTopReview() != null);
        return quotes.getTopReview();
    }

    /** The title bar's button (the quote cards below carry views of the same id). */
    private static View titleBarButton(View root, int id) {
        return Screens.first(root, v -> v.getId() == id && v instanceof ImageView);
    }

    @Test
    public void errataOfTheTopQuoteIsStored() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Review top = topQuote(main);
        titleBarButton(main.fragmentExcerpt.getView(), R.id.img_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.q_error).performClick();
        // workId is read through Number because the stored numeric type may not be Integer; both
        // the quote text and the work id must match the card that was on top when the menu opened.
        Screens.waitFor("the errata", () -> stored("QuoteErrata").stream().anyMatch(e -> top.getQuote().equals(e.get("quote"))
                && top.getWork_id().equals(((Number) e.get("workId")).intValue())));
    }

    /**
     * The three texts must be set before the click, because the button submits whatever the fields
     * hold at that moment.
     */
    private static void fill(Activity screen, String title, String content, String author) {
        ((EditText) screen.findViewById(R.id.tv_quote_title)).setText(title);
        ((EditText) screen.findViewById(R.id.tv_quote_content)).setText(content);
        ((EditText) screen.findViewById(R.id.tv_quote_author)).setText(author);
        screen.findViewById(R.id.add_quote_btn).performClick();
    }

    @Test
    public void aNewCardOpensAsAQuoteAndItsEditIsSaved() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.fragmentExcerpt.getView().findViewById(R.id.imag_add).performClick();
        Intent add = next(main);
        assertEquals(AddQuoteActivity.class.getName(), add.getComponent().getClassName());
        AddQuoteActivity form = Robolectric.buildActivity(AddQuoteActivity.class, add).setup().get();
        fill(form, "春晓", "春眠不觉晓", "自题");
        // Submitting a new card opens QuotesAct, and its quoteId extra is the key of the new
        // OriginalWork record.
        Intent opened = next(form);
        assertEquals(QuotesAct.class.getName(), opened.getComponent().getClassName());
        String id = opened.getStringExtra("quoteId");
        assertEquals("春眠不觉晓", LeanCloudServer.store().get("OriginalWork", id).get("content"));

        QuotesAct quote = Robolectric.buildActivity(QuotesAct.class, opened).setup().get();
        quote.findViewById(R.id.button_edit).performClick();
        Intent edit = next(quote);
        AddQuoteActivity editForm = Robolectric.buildActivity(AddQuoteActivity.class, edit).setup().get();
        fill(editForm, "春晓", "春眠不觉晓，处处闻啼鸟", "自题");
        // The edit form finishing is taken as the sign that the save is done before the store is
        // read.
        Screens.waitFor("the edited card", editForm::isFinishing);
        Map<String, Object> card = LeanCloudServer.store().get("OriginalWork", id);
        assertEquals("春眠不觉晓，处处闻啼鸟", card.get("content"));
        // No record may still hold the old text, so the edit must update the card under the same
        // id rather than add a second record.
        assertTrue(stored("OriginalWork").stream().noneMatch(o -> "春眠不觉晓".equals(o.get("content"))));
    }

    @Test
    public void theFontMenuListsTheGroupsAndAFreeFontDownloadsWhenPicked() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        titleBarButton(main.fragmentExcerpt.getView(), R.id.img_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.q_font).performClick();
        // The font menu counts as open once the latest dialog is no longer the "more" menu.
        Screens.waitFor("the font menu", () -> ShadowDialog.getLatestDialog() != menu);
        Dialog fonts = ShadowDialog.getLatestDialog();
        // The list is taken to be the first child of the dialog's content view.
        ListView list = (ListView) ((ViewGroup) fonts.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, list.getAdapter().getCount());
        int kai = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.font_name)).getText().toString();
            if (name.equals("楷体")) {
                kai = i;
            }
            // The 行书 row must show the price 600 and a visible needpay_line, the marks of a font
            // that has to be paid for.
            if (name.equals("行书")) {
                assertEquals("600", ((TextView) row.findViewById(R.id.font_price)).getText().toString());
                assertEquals(View.VISIBLE, row.findViewById(R.id.needpay_line).getVisibility());
            }
        }
        list.performItemClick(list.getAdapter().getView(kai, null, list), kai, kai);
        // Picking 楷体 must end with FONT_ID set to font-kai and, on the next line, a file of more
        // than 1000 bytes under that name in the app's data path.
        Screens.waitFor("the font's download", () -> "font-kai".equals(SharedParametersService.getStringValue(main, "FONT_ID")));
        assertTrue(new java.io.File(FileUtils.getXczDbPath() + "font-kai").length() > 1000);
    }

    /**
     * Finds the ec_name label whose text equals the name and returns its parent as the clickable
     * row, or null if no label matches.
     */
    private static View row(View root, String name) {
        View label = Screens.first(root, v -> v instanceof TextView && v.getId() == R.id.ec_name && name.contentEquals(((TextView) v).getText()));
        return label == null ? null : (View) label.getParent();
    }

    /** Picking one author shows only that author's quotes: the filter's author ids are the local data's. */
    @Test
    public void theQuoteFilterShowsOnlyThePickedAuthorsQuotes() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the first cards so that the filter's result replaces a list that has already
        // loaded.
        topQuote(main);
        main.fragmentExcerpt.getView().findViewById(R.id.excep_authorRel).performClick();
        Intent pick = next(main);
        ActivityController<ExcerptCategoryActivity> filter = Robolectric.buildActivity(ExcerptCategoryActivity.class, pick).setup();
        row(filter.get().getWindow().getDecorView(), "李白").performClick();
        filter.get().findViewById(R.id.finish).performClick();
        // Pausing the filter stands in for leaving it; the result is then handed to the fragment
        // directly, with null data, so the fragment must take the picked author from somewhere
        // other than the result intent.
        filter.pause();
        main.fragmentExcerpt.onActivityResult(13, Activity.RESULT_CANCELED, null); // the fragment's request code
        assertEquals("李白", ((TextView) main.fragmentExcerpt.getView().findViewById(R.id.excep_author)).getText().toString());
        FlyBackground quotes = cards(main);
        // Both the top card's author id and the middle author label must match the picked 李白.
        assertEquals(Integer.valueOf(10041), quotes.getTopReview().getAuthor_id());
        java.lang.reflect.Field mid = FlyBackground.class.getDeclaredField("tvMiddleAuthor");
        mid.setAccessible(true);
        assertEquals("李白", ((TextView) mid.get(quotes)).getText().toString());
    }
}
