/*
 * Lists stored downloads with per-row progress and lets the user clear them. loadDownloadList
 * reads every DownloadTask from BookDao into fileNames (URLs) and statusMap (URL to task).
 * DownloadAdapter binds a row by taking a URL from selectedTasks, its task from statusMap and its
 * live status from DownloadManager.statuses. Row binding and DownloadPollThread drive the screen
 * through handler messages 0, 1 and 3, and the paused flag links them: onStop, the back key and a
 * row bound without network set it, and the next row bound with network clears it and starts a new
 * poll thread.
 */
package com.caldelor.read.market.activity;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldelor.android.activity.BookShelfActivity;
import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.android.entity.DownloadTask;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.android.utils.LoadTask;
import com.caldelor.read.market.download.DownloadManager;
import com.caldelor.read.market.params.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadActivity extends MyBaseActivity 
{
	/**
	 * URL to DownloadTask; rebuilt by loadDownloadList and emptied by deleteSelected.
	 */
	Map statusMap;
	/**
	 * Task URLs in database order; its size is the adapter's row count.
	 */
	ArrayList fileNames;
	ListView downloadList;
	DownloadAdapter adapter;
	/**
	 * Holder of the row being bound, shared through the activity and overwritten on every getView
	 * call.
	 */
	DownloadAdapter.DownloadItemHolder currentHolder;
	boolean paused;
	BookDao downloadDb;
	private Button backButton;

	@Override
	protected void initLayout()
	{
		setContentView(R.layout.layout_download_manager);
		// Up to 10 simultaneous streams on the music stream; soundId refers to the sample loaded
		// from R.raw.download.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundId = soundPool.load(this, R.raw.download, 1);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		// With no tasks in DownloadManager.tasks the screen just closes; otherwise
		// BookShelfActivity is started instead of finishing.
		case R.id.btn_reback_dowmload:
			if (DownloadManager.tasks.size() == 0) {
				finish();
			}else{
				ActivityUtils.start(this, BookShelfActivity.class);
			}
			break ;
		case R.id.tv_del:			
			deleteSelected();
			break;
		}
	}

	@Override
	protected void initListeners()
	{
		backButton.setOnClickListener(this);
		clearView.setOnClickListener(this);
		// Needs downloadManager to be non-null. initViews creates it if missing, so initViews must
		// run before this.
		ReaderApp.instance.downloadManager.setListener(new DownloadProgressListener(this));
		downloadList.setOnItemLongClickListener(new LogItemLongClickListener(this)); 
		downloadList.setOnItemClickListener(new LogItemClickListener(this));
		downloadList.setOnItemClickListener(new DownloadItemClickListener(this));
	}

	@Override
	protected void initViews()
	{
		downloadDb = new BookDao(this);
		// The manager lives on the shared app instance and is created only once; an existing one
		// is reused, even if another activity built it.
		if (ReaderApp.instance.downloadManager == null) {
			ReaderApp.instance.downloadManager = new DownloadManager(this);
		}
		this.downloadList = ((ListView) this.findViewById(R.id.lv_down_load_item));
		this.backButton = ((Button)  findViewById(R.id.btn_reback_dowmload));
		this.clearView = ((TextView) findViewById(R.id.tv_del));
		adapter = new DownloadAdapter();
		loader.execute();
	}

	protected void onResume() {
		// The loader runs again only after the screen was paused (stopped, left by back, or
		// offline), so the first resume does not repeat the load started in initViews.
		if (paused)
			loader.execute();
		super.onResume();
	}

	private TextView clearView;
	private List downloadTasks;

	/**
	 * Built in the field initializer with the base class's taskExecutor.
	 */
	LoadTask loader = new DownloadTaskListener(this, taskExecutor);
	boolean autoRefresh = true;
	private SoundPool soundPool;
	private int soundId;
	Handler handler = new DownloadHandler(this);

	class DownloadAdapter extends BaseAdapter {
		DownloadTask currentTask;

		public DownloadAdapter() {
		}

		public int getCount() {
			// Rows follow fileNames while binding reads selectedTasks, so a row whose position has
			// no entry there takes the message-1 path.
			return DownloadActivity.this.fileNames != null ? DownloadActivity.this.fileNames.size() : 0;
		}

		public Object getItem(int position) {
			if (DownloadActivity.this.fileNames != null) {
				DownloadActivity.this.fileNames.get(position);
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView,ViewGroup parent) {
			if (convertView == null) {
				DownloadActivity.this.currentHolder = new DownloadAdapter.DownloadItemHolder();
				convertView = View.inflate(DownloadActivity.this.getApplicationContext(),R.layout.listitem_download_state, null);
				DownloadActivity.this.currentHolder.nameView = ((TextView) convertView.findViewById(R.id.tv_book_name));
				DownloadActivity.this.currentHolder.statusView = ((TextView) convertView.findViewById(R.id.tv_download_status));
				DownloadActivity.this.currentHolder.sizeView = ((TextView) convertView.findViewById(R.id.tv_download_size));
				DownloadActivity.this.currentHolder.percentView = ((TextView) convertView.findViewById(R.id.tv_percent));
				DownloadActivity.this.currentHolder.progressBar = ((ProgressBar) convertView.findViewById(R.id.progressbar_download));
				convertView.setTag(DownloadActivity.this.currentHolder);
			} else {
				DownloadActivity.this.currentHolder = ((DownloadAdapter.DownloadItemHolder) convertView
						.getTag());
			}
			// Offline, the row only shows the paused text, the handler gets what=3, and paused is
			// set so that a later bind with network starts polling again.
			if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
				currentHolder.statusView.setText("暂停下载");
				Message message = DownloadActivity.this.handler.obtainMessage();
				message.what = 3;
				DownloadActivity.this.handler.sendMessage(message);
				paused = true;
			} else if (position >= selectedTasks.size()) {
				handler.sendEmptyMessage(1);
			} else {
				if (DownloadActivity.this.paused) {
					DownloadActivity.this.paused = false;
					// Restarts polling the first time a row is bound with network after a pause.
					new DownloadActivity.DownloadPollThread().start();
				}
				String url = (String) DownloadActivity.this.selectedTasks.get(position);
				if (url == null) {
					handler.sendEmptyMessage(1);
				} else {
					currentTask = (DownloadTask) DownloadActivity.this.statusMap.get(url);
					if (currentTask == null) {
						handler.sendEmptyMessage(1);
						return convertView;
					} else {
						String status = (String) DownloadManager.statuses.get(currentTask.getUrl());
						if (status == null) {
							// A task not yet known to DownloadManager.statuses is shown as
							// waiting.
							status = "等待下载";
						}
						Long downloaded = Long.valueOf(0L);
						// The downloaded byte count is read from the database only for the
						// in-progress status; any other status counts as 0 bytes.
						if (status.equals("正在下载")) {
							downloaded = DownloadActivity.this.downloadDb.getDownloadSize(currentTask.getUrl());
						}
						long totalSize = currentTask.getContentLength();
						// A zero length sends what=1 with the URL and leaves the row unfilled,
						// which also keeps the percentage below from dividing by zero.
						if (totalSize == 0L) {
							Message message1 = DownloadActivity.this.handler.obtainMessage();
							message1.what = 1;
							message1.obj = url;
							DownloadActivity.this.handler.sendMessage(message1);
							return convertView;
						} else {
							Book book = currentTask.getBook();
							DownloadActivity.this.currentHolder.nameView.setText(book.getName());
							String totalText = Formatter.formatFileSize(DownloadActivity.this,totalSize);
							// A finished download is reported to the handler as what=1 with its
							// URL instead of being drawn.
							if (downloaded >= totalSize) {
								Message message2 = DownloadActivity.this.handler.obtainMessage();
								message2.what = 1;
								message2.obj = url;
								DownloadActivity.this.handler.sendMessage(message2);
							} else {
								// Multiplying before dividing keeps the percentage from truncating
								// to 0; e.g. 3,145,728 of 12,582,912 bytes gives 314,572,800 /
								// 12,582,912 = 25.
								int percent = (int) (100L * downloaded / totalSize);
								DownloadActivity.this.currentHolder.progressBar.setProgress(percent);
								String percentText = new StringBuilder(String.valueOf(percent)).append("%").toString();
								DownloadActivity.this.currentHolder.percentView.setText(percentText);
								String downloadedText = Formatter.formatFileSize(DownloadActivity.this,downloaded);
								// Shows both sizes in human-readable units as "downloaded/total".
								DownloadActivity.this.currentHolder.sizeView.setText(new StringBuilder(
										String.valueOf(downloadedText)).append("/").append(totalText).toString());
								DownloadActivity.this.currentHolder.statusView.setText(status);
							}
						}
					}
				}
			}
			return convertView;
		}

		class DownloadItemHolder {
			TextView nameView;
			TextView statusView;
			TextView sizeView;
			TextView percentView;
			ProgressBar progressBar;

			DownloadItemHolder() {
			}
		}
	}

	List selectedTasks = new ArrayList();

	/**
	 * Each call replaces both collections with new ones. A null or empty result leaves them empty,
	 * and a URL stored twice appears twice in fileNames but maps to its last task.
	 */
	final void loadDownloadList(){
		downloadTasks = downloadDb.getAllDownloads();
		fileNames = new ArrayList();
		statusMap = new HashMap();
		if(downloadTasks != null && downloadTasks.size() > 0)
			for (DownloadTask task : (List<DownloadTask>)downloadTasks) {
				fileNames.add(task.getUrl());
				statusMap.put(task.getUrl(), task);
			}
	}

	// refreshes the list every two seconds while downloads are running
	class DownloadPollThread extends Thread {
		DownloadPollThread() {
		}

		public void run() {
			// Runs off the main thread and reaches the UI only through handler message 0; it stops
			// once paused is set or selectedTasks is null or empty, sending one last message 0 on
			// the way out.
			while (true) {
				if ((DownloadActivity.this.paused) || (DownloadActivity.this.selectedTasks == null)
						|| (DownloadActivity.this.selectedTasks.size() <= 0)) {
					DownloadActivity.this.handler.sendEmptyMessage(0);
					return;
				}
				DownloadActivity.this.handler.sendEmptyMessage(0);
				SystemClock.sleep(2000L);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		// Makes the poll thread stop at its next check, within two seconds, and makes onResume run
		// the loader again.
		paused = true;
		super.onStop();
	}


	protected void initData() {
		
	}

	@Override
	protected void initExtras()
	{
	}
	
	private void deleteSelected()
	{
		// With nothing selected only a toast is shown, yet fileNames is still cleared below, so
		// the list empties either way.
		if((selectedTasks == null) || (selectedTasks.size() == 0))
		{
			showToast("暂无下载任务");
		}else{
		// Every loaded task in downloadTasks is passed to cancelJobs, then the selection, the URL
		// map and DownloadManager's static task list are cleared.
		ReaderApp.instance.downloadManager.cancelJobs(downloadTasks);
		if(selectedTasks != null)
			selectedTasks.clear();
		if(statusMap != null)
			statusMap.clear();
		if(DownloadManager.tasks != null)
			DownloadManager.tasks.clear();
		}
		if(fileNames != null)
			fileNames.clear();
		// fileNames is now empty, so the adapter's count drops to 0.
		adapter.notifyDataSetChanged();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		// The back key is consumed here and follows the same rule as the back button.
		case KeyEvent.KEYCODE_BACK:
			// paused is set before leaving, so any running poll thread ends.
			paused = true;
			if (DownloadManager.tasks.size() == 0) {
				finish();
			}else{
				ActivityUtils.start(this, BookShelfActivity.class);
			}
			break;
		default:
			// Other keys keep their default handling and report whatever the base class returns.
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
}
