/*
 * Shows the purchase confirmation for a whole book or a run of chapters and, once paid, queues the
 * download. initLayout reads the book, the order and the chapter-order flag from the Intent. For
 * chapter orders it also takes the chapter list that OrderChapterActivity left in
 * ReaderApp.instance.userData. initExtras and initData build freshTask and its callbacks, which
 * initViews needs, so they must run before it; initListeners needs the views that initViews finds.
 * A confirm click goes through submitOrder, which either sends the pay request or calls
 * startDownload directly; startDownload records the book and queues a whole-book or chapter
 * download.
 */
package com.caldelor.read.market.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.android.entity.Chapter;
import com.caldelor.android.entity.DownloadTask;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.download.DownloadManager;
import com.caldelor.read.market.model.BookOrder;
import com.caldelor.read.market.parser.StateParser;
import com.caldelor.read.market.parser.CheckOrderParser;
import com.caldelor.read.market.params.NetworkUtils;
import com.caldelor.read.market.params.ParamsMapUtil;

import java.io.File;
import java.util.List;

/**
 * <pre>
 * 说明:
 *     购买图书界面
 * </pre>
 */
public class OrderActivity extends MyBaseActivity {

    /**
     * Account name taken from order.getBookName(); OrderChapterActivity.placeOrder stores the user
     * name in that field, and it is sent with the recharge and pay requests.
     */
    private String userName;
    /**
     * Value of the "chapternum" extra, which OrderChapterActivity fills with its selected-chapter
     * count; it is sent with the chapter pay request and, clamped, picks startChapter.
     */
    private int chapterNum;
    Book book;
    // 订单实例
    BookOrder order;

    private Chapter startChapter;
    private Chapter endChapter;
    /**
     * Chapter list handed over through ReaderApp.instance.userData; it stays null for whole-book
     * orders, which is what startDownload checks before saving or fetching chapters.
     */
    private List chapters;

    private BookDao bookDao;

    private CheckBox subscriptionBox;
    /**
     * Tracks the auto-renew checkbox; the pay request reads subscriptionBox.isChecked() rather
     * than this flag.
     */
    private boolean subscribed;
    private int couponCount;
    // 是否单章节购买判断
    private boolean isChapterOrder;
    private int endIndex;

    // 当前币值
    int ownedAmount;
    // 列表中数据 包括账号 书名 购买类型 价格等
    private TextView accountText, bookNameText, typeText, priceText;
    private RelativeLayout sureLayout;
    private FrameLayout rechargeLayout, freshLayout, sureHuiLayout, popSoftLayout, sureOtherLayout;
    private Button backButton;
    TextView infoText;
    TextView countText;
    TextView sureText1;
    TextView sureText2;
    private TextView rechargeText1;
    private TextView rechargeText2;
    private MarketRequest freshTask;
    private ResultCallback freshCallback;
    private ResultCallback sureCallback;
    /**
     * Set by refreshChapterView when currentAmount is below the purchase price.
     */
    protected boolean needRecharge;

    @Override
    protected void initLayout() {
        try {
            // Held true while this screen exists; onDestroy clears it.
            ReaderApp.instance.screenLocked = true;
            Intent intent = getIntent();

            book = (Book) intent.getSerializableExtra("book");
            isChapterOrder = intent.getBooleanExtra("isChapterOrder", false);
            order = (BookOrder) intent.getSerializableExtra("order");
            // 获得用户的阅币或者阅读卷
            // 如果是合作书籍则是阅读卷
            if (null != book && book.getIsCooperate() == 1) {
                ownedAmount = order.getChapterIndexVolume();
                // 非合作书籍则是阅币
            } else {
                ownedAmount = order.getBookId();
            }
            // Only chapter orders use the chapter layout and the subscription checkbox.
            // subscriptionBox stays null otherwise, which is why initListeners and submitOrder
            // touch it only under isChapterOrder.
            if (isChapterOrder) {

                @SuppressWarnings("rawtypes")
                List chapters = (List) ReaderApp.instance.userData;

                this.chapters = chapters;
                setContentView(R.layout.layout_order_sure_charpter);
                chapterNum = intent.getIntExtra("chapternum", 0);
                // The index from order.getPrice() is clamped to the last chapter. For example,
                // with 10 chapters and a value of 15 it becomes 9. An empty list gives -1, get
                // throws, and the catch below handles it.
                int chapterIndex = order.getPrice();
                if (chapterIndex >= chapters.size()) {
                    chapterIndex = chapters.size() - 1;
                }
                endChapter = (Chapter) this.chapters.get(chapterIndex);
                // endIndex is the selected count clamped the same way. With 10 chapters and 12
                // selected it is 9; that chapter becomes startChapter, whose word start later ends
                // the download range.
                endIndex = chapterNum;
                if (endIndex >= this.chapters.size()) {
                    endIndex = this.chapters.size() - 1;
                }
                startChapter = (Chapter) this.chapters.get(endIndex);
                subscriptionBox = (CheckBox) findViewById(R.id.cb_subscription);
            } else {
                setContentView(R.layout.layout_order_sure);
            }
            userName = order.getBookName();

        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.log("不是章节下载");
        }
        // Clears the hand-off slot whether or not reading succeeded, so a later screen never picks
        // up this chapter list.
        ReaderApp.instance.userData = null;
        bookDao = new BookDao(getApplicationContext());

    }

