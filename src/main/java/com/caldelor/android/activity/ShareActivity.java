/*
 * Share screen for one book. initLayout takes the book from ReaderApp.instance.userData and a
 * target code from the "data" extra. initViews fills the text box with a message built from the
 * book's name and shows the book's thumbnail. The submit tap sends the text to the target chosen
 * by that code, adding the thumbnail path when the image box is ticked.
 */
package com.caldelor.android.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.caldelor.android.entity.Book;
import com.caldelor.android.utils.BitmapUtils;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.android.utils.ShareHelper;
import com.caldelor.read.market.params.NetworkUtils;

public class ShareActivity extends MyBaseActivity {
	private Button backButton;
	private FrameLayout submitButton;
	private CheckBox shareImageBox;
	private EditText feedbackEdit;
	private ImageView bookImageView;
	private Book book;
	private int shareType;
	private String shareText;
	private Handler shareHandler = new ShareHandler(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_feedback_back:
			finish();
			break;

		case R.id.btn_submit:
			// The text is read when submit is tapped, so the user's edits to the prefilled message
			// are kept.
			shareText = feedbackEdit.getText().toString();
			if (NetworkUtils.isNetworkAvailable(this)) {
				String path = book.getThumb();
				ShareHelper helper = new ShareHelper();
				if (!shareImageBox.isChecked()) {
					// Unticking the image box passes a null path, so no image is sent.
					path = null;
				}
				// Codes 0 to 3 each call a ShareHelper share method with shareHandler and show a
				// progress message. Code 4 sends the text by SMS with no image and no progress.
				// Any other code does nothing.
				switch (shareType) {
				case 0:
					helper.shareToSinaWeibo(this, shareText, path, shareHandler);
					showProgressMessage("正在分享到新浪微博");
					break;
				case 1:
					helper.shareToTencentWeibo(this, shareText, path, shareHandler);
					showProgressMessage("正在分享到腾讯微博");
					break;
				case 2:
					helper.shareToWechatMoments(this, shareText, path, shareHandler);
					showProgressMessage("正在分享到微信朋友圈");
					break;
				case 3:
					helper.shareToQZone(this, shareText, path, shareHandler);
					showProgressMessage("正在分享到QQ空间");
					break;
				case 4:
					helper.sendSms(this, shareText);
					break;
				}
			} else {
				// Without a network nothing is sent, and only a toast is shown.
				LogUtil.showToast(this, "暂无网络");
			}
			break;
		case R.id.iv_bookImage:
			// Tapping the cover flips the image checkbox.
			if (shareImageBox.isChecked()) {
				shareImageBox.setChecked(false);
			} else {
				shareImageBox.setChecked(true);
			}
		}
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.layout_share);
		// userData must hold a Book before this screen starts, because initViews reads its name
		// and thumb.
		book = (Book) ReaderApp.instance.userData;
		// A missing extra defaults to 0.
		shareType = getIntent().getIntExtra("data", 0);
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		bookImageView.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		backButton = (Button) findViewById(R.id.btn_feedback_back);
		submitButton = (FrameLayout) findViewById(R.id.btn_submit);
		feedbackEdit = (EditText) findViewById(R.id.et_feedback);
		feedbackEdit.setText("分享好书<<" + book.getName()
				+ ">>，我跟我的小伙伴都惊呆了!读吧http://apk.reader.example/api.php?m=index&a=verdownload&number=2.0");
		shareImageBox = (CheckBox) findViewById(R.id.cb_isShareImage);
		bookImageView = (ImageView) findViewById(R.id.iv_bookImage);

		// The thumbnail is loaded from the app's cache directory using the book's thumb value.
		Bitmap matrixDrawable = BitmapUtils.loadBitmap(getCacheDir(), book.getThumb(),
				null);
		bookImageView.setImageBitmap(matrixDrawable);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initExtras() {
	}

}
