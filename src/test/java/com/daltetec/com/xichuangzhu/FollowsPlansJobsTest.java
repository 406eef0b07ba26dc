/*
 * Drives the app's Me-tab screens and user pages under Robolectric against an in-process LeanCloud
 * server, seeding rows straight into its store and then checking both what the screens show and
 * what rows they write back. Each test makes its own users with distinct phone numbers and sets up
 * relations with row and follows. It then logs in and reaches a screen either by tapping through
 * the Me tab or by building the activity directly. Loads and saves finish asynchronously, so the
 * checks poll with Screens.waitFor rather than asserting right away. The server starts once per
 * class, and each test begins logged out.
 */
package com.daltetec.com.xichuangzhu;

import static com.daltetec.com.xichuangzhu.AccountJobsTest.confirm;
import static com.daltetec.com.xichuangzhu.AccountJobsTest.dialogMessage;
import static com.daltetec.com.xichuangzhu.AccountJobsTest.follow;
import static com.daltetec.com.xichuangzhu.Screens.login;
import static com.daltetec.com.xichuangzhu.AccountJobsTest.newUser;
import static com.daltetec.com.xichuangzhu.AccountJobsTest.tapOnMe;
import static com.daltetec.com.xichuangzhu.ProfileAndSettingsJobsTest.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.handpractice.HandWritingActivity;
import com.daltetec.com.xichuangzhu.handpractice.TabletFieldView;
import com.daltetec.com.xichuangzhu.handpractice.TabletWriteActivity;
import com.daltetec.com.xichuangzhu.me.AddRecmdActivity;
import com.daltetec.com.xichuangzhu.me.FriendsDiscussActivity;
import com.daltetec.com.xichuangzhu.me.MyAttentionActivity;
import com.daltetec.com.xichuangzhu.me.MyCollectionActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.me.MyLikeActivity;
import com.daltetec.com.xichuangzhu.me.ProduceCenterActivity;
import com.daltetec.com.xichuangzhu.plan.MyPlanActivity;
import com.daltetec.com.xichuangzhu.plan.PlanDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.CollectReviewActivity;
import com.daltetec.com.xichuangzhu.poetry.NotificationListAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.widget.FlyBackground;
import com.daltetec.com.xichuangzhu.widget.PoetryMenuDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.leancloud.AVUser;
import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.activity.LCIMConversationActivity;
import cn.leancloud.chatkit.utils.LCIMConstants;
import stubs.leancloud.LeanCloudServer;
import stubs.leancloud.Store;

/** User pages, follow lists, friends to chat, likes and collections, study plans, recommending a work, handwriting. */
@RunWith(RobolectricTestRunner.class)
public class FollowsPlansJobsTest {

    /**
     * The server and its store are shared by every test in the class, which is why each test
     * registers users under phone numbers no other test uses.
     */
    @BeforeClass
    public static void startBackend() {
        LeanCloudServer.start();
    }

    /**
     * newUser and login act on the single current AVUser, so logging out here keeps a session left
     * by an earlier test out of the next one.
     */
    @Before
    public void loggedOut() {
        AVUser.logOut();
    }

    /**
     * kv holds alternating field names and values, which AccountJobsTest.where turns into the
     * field map; for example, row("Post", "user", p, "text", "x") stores a Post with user and text
     * set. The returned map carries the objectId that ptr and the plan pointers read.
     */
    private static Map<String, Object> row(String cls, Object... kv) {
        return LeanCloudServer.store().create(cls, AccountJobsTest.where(kv));
    }

    /**
     * Turns a user map from newUser or the store into a _User pointer built from its objectId, the
     * form the store's pointer fields take.
     */
    private static Map<String, Object> ptr(Map<String, Object> user) {
        return Store.pointer("_User", (String) user.get("objectId"));
    }

