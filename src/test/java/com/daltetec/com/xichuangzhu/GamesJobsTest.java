/*
 * Plays the topic games (接龙, reverse 接龙, 飞花令), topic replies, quizzes and the spring festival
 * screen under Robolectric against an in-process LeanCloud server, logged in as the seed user
 * before each test. Replies go through TopicCommentActivity via send, which returns whichever
 * message the screen shows, a dialog's or a toast's. Each game rule is therefore checked by its
 * exact text, and the stored result is read back with rows, newest first. List checks bind
 * RecyclerView rows directly through the adapter, so rows can be read whether or not they are on
 * screen.
 */
package com.daltetec.com.xichuangzhu;

import static com.daltetec.com.xichuangzhu.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.adapter.TopicGameAdapter;
import com.daltetec.com.xichuangzhu.adapter.TopicSubAdapter;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.poetry.GameTabActivity;
import com.daltetec.com.xichuangzhu.poetry.LikeUserListActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicCommentActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.leancloud.LeanCloudServer;
import stubs.leancloud.Store;

/** Topics and their games (接龙, 飞花令) and quizzes, from the game screen that the discover tab opens, as the seed user. */
@RunWith(RobolectricTestRunner.class)
public class GamesJobsTest {

    /**
     * The server and its seeded topics, replies and quizzes are shared by every test in the class,
     * so a count may include rows that another test wrote.
     */
    @BeforeClass
    public static void startBackend() {
        LeanCloudServer.start();
    }

    /**
     * The rows this user writes carry user1 as their user, as the reply and comment assertions
     * check.
     */
    @Before
    public void logIn() {
        Screens.login("13800000001");
    }

