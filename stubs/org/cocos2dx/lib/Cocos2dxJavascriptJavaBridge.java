/*
 * Stand-in for the Cocos2d-x engine's script bridge, which is not rebuilt here: it can't run script,
 * so it writes each line it is given to the Android log under TAG.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "Cocos2dxJS";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
