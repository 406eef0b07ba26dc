/*
 * Fetches a URL with one shared OkHttpClient and streams the body into a local file, reporting
 * progress, success or failure through a listener. get lazily builds the single instance. download
 * returns at once and the work runs in OkHttp's callback, so UI code must post back to the main
 * thread itself. A malformed URL is reported synchronously on the caller's thread, before any
 * request.
 */
package com.daltetec.com.xichuangzhu.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file in the background. The listener is called on the download thread.
 */
public class DownloadUtil {
    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;

    public interface OnDownloadListener {
        void onDownloadSuccess();

        /** progress: percent received, 0 to 100. */
        void onDownloading(int progress);

        void onDownloadFailed();
    }

    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * Saves url to the file savePath; a failed download leaves no file there.
     */
    public void download(String url, final String savePath, final OnDownloadListener listener) {
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed or non-http URL.
            // That exception becomes onDownloadFailed on the calling thread.
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            listener.onDownloadFailed();
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(savePath);
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        // A non-2xx status or a missing body goes to the same catch as a read
                        // error, before any file is opened.
                        throw new IOException("HTTP " + response.code());
                    }
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    long total = body.contentLength();
                    is = body.byteStream();
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    long sum = 0;
                    int len;
                    int last = -1;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Example: 3,000 of 12,000 bytes gives 25. Comparing with last avoids
                            // calling the listener for every buffer that leaves the percent
                            // unchanged. When the length is unknown (-1), no progress is reported.
                            int progress = (int) (sum * 100 / total);
                            if (progress != last) {
                                last = progress;
                                listener.onDownloading(progress);
                            }
                        }
                    }
                    fos.flush();
                    // Closed and nulled before onDownloadSuccess, so the file is complete when the
                    // listener reads it and the finally block has nothing left to close.
                    FileUtils.closeStream(fos);
                    fos = null;
                    listener.onDownloadSuccess();
                } catch (IOException e) {
                    FileUtils.closeStream(fos);
                    fos = null;
                    // The partial file is removed so a later existence check cannot take it for a
                    // finished download.
                    file.delete();
                    listener.onDownloadFailed();
                } finally {
                    FileUtils.closeStream(is);
                    FileUtils.closeStream(fos);
                    // Releases the connection whether or not the body was fully read.
                    response.close();
                }
            }
        });
    }
}
