/*
 * Drives the app's screens under Robolectric: the library tab, the poem and author pages, the
 * discover and Me tabs, the community feed and the wallpaper screen. Each test builds an activity
 * with Robolectric.buildActivity(...).setup(), taps views with performClick and then polls with
 * Screens.waitFor until content loaded from the backend shows up. To check which screen a tap
 * opened, it reads the next started Intent through shadowOf(...).getNextStartedActivity(). The
 * view-tree helpers join TextView texts with a '|' after each one, so a test can match a whole
 * entry such as "宋|". listRows and recyclerRows build rows through the adapters, so rows that are
 * off the screen are also read.
 */
package com.daltetec.com.xichuangzhu;

import static com.daltetec.com.xichuangzhu.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.audios.AudioPlayActivity;
import com.daltetec.com.xichuangzhu.me.SetWallPaperActivity;
import com.daltetec.com.xichuangzhu.me.MyPoetryListActivity;
import com.daltetec.com.xichuangzhu.me.MyQuoteActivity;
import com.daltetec.com.xichuangzhu.me.UserInfoActivity;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.CommentKindsActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.reader.ReadActivity;
import com.daltetec.com.xichuangzhu.reader.ReaderUtils;
import com.daltetec.com.xichuangzhu.widget.AuthorWorkView;
import com.daltetec.com.xichuangzhu.widget.SelectBannerPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.leancloud.LeanCloudServer;