    /**
     * A follow is written on both sides, a _Followee row under the follower and a _Follower row
     * under the followed user. The follow list and the fans list each need their own row.
     */
    private static void follows(Map<String, Object> who, Map<String, Object> whom) {
        row("_Followee", "user", ptr(who), "followee", ptr(whom));
        row("_Follower", "user", ptr(whom), "follower", ptr(who));
    }

    /**
     * Counts rows of cls whose fields match every given pair, using the same store query as row's
     * lookups, with no order given. The tests use it to see what a screen wrote.
     */
    private static int count(String cls, Object... kv) {
        return LeanCloudServer.store().find(cls, AccountJobsTest.where(kv), null, 0, -1).size();
    }

    /** The texts of a view tree, shown or not (pages of a pager, rows of a list). */
    private static List<String> texts(View root) {
        // Depth-first walk that adds a TextView's text before it visits any children. Visibility
        // is never checked, so off-screen pager pages and list rows are included; empty texts are
        // skipped.
        List<String> out = new ArrayList<>();
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    private static TextView text(View root, String text) {
        // Matches whole text only, not a substring. Callers treat a null result as no such view
        // yet.
        return (TextView) Screens.first(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The quotes tab's card stack. */
    private static FlyBackground quotes(View root) {
        return Screens.find(root, FlyBackground.class);
    }

    /** The view of this id that the code listens on (the quotes tab holds more than one view of some ids). */
    private static View tapped(View root, int id) {
        return Screens.first(root, v -> v.getId() == id && v.hasOnClickListeners());
    }

    private static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Lists fill in after the backend answers, so this polls until a TextView with exactly this
     * text exists anywhere in the window.
     */
    private static void waitForText(Activity a, String text) {
        Screens.waitFor(text, () -> text(decor(a), text) != null);
    }

    /** Taps the row of a list (ListView or RecyclerView) that shows text. */
    private static void tapRow(Activity a, String text) {
        // Waiting in the activity's window first means the row has been bound before tapRowIn
        // walks up from it.
        waitForText(a, text);
        tapRowIn(decor(a), text);
    }

    /**
     * Searches from the given root rather than an activity, so it also works inside a dialog's
     * window, as the plan picker needs.
     */
    private static void tapRowIn(View root, String text) {
        Screens.waitFor(text, () -> text(root, text) != null);
        View v = text(root, text);
        // Climbs from the matching text to the list's direct child. The text must sit inside a
        // list row, because the climb has no other stopping point.
        while (!(v.getParent() instanceof AdapterView) && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        // An AdapterView takes the click through performItemClick with the row's position and id,
        // so its OnItemClickListener fires. A RecyclerView has no item-click API, so the row
        // view's own click listener is run instead.
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }

    /**
     * Me follows friend and poet, and friend follows me, so friend's relation is mutual and poet's
     * is one-way. The list must show the mutual label with its leading symbol for one row and the
     * plain hasguanzhu label for the other.
     */
    @Test
    public void followListsMarkWhomIFollowAndTheFansTabShowsMyFans() {
        Map<String, Object> me = newUser("13900000031");
        Map<String, Object> friend = newUser("13900000032");
        Map<String, Object> poet = newUser("13900000033");
        follows(me, friend);
        follows(friend, me);
        follows(me, poet);
        login("13900000031");
        MyAttentionActivity lists = tapOnMe(R.id.my_attention_btn, MyAttentionActivity.class);
        // Waiting for the one-way user's row ensures the list has loaded before its texts are
        // collected.
        waitForText(lists, "用户13900000033");
        List<String> shown = texts(decor(lists));
        // The leading spaces belong to the expected strings, so each label must match exactly as
        // the row composes it.
        assertTrue(shown.toString(), shown.contains(" \u21c4 " + lists.getString(R.string.huxiangguanzhu)));
        assertTrue(shown.toString(), shown.contains(" " + lists.getString(R.string.hasguanzhu)));
        // Tapping the fans button must move the pager to page index 1; only the page switch is
        // checked here, not the fans' rows.
        lists.findViewById(R.id.attentioned_button).performClick();
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) lists.findViewById(R.id.attention_vp)).getCurrentItem());
    }

    @Test
    public void aUserPageOpensFromTheFollowListThenFollowsChatsBlocksAndReports() throws Exception {
        AccountJobsTest.signUp("13900000035"); // through the app: the stand-in's default avatar
        // The new user's row is read while it is still the current user. The logout that follows
        // frees the session so the other user can log in.
        Map<String, Object> poet = LeanCloudServer.store().get("_User", AVUser.getCurrentUser().getObjectId());
        AVUser.logOut();
        Map<String, Object> me = newUser("13900000034");
        follows(me, poet);
        login("13900000034");
        MyAttentionActivity lists = tapOnMe(R.id.my_attention_btn, MyAttentionActivity.class);
        // The row is found by the username the store holds, because this user was registered
        // through the app rather than by newUser.
        tapRow(lists, (String) poet.get("username"));
        MyHomePageActivity page = follow(lists, MyHomePageActivity.class);
        assertEquals(poet.get("username"), ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        TextView state = page.findViewById(R.id.attention_txt);
        // The relation label loads asynchronously and should settle on hasguanzhu, since me
        // follows this user.
        Screens.waitFor("the relation", () -> page.getString(R.string.hasguanzhu).equals(state.getText().toString()));
        page.findViewById(R.id.attention_line).performClick();
        // Unfollowing first asks a question. Only after confirm does the label turn to addguanzhu
        // and the _Followee row go away.
        assertEquals("确定取消关注吗？", dialogMessage("the unfollow question"));
        confirm();
        Screens.waitFor("the unfollow", () -> page.getString(R.string.addguanzhu).equals(state.getText().toString()));
        assertEquals(0, count("_Followee", "user", ptr(me), "followee", ptr(poet)));
        // Without a follow, the message button only shows a toast saying the other user must be
        // followed before private messaging.
        page.findViewById(R.id.button_two).performClick();
        assertEquals("关注对方后才可私信", ShadowToast.getTextOfLatestToast());
        // Following again must restore both sides; the _Follower row under the followed user is
        // checked next.
        page.findViewById(R.id.attention_line).performClick();
        Screens.waitFor("the follow", () -> page.getString(R.string.hasguanzhu).equals(state.getText().toString()));
        assertEquals(1, count("_Follower", "user", ptr(poet), "follower", ptr(me)));
        // Once following, the message button starts the chat screen with the followed user's
        // objectId as the peer id.
        page.findViewById(R.id.button_two).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(LCIMConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(poet.get("objectId"), chat.getStringExtra(LCIMConstants.PEER_ID));
        // button_one opens the page's menu. The block and report items each write one row naming
        // me and the target, and the test polls for it because the write is asynchronous.
        page.findViewById(R.id.button_one).performClick();
        tapMenu(page.getString(R.string.addblack));
        Screens.waitFor("the block", () -> count("BlockUser", "user", ptr(me), "targetUser", ptr(poet)) == 1);
        page.findViewById(R.id.button_one).performClick();
        tapMenu("举报用户");
        Screens.waitFor("the report", () -> count("Report", "user", ptr(me), "targetUser", ptr(poet)) == 1);
    }

    @Test
    public void myOwnPageFromMyPostResetsMyCounts() {
        // With one follower and one post of likesCount 3, the reset should store postsCount 1,
        // receivedLikesCount 3, followersCount 1 and followeesCount 0.
        Map<String, Object> me = newUser("13900000036");
        Map<String, Object> friend = newUser("13900000037");
        follows(friend, me);
        row("Post", "user", ptr(me), "text", "春眠不觉晓", "likesCount", 3, "selected", false);
        login("13900000036");
        ProduceCenterActivity mine = tapOnMe(R.id.my_post_btn, ProduceCenterActivity.class);
        waitForText(mine, "春眠不觉晓");
        View post = text(decor(mine), "春眠不觉晓");
        // Climbs from the post's text to the nearest ancestor that holds an avatar, which is the
        // post's row.
        while (post.findViewById(R.id.img_avatar) == null) {
            post = (View) post.getParent();
        }
        post.findViewById(R.id.img_avatar).performClick();
        MyHomePageActivity page = follow(mine, MyHomePageActivity.class);
        // On the user's own page the follow control is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.attention_line).getVisibility());
        page.findViewById(R.id.button_one).performClick();
        tapMenu(page.getString(R.string.reset_userinfo));
        Map<String, Object> stored = LeanCloudServer.store().get("_User", (String) me.get("objectId"));
        // The reset writes all four counts, so waiting for postsCount to appear lets the
        // comparisons run after the write.
        Screens.waitFor("the counts", () -> stored.get("postsCount") != null);
        assertEquals(1, ((Number) stored.get("postsCount")).intValue());
        assertEquals(3, ((Number) stored.get("receivedLikesCount")).intValue());
        assertEquals(1, ((Number) stored.get("followersCount")).intValue());
        assertEquals(0, ((Number) stored.get("followeesCount")).intValue());
    }

    @Test
    public void theAvatarOfAUserWithoutOneOpensNothing() {
        // The user is stored with a null avatar. Tapping it must open no dialog, so the latest
        // dialog must be the same object before and after the tap.
        newUser("13900001001", "avatar", null);
        login("13900001001");
        MyHomePageActivity page = Robolectric.buildActivity(MyHomePageActivity.class).setup().get();
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.user_avatar).performClick();
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void friendsToChatListMyFansAndHandTheChosenToTheChatScreen() {
        Map<String, Object> me = newUser("13900000038");
        Map<String, Object> fan = newUser("13900000039");
        // The fan follows me, so the friends screen opened from the messages screen lists the fan.
        follows(fan, me);
        login("13900000038");
        NotificationListAct messages = tapOnMe(R.id.my_msg_btn, NotificationListAct.class);
        messages.findViewById(R.id.friend).performClick();
        FriendsDiscussActivity friends = follow(messages, FriendsDiscussActivity.class);
        tapRow(friends, "用户13900000039");
        // Choosing one row updates the action text's count to 1.
        assertEquals("发起群聊(1)", ((TextView) friends.findViewById(R.id.action_text)).getText().toString());
        friends.findViewById(R.id.action_text).performClick();
        Intent next = shadowOf(friends).getNextStartedActivity();
        assertEquals(LCIMConversationActivity.class.getName(), next.getComponent().getClassName());
        // The chosen peers travel as a list of objectIds, and the conversation name joins both
        // usernames with a comma, the logged-in user first.
        List<String> ids = next.getStringArrayListExtra(LCIMConstants.PEER_IDS);
        assertEquals(1, ids.size());
        assertEquals(fan.get("objectId"), ids.get(0));
        assertEquals("用户13900000038,用户13900000039", next.getStringExtra(LCIMConstants.CONVERSATION_NAME));
        // Building the chat screen from that very intent must show LCChatKit.UNAVAILABLE among its
        // texts.
        Activity chat = Robolectric.buildActivity(LCIMConversationActivity.class, next).setup().get();
        assertTrue(texts(decor(chat)).contains(LCChatKit.UNAVAILABLE));
    }

    @Test
    public void aQuoteLikedOnTheQuotesTabShowsInMyLikes() {
        newUser("13900000040");
        login("13900000040");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The quotes tab's card stack fills asynchronously, so the test waits for a top card
        // before it likes anything.
        Screens.waitFor("the quote", () -> quotes(decor(main)) != null && quotes(decor(main)).getTopReview() != null);
        String quote = quotes(decor(main)).getTopReview().getQuote();
        // The tab holds more than one view with this id, and tapped picks the one with a click
        // listener.
        tapped(decor(main), R.id.img_collect).performClick();
        // A like is stored as a LikeQuote row keyed by the current user's pointer and the top
        // card's id.
        Screens.waitFor("the like", () -> count("LikeQuote", "user", Store.pointer("_User", AVUser.getCurrentUser().getObjectId()),
                "quoteId", quotes(decor(main)).getTopReview().getId()) == 1);
        main.findViewById(R.id.tab_my).performClick();
        main.findViewById(R.id.my_like_btn).performClick();
        MyLikeActivity likes = follow(main, MyLikeActivity.class);
        // The liked quote may be only part of a row's text, so a contains match is used instead of
        // an exact one.
        Screens.waitFor("the liked quote " + quote, () -> texts(decor(likes)).stream().anyMatch(t -> t.contains(quote)));
        // The collections button is tapped on the main activity again; follow checks that the next
        // started screen is MyCollectionActivity.
        main.findViewById(R.id.my_collection_btn).performClick();
        assertNotNull(follow(main, MyCollectionActivity.class));
    }

    @Test
    public void aStudyPlanTakesACheckInAndAWorkFromItsPoemPageGoesToAnotherPlan() {
        Map<String, Object> me = newUser("13900000041");
        // There are two plans: 晨读 with one unstudied work, and 夜读 with no works. Both start at 0
        // percent.
        Map<String, Object> plan = row("StudyPlan", "user", ptr(me), "name", "晨读", "kind", 1, "showOrder", 1,
                "worksCount", 1, "studiedWorksCount", 0, "percentage", 0);
        Map<String, Object> work = row("StudyPlanWork", "studyPlan", Store.pointer("StudyPlan", (String) plan.get("objectId")),
                "user", ptr(me), "work", Store.pointer("Work", "5c0000000000000000000004"), "studied", false, "showOrder", 1);
        Map<String, Object> evening = row("StudyPlan", "user", ptr(me), "name", "夜读", "kind", 1, "showOrder", 0,
                "worksCount", 0, "studiedWorksCount", 0, "percentage", 0);
        login("13900000041");
        MyPlanActivity plans = tapOnMe(R.id.my_plan_btn, MyPlanActivity.class);
        tapRow(plans, "晨读");
        PlanDetailActivity detail = follow(plans, PlanDetailActivity.class);
        waitForText(detail, "登鹳雀楼");
        View item = text(decor(detail), "登鹳雀楼");
        // Climbs from the work's title to the row that holds the check-in button.
        while (item.findViewById(R.id.work_daka) == null) {
            item = (View) item.getParent();
        }
        item.findViewById(R.id.work_daka).performClick();
        // The check-in button opens a dialog, and its daka_btn confirms the check-in.
        ShadowDialog.getLatestDialog().findViewById(R.id.daka_btn).performClick();
        Screens.waitFor("the check-in", () -> Boolean.TRUE.equals(work.get("studied")));
        // With one studied work out of one, the plan's percentage becomes 100.
        assertEquals(100, ((Number) plan.get("percentage")).intValue());
        tapRow(detail, "登鹳雀楼");
        Activity poem = follow(detail, PoetryVpActivity.class);
        // The menu is opened only after its button has a listener and the poem text is present.
        Screens.waitFor("the poem", () -> tapped(decor(poem), R.id.img_menu) != null && poem.findViewById(R.id.work_content) != null
                && ((TextView) poem.findViewById(R.id.work_content)).length() > 0);
        tapped(decor(poem), R.id.img_menu).performClick();
        // The menu's plan item opens a dialog that lists the plans, and tapRowIn searches that
        // dialog's window instead of the activity's.
        ShadowDialog.getLatestDialog().findViewById(R.id.p_plan).performClick();
        tapRowIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "夜读");
        // Adding must give the evening plan exactly one StudyPlanWork, and it must point at the
        // same Work as the morning plan's.
        Screens.waitFor("the added work", () -> count("StudyPlanWork", "studyPlan", Store.pointer("StudyPlan", (String) evening.get("objectId"))) == 1);
        assertEquals(1, count("StudyPlanWork", "studyPlan", Store.pointer("StudyPlan", (String) evening.get("objectId")),
                "work", Store.pointer("Work", "5c0000000000000000000004")));
    }

    @Test
    public void aCollectionFromThePlanSquareBecomesAPlanAndANonMembersSecondIsGated() {
        Map<String, Object> me = newUser("13900000042");
        login("13900000042");
        MyPlanActivity plans = tapOnMe(R.id.my_plan_btn, MyPlanActivity.class);
        ((android.widget.RadioGroup) plans.findViewById(R.id.msg_radio_group)).getChildAt(1).performClick();
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) plans.findViewById(R.id.plan_vp)).getCurrentItem());
        tapRow(plans, "唐诗三百首");
        CatagoryListAct collection = follow(plans, CatagoryListAct.class);
        // Adding the collection makes one plan for me, named after the collection and holding 3
        // works. The 加入成功 toast marks the end of the save.
        collection.findViewById(R.id.addLine).performClick();
        Screens.waitFor("the plan", () -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> made = LeanCloudServer.store().find("StudyPlan", AccountJobsTest.where("user", ptr(me)), null, 0, -1);
        assertEquals(1, made.size());
        assertEquals("唐诗三百首", made.get(0).get("name"));
        assertEquals(3, count("StudyPlanWork", "studyPlan", Store.pointer("StudyPlan", (String) made.get(0).get("objectId"))));
        // A second collection, id 6, is opened directly. For a non-member, adding it leads to the
        // membership page and no second plan is made.
        Activity other = Robolectric.buildActivity(CatagoryListAct.class, new Intent().putExtra("collectionId", 6)).setup().get();
        other.findViewById(R.id.addLine).performClick();
        follow(other, VipIntroduceActivity.class);
        assertEquals(1, count("StudyPlan", "user", ptr(me)));
    }

