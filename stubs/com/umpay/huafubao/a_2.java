// Stand-in for the Huafubao (umpay phone-bill payment) client (not available here): it never
// charges and never reports success; each request is answered "not paid" (code 5) on the UI thread.
package com.umpay.huafubao;

import android.app.Activity;

import java.util.Map;

public class a_2 {
    private final Activity activity;
    private final b_2 listener;

    public a_2(Activity activity, b_2 listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void a(Map<String, String> params, boolean showResult, int payType) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                listener.a(5, "话费支付不可用，未完成支付");
            }
        });
    }
}
