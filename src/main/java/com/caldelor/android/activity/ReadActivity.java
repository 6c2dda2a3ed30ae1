/*
 * Shows a text book full screen and lets the reader page through it, jump by percent, bookmark
 * pages, change font, brightness and background, and fetch or buy further chapters. initLayout
 * opens the book from the launching intent or from ReaderApp.instance.userData, measures the
 * screen, and builds the bitmaps, renderer, popups and style grid. initViews then picks page,
 * scroll or plain mode from preferences and draws the first page. Every redraw goes through
 * pageRenderer, which paints into frontCanvas and backCanvas; their bitmaps go to pageView in mode
 * 1, or to the two ScrollPageView children of pageFlipper otherwise. readPosition is shared by
 * menus, bookmarks, MessageHandler jumps and onPause, which saves it to bookDb; next-chapter
 * requests report back through onOrderSuccess and onChapterOrderSuccess.
 */
package com.caldelor.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.sharesdk.framework.ShareSDK;

import com.caldelor.android.config.AppConfig;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.android.entity.Bookmark;
import com.caldelor.android.entity.Chapter;
import com.caldelor.android.entity.DisplaySettings;
import com.caldelor.android.service.BookPageFactory;
import com.caldelor.android.service.EncodingDetector;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.android.utils.DensityUtils;
import com.caldelor.android.utils.DeviceUtils;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.android.utils.ShareHelper;
import com.caldelor.android.view.PageView;
import com.caldelor.android.view.ScrollPageView;
import com.caldelor.read.market.activity.CommentActivity;
import com.caldelor.read.market.activity.FastRegisActivity;
import com.caldelor.read.market.activity.OrderActivity;
import com.caldelor.read.market.activity.OrderChapterActivity;
import com.caldelor.read.market.adapter.ThemeAdapter;
import com.caldelor.read.market.download.DownloadManager;
import com.caldelor.read.market.model.BookOrder;
import com.caldelor.read.market.params.NetworkUtils;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.ChapterContentParser;
import com.caldelor.read.market.parser.CheckOrderParser;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 阅读器
 * 
 * @see GestureDetector.OnGestureListener
 * @see SeekBar.OnSeekBarChangeListener
 * 
 */
