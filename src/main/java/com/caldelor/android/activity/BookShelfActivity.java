/*
 * Runs the bookshelf home screen: books from the BookDao are laid out three per shelf row in a
 * ListView whose header is a news line, and a sliding ManagerPanel holds the menu actions. Clicks
 * from the screen, its dialogs and its popup all return to the one onClick switch. That switch
 * reads state left by earlier steps: selectedIndex and selectedBook from the long-press popup, and
 * the static selectedBooks and selectedPositions maps filled in edit mode and used by the delete
 * flow. Cover changes run camera, then crop, then onActivityResult, or album, then
 * onActivityResult, and end in a thumb update. A repeating alarm broadcast rotates the news text
 * until onDestroy cancels it.
 */
package com.caldelor.android.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.caldelor.android.service.UpdateService;
import com.caldelor.android.utils.StorageUtils;
import com.caldelor.read.market.activity.ActionAreaActivity;
import com.caldelor.read.market.activity.AdverActivity;
import com.caldelor.read.market.activity.BookInfoActivity;
import com.caldelor.read.market.activity.CategoryShowActivity;
import com.caldelor.read.market.activity.DiscountActivity;
import com.caldelor.read.market.activity.DownloadActivity;
import com.caldelor.read.market.activity.FastRegisActivity;
import com.caldelor.read.market.activity.MarketScrollActivity;
import com.caldelor.read.market.activity.PopularizeActivity;
import com.caldelor.read.market.params.NetworkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookShelfActivity extends MyBaseActivity {
    /**
     * Both boxes belong to dialogs that are built on demand, so each stays null until
     * showCameraDialog or showDeleteDialog has run; the ll_checbox and ll_delete clicks that touch
     * them only come from inside those dialogs.
     */
    private CheckBox cameraCheckBox, deleteFileCheckBox;
    /**
     * Mirrors the camera dialog's checkbox and the isDefault pref, but it starts false on each new
     * instance whatever the pref holds, so the first ll_checbox click always writes true.
     */
    private boolean checkboxChecked = false;
    /**
     * Reloaded from the isDelete pref every time showDeleteDialog runs, so toggleDeleteFile flips
     * the value the dialog is showing.
     */
    private boolean deleteFileChecked = false;
    /**
     * Guide overlay for the first read; a tap or long press on any book hides it and stores
     * isFirstRead.
     */
    RelativeLayout firstReadLayout;
    RelativeLayout firstReadLocalLayout;
    private Dialog cameraDialog = null;
    private FrameLayout updateBookButton, deleteBookButton;
    private View popupView;
    PopupWindow editPopup;
    /**
     * Book passed to downloadBook; prepareBookFile replaces it with the row read back by path,
     * which may be null.
     */
    com.caldelor.android.entity.Book currentBook;
    LinearLayout fullBarLayout;
    /**
     * Holds entity Book objects in shelf order: index i sits in row i / 3, column i % 3. An entry
     * whose isSelected is true is the add tile, which opens the market instead of a book.
     */
    List books;
    /**
     * One BookDao serves both the book rows and the stored user login.
     */
    com.caldelor.android.db.dao.BookDao userManager;
    Dialog deleteDialog = null;
    /**
     * Set only by the delete-all action and cleared when the delete dialog is cancelled through
     * pov.
     */
    boolean allSelected;
    boolean deleting;
    boolean refreshing;
    /**
     * Both maps are keyed by book path and, being static, are shared by every instance of this
     * activity. Back in edit mode, onStop and the pov cancel clear them. selectedPositions stores
     * the book's index in books; delete-all fills only selectedBooks.
     */
    static Map selectedBooks = new HashMap();
    static Map selectedPositions = new HashMap();
    ListView bookListView;
    GridPageAdapter gridAdapter;
    private Button marketButton;
    private Button manageButton;
    private RelativeLayout bookManagerItem, downloadManagerItem, openLocalItem, refreshItem, moreItem,
            userManagerItem;
    private RelativeLayout emptyLayout;
    private FrameLayout deleteLayout;
    private FrameLayout deleteAllLayout;
    private TextView newsTextView;
    private com.caldelor.read.market.view.ManagerPanel managerPanel;
    private LayoutInflater inflater;
    private NewsReceiver newsReceiver;
    /**
     * Advert whose title NewsReceiver set most recently, which is the one on screen; openBanner
     * acts on it, and it stays null until the first tick finds news items.
     */
    private com.caldelor.read.market.model.Advert currentBanner;
    private Dialog renameDialog = null;
    private Dialog updateApkDialog;
    private com.caldelor.android.entity.Book selectedBook;
    private ImageView popCoverView;
    private EditText nameEditText;
    /**
     * Set from the banner url in openBanner just before being passed on as an extra.
     */
    private int bannerBookId;
    private int bannerCategoryId;

    private String bannerUrl;
    private String bannerType;
    private String categoryName;
    /**
     * Each request is rebuilt before every use: downloadTask in downloadBook, refreshTask on
     * ll_allrefresh, userTask in loadUserInfo.
     */
    private com.caldelor.android.utils.MarketRequest downloadTask;
    private com.caldelor.android.utils.MarketRequest refreshTask;
    private com.caldelor.android.utils.MarketRequest userTask;
    /**
     * User record read in downloadBook; its title is sent as the user name in the content request.
     */
    private com.caldelor.read.market.model.Book currentUser;

    /**
     * Built in initData with this activity; fetchData hands each request's result to the matching
     * callback.
     */
    private MyBaseActivity.ResultCallback loginCallback;
    private MyBaseActivity.ResultCallback downloadCallback;
    private MyBaseActivity.ResultCallback refreshCallback;

    /**
     * Shelf books from getShelfBooks, sent with the chapter update check; a null result skips the
     * request.
     */
    private List cloudBooks;

    /** Rotates the news banner text each time the repeating alarm broadcast arrives. */
    class NewsReceiver extends BroadcastReceiver {
        private TextView newsTextView;
        /**
         * Position of the next item to show; it persists across ticks so the titles rotate in
         * order.
         */
        int index = 0;

        public NewsReceiver(TextView tv) {
            this.newsTextView = tv;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the news action registered in registerNewsReceiver is handled; any other intent
            // is ignored.
            if (intent.getAction().equals("com.caldelor.android.activity.news")) {
                if (ReaderApp.instance.newsItems != null && !ReaderApp.instance.newsItems.isEmpty()) {
                    // Checked before get, so the index wraps at the end of the list and also when
                    // the cached list has shrunk since the last tick.
                    if (index >= ReaderApp.instance.newsItems.size()) {
                        index = 0;
                    }
                    // Writes the activity's shared currentBanner, so a tap on the news line in
                    // openBanner follows whatever title is showing.
                    currentBanner = (com.caldelor.read.market.model.Advert) ReaderApp.instance.newsItems.get(index);
                    newsTextView.setText(currentBanner.getTitle() + "");
                    index++;
                }
            }
        }
    }

    /**
     * Feeds the outer ListView one shelf row per item; each row holds its own GridView with up to
     * three books.
     */
    class GridPageAdapter extends BaseAdapter {
        // three books per shelf row, at least six rows are shown
        @Override
        public int getCount() {
            // 7 books give 7 / 3 + 1 = 3 rows, raised to the minimum of 6; 18 books give 7 rows,
            // the last one empty, because the + 1 adds a row even when the count divides by three.
            int pageCount = books.size() / 3 + 1;
            if(pageCount<6){
            	return 6;
            }else{
            	return pageCount;
            }           
        }
        @Override
        public Object getItem(int position) {
            if (books.size() == 0) {
                return null;
            } else {
                return books.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View layout;
            // Row 0 uses the gridview1 layout and every later row uses gridview.
            if(position==0){
            	 layout = inflater.inflate(R.layout.gridview1, null);
            }else{
            	 layout = inflater.inflate(R.layout.gridview, null);
            }
           
            // convertView is not reused, so each call inflates a fresh row layout and a new inner
            // adapter.
            List row = buildRow(position);

            GridView gv = (GridView) layout.findViewById(R.id.gv);
            gv.setAdapter(new BookListAdapter(row));
            // Both listeners get the row number so they can turn the grid column back into a books
            // index as row * 3 + position.
            gv.setOnItemClickListener(new BookItemClickListener(position));
            gv.setOnItemLongClickListener(new BookItemLongClickListener(position));
            return layout;
        }

        /**
         * Row 2 with 7 books: pos is 6, so book 6 is added, 7 < 7 fails and the row holds one
         * book. Rows past the last book, such as the padding rows, get an empty list.
         */
        private List buildRow(int position) {
            List row = new ArrayList();
            int pos = position * 3;
            if (pos < books.size()) {
                row.add(books.get(pos));
                if (pos + 1 < books.size()) {
                    row.add(books.get(pos + 1));
                    if (pos + 2 < books.size()) {
                        row.add(books.get(pos + 2));
                    }
                }
            }
            return row;
        }
    };

    /**
     * Caches the child views of one item_book2 tile on the view's tag, so a recycled tile skips
     * findViewById.
     */
    class ViewHolder {
        TextView titleView;
        ImageView coverView;
        ImageView updateIcon;
        ImageView editIcon;
        ImageView addIcon;
        RelativeLayout coverLayout;
    }

    /**
     * True while the multi-select bar is showing; ll_bookmanager sets it, and back, onStop and a
     * rename clear it.
     */
    boolean editMode;

    class BookItemClickListener implements AdapterView.OnItemClickListener {

        private int row;

        public BookItemClickListener(int row) {
            this.row = row;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The first tap also stores isFirstRead, so updateGuideVisibility will not show the
            // guide again.
            if (firstReadLayout != null && firstReadLayout.isShown()) {
                firstReadLayout.setVisibility(View.GONE);
                putBooleanPref("isFirstRead", Boolean.valueOf(true));
                ReaderApp.instance.firstReadShown = prefs.getBoolean("isFirstRead", false);
            }
            // In edit mode a tap toggles selection by path. For example, row 1, column 2 is books
            // index 5, which goes into or out of both maps.
            if (editMode) {
                com.caldelor.android.entity.Book book = (com.caldelor.android.entity.Book) books.get(row * 3 + position);
                if (selectedBooks.containsKey(book.getPath())) {
                    selectedBooks.remove(book.getPath());
                    selectedPositions.remove(book.getPath());
                } else {
                    selectedBooks.put(book.getPath(), book);
                    selectedPositions.put(book.getPath(), row * 3 + position);
                }

                // Redraws every row so the tick icons follow the new selection.
                gridAdapter.notifyDataSetChanged();
            } else {
                // Taps are ignored while the manager panel is open or the book popup is showing.
                if (!managerPanel.isOpen && !editPopup.isShowing()) {
                    com.caldelor.android.entity.Book book = (com.caldelor.android.entity.Book) books.get(row * 3 + position);
                    // The add tile opens the market rather than a book.
                    if (book.isSelected()) {
                        com.caldelor.android.utils.ActivityUtils.start(BookShelfActivity.this, MarketScrollActivity.class);
                    } else {

                        // Clears the update badge in the database only; the in-memory book keeps
                        // its flag until the shelf is reloaded.
                        if (book.getIsUpdate().intValue() != 0) {
                            userManager.updateIsUpdate(book.getId().intValue(), 0);
                        }

                        // Stored on the application object before anything starts, so the reader
                        // or the download finds the chosen book there.
                        ReaderApp.instance.userData = book;
                        File bookFile = new File(book.getPath());
                        // No file means a toast asking the user to wait, an empty file goes to
                        // downloadBook, and anything else opens ReadActivity.
                        if (!bookFile.exists()) {
                            showToast(book.getName() + "书籍正在下载,请稍后");
                        } else {

                            if (bookFile.length() == 0) {
                                downloadBook(book);
                            } else {
                                com.caldelor.android.utils.ActivityUtils.start(BookShelfActivity.this, com.caldelor.android.activity.ReadActivity.class);
                            }
                        }
                    }
                }
            }
        }
    };

    class BookItemLongClickListener implements AdapterView.OnItemLongClickListener {
        private int row;

        public BookItemLongClickListener(int row) {
            this.row = row;
        }
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Unlike the click listener, the long press stores isFirstRead whether or not the
            // guide is showing.
            putBooleanPref("isFirstRead", Boolean.valueOf(true));
                ReaderApp.instance.firstReadShown = prefs.getBoolean("isFirstRead", false);
                if (firstReadLayout != null && firstReadLayout.isShown()) {
                    firstReadLayout.setVisibility(View.GONE);
                }           
            // The popup opens only when the panel is closed and edit mode is off.
            if (!managerPanel.isOpen && !editMode) {
            	
                showBookPopup(row * 3 + position);
            }
            // Returning false leaves the event unconsumed, so an item click may follow; the
            // editPopup.isShowing() check in the click listener then keeps that tap from opening
            // the book.
            return false;

        }
    }

    class BookEntry {
        public long time;
        public com.caldelor.android.entity.Book book;
        public int position;
    }

    /**
     * Adapter for a single shelf row, given the up to three books that buildRow chose.
     */
    class BookListAdapter extends BaseAdapter {
        List books;

        public BookListAdapter(List books) {
            this.books = books;
        }

        @Override
        public int getCount() {
            // A null list counts as zero items.
            return books != null ? books.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return books != null ? books.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Passed to each asynchronous cover load, so a cover that finishes loading can reach this
         * adapter.
         */
        com.caldelor.android.utils.BitmapUtils.DataListener imageCallback = new CoverLoadCallback(this);

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_book2, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_item_name);
                holder.coverView = (ImageView) convertView.findViewById(R.id.im_item_bookbg);
                holder.updateIcon = (ImageView) convertView.findViewById(R.id.im_item_update);
                holder.editIcon = (ImageView) convertView.findViewById(R.id.im_item_edit);
                holder.addIcon = (ImageView) convertView.findViewById(R.id.im_item_addbook);
                holder.coverLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_bookbg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            com.caldelor.android.entity.Book book=null;
            // Guards against positions past the row's list; such a tile is returned with whatever
            // the recycled holder showed.
            if(position<books.size()){
            	book = (com.caldelor.android.entity.Book) books.get(position);
            }
            
            if (book != null) {
                if (!book.isSelected()) {
                    // For filestate 0, a thumb of "0" to "3" picks a built-in cover and null
                    // counts as "0"; any other value is treated as a picture path and loaded
                    // through BitmapUtils.
                    if (book.getFilestate() == 0) {
                        holder.titleView.setText(book.getName());
                        String icon = book.getThumb();
                        if(icon==null){
                        	icon="0";
                        }
                        if(icon.equals("0")){
                        	holder.coverView.setImageResource(R.drawable.ic_book_cover);
                        }else if(icon.equals("1")){
                        	holder.coverView.setImageResource(R.drawable.ic_book_cover1);
                        }else if(icon.equals("2")){
                        	holder.coverView.setImageResource(R.drawable.ic_book_cover2);
                        }else if(icon.equals("3")){
                        	holder.coverView.setImageResource(R.drawable.ic_book_cover3);
                        }else{
                        	Bitmap coverBitmap = com.caldelor.android.utils.BitmapUtils
                              .loadBitmap(getCacheDir(), book.getThumb(), imageCallback);
                      holder.coverView.setImageBitmap(coverBitmap);
                        }
                        
                        
                    } else {
                        // For other filestates the cover is loaded from the thumb; while no bitmap
                        // is available the book name stands in for it, and once it loads the title
                        // is cleared.
                        Bitmap coverBitmap = com.caldelor.android.utils.BitmapUtils
                                .loadBitmap(getCacheDir(), book.getThumb(), imageCallback);

                        if (coverBitmap == null) {
                            holder.titleView.setText(book.getName());
                        } else {
                            holder.coverView.setImageBitmap(coverBitmap);
                            holder.titleView.setText("");
                        }
                    }

                    // The tick icon is shown only in edit mode: booksign_down when the path is in
                    // selectedBooks, booksign otherwise.
                    if (!editMode) {
                        holder.editIcon.setVisibility(View.GONE);
                    } else {
                        holder.editIcon.setVisibility(View.VISIBLE);
                        if (selectedBooks.containsKey(book.getPath())) {
                            holder.editIcon.setBackgroundResource(R.drawable.booksign_down);
                        } else {
                            holder.editIcon.setBackgroundResource(R.drawable.booksign);
                        }
                    }
                    // Any nonzero isUpdate shows the update badge.
                    if (book.getIsUpdate().intValue() != 0) {
                        holder.updateIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.updateIcon.setVisibility(View.GONE);
                    }

                    holder.addIcon.setVisibility(View.GONE);
                } else {
                    holder.updateIcon.setVisibility(View.GONE);
                    holder.editIcon.setVisibility(View.GONE);
                    holder.coverLayout.setVisibility(View.GONE);
                    holder.coverView.setVisibility(View.INVISIBLE);
                    holder.addIcon.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    };

    @Override
    protected void initLayout() {
        setContentView(R.layout.layout_main);
        // Paired with ShareSDK.stopSDK in onDestroy.
        ShareSDK.initSDK(this);
        ReaderApp.instance.currentActivity = this;
        exitEnabled = false;
        menuEnabled = false;

        boolean isNetWork = NetworkUtils.isNetworkAvailable(BookShelfActivity.this);
        // The update dialog needs a network, the updateAvailable flag, and the rjzdgx pref (default
        // true). Clearing the flag keeps it from showing again while the flag stays false.
        if (isNetWork && ReaderApp.instance.updateAvailable) {
            // Clearing updateAvailable only when the dialog is shown means that with the pref off
            // the flag stays true.
            boolean autoUpdate = prefs.getBoolean("rjzdgx", true);
            if (autoUpdate) {
                showUpdateDialog();
                ReaderApp.instance.updateAvailable = false;
            }
        }

    }

    @Override
    protected void initData() {
        // Each callback is given this activity so its result can act on the shelf.
        loginCallback = new LoginCallback(this);
        refreshCallback = new RefreshCallback(this);
        downloadCallback = new DownloadCallback(this);
    }

    /**
     * Logs the stored user out by its title, then opens registration.
     */
    final void logoutAndRegister() {
        com.caldelor.read.market.model.Book user = userManager.getUser();
        userManager.logoutUser(user.getTitle());
        com.caldelor.android.utils.ActivityUtils.start(this, FastRegisActivity.class);
    }

    @Override
    protected void initListeners() {
        // Relies on manageButton, marketButton and the panel items that initViews has already
        // found.
        manageButton.setOnClickListener(this);
        marketButton.setOnClickListener(this);
        upBtnClick();
    }

    /**
     * One dispatcher for the shelf, panel, edit bar, popup and every dialog built here; the dialog
     * cases assume their dialog field was set when that dialog was shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The local file browser opens only when the SD card is mounted; otherwise a toast is
            // shown.
            case R.id.ll_openlocal:
                if (StorageUtils.isSdCardMounted()) {
                    com.caldelor.android.utils.ActivityUtils.start(this, LocalFileActivity.class);
                } else {
                    showToast("SD卡不可用,请检查SD状态");
                }
                break;
            case R.id.btn_manage:
                // Toggles the panel; only the open branch sets isOpen here.
                if (!managerPanel.isOpen) {
                    managerPanel.open();
                    managerPanel.isOpen = true;
                } else {
                    managerPanel.close();
                }
                break;
            case R.id.btn_market:
                com.caldelor.android.utils.ActivityUtils.start(this, MarketScrollActivity.class);
                break;
            case R.id.ll_bookmanager:
                // Enters edit mode: shows the bar holding delete and delete-all, closes the panel
                // and redraws so every tile shows its tick icon.
                fullBarLayout.setVisibility(View.VISIBLE);
                managerPanel.close();
                editMode = true;
                gridAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_del:
                // Delete needs at least one selected book; with none it only shows a toast.
                if (selectedBooks.size() == 0)
                    showToast("没有选中任何书籍");
                else {
                    showDeleteDialog();
                }
                break;
            case R.id.tv_del_all:
                if (books.size() == 0) {
                    showToast("当前书架无任何书籍");
                } else {
                    // Delete-all puts every book into selectedBooks by path but leaves
                    // selectedPositions as it is, then sets allSelected before showing the dialog.
                    for (int i = 0; i < books.size(); i++) {
                        selectedBooks.put(((com.caldelor.android.entity.Book) books.get(i)).getPath(), (com.caldelor.android.entity.Book) books.get(i));
                    }
                    allSelected = true;
                    showDeleteDialog();
                }
                break;
            case R.id.ll_allrefresh:
                // With no network a toast is shown; a logged-in user gets the chapter update
                // check; anyone else is sent to registration.
                if (!NetworkUtils.isNetworkAvailable(BookShelfActivity.this)) {
                    com.caldelor.android.utils.LogUtil.showToast(this, "网络未连接");

                } else if (userManager.isLoggedIn()) {

                    cloudBooks = userManager.getShelfBooks();
                    if (cloudBooks != null) {
                        refreshTask = new com.caldelor.android.utils.MarketRequest(this, com.caldelor.read.market.params.ParamsMapUtil
                                .getUpdateChaptersParams(cloudBooks, ""),
                                new com.caldelor.read.market.parser.ChapterUpdateParser());
                        // The activity's own progress message is shown while the request's
                        // built-in progress is turned off, so only one indicator appears.
                        showProgressMessage("正在检查章节更新...");
                        refreshTask.setShowProgress(false);
                        fetchData(refreshTask, refreshCallback);
                    } else {
                        showToast("书架暂无书城图书");
                    }

                    // The panel closes only on the logged-in path.
                    managerPanel.close();

                } else {
                    com.caldelor.android.utils.ActivityUtils.start(this, FastRegisActivity.class);
                }

                break;
            case R.id.ll_downloadmanager:
                com.caldelor.android.utils.ActivityUtils.start(this, DownloadActivity.class);
                break;
            case R.id.ll_more:
                com.caldelor.android.utils.ActivityUtils.start(this, SettingActivity.class);
                break;
            case R.id.ll_usermanger:
                if (!NetworkUtils.isNetworkAvailable(BookShelfActivity.this)) {
                    com.caldelor.android.utils.LogUtil.showToast(this, "网络未连接");
                } else {
                    // A logged-in user's info is fetched by stored title; otherwise registration
                    // opens. Either way the panel closes.
                    if (userManager.isLoggedIn()) {
                        String username = userManager.getUser().getTitle();
                        loadUserInfo(username);
                    } else {
                        com.caldelor.android.utils.ActivityUtils.start(this, FastRegisActivity.class);
                    }

                    managerPanel.close();
                }
                break;
            case R.id.pov:
                // Cancelling the delete dialog drops the whole selection, including a delete-all,
                // so a later delete starts from nothing.
                selectedBooks.clear();
                selectedPositions.clear();
                deleteDialog.dismiss();
                allSelected = false;
                break;
            case R.id.btn_edit:
                editPopup.dismiss();
                showRenameDialog();

                break;
            // When isDefault is set, picking camera stores it as the remembered choice, and
            // bt_update_book later launches it directly.
            case R.id.btn_camera:
                cameraDialog.dismiss();
                startCamera();
                if (prefs.getBoolean("isDefault", false)) {
                    putStringPref("isCamera", "camera");
                }
                break;
            case R.id.btn_picture:
                cameraDialog.dismiss();
                pickPicture();
                if (prefs.getBoolean("isDefault", false)) {
                    putStringPref("isPicture", "picture");
                }
                break;
            case R.id.ll_checbox:

                // Flips the checkbox, the field and the isDefault pref together.
                if (!checkboxChecked) {
                    cameraCheckBox.setChecked(true);
                    checkboxChecked = true;
                    putBooleanPref("isDefault", Boolean.valueOf(true));
                } else {
                    cameraCheckBox.setChecked(false);
                    checkboxChecked = false;
                    putBooleanPref("isDefault", Boolean.valueOf(false));
                }
                break;
            case R.id.pov_s:
                updateApkDialog.dismiss();
                break;
            case R.id.nav_s:
                // The address handed to UpdateService is ReaderApp.instance.updateUrl.
                Intent intent = new Intent(BookShelfActivity.this, UpdateService.class);
                intent.putExtra("app_name", getResources().getString(R.string.app_name));
                intent.putExtra("updateurl", ReaderApp.instance.updateUrl);
                startService(intent);
                updateApkDialog.dismiss();
                break;
            case R.id.nav:
                // Confirming the dialog runs the delete task built once for this instance.
                deleteTask.execute();
                break;
            case R.id.ll_delete:
                toggleDeleteFile();
                break;
            case R.id.item_tv_news:
                // The banner opens only with a network; the return and the break have the same
                // effect.
                if (!NetworkUtils.isNetworkAvailable(this)) {

                    com.caldelor.android.utils.LogUtil.showToast(this, "网络未连接");
                    return;
                } else
                    openBanner();
                break;
            case R.id.bt_update_book:
                // With isDefault true and isCamera set to camera, the camera starts at once. If
                // both isCamera and isPicture were stored, both activities are started. Without
                // isDefault the choice dialog opens.
                if (prefs.getString("isCamera", "").equals("camera")) {
                    com.caldelor.android.utils.LogUtil.info("BookShelfActivity", "默认使用相机");
                    startCamera();
                }
                if (prefs.getString("isPicture", "").equals("picture")) {
                    com.caldelor.android.utils.LogUtil.info("BookShelfActivity", "默认使用相册");
                    pickPicture();
                }

                if (!prefs.getBoolean("isDefault", false)) {
                    com.caldelor.android.utils.LogUtil.info("BookShelfActivity", "弹出选择对话框");
                    showCameraDialog();
                }
                editPopup.dismiss();
                break;
            case R.id.bt_del_book:
                // Deleting from the popup selects just that book, at selectedIndex, in both maps
                // before the shared delete dialog opens.
                selectedBooks.put(((com.caldelor.android.entity.Book) books.get(selectedIndex)).getPath(), (com.caldelor.android.entity.Book) books.get(selectedIndex));
                selectedPositions.put(((com.caldelor.android.entity.Book) books.get(selectedIndex)).getPath(), selectedIndex);
                showDeleteDialog();
                break;
            case R.id.bt_excute:
                // An empty name only closes the dialog.
                if (!nameEditText.getText().toString().equals("")) {
                    String newName = nameEditText.getText().toString();
                    int position = selectedIndex;
                    String oldPath = ((com.caldelor.android.entity.Book) books.get(selectedIndex)).getPath();
                    // The new path keeps the old folder and always ends in .txt: with the old path
                    // /books/a.txt and the name b it becomes /books/b.txt.
                    String newPath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1)
                            + nameEditText.getText().toString() + ".txt";

                    renameBook(newName, position, newPath, oldPath);
                    editMode = false;
                    // Leaves edit mode and reloads the shelf at once so the new name shows.
                    syncBooks(0);

                }
                renameDialog.dismiss();
                break;
            case R.id.bt_cancel:
                renameDialog.dismiss();
                break;
            case R.id.btn_share_book:
                // Only books with filestate 1 can be shared, with the name in the message and the
                // thumb as the image; others get a toast. The popup closes either way.
                if (selectedBook != null && selectedBook.getFilestate() == 1) {
                    ReaderApp.instance.userData = selectedBook;
                    new com.caldelor.android.utils.ShareHelper()
                            .showShareDialog(
                                    BookShelfActivity.this,
                                    "分享好书<<" + selectedBook.getName()
                                            + ">>，我跟我的小伙伴都惊呆了!读吧http://apk.example/api.php?m=index&a=verdownload&number=2.0",
                                    selectedBook.getThumb());
                } else {
                    com.caldelor.android.utils.LogUtil.showToast(this, "本地图书无法分享");
                }
                editPopup.dismiss();
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
	private void showUpdateDialog() {
        // Texts come from ReaderApp's updateInfo, updateVersion and updateSize. Both buttons route back
        // to onClick: nav_s starts the update and pov_s dismisses.
        View updateView = View.inflate(BookShelfActivity.this, R.layout.dialog_update_apk, null);
        TextView updateInfo = (TextView) updateView.findViewById(R.id.tv_update_info);
        TextView updateSize = (TextView) updateView.findViewById(R.id.tv_update_size);
        TextView updateVersion = (TextView) updateView.findViewById(R.id.tv_update_vesrion);

        updateInfo.setText(ReaderApp.instance.updateInfo);
        updateVersion.setText("最新版本    :V " + ReaderApp.instance.updateVersion);
        updateSize.setText("软件大小   : " + ReaderApp.instance.updateSize);

        // Touching outside the dialog closes it, the same as pov_s.
        updateApkDialog = new Dialog(BookShelfActivity.this, R.style.UpdateName);
        updateApkDialog.setContentView(updateView);
        updateApkDialog.setCanceledOnTouchOutside(true);
        updateApkDialog.show();

        FrameLayout updateDialogButton = (FrameLayout) updateView.findViewById(R.id.nav_s);
        FrameLayout laterButton = (FrameLayout) updateView.findViewById(R.id.pov_s);

        laterButton.setOnClickListener(BookShelfActivity.this);
        updateDialogButton.setOnClickListener(BookShelfActivity.this);

    }

    /**
     * A new dialog and checkbox are built on every call; the box shows the stored isDelete choice,
     * which toggleDeleteFile flips and DeleteBooksTask follows.
     */
    private void showDeleteDialog() {
        View view = View.inflate(this, R.layout.dialog_delete_file, null);
        deleteDialog = new Dialog(this, R.style.DelDialog);
        deleteDialog.setContentView(view);
        deleteDialog.show();
        // Set on each new dialog, since every call builds a fresh one.
        deleteDialog.setOnDismissListener(new DeleteDialogDismissListener(this));
        LinearLayout deleteLayout = (LinearLayout) view.findViewById(R.id.ll_delete);

        deleteFileCheckBox = (CheckBox) view.findViewById(R.id.del_file);
        deleteFileChecked = prefs.getBoolean("isDelete", false);
        deleteFileCheckBox.setChecked(deleteFileChecked);
        FrameLayout nav = (FrameLayout) view.findViewById(R.id.nav);
        FrameLayout pov = (FrameLayout) view.findViewById(R.id.pov);
        deleteLayout.setOnClickListener(this);
        nav.setOnClickListener(this);
        pov.setOnClickListener(this);

    }

    /**
     * Pre-fills the current name of books[selectedIndex] and puts the cursor at its end.
     */
    private void showRenameDialog() {
        View view = View.inflate(this, R.layout.dialog_chang_name, null);
        renameDialog = new Dialog(this, R.style.UpdateName);
        renameDialog.setContentView(view);
        renameDialog.show();
        nameEditText = (EditText) view.findViewById(R.id.et_log_bn);
        FrameLayout changeName = (FrameLayout) view.findViewById(R.id.bt_excute);
        FrameLayout cancelButton = (FrameLayout) view.findViewById(R.id.bt_cancel);

        nameEditText.setText(((com.caldelor.android.entity.Book) books.get(selectedIndex)).getName());
        Editable etext = nameEditText.getText();
        Selection.setSelection(etext, etext.length());
        changeName.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void showCameraDialog() {
        View view = View.inflate(this, R.layout.dialog_camera, null);
        cameraDialog = new Dialog(this, R.style.MyDialog);
        cameraDialog.setContentView(view);
        cameraDialog.show();
        // The checkbox starts unchecked on every dialog, matching checkboxChecked only while that
        // field is still false.
        cameraCheckBox = (CheckBox) view.findViewById(R.id.cb_cp);
        LinearLayout camera = (LinearLayout) view.findViewById(R.id.btn_camera);
        LinearLayout picture = (LinearLayout) view.findViewById(R.id.btn_picture);
        LinearLayout checkboxLayout = (LinearLayout) view.findViewById(R.id.ll_checbox);
        camera.setOnClickListener(this);
        picture.setOnClickListener(this);
        checkboxLayout.setOnClickListener(this);
    }

    private void toggleDeleteFile() {

        // Keeps the field, the visible box and the isDelete pref in step, so the next
        // showDeleteDialog reads back the same value.
        if (!deleteFileChecked) {
            deleteFileCheckBox.setChecked(true);
            putBooleanPref("isDelete", Boolean.valueOf(true));
            deleteFileChecked = true;

        } else {
            deleteFileCheckBox.setChecked(false);
            putBooleanPref("isDelete", Boolean.valueOf(false));
            deleteFileChecked = false;
        }
    }

    private void loadUserInfo(String username) {
        // The request sends the user name and hands its result to loginCallback, with the
        // request's own progress indicator off.
        userTask = new com.caldelor.android.utils.MarketRequest(this, com.caldelor.read.market.params.ParamsMapUtil.getUserInfoParams(username, ""),
                new com.caldelor.read.market.parser.UserInfoParser());
        userTask.showProgress = false;
        fetchData(userTask, loginCallback);
    }

    private void upBtnClick() {
        // Wires the panel items and the edit bar to onClick; the progress dialog comes from the
        // base activity.
        bookManagerItem.setOnClickListener(this);
        downloadManagerItem.setOnClickListener(this);
        openLocalItem.setOnClickListener(this);
        refreshItem.setOnClickListener(this);
        moreItem.setOnClickListener(this);
        userManagerItem.setOnClickListener(this);
        deleteAllLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

        managerPanel.setPanelListener(new ManagerPanelListener(this));
        progressDialog.setOnCancelListener(new ProgressCancelListener(this));
    }

    @Override
    protected void initViews() {
        // The panel gets the manager menu first and the bookshelf second, and is then placed into
        // ll_bookshelf.
        managerPanel = new com.caldelor.read.market.view.ManagerPanel(this);
        inflater = getLayoutInflater();
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.ll_bookshelf);
        View bookshelf = inflater.inflate(R.layout.bookshelf, null);

        bookListView = (ListView) bookshelf.findViewById(R.id.lv_bookShelf);
        manageButton = (Button) bookshelf.findViewById(R.id.btn_manage);
        marketButton = (Button) bookshelf.findViewById(R.id.btn_market);
        deleteAllLayout = (FrameLayout) bookshelf.findViewById(R.id.tv_del_all);
        deleteLayout = (FrameLayout) bookshelf.findViewById(R.id.tv_del);
        fullBarLayout = (LinearLayout) bookshelf.findViewById(R.id.rl_full);
        emptyLayout = (RelativeLayout) bookshelf.findViewById(R.id.rl_empty);
        firstReadLayout = (RelativeLayout) bookshelf.findViewById(R.id.rl_fristRead);
        firstReadLocalLayout = (RelativeLayout) bookshelf.findViewById(R.id.rl_fristRead_golocal);
        // Runs after the three guide layouts have been found, since it shows or hides them.
        updateGuideVisibility();
        View manager = inflater.inflate(R.layout.manager, null);
        bookManagerItem = (RelativeLayout) manager.findViewById(R.id.ll_bookmanager);
        downloadManagerItem = (RelativeLayout) manager.findViewById(R.id.ll_downloadmanager);
        openLocalItem = (RelativeLayout) manager.findViewById(R.id.ll_openlocal);
        refreshItem = (RelativeLayout) manager.findViewById(R.id.ll_allrefresh);
        moreItem = (RelativeLayout) manager.findViewById(R.id.ll_more);
        userManagerItem = (RelativeLayout) manager.findViewById(R.id.ll_usermanger);

        managerPanel.addView(manager);
        managerPanel.addView(bookshelf);
        layout.addView(managerPanel);

        bookListView.setDivider(null);
        bookListView.setVerticalScrollBarEnabled(false);
        // The DAO and an empty list exist before syncBooks, so the adapters never see a null books
        // list.
        userManager = new com.caldelor.android.db.dao.BookDao(this);
        books = new ArrayList();

        popupView = getLayoutInflater().inflate(R.layout.pw_editbook, null);
        // A focusable popup with a background drawable, which PopupWindow needs before outside
        // touches and back can dismiss it.
        editPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        editPopup.setBackgroundDrawable(new BitmapDrawable());

        View bookShelfItem = View.inflate(getApplicationContext(), R.layout.item_news_bookshelf, null);
        newsTextView = (TextView) bookShelfItem.findViewById(R.id.item_tv_news);
        newsTextView.setOnClickListener(this);
        // Being a header, the news line occupies list position 0 ahead of the shelf rows.
        bookListView.addHeaderView(bookShelfItem);
        newsReceiver = new NewsReceiver(newsTextView);
        // The receiver is registered before startNewsAlarm sends its first broadcast, so the first
        // tick is not missed.
        registerNewsReceiver();
        startNewsAlarm();
        // First load of the shelf, with no delay.
        syncBooks(0);
    }

    @Override
    protected void initExtras() {
    }

    /**
     * Three prefs decide the guides. With the market not yet visited, only emptyLayout shows.
     * After the market but not local files, the local guide shows. After both, the first-read
     * guide shows once, because its flag is stored the moment it appears.
     */
    private void updateGuideVisibility() {
        ReaderApp.instance.wentToMarket = prefs.getBoolean("isGoMarket", false);
        ReaderApp.instance.wentToLocal = prefs.getBoolean("isGoLoacal", false);
        ReaderApp.instance.firstReadShown = prefs.getBoolean("isFirstRead", false);
        if (!ReaderApp.instance.wentToMarket && emptyLayout != null)
            emptyLayout.setVisibility(View.VISIBLE);
        else
            emptyLayout.setVisibility(View.GONE);
        if (!ReaderApp.instance.firstReadShown && firstReadLayout != null && ReaderApp.instance.wentToMarket
                && ReaderApp.instance.wentToLocal) {
            firstReadLayout.setVisibility(View.VISIBLE);
            putBooleanPref("isFirstRead", Boolean.valueOf(true));
        } else
            firstReadLayout.setVisibility(View.GONE);
        if (!ReaderApp.instance.wentToLocal && firstReadLocalLayout != null && ReaderApp.instance.wentToMarket)
            firstReadLocalLayout.setVisibility(View.VISIBLE);
        else
            firstReadLocalLayout.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stays true until onStop.
        resumed = true;
        updateGuideVisibility();
        if (bookListView != null) {
            // Scrolls back to the top each time the screen returns.
            bookListView.setSelection(0);
        }

        // When offlineMode is set, the shelf reloads after a 300 ms delay and the flag is cleared,
        // so this reload happens once per set.
        if (ReaderApp.instance.offlineMode) {
            syncBooks(300);
            com.caldelor.android.utils.LogUtil.log("onResume");
            ReaderApp.instance.offlineMode = false;
        }

    }

    void syncBooks(long delay) {
        // Each call builds a new load task; delay is handed to it unchanged.
        BookShelfLoadTask task = new BookShelfLoadTask(this, taskExecutor, delay);
        task.execute();
    }

    private void startNewsAlarm() {
        Intent intent = new Intent();
        intent.setAction("com.caldelor.android.activity.news");
        // One broadcast goes out at once, then a repeating alarm sends the same intent every 3000
        // ms from now, so titles change about every three seconds.
        sendBroadcast(intent);
        // Request code 0 and the action alone identify this PendingIntent; onDestroy builds a
        // matching one to cancel the alarm.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);

        long firstime = System.currentTimeMillis();
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, firstime, 3000, sender);
    }

    private void registerNewsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caldelor.android.activity.news");
        registerReceiver(newsReceiver, filter);
    }

    @Override
    protected void onStart() {
        // Any panel left open is closed before the screen shows again.
        if (managerPanel != null && managerPanel.isOpen) {
            managerPanel.close();
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Stores the close time and resets open to 0, committing after each write.
        prefsEditor.putLong("openTime", System.currentTimeMillis());
        prefsEditor.commit();
        prefsEditor.putInt("open", 0);
        prefsEditor.commit();
        ShareSDK.stopSDK(this);
        ReaderApp.instance.appRunning = false;
        // Pairs with registerNewsReceiver and startNewsAlarm in initViews, which run once per instance.
        unregisterReceiver(newsReceiver);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(this, 0,
                new Intent("com.caldelor.android.activity.news"), 0));
        super.onDestroy();
    }

    boolean exitPending;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back first closes the popup and then keeps checking, so the same press can also
            // leave edit mode, close the panel or arm the exit.
            if (editPopup.isShowing()) {
                editPopup.dismiss();
            }
            // Leaving edit mode hides the bar, drops the selection and redraws without the tick
            // icons.
            if (editMode) {
                editMode = false;
                fullBarLayout.setVisibility(View.GONE);
                selectedPositions.clear();
                selectedBooks.clear();
                gridAdapter.notifyDataSetChanged();
                return true;
            }
            if (managerPanel.isOpen) {
                managerPanel.close();
                return true;
            }
            // the first back press only arms the exit; the thread disarms it again
            if (!exitPending) {
                showToast("再按一次返回键退出");
                exitPending = true;
                new ExitResetThread(this).start();
                return true;
            } else {
                // The second back press while armed exits the whole app.
                ReaderApp.instance.exitApp();
            }
        }
        // Menu toggles the panel; the repeat count check stops a held key from toggling it over
        // and over.
        if (event.getRepeatCount() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (managerPanel.isOpen) {
                managerPanel.close();
                return true;
            }
            if (!managerPanel.isOpen) {
                managerPanel.open();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void openBanner() {
        // Nothing happens until a news tick has set currentBanner.
        if (currentBanner != null) {
            bannerType = currentBanner.getType();
            bannerUrl = currentBanner.getUrl();
            // banner_2 opens the url in AdverActivity, banner_1 and banner_3 open fixed screens,
            // and banner_6 and banner_7 need a login, otherwise registration opens with the int
            // extra 1.
            if (bannerType.equalsIgnoreCase("banner_2")) {
                Bundle bundle = new Bundle();
                bannerUrl = currentBanner.getUrl();
                bundle.putString("adverUrl", bannerUrl);
                startActivity(new Intent(this, AdverActivity.class).putExtras(bundle));
            } else if (bannerType.equalsIgnoreCase("banner_1")) {
                startActivity(new Intent(this, ActionAreaActivity.class));
            } else if (bannerType.equalsIgnoreCase("banner_3")) {
                startActivity(new Intent(this, DiscountActivity.class));
            } else if (bannerType.equalsIgnoreCase("banner_6")) {
                if (userManager.isLoggedIn()) {
                    startActivity(new Intent(this, PopularizeActivity.class));
                } else {
                    com.caldelor.android.utils.ActivityUtils
                            .startWithIntExtra(BookShelfActivity.this, FastRegisActivity.class, 1);
                }
            } else if (bannerType.equalsIgnoreCase("banner_7")) {
                if (userManager.isLoggedIn()) {
                    startActivity(new Intent(this, AccountCenterActivity.class));
                } else {
                    com.caldelor.android.utils.ActivityUtils
                            .startWithIntExtra(BookShelfActivity.this, FastRegisActivity.class, 1);
                }
            } else if (bannerType.equalsIgnoreCase("banner_4")) {
                // Here the url is a book id, so a non-numeric url makes parseInt throw
                // NumberFormatException.
                bannerBookId = Integer.parseInt(bannerUrl);
                com.caldelor.android.utils.ActivityUtils.startWithIntExtra(this, BookInfoActivity.class, bannerBookId);
            } else {
                // url holds "categoryId|categoryName"
                String[] bannerParts = bannerUrl.split("\\|");
                // For example, 12|Fantasy gives category id 12 and the name Fantasy.
                categoryName = bannerParts[1];
                bannerCategoryId = Integer.parseInt(bannerParts[0]);
                Bundle bundle = new Bundle();
                bundle.putString("categoryName", categoryName);
                bundle.putInt("categoryId", bannerCategoryId);
                startActivity(new Intent(this, CategoryShowActivity.class).putExtras(bundle));

            }

        }
    }

    /**
     * File address where the camera writes and the crop writes back; onSaveInstanceState keeps it.
     */
    private Uri cameraUri = null;
    private Handler uiHandler = new BookShelfHandler(this);

    private void startCamera() {

        // A fresh timestamped file is made on every call; request code 2 sends the result on to
        // the crop step.
        cameraUri = createImageUri();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, 2);

    }

    private void pickPicture() {

        // Request code 6 asks the picker for a 150 by 150 square crop returned as data.
        Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT, null);
        getAlbum.setType("image/*");
        getAlbum.putExtra("crop", "true");
        getAlbum.putExtra("aspectX", 1);
        getAlbum.putExtra("aspectY", 1);
        getAlbum.putExtra("outputX", 150);
        getAlbum.putExtra("outputY", 150);
        getAlbum.putExtra("return-data", true);
        startActivityForResult(getAlbum, 6);

    }

    private Uri createImageUri() {

        // Names are timestamps to the second, so two calls in the same second return the same
        // file; the folder is created if it is missing.
        Date nowDate = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        File pictureDirFile = new File(com.caldelor.android.config.AppConfig.iconPathDir);
        if (!pictureDirFile.exists()) {
            pictureDirFile.mkdirs();
        }
        return Uri.fromFile(new File(pictureDirFile, format.format(nowDate) + ".png"));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The SD check comes first, so with no card mounted even a successful result is dropped.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            com.caldelor.android.utils.LogUtil.showToast(this, "没有检测到SD卡");
        } else if (resultCode == RESULT_OK) {
            // selectedBook is the book whose popup started the camera or picker.
            com.caldelor.android.entity.Book book = selectedBook;
            switch (requestCode) {

                case 2:
                    // The camera shot is cropped in place to 320 by 160, the 2:1 ratio cropImage
                    // asks for, with request code 7.
                    if (cameraUri != null) {
                        cropImage(cameraUri, 320, 160, 7);
                    }
                    break;
                case 6:
                    // The album result carries the cropped bitmap in its extras, or, from most
                    // galleries, only the picture's address; it is saved to a new timestamped file.
                    Bundle bundle = data.getExtras();
                    Bitmap bitmap = bundle == null ? null : (Bitmap) bundle.get("data");
                    if (bitmap == null) {
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (bitmap == null) {
                        break;
                    }

                    // A new timestamped file holds the picture, and its path becomes the book's
                    // thumb.
                    String picturePath = createImageUri().getPath();
                    com.caldelor.android.utils.BitmapUtils.putBitmap(picturePath, bitmap);

                    userManager.updateThumb(book.getBookIdValue().intValue(), picturePath);
                    break;
                case 7:
                    // The crop wrote back to cameraUri, so that file's path becomes the thumb.
                    String imagePath = cameraUri.getPath();
                    userManager.updateThumb(book.getBookIdValue().intValue(), imagePath);
                    break;
                default:
                    break;
            }
        } else {
            // Cancelled or failed results only log the request code, the result code and the
            // intent.
            com.caldelor.android.utils.LogUtil.error("BookShelfActivity", "requestCode = " + requestCode);
            com.caldelor.android.utils.LogUtil.error("BookShelfActivity", "resultCode = " + resultCode);
            com.caldelor.android.utils.LogUtil.error("BookShelfActivity", "data = " + data);
        }
    }

    /**
     * The camera and crop apps may outlive this instance, and their results need cameraUri and
     * selectedBook, which the shelf's reload has not brought back yet.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraUri", cameraUri);
        outState.putSerializable("selectedBook", selectedBook);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the two values the later results depend on.
        cameraUri = savedInstanceState.getParcelable("cameraUri");
        selectedBook = (com.caldelor.android.entity.Book) savedInstanceState.getSerializable("selectedBook");
    }

    /**
     * Crops uri in place: output goes back to the same URI, and with return-data false no bitmap
     * travels in the result.
     */
    private void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onStop() {
        // Cleared here so it is true only between onResume and onStop.
        resumed = false;

        // Edit mode is left without a redraw, because the shelf is no longer visible.
        if (editMode) {
            editMode = false;
            fullBarLayout.setVisibility(View.GONE);
            selectedPositions.clear();
            selectedBooks.clear();
        }
        super.onStop();
    }

    final void startBookTask(com.caldelor.android.entity.Book book, long offset, int delayCount) {
        // Runs a BookMergeTask for book at offset, using the shared AppManager instance.
        BookMergeTask task = new BookMergeTask(this, com.caldelor.android.utils.AppManager.getInstance(), book, offset);
        task.execute();
    }

    /**
     * Built once for each instance with the activity and the task executor; the nav button runs
     * it.
     */
    private com.caldelor.android.utils.LoadTask deleteTask = new DeleteBooksTask(this, taskExecutor);

    private boolean resumed;
    List loadedBooks = null;

    final void reloadShelf() {
        // Each call runs a new ShelfReloadTask on the shared executor.
        ShelfReloadTask task = new ShelfReloadTask(this, taskExecutor);
        task.execute();
    }

    /**
     * Inserts currentBook, then reads it back by path to get its database id. Returns false when
     * the row or id is missing or fetchBook throws.
     */
    private boolean prepareBookFile() {
        boolean flag = false;
        com.caldelor.android.utils.LogUtil.log(currentBook + "");
        // The insert comes first, so the id is only known after the row is read back.
        userManager.addBook(currentBook);
        currentBook = userManager.getBookByPath(currentBook.getPath());
        if (currentBook != null && currentBook.getId() != null) {
            com.caldelor.android.utils.LogUtil.log(currentBook + "");
            try {
                // A book counts as ready only when fetchBook returns without throwing.
                ReaderApp.instance.fetchBook(currentBook.getId().intValue());
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    private void downloadBook(com.caldelor.android.entity.Book book) {
        currentBook = book;
        // Checks run in order: SD card, then filestate 0 (refused with a toast), then the network;
        // only then does anything change on disk or in the database.
        if (!com.caldelor.android.utils.StorageUtils.isSdCardMounted()) {
            showToast("SD卡不可用,请检查SD状态");
        } else {
            if (book.getFilestate() == 0) {
                com.caldelor.android.utils.LogUtil.showToast(getApplicationContext(), "暂不支持试读");
            } else {
                boolean isNetWork = NetworkUtils.isNetworkAvailable(getApplicationContext());
                if (!isNetWork) {
                    showToast("无网络连接");
                } else {
                    // Marks the book with isDownover 1 before the old file is deleted.
                    if (book.getIsDownover() == 0) {
                        userManager.updateIsDownover(book.getPath(), 1);
                    }
                    File file = new File(book.getPath());
                    if (file.exists()) {
                        file.delete();
                    }

                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        currentUser = userManager.getUser();

                        // A stored user title goes into the content request; without one, empty
                        // strings are sent.
                        if (currentUser != null && currentUser.getTitle() != null) {
                            downloadTask = new com.caldelor.android.utils.MarketRequest(this, com.caldelor.read.market.params.ParamsMapUtil
                                    .getContentParams(book.getId().intValue(), "", currentUser.getTitle(), ""),
                                    new com.caldelor.read.market.parser.ChapterContentParser());

                        } else {
                            downloadTask = new com.caldelor.android.utils.MarketRequest(this, com.caldelor.read.market.params.ParamsMapUtil
                                    .getContentParams(book.getId().intValue(), "", "", ""),
                                    new com.caldelor.read.market.parser.ChapterContentParser());

                        }

                        // The request starts only after the book row and its id are ready;
                        // otherwise an error toast is shown.
                        if (!prepareBookFile()) {
                            com.caldelor.android.utils.LogUtil.showToast(this, "网络异常或服务器无该书籍");
                        } else {
                            downloadTask.showProgress = false;

                            fetchData(downloadTask, downloadCallback);

                        }

                    } else {
                        Toast.makeText(BookShelfActivity.this, "SD不存在,请检查", Toast.LENGTH_SHORT).show();
                    }
                }

            }

        }
    }

    /**
     * The database row is updated only once the file has its new name, or when the book has no file
     * yet. A file already under the new name is another one's and is kept. File.renameTo reports
     * failure by returning false, so only thrown exceptions reach the catch, which rethrows them
     * unchecked.
     */
    private void renameBook(String bookName, int position, String newPath, String oldPath) {
        if (userManager == null) {
            userManager = new com.caldelor.android.db.dao.BookDao(this);
        }
        File file = null;
        try {
            file = new File(oldPath);
            File target = new File(newPath);
            // Same path: only the row is updated. If the target is free, the row is updated when
            // the old file is missing or the rename succeeds. If the target already exists, or the
            // rename fails, a failure toast is shown.
            if (target.equals(file) || !target.exists() && (!file.exists() || file.renameTo(target))) {
                // position indexes books, so the row updated is that shelf entry's book id.
                userManager.updateNameAndPath(((com.caldelor.android.entity.Book) books.get(position)).getBookIdValue().intValue(), bookName, newPath);
            } else {
                com.caldelor.android.utils.LogUtil.showToast(this, "更改失败哦..");
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.caldelor.android.utils.LogUtil.showToast(this, "更改失败哦..");
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Stores position in selectedIndex, which rename and delete read later, and the book in selectedBook,
     * which cover changes read. The add tile sets the index but opens no popup.
     */
    public void showBookPopup(int position) {
        // Set before the add tile check, so even the add tile leaves selectedIndex pointing at
        // itself.
        selectedIndex = position;
        com.caldelor.android.entity.Book book = (com.caldelor.android.entity.Book) books.get(position);
        if (!book.isSelected()) {
            selectedBook = book;

            // Shown centred over the shelf, then made focusable and updated so the popup takes key
            // input.
            editPopup.showAtLocation((View) findViewById(R.id.ll_bookshelf), Gravity.CENTER_VERTICAL, 0, 0);
            editPopup.setFocusable(true);
            editPopup.update();
            updateBookButton = (FrameLayout) popupView.findViewById(R.id.bt_update_book);
            deleteBookButton = (FrameLayout) popupView.findViewById(R.id.bt_del_book);
            TextView titleTextView = (TextView) popupView.findViewById(R.id.tv_name);
            TextView authorTextView = (TextView) popupView.findViewById(R.id.tv_author);
            TextView formatTextView = (TextView) popupView.findViewById(R.id.tv_style);
            TextView sizeTextView = (TextView) popupView.findViewById(R.id.tv_size);
            LinearLayout shareLayout = (LinearLayout) popupView.findViewById(R.id.btn_share_book);
            // Share is hidden for filestate 0 and wired to onClick for any other filestate.
            if (selectedBook.getFilestate() == 0) {
                shareLayout.setVisibility(View.GONE);
            } else {
                shareLayout.setVisibility(View.VISIBLE);
                shareLayout.setOnClickListener(this);
            }

            ImageButton editButton = (ImageButton) popupView.findViewById(R.id.btn_edit);
            titleTextView.setText(book.getName());
            authorTextView.setText("作者:  "
                    + (book.getAuthor() == null ? getResources().getString(R.string.author) : book.getAuthor()));
            formatTextView.setText("格式:  " + "TXT");
            sizeTextView.setText("大小:  " + Formatter.formatFileSize(this, book.getSize().longValue()));
            popCoverView = (ImageView) popupView.findViewById(R.id.iv_book_pop);
            String icon = book.getThumb();
            // Uses the same built-in cover codes as the shelf tiles, but null shows the default
            // cover and the bitmap loads with no callback, so nothing redraws it later.
            if (icon != null) {
                if(icon.equals("0")){
                	popCoverView.setImageResource(R.drawable.ic_book_cover);
                }else if(icon.equals("1")){
                	popCoverView.setImageResource(R.drawable.ic_book_cover1);
                }else if(icon.equals("2")){
                	popCoverView.setImageResource(R.drawable.ic_book_cover2);
                }else if(icon.equals("3")){
                	popCoverView.setImageResource(R.drawable.ic_book_cover3);
                }else{
                	Bitmap coverBitmap = com.caldelor.android.utils.BitmapUtils.loadBitmap(getCacheDir(), icon, null);
                    popCoverView.setImageBitmap(coverBitmap);
                	
                }
                
            } else {
                popCoverView.setImageResource(R.drawable.ic_book_cover);
            }

            updateBookButton.setOnClickListener(this);
            deleteBookButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            // Asks the list to lay out again after the popup is filled.
            bookListView.requestLayout();
        }
    }

    /**
     * Index into books, not into a row; rename, popup delete and the rename dialog read it.
     */
    private int selectedIndex;
   
}
