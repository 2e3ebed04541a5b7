/*
 * Lets an Activity forward each of its lifecycle events, including state saving, to another
 * object, one method per event.
 */
package com.zenvono.pay.inter;

import android.os.Bundle;

/**
 * 某一个 Activity 的生命周期回调
 */
public interface ActivityLifecycleListener {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);
}
