/*
 * Drives the book, market and poem-collection screens under Robolectric against the
 * LeanCloudServer backend, started once per class. Tests log in a seed or new user, build an
 * activity, wait with Screens.waitFor for loaded text or counts, then follow the screen it starts
 * through next. Purchase tests check stored Order and UserBook rows: a first order is answered
 * while unpaid and must fail, then CloudFunctions.markOrderPaid marks the newest order paid and
 * the same answer grants the books. The helpers next, where and wechatAnswers are also used by the
 * coins and membership tests.
 */
package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.books.BookArticleActivity;
import com.daltetec.com.xichuangzhu.books.BookBuyDialog;
import com.daltetec.com.xichuangzhu.books.BookCollectionActivity;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.books.BookItemAdapter;
import com.daltetec.com.xichuangzhu.books.BooksMoreActivity;
import com.daltetec.com.xichuangzhu.market.MarketActivity;
import com.daltetec.com.xichuangzhu.market.MarketSubjectActivity;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.model.VipProductInfo;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.reader.ReadActivity;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.leancloud.AVUser;

import stubs.leancloud.CloudFunctions;
import stubs.leancloud.LeanCloudServer;
import stubs.leancloud.Store;

/** E-books from the discover and Me tabs: browsing, a collection, the catalog, reading a bought book, buying;
 * a poem collection read as a book, a book article's preview, the market pages. */
@RunWith(RobolectricTestRunner.class)
public class BooksJobsTest {

    /**
     * Starts the backend before any test in the class runs; every test below reads or writes its
     * store.
     */
    @BeforeClass
    public static void startBackend() {
        LeanCloudServer.start();
    }

    /**
     * Polls the source activity's queue of started intents until one targets cls, then builds that
     * activity with the intent and runs it through setup. Each poll removes the intent it reads,
     * so intents for other screens started earlier are dropped on the way.
     */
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

    /**
     * Waits until some TextView under root contains text, matching a substring rather than the
     * whole label.
     */
    static void waitForText(View root, String text) {
        Screens.waitFor("\"" + text + "\"", () -> hasText(root, text));
    }

    static boolean hasText(View v, String text) {
        return Screens.first(v, t -> t instanceof TextView && ((TextView) t).getText().toString().contains(text)) != null;
    }

    /**
     * Returns the user's orders of one kind, newest first because of the "-createdAt" sort, so
     * get(0) is the order made last.
     */
    static List<Map<String, Object>> orders(String userId, String kind) {
        return LeanCloudServer.store().find("Order", where("user", Store.pointer("_User", userId), "kind", kind), "-createdAt", 0, -1);
    }

    /**
     * True when at least one UserBook row links the user to the book; a limit of one is enough for
     * the check.
     */
    static boolean owns(String userId, String bookId) {
        return !LeanCloudServer.store().find("UserBook", where("user", Store.pointer("_User", userId),
                "book", Store.pointer("Book", bookId)), null, 0, 1).isEmpty();
    }

