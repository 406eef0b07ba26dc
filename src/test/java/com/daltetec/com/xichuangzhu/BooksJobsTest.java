package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.books.BookBuyDialog;
import com.daltetec.com.xichuangzhu.books.BookCollectionActivity;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.books.BooksMoreActivity;
import com.daltetec.com.xichuangzhu.reader.ReadActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubs.leancloud.CloudFunctions;
import stubs.leancloud.LeanCloudServer;
import stubs.leancloud.Store;

/** E-books from the discover and Me tabs: browsing, a collection, the catalog, reading a bought book, buying. */
@RunWith(RobolectricTestRunner.class)
public class BooksJobsTest {

    @BeforeClass
    public static void startBackend() {
        LeanCloudServer.start();
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent[] next = new Intent[1];
        Screens.waitFor(cls.getSimpleName(), () -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    static void waitForText(View root, String text) {
        Screens.waitFor("\"" + text + "\"", () -> hasText(root, text));
    }

    static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static List<Map<String, Object>> orders(String userId, String kind) {
        return LeanCloudServer.store().find("Order", where("user", Store.pointer("_User", userId), "kind", kind), "-createdAt", 0, -1);
    }

    static boolean owns(String userId, String bookId) {
        return !LeanCloudServer.store().find("UserBook", where("user", Store.pointer("_User", userId),
                "book", Store.pointer("Book", bookId)), null, 0, 1).isEmpty();
    }

    /** What the WeChat app's answer (WXPayEntryActivity) broadcasts: 0 = the user paid. */
    static void wechatAnswers(Activity payScreen, String what, java.util.function.BooleanSupplier until) {
        Screens.waitFor(what, () -> {
            payScreen.sendBroadcast(new Intent("com.xichuangzhu.wxpay").putExtra("code", 0));
            return until.getAsBoolean();
        });
    }

    @Test
    public void meMyBooksOpensTheMineTabAndTheTabsListBooks() {
        Screens.login("13800000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        Screens.waitFor("the Me tab", () -> main.findViewById(R.id.book_line) != null);
        main.findViewById(R.id.book_line).performClick();
        BooksMoreActivity books = next(main, BooksMoreActivity.class);
        ViewPager vp = books.findViewById(R.id.book_vp);
        assertEquals(2, vp.getCurrentItem());
        waitForText(vp, "人间词话");
        vp.setCurrentItem(0, false);
        waitForText(vp, "诗词入门书单");
        vp.setCurrentItem(1, false);
        androidx.fragment.app.Fragment picks = books.getSupportFragmentManager().getFragments().stream()
                .filter(f -> String.valueOf(f.getTag()).endsWith(":1")).findFirst().get();
        RecyclerView recommended = picks.getView().findViewById(R.id.more_recycle);
        Screens.waitFor("the recommended books", () -> recommended.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aCollectionPageShowsItsBooks() {
        Screens.login("13800000001");
        Activity page = Robolectric.buildActivity(BookCollectionActivity.class,
                new Intent().putExtra("collectionId", "bcoll1")).setup().get();
        waitForText(page.getWindow().getDecorView(), "人间词话");
        waitForText(page.getWindow().getDecorView(), "唐诗三百首");
    }

    @Test
    public void theCatalogListsTheChaptersAndOpensATrialChapter() {
        Screens.login("13800000001");
        BookIntroActivity intro = Robolectric.buildActivity(BookIntroActivity.class,
                new Intent().putExtra("bookId", "book2")).setup().get();
        waitForText(intro.findViewById(R.id.book_name), "人间词话");
        intro.findViewById(R.id.catalog_line).performClick();
        Dialog catalog = ShadowDialog.getLatestDialog();
        RecyclerView rows = findRecycler(catalog.getWindow().getDecorView());
        Screens.waitFor("the chapters", () -> rows.getChildCount() == 2);
        assertEquals("第一章", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(1).performClick();
        next(intro, ReadActivity.class);
    }

    @Test
    public void aBoughtBookOpensInTheReader() {
        Screens.login("13800000002");
        BookIntroActivity intro = Robolectric.buildActivity(BookIntroActivity.class,
                new Intent().putExtra("bookId", "book2")).setup().get();
        TextView read = intro.findViewById(R.id.btn_right);
        Screens.waitFor("the bought state", () -> intro.getString(R.string.go_book_list).equals(
                ((TextView) intro.findViewById(R.id.btn_left)).getText().toString()));
        read.performClick();
        ReadActivity reader = next(intro, ReadActivity.class);
        assertFalse(reader.isFinishing());
    }

    @Test
    public void buyingABookMakesAnUnpaidOrderThatVerifiesOnlyOncePaid() {
        Screens.login("13800000001");
        BookIntroActivity intro = Robolectric.buildActivity(BookIntroActivity.class,
                new Intent().putExtra("bookId", "book2")).setup().get();
        TextView buy = intro.findViewById(R.id.btn_left);
        Screens.waitFor("the buy button", () -> intro.getString(R.string.buy_book).equals(buy.getText().toString()));
        buy.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Screens.waitFor("the price row", () -> sheet.findViewById(R.id.single_price) != null);
        View price = sheet.findViewById(R.id.single_price);
        assertEquals("6", ((TextView) price).getText().toString());
        sheet.findViewById(R.id.tip_buy).performClick();
        BookBuyDialog pay = next(intro, BookBuyDialog.class);
        pay.findViewById(R.id.p_pay).performClick();
        Screens.waitFor("the order", () -> orders("user1", "book").size() == 1);
        Map<String, Object> order = orders("user1", "book").get(0);
        assertEquals(6.0, ((Number) order.get("money")).doubleValue(), 0);
        assertEquals(false, order.get("paid"));
        wechatAnswers(pay, "the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("失败"));
        assertFalse(owns("user1", "book2"));

        pay.findViewById(R.id.p_pay).performClick();
        Screens.waitFor("a second order", () -> orders("user1", "book").size() == 2);
        CloudFunctions.markOrderPaid((String) orders("user1", "book").get(0).get("outTradeNo"));
        wechatAnswers(pay, "the bought book", () -> owns("user1", "book2"));
    }

    @Test
    public void buyingTheWholeCollectionGrantsEachBookOnlyOncePaid() {
        Screens.login("13800000003");
        BookIntroActivity intro = Robolectric.buildActivity(BookIntroActivity.class,
                new Intent().putExtra("bookId", "book2")).setup().get();
        TextView buy = intro.findViewById(R.id.btn_left);
        Screens.waitFor("the buy button", () -> intro.getString(R.string.buy_book).equals(buy.getText().toString()));
        buy.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Screens.waitFor("the collection's price", () -> sheet.findViewById(R.id.all_price) != null
                && "5".equals(((TextView) sheet.findViewById(R.id.all_price)).getText().toString()));
        sheet.findViewById(R.id.all_line).performClick();
        Screens.waitFor("the collection's books", () -> sheet.findViewById(R.id.bc_size) != null
                && "共2本".equals(((TextView) sheet.findViewById(R.id.bc_size)).getText().toString()));
        sheet.findViewById(R.id.tip_buy).performClick();
        BookBuyDialog pay = next(intro, BookBuyDialog.class);
        pay.findViewById(R.id.p_pay).performClick();
        Screens.waitFor("the order", () -> orders("user3", "bookCollection").size() == 1);
        wechatAnswers(pay, "the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("失败"));
        assertFalse(owns("user3", "book1"));

        pay.findViewById(R.id.p_pay).performClick();
        Screens.waitFor("a second order", () -> orders("user3", "bookCollection").size() == 2);
        CloudFunctions.markOrderPaid((String) orders("user3", "bookCollection").get(0).get("outTradeNo"));
        wechatAnswers(pay, "the bought books", () -> owns("user3", "book1") && owns("user3", "book2"));
        assertTrue(owns("user3", "book2"));
    }

    static Map<String, Object> where(Object... kv) {
        Map<String, Object> w = new java.util.LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            w.put((String) kv[i], kv[i + 1]);
        }
        return w;
    }

    static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findRecycler(g.getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
