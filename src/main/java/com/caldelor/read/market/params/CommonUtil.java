/*
 * Static helpers that parse a server response string into a JSONObject and read the SIM subscriber
 * ID (IMSI) from the device's telephony service.
 */
package com.caldelor.read.market.params;

import android.app.ProgressDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {
	private static ProgressDialog progressDialog = null;
	private static DisplayMetrics displayMetrics = new DisplayMetrics();

	/**
	 * 转换JSONObject
	 */
	public static JSONObject parseJson(String httpresult) {
		// Malformed JSON is printed and swallowed, so callers receive null and must check for it
		// before reading fields.
		try {
			return new JSONObject(httpresult);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getImsi(Context context) {
		// 获取手机的IMSI号
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 获取Imsi
		String imsi = telManager.getSubscriberId();
		
		return imsi;
	}

}
