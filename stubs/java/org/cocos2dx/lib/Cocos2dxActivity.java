/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity: a plain Activity (no GL view, no native
 * engine). runOnGLThread runs the task on the main thread, which plays the GL thread here.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    /** 在“GL线程”上执行: 这里没有GL线程, 交给主线程 */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
