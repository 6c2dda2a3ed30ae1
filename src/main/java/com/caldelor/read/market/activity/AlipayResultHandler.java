/*
 * Handles payment result messages on the charge activity's handler, acting only on what 1. It
 * extracts the status from the result text, checks the signature, and shows a dialog for a sign
 * failure, a success or an unfinished trade.
 */
package com.caldelor.read.market.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.caldelor.android.activity.AccountCenterActivity;
import com.caldelor.android.activity.R;
import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.utils.ActivityUtils;
import com.caldelor.pay.alipay.util.PayHelper;
import com.caldelor.pay.alipay.util.ResultChecker;

class AlipayResultHandler extends Handler {
	
	final AlipayChargeActivity activity;

	AlipayResultHandler(AlipayChargeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			String result = (String) msg.obj;
			Log.e(AlipayChargeActivity.TAG, result);
			switch (msg.what) {
			case 1: {
				activity.dismissProgress();
				PayHelper.log(AlipayChargeActivity.TAG, result);
				System.out.println(result);

				try {
					// the status code sits between "resultStatus={" and "};memo="
					int first = result.indexOf("resultStatus=");
					int last = result.indexOf("};memo=");
					// For "resultStatus={9000};memo={}", first is 0, the start is 14 and last is
					// 18, giving "9000"; a missing marker makes substring throw into the catch
					// below.
					String resultStatus = result.substring(
							first + "resultStatus={".length(), last);

					ResultChecker nutils = new ResultChecker(result);
					int ret = nutils.checkSign();
					// A check result of 1 stops here with the sign-failure dialog, before the
					// status is looked at.
					if (ret == 1) {
						PayHelper.showDialog(activity, "",
								activity.getResources().getString(
										R.string.check_sign_failed),
								android.R.drawable.ic_dialog_alert);
						break;
					}
					if (resultStatus.equals("9000")) {
						PayHelper.showDialog(activity, "", "" + resultStatus,
								R.drawable.infoicon);
						ActivityUtils.start(activity, AccountCenterActivity.class);
						ReaderApp.instance.updateChecked = true;
					} else {
						PayHelper.showDialog(activity, "", "亲，交易未完成", R.drawable.infoicon);
					}

				} catch (Exception e) {
					e.printStackTrace();
					PayHelper.showDialog(activity, "", "亲，交易未完成", R.drawable.infoicon);
					// Rethrown to the outer catch, which only prints it, so super.handleMessage is
					// skipped.
					throw new RuntimeException(e.getMessage());
				}
				break;

			}
			default:
				break;
			}

			super.handleMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
