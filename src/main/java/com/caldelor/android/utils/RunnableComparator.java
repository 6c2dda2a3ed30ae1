package com.caldelor.android.utils;

import java.util.Comparator;

class RunnableComparator implements Comparator {
    RunnableComparator(AppManager appManager) {
        this.owner = appManager;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compare((Runnable) obj, (Runnable) obj1);
    }


    /**
     * Lower hashCode first; two runnables are never reported equal, even with equal hash codes.
     */
    public int compare(Runnable runnable, Runnable runnable1) {
        return runnable.hashCode() <= runnable1.hashCode() ? -1 : 1;
    }

    final AppManager owner;

}