    @Override
    protected void initListeners() {
        if (isChapterOrder) {
            subscriptionBox.setOnClickListener(this);
        }
        backButton.setOnClickListener(this);
        freshLayout.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
        sureHuiLayout.setOnClickListener(this);
        popSoftLayout.setOnClickListener(this);
        sureOtherLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View clickedView) {
        // The pay requests run with their results going to the callbacks, not back through this
        // method. Both confirm buttons lead to the same submitOrder; only the visible one depends
        // on whether the book is cooperative.
        switch (clickedView.getId()) {
            // 返回
            case R.id.btn_order_back:
                finish();
                break;
            // 刷新金额
            case R.id.tv_order_fresh:
                fetchData(freshTask, freshCallback);
                break;
            // 充值
            case R.id.tv_order_recharge: {
                Intent intent = new Intent(this, ChargeModeActivity.class);
                intent.putExtra("username", userName);
                intent.putExtra("charge_resource", "order");
                startActivity(intent);
                break;
            }
            // 确认下单(阅币类)
            case R.id.fl_order_sure_hui:
                submitOrder();
                break;
            // 推广软件
            case R.id.fl_popSoft:

                ActivityUtils.start(this, PopularizeActivity.class);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_default);
                finish();
                break;
            // 确认下单（阅读卷类）
            case R.id.fl_order_sure_other:
                submitOrder();
                break;
            // 自动续订
            case R.id.cb_subscription:
                // Flips the flag and mirrors it onto the checkbox, keeping the two in step for the
                // isChecked() read in submitOrder.
                if (subscribed) {
                    subscribed = false;
                    subscriptionBox.setChecked(subscribed);
                } else {
                    subscribed = true;
                    subscriptionBox.setChecked(subscribed);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the network first, then the balance. For example, 50 owned against a purchase type of
     * 80 sends the user to ChargeModeActivity and closes this screen. Otherwise it builds the
     * chapter or whole-book pay request.
     */
    private void submitOrder() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ReaderApp.instance.offlineMode = true;
            if (ownedAmount < order.getPurchaseType()) {
                Intent intent = new Intent(OrderActivity.this, ChargeModeActivity.class);
                intent.putExtra("charge_resource", "order");

                intent.putExtra("username", order.getBookName());
                OrderActivity.this.startActivity(intent);
                OrderActivity.this.finish();
            } else {
                MarketRequest task;
                // The chapter request also carries the coupon count, the selected chapter count
                // and the auto-renew choice; the whole-book request only needs the user, the book
                // and the price.
                if(isChapterOrder){
                    task =
                            new MarketRequest(this, ParamsMapUtil.getPayOrderMoreParams(book.getIsCooperate(), userName,
                                    book.getId(), order.getPurchaseType(), couponCount, chapterNum,
                                    subscriptionBox.isChecked()), new StateParser());
                }else{
                    task =
                            new MarketRequest(this, ParamsMapUtil.getPaymentDownloadParams(userName,
                                    book.getId(), order.getPurchaseType()), new StateParser());
                }
                        
                task.setShowProgress(false);
                // A request is sent only for an unpaid order with a non-negative purchase type. An
                // order already paid skips payment and goes straight to startDownload, which the
                // UI labels as a re-download.
                if ((0 <= order.getPurchaseType()) && !order.isPaid()) {
                    fetchData(task, sureCallback);
                } else {
                    startDownload();
                }
            }
        } else {
            showToast("请先连接网络");
        }
    }

