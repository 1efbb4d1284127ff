/*
 * Stand-in for the Cocos2d-x engine's JS bridge, which is not rebuilt here. It evaluates nothing:
 * each script it is given is written to android.util.Log under the tag TAG, so the JS that the
 * Java side sends can be read.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
