/*
 * Flips the selected flag of the FileItem at the tapped position in fileItems, then redraws the
 * list. The index therefore has to match the adapter's rows.
 */
package com.caldelor.android.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a scanned file ticks or unticks it.
 */
class ScanItemClickListener implements AdapterView.OnItemClickListener {
    final ScanLocalActivity activity;

    ScanItemClickListener(ScanLocalActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ScanLocalActivity.FileItem item = (ScanLocalActivity.FileItem) activity.fileItems.get(position);
        item.selected = !item.selected;
        activity.refreshList();
    }
}
