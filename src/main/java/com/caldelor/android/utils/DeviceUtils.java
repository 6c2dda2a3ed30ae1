/*
 * Static helpers over TelephonyManager and SmsManager: the IMEI for reports, the SIM operator as a
 * small code, the SDK level and the registration text. init only stores the application context.
 */
package com.caldelor.android.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.caldelor.read.market.params.CommonUtil;

/**
 * Phone facts: IMEI, operator, SDK level, and the registration SMS.
 */
public class DeviceUtils {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The IMEI, or "" when the phone does not give it. */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 unknown. */
    public static int getOperatorType(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the MCC+MNC string. An empty or unknown value falls through to 0,
        // and null does too, because the constants call equals.
        String op = tm.getSimOperator();
        if ("46000".equals(op) || "46002".equals(op) || "46007".equals(op)) {
            return 1;
        } else if ("46001".equals(op)) {
            return 2;
        } else if ("46003".equals(op)) {
            return 3;
        }
        return 0;
    }

    /**
     * Sends the registration SMS. Its text is the IMSI, which the server links to the sender's
     * number ("reg" when the SIM gives none: a message may not be empty).
     */
    public static void sendSms(String number, Context context) {
        String imsi = CommonUtil.getImsi(context);
        // No sent or delivery intents are passed, so the outcome of the send is not reported back.
        SmsManager.getDefault().sendTextMessage(number, null,
                imsi == null || imsi.length() == 0 ? "reg" : imsi, null, null);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
