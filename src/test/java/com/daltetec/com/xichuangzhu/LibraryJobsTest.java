package com.daltetec.com.xichuangzhu;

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
import com.daltetec.com.xichuangzhu.model.Collections;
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

import java.util.ArrayList;
import java.util.Arrays;

import cn.leancloud.AVUser;
import stubs.leancloud.LeanCloudServer;

/** The library tab, the poem page's links (author, notes by channel) and the discover tab's banner. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    @BeforeClass
    public static void startBackend() {
        LeanCloudServer.start();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text under root, shown or not (pages and rows off the screen included). */
    private static String allTexts(View root) {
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
        Intent[] next = new Intent[1];
        Screens.waitFor("the next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static PoetryVpActivity poemPage(String... localIds) {
        Intent intent = new Intent().putExtra("workList", new ArrayList<>(Arrays.asList(localIds))).putExtra("position", 0);
        return Robolectric.buildActivity(PoetryVpActivity.class, intent).setup().get();
    }

    /** The title bar's buttons do nothing until the page has loaded its poem. */
    private static Intent tapUntilStarted(Activity page, int id) {
        Intent[] next = new Intent[1];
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
        Screens.waitFor("the works", () -> (works[0] = find(author.getWindow().getDecorView(), AuthorWorkView.class)) != null
                && works[0].getAdapter().getItemCount() == 2);
        StringBuilder rows = new StringBuilder();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) works[0].getAdapter();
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
        Intent kinds = tapUntilStarted(page, R.id.hear);
        assertEquals(CommentKindsActivity.class.getName(), kinds.getComponent().getClassName());
        CommentKindsActivity notes = Robolectric.buildActivity(CommentKindsActivity.class, kinds).setup().get();
        Screens.waitFor("the recitation", () -> allTexts(notes.getWindow().getDecorView()).contains("静夜思 朗读"));
        assertTrue(!allTexts(notes.getWindow().getDecorView()).contains("思乡之作"));
    }

    @Test
    public void theDiscoverBannerOpensItsTopic() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_topic).performClick();
        ImageView[] ad = new ImageView[1];
        Screens.waitFor("the banner", () -> {
            SelectBannerPager banner = find(main.getWindow().getDecorView(), SelectBannerPager.class);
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
        Screens.waitFor("the works", () -> rows.getAdapter().getCount() == 3);
        String works = allTexts(rows.getAdapter().getView(1, null, rows)) + allTexts(rows.getAdapter().getView(2, null, rows));
        assertTrue(works, works.contains("静夜思") && works.contains("春晓"));

        com.google.android.material.tabs.TabLayout tabs = list.findViewById(R.id.cate_tab);
        tabs.getTabAt(1).select();
        Screens.waitFor("the quotes", () -> rows.getAdapter().getCount() == 3
                && allTexts(rows.getAdapter().getView(2, null, rows)).contains("夜来风雨声"));

        // Reading it as a book is for premium members (the check stays): the test begins behind it.
        boolean[] loggedIn = new boolean[1];
        AVUser.loginByMobilePhoneNumber("13800000001", "123456").subscribe(user -> loggedIn[0] = true);
        Screens.waitFor("the login", () -> loggedIn[0]);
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
}
