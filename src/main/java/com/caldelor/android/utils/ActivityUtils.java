/*
 * Static helpers that start an Activity from a given Activity by its class. The extra-carrying
 * variants put their value under the key "data", so the started Activity must read it with the
 * matching int or string getter under that key.
 */
package com.caldelor.android.utils;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {
    /**
     * 启动目标Activity并关闭当前Activity
     *
     * @param currentActivity
     * @param target
     */
    public static void startAndFinish(Activity currentActivity, Class target) {
        currentActivity.startActivity(new Intent(currentActivity, target));
        // Finishing after the start call leaves only the new Activity on the back stack, so
        // pressing back does not return here.
        currentActivity.finish();
    }

    public static void start(Activity currentActivity, Class target) {
        currentActivity.startActivity(new Intent(currentActivity, target));
    }

    public static void startWithIntExtra(Activity currentActivity,
                                         Class target, int data) {
        Intent intent = new Intent(currentActivity, target);
        intent.putExtra("data", data);
        currentActivity.startActivity(intent);
    }

    public static void startWithStringExtra(Activity currentActivity, Class target, String data) {
        Intent intent = new Intent(currentActivity, target);
        intent.putExtra("data", data);
        currentActivity.startActivity(intent);
    }
}
