/*
 * Browses the external storage tree one folder at a time and lists its entries in a ListView. The
 * constructor points currentPath at the storage root and creates a LoadTask, which initViews
 * starts only when storage is mounted. loadDirectory replaces the shared files list with
 * FileScanner's result and moves currentPath. The prev row and the back key walk up a level,
 * refresh pathView and the adapter, and close the screen at the filesystem root. The scan button
 * hands currentPath to ScanLocalActivity, and BookDao backs saveRecord, hasRecord and the lookup
 * in openCurrentFile.
 */
package com.caldelor.android.activity;

import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.android.entity.FileEntry;
import com.caldelor.android.filebrowser.FileScanner;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.android.utils.LoadTask;
import com.caldelor.android.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class LocalFileActivity extends MyBaseActivity
{
  /**
   * Raw list whose elements getView casts to FileEntry. The adapter reads it directly, so
   * notifyDataSetChanged must follow any change to it.
   */
  ArrayList files;
  LoadTask loadTask;
  TextView pathView;
  FileEntry currentItem;
  ListView listView;
  private LinearLayout prevLayout;
  private Button backButton;
  private TextView scanButton;
  private BookDao dao;
  private String rootPath;
  String currentPath;
  LocalFileAdapter adapter;

  public LocalFileActivity()
  {
    this.files = new ArrayList();
    // String concatenation of the storage directory and "/", so rootPath always ends in a
    // separator.
    this.rootPath = (Environment.getExternalStorageDirectory() + "/");
    this.currentPath = this.rootPath;
    this.adapter = null;
    // taskExecutor is already set here because superclass field initializers run before this
    // constructor body.
    this.loadTask = new LocalFileLoadTask(this, this.taskExecutor);
  }

  @Override
  protected void initLayout()
  {
    setContentView(R.layout.layout_scanlocal);
  }

  @Override
  protected void initListeners() {
    this.backButton.setOnClickListener(this);
    this.prevLayout.setOnClickListener(this);
    this.pathView.setOnClickListener(this);
    this.scanButton.setOnClickListener(this);
    this.listView.setOnItemClickListener(new LocalFileItemClickListener(this));
  }

  @Override
  protected void initViews()
  {
    this.dao = new BookDao(this);
    this.prevLayout = ((LinearLayout)findViewById(R.id.ll_pre));
    this.backButton = ((Button)findViewById(R.id.btn_local_back));
    this.pathView = ((TextView)findViewById(R.id.tv_path));
    this.listView = ((ListView)findViewById(R.id.lv_local));
    this.scanButton = ((TextView)findViewById(R.id.btn_scan));
    this.adapter = new LocalFileAdapter();
    if (!StorageUtils.isSdCardMounted())
    {
      // Without storage, no scan starts and the scan button
      // stays inert.
      Toast.makeText(this, R.string.isexist, Toast.LENGTH_SHORT).show();
      this.scanButton.setEnabled(false);
    }
    else
    {
      this.loadTask.execute();
    }
  }

  @Override
  protected void initData()
  {
  }

  @Override
  protected void initExtras()
  {
  }

  protected void openCurrentFile() {
    // Opens whatever currentItem holds at call time. getView overwrites it for every row it binds.
    // userData receives the stored Book, or whatever getBookByPath returns when none is stored.
    ReaderApp.instance.userData = this.dao.getBookByPath(this.currentItem.path);
    ActivityUtils.start(this, ReadActivity.class);
  }

  /**
   * The size is boxed for the Book constructor and the record is handed to BookDao.addBook.
   */
  final void saveRecord(String title, String path, long fileSize)
  {
    Book book = new Book(title, path, Long.valueOf(fileSize));
    this.dao.addBook(book);
  }

  /**
   * A path counts as recorded whenever getBookByPath returns anything non-null.
   */
  final boolean hasRecord(String path) {
    return this.dao.getBookByPath(path) != null;
  }

  final void loadDirectory(String path)
  {
    // A null listing leaves files and currentPath untouched, so the previous folder stays on
    // screen.
    ArrayList items = FileScanner.listFiles(this, path);
    if (items != null) {
      this.files.clear();
      this.files.addAll(items);
      // Clearing the scanner's list after copying leaves files as the only holder of the entries.
      items.clear();
      this.currentPath = path;
    }
  }

  private void goParent() {
    // File drops the trailing separator, so a currentPath of "/a/b/" yields "/a". At "/" the
    // parent is null and the screen finishes.
    String parent = new File(this.currentPath).getParent();
    if (parent != null) {
      loadDirectory(parent);
      // The label is set after loadDirectory so it shows currentPath as it stands, including when
      // a failed listing left it unchanged.
      this.pathView.setText(this.currentPath);
      this.adapter.notifyDataSetChanged();
    } else {
      finish();
    }
  }

  @Override
  public void onClick(View view)
  {
    // tv_path is registered as a click target but has no case here, so clicks on it do nothing.
    switch (view.getId())
    {
      case R.id.btn_local_back:
        finish();
        break;
      case R.id.btn_scan:
        Intent filterIntent = new Intent(this, ScanLocalActivity.class);
        // The folder goes to ScanLocalActivity under the extra key "path".
        filterIntent.putExtra("path", this.currentPath);
        startActivity(filterIntent);
        // Finishing after the start keeps this screen from being left beneath the scan screen.
        finish();
        break;
      case R.id.ll_pre:
        goParent();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back moves up one folder; every key event is consumed here
    switch (keyCode)
    {
      case KeyEvent.KEYCODE_BACK:
        // Same walk-up as goParent: load the parent, update the label and refresh, or finish at
        // the root.
        String parent = new File(this.currentPath).getParent();
        if (parent != null) {
          loadDirectory(parent);
          this.pathView.setText(this.currentPath);
          this.adapter.notifyDataSetChanged();
        } else {
          finish();
        }
    }
    return true;
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }

  class LocalFileAdapter extends BaseAdapter
  {
    @Override
    public int getCount()
    {
      return LocalFileActivity.this.files.size();
    }

    @Override
    public Object getItem(int position)
    {
      return LocalFileActivity.this.files.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      FileViewHolder holder = null;
      if (convertView == null)
      {
        convertView = LocalFileActivity.this.getLayoutInflater().inflate(R.layout.item_localfile, null);
        holder = new LocalFileActivity.FileViewHolder();
        holder.arrow = ((ImageView)convertView.findViewById(R.id.iv_arrows));
        holder.icon = ((ImageView)convertView.findViewById(R.id.iv_f_doc));
        holder.countView = ((TextView)convertView.findViewById(R.id.tv_f_count));
        holder.nameView = ((TextView)convertView.findViewById(R.id.tv_file_name));
        convertView.setTag(holder);
      }
      else
      {
        holder = (LocalFileActivity.FileViewHolder)convertView.getTag();
      }

      LocalFileActivity.this.currentItem = ((FileEntry)LocalFileActivity.this.files.get(position));
      if (LocalFileActivity.this.currentItem.isDirectory)
      {
        holder.nameView.setText(LocalFileActivity.this.currentItem.name);
        File file = new File(LocalFileActivity.this.currentItem.path);
        // A null listFiles, as for an unreadable folder, shows a count of 0. Otherwise the count
        // includes every child, both files and folders.
        if (file.listFiles() != null)
          holder.countView.setText(file.listFiles().length + "个文件");
        else {
          holder.countView.setText("0个文件");
        }
        holder.icon.setImageResource(LocalFileActivity.this.currentItem.getIconResId());
        holder.arrow.setVisibility(View.VISIBLE);
      }
      else {
        // Formatter scales the byte count to a unit such as KB or MB for display.
        String strSize = Formatter.formatFileSize(LocalFileActivity.this, LocalFileActivity.this.currentItem.size.longValue());
        // txt files get the text cover and other files a generic one. INVISIBLE keeps the arrow's
        // space, so names stay aligned with folder rows.
        if (LocalFileActivity.this.currentItem.isTxt) {
          holder.countView.setText(strSize);
          holder.nameView.setText(LocalFileActivity.this.currentItem.name);
          holder.icon.setImageResource(R.drawable.ic_cover_txt);
          holder.arrow.setVisibility(View.INVISIBLE);
        }
        else {
          holder.countView.setText(strSize);
          holder.nameView.setText(LocalFileActivity.this.currentItem.name);
          holder.icon.setImageResource(R.drawable.ic_otherfile_cover);
          holder.arrow.setVisibility(View.INVISIBLE);
        }
      }

      return convertView;
    }
  }

  /**
   * Static holder kept as each row view's tag.
   */
  static class FileViewHolder
  {
    private ImageView icon;
    private ImageView arrow;
    private TextView countView;
    private TextView nameView;
  }
}
