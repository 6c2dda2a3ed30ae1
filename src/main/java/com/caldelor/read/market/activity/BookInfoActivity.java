/*
 * Shows a market book's detail screen and turns its buttons into catalogue, purchase, trial-read,
 * comment and recommendation navigation. The screen id comes in as the int extra "data". A detail
 * request built from it is sent once the views are found, and bindBookInfo, which fills book and
 * the four recommendation rows, only works once book and recommendBooks have been filled. onClick
 * ignores every tap until bindBookInfo has set dataLoaded. The trial-read path either opens a copy
 * already on storage in ReadActivity through the shared ReaderApp.instance.userData, or stores the
 * book locally and starts a chapter-content request. onDestroy clears that shared field.
 */
package com.caldelor.read.market.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.activity.ReadActivity;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.android.entity.Chapter;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.android.utils.BitmapUtils;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.android.utils.StorageUtils;
import com.caldelor.read.market.model.BookOrder;
import com.caldelor.read.market.model.User;
import com.caldelor.read.market.params.NetworkUtils;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.BookDetailParser;
import com.caldelor.read.market.parser.ChapterContentParser;

import java.io.File;
import java.util.List;

public class BookInfoActivity extends MyBaseActivity {
	ImageView moreTwoBit, moreThreeBit, moreFourBit;
	private View three, four, two, one;
	private LayoutInflater inflater;
	BookDao dataManager;
	/**
	 * Set true part way through bindBookInfo, after the main book fields and before the
	 * recommendation rows, and never reset; it gates all of onClick.
	 */
	boolean dataLoaded;
	private Button backBtn;
	/**
	 * Never assigned in this class, so it keeps its default of 0; both purchase paths write it
	 * into the book's size before handing the book on.
	 */
	long timestamp;
	private ImageView moreThreeImageCooper;
	private ImageView moreFourImageCooper;
	private FrameLayout downloadLayout;
	private FrameLayout catalogLayout;
	ImageView imgBit;
	private FrameLayout readTryLayout;
	private TextView tvAuthor, tvFee, tvBookName, tvSize, tvDetail, tvFee_cur;
	/**
	 * Built fresh on each purchase click from the current user and book, and passed only to
	 * OrderActivity.
	 */
	private BookOrder orderInfo = null;
	private User user;
	private ImageView imgBackground;
	/**
	 * Copy of the book name taken in bindBookInfo; it becomes the title part of the BookOrder
	 * built on purchase.
	 */
	private String tempname;
	private MarketRequest infoRequest;
	private TextView tvIntroThree, tvIntroFour;
	private TextView tvAuthorThree, tvAuthorFour;
	private int bookId;
	private TextView tvStatusThree, tvStatusFore;
	private TextView tvTwo, tvStatusTwo;
	private ImageView moreTwoImageCooper;
	private TextView tvThree, tvAuthorOne;
	private TextView tvStatusOne, tvIntoOne;
	private TextView tvAuthorTwo, tvOne;
	private MyBaseActivity.ResultCallback loadCallback;
	private ImageView imgHotRead;
	/**
	 * Raw list read by index and cast to Book; bindBookInfo and the four recommendation clicks
	 * need at least four entries.
	 */
	List recommendBooks;
	private ImageView moreOneImageCooper;
	private MyBaseActivity.ResultCallback downloadCallback;
	/**
	 * Not read or written anywhere in this class.
	 */
	Chapter trialChapter;
	private TextView tvStatusInfo, tvFeeInfo, tvCommentCount;
	private RelativeLayout rl_comment;
	private MarketRequest readRequest;
	ImageView imgOneBit;
	/**
	 * Set when CommentActivity is opened and never cleared, so from then on every onRestart
	 * refetches the book details.
	 */
	private boolean commentOpened;

	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_bookinfo);
		// A missing extra yields id 0, and both the detail request and the local database calls
		// are then made for id 0.
		bookId = getIntent().getIntExtra("data", 0);
	}

	@Override
	protected void initViews() {
		inflater = getLayoutInflater();
		dataManager = new BookDao(BookInfoActivity.this);
		downloadLayout = (FrameLayout) findViewById(R.id.fl_xz);
		catalogLayout = (FrameLayout) findViewById(R.id.fl_ml);
		readTryLayout = (FrameLayout) findViewById(R.id.fl_read);
		backBtn = (Button) findViewById(R.id.btn_bookinfo_back);
		imgBit = (ImageView) findViewById(R.id.iv_bookinfo);
		imgBackground = (ImageView) findViewById(R.id.iv_bookinfo_bai);
		tvAuthor = (TextView) findViewById(R.id.tv_info_author);
		tvBookName = (TextView) findViewById(R.id.tv_info_bookname);
		imgHotRead = (ImageView) findViewById(R.id.iv_hot_detail);
		rl_comment = (RelativeLayout) findViewById(R.id.rl_comment_id);
		tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
		tvFee = (TextView) findViewById(R.id.tv_info_fee_info);
		tvFee_cur = (TextView) findViewById(R.id.tv_info_fee_cur);

		tvSize = (TextView) findViewById(R.id.tv_info_size);
		tvStatusInfo = (TextView) findViewById(R.id.tv_info_status_info);
		tvDetail = (TextView) findViewById(R.id.tv_detail);
		one = findViewById(R.id.bookinfo_more_one);
		one.setBackgroundResource(R.drawable.bg_transpenit_item);
		two = findViewById(R.id.bookinfo_more_two);
		three = findViewById(R.id.bookinfo_more_three);
		three.setBackgroundResource(R.drawable.bg_transpenit_item);
		four = findViewById(R.id.bookinfo_more_fore);

		imgOneBit = (ImageView) one.findViewById(R.id.iv_bookinfo_book);
		tvOne = (TextView) one.findViewById(R.id.tv_book_bookname);
		tvStatusOne = (TextView) one.findViewById(R.id.tv_status);
		tvIntoOne = (TextView) one.findViewById(R.id.tv_content);
		tvAuthorOne = (TextView) one.findViewById(R.id.tv_author);
		moreOneImageCooper = (ImageView) one.findViewById(R.id.iv_isCooper);

		moreTwoBit = (ImageView) two.findViewById(R.id.iv_bookinfo_book);
		tvTwo = (TextView) two.findViewById(R.id.tv_book_bookname);
		tvStatusTwo = (TextView) two.findViewById(R.id.tv_status);
		tvIntroTwo = (TextView) two.findViewById(R.id.tv_content);
		tvAuthorTwo = (TextView) two.findViewById(R.id.tv_author);
		moreTwoImageCooper = (ImageView) two.findViewById(R.id.iv_isCooper);

		moreThreeBit = (ImageView) three.findViewById(R.id.iv_bookinfo_book);
		tvThree = (TextView) three.findViewById(R.id.tv_book_bookname);
		tvStatusThree = (TextView) three.findViewById(R.id.tv_status);
		tvIntroThree = (TextView) three.findViewById(R.id.tv_content);
		tvAuthorThree = (TextView) three.findViewById(R.id.tv_author);
		moreThreeImageCooper = (ImageView) three
				.findViewById(R.id.iv_isCooper);

		moreFourBit = (ImageView) four.findViewById(R.id.iv_bookinfo_book);
		tvFour = (TextView) four.findViewById(R.id.tv_book_bookname);
		tvStatusFore = (TextView) four.findViewById(R.id.tv_status);
		tvIntroFour = (TextView) four.findViewById(R.id.tv_content);
		tvAuthorFour = (TextView) four.findViewById(R.id.tv_author);
		moreFourImageCooper = (ImageView) four.findViewById(R.id.iv_isCooper);
		// infoRequest and loadCallback are read here, so initExtras and initData must already have
		// run, otherwise null is passed to fetchData.
		fetchData(infoRequest, loadCallback);
	}

	@Override
	public void onClick(View v) {
		// Every click, the back button included, is ignored until bindBookInfo has set dataLoaded.
		// Until then book and recommendBooks may not be filled.
		if (dataLoaded) {
			switch (v.getId()) {
			case R.id.btn_bookinfo_back:
				finish();
				break;
			case R.id.fl_ml:
				// A filestate of 0 blocks the catalogue, download, trial-read and comment actions
				// alike, each with its own toast.
				if (book.getFilestate() == 0) {
					LogUtil.showToast(getApplicationContext(), "暂无目录");
					break;
				}
				if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					user = dataManager.getUser();
					Intent chapter = new Intent(BookInfoActivity.this,
							ChapterActivity.class);
					chapter.putExtra("book", book);
					chapter.putExtra("bookID", book.getId());
					chapter.putExtra("bookName", book.getName());

					startActivity(chapter);
				} else {
					showToast("无网络连接");
				}
				break;
			case R.id.fl_xz:

				if (!StorageUtils.isSdCardMounted()) {
					showToast("SD卡不可用,请检查SD状态");
					// Returns instead of breaking; both leave onClick at once, because no code
					// follows the switch.
					return;
				}
				if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					showToast("无网络连接");
					break;
				}
				if (!dataManager.isLoggedIn()) {
					// Users who are not logged in go to the quick-registration screen with int
					// extra 1 instead of the order screens.
					ActivityUtils.startWithIntExtra(BookInfoActivity.this,
							FastRegisActivity.class, 1);
				} else {
					if (book.getFilestate() == 0) {
						LogUtil.showToast(getApplicationContext(), "暂不支持下载");
						break;
					}
					user = dataManager.getUser();
					orderInfo = new BookOrder(user.getUserName(),
							user.getPageCount(), tempname, 0,
							book.getLastReadPos());
					// Free books are flagged as bought in the local database before any order
					// screen opens.
					if (book.getFee() == 0) {
						dataManager.updateIsBuy(bookId, 1);
					}

					// buyType 0 is a whole-book order on OrderActivity; any other value goes to
					// per-chapter ordering on OrderChapterActivity.
					if (book.getBuyType() == 0) {
						Intent intent = new Intent(BookInfoActivity.this,
								OrderActivity.class);
						book.setSize(timestamp);
						intent.putExtra("order", orderInfo);
						intent.putExtra("isChapterOrder", false);
						// When bindBookInfo found a discount, the fee is overwritten with the
						// current price held in lastReadPos. With fee 30 and lastReadPos 20,
						// OrderActivity gets fee 20. This mutates the held book, so later clicks
						// see fee equal to lastReadPos.
						if (priceDiffers) {
							int a = book.getLastReadPos();
							book.setFee(a);
						}

						intent.putExtra("book", book);
						startActivity(intent);
					} else {
						Intent intent = new Intent(BookInfoActivity.this,
								OrderChapterActivity.class);
						intent.putExtra("userName", user.getUserName());
						book.setSize(timestamp);
						intent.putExtra("book", book);
						startActivity(intent);
					}
				}
				break;
			case R.id.fl_read:
				if (!StorageUtils.isSdCardMounted()) {
					showToast("SD卡不可用,请检查SD状态");
					return;
				}
				if (book.getFilestate() == 0) {
					LogUtil.showToast(getApplicationContext(), "暂不支持试读");
					break;
				} else {
					if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
						showToast("无网络连接");
						break;
					}
					user = dataManager.getUser();
					Book tempBook = dataManager.getBookByBookId(bookId);
					if (book.getFee() == 0) {
						dataManager.updateIsBuy(bookId, 1);
					}
					LogUtil.log("试读:" + tempBook);
					// A local copy counts only when the database has the book and chapter 1 is
					// marked downloaded, and the file at book's path still exists. Otherwise
					// control falls through to fetching content.
					if (tempBook != null
							&& dataManager.isChapterDownloaded(1, bookId)) {
						LogUtil.log("试读:" + tempBook);
						final File file = new File(book.getPath());
						if (file.exists()) {
							// Resets the stored reading position to 0 with the file's current
							// length. The row is then read back by path into the app-wide
							// userData, which ReadActivity is opened after and which onDestroy
							// clears.
							dataManager.updateProgress(file.getPath(), 0,
									file.length());
							ReaderApp.instance.userData = dataManager
									.getBookByPath(book.getPath());
							ActivityUtils.start(this, ReadActivity.class);
							return;
						}
					}
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						user = dataManager.getUser();
						// With a logged-in user the content request carries the user name;
						// otherwise every string argument is empty.
						if (user != null && user.getUserName() != null) {
							readRequest = new MarketRequest(this, ParamsMapUtil
									.getContentParams(bookId, "", user
											.getUserName(), ""),
									new ChapterContentParser());
							// Set on both branches, so fetching trial content shows no progress
							// dialog.
							readRequest.showProgress = false;
						} else {
							readRequest = new MarketRequest(this, ParamsMapUtil
									.getContentParams(bookId, "", "", ""),
									new ChapterContentParser());
							readRequest.showProgress = false;
						}
						// The book must be stored and read back with a database id before content
						// is fetched. prepareLocalBook also replaces book with that stored row,
						// which downloadCallback will then see.
						if (prepareLocalBook()) {
							fetchData(readRequest, downloadCallback);
						} else {
							LogUtil.showToast(BookInfoActivity.this, "网络异常或服务器无该书籍");
							break;
						}
					} else {
						Toast.makeText(this, "SD不存在,请检查", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				break;
			case R.id.rl_comment_id:
				if (book.getFilestate() == 0) {
					LogUtil.showToast(getApplicationContext(), "暂无此书");
					break;
				}
				if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					if (!dataManager.isLoggedIn()) {
						ActivityUtils.startWithIntExtra(BookInfoActivity.this,
								FastRegisActivity.class, 1);
					} else {
						// Flags a refresh on return so the comment count shown here can follow
						// what CommentActivity changed.
						commentOpened = true;
						Intent intent = new Intent(BookInfoActivity.this,
								CommentActivity.class);
						intent.putExtra("bookID", book.getId());
						intent.putExtra("commentCount", book.getComment());
						startActivity(intent);
					}
				} else {
					showToast("无网络连接");
				}
				break;
			case R.id.bookinfo_more_one:
				// Recommendations are taken from the first four entries. recommendBooks must hold
				// at least four books, or subList throws IndexOutOfBoundsException.
				ActivityUtils.startWithIntExtra(this, BookInfoActivity.class,
						((Book) recommendBooks
								.subList(0, 4).get(0)).getId().intValue());
				finish();
				break;
			case R.id.bookinfo_more_two:
				ActivityUtils.startWithIntExtra(this, BookInfoActivity.class,
						((Book) recommendBooks
								.subList(0, 4).get(1)).getId().intValue());
				finish();

				break;
			case R.id.bookinfo_more_three:
				ActivityUtils.startWithIntExtra(this, BookInfoActivity.class,
						((Book) recommendBooks
								.subList(0, 4).get(2)).getId().intValue());
				finish();
				break;
			case R.id.bookinfo_more_fore:
				ActivityUtils.startWithIntExtra(this, BookInfoActivity.class,
						((Book) recommendBooks
								.subList(0, 4).get(3)).getId().intValue());

				finish();
				break;
			}
		}
	}

	/**
	 * Fills the views from book and the first four entries of recommendBooks, so both must be set
	 * and the list must hold at least four books. A null cover bitmap shows the placeholder image.
	 */
	final void bindBookInfo() {
		// Each loadBitmap call gets its own callback object per image view. What it returns right
		// away is shown, and a null result shows the placeholder.
		Bitmap temp = BitmapUtils.loadBitmap(getCacheDir(),
				book.getThumb(), new BookCoverImageCallback(this));
		if (temp != null) {
			imgBit.setImageBitmap(temp);
		} else {
			imgBit.setImageResource(R.drawable.iv_book_sc);
		}
		tvAuthor.setText("作者 : " + book.getAuthor());
		tempname = book.getName();
		tvBookName.setText(tempname);
		if (book.getStatus() == 1) {
			tvStatusInfo.setText("完结");
		} else {
			tvStatusInfo.setText("连载中...");
		}
		// Cooperating books show prices in one currency label and add the hot-read badge. Only
		// they get a "free" label for fee 0; other books fall through to the price display even
		// when the fee is 0.
		if (book.getIsCooperate() == 1) {
			if (book.getFee() == 0) {
				tvFee.setText("免费");
			} else {

				if (book.getBuyType() == 1) {
					tvFee.setText("1阅币/千字");
				} else {
					// lastReadPos is read here as the current selling price. When it equals fee a
					// single price is shown; otherwise fee is struck through in the normal fee
					// colour and lastReadPos is shown beside it. For example, fee 30 with
					// lastReadPos 20 shows a struck "30" and "20", and sets priceDiffers.
					if (book.getFee() == book.getLastReadPos()) {
						tvFee.setText((book.getFee()) + " 阅币");
					} else {
						// original price struck through, discounted price beside it
						tvFee.getPaint().setFlags(
								Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
						tvFee.setTextColor(getResources().getColor(R.color.fee_normal));
						tvFee.setText((book.getFee()) + " 阅币");
						tvFee_cur.setText((book.getLastReadPos()) + " 阅币");
						priceDiffers = true;
					}
				}
			}
			imgHotRead.setVisibility(View.VISIBLE);
		} else {
			// Same price rules as above, but with the shorter currency label and no free case.
			if (book.getBuyType() == 1) {
				tvFee.setText("1币/千字");
			} else {
				if (book.getFee() == book.getLastReadPos()) {
					tvFee.setText((book.getFee()) + " 币");
				} else {
					tvFee.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					tvFee.setTextColor(getResources().getColor(R.color.fee_normal));
					tvFee.setText((book.getFee()) + " 币");
					tvFee_cur.setText((book.getLastReadPos()) + " 币");
					priceDiffers = true;
				}
			}

		}
		tvSize.setText("大小 : " + StorageUtils.formatSize(book.getSize()));
		tvDetail.setText("      " + book.getIntro());
		tvCommentCount.setText(book.getComment() + "");
		// Clicks are enabled here, before the recommendation rows are bound. If recommendBooks has
		// fewer than four entries, the exception below leaves dataLoaded true and the progress
		// dialog still showing.
		dataLoaded = true;
		tvOne.setText(((Book) recommendBooks.get(0))
				.getName());
		if (((Book) recommendBooks.get(0)).getStatus()
				.intValue() == 1) {
			tvStatusOne.setText("完结");
		} else {
			tvStatusOne.setText("连载中...");
		}
		tvIntoOne
				.setText(((Book) recommendBooks.get(0))
						.getIntro());
		tvAuthorOne.setText(((Book) recommendBooks
				.get(0)).getAuthor());
		if (((Book) recommendBooks.get(0))
				.getIsCooperate().intValue() == 1) {
			moreOneImageCooper.setVisibility(View.VISIBLE);
		} else {
			moreOneImageCooper.setVisibility(View.GONE);
		}
		temp = BitmapUtils.loadBitmap(getCacheDir(),
				((Book) recommendBooks.get(0))
						.getThumb(), new BookThumbImageCallback(this));
		if (temp != null) {
			imgOneBit.setImageBitmap(temp);
		} else {
			imgOneBit.setImageResource(R.drawable.iv_book_sc);
		}
		// Rows two to four repeat row one's binding for indexes 1, 2 and 3: name, finished or
		// serialising status, intro, author, cooperation badge, and cover with its own callback.
		tvTwo.setText(((Book) recommendBooks.get(1))
				.getName());
		if (((Book) recommendBooks.get(1)).getStatus()
				.intValue() == 1) {
			tvStatusTwo.setText("完结");
		} else {
			tvStatusTwo.setText("连载中...");
		}
		tvIntroTwo
				.setText(((Book) recommendBooks.get(1))
						.getIntro());
		tvAuthorTwo.setText(((Book) recommendBooks
				.get(1)).getAuthor());
		if (((Book) recommendBooks.get(1))
				.getIsCooperate().intValue() == 1) {
			moreTwoImageCooper.setVisibility(View.VISIBLE);
		} else {
			moreTwoImageCooper.setVisibility(View.GONE);
		}
		temp = BitmapUtils.loadBitmap(getCacheDir(),
				((Book) recommendBooks.get(1))
						.getThumb(), new BookThumbTwoImageCallback(this));
		if (temp != null) {
			moreTwoBit.setImageBitmap(temp);
		} else {
			moreTwoBit.setImageResource(R.drawable.iv_book_sc);
		}
		tvThree
				.setText(((Book) recommendBooks.get(2))
						.getName());
		if (((Book) recommendBooks.get(2)).getStatus()
				.intValue() == 1) {
			tvStatusThree.setText("完结");
		} else {
			tvStatusThree.setText("连载中...");
		}
		tvIntroThree
				.setText(((Book) recommendBooks.get(2))
						.getIntro());
		tvAuthorThree.setText(((Book) recommendBooks
				.get(2)).getAuthor());
		if (((Book) recommendBooks.get(2))
				.getIsCooperate().intValue() == 1) {
			moreThreeImageCooper.setVisibility(View.VISIBLE);
		} else {
			moreThreeImageCooper.setVisibility(View.GONE);
		}
		temp = BitmapUtils.loadBitmap(getCacheDir(),
				((Book) recommendBooks.get(2))
						.getThumb(), new BookThumbThreeImageCallback(this));
		if (temp != null) {
			moreThreeBit.setImageBitmap(temp);
		} else {
			moreThreeBit.setImageResource(R.drawable.iv_book_sc);
		}
		tvFour.setText(((Book) recommendBooks.get(3))
				.getName());
		tvAuthorFour.setText(((Book) recommendBooks
				.get(3)).getAuthor());
		if (((Book) recommendBooks.get(3))
				.getIsCooperate().intValue() == 1) {
			moreFourImageCooper.setVisibility(View.VISIBLE);
		} else {
			moreFourImageCooper.setVisibility(View.GONE);
		}
		if (((Book) recommendBooks.get(3)).getStatus()
				.intValue() == 1) {
			tvStatusFore.setText("完结");
		} else {
			tvStatusFore.setText("连载中...");
		}
		tvIntroFour
				.setText(((Book) recommendBooks.get(3))
						.getIntro());
		temp = BitmapUtils.loadBitmap(getCacheDir(),
				((Book) recommendBooks.get(3))
						.getThumb(), new BookThumbFourImageCallback(this));
		if (temp != null) {
			moreFourBit.setImageBitmap(temp);
		} else {
			moreFourBit.setImageResource(R.drawable.iv_book_sc);
		}

		// The progress dialog is hidden and the white cover over the layout removed only after
		// every row has been bound.
		hideProgress();
		imgBackground.setVisibility(View.GONE);
	}

	@Override
	protected void initListeners() {
		downloadLayout.setOnClickListener(this);
		catalogLayout.setOnClickListener(this);
		readTryLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		rl_comment.setOnClickListener(this);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		// progressDialog must already exist when listeners are attached.
		progressDialog.setOnDismissListener(new BookInfoDismissListener(this));
	}

	@Override
	protected void initData() {
		// Both callbacks are created here and only used later: loadCallback for the detail
		// request, downloadCallback for trial-read content.
		loadCallback = new BookInfoLoadCallback(this);
		downloadCallback = new BookChapterLoadCallback(this);
	}

	final void loadRecommendations() {
		// Not called anywhere in this class; it runs a ChapterWriteTask on the shared
		// taskExecutor.
		ChapterWriteTask task = new ChapterWriteTask(this, taskExecutor);
		task.execute();
	}

	/**
	 * Set only by bindBookInfo when the shown and current prices differ, and read when a
	 * whole-book order is started.
	 */
	private boolean priceDiffers = false;
	private TextView tvFour, tvIntroTwo;
	/**
	 * Null until the detail request delivers it; every onClick branch except back dereferences it,
	 * so dataLoaded must be true first.
	 */
	Book book = null;

	/**
	 * Stores book, then replaces it with the row read back by its path, which carries the database
	 * id. If no row with a book id matches, book stays as it was and false is returned. An
	 * exception from fetchBook is printed and also yields false.
	 */
	final boolean prepareLocalBook() {
		boolean isSuccessed = false;
		LogUtil.log(book + "");
		// The row is added and then looked up by path, because the id check below relies on the
		// stored copy rather than on the object passed in.
		dataManager.addBook(book);
		Book stored = dataManager.getBookByPath(book.getPath());
		if (stored != null && stored.getId() != null) {
			book = stored;
			LogUtil.log(book + "");
			try {
				// fetchBook uses the screen's bookId, not the stored row's id; any exception is
				// printed and reported as false.
				ReaderApp.instance.fetchBook(bookId);
				isSuccessed = true;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return isSuccessed;
	}

	@Override
	protected void onDestroy() {
		// Drops the book handed to ReadActivity so the app-wide field does not outlive this
		// screen.
		ReaderApp.instance.userData = null;
		super.onDestroy();
	}

	@Override
	protected void initExtras() {

		LogUtil.log("BookInfoActivity:initRequestVo:" + bookId);
		// The detail request is built once and reused by onRestart after a comment visit.
		infoRequest = new MarketRequest(this, ParamsMapUtil.getBookShowParams(
				bookId, 4, ""), new BookDetailParser());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		if (commentOpened) {
			fetchData(infoRequest, loadCallback);
			// Writes the count from the book held at this moment, so it shows the refetched value
			// only if the callback has already replaced book by then.
			tvCommentCount.setText(book.getComment() + "");
		}
		super.onRestart();
	}

}
