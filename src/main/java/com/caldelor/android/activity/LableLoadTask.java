/*
 * Adds no behaviour of its own; every LoadTask callback and the item click are inherited from
 * BookMarkLoadTask.
 */
package com.caldelor.android.activity;

import com.caldelor.android.utils.AppManager;

/**
 * Loader of the chapter ("lable") list; it does what BookMarkLoadTask does.
 */
class LableLoadTask extends BookMarkLoadTask {
    LableLoadTask(BookMarkActivity activity, AppManager appManager) {
        super(activity, appManager);
    }
}
