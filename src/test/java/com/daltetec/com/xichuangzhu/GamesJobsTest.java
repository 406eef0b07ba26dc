package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.poetry.TopicCommentActivity;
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

import cn.leancloud.AVUser;
import stubs.leancloud.LeanCloudServer;
import stubs.leancloud.Store;

/** Topics and their games (接龙, 飞花令) and quizzes, from the game screen that the discover tab opens, as the seed user. */
@RunWith(RobolectricTestRunner.class)
public class GamesJobsTest {

    @BeforeClass
    public static void startBackend() {
        LeanCloudServer.start();
    }

    @Before
    public void logIn() {
        boolean[] done = new boolean[1];
        AVUser.loginByMobilePhoneNumber("13800000001", "123456").subscribe(u -> done[0] = true);
        Screens.waitFor("the login", () -> done[0]);
    }

    static List<Map<String, Object>> rows(String cls, Object... kv) {
        Map<String, Object> where = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            where.put((String) kv[i], kv[i + 1]);
        }
        return LeanCloudServer.store().find(cls, where, "-createdAt", 0, -1);
    }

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
        Screens.waitFor("the topic", () -> game.findViewById(R.id.writing_topic).hasOnClickListeners());
        game.findViewById(R.id.writing_topic).performClick();
        return follow(game, TopicCommentActivity.class);
    }

    /** Sends a reply and answers the message the screen shows: its dialog's text, or the toast's. */
    static String send(TopicCommentActivity screen, String text) {
        Dialog before = ShadowDialog.getLatestDialog();
        String toast = ShadowToast.getTextOfLatestToast();
        ((EditText) screen.findViewById(R.id.comment_content)).setText(text);
        screen.findViewById(R.id.submit_comment).performClick();
        String[] shown = new String[1];
        Screens.waitFor("the answer", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d != before && d.isShowing() && d.findViewById(android.R.id.message) != null) {
                shown[0] = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
            } else if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                shown[0] = ShadowToast.getTextOfLatestToast();
            }
            return shown[0] != null;
        });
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
        TopicCommentActivity screen = replyScreen("topic2");
        assertEquals("接龙内容至少 5 个字", send(screen, "春晓"));
        assertEquals("未匹配到相关古诗词", send(screen, "春天来了真好啊"));
        assertEquals("接龙开头不允许截断诗句", send(screen, "眠不觉晓，处处闻啼鸟"));
        assertEquals("接龙结尾不允许截断诗句", send(screen, "春眠不觉晓，处处闻啼"));
        assertEquals("接龙失败,请接「春」", send(screen, "国破山河在"));
        assertEquals(0, rows("TopicReply", "topic", ptr("Topic", "topic2")).size());
        assertEquals("接龙成功", send(screen, "春眠不觉晓"));
        assertTrue(screen.isFinishing());
        Map<String, Object> reply = rows("TopicReply", "topic", ptr("Topic", "topic2")).get(0);
        assertEquals("春眠不觉晓", reply.get("text"));
        assertEquals("5c0000000000000000000003", ((Map<?, ?>) reply.get("work")).get("objectId"));

        TopicCommentActivity again = replyScreen("topic2");
        Screens.waitFor("the chain's tip", () -> ((TextView) again.findViewById(R.id.title_text)).getText().toString().equals("接「晓」"));
        assertEquals("不允许接自己的接龙", send(again, "床前明月光"));
        // another player answers, then a third answers that one before the seed user's reply arrives
        LeanCloudServer.store().create("TopicReply", new LinkedHashMap<>(Map.of("topic", ptr("Topic", "topic2"),
                "user", ptr("_User", "user2"), "text", "晓看红湿处")));
        TopicCommentActivity late = replyScreen("topic2");
        Screens.waitFor("the chain's tip", () -> ((TextView) late.findViewById(R.id.title_text)).getText().toString().equals("接「处」"));
        LeanCloudServer.store().create("TopicReply", new LinkedHashMap<>(Map.of("topic", ptr("Topic", "topic2"),
                "user", ptr("_User", "user3"), "text", "处处闻啼鸟")));
        assertEquals("此句在不久前被人接过啦", send(late, "处处闻啼鸟"));
        assertEquals("接龙成功，但有人先行一步", send(late, "处处闻啼鸟。\n夜来风雨声"));
        assertEquals(4, rows("TopicReply", "topic", ptr("Topic", "topic2")).size());
    }

    @Test
    public void reverseJielongEndsWithTheFirstCharacterOfTheLatestReply() {
        TopicCommentActivity screen = replyScreen("topic5");
        assertEquals("接龙失败,请接「月」", send(screen, "床前明月光"));
        assertEquals("接龙成功", send(screen, "举头望明月"));
        assertEquals("举头望明月", rows("TopicReply", "topic", ptr("Topic", "topic5")).get(0).get("text"));
    }

    @Test
    public void feihuaTakesLinesHoldingTheKeyword() {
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
}
