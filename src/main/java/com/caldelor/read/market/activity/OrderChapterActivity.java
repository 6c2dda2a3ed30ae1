/*
 * Lists a book's chapters with checkboxes so the user can choose how many to buy. The selection is
 * a count of leading chapters rather than a set, and the adapter checks the first selectedCount
 * rows. A download click sends a check-order request with that count. placeOrder passes the order,
 * the book and the count to OrderActivity, and hands the chapter list over through
 * ReaderApp.instance.userData. startChapterDownload queues a chapter range directly.
 */
package com.caldelor.read.market.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.android.entity.Chapter;
import com.caldelor.android.entity.DownloadTask;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.download.DownloadManager;
import com.caldelor.read.market.model.BookOrder;
import com.caldelor.read.market.parser.ChapterListParser;
import com.caldelor.read.market.params.ParamsMapUtil;

import java.util.List;

/* 章节订购 */

public class OrderChapterActivity extends MyBaseActivity {
    private FrameLayout downloadLayout;
    CheckBox selectAllBox;
    private ListView chapterList;
    BookDao bookStore;
    private Button backButton;
    private LayoutInflater inflater;
    // 传递来的参数
    Book book;
    BookOrder order;
    /* 选中的章节列表 只要知道总数 */
    int selectedCount = -1;
    TextView dirCountText;
    private String userName;
    Book localBook;
    private ResultCallback downloadCallback;
    ResultCallback loadCallback;
    ChapterAdapter adapter;
    MarketRequest loadTask;
    List chapters = null;
    /**
     * Tracks the select-all checkbox so the next click on it inverts it.
     */
    boolean allChecked;