    /** What the WeChat app's answer (WXPayEntryActivity) broadcasts: 0 = the user paid. */
    static void wechatAnswers(Activity payScreen, String what, java.util.function.BooleanSupplier until) {
        // Re-sends the code-0 broadcast on each poll rather than once, so the wait ends only after
        // a broadcast has led to the state that until checks.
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
        // The Me tab's views load after the click, so the book line is looked up only once it
        // exists.
        Screens.waitFor("the Me tab", () -> main.findViewById(R.id.book_line) != null);
        main.findViewById(R.id.book_line).performClick();
        BooksMoreActivity books = next(main, BooksMoreActivity.class);
        ViewPager vp = books.findViewById(R.id.book_vp);
        // Opening from the Me tab lands on page index 2, which lists the logged-in user's own
        // book.
        assertEquals(2, vp.getCurrentItem());
        waitForText(vp, "人间词话");
        vp.setCurrentItem(0, false);
        waitForText(vp, "诗词入门书单");
        vp.setCurrentItem(1, false);
        // The page fragment is found by a tag ending in ":1", the position suffix a fragment pager
        // adapter gives the fragment at index 1.
        androidx.fragment.app.Fragment picks = books.getSupportFragmentManager().getFragments().stream()
                .filter(f -> String.valueOf(f.getTag()).endsWith(":1")).findFirst().get();
        RecyclerView recommended = picks.getView().findViewById(R.id.more_recycle);
        Screens.waitFor("the recommended books", () -> recommended.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aCollectionPageShowsItsBooks() {
        // The collection bcoll1 holds both seeded books, so both titles must appear on its page.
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
        // The catalog opens as a dialog, so its list is found in the latest dialog's window rather
        // than in the activity.
        Dialog catalog = ShadowDialog.getLatestDialog();
        RecyclerView rows = findRecycler(catalog.getWindow().getDecorView());
        Screens.waitFor("the chapters", () -> rows.getChildCount() == 2);
        assertEquals("第一章", ((TextView) rows.getChildAt(0)).getText().toString());
        // The second chapter is tapped by a user who has not bought the book; ReadActivity opening
        // from it shows the trial chapter is readable.
        rows.getChildAt(1).performClick();
        next(intro, ReadActivity.class);
    }

    /** A book whose catalog is not filled in yet: its catalog opens as an empty list. */
    @Test
    public void aBookWithoutACatalogOpensAnEmptyCatalog() {
        // A new user and a new Book with articlesCount 0 keep this test apart from the seeded
        // books; create returns the stored row, whose objectId is the new book's id.
        AccountJobsTest.newUser("13900000601");
        Screens.login("13900000601");
        String bookId = (String) LeanCloudServer.store().create("Book", where("title", "乐府诗集", "author", "郭茂倩",
                "desc", "乐府总集", "price", 8, "articlesCount", 0, "pressName", "中华书局", "trialChap", 1, "version", 1)).get("objectId");
        BookIntroActivity intro = Robolectric.buildActivity(BookIntroActivity.class,
                new Intent().putExtra("bookId", bookId)).setup().get();
        waitForText(intro.findViewById(R.id.book_name), "乐府诗集");
        intro.findViewById(R.id.catalog_line).performClick();
        Dialog catalog = ShadowDialog.getLatestDialog();
        assertTrue(catalog.isShowing());
        // The dialog still shows, with an adapter holding zero rows.
        assertEquals(0, findRecycler(catalog.getWindow().getDecorView()).getAdapter().getItemCount());
    }

    @Test
    public void aBoughtBookOpensInTheReader() {
        Screens.login("13800000002");
        BookIntroActivity intro = Robolectric.buildActivity(BookIntroActivity.class,
                new Intent().putExtra("bookId", "book2")).setup().get();
        TextView read = intro.findViewById(R.id.btn_right);
        // btn_left switches to the go-to-list label only once ownership is known, so pressing read
        // before that would test the unbought state.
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
        // Waits for the buy label so the click hits the unbought flow rather than a state still
        // loading.
        Screens.waitFor("the buy button", () -> intro.getString(R.string.buy_book).equals(buy.getText().toString()));
        buy.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Screens.waitFor("the price row", () -> sheet.findViewById(R.id.single_price) != null);
        View price = sheet.findViewById(R.id.single_price);
        // The single-book row shows the book's price of 6, the same sum the order below must
        // carry.
        assertEquals("6", ((TextView) price).getText().toString());
        sheet.findViewById(R.id.tip_buy).performClick();
        BookBuyDialog pay = next(intro, BookBuyDialog.class);
        pay.findViewById(R.id.p_pay).performClick();
        // Pressing pay stores an Order for user1 of kind book before any payment answer arrives.
        Screens.waitFor("the order", () -> orders("user1", "book").size() == 1);
        Map<String, Object> order = orders("user1", "book").get(0);
        assertEquals(6.0, ((Number) order.get("money")).doubleValue(), 0);
        assertEquals(false, order.get("paid"));
        // A code-0 answer for an order still marked unpaid must end in a failure toast and grant
        // nothing.
        wechatAnswers(pay, "the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("失败"));
        assertFalse(owns("user1", "book2"));

        // A second press makes a new order; since orders sorts newest first, get(0) below is this
        // second order, and only it is marked paid before the same answer is sent again.
        pay.findViewById(R.id.p_pay).performClick();
        Screens.waitFor("a second order", () -> orders("user1", "book").size() == 2);
        CloudFunctions.markOrderPaid((String) orders("user1", "book").get(0).get("outTradeNo"));
        wechatAnswers(pay, "the bought book", () -> owns("user1", "book2"));
    }

    @Test
    public void buyingTheWholeCollectionGrantsEachBookOnlyOncePaid() {
        // user3 buys the whole collection: the sheet's collection price is 5, against 6 for the
        // single book.
        Screens.login("13800000003");
        BookIntroActivity intro = Robolectric.buildActivity(BookIntroActivity.class,
                new Intent().putExtra("bookId", "book2")).setup().get();
        TextView buy = intro.findViewById(R.id.btn_left);
        Screens.waitFor("the buy button", () -> intro.getString(R.string.buy_book).equals(buy.getText().toString()));
        buy.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        Screens.waitFor("the collection's price", () -> sheet.findViewById(R.id.all_price) != null
                && "5".equals(((TextView) sheet.findViewById(R.id.all_price)).getText().toString()));
        // Choosing the collection row fills bc_size with the count of books it holds, two here,
        // and both must be owned at the end.
        sheet.findViewById(R.id.all_line).performClick();
        Screens.waitFor("the collection's books", () -> sheet.findViewById(R.id.bc_size) != null
                && "共2本".equals(((TextView) sheet.findViewById(R.id.bc_size)).getText().toString()));
        sheet.findViewById(R.id.tip_buy).performClick();
        BookBuyDialog pay = next(intro, BookBuyDialog.class);
        pay.findViewById(R.id.p_pay).performClick();
        Screens.waitFor("the order", () -> orders("user3", "bookCollection").size() == 1);
        wechatAnswers(pay, "the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("失败"));
        // book1 is the collection's other book, so owning it can only come from this collection
        // order.
        assertFalse(owns("user3", "book1"));

        pay.findViewById(R.id.p_pay).performClick();
        Screens.waitFor("a second order", () -> orders("user3", "bookCollection").size() == 2);
        CloudFunctions.markOrderPaid((String) orders("user3", "bookCollection").get(0).get("outTradeNo"));
        wechatAnswers(pay, "the bought books", () -> owns("user3", "book1") && owns("user3", "book2"));
        assertTrue(owns("user3", "book2"));
    }

    /** The pay sheet's collection row, when the books come before the collection, binds with no name and shows it once the collection comes. */
    @Test
    public void theCollectionRowBoundBeforeItsCollectionShowsTheNameOnceItComes() {
        // A bare Activity hosts the adapter so the row can be bound without any loaded
        // BookCollection.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Book book = new Book();
        book.put("title", "人间词话");
        book.put("price", 6);
        RecyclerView rows = new RecyclerView(screen);
        rows.setLayoutManager(new LinearLayoutManager(screen));
        // The item list is a book, the "TAG" marker and a book, passed as a mutable list; the
        // collection row must bind with its book count while its name is still missing.
        BookItemAdapter adapter = new BookItemAdapter(screen, new ArrayList<>(Arrays.asList(book, "TAG", book)));
        rows.setAdapter(adapter);
        screen.setContentView(rows);
        Screens.waitFor("the collection row", () -> hasText(rows, "共1本"));
        BookCollection collection = new BookCollection();
        collection.put("name", "诗词入门书单");
        // setBook hands over the collection afterwards, and the already bound row must then show
        // its name.
        adapter.setBook(collection);
        waitForText(rows, "诗词入门书单");
    }

    /** Test code gives the coins a month costs; the membership itself is bought on the VIP screen (membershipChargeByCoins). */
    static void membershipByCoins(VipIntroduceActivity vip, String userId, boolean premium) {
        // Sets the coins to exactly one month's price, 25 for premium and 12 otherwise, so the
        // balance covers the purchase with nothing left.
        int price = premium ? 25 : 12;
        LeanCloudServer.store().update("_User", userId, where("androidCoins", price));
        // goPay is called directly with a one-month product built from a map instead of tapping a
        // product on the screen.
        vip.goPay(VipProductInfo.toIns(where("months", 1, "price", price, "isPremium", premium,
                "productId", premium ? "com.example.xcz.pvip.1" : "com.example.xcz.vip.1")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView balance = dialog.findViewById(R.id.xcz_money);
        // The balance label must load before xcz_line selects paying by coins and p_pay confirms.
        Screens.waitFor("the balance", () -> balance.getText().toString().startsWith("余额"));
        dialog.findViewById(R.id.xcz_line).performClick();
        dialog.findViewById(R.id.p_pay).performClick();
        // Finishes when the current user's local record reports the membership level that was
        // bought.
        Screens.waitFor("the membership", () -> premium ? Utils.isPremiumVip(AVUser.getCurrentUser()) : Utils.isVip(AVUser.getCurrentUser()));
    }

    @Test
    public void aPoemCollectionReadsAsABookOnlyForPremiumMembers() {
        String me = (String) AccountJobsTest.newUser("13900000141").get("objectId");
        Screens.login("13900000141");
        CatagoryListAct list = Robolectric.buildActivity(CatagoryListAct.class, new Intent().putExtra("collectionId", 88)).setup().get();
        // Without a membership, lastLine opens the VIP screen, and no second screen is queued
        // after it.
        list.findViewById(R.id.lastLine).performClick();
        VipIntroduceActivity vip = next(list, VipIntroduceActivity.class);
        assertTrue(shadowOf(list).getNextStartedActivity() == null);

        // After a premium month bought with coins, the same tap opens the reader instead.
        membershipByCoins(vip, me, true);
        list.findViewById(R.id.lastLine).performClick();
        ReadActivity reader = next(list, ReadActivity.class);
        RecyclerView chapters = reader.findViewById(R.id.read_iv_category);
        Screens.waitFor("the chapters", () -> chapters.getAdapter().getItemCount() == 2);
        // Row 0 is created and bound by hand so its text is read straight from the adapter's
        // binding, without waiting for the list to lay out.
        RecyclerView.ViewHolder first = chapters.getAdapter().createViewHolder(chapters, 0);
        chapters.getAdapter().bindViewHolder(first, 0);
        assertTrue(hasText(first.itemView, "静夜思"));
    }

    /**
     * Returns the first TextView with the given id whose text contains text, or null if none
     * matches.
     */
    private static TextView textView(View root, int id, String text) {
        return (TextView) Screens.first(root, v -> v.getId() == id && v instanceof TextView && ((TextView) v).getText().toString().contains(text));
    }

    /** 静夜思 from the author page carries an appreciation from a book the user does not own: its article shows as a preview. */
    @Test
    public void aBookArticleFromAPoemsAppreciationShowsAPreviewWithABuyLink() {
        AccountJobsTest.newUser("13900000142");
        Screens.login("13900000142");
        PoetryAuthorAct author = Robolectric.buildActivity(PoetryAuthorAct.class,
                new Intent().putExtra("authorId", "5b0000000000000000000001")).setup().get();
        TextView[] work = new TextView[1];
        // Each poll measures and lays out the window at 1080 by 1920, since list rows only exist
        // after a layout pass; the found view is kept in a one-slot array set inside the lambda.
        Screens.waitFor("the author's works", () -> {
            View decor = author.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            return (work[0] = textView(decor, R.id.tv_title, "静夜思")) != null;
        });
        ((View) work[0].getParent()).performClick();
        // Clicking the title's parent row, not the title itself, opens the poem pager.
        PoetryVpActivity poem = next(author, PoetryVpActivity.class);
        TextView[] appreciation = new TextView[1];
        Screens.waitFor("the appreciation", () -> (appreciation[0] = textView(poem.getWindow().getDecorView(),
                R.id.app_content, "远客思乡")) != null);
        // Tapping the appreciation opens the book article it comes from.
        appreciation[0].performClick();
        BookArticleActivity article = next(poem, BookArticleActivity.class);
        View page = article.findViewById(R.id.article_vp);
        waitForText(page, "起句写床前月光");
        waitForText(page, "唐诗三百首");
        TextView html = page.findViewById(R.id.book_html);
        // A preview caps the article text at 20 lines and shows the buy link, which leads to the
        // book's intro page.
        assertEquals(20, html.getMaxLines());
        View buy = page.findViewById(R.id.book_pay);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        next(article, BookIntroActivity.class);
    }

    /** The Me tab's 商城 opens the shop page; a launch ad of kind 5 opens the store page, whose product opens its shop page. */
    @Test
    public void theMarketPagesOpenFromTheMeTabAndTheLaunchAd() throws Exception {
        // Logged out, so the Me tab and the launch ad are checked without a user.
        AVUser.logOut();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        main.findViewById(R.id.market_us).performClick();
        MarketActivity shop = next(main, MarketActivity.class);
        assertEquals("http://shop.example", shadowOf((WebView) shop.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Stores a launch ad of kind 5 so the splash screen shows it and gives its picture a click
        // handler, which the wait below checks.
        StartTest.cacheLaunchAd(5, "launch_market");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View picture = splash.findViewById(R.id.splash);
        Screens.waitFor("the ad", picture::hasOnClickListeners);
        picture.performClick();
        MarketSubjectActivity store = next(splash, MarketSubjectActivity.class);
        RecyclerView rows = store.findViewById(R.id.recyclerview);
        // The list holds three items once the store and its products load; index 1 is the product
        // under test.
        Screens.waitFor("the store and its products", () -> rows.getAdapter().getItemCount() == 3);
        assertEquals("故宫文创", ((TextView) store.findViewById(R.id.title_text)).getText().toString());
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rows.getAdapter();
        // The view type of position 1 is asked from the adapter so the holder matches that row's
        // layout before it is bound.
        RecyclerView.ViewHolder product = adapter.createViewHolder(rows, adapter.getItemViewType(1));
        adapter.bindViewHolder(product, 1);
        assertTrue(hasText(product.itemView, "千里江山书签"));
        product.itemView.performClick();
        MarketActivity page = next(store, MarketActivity.class);
        // The product row opens the shop page at the product's own address rather than at the
        // shop's front page.
        assertEquals("http://shop.example/p/1", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Builds a map from alternating keys and values in insertion order, e.g. where("user", p,
     * "kind", "book") gives {user=p, kind=book}. An odd count makes kv[i + 1] throw
     * ArrayIndexOutOfBoundsException, and a key that is not a String throws ClassCastException.
     */
    static Map<String, Object> where(Object... kv) {
        Map<String, Object> w = new java.util.LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            w.put((String) kv[i], kv[i + 1]);
        }
        return w;
    }

    /**
     * Returns the RecyclerView that Screens.find locates under v.
     */
    static RecyclerView findRecycler(View v) {
        return Screens.find(v, RecyclerView.class);
    }
}
