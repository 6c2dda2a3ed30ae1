/*
 * Converts dip to px by screen density, rounding half away from zero: at density 1.5, 3 gives 5
 * and -3 gives -5.
 */
package com.caldelor.android.utils;

import android.content.Context;

public class DensityUtils {
	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
	public static int dipToPx( Context context, int dip ) {
		final float scale = context.getResources().getDisplayMetrics().density;
		int px = (int) (dip * scale + 0.5f * ( dip >= 0 ? 1 : -1 ));
		return px;
	}
}
