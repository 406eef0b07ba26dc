package com.daltetec.com.xichuangzhu.audios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daltetec.com.xichuangzhu.vip.AudioModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The play list: adding, playing an item, next/last at the ends, removing the item playing. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    private static AudioModel audio(String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioModel model = new AudioModel();
        model.setAudioUrl(url);
        return model;
    }

    @Test
    public void playListRules() {
        AudioPlayer player = AudioPlayer.getInstance();
        player.stop();
        player.getAudioList().clear();
        player.notifyPosition();
        AudioModel a = audio("http://audio.example/a.mp3");
        AudioModel b = audio("http://audio.example/b.mp3");
        AudioModel c = audio("http://audio.example/c.mp3");

        assertTrue(player.addToList(a));          // first item: current, not playing
        assertSame(a, player.getCurrAudio());
        assertFalse(player.isPlaying());
        assertFalse(player.addToList(audio("http://audio.example/a.mp3")));
        assertTrue(player.addToList(b));
        player.initPlayer(c);                     // not in the list: appended and played
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, player.getAudioList().size());
        assertEquals(2, player.getCurrPosition());
        assertTrue(player.isPlaying());
        assertEquals(60, player.getDuration());

        player.next();                            // after the last: the first
        assertSame(a, player.getCurrAudio());
        player.last();                            // at the first: stays
        assertEquals(0, player.getCurrPosition());
        player.next();
        player.last();
        assertEquals(0, player.getCurrPosition());

        player.initPlayer(b);                     // already listed: played where it is
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, player.getCurrPosition());
        player.getAudioList().remove(0);          // an item before it goes
        player.notifyPosition();
        assertEquals(0, player.getCurrPosition());
        assertTrue(player.isPlaying());
        player.getAudioList().remove(0);          // the item playing goes: the next takes its place, stopped
        player.notifyPosition();
        assertSame(c, player.getCurrAudio());
        assertFalse(player.isPlaying());
        player.getAudioList().clear();
        player.notifyPosition();
        assertNull(player.getCurrAudio());
    }
}
