/*
 * Process-wide singleton that holds the game's Activity and a handler for posting work to the UI
 * thread.
 */
package com.obnetia.openapi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * CLASS_NAME:JyslSDK
 * <Br>
 * The SDK's entry for the game, which hands in its Activity once through init.
 */
public class JyslSDK {

    private Activity mActivity;
    /**
     * Bound to the main looper when created, so work posted from any thread runs on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private static JyslSDK instance;

    /**
     * Double-checked creation under the class lock.
     */
    public static JyslSDK getInstance() {
        if (instance == null) {
            synchronized (JyslSDK.class) {
                if (null == instance) {
                    instance = new JyslSDK();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * Null until init is called.
     */
    public Activity getActivity() {
        return mActivity;
    }

    public void runOnMainThread(Runnable runnable) {
        // Handler.post always queues the runnable, even when called on the main thread, so it
        // never runs inline.
        mMainHandler.post(runnable);
    }
}
