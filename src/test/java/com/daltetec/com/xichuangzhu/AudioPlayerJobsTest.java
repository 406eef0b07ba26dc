package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.daltetec.com.xichuangzhu.audios.AudioPlayActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.vip.AudioModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.leancloud.LeanCloudServer;

/** The full player: the listed recitation's post, with its like and comment counts from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerJobsTest {

    @BeforeClass
    public static void startBackend() {
        LeanCloudServer.start();
    }

    @Test
    public void thePlayerShowsThePostsLikeAndCommentCounts() {
        AudioPlayer player = AudioPlayer.getInstance();
        player.getAudioList().clear();
        LikePost[] post = new LikePost[1];
        cn.leancloud.AVQuery<LikePost> q = new cn.leancloud.AVQuery<>("Post");
        q.include("user");
        q.include("work");
        q.getInBackground("post1").subscribe(p -> post[0] = p);
        Screens.waitFor("the post", () -> post[0] != null);
        player.addToList(AudioModel.toAudioModel(post[0]));
        AudioPlayActivity screen = Robolectric.buildActivity(AudioPlayActivity.class).setup().get();
        TextView likes = screen.findViewById(R.id.ap_likes_count);
        TextView comments = screen.findViewById(R.id.ap_comments_count);
        // the stored counts, which other tests may have changed
        String likesCount = String.valueOf(post[0].getInt("likesCount"));
        Screens.waitFor("the post's counts", () -> likesCount.equals(likes.getText().toString()));
        assertEquals(String.valueOf(post[0].getInt("commentsCount")), comments.getText().toString());
        player.getAudioList().clear();
        player.notifyPosition();
    }
}
