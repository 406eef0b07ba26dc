/*
 * Tests the community screens under Robolectric against a local LeanCloud stub: each test drives
 * real activities by clicks and typed text, then checks both what the views show and what rows the
 * stub store holds. The backend is started once for the class, and each test logs in again as the
 * seed user first. Nothing here resets the store between tests, so a test that depends on earlier
 * changes reads the current values instead of seed values. The static helpers find the row an
 * adapter binds for an object id, open whichever activity a screen has just started, and tap an
 * entry in the latest menu dialog. Other helpers fetch objects through AVQuery and count store
 * rows by field equality. Every asynchronous result is awaited with Screens.waitFor on a
 * condition, not a fixed delay.
 */
package com.daltetec.com.xichuangzhu;

import static com.daltetec.com.xichuangzhu.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.me.ProduceCreatorActivity;
import com.daltetec.com.xichuangzhu.poetry.AddCommentActivity;
import com.daltetec.com.xichuangzhu.poetry.SearchActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.springfestival.AddCoupletActivity;
import com.daltetec.com.xichuangzhu.topic.CreateTagActivity;

import org.robolectric.shadows.ShadowDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubs.leancloud.LeanCloudServer;
import stubs.leancloud.Store;

/** Community jobs from the community tab and the screens it opens, as the seed user. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

    /**
     * Runs once for the class, before any test, so that every AVQuery made by the app and every
     * store() call in these tests reaches the same stub backend.
     */
    @BeforeClass
    public static void startBackend() {
        LeanCloudServer.start();
    }

    /**
     * Runs before every test. It sets the application's initSure flag and then logs in with the
     * seed phone number; the assertions below treat that account as _User user1.
     */
    @Before
    public void logIn() {
        XichuangzhuApplication.initSure = true;
        Screens.login("13800000001");
    }

    static Store store() {
        return LeanCloudServer.store();
    }

    /**
     * Counts the rows of class cls whose fields equal the given values. The values come in
     * alternating key and value order, for example rows("LikePost", "user", me, "post", p) builds
     * the where-map {user: me, post: p}. An odd number of arguments makes kv[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    static int rows(String cls, Object... kv) {
        Map<String, Object> where = new java.util.LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            where.put((String) kv[i], kv[i + 1]);
        }
        // The result is the size of the list returned for this where-map, with null, 0 and -1 as
        // the remaining arguments, as every count in this class passes them.
        return store().find(cls, where, null, 0, -1).size();
    }

    /** The first list under root whose adapter holds a post with this id, and that post's row as the list binds it. */
    static View postRow(View root, String postId) {
        // A one-element array holds the match so that the lambda can assign it, because a lambda
        // may only capture effectively final locals. The search is repeated until the row exists,
        // since the list fills after the posts have been loaded.
        View[] found = new View[1];
        Screens.waitFor("the row of " + postId, () -> (found[0] = findRow(root, postId)) != null);
        return found[0];
    }

    /**
     * Searches the tree depth first and returns the first match in child order. A ListView with an
     * adapter is searched by its items before its children, and an item matches only if it is an
     * AVObject whose objectId equals postId.
     */
    private static View findRow(View v, String postId) {
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof cn.leancloud.AVObject && postId.equals(((cn.leancloud.AVObject) item).getObjectId())) {
                    // Converts the adapter position into a child index. For example, with first
                    // visible position 3 and a match at i = 5, the child index is 2.
                    int child = i - list.getFirstVisiblePosition();
                    // A row that is on screen is returned as the list's own child, so clicks reach
                    // the attached view. Otherwise the adapter builds a new, detached row for that
                    // position with no view to reuse.
                    return child >= 0 && child < list.getChildCount() ? list.getChildAt(child) : list.getAdapter().getView(i, null, list);
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = findRow(((ViewGroup) v).getChildAt(i), postId);
                if (r != null) return r;
            }
        }
        return null;
    }

    /**
     * Builds MainActivity through the full setup lifecycle and then switches to the community tab.
     * The rows of the tab are loaded asynchronously, so callers wait on them with postRow.
     */
    static MainActivity communityTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_community).performClick();
        return main;
    }

    /**
     * Liking and following from post4's row in the community list: a second tap on each undoes the
     * first, in the view and in the store.
     */
    @Test
    public void secondTapOnLikeAndFollowUndoesThem() {
        MainActivity main = communityTab();
        View post = postRow(main.getWindow().getDecorView(), "post4");
        // The current user's pointer, used to filter LikePost and _Followee rows by user.
        Map<String, Object> me = Store.pointer("_User", "user1");
        // Pointer to Post post4, the post whose row this test taps.
        Map<String, Object> post1 = Store.pointer("Post", "post4");
        TextView likes = post.findViewById(R.id.likes_count);
        post.findViewById(R.id.my_like).performClick();
        // The count text is awaited before the store is checked, so the store holds the LikePost
        // row by the time rows() runs.
        Screens.waitFor("the like", () -> likes.getText().toString().equals("1"));
        assertEquals(1, rows("LikePost", "user", me, "post", post1));
        post.findViewById(R.id.my_like).performClick();
        // After the unlike the count returns to 0, so the row started at 0 likes.
        Screens.waitFor("the unlike", () -> likes.getText().toString().equals("0"));
        assertEquals(0, rows("LikePost", "user", me, "post", post1));

        // The follow button on post4's row acts on user2, the followee checked in the store below.
        TextView follow = post.findViewById(R.id.post_follow);
        Map<String, Object> user2 = Store.pointer("_User", "user2");
        follow.performClick();
        Screens.waitFor("the follow", () -> follow.getText().toString().equals("已关注"));
        // The first follow is undone at once; the _Followee count is only checked after the
        // unfollow, then again after a second follow and unfollow. This shows that the toggle
        // works more than once on the same row.
        follow.performClick();
        Screens.waitFor("the unfollow", () -> follow.getText().toString().equals("关注"));
        assertEquals(0, rows("_Followee", "user", me, "followee", user2));
        follow.performClick();
        Screens.waitFor("the follow", () -> follow.getText().toString().equals("已关注"));
        assertEquals(1, rows("_Followee", "user", me, "followee", user2));
        follow.performClick();
        Screens.waitFor("the unfollow", () -> follow.getText().toString().equals("关注"));
        assertEquals(0, rows("_Followee", "user", me, "followee", user2));
    }

    /** A follow from a post's row in the community list: the button goes, and the author's other posts count as followed. */
    @Test
    public void aFollowFromAPostRowHidesItsButtonAndMarksTheAuthorsOtherPosts() {
        // The post objects are read from the adapter, not from a row view, because isFollowed is a
        // field of the model.
        MainActivity main = communityTab();
        View decor = main.getWindow().getDecorView();
        postRow(decor, "post1");
        // Only a ListView that holds both post1 and post4 is taken, so the other post's item and
        // the tapped row come from one adapter.
        ListView list = (ListView) Screens.first(decor, v -> v instanceof ListView && findRow(v, "post1") != null && findRow(v, "post4") != null);
        LikePost other = null; // post1, by 少陵 as post4 is
        // The LikePost whose objectId is post1; the loop leaves it null if the adapter has no such
        // item, and the assertNotNull below fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof LikePost && "post1".equals(((LikePost) item).getObjectId())) other = (LikePost) item;
        }
        assertNotNull(other);
        // Before the follow, the other post is not marked followed; the test checks that a follow
        // from post4's row sets this on post1 too.
        assertFalse(other.isFollowed());
        TextView follow = postRow(list, "post4").findViewById(R.id.post_follow);
        follow.performClick();
        // Both the button text and the stored _Followee row are awaited together, so neither
        // assertion below runs ahead of the backend's reply.
        Screens.waitFor("the follow", () -> follow.getText().toString().equals("已关注")
                && rows("_Followee", "user", Store.pointer("_User", "user1"), "followee", Store.pointer("_User", "user2")) == 1);
        // Advances the main looper by 1.5 seconds of simulated time so the queued work behind the
        // button's animation runs and the visibility change takes effect.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS); // the button's turn and fade
        assertEquals("the follow button goes", View.GONE, follow.getVisibility());
        assertTrue("post1 by the same user is marked followed", other.isFollowed());
    }

    /**
     * Waits until from has started an activity, checks that its class is next, and then builds
     * that activity from the recorded intent. Each call to getNextStartedActivity takes the intent
     * off Robolectric's queue, so a started activity is followed once only.
     */
    static <T extends Activity> T follow(Activity from, Class<T> next) {
        Intent[] intent = new Intent[1];
        Screens.waitFor(next.getSimpleName(), () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(next.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(next, intent[0]).setup().get();
    }

    /**
     * Like follow, but the class is whatever the intent names, for taps whose target screen the
     * test does not fix. A class name that cannot be loaded is turned into an AssertionError so
     * that the test fails, not errors.
     */
    static Activity followAny(Activity from) {
        Intent[] intent = new Intent[1];
        Screens.waitFor("the next screen", () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent[0].getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the entry of the latest MenuDialog with this label. */
    static void tapMenu(String label) {
        // The menu is the most recent dialog shown; a tapMenu call only works right after the tap
        // that opens that menu.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.menuList);
        View[] entry = new View[1];
        Screens.waitFor("the entry " + label, () -> {
            // Robolectric gives a dialog no real frame, so the RecyclerView is measured (1080 wide
            // exactly, at most 1920 high) and laid out by hand on each poll. Without that it would
            // have no children to search.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.tv_menu);
                // If several entries have this label, the last one in child order is kept.
                if (t != null && label.equals(t.getText().toString())) entry[0] = list.getChildAt(i);
            }
            return entry[0] != null;
        });
        // Clicks the entry's menu_root when the row has one, and the row itself otherwise.
        View root = entry[0].findViewById(R.id.menu_root);
        (root != null ? root : entry[0]).performClick();
    }

    /**
     * The row menu of post1: 收藏 stores a CollectPost row and shows a toast. The same menu then
     * offers 取消收藏, which removes the row, and 举报 stores a Report for the post.
     */
    @Test
    public void theRowMenuCollectsUncollectsAndReportsAPost() {
        MainActivity main = communityTab();
        View post = postRow(main.getWindow().getDecorView(), "post1");
        Map<String, Object> mine = new java.util.LinkedHashMap<>();
        post.findViewById(R.id.img_menu).performClick();
        tapMenu("收藏");
        // The collect is checked in the store first, and the toast after it.
        Screens.waitFor("the collect", () -> rows("CollectPost", "user", Store.pointer("_User", "user1"), "post", Store.pointer("Post", "post1")) == 1);
        Screens.waitFor("the toast", () -> "收藏成功！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        post.findViewById(R.id.img_menu).performClick();
        // After the collect, the menu holds 取消收藏 where it had 收藏, so this label is present only
        // once the collect has been applied.
        tapMenu("取消收藏");
        Screens.waitFor("the uncollect", () -> rows("CollectPost", "user", Store.pointer("_User", "user1"), "post", Store.pointer("Post", "post1")) == 0);
        post.findViewById(R.id.img_menu).performClick();
        tapMenu("举报");
        // A Report is counted by post only; it is not filtered by user.
        Screens.waitFor("the report", () -> rows("Report", "post", Store.pointer("Post", "post1")) == 1);
    }

    /**
     * A comment from the post screen, and then a reply to a comment. For the reply, the stored
     * targetUser must be the replied comment's author and the stored user must be the current
     * user.
     */
    @Test
    public void aCommentAndAReplyOnAPost() {
        MainActivity main = communityTab();
        View post = postRow(main.getWindow().getDecorView(), "post1");
        // The chat icon opens a post screen whose class the test does not fix, hence followAny.
        post.findViewById(R.id.my_chat).performClick();
        Activity screen = followAny(main);
        // the pager keeps its neighbours' pages too: the write line of post1's page
        View[] page = new View[1];
        // Fragment arguments are matched by the text of their "post" value containing the quoted
        // id, so only the serialized post1 matches, not an id that merely starts with post1. The
        // last match wins.
        Screens.waitFor("post1's page", () -> {
            for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                if (f.getView() != null && f.getArguments() != null && String.valueOf(f.getArguments().get("post")).contains("\"post1\"")) {
                    page[0] = f.getView();
                }
            }
            return page[0] != null;
        });
        // The write line starts AddCommentActivity, which follow checks by class.
        page[0].findViewById(R.id.comm_write_line).performClick();
        AddCommentActivity add = follow(screen, AddCommentActivity.class);
        ((EditText) add.findViewById(R.id.comment_content)).setText("月色入户");
        add.findViewById(R.id.submit_comment).performClick();
        // The activity finishing marks the end of the submit; the store assertions below rely on
        // it.
        Screens.waitFor("the comment", add::isFinishing);
        assertEquals(1, rows("PostComment", "post", Store.pointer("Post", "post1"), "content", "月色入户"));
        // The post's comment count is read straight from the store and compared as a Long, the
        // type the store holds it as.
        assertEquals(3L, store().get("Post", "post1").get("commentsCount"));

        // a reply to 少陵's comment (pcomment2): its author is the target
        Map<String, Object> target = store().get("PostComment", "pcomment2");
        // The post and the comment are fetched through AVQuery so that their toString
        // serialization can be passed as intent extras, under the keys LikePost and PostComment
        // that AddCommentActivity reads.
        cn.leancloud.AVObject[] got = new cn.leancloud.AVObject[2];
        new cn.leancloud.AVQuery<>("Post").getInBackground("post1").subscribe(o -> got[0] = o);
        new cn.leancloud.AVQuery<>("PostComment").getInBackground("pcomment2").subscribe(o -> got[1] = o);
        // Both subscriptions must have delivered before the reply screen is built.
        Screens.waitFor("the objects", () -> got[0] != null && got[1] != null);
        AddCommentActivity reply = Robolectric.buildActivity(AddCommentActivity.class, new Intent()
                .putExtra("LikePost", got[0].toString()).putExtra("PostComment", got[1].toString())).setup().get();
        ((EditText) reply.findViewById(R.id.comment_content)).setText("同看明月，共此时");
        reply.findViewById(R.id.submit_comment).performClick();
        Screens.waitFor("the reply", reply::isFinishing);
        // The reply is found by its content; get(0) throws if none was stored.
        Map<String, Object> stored = store().find("PostComment", Map.of("content", "同看明月，共此时"), null, 0, 1).get(0);
        // The target user is compared by objectId with user2's pointer.
        assertEquals(Store.pointer("_User", "user2").get("objectId"), ((Map<?, ?>) stored.get("targetUser")).get("objectId"));
        assertEquals("user1", ((Map<?, ?>) stored.get("user")).get("objectId"));
    }

    /**
     * The three fields of the form are stored as one Couplet: the upper line under up, the
     * horizontal scroll under horizon, and the current user under user.
     */
    @Test
    public void aCoupletIsAdded() {
        AddCoupletActivity add = Robolectric.buildActivity(AddCoupletActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.cou_top)).setText("爆竹声中一岁除");
        ((EditText) add.findViewById(R.id.cou_bot)).setText("春风送暖入屠苏");
        ((EditText) add.findViewById(R.id.cou_hor)).setText("辞旧迎新");
        add.findViewById(R.id.add).performClick();
        Screens.waitFor("the couplet", add::isFinishing);
        Map<String, Object> c = store().find("Couplet", Map.of("up", "爆竹声中一岁除"), null, 0, 1).get(0);
        assertEquals("辞旧迎新", c.get("horizon"));
        assertEquals("user1", ((Map<?, ?>) c.get("user")).get("objectId"));
    }

    /**
     * A tag made on CreateTagActivity is both returned to the caller, as the postTag extra of the
     * result intent, and stored as a PostTag whose creator is the current user.
     */
    @Test
    public void aTagIsCreated() {
        CreateTagActivity create = Robolectric.buildActivity(CreateTagActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.tag_title)).setText("边塞");
        ((EditText) create.findViewById(R.id.tag_desc)).setText("大漠孤烟直");
        create.findViewById(R.id.tag_confirm).performClick();
        Screens.waitFor("the tag", create::isFinishing);
        // getResultIntent is what the activity passed to setResult before it finished.
        Intent back = shadowOf(create).getResultIntent();
        assertTrue(back.getStringExtra("postTag").contains("边塞"));
        assertEquals(1, rows("PostTag", "name", "边塞", "creator", Store.pointer("_User", "user1")));
    }

    /**
     * A narrower second search must replace the first result list, not be appended to it, even
     * after the list was scrolled to its end.
     */
    @Test
    public void aSecondTagSearchReplacesTheFirstOnesTags() {
        // Creates 25 tags, with names 寻签 followed by A through Y (the loop stops before 'A' + 25).
        // All of them match the first search and only 寻签A matches the second.
        for (char c = 'A'; c < 'A' + 25; c++) {
            store().create("PostTag", new java.util.LinkedHashMap<>(Map.of("name", "寻签" + c, "postsCount", 0)));
        }
        com.daltetec.com.xichuangzhu.topic.TagSquareActivity square = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.topic.TagSquareActivity.class).setup().get();
        com.daltetec.com.xichuangzhu.topic.CustomSearchView search = square.findViewById(R.id.tag_search);
        RecyclerView tags = find(square.findViewById(R.id.searchLine), RecyclerView.class);
        search.setEditText("寻签");
        Screens.waitFor("the 25 tags", () -> tags.getAdapter().getItemCount() == 25);
        // Scrolls far past the end, so that a paging load triggered by the end of the list would
        // append more rows. An appended result would leave a count above 1 after the second
        // search.
        tags.scrollBy(0, 100000);
        search.setEditText("寻签A");
        // Waits for any change from 25 and then asserts exactly 1, so a wrong count fails on the
        // assertion, not on the wait timing out.
        Screens.waitFor("the one tag", () -> tags.getAdapter().getItemCount() != 25);
        assertEquals(1, tags.getAdapter().getItemCount());
    }

    /**
     * An album made on ProduceCreatorActivity is stored as a PostCollection with the typed name
     * and description and the current user as owner.
     */
    @Test
    public void anAlbumIsCreated() {
        ProduceCreatorActivity create = Robolectric.buildActivity(ProduceCreatorActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.pc_title)).setText("春日");
        ((EditText) create.findViewById(R.id.pc_desc)).setText("写春天的帖子");
        create.findViewById(R.id.pc_confirm).performClick();
        Screens.waitFor("the album", create::isFinishing);
        assertEquals(1, rows("PostCollection", "name", "春日", "desc", "写春天的帖子", "user", Store.pointer("_User", "user1")));
    }

    /**
     * The discover tab's navigation line has seven entries once loaded. Its entries at indexes 4
     * to 6 show the three names below, and each opens its screen.
     */
    @Test
    public void theDiscoverTabShowsTheBannerEntriesThatOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_topic).performClick();
        com.daltetec.com.xichuangzhu.widget.FindNavigationView[] nav = new com.daltetec.com.xichuangzhu.widget.FindNavigationView[1];
        Screens.waitFor("the navigation", () -> (nav[0] = find(main.getWindow().getDecorView(), com.daltetec.com.xichuangzhu.widget.FindNavigationView.class)) != null);
        ViewGroup line = nav[0].findViewById(R.id.navi_line);
        Screens.waitFor("the banner entries", () -> line.getChildCount() == 7);
        String[] names = {"诗词接龙", "专辑", "春节"};
        // The opens array pairs by index with names: the entry at 4 + i must show names[i] and
        // start opens[i].
        Class<?>[] opens = {com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity.class,
                com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity.class,
                com.daltetec.com.xichuangzhu.springfestival.SpringFestivalActivity.class};
        for (int i = 0; i < 3; i++) {
            View entry = line.getChildAt(4 + i);
            assertEquals(names[i], ((TextView) entry.findViewById(R.id.navi_name)).getText().toString());
            entry.performClick();
            // The start is read right after the click, without waiting, so the test requires each
            // entry to start its screen on the click itself.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
        }
    }

    /**
     * Fetches one object by class and id through AVQuery and waits for the subscription to deliver
     * it. The result is used both to read fields and, through toString, as an intent extra.
     */
    static cn.leancloud.AVObject fetch(String cls, String id) {
        cn.leancloud.AVObject[] got = new cn.leancloud.AVObject[1];
        new cn.leancloud.AVQuery<>(cls).getInBackground(id).subscribe(o -> got[0] = o);
        Screens.waitFor(cls + " " + id, () -> got[0] != null);
        return got[0];
    }

    /**
     * A poetry list owned by the current user. A work returned from the search is added once; a
     * second add of the same work is refused and the list keeps two ListWork rows. The list's
     * name, description and secret flag are then edited.
     */
    @Test
    public void aPoetryListTakesWorksAndIsEdited() {
        String list = fetch("List", "list1").toString();
        com.daltetec.com.xichuangzhu.poetry.PoetryListActivity screen = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.poetry.PoetryListActivity.class, new Intent().putExtra("poetryList", list).putExtra("isMe", true)).setup().get();
        // 添加作品 opens the search; the work picked there comes back as its result
        String work = fetch("Work", "5c0000000000000000000004").toString();
        screen.findViewById(R.id.img_more).performClick();
        tapMenu("添加作品");
        // The search screen is not built. Its result is delivered to the list screen as if a work
        // had been picked there, with the serialized work under the work extra.
        Intent search = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("work", work));
        // The wait requires exactly two ListWork rows for list1 after this add.
        Screens.waitFor("the added work", () -> rows("ListWork", "list", Store.pointer("List", "list1")) == 2);
        Screens.waitFor("the toast", () -> "加入诗单成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.img_more).performClick();
        tapMenu("添加作品");
        // A fresh search intent is taken from the queue for the second add; the first was already
        // consumed above.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("work", work));
        Screens.waitFor("the toast", () -> "诗词已存在".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows("ListWork", "list", Store.pointer("List", "list1")));

        screen.findViewById(R.id.img_more).performClick();
        tapMenu("编辑诗单");
        com.daltetec.com.xichuangzhu.poetry.EditPoetryListActivity edit = follow(screen, com.daltetec.com.xichuangzhu.poetry.EditPoetryListActivity.class);
        ((EditText) edit.findViewById(R.id.et_poe)).setText("明月诗单");
        ((EditText) edit.findViewById(R.id.et_des)).setText("月亮与故乡");
        android.widget.ToggleButton secret = edit.findViewById(R.id.po_togg);
        // The toggle's state is read before the tap, so the check below holds whatever secret
        // value list1 had.
        boolean wasSecret = secret.isChecked();
        secret.performClick();
        edit.findViewById(R.id.action_text).performClick();
        Screens.waitFor("the edit", edit::isFinishing);
        assertEquals("明月诗单", store().get("List", "list1").get("name"));
        assertEquals("月亮与故乡", store().get("List", "list1").get("desc"));
        // The stored secret flag must be the opposite of the state shown before the tap.
        assertEquals(!wasSecret, store().get("List", "list1").get("secret"));
    }
    /**
     * The same like and follow toggles as on the community row, here on the post screen
     * CommentListAct, opened with post4 serialized with its user included.
     */
    @Test
    public void secondTapOnLikeAndFollowOnThePostScreenUndoesThem() {
        cn.leancloud.AVObject[] got = new cn.leancloud.AVObject[1];
        cn.leancloud.AVQuery<cn.leancloud.AVObject> q = new cn.leancloud.AVQuery<>("Post");
        // include("user") makes the fetched post carry its author's fields, not a bare pointer, in
        // the serialized extra.
        q.include("user");
        q.getInBackground("post4").subscribe(o -> got[0] = o);
        Screens.waitFor("the post", () -> got[0] != null);
        com.daltetec.com.xichuangzhu.poetry.CommentListAct screen = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.poetry.CommentListAct.class, new Intent()
                        .putExtra(com.daltetec.com.xichuangzhu.poetry.model.LikePost.class.getSimpleName(), got[0].toString())
                        .putExtra("title", "返回")).setup().get();
        View post = screen.findViewById(R.id.post_item);
        Map<String, Object> me = Store.pointer("_User", "user1");
        Map<String, Object> post4 = Store.pointer("Post", "post4");
        TextView likes = post.findViewById(R.id.likes_count);
        post.findViewById(R.id.my_like).performClick();
        Screens.waitFor("the like", () -> rows("LikePost", "user", me, "post", post4) == 1 && likes.getText().toString().equals("1"));
        post.findViewById(R.id.my_like).performClick();
        Screens.waitFor("the unlike", () -> likes.getText().toString().equals("0"));
        assertEquals(0, rows("LikePost", "user", me, "post", post4));

        TextView follow = post.findViewById(R.id.post_follow);
        Map<String, Object> user2 = Store.pointer("_User", "user2");
        // the screen asks whether user1 follows user2 already, and shows it
        int before = rows("_Followee", "user", me, "followee", user2);
        // For example, with before = 0 the button first shows 关注 and then 已关注 after one tap, and
        // the store goes from 0 to 1 row.
        String shown = before == 1 ? "已关注" : "关注";
        String other = before == 1 ? "关注" : "已关注";
        Screens.waitFor("the follow check", () -> follow.getText().toString().equals(shown));
        follow.performClick();
        Screens.waitFor("the first tap", () -> follow.getText().toString().equals(other));
        // 1 - before is the opposite count: 0 becomes 1 and 1 becomes 0.
        assertEquals(1 - before, rows("_Followee", "user", me, "followee", user2));
        follow.performClick();
        Screens.waitFor("the second tap", () -> follow.getText().toString().equals(shown));
        assertEquals(before, rows("_Followee", "user", me, "followee", user2));
    }

    /**
     * Upvoting a comment on the post screen stores one UpvotePostComment row for the current user
     * and that comment.
     */
    @Test
    public void aCommentIsUpvotedOnThePostScreen() {
        cn.leancloud.AVObject[] got = new cn.leancloud.AVObject[1];
        cn.leancloud.AVQuery<cn.leancloud.AVObject> q = new cn.leancloud.AVQuery<>("Post");
        q.include("user");
        q.getInBackground("post1").subscribe(o -> got[0] = o);
        Screens.waitFor("the post", () -> got[0] != null);
        com.daltetec.com.xichuangzhu.poetry.CommentListAct screen = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.poetry.CommentListAct.class, new Intent()
                        .putExtra(com.daltetec.com.xichuangzhu.poetry.model.LikePost.class.getSimpleName(), got[0].toString())
                        .putExtra("title", "返回")).setup().get();
        // postRow matches any AVObject by id, so it finds the comment's row in the post screen's
        // list.
        View row = postRow(screen.getWindow().getDecorView(), "pcomment2");
        row.findViewById(R.id.upvotes_count).performClick();
        Screens.waitFor("the upvote", () -> rows("UpvotePostComment", "user", Store.pointer("_User", "user1"),
                "comment", Store.pointer("PostComment", "pcomment2")) == 1);
    }

    /**
     * Joining a channel from its page changes the button from 加入 to 已加入 and stores a
     * SubscribeChannel row.
     */
    @Test
    public void aChannelIsJoinedFromItsPage() {
        com.daltetec.com.xichuangzhu.channel.ChannelDetailActivity page = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.channel.ChannelDetailActivity.class, new Intent().putExtra("channelId", "channel3")).setup().get();
        TextView join = page.findViewById(R.id.ch_join);
        // Waiting for 加入 first ensures that the page has loaded the channel and shows the
        // not-yet-joined state before the tap.
        Screens.waitFor("the channel", () -> "加入".equals(join.getText().toString()));
        join.performClick();
        Screens.waitFor("the join", () -> "已加入".equals(join.getText().toString()));
        assertEquals(1, rows("SubscribeChannel", "user", Store.pointer("_User", "user1"), "channel", Store.pointer("Channel", "channel3")));
    }

    /**
     * Liking a topic from its detail page and a poetry list from its page each store one like row
     * for the current user.
     */
    @Test
    public void aTopicAndAPoetryListAreLiked() {
        Map<String, Object> me = Store.pointer("_User", "user1");
        com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity topic = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity.class, new Intent().putExtra("topicId", "topic1")).setup().get();
        // The button gets its listener only after the topic loads, so a tap made earlier would do
        // nothing.
        Screens.waitFor("the topic", () -> topic.findViewById(R.id.button_two).hasOnClickListeners());
        topic.findViewById(R.id.button_two).performClick();
        Screens.waitFor("the topic's like", () -> rows("LikeTopic", "user", me, "topic", Store.pointer("Topic", "topic1")) == 1);

        com.daltetec.com.xichuangzhu.poetry.PoetryListActivity list = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.poetry.PoetryListActivity.class, new Intent().putExtra("poetryList", fetch("List", "list1").toString())).setup().get();
        View collect = list.findViewById(R.id.imag_collect);
        // The same applies to the collect icon, which gets its listener once the list's like state
        // is known.
        Screens.waitFor("the list's like check", collect::hasOnClickListeners);
        collect.performClick();
        Screens.waitFor("the list's like", () -> rows("LikeList", "user", me, "list", Store.pointer("List", "list1")) == 1);
    }

    /**
     * The notifications screen lists the current user's notifications; the test passes once an
     * item whose content is the seeded follow message is bound.
     */
    @Test
    public void theNotificationsScreenListsMine() {
        com.daltetec.com.xichuangzhu.poetry.NotificationListAct screen = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.poetry.NotificationListAct.class).setup().get();
        ListView list = screen.findViewById(R.id.comment_list);
        Screens.waitFor("the notification", () -> {
            // The adapter null check sits in the loop condition, so polls made before the adapter
            // is set simply return false.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof cn.leancloud.AVObject && "少陵 关注了你".equals(((cn.leancloud.AVObject) item).getString("content"))) return true;
            }
            return false;
        });
    }

    /**
     * Following a recommended user and then opening that user's page from the list row.
     */
    @Test
    public void aRecommendedUserIsFollowed() {
        com.daltetec.com.xichuangzhu.poetry.RecommendUsesActivity screen = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.poetry.RecommendUsesActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.attention_list_view);
        int[] at = {-1};
        // Takes the first listed user whose followed flag is false, so the tap below is a follow,
        // not an unfollow.
        Screens.waitFor("a user not yet followed", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object u = list.getAdapter().getItem(i);
                if (u instanceof cn.leancloud.AVObject && !((cn.leancloud.AVObject) u).getBoolean("followed")) { at[0] = i; return true; }
            }
            return false;
        });
        String id = ((cn.leancloud.AVObject) list.getAdapter().getItem(at[0])).getObjectId();
        // The row is built fresh by the adapter for that position, and its status button is
        // clicked directly.
        list.getAdapter().getView(at[0], null, list).findViewById(R.id.attention_status).performClick();
        Screens.waitFor("the follow", () -> rows("_Followee", "user", Store.pointer("_User", "user1"), "followee", Store.pointer("_User", id)) == 1);
        // An item click with a null view at that position opens the user's home page. That page's
        // user extra must contain the followed id.
        list.performItemClick(null, at[0], 0);
        assertTrue(follow(screen, com.daltetec.com.xichuangzhu.me.MyHomePageActivity.class).getIntent().getStringExtra("user").contains(id));
    }

    /** The writer's 发布 with this text, confirmed: the stored post. */
    static Map<String, Object> publish(Activity write, String text) {
        ((EditText) write.findViewById(R.id.tv_quote_content)).setText(text);
        // contentEquals compares with the CharSequence as shown, whatever its concrete type.
        Screens.first(write.getWindow().getDecorView(), v -> v instanceof TextView && "发布".contentEquals(((TextView) v).getText())).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor("the post", write::isFinishing);
        return store().find("Post", new java.util.HashMap<>(Map.of("text", text)), null, 0, -1).get(0);
    }

    /**
     * From the community tab's create menu, 笔记 opens the writer with no work picked. A work is
     * picked through the search screen and the note is published. The stored post then holds the
     * note channel and the picked work.
     */
    @Test
    public void aNoteOnAWorkPickedInTheWriterIsPublishedFromTheCreateMenu() {
        MainActivity main = communityTab();
        main.findViewById(R.id.day_img_add).performClick();
        Screens.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && "笔记".contentEquals(((TextView) v).getText())).performClick();
        NormalWriteActivity write = follow(main, NormalWriteActivity.class);
        TextView work = write.findViewById(R.id.post_text);
        // The placeholder text before any work is picked.
        assertEquals("选择作品", work.getText().toString());
        write.findViewById(R.id.poetry_detail_layout).performClick();
        // The pick is a start for result, so the intent is read with
        // getNextStartedActivityForResult, and the same intent is used to route the result back.
        Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, pick).setup().get();
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("静夜思");
        ListView found = search.findViewById(R.id.search_list_view);
        // Waits until the first search result is a Works item, the type the pick returns.
        Screens.waitFor("the work", () -> found.getAdapter().getCount() > 0 && found.getAdapter().getItem(0) instanceof Works);
        found.performItemClick(null, 0, 0);
        // The search activity's result code and data are delivered to the writer as its activity
        // result.
        shadowOf(write).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The writer shows the picked work as author and title.
        Screens.waitFor("the picked work", () -> work.getText().toString().equals("李白《静夜思》"));
        Map<String, Object> post = publish(write, "举头望明月，记一则笔记");
        assertEquals(LikePost.NOTE_CHANNEL, ((Map<?, ?>) post.get("channel")).get("objectId"));
        assertEquals("5c0000000000000000000001", ((Map<?, ?>) post.get("work")).get("objectId"));
    }

    /**
     * A reading recorded on a poem's page and published. The stored post carries the recorded
     * bytes at its audio URL, a positive duration, and the poem's work. The channel it expects is
     * named in the existing comment.
     */
    @Test
    public void aReadingIsRecordedAndPublishedFromThePoemPage() throws Exception {
        // Opens the poem page for workId 3.
        Activity poem = Robolectric.buildActivity(com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct.class, new Intent().putExtra("workId", 3)).setup().get();
        Screens.waitFor("the poem", () -> ((TextView) poem.findViewById(R.id.author)).getText().length() > 0);
        poem.findViewById(R.id.audio_btn).performClick();
        Activity record = Robolectric.buildActivity(com.daltetec.com.xichuangzhu.poetry.RecordAudioActivity.class,
                shadowOf(poem).getNextStartedActivity()).setup().get();
        // Both permissions are granted before the record tap, so the recorder does not stop at a
        // permission request.
        shadowOf(record.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        record.findViewById(R.id.record_ctrl_icon).performClick();
        // no microphone here: the take the recorder would have written
        java.nio.file.Files.write(new java.io.File(com.daltetec.com.xichuangzhu.utils.FileUtils.getXczDbPath(), "android.mp3").toPath(), new byte[]{1, 2, 3, 4});
        Thread.sleep(20); // the take's length is wall-clock time, and 0 is refused
        record.findViewById(R.id.finish_record).performClick();
        Activity commit = Robolectric.buildActivity(com.daltetec.com.xichuangzhu.poetry.CommitAudioActivity.class,
                shadowOf(record).getNextStartedActivity()).setup().get();
        ((EditText) commit.findViewById(R.id.comment_content)).setText("读春晓");
        // post_text submits the reading; the wait below ends when the commit screen finishes.
        commit.findViewById(R.id.post_text).performClick();
        Screens.waitFor("the reading", commit::isFinishing);
        Map<String, Object> post = store().find("Post", new java.util.HashMap<>(Map.of("text", "读春晓")), null, 0, -1).get(0);
        // The stored audio field holds a url that the stub serves. The stream is opened with
        // java.net.URL and closed by the try-with-resources.
        try (java.io.InputStream audio = new java.net.URL((String) ((Map<?, ?>) post.get("audio")).get("url")).openStream()) {
            org.junit.Assert.assertArrayEquals(new byte[]{1, 2, 3, 4}, audio.readAllBytes());
        }
        assertEquals("56ebd9e57db2a20052ff4c96", ((Map<?, ?>) post.get("channel")).get("objectId")); // the app's 语音 channel
        // A positive duration follows from the real time between the start and finish taps.
        assertTrue(((Number) post.get("duration")).doubleValue() > 0);
        assertEquals("5c0000000000000000000003", ((Map<?, ?>) post.get("work")).get("objectId")); // 春晓, work 3
    }

    // ---- the order of my channels, 诗单 creation, albums, topic replies, reports ----

    /** The channel square of the community tab (its subscribe button), lists laid out. */
    static com.daltetec.com.xichuangzhu.channel.ChannelCircleActivity channelSquare() {
        // Opens the community tab, waits for its subscribe button, and follows the start to
        // ChannelCircleActivity.
        MainActivity main = communityTab();
        Screens.waitFor("the subscribe button", () -> main.findViewById(R.id.day_img_subsc) != null);
        main.findViewById(R.id.day_img_subsc).performClick();
        return follow(main, com.daltetec.com.xichuangzhu.channel.ChannelCircleActivity.class);
    }

    /** The rows of a laid-out list, in the adapter's order (none while a layout is due). */
    static List<View> shownRows(RecyclerView list) {
        // Returns only laid-out rows, in adapter order. While a layout or an adapter update is
        // pending it returns an empty list, so a polling caller never sees rows from a
        // half-applied change.
        List<View> out = new java.util.ArrayList<>();
        if (list.isLayoutRequested() || list.hasPendingAdapterUpdates()) return out;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewByPosition gives null for a position that has no laid-out view; such
            // positions are skipped.
            View v = list.getLayoutManager().findViewByPosition(i);
            if (v != null) out.add(v);
        }
        return out;
    }

    static List<String> channelNames(RecyclerView list) {
        List<String> out = new java.util.ArrayList<>();
        // Each row is expected to have a ch_name TextView.
        for (View row : shownRows(list)) out.add(((TextView) row.findViewById(R.id.ch_name)).getText().toString());
        return out;
    }

    /** The names of 我的 (rows with a drag handle), in the order shown. */
    static List<String> myChannelNames(RecyclerView list) {
        List<View> rows = shownRows(list);
        // If any shown row's drag handle is not visible, the list is not showing 我的, and an empty
        // list is returned. An empty list also results while nothing is laid out.
        for (View row : rows) if (row.findViewById(R.id.ch_drag).getVisibility() != View.VISIBLE) return new java.util.ArrayList<>();
        return channelNames(list);
    }

    /** Taps the kind with this label in the left column. */
    static void pickKind(Activity square, String label) {
        // The left column's rows are themselves TextViews, read directly as such.
        RecyclerView kinds = square.findViewById(R.id.left_recyl);
        View[] row = new View[1];
        Screens.waitFor("the kind " + label, () -> {
            for (View v : shownRows(kinds)) if (label.equals(((TextView) v).getText().toString())) row[0] = v;
            return row[0] != null;
        });
        row[0].performClick();
    }

    static void touch(View v, long down, int action, float x, float y) {
        // Builds an event that shares the gesture's down time with a fresh event time, dispatches
        // it to the list, and recycles it. It then idles the main looper by 20 ms, so the handlers
        // queued by the event run before the next one is sent.
        android.view.MotionEvent e = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Dragging the top channel of 我的 down by one row moves it to second place, both on screen and
     * in the stored showOrder, and a newly opened square shows the same order.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1000dp") // room below the rows: a drag at the list's edge scrolls without end here
    public void myChannelsAreReorderedByDragAndKeepTheirOrder() {
        com.daltetec.com.xichuangzhu.channel.ChannelCircleActivity square = channelSquare();
        RecyclerView channels = square.findViewById(R.id.right_recyl);
        // join 朗诵 from 全部, so that 我的 holds two channels at least
        Screens.waitFor("the channels", () -> channelNames(channels).contains("朗诵"));
        // The join button of 朗诵's row, found by the same index in the name list and the row list,
        // which both come from shownRows.
        View join = shownRows(channels).get(channelNames(channels).indexOf("朗诵")).findViewById(R.id.ch_join);
        if (!"已加入".equals(((TextView) join).getText().toString())) {
            join.performClick();
            // The join is checked in the store against channel2; this test takes channel2 to be
            // 朗诵.
            Screens.waitFor("the join", () -> rows("SubscribeChannel", "user", Store.pointer("_User", "user1"), "channel", Store.pointer("Channel", "channel2")) == 1);
        }
        pickKind(square, "我的");
        Screens.waitFor("my channels", () -> myChannelNames(channels).size() >= 2 && myChannelNames(channels).contains("朗诵")
                && !channels.getItemAnimator().isRunning());
        List<String> before = myChannelNames(channels);
        String first = before.get(0);

        // the top row's handle is dragged down past the second row (not near the list's edge, where it would scroll)
        View row = shownRows(channels).get(0);
        View handle = row.findViewById(R.id.ch_drag);
        // The handle's centre in list coordinates: the row's offset in the list plus the handle's
        // offset in the row, plus half its size.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // The list must be taller than two and a half rows, so the drag ends away from the bottom
        // edge.
        assertTrue(row.getHeight() * 2.5f < channels.getHeight());
        long down = android.os.SystemClock.uptimeMillis();
        touch(channels, down, android.view.MotionEvent.ACTION_DOWN, x, y);
        // Moves down in quarter-row steps up to 1.25 rows. For a 100-pixel row that is dy = 0, 25,
        // 50, 75, 100, 125: six moves, ending past the middle of the second row.
        for (float dy = 0; dy <= row.getHeight() * 1.25f; dy += row.getHeight() / 4f) {
            touch(channels, down, android.view.MotionEvent.ACTION_MOVE, x, y + dy);
        }
        touch(channels, down, android.view.MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.25f);
        // The dragged channel must now be shown second.
        Screens.waitFor("the new order shown", () -> myChannelNames(channels).indexOf(first) == 1);
        // the top row gets the highest showOrder: the dragged channel now the second highest
        Screens.waitFor("the new order stored", () -> {
            for (Map<String, Object> sub : store().find("SubscribeChannel", Map.of("user", Store.pointer("_User", "user1")), null, 0, -1)) {
                Object name = store().get("Channel", (String) ((Map<?, ?>) sub.get("channel")).get("objectId")).get("name");
                // The dragged channel's showOrder must equal size - 2. For example, with three
                // channels the top row holds 2 and the second place holds 1.
                if (first.equals(name)) return ((Number) sub.get("showOrder")).intValue() == before.size() - 2;
            }
            return false;
        });

        // the square opened again shows 我的 in the new order
        com.daltetec.com.xichuangzhu.channel.ChannelCircleActivity again = channelSquare();
        RecyclerView mine = again.findViewById(R.id.right_recyl);
        // 全部 first: a reply that comes after the switch would be kept under 我的 (ChannelCircleActivity.setDatas)
        Screens.waitFor("the channels again", () -> channelNames(mine).contains("朗诵"));
        pickKind(again, "我的");
        Screens.waitFor("my channels again", () -> myChannelNames(mine).size() == before.size());
        // The new square shows the dragged channel second and the former second channel first.
        assertEquals(first, myChannelNames(mine).get(1));
        assertEquals(before.get(1), myChannelNames(mine).get(0));
    }

    /** The texts of each row of a list, as its adapter binds them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<List<String>> boundRows(RecyclerView list) {
        // Builds a new ViewHolder for every adapter position and binds it, then collects its
        // texts. The result covers all items whether or not they are laid out, and it ignores the
        // list's own child views.
        List<List<String>> out = new java.util.ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(GamesJobsTest.texts(holder.itemView));
        }
        return out;
    }

    /**
     * A list created from the dialog on 我的诗单 appears in the list and is stored with secret false
     * and the current user as owner, and the 创建成功 toast is shown.
     */
    @Test
    public void aPoetryListIsCreatedFromMyLists() {
        com.daltetec.com.xichuangzhu.me.MyPoetryListActivity mine = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.me.MyPoetryListActivity.class).setup().get();
        RecyclerView lists = mine.findViewById(R.id.collect_recy);
        // The name is read from the store at run time, not assumed.
        Object list1 = store().get("List", "list1").get("name"); // another test may rename it
        Screens.waitFor("my lists", () -> boundRows(lists).stream().anyMatch(r -> r.contains(list1)));
        mine.findViewById(R.id.create_line).performClick();
        // The create dialog is the androidx AlertDialog, so its field and button are reached
        // through that type.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_poe)).setText("边塞诗");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor("the new list", () -> boundRows(lists).stream().anyMatch(r -> r.contains("边塞诗")));
        assertEquals(1, rows("List", "name", "边塞诗", "user", Store.pointer("_User", "user1"), "secret", false));
        assertEquals("创建成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reporting a comment from the item menu of the post screen stores a Report for that comment
     * by the current user.
     */
    @Test
    public void aCommentIsReportedFromItsMenu() {
        com.daltetec.com.xichuangzhu.poetry.CommentListAct screen = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.poetry.CommentListAct.class, new Intent()
                        .putExtra(com.daltetec.com.xichuangzhu.poetry.model.LikePost.class.getSimpleName(), fetch("Post", "post1").toString())
                        .putExtra("title", "返回")).setup().get();
        ListView list = screen.findViewById(R.id.comment_list);
        int[] at = {-1};
        // Finds the adapter position of pcomment2; if it occurs more than once, the last position
        // wins.
        Screens.waitFor("the comment", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof cn.leancloud.AVObject && "pcomment2".equals(((cn.leancloud.AVObject) item).getObjectId())) at[0] = i;
            }
            return at[0] >= 0;
        });
        // The clicked view is built fresh for that position; the item click opens the menu that
        // tapMenu uses.
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
        tapMenu("举报");
        Screens.waitFor("the report", () -> rows("Report", "postComment", Store.pointer("PostComment", "pcomment2"),
                "user", Store.pointer("_User", "user1")) == 1);
    }

    /**
     * Deleting one of two comments removes it from the store and from the list, and the other
     * comment stays. A new post with its own two comments is created so that the seed data is not
     * touched.
     */
    @Test
    public void deletingMyCommentTakesItOffTheListAndKeepsTheOneAfterIt() {
        String post = (String) store().create("Post", new java.util.LinkedHashMap<>(Map.of(
                "text", "独坐幽篁里", "user", Store.pointer("_User", "user2"), "selected", false, "commentsCount", 2))).get("objectId");
        // The two createdAt values are an hour apart, so the current user's comment is the newer
        // one. The wait below expects newest first.
        String other = (String) store().create("PostComment", new java.util.LinkedHashMap<>(Map.of("post", Store.pointer("Post", post),
                "user", Store.pointer("_User", "user2"), "content", "弹琴复长啸", "createdAt", "2026-12-07T09:00:00.000Z"))).get("objectId");
        String mine = (String) store().create("PostComment", new java.util.LinkedHashMap<>(Map.of("post", Store.pointer("Post", post),
                "user", Store.pointer("_User", "user1"), "content", "深林人不知", "createdAt", "2026-12-07T10:00:00.000Z"))).get("objectId");
        com.daltetec.com.xichuangzhu.poetry.CommentListAct screen = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.poetry.CommentListAct.class, new Intent()
                        .putExtra(LikePost.class.getSimpleName(), fetch("Post", post).toString()).putExtra("title", "返回")).setup().get();
        ListView list = screen.findViewById(R.id.comment_list);
        // commentIds skips non-AVObject items, so this compares only the two comments in the order
        // the adapter holds them.
        Screens.waitFor("the comments", () -> commentIds(list).equals(List.of(mine, other)));
        int at = 1; // mine, the newest, on the first row under the header
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        tapMenu("删除");
        // A deleted row reads back as null from the store.
        Screens.waitFor("the deletion", () -> store().get("PostComment", mine) == null);
        Screens.waitFor("the list updated", () -> commentIds(list).size() == 1);
        assertEquals("the other comment stays, mine goes", List.of(other), commentIds(list));
    }

    /**
     * A post created without a selected field, in an album: the album page lists it and keeps its
     * post_jing marker hidden.
     */
    @Test
    public void anAlbumListsItsPostThatHasNoSelectedFlag() {
        String album = (String) store().create("PostCollection", new java.util.LinkedHashMap<>(Map.of(
                "name", "山居", "user", Store.pointer("_User", "user2"), "postsCount", 1))).get("objectId");
        String post = (String) store().create("Post", new java.util.LinkedHashMap<>(Map.of("text", "空山新雨后",
                "user", Store.pointer("_User", "user2"), "postCollection", Store.pointer("PostCollection", album)))).get("objectId");
        com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity page = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity.class, new Intent().putExtra("postCollectionId", album)).setup().get();
        // postRow also waits for the album page's list to bind the new post.
        assertEquals(View.GONE, postRow(page.getWindow().getDecorView(), post).findViewById(R.id.post_jing).getVisibility());
    }

    /**
     * Gathers the objectIds of the adapter's AVObject items in adapter order, skipping any other
     * items. It returns an empty list while the adapter is null.
     */
    private static List<String> commentIds(ListView list) {
        List<String> ids = new java.util.ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof cn.leancloud.AVObject) ids.add(((cn.leancloud.AVObject) item).getObjectId());
        }
        return ids;
    }

    /**
     * An album's full cycle as its owner. The test adds a post from its row menu and takes it out
     * from the album page, checking postsCount each time. It then edits the album's name, leaving
     * its description unchanged, and deletes the album.
     */
    @Test
    public void myPostGoesIntoMyAlbumAndOutAndTheAlbumIsEditedAndDeleted() {
        Map<String, Object> me = Store.pointer("_User", "user1");
        String album = (String) store().create("PostCollection", new java.util.LinkedHashMap<>(Map.of(
                "name", "秋思", "desc", "写秋天的帖子", "user", me, "postsCount", 0))).get("objectId");
        Map<String, Object> albumPtr = Store.pointer("PostCollection", album);
        // 添加到专辑 on my post's row menu: pick the album in the sheet, then 添加
        MainActivity main = communityTab();
        postRow(main.getWindow().getDecorView(), "post2").findViewById(R.id.img_menu).performClick();
        tapMenu("添加到专辑");
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView albums = sheet.findViewById(R.id.pd_recycle);
        int[] at = {-1};
        // Finds the sheet row whose texts include the album's name; GamesJobsTest.row supplies the
        // row for a position.
        Screens.waitFor("my albums", () -> {
            for (int i = 0; i < albums.getAdapter().getItemCount(); i++) {
                if (GamesJobsTest.texts(GamesJobsTest.row(albums, i)).contains("秋思")) at[0] = i;
            }
            return at[0] >= 0;
        });
        // The album row is selected first, and 添加 then applies the selection.
        GamesJobsTest.row(albums, at[0]).performClick();
        sheet.findViewById(R.id.pd_add).performClick();
        // The post's postCollection field must equal the album's pointer map.
        Screens.waitFor("the post in the album", () -> albumPtr.equals(store().get("Post", "post2").get("postCollection")));
        assertEquals(1, ((Number) store().get("PostCollection", album).get("postsCount")).intValue());

        // the album's page lists it; 从专辑移除 on its row takes it out
        com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity page = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity.class, new Intent().putExtra("postCollectionId", album)).setup().get();
        postRow(page.getWindow().getDecorView(), "post2").findViewById(R.id.img_menu).performClick();
        tapMenu("从专辑移除");
        // Taking the post out clears its postCollection field, and the album's postsCount returns
        // to 0.
        Screens.waitFor("the post out of the album", () -> store().get("Post", "post2").get("postCollection") == null);
        assertEquals(0, ((Number) store().get("PostCollection", album).get("postsCount")).intValue());

        // 编辑 renames it, 删除 deletes it
        page.findViewById(R.id.post_more).performClick();
        tapMenu("编辑");
        ProduceCreatorActivity edit = follow(page, ProduceCreatorActivity.class);
        EditText name = edit.findViewById(R.id.pc_title);
        // The editor opens filled with the current name.
        assertEquals("秋思", name.getText().toString());
        name.setText("秋声");
        edit.findViewById(R.id.pc_confirm).performClick();
        Screens.waitFor("the edit", edit::isFinishing);
        assertEquals("秋声", store().get("PostCollection", album).get("name"));
        // The description is not retyped and must stay as stored.
        assertEquals("写秋天的帖子", store().get("PostCollection", album).get("desc"));
        page.findViewById(R.id.post_more).performClick();
        tapMenu("删除");
        // Deleting the album finishes its page, and the store then has no row for its id.
        Screens.waitFor("the deletion", page::isFinishing);
        assertEquals(null, store().get("PostCollection", album));
    }

    /** Deleting my only album from its page empties 全部专辑 when the list comes back. */
    @Test
    public void deletingMyOnlyAlbumEmptiesTheAlbumList() {
        // A fresh user keeps other tests' albums out of the counts; the album is created before
        // the login so that the first load already includes it.
        Map<String, Object> me = AccountJobsTest.newUser("13900007011");
        String id = (String) me.get("objectId");
        store().create("PostCollection", new java.util.LinkedHashMap<>(Map.of("name", "辋川", "user", Store.pointer("_User", id), "postsCount", 0)));
        Screens.login("13900007011");
        org.robolectric.android.controller.ActivityController<com.daltetec.com.xichuangzhu.me.PostCollectionListActivity> albums = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.me.PostCollectionListActivity.class, new Intent().putExtra("userId", id)).setup();
        RecyclerView list = albums.get().findViewById(R.id.pcl_rec);
        Screens.waitFor("my album", () -> list.getAdapter().getItemCount() == 2); // the count row, then the album
        GamesJobsTest.row(list, 1).performClick();
        // The list is paused while the album page is open, and resumed after the deletion. The
        // resume is the point at which the list reloads.
        albums.pause();
        com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity page = follow(albums.get(), com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity.class);
        page.findViewById(R.id.post_more).performClick();
        tapMenu("删除");
        Screens.waitFor("the deletion", page::isFinishing);
        assertEquals(0, rows("PostCollection", "user", Store.pointer("_User", id)));
        albums.resume();
        // Only the count row remains after the reload.
        Screens.waitFor("the album list emptied", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("专辑 0"), GamesJobsTest.texts(GamesJobsTest.row(list, 0)));
    }

    /** My page's albums strip, shut while I have no album, opens again when the page is refreshed after I make one. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1600dp") // room for the page's list to show the strip under the post
    public void theAlbumsStripOfMyPageOpensAgainWithMyFirstAlbum() {
        Map<String, Object> me = AccountJobsTest.newUser("13900007012");
        store().create("Post", new java.util.LinkedHashMap<>(Map.of("text", "渭城朝雨浥轻尘",
                "user", Store.pointer("_User", (String) me.get("objectId")), "selected", false)));
        Screens.login("13900007012");
        com.daltetec.com.xichuangzhu.me.MyHomePageActivity page = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.me.MyHomePageActivity.class).setup().get();
        com.daltetec.com.xichuangzhu.widget.PostCollectionGallery[] strip = new com.daltetec.com.xichuangzhu.widget.PostCollectionGallery[1];
        // The strip view exists even while shut; shut means its layout height is 0.
        Screens.waitFor("the shut strip", () -> (strip[0] = find(page.getWindow().getDecorView(),
                com.daltetec.com.xichuangzhu.widget.PostCollectionGallery.class)) != null && strip[0].getLayoutParams().height == 0);
        ProduceCreatorActivity create = Robolectric.buildActivity(ProduceCreatorActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.pc_title)).setText("渭城");
        create.findViewById(R.id.pc_confirm).performClick();
        Screens.waitFor("the album", create::isFinishing);
        // autoRefresh triggers the page's pull-to-refresh, which reloads the albums.
        page.smartRefreshLayout.autoRefresh();
        // pc_title here is the strip's own title view, found inside the strip.
        TextView title = strip[0].findViewById(R.id.pc_title);
        Screens.waitFor("the album in the strip", () -> "专辑 1".contentEquals(title.getText()));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, strip[0].getLayoutParams().height);
    }
}