public class ReadActivity extends MyBaseActivity implements GestureDetector.OnGestureListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Push animations used only when readMode is 2, set on pageFlipper in onFling; they are loaded
	 * in initAnimations together with the up and down pairs declared at the end of the class.
	 */
	private Animation slideOutLeft;
	private Animation slideInRight;
	private Animation slideInLeft;
	private Animation slideOutRight;
	private Button                fontAddButton;
	private Button                fontSubButton;
	/**
	 * Current window brightness, in the window's 0 to 1 scale. restoreBrightness and the
	 * brightness seek bar keep it equal to windowParams.screenBrightness and to the "brightness"
	 * preference.
	 */
	private float                 originalBrightness;
	/**
	 * Offset of the current page as read in setupSkipPanel. It is divided by the file length there
	 * to show the percentage.
	 */
	private long bookOffset;
	/**
	 * Offset in the file where the shown page begins. It is refreshed from
	 * pageRenderer.getBeginPosition after most page moves, set by the skip controls and
	 * MessageHandler, and written to bookDb in onPause.
	 */
	long readPosition;
	private String bookEncoding;
	private TextView              signText;
	/**
	 * 1 means no bookmark exists at readPosition, so the mark button adds one; 0 means one exists,
	 * so the button deletes it. showMenu and the skip controls re-derive it from
	 * bookDb.getBookmark.
	 */
	private int                   bookmarkState    = 1;
	private ImageButton           bookmarkButton;
	private View                  skipView;
	private TextView              progressText;
	public DisplayMetrics         displayMetrics;
	public int                    screenHeight;
	public int                    screenWidth;
	private WindowManager.LayoutParams windowParams;

	/**
	 * Pages through the book file: it holds the begin and current offsets, the font size and
	 * colours, and draw paints the page into a canvas and returns the progress text.
	 */
	BookPageFactory pageRenderer;
	PageView                      pageView;
	ScrollPageView                leftScrollView;
	ScrollPageView                rightScrollView;
	ViewFlipper                   pageFlipper;
	private GestureDetector       gestureDetector;

	BookDao bookDb;

	protected Chapter chapterInfo;
	String bookPath;
	long                          totalLength;
	private SeekBar               skipSeekBar;
	private SeekBar               lightSeekBar;

	Handler                       messageHandler   = new ReadActivityHandler(this);

	int                      pageHeight;
	private String bookTitle;
	/**
	 * Font size in pixels. initLayout sets it to 18dp converted to pixels; a non-zero "fontsize"
	 * preference replaces it when the book is opened, and the font buttons step it by one.
	 */
	int                      fontSize         = 0;

	private Bitmap                decodedBitmap;

	String pageContent            = "";

	/**
	 * Two full-screen bitmaps, with backCanvas and frontCanvas drawing into them. They are what
	 * pageView and the scroll views show, so every render must target one of these canvases before
	 * the views are invalidated.
	 */
	Bitmap                        backBitmap;
	Bitmap                        frontBitmap;
	Canvas                        frontCanvas;
	Canvas                        backCanvas;
	/**
	 * Panel the menu bar last asked for: 1 is the skip panel, 2 the effect panel, 3 the pattern
	 * panel. It is passed to showPopupMenu.
	 */
	private int                   menuMode         = 0;

	/**
	 * Index given to the previous showPopupMenu call. A repeat of the same non-zero index toggles
	 * the panel instead of reopening it.
	 */
	private int                   lastMenuMode     = 0;

	private View                  effectView;

	private GridView              styleGrid;
	private ThemeAdapter styleAdapter;

	/**
	 * One entry per entry of styleDrawables, in the same order. The mode is the drawable id and
	 * the enabled flag marks the selected background for ThemeAdapter.
	 */
	private List<DisplaySettings> styleItems = new ArrayList<DisplaySettings>();

	/**
	 * Background choices, in grid order. Index 2 is the default background when no "bgflag" is
	 * stored, and index 1 is drawn with gray text instead of black.
	 */
	private int[]                 styleDrawables   = { R.drawable.ic_style_one, R.drawable.ic_style_two,
			R.drawable.ic_style_three, R.drawable.ic_style_fore, R.drawable.ic_style_five };

	int                      pendingAction    = 0;
	RelativeLayout                rootLayout;
	RelativeLayout                signLayout;
	private PopupWindow           skipWindow;
	private PopupWindow           effectWindow;
	private View                  toolView;
	private PopupWindow           toolWindow;
	private ImageView             skipNextButton;
	private ImageView             skipPrevButton;
	private RelativeLayout        skipLayout;
	private RelativeLayout        effectLayout;
	private RelativeLayout        labelLayout;
	private RelativeLayout        moreLayout;
	private View                  patternView;
	private PopupWindow           patternWindow;
	boolean               autoLoadPending  = true;
	private View                  menuView;
	boolean                skipShowing      = false;
	private int                   progressValue;
	private ImageButton           flipButton;
	private ImageButton           scrollButton;
	private ImageButton           noneButton;
	RelativeLayout                readLayout;
	PopupWindow           menuWindow;
	/**
	 * True while the bottom menu popup is shown. onKeyDown, toggleMenu and the rl_read_sign click
	 * keep it in step with menuWindow and with the fullscreen window flags.
	 */
	Boolean                       menuVisible      = false;
	boolean                  menuShowing;

	boolean chapterLocked;
	/**
	 * 1 is page turning with pageView, 2 is scrolling with pageFlipper animations, and 3 uses
	 * pageFlipper without animation. loadReadMode sets it from the "readstate" preference.
	 */
	int readMode         = 1;
	int firstChapterLoads = 0;

	protected boolean readerReady;
	private boolean openedFromIntent;

	private TextView              menuTitle;
	private ImageButton           backButton;

	private ImageView             commentButton;

	private ImageView             shareButton;

	private com.caldelor.read.market.model.Book currentUser;

	private BookOrder chapterOrder;

	private ResultCallback onOrderSuccess;

	private ResultCallback onChapterOrderSuccess;

	int pageMaxLines;

	Book currentBook;
	Chapter currentChapter;

	/**
	 * 消息处理
	 * 
	 */
	public final class MessageHandler extends Handler {
		/**
		 * Applies a jump to a byte offset sent in the "begin" extra. what 0 moves the renderer and
		 * redraws. what 1 does the same and then falls through into 2, which reopens the book at
		 * that offset. Any other value is ignored.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Bundle b = msg.getData();
					readPosition = b.getLong("begin");
					pageRenderer.setBeginPosition(readPosition);
					pageRenderer.setCurrentPosition(readPosition);
					refreshPageView();
					break;
				case 1:
					Bundle b1 = msg.getData();
					readPosition = b1.getLong("begin");
					pageRenderer.setBeginPosition(readPosition);
					pageRenderer.setCurrentPosition(readPosition);
					refreshPageView();
					// 不跳出，继续执行重新加载
				case 2:
					readPosition = msg.getData().getLong("begin");
					LogUtil.log();
					reloadBook();
					break;
			}
		}
	}

	/**
	 * 关闭阅读器
	 */
	@Override
	protected void onDestroy() {
		// reloadBook sets this flag to true, so it is cleared here before the activity goes away.
		ReaderApp.instance.autoRotate = false;
		super.onDestroy();
	}

	/**
	 * 返回键处理关闭屏幕菜单
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the menu open, Back closes every popup, returns to plain fullscreen and redraws the
		// page. Otherwise a book opened from another app goes to the bookshelf, and any other book
		// just finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuVisible) {
				hideMenus();
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				menuVisible = false;
				menuWindow.dismiss();
				refreshPages();
			} else if (openedFromIntent) {
				ActivityUtils.startAndFinish(ReadActivity.this, BookShelfActivity.class);
			} else {
				// Finish the current activity
				finish();
			}
		}

		// The menu key shows or hides the same menu that a tap on the sign area opens.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleMenu();
		}

		// The method returns true for every key, including ones it does not handle.
		return true;
	}

	@Override
	protected void initListeners() {
		// pageRenderer is created only after openBook succeeds, so when the book could not be
		// opened no listeners are attached.
		if (pageRenderer == null) return;
		this.progressDialog.setOnCancelListener(new NoopCancelListener(this));
		pageView.setOnTouchListener(new ReadPageTouchListener(ReadActivity.this));
		leftScrollView.setOnTouchListener(new ReadScrollTouchListener(ReadActivity.this));
		rightScrollView.setOnTouchListener(new ReadTapTouchListener(ReadActivity.this));

		// The renderer reports reading progress to ChapterAutoLoadListener, which is where the
		// automatic loading of following chapters is triggered.
		pageRenderer.setProgressListener(new ChapterAutoLoadListener(ReadActivity.this));
	}

	@Override
	protected void initExtras() {
	}
	/**
	 * 初始化各控件
	 * 
	 */
	@Override
	protected void initLayout() {
		// Clears the shared screenLocked flag. checkPaidChapter only opens the order screens while
		// this flag is false.
		ReaderApp.instance.screenLocked = false;

		ShareSDK.initSDK(ReadActivity.this);
		exitEnabled = false;
		// bookDb must exist before openBook, because parseIntentBook and openBook both query it.
		bookDb = new BookDao(ReadActivity.this);
		gestureDetector = new GestureDetector(this);
		// When the book cannot be opened, the activity shows a toast and finishes without building
		// any views. Later hooks such as initListeners therefore see a null pageRenderer.
		if (!openBook()) {
			showToast("文件不存在");
			finish();
		} else {
			// Publishing this handler in ReaderApp.instance lets other screens send jump or reload
			// messages to this reader.
			ReaderApp.instance.readCallback = new MessageHandler();

			// 去掉窗口背景
			getWindow().setBackgroundDrawable(null);
			// 设置全屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// 获取屏幕尺寸
			initScreenMetrics();

			// 初始化或恢复屏幕亮度值
			windowParams = getWindow().getAttributes();

			// The window's own brightness is kept first, so that restoreBrightness can store it as
			// the initial preference when none has been saved yet.
			originalBrightness = windowParams.screenBrightness;
			restoreBrightness();

			// 加载阅读器布局
			setContentView(R.layout.layout_read);

			rootLayout = (RelativeLayout) findViewById(R.id.rl);

			signLayout = (RelativeLayout) findViewById(R.id.rl_read_sign);

			signLayout.setOnClickListener(this);

			// initRenderers reads AppConfig.screenWidth and screenHeight, so initScreenMetrics
			// above must run first.
			this.initRenderers();

			fontSize = DensityUtils.dipToPx(this, 18);
			pageHeight =  AppConfig.screenHeight;
			pageFlipper.addView(leftScrollView);
			pageFlipper.addView(rightScrollView);
			// 菜单初始化
			initPopupWindows();
			initAnimations();
			setupStyleGrid();
			// When filestate is 0, the comment and share icons in the menu are hidden. When it is
			// 1, the book id is kept for the chapter content requests and for CommentActivity.
			if (currentBook.getFilestate() == 0) {
				commentButton = (ImageView) menuView.findViewById(R.id.iv_comment_read);
				shareButton = (ImageView) menuView.findViewById(R.id.iv_fx_read);
				commentButton.setVisibility(View.GONE);
				shareButton.setVisibility(View.GONE);
			}
			if (currentBook.getFilestate() == 1) {
				bookId = currentBook.getId();
			}
		}
	}

	public int bookId;

	/**
	 * Returns true only when a book path was found, its encoding was detected, bookDb has a record
	 * for that path and the file exists. An encoding detection error is rethrown as a
	 * RuntimeException rather than returning false.
	 */
	private boolean openBook() {
		boolean needOpen = false;
		// Runs first, so that a file opened from another app is stored in bookDb and put into
		// userData before userData is read.
		parseIntentBook();
		currentBook = (Book) ReaderApp.instance.userData;
		if (currentBook != null && currentBook.getPath() != null) {
			bookPath = currentBook.getPath();
			try {
				bookEncoding = EncodingDetector.detectEncoding(bookPath);
			} catch (Exception e1) {
				e1.printStackTrace();
				throw new RuntimeException(e1);
			}
			// currentBook is replaced by the database record for the path, so all later fields
			// come from bookDb rather than from the object passed in.
			currentBook = bookDb.getBookByPath(bookPath);
			if (currentBook != null && (new File(currentBook.getPath())).exists()) {
				bookTitle = currentBook.getName();
				needOpen = true;
			}
		}
		return needOpen;
	}

	/**
	 * 处理外部应用打开的文件
	 */
	private void parseIntentBook() {
		// Only a launch carrying a data Uri is handled here. It marks the book as opened from
		// another app, so that Back later returns to the bookshelf.
		Uri uri = getIntent().getData();
		if (uri != null) {
			openedFromIntent = true;
			String fullPath = uri.getPath();
			int lastSlash = fullPath.lastIndexOf("/");
			String fileName = fullPath.substring(lastSlash + 1);
			// The name is cut at the first dot. For example, "/sdcard/books/story.part1.txt" gives
			// the file name "story.part1.txt", the dot at index 5, and the book name "story". A
			// name with no dot is used whole.
			int ext = fileName.indexOf(".");
			String bookName = ext >= 0 ? fileName.substring(0, ext) : fileName;
			File f = new File(fullPath);
			Long fileSize = f.length();
			Book userBook = new Book(bookName, fullPath, fileSize);
			bookDb.addBook(userBook); // 写入数据库缓存
			// The book is re-read by path so that userData holds the database record and not the
			// unsaved Book built above.
			ReaderApp.instance.userData = bookDb.getBookByPath(fullPath);
		}

	}

	@Override
	protected void initData() {
		this.onOrderSuccess = new OrderSuccessCallback(this);
		this.onChapterOrderSuccess = new ChapterOrderSuccessCallback(this);
	}

	@Override
	protected void initViews() {
		// Any failure while choosing the mode or opening the book, including the RuntimeExceptions
		// thrown by loadBookParams, closes the reader.
		try {
			this.setupReadMode();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * 初始化渲染对象
	 * 
	 */
	private void initRenderers() {
		// Decodes a background drawable and stretches it to the screen. backBitmap is then made
		// from frontBitmap at the same size, so both start with the same picture.
		this.frontBitmap = BitmapFactory.decodeStream(getResources().openRawResource(
				R.drawable.ic_style_three));

		this.frontBitmap = Bitmap.createScaledBitmap(this.frontBitmap,  AppConfig.screenWidth,  AppConfig.screenHeight, false);
		this.backBitmap = Bitmap.createScaledBitmap(this.frontBitmap,  AppConfig.screenWidth,  AppConfig.screenHeight, false);
		this.frontCanvas = new Canvas(this.frontBitmap);
		this.backCanvas = new Canvas(this.backBitmap);

		// PageView is created even when a scroll mode is used, since showMenu and popups in mode 1
		// anchor to it.
		this.pageView = new PageView(this,  AppConfig.screenWidth,  AppConfig.screenHeight);

		pageRenderer = new BookPageFactory( AppConfig.screenWidth,  AppConfig.screenHeight,
				DensityUtils.dipToPx(this, 18), DensityUtils.dipToPx(this, 8), bookEncoding);

		// A software layer is used for PageView when DeviceUtils.getSdkVersion() returns more than 10.
		if (DeviceUtils.getSdkVersion() > 10) {
			pageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		this.leftScrollView = new ScrollPageView(this);
		this.rightScrollView = new ScrollPageView(this);

		this.pageFlipper = new ViewFlipper(this);

		if (ReaderApp.instance.downloadManager == null)
			ReaderApp.instance.downloadManager = new DownloadManager(getApplicationContext());

		// The listener is replaced each time the reader is built, so download events from the
		// shared DownloadManager reach this activity.
		ReaderApp.instance.downloadManager.setListener(new ChapterDownloadListener(this));
	}

	/**
	 * 加载指定章节
	 * 
	 * @param chapter
	 */
	void loadChapter(final Chapter chapter) {
		// The chapter is loaded by ChapterLoadTask on the activity's taskExecutor, not on the
		// calling thread.
		new ChapterLoadTask(this, this.taskExecutor, chapter).execute();
	}

	/**
	 * 获取屏幕尺寸
	 */
	private void initScreenMetrics() {
		// Stores the display size both here and in AppConfig. initRenderers, loadStyleBitmap and
		// showMenu read the AppConfig copy.
		this.displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
		this.screenWidth = this.displayMetrics.widthPixels;
		this.screenHeight = this.displayMetrics.heightPixels;
		 AppConfig.screenWidth = this.screenWidth;
		 AppConfig.screenHeight = this.screenHeight;
	}

	/**
	 * Requests the content of currentChapter for bookId, sending the user's title when one is
	 * stored and an empty string otherwise. tryLoadNextChapter must have set currentChapter
	 * beforehand, and the parsed result is handled by onOrderSuccess.
	 */
	final void orderChapter() {
		this.currentUser = bookDb.getUser();
		MarketRequest task = null;
		if (currentUser != null && currentUser.getTitle() != null)
			task = new MarketRequest(this, ParamsMapUtil.getContentParams(bookId,
					this.currentChapter.getChapterId() + "", currentUser.getTitle(), ""),
					new ChapterContentParser());
		else
			task = new MarketRequest(this, ParamsMapUtil.getContentParams(bookId,
					this.currentChapter.getChapterId() + "", "", ""), new ChapterContentParser());
		// The progress flag is set both through the setter and on the public field.
		task.setShowProgress(false);
		task.showProgress = false;// 隐藏进度条
		fetchData(task, onOrderSuccess);
	}

	/**
	 * 初始化动画实例
	 */
	private void initAnimations() {
		this.slideInLeft = AnimationUtils.loadAnimation(this, R.anim.scroll_push_left_in);
		this.slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.scroll_push_left_out);
		this.slideInRight = AnimationUtils.loadAnimation(this, R.anim.scroll_push_right_in);
		this.slideOutRight = AnimationUtils.loadAnimation(this, R.anim.scroll_push_right_out);
		this.slideInUp = AnimationUtils.loadAnimation(this, R.anim.scroll_push_up_in);
		this.slideOutUp = AnimationUtils.loadAnimation(this, R.anim.scroll_push_up_out);
		this.slideInDown = AnimationUtils.loadAnimation(this, R.anim.scroll_push_down_in);
		this.slideOutDown = AnimationUtils.loadAnimation(this, R.anim.scroll_push_down_out);
	}

	/**
	 * 恢复之前的阅读模式
	 * 
	 * @return
	 */
	final int loadReadMode() {
		// An empty or "pageturn" value selects mode 1, "scrollturn" mode 2 and "lrnone" mode 3.
		// Any other string leaves readMode as it was, which is 1 on a new activity.
		String currentReadMode = this.prefs.getString("readstate", "");

		if (currentReadMode.equals("pageturn") || currentReadMode.equals("")) {
			this.readMode = 1;
		} else if (currentReadMode.equals("scrollturn")) {
			this.readMode = 2;
		} else if (currentReadMode.equals("lrnone")) {
			this.readMode = 3;
		}
		return this.readMode;
	}

	/**
	 * 设置阅读模式
	 */
	private void setupReadMode() {
		// Reading only starts while external storage is mounted; otherwise the activity finishes.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			loadReadMode();
			switch (this.readMode) {
				case 1:
					this.readLayout = (RelativeLayout) findViewById(R.id.readlayout);
					// Only mode 1 checks that the layout was found. Modes 2 and 3 add pageFlipper
					// directly.
					if (this.readLayout != null) {

						this.readLayout.addView(pageView);
						loadBookParams();

						pageRenderer.draw(this.frontCanvas);
						pageView.setBitmaps(frontBitmap, backBitmap);
					} else {
						this.finish();
					}
					break;
				case 2:
					this.readLayout = (RelativeLayout) findViewById(R.id.readlayout);
					this.readLayout.addView(pageFlipper);
					loadBookParams();

					// In the scroll modes the first page is painted into backCanvas and passed to
					// both scroll views, with the left one also holding frontBitmap.
					pageRenderer.draw(this.backCanvas);
					leftScrollView.setPageBitmaps(frontBitmap, backBitmap);
					rightScrollView.setBackBitmap(backBitmap);
					break;
				case 3:
					this.readLayout = (RelativeLayout) findViewById(R.id.readlayout);
					this.readLayout.addView(pageFlipper);

					loadBookParams();
					pageRenderer.draw(this.backCanvas);
					leftScrollView.setPageBitmaps(frontBitmap, backBitmap);
					rightScrollView.setBackBitmap(backBitmap);
					break;
			}
		} else {
			this.finish();
		}
	}

	/**
	 * 加载当前阅读进度并打开电子书
	 */
	private void loadBookParams() {
		try {
			// applyBackgroundStyle reads styleItems and styleAdapter, so setupStyleGrid must
			// already have filled them. An empty list would fail in readBackgroundFlag when it
			// reads index 2.
			applyBackgroundStyle();
			// Reopens at the offset saved for this book in bookDb, which onPause writes.
			this.readPosition = this.bookDb.getCurrentNumber(currentBook.getBookIdValue());
			pageRenderer.open(bookPath, this.readPosition);
			// A stored font size of 0 means none was saved. The size set in initLayout is then
			// used and not written back.
			if (this.getIntPref("fontsize") == 0) {
				pageRenderer.setFontSize(this.fontSize);
			} else {
				fontSize = this.getIntPref("fontsize");
				pageRenderer.setFontSize(this.fontSize);
			}

			// The first-line text and the progress text are kept for bookmarks and for the skip
			// panel.
			pageContent = pageRenderer.getFirstLine();
			pageProgressText = pageRenderer.draw(frontCanvas);
		} catch (IOException e) {
			LogUtil.log("ReadActivity:setOpenBookParams:打开电子书失败");
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * 应用皮肤
	 */
	private void applyBackgroundStyle() {
		// The stored flag is a drawable id. The matching entry is selected and its bitmap becomes
		// the page background; if no entry matches, the renderer keeps its current background.
		int styleFlag = this.readBackgroundFlag();

		for (int i = 0; i < styleItems.size(); i++)
			if (styleFlag == styleItems.get(i).getMode()) {
				Bitmap bitmap = this.loadStyleBitmap(styleItems.get(i).getMode());
				// Only the second style is drawn in gray text. Every other match resets the text
				// to black.
				pageRenderer.setTextColor(i == 1 ? Color.GRAY : Color.BLACK);
				pageRenderer.setBackground(bitmap);
				styleItems.get(i).setEnabled(true);
				styleAdapter.notifyDataSetChanged();
			}
	}

	/**
	 * Stretches the resource to exactly the screen size, with separate x and y factors. For
	 * example, a 480x800 image on a 720x1280 screen is scaled by 1.5 horizontally and 1.6
	 * vertically. The result is also kept in decodedBitmap.
	 */
	private Bitmap loadStyleBitmap(int id) {
		decodedBitmap = BitmapFactory.decodeStream(getResources().openRawResource(id));
		int width = decodedBitmap.getWidth();
		int height = decodedBitmap.getHeight();
		float scaleWidth = ((float)  AppConfig.screenWidth) / width;
		float scaleHeight = ((float)  AppConfig.screenHeight) / height;
		Matrix matrix = new Matrix();
		matrix.setScale(scaleWidth, scaleHeight);
		decodedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, width, height, matrix, true);
		return decodedBitmap;
	}

	/**
	 * 保存当前皮肤编号
	 * 
	 * @param key
	 * @param flag
	 */
	private void saveBackgroundFlag(String key, int flag) {
		// The value is always stored under "bgflag"; the key argument is not used.
		this.prefsEditor.putInt("bgflag", flag);
		this.prefsEditor.commit();
	}

	/**
	 * 读取皮肤
	 * 
	 * @return
	 */
	private int readBackgroundFlag() {
		// Without a saved flag, this returns the drawable id of the third style entry. It needs
		// styleItems to hold at least three entries.
		return this.prefs.getInt("bgflag", this.styleItems.get(2).getMode());
	}

	/**
	 * 保存当前阅读亮度值
	 * 
	 * @param key
	 * @param value
	 */
	private void saveFloatPref(String key, float value) {
		this.prefsEditor.putFloat(key, value);
		this.prefsEditor.commit();
	}

	/**
	 * 读取阅读亮度值
	 * 
	 * @param key
	 * @return
	 */
	private float getFloatPref(String key) {
		// A result of 0.0 is treated by restoreBrightness as "never saved".
		return this.prefs.getFloat(key, 0.0F);
	}

	/**
	 * 保存阅读器字体大小
	 * 
	 * @param key
	 * @param fontSize
	 */
	private void saveIntPref(String key, int fontSize) {
		this.prefsEditor.putInt(key, fontSize);
		this.prefsEditor.commit();
	}

	/**
	 * 恢复阅读亮度
	 */
	private void restoreBrightness() {
		// On first use the window's own brightness is saved, so later launches always find a
		// non-zero value and apply it. The value saved can be the window's "no override" value,
		// which then keeps the system brightness.
		if (this.getFloatPref("brightness") == 0.0F) {
			this.saveFloatPref("brightness", this.originalBrightness);
		} else {
			this.windowParams.screenBrightness = this.getFloatPref("brightness");
			this.originalBrightness = this.windowParams.screenBrightness;
			getWindow().setAttributes(this.windowParams);
		}
	}

	/**
	 * 读取阅读器字体大小
	 * 
	 * @param key
	 * @return
	 */
	final int getIntPref(String key) {
		// Returns 0 when the key is missing. loadBookParams and reloadBook use that value as "use
		// the default font size".
		return this.prefs.getInt(key, 0);
	}

	/**
	 * 初始化弹出窗口
	 */
	private void initPopupWindows() {
		// Builds the main menu popup and the tool, skip, pattern and effect panels once. showMenu
		// and showPopupMenu later only show or dismiss them.
		this.menuView = this.getLayoutInflater().inflate(R.layout.pw_read, null);
		this.toolView = this.getLayoutInflater().inflate(R.layout.pw_tool, null);
		this.menuWindow = new PopupWindow(this.menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Touches on the menu popup go to PopupTouchDismissListener, which decides whether the
		// menu closes.
		this.menuWindow.setTouchInterceptor(new PopupTouchDismissListener(ReadActivity.this));
		this.toolWindow = new PopupWindow(this.toolView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.skipView = this.getLayoutInflater().inflate(R.layout.pw_skip, null);
		this.skipWindow = new PopupWindow(this.skipView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.patternView = this.getLayoutInflater().inflate(R.layout.pw_read_pattern, null);
		this.patternWindow = new PopupWindow(this.patternView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		setupDismissListener();
		this.effectView = this.getLayoutInflater().inflate(R.layout.pw_effect, null);
		this.effectWindow = new PopupWindow(this.effectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 菜单底栏
		this.bottomBar = this.menuView.findViewById(R.id.ll_popup_bottom);
	}

	/**
	 * 设置窗口关闭监听器
	 */
	private void setupDismissListener() {
		this.patternWindow.setOnDismissListener(new ReadMenuDismissListener(ReadActivity.this));
	}

	/**
	 * 隐藏所有菜单
	 */
	private void hideMenus() {
		// Dismisses the four sub-panels but not menuWindow itself. clearMenuButtonBg uses layouts
		// looked up in showMenu, so the menu must have been shown at least once before this is
		// called.
		this.menuShowing = false;
		this.clearMenuButtonBg();
		this.toolWindow.dismiss();
		this.skipWindow.dismiss();
		this.effectWindow.dismiss();
		this.patternWindow.dismiss();
	}

	/**
	 * 显示对应的弹出菜单
	 * 
	 * @param menuIndex
	 *            菜单
	 */
	public void showPopupMenu(int menuIndex) {
		// A second tap on the same panel button toggles it: if the tool bar is up everything is
		// hidden, otherwise the panel is shown again without rebinding its controls. In the else
		// branch any open panels are closed first, and the chosen one is then shown and bound.
		if (menuIndex == this.lastMenuMode && menuIndex != 0) {
			if (this.toolWindow.isShowing()) {
				this.hideMenus();
				this.skipShowing = false;
			} else {
				// The panels below are offset by the bottom bar's measured
				// height so they sit above it.
				this.toolWindow.showAtLocation(readMode == 1 ? pageView : leftScrollView, Gravity.BOTTOM, 0, 100);
				if (menuIndex == 1) {
					this.skipShowing = true;
					this.skipWindow.showAtLocation(readMode == 1 ? pageView : leftScrollView, Gravity.BOTTOM, 0,
							this.bottomBar.getMeasuredHeight());
					this.setupSkipPanel();
				}

				if (menuIndex == 2) {
					this.effectWindow.showAtLocation(readMode == 1 ? pageView : leftScrollView, Gravity.BOTTOM, 0,
							this.bottomBar.getMeasuredHeight());
					this.effectLayout.setBackgroundResource(R.drawable.btn_menu_skip_click);
				}

				if (menuIndex == 3) {
					this.patternWindow.showAtLocation(readMode == 1 ? pageView : leftScrollView, Gravity.BOTTOM, 0,
							this.bottomBar.getMeasuredHeight());
					this.moreLayout.setBackgroundResource(R.drawable.btn_menu_skip_click);
				}
			}
		} else {
			if (this.toolWindow.isShowing()) {
				this.hideMenus();
				this.skipShowing = false;
			}

			this.toolWindow.showAtLocation(readMode == 1 ? pageView : leftScrollView, Gravity.BOTTOM, 0, 110);
			if (menuIndex == 1) {
				this.skipShowing = true;
				this.skipWindow.showAtLocation(readMode == 1 ? pageView : leftScrollView, Gravity.BOTTOM, 0,
						this.bottomBar.getMeasuredHeight());
				this.refreshPages();
				this.setupSkipPanel();
			}

			if (menuIndex == 2) {
				this.effectWindow.showAtLocation(readMode == 1 ? pageView : leftScrollView, Gravity.BOTTOM, 0,
						this.bottomBar.getMeasuredHeight());
				this.refreshPages();

				this.lightSeekBar = (SeekBar) this.effectView.findViewById(R.id.seekBarLightNess);
				this.fontSubButton = (Button) this.effectView.findViewById(R.id.font_sub);
				this.fontAddButton = (Button) this.effectView.findViewById(R.id.font_add);
				// Maps brightness to the 0 to 10 seek scale. 0.1, the lowest value the bar sets,
				// shows as 0 and 0.5 shows as 5; other values are truncated, so 0.35 shows as 3.
				this.lightSeekBar.setProgress((int) (this.originalBrightness == 0.1F ? 0.0F
						: this.originalBrightness * 10.0F));
				this.fontSubButton.setOnClickListener(this);
				this.fontAddButton.setOnClickListener(this);
				this.lightSeekBar.setOnSeekBarChangeListener(this);
				this.effectLayout.setBackgroundResource(R.drawable.btn_menu_skip_click);
			}

			if (menuIndex == 3) {
				this.patternWindow.showAtLocation(readMode == 1 ? pageView : leftScrollView, Gravity.BOTTOM, 0,
						this.bottomBar.getMeasuredHeight());
				this.flipButton = (ImageButton) this.patternView.findViewById(R.id.ib_fz);
				this.scrollButton = (ImageButton) this.patternView.findViewById(R.id.ib_ph);
				this.noneButton = (ImageButton) this.patternView.findViewById(R.id.ib_wu);

				this.flipButton.setOnClickListener(this);
				this.scrollButton.setOnClickListener(this);
				this.noneButton.setOnClickListener(this);

				moreLayout.setBackgroundResource(R.drawable.btn_menu_skip_click);
				// Highlights the button matching the stored "readstate", not the running readMode.
				this.updateStyleButtons();
			}
		}
		this.lastMenuMode = menuIndex;
	}

	/**
	 * Text returned by the last pageRenderer.draw. It is stored with bookmarks and shown in the
	 * skip panel.
	 */
	String pageProgressText;

	/**
	 * 进度栏初始化
	 */
	private void setupSkipPanel() {
		this.skipSeekBar = ((SeekBar) this.skipView.findViewById(R.id.seekBarSkip));
		this.skipPrevButton = ((ImageView) this.skipView.findViewById(R.id.iv_skip_before));
		this.skipNextButton = ((ImageView) this.skipView.findViewById(R.id.iv_skip_next));
		this.skipNextButton.setOnClickListener(this);
		this.skipPrevButton.setOnClickListener(this);
		// The percentage uses the renderer's current offset, for example 1234 of 5000 bytes gives
		// 0.2468, shown as "24.68%".
		bookOffset = pageRenderer.getCurrentPosition();
		float f = (float) (this.bookOffset * 1.0D / pageRenderer.getFileLength());
		DecimalFormat formatProgress = new DecimalFormat("#0.00");

		String result = formatProgress.format(f * 100) + "%";

		this.progressText = ((TextView) this.skipView.findViewById(R.id.tv_reading_progress));
		this.progressText.setText(result);

		DecimalFormat formatSeekbar = new DecimalFormat("#0");
		// The seek position uses readPosition instead. It is rounded to a whole percent by
		// DecimalFormat, so 24.68 puts the bar at 25.
		progressValue = Integer
				.parseInt(formatSeekbar
						.format((float) (this.readPosition * 1.0D / pageRenderer.getFileLength()) * 100));

		this.skipSeekBar.setProgress(progressValue);
		this.skipSeekBar.setOnSeekBarChangeListener(this);
		this.skipLayout.setBackgroundResource(R.drawable.btn_menu_skip_click);
	}

	/**
	 * 初始化当前皮肤
	 */
	private void setupStyleGrid() {
		// Each drawable id becomes one unselected entry. The grid then gets one column per entry,
		// so all styles sit in a single row.
		for (int i = 0; i < this.styleDrawables.length; i++) {
			DisplaySettings item = new DisplaySettings();
			item.setMode(styleDrawables[i]);
			item.setEnabled(false);
			styleItems.add(item);
		}
		styleGrid = (GridView) this.effectView.findViewById(R.id.grid);
		// A color value of 0 makes the grid's selection highlight transparent.
		styleGrid.setSelector(new ColorDrawable(0));
		styleAdapter = new ThemeAdapter(this, styleItems);
		styleAdapter.setListener(new StyleSelectListener(ReadActivity.this));
		styleGrid.setAdapter(styleAdapter);
		styleGrid.setNumColumns(styleAdapter.getCount());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
			case R.id.seekBarSkip:
				progressValue = skipSeekBar.getProgress();
				this.progressText.setText(progressValue + ".00%");
				// 0 and 100 map exactly to the file start and end. Other values start at the
				// proportional byte and move forward to the next '\n'. For example, with a
				// 2000-byte file and 25%, the scan starts at 500; if byte 503 is a newline,
				// readPosition becomes 503. Without a newline it stops at the last byte.
				if (progressValue == 0 || progressValue == 100) {
					readPosition = pageRenderer.getFileLength() * progressValue / 100;
				} else {
					long progressPosition = pageRenderer.getFileLength() * progressValue / 100;
					for (long i = progressPosition; i < pageRenderer.getFileLength();) {
						readPosition = i;
						// 如果是换行符,退出本次搜索.
						if (pageRenderer.fileBuffer.get((int) i) == '\n')
							break;
						i += 1L;
					}
				}
				break;
			// Progress is divided by 10 and kept at 0.1 or more, so 0 gives 0.1 and 7 gives 0.7.
			// The value is applied to the window at once and saved.
			case R.id.seekBarLightNess:
				float lightValue = progress / 10.0F;
				if (lightValue < 0.1) {
					lightValue = 0.1F;
				}
				this.windowParams.screenBrightness = lightValue;
				this.originalBrightness = this.windowParams.screenBrightness;
				getWindow().setAttributes(this.windowParams);
				this.saveFloatPref("brightness", this.originalBrightness);
				break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
			case R.id.seekBarSkip:
				// The page only moves when the thumb is released. onProgressChanged has already
				// computed readPosition.
				pageRenderer.setBeginPosition(readPosition);
				pageRenderer.setCurrentPosition(readPosition);
				Bookmark book = bookDb.getBookmark(currentBook, readPosition);
				if (book != null) {
					this.bookmarkButton.setImageResource(R.drawable.ic_bookmark_sub);
					this.bookmarkState = 0;

				} else {
					this.bookmarkButton.setImageResource(R.drawable.ic_bookmark_add);
					this.bookmarkState = 1;

				}

				// 判断是否滑动至100%处
				if (progressValue == 100) {
					try {
						pageRenderer.prevPage();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// 判断进度是否超出100%
				if (Float.parseFloat(pageProgressText.substring(0, 4)) > 100)
					break;

				refreshPageView();
				progressText.setText(pageProgressText);

				// At the two ends the label shows exactly "0.00%" or "100.00%" instead of the
				// renderer's text.
				if (progressValue == 0) {
					progressText.setText("0.00%");
				} else if (progressValue == 100) {
					progressText.setText("100.00%");
				}
				break;
		}
	}

	/**
	 * 更新视图
	 */
	public void refreshPageView() {
		// The renderer is laid out again from its begin offset, and readPosition and the first
		// line are read back from it. An IO failure is rethrown as a RuntimeException.
		this.pageView.reset();
		try {
			// 未跳至100%时刷新当前页
			if (progressValue != 100) {
				pageRenderer.refresh();
			}
			readPosition = pageRenderer.getBeginPosition();
			pageContent = pageRenderer.getFirstLine();
		} catch (IOException e1) {
			e1.printStackTrace();
			LogUtil.error("ReadActivity", "postInvalidateUI->IOException error");
			throw new RuntimeException(e1.getMessage());
		}
		pageRenderer.draw(backCanvas);
		// The progress text comes from the front draw. The page is then painted again into
		// backCanvas for the mode-specific views.
		pageProgressText = pageRenderer.draw(frontCanvas);
		if (this.readMode == 1) {
			pageRenderer.draw(backCanvas);
			pageView.setBitmaps(this.frontBitmap, this.backBitmap);
			pageView.postInvalidate();
		} else {
			pageRenderer.draw(backCanvas);
			leftScrollView.setPageBitmaps(this.frontBitmap, this.backBitmap);
			rightScrollView.setPageBitmaps(this.frontBitmap, this.backBitmap);
			leftScrollView.postInvalidate();
			rightScrollView.postInvalidate();
		}
	}

	/**
	 * 重绘当前页
	 */
	private void refreshPages() {
		// Repaints the current page without laying it out again, so it suits changes of colour,
		// background or popups but not jumps.
		pageView.reset();
		pageRenderer.draw(frontCanvas);
		pageProgressText = pageRenderer.draw(frontCanvas);
		pageContent = pageRenderer.getFirstLine();
		if (this.readMode == 1) {
			// Mode 1 receives frontBitmap as both of its bitmaps, so no turn preview is prepared
			// here.
			pageView.setBitmaps(this.frontBitmap, this.frontBitmap);
			pageView.postInvalidate();
		} else {
			pageRenderer.draw(backCanvas);
			leftScrollView.setPageBitmaps(this.frontBitmap, this.backBitmap);
			rightScrollView.setPageBitmaps(this.frontBitmap, this.backBitmap);
			leftScrollView.postInvalidate();
			rightScrollView.postInvalidate();
		}
	}

	final void showMenu() {
		this.menuShowing = true;

		// The views are created if missing, because the menu popup must be anchored to one of
		// them.
		if (pageView == null)
			pageView = new PageView(this,  AppConfig.screenWidth,  AppConfig.screenHeight);
		if (leftScrollView == null)
			leftScrollView = new ScrollPageView(this);

		showInWindow(readMode, pageView, leftScrollView, menuWindow);

		this.skipLayout = ((RelativeLayout) this.menuView.findViewById(R.id.btn_skip));
		this.effectLayout = ((RelativeLayout) this.menuView.findViewById(R.id.btn_effect));
		this.labelLayout = ((RelativeLayout) this.menuView.findViewById(R.id.btn_lable));
		this.moreLayout = ((RelativeLayout) this.menuView.findViewById(R.id.btn_more));
		this.bookmarkButton = ((ImageButton) this.menuView.findViewById(R.id.btn_mark));
		this.signText = ((TextView) this.menuView.findViewById(R.id.tv_sign));

		// The bookmark button reflects whether bookDb already has a bookmark at the page's begin
		// offset.
		pageContent = pageRenderer.getFirstLine();
		readPosition = pageRenderer.getBeginPosition();
		Bookmark book = bookDb.getBookmark(currentBook, readPosition);
		if (book != null) {
			this.bookmarkButton.setImageResource(R.drawable.ic_bookmark_sub);
			this.bookmarkState = 0;
		} else {
			this.bookmarkButton.setImageResource(R.drawable.ic_bookmark_add);

			this.bookmarkState = 1;
		}
		this.backButton = ((ImageButton) this.menuView.findViewById(R.id.btn_read_back));
		commentButton = (ImageView) this.menuView.findViewById(R.id.iv_comment_read);
		shareButton = (ImageView) this.menuView.findViewById(R.id.iv_fx_read);

		this.menuTitle = ((TextView) this.menuView.findViewById(R.id.popup_title));
		this.menuTitle.setText(this.bookTitle);

		shareButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		skipLayout.setOnClickListener(this);
		effectLayout.setOnClickListener(this);
		labelLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		this.bookmarkButton.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
		this.signText.setOnClickListener(this);
	}

	/**
	 * The first argument is the read mode. 1 anchors the menu to the page view, and any other mode
	 * anchors it to the scroll view.
	 */
	private void showInWindow(int menuIndex, View pageView, View scrollView, PopupWindow menuWindow) {
		if (menuIndex == 1) {
			menuWindow.showAtLocation(pageView, Gravity.BOTTOM, 0, 0);
		} else {
			menuWindow.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
		}

	}

	/**
	 * 屏幕点击处理
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_sign:
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				this.toggleMenu();
				break;

			case R.id.rl_read_sign:
				// Opening the menu sets FLAG_FORCE_NOT_FULLSCREEN on top of fullscreen. Closing
				// paths clear it again.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				this.showMenu();
				menuVisible = true;
				break;

			case R.id.font_add:
				fontSubButton.setClickable(true);
				// Font size steps by 1 between 16 and 40; a size already past a bound (the default
				// is 18dp in pixels) counts as at it. Each limit disables its own button.
				if (fontSize >= 40) {
					fontAddButton.setClickable(false);
					showToast("当前字体为最大");
				} else {
					// The new size is saved before re-layout. The page is rebuilt from
					// readPosition, so the same text stays at the top.
					fontSize++;
					this.saveIntPref("fontsize", fontSize);
					pageRenderer.setFontSize(fontSize);
					pageRenderer.setBeginPosition(readPosition);
					pageRenderer.setCurrentPosition(readPosition);
					refreshPageView();
				}
				break;
			case R.id.font_sub:
				fontAddButton.setClickable(true);
				if (fontSize <= 16) {
					fontSubButton.setClickable(false);
					showToast("当前字体为最小");
				} else {
					fontSize--;
					this.saveIntPref("fontsize", fontSize);
					pageRenderer.setFontSize(fontSize);
					pageRenderer.setBeginPosition(readPosition);
					pageRenderer.setCurrentPosition(readPosition);
					refreshPageView();
				}
				break;
			case R.id.btn_read_back:
				this.toggleMenu();
				finish();
				break;

			case R.id.iv_comment_read:
				// Comments need a logged-in user. Otherwise the registration screen opens with an
				// int extra of 1.
				if (bookDb.isLoggedIn()) {
					this.toggleMenu();
					Intent intent = new Intent(this, CommentActivity.class);
					intent.putExtra("bookID", this.bookId);
					startActivity(intent);
				} else {
					ActivityUtils.startWithIntExtra(this, FastRegisActivity.class, 1);
				}
				break;
			case R.id.iv_fx_read:
				// Only books with filestate 1 can be shared, and the book is placed in userData
				// for the share flow.
				if (currentBook != null && currentBook.getFilestate() == 1) {
					ReaderApp.instance.userData=currentBook;
					new ShareHelper().showShareDialog(ReadActivity.this, "分享好书<<" + bookTitle + ">>，我跟我的小伙伴都惊呆了!读吧" + "http://download.example/api.php?m=index&a=verdownload&number=2.0", currentBook.getThumb());
				} else {
					LogUtil.showToast(ReadActivity.this, "本地图书无法分享");
				}
				break;
			case R.id.btn_mark:
				pageContent = pageRenderer.getFirstLine();
				readPosition = pageRenderer.getBeginPosition();
				// The new bookmark uses the current first line, progress text and begin offset. On
				// delete it is only used to get the book id and time key passed to deleteBookmark.
				Bookmark book = new Bookmark(pageContent, pageProgressText, readPosition, currentBook);
				if (this.bookmarkState == 1) {
					bookDb.addBookmark(book);
					this.bookmarkButton.setImageResource(R.drawable.ic_bookmark_sub);
					this.bookmarkState = 0;
					Toast.makeText(this, "成功添加书签", Toast.LENGTH_SHORT).show();
				} else {
					bookDb.deleteBookmark(book.getBook().getBookIdValue(), book.getTime());
					this.bookmarkButton.setImageResource(R.drawable.ic_bookmark_add);
					this.bookmarkState = 1;
					Toast.makeText(this, "删除书签成功", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.ib_fz:
				// The choice is stored as a preference only. readMode is unchanged here, since
				// loadReadMode reads the preference in setupReadMode alone.
				this.putStringPref("readstate", "pageturn");
				this.flipButton.setImageResource(R.drawable.ic_fz_click);
				this.scrollButton.setImageResource(R.drawable.ic_ph_normal);
				this.noneButton.setImageResource(R.drawable.ic_wu_normal);
				this.toggleMenu();
				break;
			case R.id.ib_ph:
				this.putStringPref("readstate", "scrollturn");
				this.flipButton.setImageResource(R.drawable.ic_fz_normal);
				this.scrollButton.setImageResource(R.drawable.ic_ph_click);
				this.noneButton.setImageResource(R.drawable.ic_wu_normal);
				this.toggleMenu();
				this.refreshPages();
				break;
			case R.id.ib_wu:
				this.putStringPref("readstate", "lrnone");
				this.flipButton.setImageResource(R.drawable.ic_fz_normal);
				this.scrollButton.setImageResource(R.drawable.ic_ph_normal);
				this.noneButton.setImageResource(R.drawable.ic_wu_click);
				this.toggleMenu();
				this.refreshPages();
				break;
			case R.id.btn_skip:
				this.menuMode = 1;
				this.showPopupMenu(this.menuMode);
				break;
			case R.id.btn_lable:
				this.toggleMenu();
				// BookMarkActivity relies on userData, so the current book is supplied when
				// userData is empty.
				if (ReaderApp.instance.userData == null)
					ReaderApp.instance.userData = currentBook;
				ActivityUtils.start(this, BookMarkActivity.class);
				break;
			case R.id.btn_effect:
				this.menuMode = 2;
				this.showPopupMenu(this.menuMode);
				break;
			case R.id.btn_more:
				this.menuMode = 3;
				this.showPopupMenu(this.menuMode);
				break;
			case R.id.iv_skip_before:
				// The guard tests the stored progressValue, so a step back only happens from 1 to
				// 100. For example, at 50 the bar drops to 49, and on a 10000-byte file the scan
				// starts at byte 4900.
				if (progressValue > 100 || progressValue <= 0) {
					break;
				} else {
					progressValue = skipSeekBar.getProgress() - 1;
					skipSeekBar.setProgress(progressValue);

					if (progressValue == 0 || progressValue == 100) {
						readPosition = pageRenderer.getFileLength() * progressValue / 100;
					} else {
						long progressPosition = pageRenderer.getFileLength() * progressValue / 100;
						for (long i = progressPosition; i < pageRenderer.getFileLength();) {
							readPosition = i;
							// 如果是换行符,退出本次搜索.
							if (pageRenderer.fileBuffer.get((int) i) == '\n')
								break;
							i += 1L;
						}
					}

					pageRenderer.setBeginPosition(readPosition);
					pageRenderer.setCurrentPosition(readPosition);

					refreshPageView();
					progressText.setText(pageProgressText);

					Bookmark bookMark = bookDb.getBookmark(currentBook, readPosition);
					if (bookMark != null) {
						this.bookmarkButton.setImageResource(R.drawable.ic_bookmark_sub);
						this.bookmarkState = 0;

					} else {
						this.bookmarkButton.setImageResource(R.drawable.ic_bookmark_add);
						this.bookmarkState = 1;

					}
				}
				break;
			case R.id.iv_skip_next:
				// Forward steps only happen from 0 to 99, so the bar never goes past 100.
				if (progressValue > 99 || progressValue < 0) {
					break;
				} else {
					progressValue = skipSeekBar.getProgress() + 1;
					skipSeekBar.setProgress(progressValue);

					if (progressValue == 0 || progressValue == 100) {
						readPosition = pageRenderer.getFileLength() * progressValue / 100;
					} else {
						long progressPosition = pageRenderer.getFileLength() * progressValue / 100;
						for (long i = progressPosition; i < pageRenderer.getFileLength();) {
							readPosition = i;
							// 如果是换行符,退出本次搜索.
							if (pageRenderer.fileBuffer.get((int) i) == '\n')
								break;
							i += 1L;
						}
					}

					pageRenderer.setBeginPosition(readPosition);
					pageRenderer.setCurrentPosition(readPosition);

					refreshPageView();

					progressText.setText(pageProgressText);

					Bookmark bookMark = bookDb.getBookmark(currentBook, readPosition);
					if (bookMark != null) {
						this.bookmarkButton.setImageResource(R.drawable.ic_bookmark_sub);
						this.bookmarkState = 0;

					} else {
						this.bookmarkButton.setImageResource(R.drawable.ic_bookmark_add);
						this.bookmarkState = 1;

					}
				}
				break;
		}
	}

	/**
	 * 恢复文字颜色为黑色
	 */
	private void resetTextColor() {
		// Text colour is reset to black before a new background is applied. applyBackground then
		// turns it gray for the second style.
		if (pageRenderer.getTextColor() != Color.BLACK) {
			pageRenderer.setTextColor(Color.BLACK);
		}
	}

	/**
	 * 控制面板显示隐藏变换
	 */
	private void toggleMenu() {
		// Closing removes the forced non-fullscreen flag and all panels. Opening sets the flags
		// before the menu is shown.
		if (menuVisible) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.menuWindow.dismiss();
			this.hideMenus();
			this.skipShowing = false;
			menuVisible = false;
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			menuVisible = true;
			showMenu();

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		// Mode 1 sends touches to pageView and mode 2 to the gesture detector. Mode 3 only logs
		// and still returns true.
		if (this.readMode == 1) {
			ret = pageView.onTouchEvent(event);
		} else if(this.readMode==2) {
			ret = gestureDetector.onTouchEvent(event);
		}else{
			LogUtil.log("mScrollWidget执行");
		}
		return ret;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean ret = true;
		// 向左滑
		if ((e1.getX() - e2.getX()) > 40.0F && Math.abs(velocityX) > 0) {
			goNextPage();
			// At the end of the text, the next chapter is tried. The "book finished" toast appears
			// only when tryLoadNextChapter reports there is nothing more to load.
			if (pageRenderer.isAtEnd()) {
				if (tryLoadNextChapter()) {
					Toast.makeText(ReadActivity.this, "本书已完结", Toast.LENGTH_SHORT).show();
				}

			} else if (this.readMode == 2) {
				pageFlipper.setInAnimation(slideInLeft);
				pageFlipper.setOutAnimation(slideOutLeft);
				pageFlipper.showNext();
			}
			// 向右滑
		} else if ((e1.getX() - e2.getX()) < -40.0F && Math.abs(velocityX) > 0) {
			goPrevPage();
			if (pageRenderer.pauseAtStart()) {
				Toast.makeText(ReadActivity.this, "已经是第一页", Toast.LENGTH_SHORT).show();
			} else if (this.readMode == 2) {
				pageFlipper.setInAnimation(slideInRight);
				pageFlipper.setOutAnimation(slideOutRight);
				pageFlipper.showPrevious();
			}
			// 向上滑
		} else if ((e1.getY() - e2.getY()) > 40.0F && Math.abs(velocityY) > 0) {
			goNextPage();
			if (pageRenderer.isAtEnd()) {
				if (tryLoadNextChapter()) {
					Toast.makeText(ReadActivity.this, "本书已完结", Toast.LENGTH_SHORT).show();
				}
			} else if (this.readMode == 2) {
				pageFlipper.setInAnimation(slideInUp);
				pageFlipper.setOutAnimation(slideOutUp);
				pageFlipper.showNext();
			}
			// 向下滑
		} else if ((e1.getY() - e2.getY()) < -40.0F && Math.abs(velocityY) > 0) {
			goPrevPage();
			if (pageRenderer.pauseAtStart()) {
				Toast.makeText(ReadActivity.this, "已经是第一页", Toast.LENGTH_SHORT).show();
			} else if (this.readMode == 2) {
				pageFlipper.setInAnimation(slideInDown);
				pageFlipper.setOutAnimation(slideOutDown);
				pageFlipper.showPrevious();
			}
		} else {
			// Moves of 40 pixels or less in both directions are not consumed.
			ret = false;
		}
		return ret;
	}

	/**
	 * 试图加载下一章内容
	 * 
	 * @return 图书是否已经到达末尾
	 */
	final boolean tryLoadNextChapter() {
		// Returns true when there is no next chapter, no network, or filestate is 0. A free
		// chapter (vip 0) is fetched right away. A paid chapter first asks for login or checks the
		// purchase, and in those cases the method returns false.
		boolean isEnd = true;
		// 加载下一章
		readPosition = pageRenderer.getBeginPosition();
		// The next chapter is found from the begin offset of the page being shown.
		this.currentChapter = bookDb.getNextChapter(currentBook, readPosition);
		if (currentChapter == null) {
			LogUtil.log("该书暂无章节目录,无法自动加载");
			return isEnd;
		}

		if (NetworkUtils.isNetworkAvailable(ReadActivity.this) && currentBook.getFilestate() != 0) {
			if (currentChapter.getVip() == 0) {
				LogUtil.log("下一章是免费的");
				orderChapter();
				isEnd = false;
			} else {
				if (!bookDb.isLoggedIn()) {
					ActivityUtils.startWithIntExtra(this, FastRegisActivity.class, 1);
					isEnd = false;
				} else {
					this.checkChapterPurchase();
					isEnd = false;
				}
			}
		}
		return isEnd;
	}

	/**
	 * 下一章收费章节处理
	 * 
	 * @return
	 */
	final boolean checkPaidChapter() {
		boolean result = false;
		// Returns true when no payment step applies: no network, filestate not 1, no missing
		// chapters, or chapterLocked set. It returns false when a payment step was attempted, even
		// if screenLocked suppressed the order screen.
		if (NetworkUtils.isNetworkAvailable(ReadActivity.this) && currentBook.getFilestate() == 1 && bookDb.hasMissingChapters(currentBook)
				&& !chapterLocked) {
			if (!bookDb.isLoggedIn()) {
				ActivityUtils.startWithIntExtra(ReadActivity.this, FastRegisActivity.class, 1);
			} else {
				if (!ReaderApp.instance.screenLocked) {
					currentUser = bookDb.getUser();
					showToast("接下来章节要付费");
					// buyType 0 orders the whole book. The BookOrder is built once with the user's
					// details and the book fee, then reused for later prompts.
					if (currentBook.getBuyType() == 0) {// 全本购买

						if (chapterOrder == null) {
							chapterOrder = new BookOrder(currentUser.getTitle(), currentUser.getPageCount(),
									currentBook.getName(), 0, currentBook.getFee());
						}
						Intent jmp = new Intent(ReadActivity.this, OrderActivity.class);
						jmp.putExtra("order", chapterOrder);
						jmp.putExtra("isChapterOrder", false);
						jmp.putExtra("book", currentBook);
						startActivity(jmp);

					} else {// 分章购买
						Intent jmp = new Intent(this, OrderChapterActivity.class);
						jmp.putExtra("userName", currentUser.getTitle());
						jmp.putExtra("book", currentBook);

						startActivity(jmp);
					}
				}
			}

		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		boolean ret = false;

		return ret;
	}

	/**
	 * 上一页
	 */
	final void goPrevPage() {
		try {
			// The previous page is painted into backCanvas and handed to the left scroll view. The
			// progress text is taken from the first draw.
			pageRenderer.prevPage();
			readPosition = pageRenderer.getBeginPosition();
			pageContent = pageRenderer.getFirstLine();
			pageProgressText = pageRenderer.draw(backCanvas);
			pageRenderer.draw(backCanvas);
			leftScrollView.setFrontBitmap(this.backBitmap);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 下一页
	 */
	final void goNextPage() {
		try {
			// The page is painted into backCanvas and handed to both scroll views as their new
			// page.
			pageRenderer.nextPage();
			pageRenderer.draw(backCanvas);
			readPosition = pageRenderer.getBeginPosition();
			pageContent = pageRenderer.getFirstLine();
			pageProgressText = pageRenderer.draw(backCanvas);
			leftScrollView.setFrontBitmap(this.backBitmap);
			rightScrollView.setBackBitmap(this.backBitmap);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * 重新打开电子书并刷新当前页
	 */
	final void reloadBook() {
		try {
			// Reopening sets the shared autoRotate flag; onDestroy clears it.
			ReaderApp.instance.autoRotate = true;
			pageRenderer.open(bookPath, this.readPosition);
			if (this.getIntPref("fontsize") == 0) {
				pageRenderer.setFontSize(this.fontSize);
			} else {
				fontSize = this.getIntPref("fontsize");
				pageRenderer.setFontSize(this.fontSize);
			}

			pageContent = pageRenderer.getFirstLine();
			pageProgressText = pageRenderer.draw(frontCanvas);
			// The begin offset is reset to readPosition after drawing, so refreshPageView lays the
			// page out from the requested offset.
			pageRenderer.setBeginPosition(this.readPosition);
			refreshPageView();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the page start and the file length through bookDb on every pause, along with the
		// read time.
		readPosition = pageRenderer.getBeginPosition();
		totalLength = pageRenderer.getFileLength();
		bookDb.updateProgress(this.bookPath, this.readPosition, this.totalLength);
		bookDb.updateReadTime(bookPath);
	}

	/**
	 * Uses the same preference mapping as loadReadMode to pick which of the three buttons looks
	 * selected.
	 */
	private void updateStyleButtons() {
		String savedStyle = this.prefs.getString("readstate", "");

		if (savedStyle.equals("pageturn") || savedStyle.equals("")) {
			this.flipButton.setImageResource(R.drawable.ic_fz_click);
			this.scrollButton.setImageResource(R.drawable.ic_ph_normal);
			this.noneButton.setImageResource(R.drawable.ic_wu_normal);
		} else if (savedStyle.equals("scrollturn")) {
			this.flipButton.setImageResource(R.drawable.ic_fz_normal);
			this.scrollButton.setImageResource(R.drawable.ic_ph_click);
			this.noneButton.setImageResource(R.drawable.ic_wu_normal);
		} else if (savedStyle.equals("lrnone")) {
			this.flipButton.setImageResource(R.drawable.ic_fz_normal);
			this.scrollButton.setImageResource(R.drawable.ic_ph_normal);
			this.noneButton.setImageResource(R.drawable.ic_wu_click);
		}
	}

	/**
	 * 应用指定皮肤
	 * 
	 * @param index
	 *            样式编号
	 * @param resId
	 *            皮肤资源ID
	 */
	void applyBackground(int index, int resId) {
		// index is the grid position and resId the drawable id. The id is saved as the background
		// flag, which applyBackgroundStyle matches on the next launch.
		pageRenderer.setBackground(this.loadStyleBitmap(resId));
		this.saveBackgroundFlag("bgflag", resId);
		this.resetTextColor();
		if (index == 1)
			pageRenderer.setTextColor(Color.GRAY);
		this.refreshPages();
		// Exactly one entry is left enabled, and the adapter is told to redraw so the grid shows
		// the new choice.
		for (int i = 0; i < this.styleItems.size(); i++) {
			this.styleItems.get(i).setEnabled(false);
		}
		this.styleItems.get(index).setMode(this.styleDrawables[index]);
		this.styleItems.get(index).setEnabled(true);
		this.styleAdapter.notifyDataSetChanged();
	}

	/**
	 * 进入下一章时判断是否付费
	 */
	private void checkChapterPurchase() {
		// Does nothing when no user is stored. A whole-book purchase is checked with chapter
		// number 0, and a per-chapter purchase with the serial number of currentChapter. The reply
		// goes to onChapterOrderSuccess.
		currentUser = bookDb.getUser();
		MarketRequest task = null;
		if (currentUser != null) {
			if (currentBook.getBuyType() == 0) {// 全本
				LogUtil.log("开始检查是否全本购买");
				task = new MarketRequest(this, ParamsMapUtil.getCheckOrderParams(currentUser.getTitle(),
						currentBook.getId(), 0, ""), new CheckOrderParser());
			} else {
				LogUtil.log("开始检查下一章是否购买");
				task = new MarketRequest(this, ParamsMapUtil.getCheckOrderParams(currentUser.getTitle(),
						currentBook.getId(), currentChapter.getSerialNumber(), ""), new CheckOrderParser());
			}
			task.showProgress = false;
			fetchData(task, onChapterOrderSuccess);
		}
	}

	/**
	 * 菜单按钮背景清空
	 */
	private void clearMenuButtonBg() {
		// Returns the three panel buttons to their normal background. showPopupMenu highlights
		// them again when their panel opens.
		this.skipLayout.setBackgroundResource(R.drawable.btn_menu_skip_normal);
		this.effectLayout.setBackgroundResource(R.drawable.btn_menu_skip_normal);
		this.moreLayout.setBackgroundResource(R.drawable.btn_menu_skip_normal);
	}

	/**
	 * Bottom bar of the menu popup. Its measured height sets how far above the screen bottom the
	 * sub-panels are shown.
	 */
	private View				bottomBar;
	private Animation					slideInUp;
	private Animation					slideOutUp;
	private Animation					slideInDown;
	private Animation					slideOutDown;
}
