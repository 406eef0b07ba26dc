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

import com.daltetec.com.xichuangzhu.poetry.CommentKindsActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.widget.AuthorWorkView;
import com.daltetec.com.xichuangzhu.widget.SelectBannerPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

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
}
