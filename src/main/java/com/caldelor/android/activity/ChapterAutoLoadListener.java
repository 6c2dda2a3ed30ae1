/*
 * Reacts to reading-progress callbacks by fetching a neighbouring chapter that is not yet stored
 * locally. With the menu closed and a load pending, it takes the begin position from the page
 * renderer. It asks the book database for the next chapter when the renderer is refreshing, or for
 * the previous one when it is paused. If that chapter is not present and external storage is
 * mounted, it clears autoLoadPending so the request is made once, and calls orderChapter when the
 * chapter's getVip() is 0. ReaderApp.instance.autoRotate is switched off while a load is
 * considered and back on when the chapter turns out to exist.
 */
package com.caldelor.android.activity;

import android.os.Environment;

import com.caldelor.android.service.BookPageFactory.ProgressListener;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.read.market.params.NetworkUtils;

class ChapterAutoLoadListener implements ProgressListener {
    final ReadActivity activity;

    ChapterAutoLoadListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(float progress) {
        if (!activity.menuShowing) {
            // Without a network, or while the skip view is showing, the pending flag is dropped,
            // so this call and later ones attempt nothing until the flag is set again.
            if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext()) || activity.skipShowing) {
                activity.autoLoadPending = false;
            }
            if (activity.autoLoadPending) {
                // More than 3 pending actions stops the request here and leaves autoLoadPending
                // set.
                if (activity.autoLoadPending && activity.pendingAction > 3) {
                    LogUtil.log("");
                } else if (activity.currentBook.getId() != null && activity.currentBook.getIsDownover() == 0) {
                    ReaderApp.instance.autoRotate = false;
                    LogUtil.log("" + progress);
                    activity.readPosition = activity.pageRenderer.getBeginPosition();
                    if (activity.pageRenderer.refreshing) {
                        LogUtil.log("" + progress + "-执行新加载下一章请求");
                        activity.currentChapter = activity.bookDb.getNextChapter(activity.currentBook, activity.readPosition);
                        if (activity.currentChapter == null) {
                            LogUtil.log("该书暂无章节目录,无法自动加载");
                            return;
                        }
                        if (activity.currentChapter.getExist() == 1) {
                            LogUtil.log("下一章已存在");
                            ReaderApp.instance.autoRotate = true;
                            return;
                        }
                    } else if (activity.pageRenderer.paused) {
                        activity.currentChapter = activity.bookDb.getPreviousChapter(activity.currentBook, activity.readPosition);
                        LogUtil.log("" + progress + "-执行新加载上一章请求");
                        if (activity.currentChapter == null) {
                            LogUtil.log("该书暂无章节目录,无法自动加载");
                            return;
                        }
                        // Chapter id 1 is not returned early here even when it exists; the
                        // firstChapterLoads counter below handles it.
                        if (activity.currentChapter.getChapterId() != 1 && activity.currentChapter.getExist() == 1) {
                            ReaderApp.instance.autoRotate = true;
                            LogUtil.log("上一章已存在");
                            return;
                        }
                    }

                    // When the renderer is neither refreshing nor paused, currentChapter keeps its
                    // earlier value and that chapter is used.
                    if (activity.currentChapter != null && Environment.getExternalStorageState().equals("mounted")) {
                        // Chapter 1 passes once. On the first visit the counter becomes 1 and the
                        // load continues; on the second visit it becomes 2 and the method returns.
                        if (activity.currentChapter.getChapterId() == 1) {
                            activity.firstChapterLoads++;
                            if (activity.firstChapterLoads > 1) {
                                LogUtil.log("第一章本地已存在");
                                ReaderApp.instance.autoRotate = true;
                                return;
                            }
                        }
                        // Cleared before ordering so that later progress callbacks do not start
                        // the same request again.
                        activity.autoLoadPending = false;
                        if (activity.currentChapter.getVip() == 0) {
                            activity.orderChapter();
                        }
                    }
                }
            }
        }
    }
}
