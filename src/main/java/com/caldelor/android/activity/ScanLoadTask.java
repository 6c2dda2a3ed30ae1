/*
 * Runs the folder scan off the UI thread. It builds the list rows and a path-to-Book map from
 * scannedPaths, then on the UI thread shows the total and redraws the list. The three results are
 * assigned to the activity only at the end of doInBackground, so onPostExecute sees them together.
 */
package com.caldelor.android.activity;

import com.caldelor.android.entity.Book;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LoadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Scans the folder handed to the scan screen for .txt books and lists them, unticked, with a
 * count of those already on the shelf.
 */
class ScanLoadTask extends LoadTask {
    final ScanLocalActivity activity;

    ScanLoadTask(ScanLocalActivity activity, AppManager appManager) {
        super(appManager);
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        activity.showProgress();
    }

    @Override
    public void doInBackground() {
        activity.scanDirectory(new File(activity.rootPath));
        ArrayList items = new ArrayList();
        HashMap books = new HashMap();
        // Counts the scanned files that isImported reports as already imported. For example, with
        // five files of which two are on the shelf, existingCount becomes 2 while countView still
        // shows 5.
        int existing = 0;
        for (int i = 0; i < activity.scannedPaths.size(); i++) {
            String path = (String) activity.scannedPaths.get(i);
            items.add(activity.new FileItem(path, false));
            books.put(path, new Book(path));
            if (activity.isImported(path)) {
                existing++;
            }
        }
        activity.bookMap = books;
        activity.existingCount = existing;
        activity.fileItems = items;
    }

    @Override
    public void onPostExecute() {
        activity.hideProgress();
        if (activity.fileItems == null) {
            return;
        }
        activity.countView.setText(String.valueOf(activity.fileItems.size()));
        activity.refreshList();
    }
}
