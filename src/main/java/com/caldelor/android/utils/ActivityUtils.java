package com.caldelor.android.utils;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {
    /**
     * 启动目标Activity并关闭当前Activity
     *
     * @param currentActivity
     * @param class1
     */
    public static void startAndFinish(Activity currentActivity, Class class1) {
        // The target is started before this activity finishes.
        currentActivity.startActivity(new Intent(currentActivity, class1));
        currentActivity.finish();
    }

    public static void start(Activity currentActivity, Class class1) {
        currentActivity.startActivity(new Intent(currentActivity, class1));
    }

    public static void startWithIntExtra(Activity currentActivity,
                                         Class class1, int i) {
        Intent intent = new Intent(currentActivity, class1);
        // Both extra helpers use the key "data", so the receiver must read it with the matching
        // type.
        intent.putExtra("data", i);
        currentActivity.startActivity(intent);
    }

    public static void startWithStringExtra(Activity currentActivity, Class class1, String string) {
        Intent intent = new Intent(currentActivity, class1);
        intent.putExtra("data", string);
        currentActivity.startActivity(intent);
    }
}
