package com.daltetec.com.xichuangzhu.bdsdk.crop;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the crop screen's slow work (cropping and encoding), run in the order
 * it was handed in.
 */
public class CameraThreadPool {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
