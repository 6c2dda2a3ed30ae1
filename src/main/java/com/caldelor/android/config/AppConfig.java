/*
 * Holds process-wide settings read by the rest of the app: device facts, folders under external
 * storage, payment and API addresses, and the mutable screen size. The storage paths are built
 * from the external storage root once, when the class is first loaded, so they do not follow later
 * changes to that root. Each directory string ends with a slash, so callers can append a file name
 * directly.
 */
package com.caldelor.android.config;

import android.os.Environment;

/**
 * 应用常量
 */
public class AppConfig
{
	
	
    public final static String osVersion = android.os.Build.VERSION.RELEASE; // 操作系统版本号
    
    public final static String deviceModel = android.os.Build.MODEL; // 获取手机的型号


    /**
     * 主题源文件目录
     */
    public static final String themeSourceDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Duba/ThemeSource/";
    /**
     * 主题缩略图目录
     */
    public static final String iconPathDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Duba/iconpath/";
    /**
     * 下载缓存目录
     */
    public static final String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Duba/download/";
    
    public static final String booksDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Duba/books/";

    /**
     * The reader's page size in pixels; screenHeight has no initializer, so it stays 0 until
     * something assigns it.
     */
    public static int screenHeight;
    
    /**
     * Set explicitly to 0, the same value screenHeight gets by default, so both read as 0 until
     * code assigns the real size.
     */
    public static int screenWidth = 0;
    
    public static final String duBaDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Duba/";
    
    private static String flagOne = "1";
    
    private static String flagTwo = "1";
    
    /** 支付相关 */
    public static String payUrl = "http://apk.bookstore.example/pay/wap/index.php";
    
    /**
     * These payment addresses are non-final statics, so any code can replace them at runtime, and
     * every later reader sees the new value.
     */
    public static String alipayNotifyUrl = "http://apk.bookstore.example/pay/alipay/notify_url.php";
    
    public static String alipayCallbackUrl = "http://apk.bookstore.example/pay/alipay/callback.php";

    public static String yibaoCallbackUrl = "http://apk.bookstore.example/pay/yibao/callback.php";

    /** 服务器接口地址; callers append "&a=..." */
    public static String serverUrl = "http://books.example/api.php?m=index";
    


    
}
