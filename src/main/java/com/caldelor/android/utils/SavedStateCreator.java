/*
 * Rebuilds AutoScrollTextView.SavedState from a Parcel and makes typed arrays of it for the
 * Parcelable machinery.
 */
package com.caldelor.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

class SavedStateCreator implements Parcelable.Creator {

    public Object createFromParcel(Parcel in) {
        return new AutoScrollTextView.SavedState(in);
    }

    public Object[] newArray(int size) {
        return new AutoScrollTextView.SavedState[size];
    }
}
