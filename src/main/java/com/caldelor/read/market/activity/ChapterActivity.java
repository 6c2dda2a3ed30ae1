/*
 * Lists the chapters of one book and starts chapter downloads. initLayout reads the book, its id
 * and its name from the Intent. initExtras builds the chapter-list request from bookId and filter,
 * initData creates the callbacks, and initViews sends the request only when a network is
 * available. Item clicks go to ChapterItemClickListener. The download helpers read pendingChapter,
 * offset and book, which no method in this class assigns, so they must be set before those helpers
 * run.
 */
package com.caldelor.read.market.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.android.entity.Chapter;
import com.caldelor.android.utils.AppManager;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.model.BookOrder;
import com.caldelor.read.market.model.User;
import com.caldelor.read.market.params.NetworkUtils;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.ChapterListParser;

import java.util.List;

public class ChapterActivity extends MyBaseActivity {
	int bookId;
	BookDao bookStore;
	Chapter pendingChapter;
	Chapter selectedChapter;
	int selectedIndex;
	long offset;
	String filter;
	int pageSize;
	Book book;
	User user;
	BookOrder bookEntry;
	String bookName;
	List chapters = null;
	Handler handler = new ChapterHandler(this);
	private LayoutInflater layoutInflater;
	private MarketRequest chapterLoader;
	private ResultCallback loadCallback;
	private ResultCallback loadErrorCallback;
	private TextView dirCountText;
	private Button backButton;
	private ListView listView;
	
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_chapter);
		Intent intent = getIntent();
		// A missing or wrongly typed extra only prints a stack trace here, leaving book null for
		// later methods.
		try{
			this.book = (Book)intent.getSerializableExtra("book");
		}catch(Exception e){
			e.printStackTrace();
		}
		// The default is the field's current value, 0, so a missing bookID requests chapters for
		// id 0.
		this.bookId = intent.getIntExtra("bookID", this.bookId);
		this.bookName = intent.getStringExtra("bookName");
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_chapter_back:
			finish();
			break;
		}
		
		// The base-class handler runs after the switch for every click, including after finish()
		// on the back button.
		super.onClick(v);
	}

	@Override
	protected void initListeners() {
		this.backButton.setOnClickListener(this);
		this.listView.setOnItemClickListener(new ChapterItemClickListener(this));
	}

	final void downloadCurrentChapter() {
		downloadChapter(this.book, this.pendingChapter, this.offset);
	}

	@Override
	protected void initViews() {
		this.layoutInflater = getLayoutInflater();
		this.bookStore = new BookDao(this);
		this.listView = (ListView)findViewById(R.id.lv_chapter);
		this.dirCountText = (TextView)findViewById(R.id.tv_dir_count);
		this.backButton = (Button)findViewById(R.id.btn_chapter_back);
		loadChapters();
	}

	/**
	 * Without a network only a toast is shown, and no request is sent.
	 */
	private void loadChapters() {
		if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
			fetchData(this.chapterLoader, this.loadCallback);
		}else{
			showToast("无网络连接");
		}
	}

	@Override
	protected void initData() {
		this.loadCallback = new ChapterLoadCallback(this);
		this.loadErrorCallback = new ChapterErrorCallback(this);
	}

	final void startBookTask() {
		new BookTask(this, this.taskExecutor).execute();
	}

	/**
	 * Saves book through BookDao, then reloads it by id so the field holds the stored copy. book
	 * must be non-null and have an id.
	 */
	final void refreshBook() {
		this.bookStore.addBook(this.book);
		this.book = this.bookStore.getBookByBookId(this.book.getId().intValue());
	}

	@Override
	protected void initExtras() {
		// A null filter is replaced with an empty string, so the request parameters never carry
		// null here.
		if (this.filter == null)
	      this.filter = "";
	    this.chapterLoader = new MarketRequest(this, ParamsMapUtil.getChapterParams(this.bookId, this.filter, ""), new ChapterListParser());
		
	}

	final void showChapterList() {
	    // Produces text such as "A:共12章" for a book named "A" with 12 chapters. chapters must
	    // already be filled, or size() throws; a null bookName shows as "null".
	    this.dirCountText.setText(new StringBuilder(String.valueOf(this.bookName)).append(":共").append(this.chapters.size()).append("章").toString());
	    this.listView.setAdapter(new ChapterListAdapter(this));
	}
	
	/**
	 * Each call starts a new ChapterDownloadTask with the shared AppManager instance, the chapter,
	 * the book and the offset.
	 */
	public void downloadChapter(Book book, Chapter chapter, long offset)
	{
		new ChapterDownloadTask(this, AppManager.getInstance(), chapter, book, offset).execute();
	}
	
	class ChapterViewHolder
	{
		TextView countView;
		TextView titleView;
		
		ChapterViewHolder() {}
	}
}
