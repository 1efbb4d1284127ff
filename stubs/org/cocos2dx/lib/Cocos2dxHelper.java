/*
 * Stand-in for the Cocos2d-x engine's helper, which is not rebuilt here. It keeps the running
 * Cocos2dxActivity, which hands itself over in onCreate, and passes GL-thread work to it.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Cocos2dxActivity sActivity;

    public static void init(Cocos2dxActivity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void runOnGLThread(Runnable runnable) {
        sActivity.runOnGLThread(runnable);
    }
}
