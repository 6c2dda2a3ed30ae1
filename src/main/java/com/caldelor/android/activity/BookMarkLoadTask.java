/*
 * Loads the chapter list in the background and connects it to the list view when done. LoadTask
 * calls onPreExecute, doInBackground and onPostExecute in that order. The background step only
 * fills activity.chapterList, and the UI step reads that list to choose between the empty-state
 * layout and a LableListAdapter. The same object also listens for clicks, so a tap reads
 * chapterList by position.
 */
package com.caldelor.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.caldelor.android.adapter.LableListAdapter;
import com.caldelor.android.entity.Chapter;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LoadTask;

import java.io.IOException;

/**
 * Fills the chapter list of the bookmark screen: the stored chapters of an online book, or the
 * headings found in a local file. A tapped chapter reopens the reader at its start.
 */
class BookMarkLoadTask extends LoadTask implements AdapterView.OnItemClickListener {
    final BookMarkActivity activity;

    BookMarkLoadTask(BookMarkActivity activity, AppManager appManager) {
        super(appManager);
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        // A parse that onStop cancelled earlier does not end this one.
        activity.parseCancelled = false;
        activity.showProgress();
    }

    @Override
    public void doInBackground() {
        // A filestate of 1 reads the chapters from the database, keyed by the book's id; any other
        // value parses the file at the book's path.
        if (activity.bookInfo.getFilestate() == 1) {
            activity.chapterList = activity.bookMarkManager.getChapters(activity.bookInfo.getBookIdValue());
        } else {
            try {
                activity.chapterList = activity.parseChapters(activity.bookInfo.getPath());
            } catch (IOException e) {
                e.printStackTrace();
                // A failed parse becomes null, so onPostExecute shows the empty-state layout
                // instead of a list.
                activity.chapterList = null;
            }
        }
    }

    @Override
    public void onPostExecute() {
        activity.hideProgress();
        if (activity.chapterList == null || activity.chapterList.size() == 0) {
            activity.lableRemindLayout.setVisibility(View.VISIBLE);
        } else {
            activity.lableAdapter = new LableListAdapter(activity, activity.chapterList);
            activity.lableListView.setAdapter(activity.lableAdapter);
            activity.lableListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.chapterBeginPos = ((Chapter) activity.chapterList.get(position)).getWordStart();
        activity.jumpToChapter();
    }
}
