/*
 * Lists a book's bookmarks and labels, opens a bookmark's chapter in the reader, and deletes
 * bookmarks after a confirm dialog. It can also split a text file into chapters by scanning for
 * heading lines. initViews takes the book from ReaderApp.instance.userData, clears that slot, and
 * starts bookMarkLoader. The two tab headers switch lists through bookMarkTabActive. jumpToChapter
 * sends chapterBeginPos to the reader's handler as message 2 and closes this screen. parseChapters
 * maps the file, cuts it at each 0x0A byte, decodes each line in the charset EncodingDetector
 * reports, and keeps lines matching a chapter-heading pattern. It stops early once onStop sets
 * parseCancelled.
 */
package com.caldelor.android.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelor.android.adapter.BookMarkListAdapter;
import com.caldelor.android.adapter.LableListAdapter;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.android.entity.Chapter;
import com.caldelor.android.service.EncodingDetector;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LoadTask;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.read.market.model.BookOrder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookMarkActivity extends MyBaseActivity {
    TextView chapterNameView;
    private Button backButton;
    private TextView bookNameView;
    private ListView bookMarkListView;
    private RelativeLayout bookMarkRemindLayout;
    /**
     * Filled by loadBookmarks for the current book. A null or empty result shows the reminder
     * layout.
     */
    List bookMarkItems;
    ListView lableListView;
    List lableItems;
    RelativeLayout lableRemindLayout;
    private TextView lableLogView;
    private TextView bmLogView;
    /**
     * True while the label list is shown. Each header click acts only when it changes the tab, so
     * a second tap on the active header does nothing.
     */
    private Boolean bookMarkTabActive = true;
    BookDao bookMarkManager;
    com.caldelor.read.market.model.Book userInfo;
    LableListAdapter lableAdapter;
    private Dialog deleteDialog = null;
    /**
     * 描述:删除书签和标签的弹出对话框的两个按钮
     * 
     */
    private FrameLayout confirmButtonLayout, cancelButtonLayout;
    /**
     * 描述:当前书籍Id
     * 
     */
    long bookId;
    /**
     * 描述:删除的书签的Id
     * 
     */
    long deleteBookmarkId;
    /**
     * 描述:选中的书签跳转的到的章节的Position 
     * 
     */
    long chapterBeginPos;
    ArrayList bookMarkList;
    List chapterList;
    boolean isStopped;
    Book bookInfo;
    /**
     * Set in onStop and tested before each byte in parseChapters, so a running parse stops at the
     * next step.
     */
    boolean parseCancelled;
    ResultCallback bookMarkCallback;
    Chapter bookMarkRequest;
    protected BookOrder bookInfoCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.layout_bookmark);
    }

    @Override
    protected void initListeners() {
        bmLogView.setOnClickListener(this);
        bookMarkRemindLayout.setOnClickListener(this);
        findViewById(R.id.tv_bookmark_remind).setOnClickListener(this);
        backButton.setOnClickListener(this);
        lableLogView.setOnClickListener(this);
        // progressDialog belongs to the base activity. Cancelling it is reported to this activity
        // through the listener.
        progressDialog.setOnCancelListener(new BookMarkCancelListener(this));

    }

    @Override
    protected void initViews() {
        bookMarkManager = new BookDao(this);
        // The book is handed over through the app singleton, and the slot is cleared at once so a
        // later screen does not pick it up.
        bookInfo = (Book) ReaderApp.instance.userData;
        ReaderApp.instance.userData = null;
        lableRemindLayout = (RelativeLayout) findViewById(R.id.rl_lable_rm);
        bookMarkRemindLayout = (RelativeLayout) findViewById(R.id.rl_bookmark_rm);
        bmLogView = (TextView) findViewById(R.id.bm_log);
        lableLogView = (TextView) findViewById(R.id.lable_log);
        backButton = (Button) findViewById(R.id.back_button);
        bookNameView = (TextView) findViewById(R.id.bookmark_name);
        bookMarkListView = (ListView) findViewById(R.id.lv_bookmark);
        lableListView = (ListView) findViewById(R.id.lv_lable);
        bookNameView.setText(bookInfo.getName());
        // Loads the first list as soon as the views exist.
        bookMarkLoader.execute();

    }

    @Override
    protected void initData() {
        bookMarkCallback = new BookMarkCallback(this);
    }

    @Override
    protected void initExtras() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.lable_log:
                bookMarkRemindLayout.setVisibility(View.GONE);
                if (!bookMarkTabActive) {
                    lableListView.setVisibility(View.VISIBLE);
                    bookMarkLoader.execute();
                    bookMarkListView.setVisibility(View.GONE);
                    bookMarkTabActive = true;

                }
                break;
            case R.id.bm_log:
                if (bookMarkTabActive) {

                    lableRemindLayout = (RelativeLayout) findViewById(R.id.rl_lable_rm);
                    lableRemindLayout.setVisibility(View.GONE);
                    bookMarkListView.setVisibility(View.VISIBLE);
                    loadBookmarks();
                    lableListView.setVisibility(View.GONE);
                    bookMarkTabActive = false;
                }
                break;
            case R.id.tv_bookmark_remind:
                LogUtil.printTrace();
                finish();
                break;
            case R.id.bt_excute:
                // deleteBookmarkId must be set before showDeleteDialog. The list is reloaded
                // afterwards so the removed entry disappears.
                bookMarkManager.deleteBookmark(bookInfo.getBookIdValue().intValue(), deleteBookmarkId);
                Toast.makeText(this, "删除书签成功", Toast.LENGTH_SHORT).show();
                deleteDialog.dismiss();
                loadBookmarks();
                break;
            case R.id.bt_cancel:
                deleteDialog.dismiss();
                break;
        }
    }

    /**
     * Each call inflates a new dialog. Its confirm and cancel buttons route to the bt_excute and
     * bt_cancel cases of onClick.
     */
    final void showDeleteDialog() {
        View view = View.inflate(this, R.layout.dialog_bookmark, null);
        deleteDialog = new Dialog(this, R.style.DelBookMark);
        deleteDialog.setContentView(view);
        deleteDialog.show();
        confirmButtonLayout = (FrameLayout) view.findViewById(R.id.bt_excute);
        cancelButtonLayout = (FrameLayout) view.findViewById(R.id.bt_cancel);
        confirmButtonLayout.setOnClickListener(this);
        cancelButtonLayout.setOnClickListener(this);
    }

    /**
     * 跳转到关联的章节
     */
    final void jumpToChapter() {
        LogUtil.log("章节开始位置" + chapterBeginPos);
        // If no reader handler is registered, nothing is sent and the screen stays open.
        if (ReaderApp.instance.readCallback != null) {
            // The reader's handler receives what-code 2, with the start offset under the key begin
            // in the data bundle.
            Message msg = ReaderApp.instance.readCallback.obtainMessage(2);
            Bundle bundle = new Bundle();
            bundle.putLong("begin", chapterBeginPos);
            msg.setData(bundle);
            ReaderApp.instance.readCallback.sendMessage(msg);
            finish();
        }

    }

    private void loadBookmarks() {
        bookMarkItems = bookMarkManager.getBookmarks(bookInfo.getBookIdValue().intValue());
        // A null or empty result still gets an adapter, which replaces any earlier list, and the
        // reminder is shown.
        if (bookMarkItems == null || bookMarkItems.size() == 0) {

            bookMarkListView.setAdapter(new BookMarkListAdapter(this, bookMarkItems));
            bookMarkRemindLayout.setVisibility(View.VISIBLE);
        } else {
            bookMarkRemindLayout.setVisibility(View.GONE);
            bookMarkListView.setAdapter(new BookMarkListAdapter(this, bookMarkItems));
            // Long-press and tap listeners are attached only when at least one bookmark exists.
            bookMarkListView.setOnItemLongClickListener(new BookMarkLongClickListener(this));
            bookMarkListView.setOnItemClickListener(new BookMarkItemClickListener(this));
        }

    }

    /**
     * 
     * @param filename
     *            文件名
     * @return 章节Chapter的列表
     */
    final ArrayList parseChapters(String filename) throws IOException {
        long time = System.currentTimeMillis();

        // The charset decides both how each line is decoded and which branch below splits it.
        String charset = EncodingDetector.detectEncoding(filename);
        System.out.println(charset);
        // 存放章节
        ArrayList chapters = new ArrayList();
        byte[] readBuffer;
        // 将文件映射到内存

        File file = new File(filename);
        long fileLength = file.length();
        // The mapping stays valid once the file, and with it its channel, is closed.
        RandomAccessFile bookFile = new RandomAccessFile(file, "r");
        MappedByteBuffer map = bookFile.getChannel()
                .map(FileChannel.MapMode.READ_ONLY, 0, fileLength);
        bookFile.close();
        // The buffer size is fileLength cast to int, so the whole file must fit in one int-sized
        // array.
        readBuffer = new byte[(int) fileLength];
        // Numbers the chapters found in the non-UTF-16LE branch, starting at 1.
        int length = 1;
        // The index just before the current line. It starts at -1 so the first line begins at byte
        // 0.
        long tempPos = -1;

        for (int i = 0; i < fileLength && !parseCancelled; i++) {
            readBuffer[i] = map.get(i);
            if (readBuffer[i] == 0x0a) {
                // UTF-16LE (as EncodingDetector names it) has a newline of 0A 00. The
                // copy takes the bytes up to the 0A and appends the 00. For "AB\n" (41 00 42 00 0A
                // 00), at i = 4 with tempPos = -1, temp holds six bytes. tempPos = i + 1 skips the
                // 00, so the next line starts at i + 2. In this branch the index is i + 1, not a
                // running count.
                if (charset.equals("UTF-16LE")) {
                    byte[] temp = new byte[(int) ((i - tempPos) + 1)];
                    System.arraycopy(readBuffer, (int) tempPos + 1, temp, 0, (int) (i - tempPos));
                    temp[(int) ((i - tempPos))] = 0;
                    String line;
                    line = new String(temp, charset);
                    // Matches a line that starts, after an optional 正 or 正文 or spaces, with 第,
                    // then a number in digits or Chinese numerals, then one of 卷回章节部.
                    String pat = "^(正文?|\\s*)\\s*第\\s*[0-9零一二三四五六七八九十百]+\\s*[卷回章节部]+";
                    boolean matches = matchesPattern(pat, line);
                    if (matches) {
                        Chapter chapter = new Chapter();
                        // The byte offset in the file of the heading line's first byte.
                        chapter.setWordStart(Long.valueOf(tempPos + 1));
                        chapter.setSerialNumber(i + 1);
                        chapter.setExist(1);
                        chapter.setChapterName(line);
                        chapters.add(chapter);
                    }
                    tempPos = i + 1;
                } else {
                    // Here the line runs from tempPos + 1 through the 0x0A itself. For "ab\n" at i
                    // = 2 with tempPos = -1, temp holds all three bytes and the next line starts
                    // at 3.
                    byte[] temp = new byte[(int) (i - tempPos)];
                    System.arraycopy(readBuffer, (int) tempPos + 1, temp, 0, (int) (i - tempPos));
                    String line;
                    line = new String(temp, charset);
                    String pat = "^(正文?|\\s*)\\s*第\\s*[0-9零一二三四五六七八九十百]+\\s*[卷回章节部]+";
                    boolean matches = matchesPattern(pat, line);
                    if (matches) {
                        Chapter chapter = new Chapter();
                        chapter.setWordStart(Long.valueOf(tempPos + 1));
                        chapter.setChapterName(line);
                        chapter.setSerialNumber(length++);
                        chapter.setExist(1);
                        chapters.add(chapter);
                    }
                    // tempPos moves to the newline, so the next line begins right after it.
                    tempPos = i;
                }
            }
        }
        // clear only resets the buffer's position and limit, and the mapped bytes are left as they
        // are.
        map.clear();
        LogUtil.log("用时=====" + (System.currentTimeMillis() - time) + "毫秒");

        return chapters;
    }

    private boolean matchesPattern(String pat, String line) {
        Pattern p = Pattern.compile(pat);
        // A byte-order mark at the file's start would hide its first heading.
        Matcher m = p.matcher(line.replace("\uFEFF", ""));
        // Uses find, so the pattern's ^ alone ties the heading to the line start and any text may
        // follow it.
        return m.find();
    }

    @Override
    protected void onStop() {
        // Stops any parse in progress when the screen leaves view. The flag stays set after that.
        parseCancelled = true;
        super.onStop();

    }

    /**
     * Both loaders use the base activity's taskExecutor. Superclass fields are initialised before
     * these field initialisers run at construction, ahead of any init method.
     */
    LoadTask bookMarkLoader = new BookMarkLoadTask(this, taskExecutor);
    final Handler handler = new BookMarkHandler(this);

    LoadTask lableLoader = new LableLoadTask(this, taskExecutor);

    public void startBookMarkTask(Book book, Chapter chapter, long begin) {
        // Opens the given chapter from offset begin in a new task, together with the book and the
        // app manager.
        new BookMarkOpenTask(this, AppManager.getInstance(), chapter, book, begin).execute();
    }
}
