/*
 * Tests the full and lock-screen players and local downloads under Robolectric, with the
 * LeanCloudServer backend started once per class. Posts are loaded with their user and work
 * included, turned into AudioModels and added to the AudioPlayer singleton's list before a player
 * screen is built. Each URL or file is given to ShadowMediaPlayer first, so the player can prepare
 * it. The singleton is shared by every test, so each test empties its list and calls
 * notifyPosition when done, the last two in finally blocks. The download test reuses
 * AccountJobsTest and BooksJobsTest helpers for its user, its membership and following the next
 * screen.
 */
package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.audios.AudioPlayActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.screen.ScreenAudioActivity;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.daltetec.com.xichuangzhu.vip.VipVoiceActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;

import cn.leancloud.AVFile;

import stubs.leancloud.LeanCloudServer;
import stubs.leancloud.Store;

/** The full player: the listed recitation's post, with its like and comment counts from the stand-in; a member's download, listed under 本地录音. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerJobsTest {

    @BeforeClass
    public static void startBackend() {
        // Started once before any test, so the post queries and file uploads below reach the
        // backend.
        LeanCloudServer.start();
    }

    @Test
    public void thePlayerShowsThePostsLikeAndCommentCounts() {
        // The singleton's list may still hold items from other tests, so it is emptied before this
        // post is added.
        AudioPlayer player = AudioPlayer.getInstance();
        player.getAudioList().clear();
        LikePost[] post = new LikePost[1];
        cn.leancloud.AVQuery<LikePost> q = new cn.leancloud.AVQuery<>("Post");
        // Including user is what lets getUser().getUsername() below return the name without
        // another fetch.
        q.include("user");
        q.include("work");
        // "post1" is a post already in the server's data; the query is asynchronous, so the result
        // is awaited.
        q.getInBackground("post1").subscribe(p -> post[0] = p);
        Screens.waitFor("the post", () -> post[0] != null);
        player.addToList(AudioModel.toAudioModel(post[0]));
        AudioPlayActivity screen = Robolectric.buildActivity(AudioPlayActivity.class).setup().get();
        TextView likes = screen.findViewById(R.id.ap_likes_count);
        TextView comments = screen.findViewById(R.id.ap_comments_count);
        // the stored counts, which other tests may have changed
        String likesCount = String.valueOf(post[0].getInt("likesCount"));
        // The screen fills its counts asynchronously; once the likes count shows, the comments
        // count is checked without another wait.
        Screens.waitFor("the post's counts", () -> likesCount.equals(likes.getText().toString()));
        assertEquals(String.valueOf(post[0].getInt("commentsCount")), comments.getText().toString());
        screen.findViewById(R.id.ap_moreLine).performClick();
        // The menu row carries the author's name, so the post's own user decides which row is
        // tapped.
        CommunityJobsTest.tapMenu("主页：" + post[0].getUser().getUsername());
        assertEquals(MyHomePageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Empties the shared list and announces it, so later tests and screens start with nothing
        // queued.
        player.getAudioList().clear();
        player.notifyPosition();
    }

    /** The lock-screen player: next shows the author that the item before, without a dynasty, hid; with nothing to play it closes and takes no broadcast. */
    @Test
    public void theLockScreenPlayerShowsTheNextAuthorAndClosesWithNothingToPlay() {
        AudioPlayer player = AudioPlayer.getInstance();
        try {
            player.getAudioList().clear();
            // Announces the empty list before the lock-screen player is built, so it opens with
            // nothing to play.
            player.notifyPosition();
            // With an empty list the screen finishes during setup.
            assertTrue(Robolectric.buildActivity(ScreenAudioActivity.class).setup().get().isFinishing());
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_OPT_MUSIC_PLAYORPAUSE"));
            // Delivers the broadcast now, so any receiver still registered by the closed screen
            // would run inside this test.
            ShadowLooper.idleMainLooper();

            // The first item has no dynasty and the second has one, so moving to next switches the
            // author line from hidden to shown.
            player.addToList(recitation("http://localhost/a.m4a", null));
            player.addToList(recitation("http://localhost/b.m4a", "唐"));
            ScreenAudioActivity screen = Robolectric.buildActivity(ScreenAudioActivity.class).setup().get();
            TextView author = screen.findViewById(R.id.ap_author);
            // The first item has no dynasty, and its author line is hidden.
            assertEquals(View.GONE, author.getVisibility());
            screen.findViewById(R.id.apNext).performClick();
            // The second item's line shows its dynasty in brackets before the author.
            Screens.waitFor("the next item", () -> "[唐] 李白".equals(author.getText().toString()));
            assertEquals(View.VISIBLE, author.getVisibility());
        } finally {
            // Stops playback and empties the list even when an assertion fails, so no item or
            // playback carries into other tests.
            player.stop();
            player.getAudioList().clear();
            player.notifyPosition();
        }
    }

    private static AudioModel recitation(String url, String dynasty) {
        // MediaInfo takes a duration and a preparation delay in milliseconds: here ten minutes
        // long, prepared at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        AudioModel model = new AudioModel();
        model.setAudioUrl(url);
        model.setWorkTitle("静夜思");
        model.setWorkAuthor("李白");
        model.setWorkDynasty(dynasty);
        model.setWorkContent("床前明月光");
        return model;
    }

    /** A member downloads the playing recitation (its audio file on the stand-in); Me → 本地录音 lists it and plays the file. */
    @Test
    public void aMembersDownloadedRecitationIsListedUnderLocalRecordingsAndPlaysFromTheFile() {
        // A fresh user owns the post, so its counts start at zero and no shared account changes.
        String me = (String) AccountJobsTest.newUser("13900000143").get("objectId");
        Screens.login("13900000143");
        // the recitation: its audio uploaded through the SDK, as the recording screen stores one
        AVFile audio = new AVFile("recite.m4a", "床前明月光".getBytes(StandardCharsets.UTF_8));
        // The save is asynchronous; the flag records when it finishes.
        boolean[] saved = new boolean[1];
        audio.saveInBackground().subscribe(f -> saved[0] = true);
        Screens.waitFor("the audio file", () -> saved[0]);
        // The post is written directly to the store, pointing at the new user, a Work record and
        // the uploaded file's id and url.
        String postId = (String) LeanCloudServer.store().create("Post", BooksJobsTest.where("text", "静夜思 朗诵",
                "user", Store.pointer("_User", me), "work", Store.pointer("Work", "5c0000000000000000000001"), "duration", 3,
                "audio", BooksJobsTest.where("__type", "File", "objectId", audio.getObjectId(), "name", "recite.m4a",
                        "url", audio.getUrl()))).get("objectId");
        // Runs before the download, which the test treats as a member's action.
        BooksJobsTest.membershipByCoins(Robolectric.buildActivity(VipIntroduceActivity.class).setup().get(), me, false);

        AudioPlayer player = AudioPlayer.getInstance();
        try {
            player.getAudioList().clear();
            LikePost[] post = new LikePost[1];
            cn.leancloud.AVQuery<LikePost> q = new cn.leancloud.AVQuery<>("Post");
            q.include("user");
            q.include("work");
            q.getInBackground(postId).subscribe(p -> post[0] = p);
            Screens.waitFor("the post", () -> post[0] != null);
            player.addToList(AudioModel.toAudioModel(post[0]));
            AudioPlayActivity screen = Robolectric.buildActivity(AudioPlayActivity.class).setup().get();
            TextView likes = screen.findViewById(R.id.ap_likes_count);
            // A new post has no likes, so a likes count of 0 shows the screen has loaded this post
            // before download is tapped.
            Screens.waitFor("the post's counts", () -> "0".equals(likes.getText().toString()));
            screen.findViewById(R.id.ap_downLine).performClick();
            // The download counts as done only when its completion toast shows.
            Screens.waitFor("the download", () -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.tab_my).performClick();
            main.findViewById(R.id.my_download_btn).performClick();
            VipVoiceActivity local = BooksJobsTest.next(main, VipVoiceActivity.class);
            RecyclerView rows = local.findViewById(R.id.audiorecy);
            // Exactly one row is expected in the local list: the recitation just downloaded.
            assertEquals(1, rows.getAdapter().getItemCount());
            @SuppressWarnings("unchecked")
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rows.getAdapter();
            // The first row is created and bound directly, so its views can be read and clicked.
            RecyclerView.ViewHolder row = adapter.createViewHolder(rows, 0);
            adapter.bindViewHolder(row, 0);
            // The row title is the author, two spaces, then the title in book-title marks.
            assertEquals("李白  《静夜思》", ((TextView) row.itemView.findViewById(R.id.item_name)).getText().toString());
            // The download is stored under the app's database path as "audio_" plus the post id.
            File file = new File(FileUtils.getXczDbPath() + "audio_" + postId);
            assertTrue(file.isFile());
            // Registers the local file path with the shadow player as well, since playback now
            // reads that file rather than the server URL.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(600000, 0));
            row.itemView.findViewById(R.id.listen_icon).performClick();
            // playState is static on AudioPlayer, so it is read on the class, not on the instance.
            Screens.waitFor("the recitation playing", () -> AudioPlayer.playState == AudioPlayer.PLAY_START);
            // The item now playing must be the downloaded post.
            assertEquals(postId, player.getCurrAudio().getPostId());
        } finally {
            // Clears the shared player whatever the outcome, as in the lock-screen test.
            player.stop();
            player.getAudioList().clear();
            player.notifyPosition();
        }
    }
}