    /* 跳转进用intent由上个类传递图书参数到这里 */
    @Override
    protected void initLayout() {
        setContentView(R.layout.layout_order_chapter);
        Intent intent = getIntent();
        // Held true until onDestroy clears it.
        ReaderApp.instance.screenLocked = true;
        try {
            book = (Book) intent.getSerializableExtra("book");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        userName = intent.getStringExtra("userName");
    }

    // 注册单击事件
    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            // 返回
            case R.id.btn_chapter_back:
                finish();
                break;
            // 全选框被点击
            case R.id.cb_all:
                // Selecting all needs a loaded list. When chapters is null, the click always
                // clears the selection back to -1, and the adapter then redraws every row.
                if (!allChecked && null != chapters) {
                    allChecked = true;
                    selectAllBox.setChecked(allChecked);
                    selectedCount = chapters.size();
                } else {
                    allChecked = false;
                    selectAllBox.setChecked(allChecked);
                    selectedCount = -1;
                }
                adapter.notifyDataSetChanged();
                break;
            // 下载章节
            case R.id.tv_download_chapter:
                // A request needs at least one selected chapter and a user name. When select-all
                // is on, the count is reset to the full list size first, in case the list changed
                // since it was ticked.
                if (0 < selectedCount) {
                    String userName = this.userName;
                    if (null != userName) {
                        if (selectAllBox.isChecked()) {
                            selectedCount = chapters.size();
                        }
                        MarketRequest task =
                                new MarketRequest(this, ParamsMapUtil.getCheckOrderMoreParams(
                                        selectedCount, userName, book.getId()),
                                        new ChapterDownloadParser());
                        task.setShowProgress(false);
                        fetchData(task, downloadCallback);
                    } else {
                        showToast("账户名为空");
                    }
                } else {
                    showToast("没有选择任何章节");
                }
                break;
            default:
                break;
        }
        // The base class also sees every click after the switch has handled it.
        super.onClick(clickedView);
    }

    /* 带着订单、书本和选中的章节数跳转到下单界面 */
    final void placeOrder() {
        order.setBookName(userName);
        order.setCoverUrl(book.getName());
        order.setBuyType(1);
        Intent intent = new Intent(this, OrderActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("book", book);
        intent.putExtra("isChapterOrder", true);
        // 接下来要向下一个界面传递章节数，只需要知道总数是多少就可以
        intent.putExtra("chapternum", selectedCount);
        // OrderActivity reads this slot in initLayout and clears it; the list is handed over this
        // way rather than as an Intent extra.
        ReaderApp.instance.userData = chapters;
        startActivity(intent);
        this.finish();
    }

    /* 实现了监听 列表监听了 */
    @Override
    protected void initListeners() {
        selectAllBox.setOnClickListener(this);
        backButton.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        chapterList.setOnItemClickListener(new OrderChapterItemClickListener(this));
    }

    /* 初始化View */
    @Override
    protected void initViews() {
        inflater = getLayoutInflater();
        bookStore = new BookDao(this);
        chapterList = findViewById(R.id.lv_chapter);
        dirCountText = findViewById(R.id.tv_dir_count);
        downloadLayout = findViewById(R.id.tv_download_chapter);
        selectAllBox = findViewById(R.id.cb_all);
        backButton = findViewById(R.id.btn_chapter_back);
        adapter = new ChapterAdapter();
        chapterList.setAdapter(adapter);
        // Loading needs the views and the adapter created just above.
        loadChapters();
    }

    /* 显示书名并加载章节列表 */
    private void loadChapters() {
        // Looks up any stored copy of the book, then starts the background load task.
        localBook = bookStore.getBookByBookId(book.getId());

        dirCountText.setText("" + this.book.getName());

        new OrderChapterLoadTask(this, AppManager.getInstance()).execute();
    }

    // 结果回调
    @Override
    protected void initData() {
        loadCallback = new OrderChapterListCallback(this);
        downloadCallback = new OrderChapterBuyCallback(this);
    }

    // 书本id和用户名
    @Override
    protected void initExtras() {
        loadTask =
                new MarketRequest(this, ParamsMapUtil.getChapterParams(book.getId(), userName, ""), new ChapterListParser());
    }

    /* 这个地方实现了下载单章 同时也实现了 章节购买 */
    public void startChapterDownload(Book book, Chapter startPoint, Chapter endPoint) {
        bookStore.addBook(this.book);

        ReaderApp.instance.saveListAsync(chapters, this.book.getId());

        long startWord, endWord;
        if (null != startPoint) {
            startWord = startPoint.getWordStart();
        } else {
            startWord = 0;
        }
        if (null != endPoint) {
            endWord = endPoint.getWordStart();
        } else {
            endWord = 0;
        }

        String url =
                "http://books.example/api.php?m=index&a=dlchapter&id=" + book.getId() + "&begin="
                        + startWord + "&end=" + endWord;
        LogUtil.log("startWord=" + startWord + "endWord=" + endWord);
        LogUtil.log("BookInfoActivty:点击下载,url=" + url);

        DownloadTask downTask = bookStore.getDownloadByUrl(url);
        if (null == downTask) {
            downTask =
                    new DownloadTask(url, 0L, 0L, book.getPath() + ".temp", book);
            downTask.setWordOffset(startWord);
            // 记录整本书籍的上一章进度
            downTask.setLastChapterNum(1);
            downTask.setStartWord(endPoint.getSerialNumber());

            bookStore.addDownload(downTask);
        }
        if (null == ReaderApp.instance.downloadManager) {
            ReaderApp.instance.downloadManager = new DownloadManager(getApplicationContext());
        }

        // The job is queued and the screen closed only when no task with this URL is already in
        // DownloadManager.tasks.
        if (!DownloadManager.tasks.containsKey(url)) {
            ReaderApp.instance.hasUpdate = true;
            ReaderApp.instance.downloadManager.addJob(downTask);

            showToast("该书已自动续订,开始后台下载");
            this.finish();
        }


    }

    @Override
    protected void onDestroy() {
        ReaderApp.instance.screenLocked = false;
        super.onDestroy();
    }

    /**
     * Holds one row's views so recycled rows skip the findViewById lookups.
     */
    class ChapterViewHolder {
        CheckBox checkBox;// 是否选择
        TextView titleText;// 章节
        TextView signText;// vip和试读的区别
    }

    class ChapterAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderChapterActivity.ChapterViewHolder holder;
            if (convertView != null) {
                holder = (OrderChapterActivity.ChapterViewHolder) convertView.getTag();
            } else {
                holder = new OrderChapterActivity.ChapterViewHolder();

                convertView = inflater.inflate(R.layout.listitem_chapter_check, null);
                holder.checkBox = convertView.findViewById(R.id.cb_item);
                holder.titleText = convertView.findViewById(R.id.tv_dirname);
                holder.signText = convertView.findViewById(R.id.tv_chapter_sign);
                convertView.setTag(holder);
            }

            Chapter chapter = (Chapter) chapters.get(position);
            holder.titleText.setText(chapter.getChapterName());
            // Rows are checked by position alone, so the selection is always a leading run of
            // chapters.
            if (position <= (selectedCount - 1)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // A vip value of 0 marks a free trial chapter in grey; any other value shows a red
            // "vip".
            if (0 == chapter.getVip()) {
                holder.signText.setTextColor(getResources().getColor(R.color.font_hint_gay));
                holder.signText.setText("试读");
            } else {
                holder.signText.setTextColor(getResources().getColor(R.color.red));
                holder.signText.setText("vip");
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            if (null != chapters) {
                return chapters.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            // With no list loaded the adapter reports zero rows, so getView is not asked for
            // chapters.
            if (null != chapters) {
                return chapters.size();
            }
            return 0;
        }

    }

}
