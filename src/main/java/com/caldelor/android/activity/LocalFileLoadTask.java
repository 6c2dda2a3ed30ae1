/*
 * Loads the current directory listing around a progress indicator. The indicator is shown first
 * and loadDirectory runs in the background step. Afterwards the indicator is hidden, the path
 * label is set, and the adapter is attached and refreshed.
 */
package com.caldelor.android.activity;

import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LoadTask;

class LocalFileLoadTask extends LoadTask {
    final LocalFileActivity activity;

    LocalFileLoadTask(LocalFileActivity activity, AppManager appManager) {
        super(appManager);
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        activity.showProgress();
    }

    @Override
    public void onPostExecute() {
        activity.hideProgress();
        activity.pathView.setText(activity.currentPath);
        activity.listView.setAdapter(activity.adapter);
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void doInBackground() {
        activity.loadDirectory(activity.currentPath);
    }
}