    /* 下单完成之后 数据库记录 返回书本 */
    final void startDownload() {
        Book localBook;

        File file = new File(book.getPath());
        // When a file already exists at the book's path and the stored record for that path has a
        // null id, that record is deleted by its other key before addBook writes the new one.
        if (file.exists()) {
            localBook = bookDao.getBookByPath(book.getPath());
            if (localBook != null) {
                if (localBook.getId() == null) {
                    bookDao.deleteBook(localBook.getBookIdValue());
                }
            }
        }

        bookDao.addBook(book);
        // Reloads the book from the database so the queued task refers to the stored row; a null
        // result makes the whole-book branch report that the book cannot be downloaded.
        localBook = bookDao.getBookByBookId(book.getId());
        ReaderApp.instance.vipUser = true;
        if (null != chapters) {
            ReaderApp.instance.saveListAsync(chapters, book.getId());
        }

        if (isChapterOrder) {

            // The latest stored chapter is passed as the first chapter argument; the range end
            // comes from startChapter.
            Chapter latestChapter = bookDao.getLatestChapter(book);
            startChapterDownload(localBook, latestChapter, startChapter);
        } else {
            bookDao.updateIsBuy(book.getId(), 1);
            StringBuilder downloadUrl = new StringBuilder("http://books.example/api.php?s=/index/download/");
            String url = downloadUrl.append("id/").append(book.getId()).toString();
            LogUtil.log("OrderActivity:点击下载,url=" + url);
            // A URL already in the download queue only gets a toast and closes the screen, so the
            // same book is not queued twice.
            if (bookDao.isDownloading(url)) {
                showToast("已在下载队列");
                this.finish();
            } else {
                // The shared DownloadManager is created on first use here; startChapterDownload
                // and OrderChapterActivity do the same.
                if (null == ReaderApp.instance.downloadManager) {
                    ReaderApp.instance.downloadManager = new DownloadManager(getApplicationContext());
                }

                if (null != localBook) {

                    // Without a chapter list the book's chapters are fetched first. If that
                    // throws, the method returns with a toast and the screen stays open.
                    if (null == chapters) {
                        try {
                            ReaderApp.instance.fetchBook(book.getId());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showToast("该书无法获取章节目录,无法下载");
                            return;
                        }
                    }
                    // A download record is created only when none exists for the URL, then read
                    // back so the queued job is the stored one.
                    if (null == bookDao.getDownloadByUrl(url)) {
                        DownloadTask newTask = new DownloadTask(url, localBook.getSize(), 0L, localBook.getPath(), localBook);
                        bookDao.addDownload(newTask);
                    }

                    DownloadTask startDownTask = bookDao.getDownloadByUrl(url);
                    LogUtil.log("startDownTask=" + startDownTask);
                    ReaderApp.instance.readingMode = true;
                    ReaderApp.instance.downloadManager.addJob(startDownTask);
                    // The toast depends on whether this was a re-download of an already paid
                    // order.
                    if (order.isPaid()) {
                        showToast("开始重新下载");
                    } else {
                        showToast("购买成功,开始下载");

                    }
                    this.finish();
                } else {
                    showToast("sorry,该书暂无法下载");
                    this.finish();
                }
            }

        }
    }

    /* 初始化View */
    @Override
    protected void initViews() {
        bookNameText = findViewById(R.id.tv_order_bookname);
        sureLayout = findViewById(R.id.rl_order_sure);
        sureOtherLayout = findViewById(R.id.fl_order_sure_other);
        accountText = findViewById(R.id.tv_account);
        popSoftLayout = findViewById(R.id.fl_popSoft);
        countText = findViewById(R.id.tv_count);
        typeText = findViewById(R.id.tv_order_type);
        priceText = findViewById(R.id.tv_order_price);
        freshLayout = findViewById(R.id.tv_order_fresh);
        rechargeLayout = findViewById(R.id.tv_order_recharge);
        sureText1 = findViewById(R.id.tv_order_sure_hui);
        sureText2 = findViewById(R.id.tv_order_sure_hui_one);
        sureHuiLayout = findViewById(R.id.fl_order_sure_hui);
        backButton = findViewById(R.id.btn_order_back);
        infoText = findViewById(R.id.tv_order_info);
        rechargeText1 = findViewById(R.id.tv_sure_order1);
        rechargeText2 = findViewById(R.id.tv_sure_order2);
        if (!isChapterOrder) {
            fetchData(freshTask, freshCallback);
        } else {
            refreshChapterView();
        }
    }

    @Override
    protected void initData() {
        freshCallback = new OrderInfoCallback(this);
        sureCallback = new OrderStatusCallback(this);
    }

    @Override
    protected void initExtras() {
        // The balance check uses the account held in order.getBookName(), the book id, and zero
        // with an empty string for the remaining parameters.
        freshTask =
                new MarketRequest(this, ParamsMapUtil.getCheckOrderParams(
                        order.getBookName(), book.getId(), 0, ""), new CheckOrderParser());
        freshTask.setShowProgress(false);
    }