    /**
     * Pairs go into a LinkedHashMap in the given order. Results are sorted by -createdAt, newest
     * first, so get(0) is the latest row. kv must have an even length, since kv[i + 1] is read for
     * each name.
     */
    static List<Map<String, Object>> rows(String cls, Object... kv) {
        Map<String, Object> where = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            where.put((String) kv[i], kv[i + 1]);
        }
        return LeanCloudServer.store().find(cls, where, "-createdAt", 0, -1);
    }

    /**
     * Polls until the source activity has started another one, checks its class, and then builds
     * the next activity from that same intent so that its extras carry over.
     * getNextStartedActivity consumes the intent it returns.
     */
    static <T extends Activity> T follow(Activity from, Class<T> next) {
        Intent[] intent = new Intent[1];
        Screens.waitFor(next.getSimpleName(), () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(next.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(next, intent[0]).setup().get();
    }

    /** The game screen of a topic, then its 参与 button: the reply screen. */
    static TopicCommentActivity replyScreen(String topicId) {
        TopicGameDetActivity game = Robolectric.buildActivity(TopicGameDetActivity.class,
                new Intent().putExtra("topicId", topicId)).setup().get();
        // The participate button gets its listener only once the topic has loaded, so tapping any
        // earlier would do nothing.
        Screens.waitFor("the topic", () -> game.findViewById(R.id.writing_topic).hasOnClickListeners());
        game.findViewById(R.id.writing_topic).performClick();
        return follow(game, TopicCommentActivity.class);
    }

    /** Sends a reply and answers the message the screen shows: its dialog's text, or the toast's. */
    static String send(TopicCommentActivity screen, String text) {
        // The latest dialog and toast are noted first, so that only a new dialog, or a toast with
        // different text, counts as this send's answer.
        Dialog before = ShadowDialog.getLatestDialog();
        String toast = ShadowToast.getTextOfLatestToast();
        ((EditText) screen.findViewById(R.id.comment_content)).setText(text);
        screen.findViewById(R.id.submit_comment).performClick();
        String[] shown = new String[1];
        Screens.waitFor("the answer", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A dialog counts only if it is showing and has the standard message view. It is
            // checked before the toast.
            if (d != null && d != before && d.isShowing() && d.findViewById(android.R.id.message) != null) {
                shown[0] = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
            } else if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                shown[0] = ShadowToast.getTextOfLatestToast();
            }
            return shown[0] != null;
        });
        // The answer's dialog is closed so that the next send on the same screen starts with no
        // dialog showing.
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        return shown[0];
    }

    static Map<String, Object> ptr(String cls, String id) {
        return Store.pointer(cls, id);
    }

    @Test
    public void jielongChainsAReplyThatStartsAsTheChainAsksAndAnswersEachRule() {
        // On topic2 the checks come in this order: at least five characters (春晓 has two), a match
        // with a known poem, no cut line at the start or at the end, and the character the chain
        // asks for. None of the failures stores a row.
        TopicCommentActivity screen = replyScreen("topic2");
        assertEquals("接龙内容至少 5 个字", send(screen, "春晓"));
        assertEquals("未匹配到相关古诗词", send(screen, "春天来了真好啊"));
        assertEquals("接龙开头不允许截断诗句", send(screen, "眠不觉晓，处处闻啼鸟"));
        assertEquals("接龙结尾不允许截断诗句", send(screen, "春眠不觉晓，处处闻啼"));
        assertEquals("接龙失败,请接「春」", send(screen, "国破山河在"));
        assertEquals(0, rows("TopicReply", "topic", ptr("Topic", "topic2")).size());
        // Success finishes the screen and stores the reply linked to the matched Work.
        assertEquals("接龙成功", send(screen, "春眠不觉晓"));
        assertTrue(screen.isFinishing());
        Map<String, Object> reply = rows("TopicReply", "topic", ptr("Topic", "topic2")).get(0);
        assertEquals("春眠不觉晓", reply.get("text"));
        assertEquals("5c0000000000000000000003", ((Map<?, ?>) reply.get("work")).get("objectId"));

        TopicCommentActivity again = replyScreen("topic2");
        // The new screen now asks for 晓, the last character of 春眠不觉晓, and it refuses a reply
        // chained onto the user's own reply.
        Screens.waitFor("the chain's tip", () -> ((TextView) again.findViewById(R.id.title_text)).getText().toString().equals("接「晓」"));
        assertEquals("不允许接自己的接龙", send(again, "床前明月光"));
        // another player answers, then a third answers that one before the seed user's reply arrives
        LeanCloudServer.store().create("TopicReply", new LinkedHashMap<>(Map.of("topic", ptr("Topic", "topic2"),
                "user", ptr("_User", "user2"), "text", "晓看红湿处")));
        // After user2's reply 晓看红湿处 the chain asks for 处, that reply's last character.
        TopicCommentActivity late = replyScreen("topic2");
        Screens.waitFor("the chain's tip", () -> ((TextView) late.findViewById(R.id.title_text)).getText().toString().equals("接「处」"));
        // user3's reply lands after this screen has read its tip, so the screen still asks for 处.
        LeanCloudServer.store().create("TopicReply", new LinkedHashMap<>(Map.of("topic", ptr("Topic", "topic2"),
                "user", ptr("_User", "user3"), "text", "处处闻啼鸟")));
        // Sending the very line user3 just sent is refused as recently used.
        assertEquals("此句在不久前被人接过啦", send(late, "处处闻啼鸟"));
        // A two-line reply that starts with that line still matches the old tip, and it succeeds
        // with a note that someone got there first. That makes 4 rows: the seed user's, user2's,
        // user3's and this one.
        assertEquals("接龙成功，但有人先行一步", send(late, "处处闻啼鸟。\n夜来风雨声"));
        assertEquals(4, rows("TopicReply", "topic", ptr("Topic", "topic2")).size());
    }

    @Test
    public void reverseJielongEndsWithTheFirstCharacterOfTheLatestReply() {
        // On topic5 a reply must end with the first character of the latest reply. 床前明月光 ends in 光
        // and fails, while 举头望明月 ends in 月.
        TopicCommentActivity screen = replyScreen("topic5");
        assertEquals("接龙失败,请接「月」", send(screen, "床前明月光"));
        assertEquals("接龙成功", send(screen, "举头望明月"));
        assertEquals("举头望明月", rows("TopicReply", "topic", ptr("Topic", "topic5")).get(0).get("text"));
    }

    @Test
    public void feihuaTakesLinesHoldingTheKeyword() {
        // On topic3 the checks come in this order: length, the keyword 花, a known poem, a cut line
        // at the start or the end, and a line sent recently (花落知多少).
        TopicCommentActivity screen = replyScreen("topic3");
        assertEquals("飞花内容至少 5 个字", send(screen, "花落"));
        assertEquals("飞花内容必须包含「花」字", send(screen, "床前明月光"));
        assertEquals("未匹配到相关古诗词", send(screen, "花开花落又一年"));
        assertEquals("飞花开头不允许截断诗句", send(screen, "时花溅泪，恨别"));
        assertEquals("飞花结尾不允许截断诗句", send(screen, "感时花溅泪，恨别"));
        assertEquals("此句在不久前被人发过啦", send(screen, "花落知多少"));
        assertEquals("飞花成功", send(screen, "感时花溅泪"));
        assertEquals("感时花溅泪", rows("TopicReply", "topic", ptr("Topic", "topic3")).get(0).get("text"));
    }

    /** The first RecyclerView under v whose adapter is of the class and holds at least one row. */
    static RecyclerView list(View v, Class<?> adapter) {
        // Lists whose adapters are empty are skipped, so a list still loading is not returned.
        return (RecyclerView) Screens.first(v, r -> r instanceof RecyclerView && adapter.isInstance(((RecyclerView) r).getAdapter())
                && ((RecyclerView) r).getAdapter().getItemCount() > 0);
    }

    static RecyclerView waitList(View root, Class<?> adapter) {
        RecyclerView[] found = new RecyclerView[1];
        Screens.waitFor("a list of " + adapter.getSimpleName(), () -> (found[0] = list(root, adapter)) != null);
        return found[0];
    }

    /** Row i of a list, bound by its adapter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static View row(RecyclerView list, int i) {
        // Makes and binds a fresh holder outside the RecyclerView's layout, so any index below
        // getItemCount() works, on screen or not. Each call returns a new view, and its clicks run
        // the adapter's listeners.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    static List<String> texts(View v) {
        List<String> out = new java.util.ArrayList<>();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    @Test
    public void aTopicReplyTakesCommentsAndShowsItsLikers() {
        TopicGameDetActivity game = Robolectric.buildActivity(TopicGameDetActivity.class,
                new Intent().putExtra("topicId", "topic3")).setup().get();
        RecyclerView replies = waitList(game.getWindow().getDecorView(), TopicGameAdapter.class);
        // at stays -1 until a row shows 花落知多少, and the loop stops at the first such row.
        int at = -1;
        for (int i = 0; i < replies.getAdapter().getItemCount() && at < 0; i++) {
            if (texts(row(replies, i)).contains("花落知多少")) at = i;
        }
        View reply = row(replies, at);
        // The like must write one LikeTopicReply row for reply3.
        reply.findViewById(R.id.like_line).performClick();
        Screens.waitFor("the like", () -> rows("LikeTopicReply", "topicReply", ptr("TopicReply", "reply3")).size() == 1);
        reply.findViewById(R.id.comm_line).performClick();
        // The comment button opens the comment screen. Sending there stores a TopicReplyComment by
        // user1 and raises commentsCount to 1, stored as a Long.
        TopicCommentActivity comment = follow(game, TopicCommentActivity.class);
        assertEquals("发表成功", send(comment, "落花时节又逢君"));
        Map<String, Object> stored = rows("TopicReplyComment", "topicReply", ptr("TopicReply", "reply3")).get(0);
        assertEquals("落花时节又逢君", stored.get("text"));
        assertEquals("user1", ((Map<?, ?>) stored.get("user")).get("objectId"));
        assertEquals(1L, LeanCloudServer.store().get("TopicReply", "reply3").get("commentsCount"));

        // the likers of a reply (LikeUserListActivity reads a "topicReply" extra; no screen passes one yet)
        cn.leancloud.AVObject[] got = new cn.leancloud.AVObject[1];
        // The reply is fetched as an AVObject, and its toString form is what the topicReply extra
        // carries to the likers screen.
        cn.leancloud.AVQuery<cn.leancloud.AVObject> q = new cn.leancloud.AVQuery<>("TopicReply");
        q.getInBackground("reply3").subscribe(o -> got[0] = o);
        Screens.waitFor("the reply", () -> got[0] != null);
        LikeUserListActivity likers = Robolectric.buildActivity(LikeUserListActivity.class,
                new Intent().putExtra("topicReply", got[0].toString())).setup().get();
        android.widget.ListView users = likers.findViewById(R.id.user_list_view);
        // The one liker is the seed user, whose row must show 青莲.
        Screens.waitFor("the likers", () -> users.getAdapter().getCount() == 1);
        assertTrue(texts(users.getAdapter().getView(0, null, users)).contains("青莲"));
    }

    @Test
    public void aPostWrittenFromATopicJoinsIt() {
        TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent().putExtra("topicId", "topic4")).setup().get();
        Screens.waitFor("the topic", () -> topic.findViewById(R.id.writing_topic).hasOnClickListeners());
        topic.findViewById(R.id.writing_topic).performClick();
        Intent[] writeIntent = new Intent[1];
        Screens.waitFor("the writer", () -> (writeIntent[0] = shadowOf(topic).getNextStartedActivity()) != null);
        NormalWriteActivity write = Robolectric.buildActivity(NormalWriteActivity.class, writeIntent[0]).setup().get();
        Map<String, Object> post = CommunityJobsTest.publish(write, "国破山河在，读来心惊");
        assertEquals("channel1", ((Map<?, ?>) post.get("channel")).get("objectId"));
        // The post belongs to channel1 right away. Its topic link is set only after the writer's
        // OK result reaches the topic screen.
        shadowOf(topic).receiveResult(writeIntent[0], Activity.RESULT_OK, null);
        Screens.waitFor("the post in the topic", () -> post.get("topic") != null);
        assertEquals("topic4", ((Map<?, ?>) post.get("topic")).get("objectId"));
    }

    @Test
    public void theMyTabListsTheTopicsTheUserPlayed() {
        // The poll passes once a row of the my-games list has one text exactly 月 and no text
        // exactly 倒接龙.
        GameTabActivity tab = Robolectric.buildActivity(GameTabActivity.class, new Intent().putExtra("kind", 2)).setup().get();
        tab.findViewById(R.id.my_view).performClick();
        Screens.waitFor("my games", () -> {
            RecyclerView l = list(tab.getWindow().getDecorView(), TopicSubAdapter.class);
            if (l == null) return false;
            for (int i = 0; i < l.getAdapter().getItemCount(); i++) {
                if (texts(row(l, i)).contains("月") && !texts(row(l, i)).contains("倒接龙")) return true;
            }
            return false;
        });
    }

    @Test
    public void theHotQuizTabPutsTheMostPlayedFirst() {
        GameTabActivity tab = Robolectric.buildActivity(GameTabActivity.class, new Intent().putExtra("kind", 100)).setup().get();
        // The indicator's first child holds the tab views, and the second tab selects the hot
        // quizzes.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        androidx.viewpager.widget.ViewPager vp = tab.findViewById(R.id.vp);
        Screens.waitFor("the hot quizzes", () -> {
            // The list is looked for in the pager's last child. The first row must be 唐诗入门 and the
            // second 李白专题.
            RecyclerView l = list(vp.getChildAt(vp.getChildCount() - 1), TopicSubAdapter.class);
            return l != null && texts(row(l, 0)).contains("唐诗入门") && texts(row(l, 1)).contains("李白专题");
        });
    }

    static <T extends View> T page(Activity game, Class<T> cls) {
        Object[] found = new Object[1];
        // Waits until a question page of the given class is under the question pager, because
        // pages appear one by one as questions are answered.
        Screens.waitFor(cls.getSimpleName(), () -> (found[0] = find(game.findViewById(R.id.ques_vp), cls)) != null);
        return cls.cast(found[0]);
    }

    @Test
    public void afterAQuizTheRankingShowsThePlayersResult() {
        cn.leancloud.AVObject[] quiz = new cn.leancloud.AVObject[1];
        // The quiz is fetched, and its toString form is passed to the splash screen as the quiz
        // extra.
        new cn.leancloud.AVQuery<>("Quiz").getInBackground("quiz1").subscribe(o -> quiz[0] = o);
        Screens.waitFor("the quiz", () -> quiz[0] != null);
        com.daltetec.com.xichuangzhu.question.QuestionSplashActivity splash = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.question.QuestionSplashActivity.class,
                new Intent().putExtra("quiz", quiz[0].toString())).setup().get();
        // 开始答题 does nothing until the questions have arrived
        Screens.waitFor("the questions", () -> {
            // Each poll taps start and then idles the main looper 10 ms at a time for up to 50
            // rounds. peek leaves the intent in place, so follow can still take it.
            splash.findViewById(R.id.qu_go).performClick();
            for (int i = 0; i < 50 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
                org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
                try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
            }
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        com.daltetec.com.xichuangzhu.question.QuestionGameActivity game = follow(splash,
                com.daltetec.com.xichuangzhu.question.QuestionGameActivity.class);
        // 1: the choice card 李白 (right); 2: the characters 国破山河在 (right); 3: a wrong line
        page(game, com.daltetec.com.xichuangzhu.question.QuestionChooseItem.class).findViewById(R.id.crad1).performClick();
        com.daltetec.com.xichuangzhu.question.QuestionClickItem click = page(game, com.daltetec.com.xichuangzhu.question.QuestionClickItem.class);
        RecyclerView chars = click.findViewById(R.id.ques_recy);
        // Positions 0, 2, 3, 5 and 6 of the character grid are tapped in this order, and submit
        // then sends them as the answer.
        for (int i : new int[]{0, 2, 3, 5, 6}) {
            row(chars, i).performClick();
        }
        click.findViewById(R.id.ques_submit).performClick();
        com.daltetec.com.xichuangzhu.question.QuestionFillItem fill = page(game, com.daltetec.com.xichuangzhu.question.QuestionFillItem.class);
        ((EditText) fill.findViewById(R.id.ques_edit)).setText("疑是天河落九天");
        fill.findViewById(R.id.ques_submit).performClick();
        com.daltetec.com.xichuangzhu.question.RankListActivity rank = follow(game,
                com.daltetec.com.xichuangzhu.question.RankListActivity.class);
        RecyclerView list = rank.findViewById(R.id.rank_rec);
        // With two right answers and one wrong, the ranking's first row must show 答对 2 道 and must
        // not show 答题无效.
        List<String> head = texts(row(list, 0));
        assertTrue(head.toString(), head.stream().anyMatch(t -> t.startsWith("答对 2 道")));
        assertTrue(head.toString(), !head.contains("答题无效"));
    }

    // ---- the couplets of the spring festival screen ----

    /** The couplets' texts (upper lines) that the list of the 春联 tab binds, header left out. */
    static List<String> couplets(android.widget.ListView list) {
        List<String> out = new java.util.ArrayList<>();
        // Adapter positions include header views, so reading starts after them. With no adapter
        // the result is empty.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((com.daltetec.com.xichuangzhu.springfestival.Couplet) list.getAdapter().getItem(i)).getUp());
        }
        return out;
    }

    @Test
    public void theCoupletTabListsTheCouplets() {
        com.daltetec.com.xichuangzhu.springfestival.SpringFestivalActivity spring = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.springfestival.SpringFestivalActivity.class).setup().get();
        // The sp_lian tab adds the couplet list, which exists only after the tab is chosen.
        spring.findViewById(R.id.sp_lian).performClick();
        Screens.waitFor("the couplet list", () -> spring.findViewById(R.id.lian_list) != null);
        android.widget.ListView list = spring.findViewById(R.id.lian_list);
        // newest first (a test elsewhere may have added one more)
        Screens.waitFor("the couplets", () -> couplets(list).indexOf("一元复始") >= 0
                && couplets(list).indexOf("一元复始") < couplets(list).indexOf("天增岁月人增寿"));
        // the newest under the header on screen (the next ones are below the fold of the small test screen)
        Screens.waitFor("the couplet on screen", () -> Screens.visibleTexts(list).contains(couplets(list).get(0)));
        // a row opens the couplet's page
        int at = list.getHeaderViewsCount() + couplets(list).indexOf("天增岁月人增寿");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        com.daltetec.com.xichuangzhu.springfestival.SpringLianActivity page = follow(spring, com.daltetec.com.xichuangzhu.springfestival.SpringLianActivity.class);
        // The couplet's page must show 春满乾坤福满门 as its lower line.
        assertEquals("春满乾坤福满门", ((TextView) page.findViewById(R.id.cou_bot)).getText().toString());
    }

    @Test
    public void tappingTheShownTabKeepsItsPage() {
        com.daltetec.com.xichuangzhu.springfestival.SpringFestivalActivity spring = Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.springfestival.SpringFestivalActivity.class).setup().get();
        // Tapping the tab that is already shown and then idling the looper must leave the fragment
        // in sp_content visible.
        spring.findViewById(R.id.sp_chun).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(spring.getSupportFragmentManager().findFragmentById(R.id.sp_content).isVisible());
    }

    @Test
    public void aPlainTopicTakesAReplyThatIsThenReported() {
        TopicGameDetActivity game = Robolectric.buildActivity(TopicGameDetActivity.class,
                new Intent().putExtra("topicId", "topic4")).setup().get();
        Screens.waitFor("the topic", () -> game.findViewById(R.id.writing_topic).hasOnClickListeners());
        game.findViewById(R.id.writing_topic).performClick();
        // The participate tap's intent is taken once and also used for receiveResult below.
        Intent write = shadowOf(game).getNextStartedActivity();
        TopicCommentActivity screen = Robolectric.buildActivity(TopicCommentActivity.class, write).setup().get();
        // A plain topic has no game rules, so the reply is stored by user1 and the screen
        // finishes.
        assertEquals("发表成功", send(screen, "烽火连三月，家书抵万金"));
        assertTrue(screen.isFinishing());
        Map<String, Object> reply = rows("TopicReply", "topic", ptr("Topic", "topic4")).get(0);
        assertEquals("烽火连三月，家书抵万金", reply.get("text"));
        assertEquals("user1", ((Map<?, ?>) reply.get("user")).get("objectId"));

        // back on the topic, the reply's menu reports it
        shadowOf(game).receiveResult(write, Activity.RESULT_OK, null);
        int[] at = {-1};
        RecyclerView[] replies = new RecyclerView[1];
        Screens.waitFor("the reply in the list", () -> {
            replies[0] = list(game.getWindow().getDecorView(), TopicGameAdapter.class);
            for (int i = 0; replies[0] != null && i < replies[0].getAdapter().getItemCount(); i++) {
                if (texts(row(replies[0], i)).contains("烽火连三月，家书抵万金")) at[0] = i;
            }
            return at[0] >= 0;
        });
        // The reply's menu item 举报 must write one Report row for that reply and then show the
        // thank-you toast.
        row(replies[0], at[0]).findViewById(R.id.img_menu).performClick();
        CommunityJobsTest.tapMenu("举报");
        Screens.waitFor("the report", () -> rows("Report", "topicReply", ptr("TopicReply", (String) reply.get("objectId"))).size() == 1);
        Screens.waitFor("the toast", () -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
    }
}