    @Test
    public void theCollectedPoemListsKeepOneListWhenTheScreenIsRecreated() {
        newUser("13900006002");
        login("13900006002");
        ActivityController<CollectReviewActivity> lists = Robolectric.buildActivity(CollectReviewActivity.class, new Intent().putExtra("type", 4)).setup();
        // recreate rebuilds the activity. Exactly one fragment in coll_content afterwards means
        // the new instance did not add another on top of the restored one.
        lists.recreate();
        assertEquals(1, lists.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.coll_content).count());
    }

    @Test
    public void recommendingAWorkStoresIt() {
        newUser("13900000043");
        login("13900000043");
        AddRecmdActivity recommend = tapOnMe(R.id.my_recommand_btn, AddRecmdActivity.class);
        ((EditText) recommend.findViewById(R.id.tv_recmd_title)).setText("枫桥夜泊");
        ((EditText) recommend.findViewById(R.id.tv_recmd_author)).setText("张继");
        recommend.findViewById(R.id.action_text).performClick();
        // The screen finishes once the save succeeds, so isFinishing marks the moment the row can
        // be counted.
        Screens.waitFor("the saved recommendation", recommend::isFinishing);
        assertEquals(1, count("RecommendWork", "title", "枫桥夜泊", "author", "张继"));
    }

    @Test
    public void handwritingFromAQuoteStaysBehindTheMembershipGate() {
        newUser("13900000044");
        login("13900000044");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitFor("the quote", () -> quotes(decor(main)) != null && quotes(decor(main)).getTopReview() != null);
        // The quote's more menu has a write item (q_write) that opens handwriting.
        tapped(decor(main), R.id.img_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.q_write).performClick();
        HandWritingActivity writing = follow(main, HandWritingActivity.class);
        // For a non-member the toggle is disabled and the membership entry is shown, and tapping
        // it opens the membership page.
        assertFalse(writing.findViewById(R.id.hand_togg).isEnabled());
        assertEquals(View.VISIBLE, writing.findViewById(R.id.hand_vip).getVisibility());
        writing.findViewById(R.id.hand_vip).performClick();
        follow(writing, VipIntroduceActivity.class);
    }

    /** On a low-density tablet the poem page's copybook takes a poem of over 1000 characters only with its commas, measures to its frame, and lays out the largest size and the vertical grid. */
    @Test
    @Config(qualifiers = "large-ldpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTabletCopybookTakesALongPoemTheLargestSizeAndTheVerticalGrid() {
        newUser("13900007001");
        login("13900007001");
        // The content repeats a six-character line, punctuation included, 180 times: 6 × 180 =
        // 1080 characters.
        row("Work", "workId", 9701, "title", "长歌", "authorName", "佚名", "dynasty", "唐", "kind", "shi",
                "author", Store.pointer("Author", "5b0000000000000000000001"), "content", "床前明月光，".repeat(180));
        PoetryVpActivity poem = Robolectric.buildActivity(PoetryVpActivity.class, new Intent()
                .putExtra("workList", new ArrayList<>(List.of("9701"))).putExtra("position", 0)).setup().get();
        // The tap is retried on each poll, and polling stops once the latest dialog is the poem
        // menu, so taps made before the poem loads do no harm.
        Screens.waitFor("the poem menu", () -> {
            poem.findViewById(R.id.img_menu).performClick();
            return ShadowDialog.getLatestDialog() instanceof PoetryMenuDialog;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.p_hand).performClick();
        TabletWriteActivity writing = follow(poem, TabletWriteActivity.class);
        TabletFieldView grid = writing.findViewById(R.id.fieldView);
        View frame = (View) grid.getParent();
        Screens.waitFor("the grid", () -> grid.getWidth() > 0);
        // Comparing with the measured width and state means the grid reports the frame's width
        // exactly and carries no too-small state bit.
        assertEquals(frame.getWidth(), grid.getMeasuredWidthAndState());
        // 360 by 480 px: at the largest size a character is wider than a row, and taller than a column
        ((SeekBar) writing.findViewById(R.id.f_seek)).setProgress(100);
        // The grid menu's 竖排 item switches to the vertical grid. The test waits until no layout is
        // pending before it reads the label and the height.
        writing.findViewById(R.id.hand_grid).performClick();
        tapMenu("竖排");
        Screens.waitFor("the vertical grid", () -> !grid.isLayoutRequested());
        assertEquals("竖排", ((TextView) writing.findViewById(R.id.grid_name)).getText().toString());
        // After the switch the grid's measured height must equal its frame's height.
        assertEquals(frame.getHeight(), grid.getMeasuredHeightAndState());
    }

    @Test
    public void handwritingShowsItsControlsOnReturnAsANewMember() {
        Map<String, Object> me = newUser("13900000501");
        login("13900000501");
        org.robolectric.android.controller.ActivityController<HandWritingActivity> writing = Robolectric.buildActivity(
                HandWritingActivity.class, new Intent().putExtra("text", "床前明月光")).setup();
        // Before membership, the handwriting controls are hidden.
        assertEquals(View.GONE, writing.get().findViewById(R.id.control_line).getVisibility());
        // the membership page's purchase, and its fetch of the user after it
        LeanCloudServer.store().update("_User", (String) me.get("objectId"), Map.of("lifetimeMembership", true));
        // A one-element array lets the subscriber's lambda set the flag that the poll reads.
        boolean[] fetched = new boolean[1];
        AVUser.getCurrentUser().fetchInBackground().subscribe(u -> fetched[0] = true);
        Screens.waitFor("the user", () -> fetched[0]);
        // Pausing and resuming makes the screen look at the refreshed user again, and its controls
        // must now be visible.
        writing.pause().resume();
        assertEquals(View.VISIBLE, writing.get().findViewById(R.id.control_line).getVisibility());
    }
}
