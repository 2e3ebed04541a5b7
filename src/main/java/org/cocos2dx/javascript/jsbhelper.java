/*
 * Runs a JavaScript string in the Cocos2d-x engine by posting it to the GL thread. The activity
 * must be a Cocos2dxActivity, or the cast throws.
 */
package org.cocos2dx.javascript;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Java 调 JS: 脚本必须在引擎的GL线程上执行
 */
public class jsbhelper {

    public static void eval(Activity activity, final String js) {
        ((Cocos2dxActivity) activity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }
}
