/*
 * Handles a tap in the local file browser. A directory becomes the new listing, and the path label
 * and adapter are refreshed. A txt file is added to the shelf records if it is not already there,
 * then opened, and the browser is closed. Entries that are neither are ignored.
 */
package com.caldelor.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.caldelor.android.entity.FileEntry;

import java.io.File;

class LocalFileItemClickListener implements AdapterView.OnItemClickListener {
    final LocalFileActivity activity;

    LocalFileItemClickListener(LocalFileActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        activity.currentItem = (FileEntry) activity.files.get(position);
        if (activity.currentItem.isDirectory) {
            activity.loadDirectory(activity.currentItem.path);
            activity.pathView.setText(activity.currentPath);
            activity.adapter.notifyDataSetChanged();
        } else if (activity.currentItem.isTxt) {
            if (!activity.hasRecord(activity.currentItem.path)) {
                // The book name is the file name without its last extension, so "story.v2.txt"
                // gives "story.v2".
                String bookName = activity.currentItem.name.substring(0, activity.currentItem.name.lastIndexOf("."));
                // The recorded size is the file's current length in bytes.
                activity.saveRecord(bookName, activity.currentItem.path, new File(activity.currentItem.path).length());
            }
            activity.openCurrentFile();
            activity.finish();
        }
    }
}
