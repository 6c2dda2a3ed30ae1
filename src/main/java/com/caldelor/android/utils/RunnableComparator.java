/*
 * Orders Runnables by ascending hashCode. It returns -1 whenever the first hash is less than or
 * equal to the second, and 1 otherwise.
 */
package com.caldelor.android.utils;

import java.util.Comparator;

class RunnableComparator implements Comparator {
    RunnableComparator(AppManager appManager) {
        this.owner = appManager;
    }

    @Override
    public int compare(Object first, Object second) {
        return compare((Runnable) first, (Runnable) second);
    }


    public int compare(Runnable first, Runnable second) {
        return first.hashCode() <= second.hashCode() ? -1 : 1;
    }

    final AppManager owner;

}
