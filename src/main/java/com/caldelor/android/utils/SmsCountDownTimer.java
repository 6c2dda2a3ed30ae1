/*
 * Countdown that locks a button while it runs. Each tick shows the whole seconds left and keeps
 * the button disabled and gray. When it finishes, the button's resource text, colors and
 * background are restored and the button is enabled again.
 */
package com.caldelor.android.utils;

import android.content.res.ColorStateList;
import android.os.CountDownTimer;
import android.widget.Button;

import com.caldelor.android.activity.R;

public class SmsCountDownTimer extends CountDownTimer {

    private Button button;

    public SmsCountDownTimer(long millisInFuture, long countDownInterval,
                             Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onFinish() {
        button.setText(R.string.get_ok_code);
        button.setTextColor(ColorStateList.valueOf(button.getResources().getColor(R.color.deep_black)));
        button.setBackgroundResource(R.drawable.bg_btn_get_ok_code);
        button.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59,999 ms left shows 59.
        button.setText(millisUntilFinished / 1000 + "秒后可重新获取");
        button.setEnabled(false);
        button.setTextColor(ColorStateList.valueOf(button.getResources().getColor(R.color.temp_word)));
        button.setBackgroundResource(R.drawable.bg_btn_get_ok_code_gray);
    }

}