/** The library tab, the poem page's links (author, notes by channel) and the discover tab's banner. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    @BeforeClass
    public static void startBackend() {
        // Started once for the class; every test's screens load their data from it.
        LeanCloudServer.start();
    }

    /** Every text under root, shown or not (pages and rows off the screen included). */
    private static String allTexts(View root) {
        // A depth-first walk that puts a parent's text before its children's: a group holding
        // TextViews "宋" and "苏轼" yields "宋|苏轼|". Tests that use equals, such as the check for
        // "苏轼|", rely on this exact shape.
        StringBuilder out = new StringBuilder();
        if (root instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) root).getText()).append('|');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.append(allTexts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static Intent next(Activity from) {
        // A one-slot array because a lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so consecutive calls yield
        // consecutive starts. Polling covers screens that are started only after asynchronous work
        // finishes.
        Screens.waitFor("the next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static PoetryVpActivity poemPage(String... localIds) {
        // The poem page takes a list of local work ids and the index of the one to show first.
        Intent intent = new Intent().putExtra("workList", new ArrayList<>(Arrays.asList(localIds))).putExtra("position", 0);
        return Robolectric.buildActivity(PoetryVpActivity.class, intent).setup().get();
    }

    /** The title bar's buttons do nothing until the page has loaded its poem. */
    private static Intent tapUntilStarted(Activity page, int id) {
        Intent[] next = new Intent[1];
        // The click is repeated inside the wait, because a single early tap would be ignored
        // before the poem loads.
        Screens.waitFor("a screen from the poem page", () -> {
            page.findViewById(id).performClick();
            return (next[0] = shadowOf(page).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theAuthorPageListsTheAuthorsWorks() {
        PoetryAuthorAct author = Robolectric.buildActivity(PoetryAuthorAct.class,
                new Intent().putExtra("authorId", "5b0000000000000000000001")).setup().get();
        AuthorWorkView[] works = new AuthorWorkView[1];
        // The wait needs both the view to exist and its adapter to hold both works; checking only
        // one of them could let the loop below run on an empty adapter.
        Screens.waitFor("the works", () -> (works[0] = find(author.getWindow().getDecorView(), AuthorWorkView.class)) != null
                && works[0].getAdapter().getItemCount() == 2);
        StringBuilder rows = new StringBuilder();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) works[0].getAdapter();
        // Rows are created and bound straight through the adapter instead of read from laid-out
        // children, so rows that are off the screen are read too.
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(works[0], adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.append(allTexts(row.itemView));
        }
        assertTrue(rows.toString(), rows.toString().contains("静夜思") && rows.toString().contains("望庐山瀑布"));
    }

    @Test
    public void thePoemsRecitationsAreListedUnderTheirChannel() {
        PoetryVpActivity page = poemPage("1");
        // The R.id.hear button opens the list of notes by channel.
        Intent kinds = tapUntilStarted(page, R.id.hear);
        assertEquals(CommentKindsActivity.class.getName(), kinds.getComponent().getClassName());
        CommentKindsActivity notes = Robolectric.buildActivity(CommentKindsActivity.class, kinds).setup().get();
        Screens.waitFor("the recitation", () -> allTexts(notes.getWindow().getDecorView()).contains("静夜思 朗读"));
        // The other note must be absent, so only the recitation channel's entries are listed.
        assertTrue(!allTexts(notes.getWindow().getDecorView()).contains("思乡之作"));
    }

    @Test
    public void theDiscoverBannerOpensItsTopic() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_topic).performClick();
        ImageView[] ad = new ImageView[1];
        Screens.waitFor("the banner", () -> {
            SelectBannerPager banner = find(main.getWindow().getDecorView(), SelectBannerPager.class);
            // Waits for the click listener too, not only the image, because tapping before the
            // listener is set would start nothing.
            return banner != null && (ad[0] = find(banner, ImageView.class)) != null && ad[0].hasOnClickListeners();
        });
        ad[0].performClick();
        assertEquals(TopicGameDetActivity.class.getName(), next(main).getComponent().getClassName());
    }

    /** The textbook collection 一年级下册 is online in the local data: its rows come from the stand-in. */
    @Test
    public void anOnlineCollectionListsItsWorksAndQuotesAndOpensAsABook() throws Exception {
        CatagoryListAct list = Robolectric.buildActivity(CatagoryListAct.class, new Intent().putExtra("collectionId", 88)).setup().get();
        android.widget.ListView rows = list.findViewById(R.id.eLvKindsList);
        // Three rows, of which only rows 1 and 2 are checked for the two works.
        Screens.waitFor("the works", () -> rows.getAdapter().getCount() == 3);
        String works = allTexts(rows.getAdapter().getView(1, null, rows)) + allTexts(rows.getAdapter().getView(2, null, rows));
        assertTrue(works, works.contains("静夜思") && works.contains("春晓"));

        com.google.android.material.tabs.TabLayout tabs = list.findViewById(R.id.cate_tab);
        // The second tab switches the same ListView to the quotes, so the wait checks its count
        // and content again.
        tabs.getTabAt(1).select();
        Screens.waitFor("the quotes", () -> rows.getAdapter().getCount() == 3
                && allTexts(rows.getAdapter().getView(2, null, rows)).contains("夜来风雨声"));

        // Reading it as a book is for premium members (the check stays): the test begins behind it.
        Screens.login("13800000001");
        // The activity's loaded collection is read through reflection from its private field and
        // handed to convertBookFile directly.
        java.lang.reflect.Field f = CatagoryListAct.class.getDeclaredField("collections");
        f.setAccessible(true);
        ReaderUtils.getInstance().convertBookFile(list, (Collections) f.get(list));
        assertEquals(ReadActivity.class.getName(), next(list).getComponent().getClassName());
    }

    @Test
    public void theMeTabsPlaylistEntryOpensThePlayer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        main.findViewById(R.id.my_playLine).performClick();
        assertEquals(AudioPlayActivity.class.getName(), next(main).getComponent().getClassName());
    }

    /** The Me tab's entries that no other test opens: 诗单, 我的创作 and the header's 主页. */
    @Test
    public void theMeTabsListsCreationsAndPageEntriesOpenTheirScreens() {
        // Logs in before MainActivity is built, so the Me tab is set up for a signed-in user.
        Screens.login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        Object[][] entries = {{R.id.my_plist_btn, MyPoetryListActivity.class}, {R.id.my_create_btn, MyQuoteActivity.class},
                {R.id.my_page_info, UserInfoActivity.class}};
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            Intent opened = next(main);
            assertEquals(((Class<?>) entry[1]).getName(), opened.getComponent().getClassName());
            // Each opened screen is also built from the very Intent it received, so an extra that
            // the screen cannot set up with fails the test here.
            assertTrue(Robolectric.buildActivity(((Class<?>) entry[1]).asSubclass(Activity.class), opened).setup().get().getWindow() != null);
        }
    }

    /** The title bar's menu button, which carries the author (the pages' rows have buttons of the same id). */
    private static View taggedMenu(View root) {
        // Picks the first view with that id that also has a tag; the untagged row buttons are
        // skipped.
        return Screens.first(root, v -> v.getId() == R.id.img_menu && v.getTag() != null);
    }

    @Test
    public void theAuthorMenuOpensTheEncyclopedia() {
        PoetryAuthorAct author = Robolectric.buildActivity(PoetryAuthorAct.class,
                new Intent().putExtra("authorId", "5b0000000000000000000001")).setup().get();
        View[] menus = new View[1];
        Screens.waitFor("the author", () -> (menus[0] = taggedMenu(author.getWindow().getDecorView())) != null);
        View menu = menus[0];
        menu.performClick();
        RecyclerView entries = ShadowDialog.getLatestDialog().findViewById(R.id.menuList);
        Screens.waitFor("the menu entries", () -> {
            // Robolectric does not lay out the dialog's list by itself: measuring at an exact
            // width of 1080 and a height of at most 1920 and then laying it out makes the
            // RecyclerView create its children. This is repeated on each poll until the entries
            // have arrived.
            entries.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            entries.layout(0, 0, 1080, entries.getMeasuredHeight());
            return entries.getChildCount() > 0;
        });
        // The clickable entry is the parent of the label, not the label itself.
        View entry = (View) entries.getChildAt(0).findViewById(R.id.tv_menu).getParent();
        assertEquals("百科", ((android.widget.TextView) entry.findViewById(R.id.tv_menu)).getText().toString());
        entry.performClick();
        Intent opened = next(author);
        assertEquals(BaiKeAct.class.getName(), opened.getComponent().getClassName());
        BaiKeAct page = Robolectric.buildActivity(BaiKeAct.class, opened).setup().get();
        // The encyclopedia page must load the URL built from the author's name into its WebView.
        assertEquals("https://baike.baidu.com/item/李白", shadowOf(find(page.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void theLibrarysVerticalCategoryLayoutShowsTheKinds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_library).performClick();
        View change = main.libraryFr.getView().findViewById(R.id.change);
        // Two taps move the layout on twice, ending at the vertical one.
        change.performClick(); // 分类 → grid
        change.performClick(); // grid → vertical
        Screens.waitFor("the vertical kinds", () -> allTexts(main.libraryFr.getView()).contains("选集|")
                && find(main.libraryFr.getView(), RecyclerView.class) != null);
        assertTrue(allTexts(main.libraryFr.getView()).contains("唐诗三百首"));
    }

    @Test
    public void theMeTabsNightSwitchTurnsTheNightThemeOnAndOff() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        android.widget.CompoundButton night = main.findViewById(R.id.night_togg);
        // The default night mode is process-wide, so the finally block restores it; otherwise it
        // would carry over into later tests.
        int before = androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode();
        try {
            night.setChecked(true);
            assertEquals(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES, androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode());
            // The switch also stores 1 for night and 0 for day under NIGHT_MODEL.
            assertEquals(1, SharedParametersService.getIntValue(main, "NIGHT_MODEL"));
            night.setChecked(false);
            assertEquals(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO, androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode());
            assertEquals(0, SharedParametersService.getIntValue(main, "NIGHT_MODEL"));
        } finally {
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(before);
        }
    }

    @Test
    public void theCommunityTabsFeedListsThePosts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_community).performClick();
        Screens.waitFor("a seeded post", () -> listRows(main.getWindow().getDecorView()).contains("床前明月光，今夜也是。"));
    }

    /** The texts of every row of every list under root, built through the lists' adapters. */
    private static String listRows(View root) {
        StringBuilder out = new StringBuilder();
        // Rows are built with getView(i, null, ...) for every index, so off-screen rows count. The
        // walk then still descends into the list's children, so a row that is shown may appear
        // twice; the callers only test with contains.
        if (root instanceof android.widget.ListView && ((android.widget.ListView) root).getAdapter() != null) {
            android.widget.ListAdapter adapter = ((android.widget.ListView) root).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                out.append(allTexts(adapter.getView(i, null, (ViewGroup) root)));
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.append(listRows(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The discover tab's navigation rows: 书籍 and 诗单 open their screens (市集 and 文房 go to the store). */
    @Test
    public void theDiscoverRowsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_topic).performClick();
        ViewGroup[] line = new ViewGroup[1];
        Screens.waitFor("the navigation rows", () -> {
            com.daltetec.com.xichuangzhu.widget.FindNavigationView navi = find(main.getWindow().getDecorView(),
                    com.daltetec.com.xichuangzhu.widget.FindNavigationView.class);
            return navi != null && (line[0] = navi.findViewById(R.id.navi_line)) != null && line[0].getChildCount() >= 4;
        });
        // The second class is given only as a suffix, because the check below uses endsWith.
        String[][] rows = {{"书籍", "com.daltetec.com.xichuangzhu.books.BooksMoreActivity"}, {"诗单", "PostSubListActivity"}};
        for (String[] row : rows) {
            View entry = null;
            // If several children contain the label, the last one is used.
            for (int i = 0; i < line[0].getChildCount(); i++) {
                if (allTexts(line[0].getChildAt(i)).contains(row[0])) {
                    entry = line[0].getChildAt(i);
                }
            }
            entry.performClick();
            Intent opened = next(main);
            assertTrue(opened.getComponent().getClassName(), opened.getComponent().getClassName().endsWith(row[1]));
            try {
                // The started class is loaded by name and set up with its Intent, so a screen that
                // fails to start fails the test; a missing class becomes an AssertionError.
                Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The library's search box finds 静夜思. */
    @Test
    public void theLibrarysSearchFindsThePoem() {
        Screens.login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_library).performClick();

        main.libraryFr.getView().findViewById(R.id.search).performClick();
        Intent opened = next(main);
        assertEquals(com.daltetec.com.xichuangzhu.poetry.SearchAllActivity.class.getName(), opened.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(com.daltetec.com.xichuangzhu.poetry.SearchAllActivity.class, opened).setup().get();
        ((android.widget.EditText) search.findViewById(R.id.search_edit_text)).setText("静夜思");
        android.widget.ListView works = search.findViewById(R.id.search_list_work);
        Screens.waitFor("the found poem", () -> listRows(works).contains("静夜思"));
    }
    /** The texts of every row a RecyclerView's adapter holds, built through the adapter. */
    @SuppressWarnings("unchecked")
    private static String recyclerRows(RecyclerView list) {
        // The same direct adapter binding as in the author test, for every item, including rows
        // that are off the screen.
        StringBuilder out = new StringBuilder();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            out.append(allTexts(row.itemView));
        }
        return out.toString();
    }

    /** The library's works tab lists the poems; picking the dynasty 宋 in its filter leaves Su Shi's two. */
    @Test
    public void theWorksFilterShowsThePoemsOfThePickedDynasty() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_library).performClick();
        View library = main.libraryFr.getView();
        // The library's pages are filled in asynchronously, so the ids looked up below exist only
        // after this wait.
        Screens.waitFor("the library's pages", () -> library.findViewById(R.id.fw_recycle) != null);
        library.findViewById(R.id.works_btn).performClick();
        RecyclerView works = library.findViewById(R.id.fw_recycle);
        // Seven works before any filter.
        Screens.waitFor("the works", () -> works.getAdapter().getItemCount() == 7);
        ViewGroup dynasties = library.findViewById(R.id.dynasty_hori);
        Screens.waitFor("the dynasties", () -> allTexts(dynasties).contains("宋|"));
        // Each child is cast to TextView, and any child whose text is exactly 宋 is tapped.
        for (int i = 0; i < dynasties.getChildCount(); i++) {
            if ("宋".contentEquals(((android.widget.TextView) dynasties.getChildAt(i)).getText())) {
                dynasties.getChildAt(i).performClick();
            }
        }
        // The filter's result label shows the picked dynasty as soon as it is tapped, before the
        // list is filtered again.
        assertEquals("宋", ((android.widget.TextView) library.findViewById(R.id.fw_result)).getText().toString());
        Screens.waitFor("the filtered works", () -> works.getAdapter().getItemCount() == 2);
        String rows = recyclerRows(works);
        assertTrue(rows, rows.contains("题西林壁") && rows.contains("水调歌头·明月几时有") && !rows.contains("静夜思"));
    }

    /** Tapping the picked dynasty 宋 again clears it, and the author row lists every dynasty's authors again. */
    @Test
    public void clearingTheDynastyInTheWorksFilterListsAllAuthorsAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_library).performClick();
        View library = main.libraryFr.getView();
        Screens.waitFor("the library's pages", () -> library.findViewById(R.id.dynasty_hori) != null);
        ViewGroup dynasties = library.findViewById(R.id.dynasty_hori);
        ViewGroup authors = library.findViewById(R.id.author_hori);
        Screens.waitFor("the dynasties and authors", () -> allTexts(dynasties).contains("宋|") && allTexts(authors).contains("李白|"));
        View song = Screens.first(dynasties, v -> v instanceof android.widget.TextView && "宋".contentEquals(((android.widget.TextView) v).getText()));
        song.performClick();
        // equals rather than contains proves that 苏轼 is the only author left.
        Screens.waitFor("宋's authors", () -> allTexts(authors).equals("苏轼|"));
        // A second tap on the same dynasty clears the pick.
        song.performClick();
        Screens.waitFor("all authors", () -> allTexts(authors).contains("李白|") && allTexts(authors).contains("苏轼|"));
    }
    /**
     * Adds every view of the given type under root to out, in the same depth-first order that
     * allTexts uses.
     */
    private static void allOf(View root, Class<? extends View> type, java.util.List<View> out) {
        if (type.isInstance(root)) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                allOf(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
    }

    /**
     * The discover rows no other test taps: 市集 and 文房 go to the store pages; each section's title opens its list
     * and its first tile opens that item.
     */
    @Test
    public void theDiscoverSectionsAndStoreRowsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_topic).performClick();
        java.util.List<View> sections = new ArrayList<>();
        Screens.waitFor("the sections and their tiles", () -> {
            // Cleared on every poll, because the walk fills the list again each time.
            sections.clear();
            allOf(main.getWindow().getDecorView(), com.daltetec.com.xichuangzhu.widget.TopicItemView.class, sections);
            // All eight sections must exist and each must already hold at least one tile before
            // any tap.
            return sections.size() == 8 && sections.stream().allMatch(s -> ((ViewGroup) s.findViewById(R.id.topic_line)).getChildCount() > 0);
        });
        ViewGroup line = find(main.getWindow().getDecorView(), com.daltetec.com.xichuangzhu.widget.FindNavigationView.class).findViewById(R.id.navi_line);
        // The store rows are told apart by their position in the row; the page's address arrives
        // in the url extra.
        line.getChildAt(1).performClick(); // 市集
        assertEquals("http://shop.example", next(main).getStringExtra("url"));
        line.getChildAt(3).performClick(); // 文房
        assertEquals("https://store.example/feature/studio", next(main).getStringExtra("url"));

        String market = "com.daltetec.com.xichuangzhu.market.MarketActivity", game = "poetry.GameTabActivity";
        // title, the screen its title opens and that screen's extra, the screen its first tile opens
        String[][] expected = {{"书籍", "books.BooksMoreActivity", "", "books.BookIntroActivity"},
                {"学习", "plan.SquareMoreActivity", "from=topic", "poetry.CatagoryListAct"},
                {"接龙", game, "kind=2", "poetry.TopicGameDetActivity"}, {"飞花", game, "kind=3", "poetry.TopicGameDetActivity"},
                {"答题", game, "kind=100", "question.RankListActivity"}, {"诗单", "poetry.PostSubListActivity", "type=1", "poetry.PoetryListActivity"},
                {"图库", "poetry.ExpertGalleryActivity", "", "poetry.ExpertGalleryActivity"}, {"市集", market, "url=http://shop.example", market}};
        // sections.get(i) is paired with expected[i], so the check relies on the walk finding the
        // sections in the order of this table.
        for (int i = 0; i < 8; i++) {
            View section = sections.get(i);
            assertEquals(expected[i][0] + "|", allTexts(section.findViewById(R.id.to_Line)));
            section.findViewById(R.id.to_Line).performClick();
            Intent list = next(main);
            // An empty expected extra always passes, because contains("") is true for any string,
            // so for those rows only the class name is checked.
            assertTrue(list.toString(), list.getComponent().getClassName().endsWith(expected[i][1])
                    && String.valueOf(list.getExtras()).contains(expected[i][2]));
            ((ViewGroup) section.findViewById(R.id.topic_line)).getChildAt(0).performClick();
            assertTrue(expected[i][0], next(main).getComponent().getClassName().endsWith(expected[i][3]));
        }
    }

    /** WallpaperManager as Robolectric's own shadow has it, without the SDK 36 members that make that shadow unloadable on SDK 35. */
    @org.robolectric.annotation.Implements(android.app.WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Static, so the test reads the bitmap after the save; it keeps its value across tests of
         * this class.
         */
        static android.graphics.Bitmap home;

        @org.robolectric.annotation.Implementation
        protected int setBitmap(android.graphics.Bitmap bitmap, android.graphics.Rect crop, boolean allowBackup, int which) {
            // The bitmap is kept only when the call includes the FLAG_SYSTEM bit; the nonzero
            // return stands for success.
            if ((which & android.app.WallpaperManager.FLAG_SYSTEM) != 0) home = bitmap;
            return 1;
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = WallpaperShadow.class)
    public void theWallpaperOfAQuoteIsSaved() {
        Review quote = new Review();
        quote.setTitle("静夜思");
        quote.setQuote("举头望明月，低头思故乡。");
        quote.setAuthor("李白");
        // The wallpaper screen reads the quote from the review extra.
        SetWallPaperActivity wall = Robolectric.buildActivity(SetWallPaperActivity.class, new Intent().putExtra("review", quote)).setup().get();
        View picture = wall.findViewById(R.id.share_layout);
        String texts = allTexts(picture);
        assertTrue(texts, texts.contains("李白") && texts.contains("举头望明月") && texts.contains("静夜思"));
        wall.findViewById(R.id.canvas_color).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The colour dialog's slider is set to 0 and then confirmed with 确定; the picture's
        // background must then be cyan.
        find(picker, android.widget.SeekBar.class).setProgress(0);
        Screens.first(picker, v -> v instanceof android.widget.TextView && "确定".contentEquals(((android.widget.TextView) v).getText())).performClick();
        assertEquals(android.graphics.Color.CYAN, ((android.graphics.drawable.ColorDrawable) picture.getBackground()).getColor());
        wall.findViewById(R.id.wall_save).performClick();
        // The toast's text confirms that the save path finished.
        assertEquals("壁纸设置成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The saved bitmap must have the size of the picture view, so the whole view is captured.
        assertEquals(picture.getWidth(), WallpaperShadow.home.getWidth());
        assertEquals(picture.getHeight(), WallpaperShadow.home.getHeight());
    }
}
