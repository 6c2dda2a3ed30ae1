/*
 * Lets the user pick local text files and store them as books. scanDirectory walks the tree
 * depth-first from a directory and collects the paths of .txt files over 1000 bytes into
 * scannedPaths. fileItems holds one FileItem per listed file with its tick state, and
 * FileListAdapter renders each one from the Book that bookMap holds for its path. Tapping the
 * select-all row ticks or clears every item. Tapping put_into hands an ImportTask to taskExecutor,
 * which stores each ticked path not yet in BookDao and then posts message 0 to importHandler.
 */
package com.caldelor.android.activity;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.android.utils.LoadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScanLocalActivity extends MyBaseActivity {

	private RelativeLayout selectAllLayout;
	private TextView putIntoText;
	RelativeLayout fullLayout;
	private ListView fileList;
	private FileListAdapter fileAdapter;
	private Button backButton;
	private CheckBox selectAllBox;
	private TextView selectAllText;
	private ImportTask importTask;
	private BookDao bookStore;
	Map bookMap;
	TextView countView;
	DisplayMetrics metrics;
	private boolean hasSelection = false;
	/**
	 * Gates ImportTask's loop: set true before each import and cleared at the end of the loop
	 * body.
	 */
	private boolean importRunning = true;
	/**
	 * True means the next tap on the select-all row ticks every item. selectAll sets it false and
	 * the clearing branch sets it back to true, so it starts in the "select on next tap" state.
	 */
	private boolean allSelected = true;
	/**
	 * Cleared when an import starts; ImportTask checks it before each item and stops once it is
	 * true.
	 */
	public boolean cancelled;
	String rootPath;
	/**
	 * While true, scanDirectory lists nothing and only shows fullLayout.
	 */
	boolean atRoot;
	/**
	 * Filled by scanDirectory with the absolute paths of matching files, in the order they are
	 * found.
	 */
	List scannedPaths = new ArrayList();
	/**
	 * Added to the ticked count to form the total passed to ImportTask.
	 */
	int existingCount;
	/**
	 * Both the adapter and ImportTask index into this list, so it must be set before refreshList
	 * or an import runs; onDestroy sets it to null.
	 */
	ArrayList fileItems = null;
	/**
	 * Shared slot written by both the put_into loop and getView.
	 */
	FileItem currentItem = null;
	LoadTask loadTask;
	private Handler importHandler = new ScanHandler(this);
	String[] pathArray;

	private Drawable moreBackground;

	public ScanLocalActivity() {
		// Created here so startLoading, called at the end of initViews, has a task to run.
		loadTask = new ScanLoadTask(this, taskExecutor);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_scanresult);
		// Reads the "path" extra; if the intent carries no extras, getExtras returns null and this
		// line throws.
		rootPath = getIntent().getExtras().getString("path");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_localr_back:
			finish();
			break;
		case R.id.rl_full:
			// Clearing branch: every item is unticked, and the checkbox is set from the
			// still-false flag before the flag flips back to true.
			if (!allSelected) {
				int count = fileItems.size();
				for (int i = 0; i < count; i++) {
					FileItem item = (FileItem) fileItems.get(i);
					item.selected = false;
				}
				selectAllBox.setChecked(allSelected);
				selectAllText.setText("全选");
				allSelected = true;
			} else {
				selectAll();
			}
			// Both branches end with a list refresh so that each row's checkbox matches its item.
			refreshList();
			break;
		case R.id.put_into:
			cancelled = false;
			hasSelection = false;
			int selectedCount = 0;
			// Counts the ticked items; hasSelection tells whether this pass found one.
			for (int i = 0; i < fileItems.size(); i++) {
				currentItem = (FileItem) fileItems.get(i);
				if (currentItem.selected) {
					selectedCount++;
					hasSelection = true;
				}
			}
			// Example: 3 ticked items and existingCount 2 give ImportTask(5, 2).
			int progressCount = selectedCount + existingCount;
			// break live leaves this block after starting the import, so the toast below shows
			// only when nothing was ticked.
			live: {
				if (hasSelection) {
					showProgressMessage("正在导入书架");
					ReaderApp.instance.offlineMode = true;
					importRunning = true;
					importTask = new ImportTask(progressCount, existingCount);
					// The import runs through taskExecutor and reports completion through
					// importHandler.
					taskExecutor.execute(importTask);
					break live;
				}
				Toast.makeText(this, R.string.is_all_msg, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		selectAllLayout.setOnClickListener(this);
		putIntoText.setOnClickListener(this);
		fileList.setOnItemClickListener(new ScanItemClickListener(this));
		// progressDialog comes from the base class; this activity is handed to its cancel and
		// dismiss listeners.
		progressDialog.setOnCancelListener(new ScanCancelListener(this));
		progressDialog.setOnDismissListener(new ScanDismissListener(this));
	}

	@Override
	protected void initViews() {
		metrics = new DisplayMetrics();
		bookStore = new BookDao(this);
		moreBackground = getResources().getDrawable(R.drawable.bg_more);
		// fullLayout and selectAllLayout both look up rl_full, so they refer to the same view.
		fullLayout = (RelativeLayout) findViewById(R.id.rl_full);
		countView = (TextView) findViewById(R.id.tv_count);
		selectAllBox = (CheckBox) findViewById(R.id.cb_all);
		fileList = (ListView) findViewById(R.id.scan_txt);
		selectAllText = (TextView) findViewById(R.id.tv_or_all);
		backButton = (Button) findViewById(R.id.btn_localr_back);
		selectAllLayout = (RelativeLayout) findViewById(R.id.rl_full);
		putIntoText = (TextView) findViewById(R.id.put_into);
		// Loading starts last, once every view field above is bound.
		startLoading();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initExtras() {
	}

	private void startLoading() {
		loadTask.execute();
	}

	final void refreshList() {
		// The adapter is created and attached once; later calls only notify it.
		if (fileAdapter == null) {
			fileAdapter = new FileListAdapter();
			fileList.setAdapter(fileAdapter);
		}
		fileAdapter.notifyDataSetChanged();
	}

	void scanDirectory(File dir) {
		// At the root nothing is listed; the select-all row is only made visible.
		if (atRoot) {
			fullLayout.setVisibility(View.VISIBLE);
		} else if (dir != null) {
			File[] files = dir.listFiles();
			// listFiles returns null for an unreadable path or a non-directory, which ends this
			// level without error.
			if (files != null) {
				int fileLength = files.length;
				for (int i = 0; i < fileLength; i++) {
					File file = files[i];
					String fileAbsPath = file.getAbsolutePath();
					// The name is the text after the last slash, e.g. "/sdcard/Books/a.txt" gives
					// "a.txt".
					String fileName = fileAbsPath.substring(
							fileAbsPath.lastIndexOf("/") + 1,
							fileAbsPath.length());
					// skip hidden entries and well-known system/app folders
					if (fileName.startsWith(".")) {
						// Each rule in this chain is a case-sensitive prefix test, so an entry
						// named "database" falls under the "data" rule and "Musical" under
						// "Music".
						continue;
					} else if (fileName.startsWith("backups")) {
						continue;
					} else if (fileName.startsWith("Android")) {
						continue;
					} else if (fileName.startsWith("DCIM")) {
						continue;
					} else if (fileName.startsWith("bugtogo")) {
						continue;
					} else if (fileName.startsWith("data")) {
						continue;
					} else if (fileName.startsWith("Baidu")) {
						continue;
					} else if (fileName.startsWith("360")) {
						continue;
					} else if (fileName.startsWith("Qzone")) {
						continue;
					} else if (fileName.startsWith("Music")) {
						continue;
					} else if (fileName.startsWith("MIUI")) {
						continue;
					} else if (file.isDirectory()) {
						// Subfolders are scanned recursively before the remaining entries of this
						// folder.
						scanDirectory(file);
					} else {
						// The extension is the text after the last dot; a name with no dot yields
						// the whole name.
						String ext = file.getName().substring(
								file.getName().lastIndexOf(".") + 1,
								file.getName().length());
						// This is a lower-cased suffix test, so "Novel.TXT" passes, as does any
						// extension ending in txt. The size must exceed 1000 bytes, so a file of
						// exactly 1000 bytes is skipped.
						if (ext.toLowerCase().endsWith("txt")
								&& file.length() > 1000) {
							String filePath = file.getAbsolutePath();
							scannedPaths.add(filePath);
						}
					}
				}
			}

		}
	}

	private void importBook(String path) {
		// Each path becomes a new Book record in the store.
		Book book = new Book(path);
		bookStore.addBook(book);
	}

	private void selectAll() {
		int size = fileItems.size();
		for (int i = 0; i < size; i++) {
			FileItem item = (FileItem) fileItems.get(i);
			item.selected = true;
		}
		// The checkbox takes the flag's old value, true, before the flag is cleared.
		selectAllBox.setChecked(allSelected);
		selectAllText.setText("取消全选");
		allSelected = false;
	}

	boolean isImported(String path) {
		// A path counts as imported when the store returns any book for it.
		return bookStore.getBookByPath(path) != null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// The first Back press away from the root returns to it and is
		// consumed, and Back is ignored while the progress dialog shows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!atRoot) {
				atRoot = true;
				fullLayout.setVisibility(View.VISIBLE);
				return true;
			} else if (progressDialog.isShowing()) {
				return true;
			}
			// At the root with no dialog showing, the activity finishes and the key event still
			// goes on to super.
			finish();
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	/**
	 * Caches one row's views in its tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView nameText = null;
		public TextView sizeText = null;
		public ImageView coverImage = null;
		public CheckBox checkBox = null;
	}

	@Override
	protected void onDestroy() {
		// Clearing the drawable's callback drops its reference to any view it was drawn in.
		moreBackground.setCallback(null);
		fileAdapter = null;
		scannedPaths = null;
		fileItems = null;
		importTask = null;
		super.onDestroy();
	}

	/**
	 * One scanned file: its path, which is also the key into bookMap, and whether it is ticked.
	 */
	class FileItem {
		public String path;
		public boolean selected;

		public FileItem(String path, boolean selected) {
			this.selected = false; 
			this.path = path;
			this.selected = selected;
		}
	}

	class FileListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return fileItems.size();
		}

		@Override
		public Object getItem(int pos) {
			return fileItems.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// Only a fresh row is inflated and given a holder; a recycled row reuses the holder
			// stored in its tag.
			if (convertView == null) {
				view = View.inflate(ScanLocalActivity.this,
						R.layout.item_file, null);
				holder = new ViewHolder();
				holder.nameText = ((TextView) view
						.findViewById(R.id.item_name));
				holder.sizeText = ((TextView) view.findViewById(R.id.tv_size));
				holder.coverImage = ((ImageView) view
						.findViewById(R.id.iv_setbook));
				holder.checkBox = ((CheckBox) view.findViewById(R.id.item_cb));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// Writes the shared currentItem field; the import task keeps its own item.
			currentItem = (FileItem) getItem(pos);
			// bookMap must hold a Book for every item path; a missing entry makes this line throw.
			holder.nameText.setText(((Book) bookMap.get(currentItem.path))
					.getName());
			String size = Formatter.formatFileSize(ScanLocalActivity.this,
					((Book) bookMap.get(currentItem.path)).getSize());
			holder.sizeText.setText(size);
			// Setting the checkbox from the item on every bind stops a recycled row from showing
			// the previous item's tick.
			holder.checkBox.setChecked(currentItem.selected);
			holder.coverImage.setBackgroundResource(R.drawable.ic_cover_txt);
			return view;
		}
	}

	class ImportTask implements Runnable {
		int total;
		int existing;
		int counter = 0;

		@Override
		public int hashCode() {
			return 0;
		}

		public ImportTask(int total, int existing) {
			this.total = total;
			this.existing = existing;
		}

		/**
		 * The while body runs at most once because importRunning is cleared at its end; each import sets
		 * it again. cancelled is rechecked before each item, and paths already in the store are
		 * skipped.
		 */
		@Override
		public void run() {
			while (importRunning && !cancelled) {
				// fileItems.size() is read on each pass, so the loop follows the list as it
				// stands.
				for (int i = 0; i < fileItems.size(); i++) {
					if (cancelled) {
						break;
					}
					FileItem item = (FileItem) fileItems.get(i);
					// Example: with A ticked and already stored, B ticked and new, and C unticked,
					// only B is imported.
					if (item.selected && !isImported(item.path)) {
						importBook(item.path);
					}
				}
				importRunning = false;
			}
			// The message is sent whether the loop finished, was cancelled or never ran.
			importHandler.sendEmptyMessage(0);
		}
	}

}