    /* 刷新View */
    final void refreshView() {
        accountText.setText(order.getBookName());
        if (order.getBookId() < 0) {

        }
        bookNameText.setText(order.getCoverUrl());
        typeText.setText(order.getOrderType());
        if (1 == book.getIsCooperate()) {
            infoText.setText("阅币");
            countText.setText(order.getBookId() + "");
            priceText.setText(book.getFee() + " 阅币");
            sureLayout.setVisibility(View.GONE);
            sureOtherLayout.setVisibility(View.VISIBLE);
        } else {
            sureLayout.setVisibility(View.VISIBLE);
            sureOtherLayout.setVisibility(View.GONE);
            infoText.setText("币");
            countText.setText(order.getBookId() + "");
            priceText.setText(book.getFee() + " 币");
        }
        // The paid state runs last, so its labels replace the price and button texts set above.
        if (order.isPaid()) {
            sureText1.setText("重新下载");
            sureText2.setText("重新下载");
            priceText.setText("已购买过");
        }
    }

    /**
     * Balance shown on the chapter order, compared with the purchase price to choose the button
     * labels.
     */
    int currentAmount;
    int pendingCount;

    /**
     * Same as refreshView, but the price comes from order.getPurchaseType(). For example, a
     * balance of 30 against a price of 50 sets needRecharge and labels both buttons "立即充值"; a
     * balance of 50 or more labels the first button "确认订单".
     */
    private void refreshChapterView() {
        accountText.setText(order.getBookName());
        if (order.getBookId() < 0) {

        }
        bookNameText.setText(order.getCoverUrl());
        typeText.setText(order.getOrderType());
        if (1 == book.getIsCooperate()) {
            sureLayout.setVisibility(View.GONE);
            sureOtherLayout.setVisibility(View.VISIBLE);
            infoText.setText("阅币");
            countText.setText(order.getChapterIndexVolume() + "");
            currentAmount = order.getChapterIndexVolume();
            priceText.setText(order.getPurchaseType() + " 阅币");
            // 立即充值
            if (order.getChapterIndexVolume() < order.getPurchaseType()) {
                rechargeText1.setText("立即充值");
                rechargeText2.setText("立即充值");
            }
        } else {
            sureLayout.setVisibility(View.VISIBLE);
            sureOtherLayout.setVisibility(View.GONE);
            infoText.setText("币");
            countText.setText(order.getBookId() + "");
            currentAmount = order.getBookId();
            priceText.setText(order.getPurchaseType() + " 币");
        }
        if (currentAmount < order.getPurchaseType()) {
            needRecharge = true;
            sureText1.setText("立即充值");
            sureText2.setText("立即充值");
        } else {
            needRecharge = false;
            sureText1.setText("确认订单");
            sureText1.setFocusable(true);
        }

        if (order.isPaid()) {
            sureText1.setText("重新下载");
            sureText2.setText("重新下载");
            priceText.setText("已购买过");
        }
    }

    /* 开始下载单章 包含了单章节下载与下单成功之后下载 */
    public void startChapterDownload(Book book, Chapter chapter1, Chapter chapter2) {
        long endWord = (chapter2 != null) ? chapter2.getWordStart() : 0L;
        String url =
                "http://books.example/api.php?m=index&a=dlchapter&id=" + book.getId() + "&begin=0&end=" + endWord;
        LogUtil.log("startWord=0endWord=" + endWord);
        LogUtil.log("BookInfoActivty:点击下载,url=" + url);

        // A stored task for the same URL is reused. A new one starts at word offset 0 and is not
        // written to the database here.
        DownloadTask downTask = bookDao.getDownloadByUrl(url);
        if (null == downTask) {
            downTask =
                    new DownloadTask(url, 0L, 0L, book.getPath() + ".temp", book);
            downTask.setWordOffset(0L);
            // 记录整本书籍的上一章进度
            downTask.setLastChapterNum(1);
            // Start is one below chapter2's serial number, never below 1. Serial 5 gives 4, and
            // serial 1 or a null chapter gives 1.
            if (chapter2 == null || (chapter2.getSerialNumber() - 1) < 1) {
                downTask.setStartWord(1);
            } else {
                downTask.setStartWord(chapter2.getSerialNumber() - 1);
            }
        }

        if (null == ReaderApp.instance.downloadManager) {
            ReaderApp.instance.downloadManager = new DownloadManager(getApplicationContext());
        }

        // The job is added, and the screen closed, only when the URL is not already in
        // DownloadManager.tasks; otherwise the screen stays open without a message.
        if (!DownloadManager.tasks.containsKey(url)) {
            ReaderApp.instance.hasUpdate = true;
            ReaderApp.instance.downloadManager.addJob(downTask);

            ReaderApp.instance.readingMode = true;
            showToast("购买成功,开始下载");
            this.finish();
        }


    }

    @Override
    protected void onDestroy() {
        // Releases the lock set in initLayout.
        ReaderApp.instance.screenLocked = false;
        super.onDestroy();
    }

}
