/*
 * Shows the share chooser dialog and posts text, optionally with an image, to social platforms
 * through ShareSDK. Each dialog row gets a click listener that holds the dialog, so it can open
 * ShareActivity with its own code and then dismiss the dialog. The shareTo methods fill a
 * platform-specific ShareParams, attach a ShareCallback and call share. The outcome arrives later
 * as message 30, 31 or 32 on the caller's Handler. sendSms instead hands the text to the system
 * messaging app.
 */
package com.caldelor.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.caldelor.android.activity.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

public class ShareHelper {
	public void showShareDialog( Context context, String title, String content ) {
		AlertDialog dialog = new AlertDialog.Builder( context ).create();
		View view = View.inflate( context, R.layout.dialog_share, null );
		LinearLayout ll_share_sina = (LinearLayout) view
				.findViewById( R.id.ll_share_sina );
		LinearLayout ll_share_qq = (LinearLayout) view
				.findViewById( R.id.ll_share_qq );
		LinearLayout ll_share_friend = (LinearLayout) view
				.findViewById( R.id.ll_share_friend );
		LinearLayout ll_share_qqzone = (LinearLayout) view
				.findViewById( R.id.ll_share_qqzone );
		LinearLayout ll_share_msn = (LinearLayout) view
				.findViewById( R.id.ll_share_msn );
		// Zero spacing on every side lets the inflated layout fill the dialog.
		dialog.setView( view, 0, 0, 0, 0 );

		ll_share_sina.setOnClickListener( new ShareSinaClickListener( this,
				dialog ) );
		ll_share_qq.setOnClickListener( new ShareQqClickListener( this, dialog ) );
		ll_share_friend.setOnClickListener( new ShareFriendClickListener( this,
				dialog ) );
		ll_share_qqzone.setOnClickListener( new ShareQzoneClickListener( this,
				dialog ) );
		ll_share_msn.setOnClickListener( new ShareMsnClickListener( this, dialog ) );
		dialog.show();
	}

	/**
	 * 分享到新浪微博
	 */
	public void shareToSinaWeibo( Context c, String text, String imagePath,
			Handler handler ) {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.text = text;
		// The image is looked up in the cache directory under its URL-encoded name, the same
		// naming BitmapUtils.loadBitmap uses. A null path shares text only.
		if ( imagePath != null )
			sp.imagePath = new File( c.getCacheDir(), URLEncoder
					.encode( imagePath ) ).getAbsolutePath();
		Platform weibo = ShareSDK.getPlatform( c, "SinaWeibo" );
		// 设置分享事件回调
		weibo.setPlatformActionListener( new ShareCallback( 0, handler ) );
		// 执行分享
		weibo.share( sp );
	}

	/**
	 * 分享到腾讯微博
	 */
	public void shareToTencentWeibo( Context c, String text, String imagePath,
			Handler handler ) {
		TencentWeibo.ShareParams sp = new TencentWeibo.ShareParams();
		sp.text = text;
		// Same cache-file mapping as the SinaWeibo share.
		if ( imagePath != null )
			sp.imagePath = new File( c.getCacheDir(), URLEncoder
					.encode( imagePath ) ).getAbsolutePath();
		Platform weibo = ShareSDK.getPlatform( c, "TencentWeibo" );
		// 设置分享事件回调
		weibo.setPlatformActionListener( new ShareCallback( 1, handler ) );
		// 执行分享
		weibo.share( sp );
	}

	public void shareToWechatMoments( Context c, String text, String imagePath,
			Handler handler ) {
		// imagePath is not used for this platform; only the title and text are sent.
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.title = "读吧图书分享";
		sp.text = text;
		sp.shareType = 1;
		Platform sharePlatform = ShareSDK.getPlatform( c, "WechatMoments" );
		// 设置分享事件回调
		sharePlatform.setPlatformActionListener( new ShareCallback( 2, handler ) );
		sharePlatform.share( sp );
	}

	/**
	 * 分享到QQ空间
	 */
	public void shareToQZone( Context c, String text, String imagePath,
			Handler handler ) {
		QZone.ShareParams sp = new QZone.ShareParams();
		sp.title = "读吧";
		sp.titleUrl = "http://apk.reader.example/"; // 标题的超链接
		sp.text = text;
		// Unlike the two weibo methods, the path is passed unchanged as imageUrl rather than
		// mapped to a cached file.
		if ( imagePath != null )
			sp.imageUrl = imagePath;
		sp.comment = "这是一本好书";
		sp.site = "读吧";
		sp.siteUrl = "http://apk.reader.example/";
		Platform qzone = ShareSDK.getPlatform( c, "QZone" );
		// 设置分享事件回调
		qzone.setPlatformActionListener( new ShareCallback( 3, handler ) );
		// 执行分享
		qzone.share( sp );
	}

	/**
	 * Turns the SDK's three outcomes into empty messages on the given handler: 30 for cancel, 31
	 * for complete and 32 for error. The handler must not be null.
	 */
	class ShareCallback implements PlatformActionListener {
		private int			index;
		private Handler	handler;

		public ShareCallback( int index, Handler handler ) {
			this.index = index;
			this.handler = handler;
		}

		@Override
		public void onCancel(Platform plat, int action) {
			handler.sendEmptyMessage(30);
		}
		@Override
		public void onComplete(Platform  plat, int action, HashMap<String, Object> res) {
			handler.sendEmptyMessage(31);
		}
		
		@Override
		public void onError(Platform plat, int action, Throwable t) {
			handler.sendEmptyMessage(32);
		}
	}

	/**
	 * 发送短信
	 * 
	 * @param context
	 */
	public void sendSms( Context context, String smsBody ) {
		// The smsto: URI carries no number, and the message body goes in the sms_body extra.
		Uri smsToUri = Uri.parse( "smsto:" );
		Intent intent = new Intent( Intent.ACTION_VIEW, smsToUri );
		intent.putExtra( "sms_body", smsBody );
		intent.setType( "vnd.android-dir/mms-sms" );
		context.startActivity( intent );
	}
}
