/*
 * Static helpers: log writes at info level, and showDialog shows an alert with an icon, title and
 * message and a single button that only closes it.
 */
package com.caldelor.pay.alipay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

/** Logging and the result dialog of the Alipay recharge. */
public class PayHelper {
	public static void log(String tag, String info) {
		Log.i(tag, info);
	}

	public static void showDialog(Activity context, String title, String message, int iconId) {
		new AlertDialog.Builder(context).setIcon(iconId).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
