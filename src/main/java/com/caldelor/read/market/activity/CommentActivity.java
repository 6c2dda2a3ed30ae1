/*
 * Shows the comments on one book and lets a logged-in user post a new one. The book id and the
 * comment total come from the starting Intent. The first page of comments is requested through a
 * MarketRequest built from pageIndex, pageSize and bookId, firstPageCallback receives the result,
 * and the retry button repeats that request. A submit first runs isLoggedIn, which also caches the
 * user id, then posts a Comment with submitCallback; without a logged-in user it opens
 * FastRegisActivity instead. CommentAdapter renders the comments list row by row.
 */
package com.caldelor.read.market.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldelor.android.activity.MyBaseActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.android.utils.TimeFormatUtils;
import com.caldelor.read.market.model.Comment;
import com.caldelor.read.market.model.User;
import com.caldelor.read.market.params.ParamsMapUtil;
import com.caldelor.read.market.parser.CommentListParser;
import com.caldelor.read.market.parser.StatusCodeParser;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends MyBaseActivity {
	EditText commentInput;
	private FrameLayout submitLayout;
	private Button backButton;
	TextView commentCountView;
	private View retryView;
	RelativeLayout retryLayout;
	private FrameLayout retryButton;
	ListView commentList;
	/**
	 * Raw list whose items CommentAdapter casts to Comment; it is created empty in initViews.
	 */
	List comments;
	CommentActivity.CommentAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Sent with every list request; nothing here changes it, so a retry asks for the same page
	 * again.
	 */
	int pageIndex = 1;
	int pageSize = 50;
	int bookId;
	int commentCount;
	private BookDao accountHelper;
	private String userId;
	private Comment pendingComment;
	private MyBaseActivity.ResultCallback submitCallback;
	Handler handler = new CommentHandler(this);
	MyBaseActivity.ResultCallback firstPageCallback;
	int pageStep = 1;
	LinearLayout loadingLayout;
	Boolean loading = Boolean.valueOf(false);
	MarketRequest requestTask;

	public void onClick(View v)
	{
		switch (v.getId())
		{
		default:
			break;
		case R.id.fl_comment_submit:
			if(isLoggedIn()){
				// The input is trimmed only for this check, so whitespace-only text is rejected,
				// while the text sent below keeps its surrounding spaces.
				if ("".equalsIgnoreCase(commentInput.getText().toString().trim())) {
					Toast.makeText(this, "评论不可为空哦", Toast.LENGTH_SHORT).show();
				} else {
					// userId here was set by the isLoggedIn call just above.
					pendingComment = new Comment(userId,commentInput.getText().toString(), bookId);
					// A new local request is built for each submit, so the activity's requestTask
					// field used for retries is left as it was.
					MarketRequest requestTask = new MarketRequest(getApplicationContext(), ParamsMapUtil
							.getCommentSubmitParams(pendingComment, ""),new StatusCodeParser());
					requestTask.cacheEnabled = false;
					// The submit action is chosen by appending this query parameter to the
					// request's base URL.
					requestTask.url += "&a=insertcomment";	
					requestTask.setMethod("post");
					try {
						fetchData(requestTask, submitCallback);
					} catch (Exception e) {
						// Any failure while starting the request is rethrown unchecked with only
						// its message, so the click itself fails.
						e.printStackTrace();
						throw new RuntimeException(e.getMessage());
					}
				}}else{
					ActivityUtils.start(this, FastRegisActivity.class);
				}
			break;
		case R.id.btn_comment_back:
			finish();
			break;
		// Rebuilds the first-page request from the current fields and stores it back in
		// requestTask before fetching.
		case R.id.bt_retry:
			requestTask = new MarketRequest(this,
					ParamsMapUtil.getCommentListParams(pageIndex, pageSize,
							bookId, ""), new CommentListParser());
			requestTask.cacheEnabled = false;
			fetchData(requestTask, firstPageCallback);
			break;
		}
	}

	protected void initLayout() {
		setContentView(R.layout.layout_comment);
		Intent intent = getIntent();
		// If an extra is missing, the field's current value is kept (0 on a fresh instance).
		// initExtras reads bookId, so this must run first.
		bookId = intent.getIntExtra("bookID", bookId);
		commentCount = intent.getIntExtra("commentCount", commentCount);
	}

	protected void initListeners() {
		submitLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		commentList.setOnScrollListener(new CommentScrollListener(this));
	}

	protected void initViews() {
		Intent intent = getIntent();
		// Read again with the same fallback, so a missing extra keeps the value already set in
		// initLayout.
		bookId = intent.getIntExtra("bookID", bookId);
		commentInput = (EditText) findViewById(R.id.et_comment);
		submitLayout = (FrameLayout) findViewById(R.id.fl_comment_submit);
		backButton = (Button) findViewById(R.id.btn_comment_back);
		commentCountView = ((TextView) findViewById(R.id.tv_comment_count)); 
		retryLayout = ((RelativeLayout) findViewById(R.id.rl_retry)); 
		retryView = findViewById(R.id.retry);
		retryButton = ((FrameLayout)retryView.findViewById(R.id.bt_retry));
		inflater = getLayoutInflater();
		commentList = ((ListView) findViewById(R.id.lv_comment));
		comments = new ArrayList();
		loadingLayout = ((LinearLayout) findViewById(R.id.ll_loading));
		// Precondition: requestTask and firstPageCallback are already set by initExtras and
		// initData.
		fetchData(requestTask, firstPageCallback);
		// Shows the total from the Intent, not the size of the loaded list; e.g. commentCount 12
		// gives "(12条)", and a missing extra gives "(0条)".
		commentCountView.setText("("+commentCount +"条)");
	}

	protected void initData() {
		firstPageCallback = new CommentListCallback(this);
		submitCallback = new CommentSubmitCallback(this);
	}

	protected void initExtras() {
		requestTask = new MarketRequest(this, ParamsMapUtil.getCommentListParams(pageIndex, pageSize, bookId, ""), new CommentListParser());
		requestTask.cacheEnabled = false;
	}
	
	/**
	 * This also caches userId and accountHelper, which the submit path uses. No stored user counts
	 * as logged out.
	 */
	private boolean isLoggedIn(){
    	// A new BookDao is created on every check.
    	accountHelper = new BookDao(this);
		User user = accountHelper.getUser();
		if (user == null) return false;
		// Set before the flag is tested, so it holds the id even when the method returns false.
		userId = user.getTitle();
		// logged in only when an id is present and the state flag is "1"
		return user.getTitle() == null || !(user.getLanguage().equals("1")) ? false : true;
	}

	/**
	 * Rows come straight from the outer comments list, so a change to that list shows only after
	 * the adapter is notified.
	 */
	class CommentAdapter extends BaseAdapter {
		private String contentText;
		private Comment comment;
		private CommentItemHolder holder;

		public CommentAdapter() {
		}

		/**
		 * A list size is never negative, so this always equals comments.size().
		 */
		public int getCount() {
			return comments.size() > 0 ? comments.size() : 0;
		}

		public Object getItem(int position){
			// On an empty list this returns null. Otherwise position must be a valid index.
			if (comments.size() > 0){
				return comments.get(position);
			}else{
				return null;
			}
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView,android.view.ViewGroup parent) {
			if (convertView == null){
				// Inflated with no parent; each new row gets its own holder, stored as the view's
				// tag so that recycled rows skip the lookups below.
				convertView = inflater.inflate(R.layout.listitem_comment, null);
				holder = new CommentItemHolder();
				this.holder.nameView = ((TextView) convertView.findViewById(R.id.tv_user_info));
				this.holder.timeView = ((TextView) convertView.findViewById(R.id.tv_comment_time));
				this.holder.contentView = ((TextView) convertView.findViewById(R.id.tv_comment_info));
				convertView.setTag(this.holder);
			} else {
				// A recycled row brings its holder back from the tag; the holder field is
				// overwritten on every call and only points at the row being bound.
				this.holder = ((CommentItemHolder) convertView.getTag());
			}
			this.comment = ((Comment) comments.get(position));
			if (comment != null) {
				holder.nameView.setText(comment.getUserName());
				// The comment's time goes through TimeFormatUtils before it is displayed.
				String timeString = TimeFormatUtils.format(comment.getTime());
				holder.timeView.setText(timeString);
				contentText = comment.getContent();
				holder.contentView.setText(contentText);
				return convertView;
			}
			return null;
		}

		class CommentItemHolder {
			private TextView nameView;
			private TextView timeView;
			private TextView contentView;

			CommentItemHolder() {
			}
		}
	};
}
