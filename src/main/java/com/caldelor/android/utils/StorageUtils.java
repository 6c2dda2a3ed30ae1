/*
 * Storage helpers: a check that external storage is mounted, and a formatter that shows a byte
 * count in B, K, M or G.
 */
package com.caldelor.android.utils;

import android.os.Environment;

import java.text.DecimalFormat;

public class StorageUtils {

	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 转换文件大小,B到G
	 * 
	 * @param size
	 * @return 字符串
	 */
	public static String formatSize( long size ) {
		DecimalFormat formater = new DecimalFormat( "#.00" );
		// Example: 512 gives "512 B" and 1536 gives "1.50 K". 1024 * 1024 * 1024 still fits in an
		// int, so the thresholds do not overflow.
		if ( size < 1024 ) {
			return size + " B";
		} else if ( size < 1024 * 1024 ) {
			double kbsize = size / 1024.0;
			return formater.format( kbsize ) + " K";
		} else if ( size < 1024 * 1024 * 1024 ) {
			double mbsize = size / 1048576.0;
			return formater.format( mbsize ) + " M";
		} else {
			double gbsize = size / 1073741824.0;
			return formater.format( gbsize ) + " G";
		}
	}

}
