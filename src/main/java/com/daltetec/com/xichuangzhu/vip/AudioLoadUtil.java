/*
 * Before downloading, load turns the post into an AudioModel and stops early in two cases: when
 * the post has no audio URL, or when a saved entry for the same post id still has its file on
 * disk. Otherwise it hands the URL and a target path to DownloadUtil. On success the listener
 * posts to the main thread, which reads the saved list again, drops entries with the same post id,
 * appends the new model with its local path and saves the list back. The saved list is the only
 * shared state; it is read before the download and again after it.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.DownloadUtil;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the recitation of an audio post and records it, with the path of the file, in the
 * list kept under "LOACAL_AUDIO" that 我的讲堂 (VipVoiceActivity) shows. Callers check first that
 * the user may download (a member, or the post's author).
 */
public class AudioLoadUtil {
    /**
     * Preferences key under which the whole list is stored as one object; renaming it leaves
     * earlier downloads out of the list that is read back.
     */
    private static final String KEY = "LOACAL_AUDIO";
    private static AudioLoadUtil instance;
    /**
     * Main-looper handler: the success callback may arrive on a download thread, and the list
     * update and toast are moved onto the main thread through it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily; synchronized so that two threads calling at once get the same single
     * instance.
     */
    public static synchronized AudioLoadUtil getInstance() {
        if (instance == null) {
            instance = new AudioLoadUtil();
        }
        return instance;
    }

    public void load(Context context, LikePost post) {
        // Only the application context is captured by the callbacks, so a closed activity is not
        // held while the download runs.
        final Context appContext = context.getApplicationContext();
        final AudioModel model = AudioModel.toAudioModel(post);
        if (TextUtils.isEmpty(model.getAudioUrl())) {
            ToastUtils.shortShowToast("下载失败");
            return;
        }
        // One file per post id with no extension: post id "abc" gives the XCZ db path followed by
        // "audio_abc". A second download of the same post writes to the same path.
        final String path = FileUtils.getXczDbPath() + "audio_" + model.getPostId();
        List<AudioModel> saved = (List<AudioModel>) SharedPreferenceUtils.get(appContext, KEY);
        if (saved != null) {
            for (AudioModel audio : saved) {
                // An entry counts as downloaded only while its file still exists; a saved entry
                // whose file was deleted lets the download run again.
                if (model.getPostId().equals(audio.getPostId()) && FileUtils.isFileExist(audio.getLocalAudioUrl())) {
                    ToastUtils.shortShowToast("已下载");
                    return;
                }
            }
        }
        ToastUtils.shortShowToast("开始下载");
        DownloadUtil.get().download(model.getAudioUrl(), path, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        model.setLocalAudioUrl(path);
                        // Read again rather than reusing saved, so that entries saved by other
                        // downloads that finished in the meantime are kept.
                        List<AudioModel> audios = (List<AudioModel>) SharedPreferenceUtils.get(appContext, KEY);
                        if (audios == null) {
                            audios = new ArrayList<>();
                        }
                        // Walks backwards so that remove(i) does not shift entries not yet
                        // checked; together with the add below this leaves one entry per post id.
                        for (int i = audios.size() - 1; i >= 0; i--) {
                            if (model.getPostId().equals(audios.get(i).getPostId())) {
                                audios.remove(i);
                            }
                        }
                        audios.add(model);
                        SharedPreferenceUtils.save(appContext, audios, KEY);
                        ToastUtils.shortShowToast("下载完成");
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed() {
                L.e("AudioLoadUtil", "download failed " + model.getAudioUrl());
                ToastUtils.shortShowToast("下载失败");
            }
        });
    }
}
