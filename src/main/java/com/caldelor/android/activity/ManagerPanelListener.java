/*
 * Closes the bookshelf's edit popup when the manager panel opens; closing the panel does nothing.
 */
package com.caldelor.android.activity;

import com.caldelor.read.market.view.ManagerPanel;

class ManagerPanelListener implements ManagerPanel.PanelListener {
    final BookShelfActivity activity;

    ManagerPanelListener(BookShelfActivity activity) {
        this.activity = activity;
    }

    public void onPanelOpened() {
        // The null check covers the panel opening before the popup has ever been created.
        if (activity.editPopup != null && activity.editPopup.isShowing()) {
            activity.editPopup.dismiss();
        }
    }

    public void onPanelClosed() {
    }
}
