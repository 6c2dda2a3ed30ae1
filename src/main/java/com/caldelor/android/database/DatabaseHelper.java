/*
 * Creates and opens the app's SQLite database, 17reder.db at schema version 1, through Android's
 * SQLiteOpenHelper. onCreate builds eight tables on first open. The chapter, bookmark and download
 * tables each point back at a bookshelf row through book_id. The scanned-path, user, app and
 * advert tables stand alone. getInstance hands out one shared helper, so callers that use it work
 * through the same helper.
 */
package com.caldelor.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldelor.android.utils.LogUtil;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Filled lazily by getInstance and then kept for the life of the process.
	 */
	private static DatabaseHelper instance = null;

	/**
	 * The constructor is public, so code that calls it directly gets a separate helper rather than
	 * the shared instance.
	 */
	public DatabaseHelper(Context context) {
		super(context, "17reder.db", null, 1);	
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.log("DBOpenHelper", "Creating DataBase: bookshelf");
		
		// SQLite uses type affinity, so declared types such as Date and FLOAT only guide storage;
		// readtime can hold the millisecond Long that Book keeps.
		db.execSQL("create table bookshelf(_id integer primary key autoincrement,"
		                                 + "filestate INT,"
		                                 + "bookId INT,"
										 + "name varchar(250),"
										 + "author varchar(250),"
										 + "path varchar(250),"
										 + "thumb varchar(250),"
										 + "fee FLOAT,"
										 + "lastChapter INT,"
										 + "readtime Date,"
										 + "size INT,"
										 + "currentNumber INT,"
										 + "status INT,"
										 + "isUpdate INT,"
										 + "isBuy INT,"
										 + "isDownover INT,"
										 + "isCooperate INT,"
										 + "buyType INT"
										 + ")");
		
		db.execSQL("create table chapter(_id integer primary key autoincrement,"
				                      + "chapterId INT,"
				                      + "chapterName varchar(250),"
				                      + "wordStart INT,"
				                      + "wordEnd INT,"
				                      + "updateTime Date,"
				                      + "vip INT,"
				                      + "exist INT,"
				                      + "serialNumber INT,"
				                      + "isUpdate INT,"
				                      + "isBuy INT,"
				                      + "book_id INT,"
				                      + "CONSTRAINT book_id_fk FOREIGN KEY(book_id) REFERENCES bookshelf(_id)"
				                      + ")");
		
		db.execSQL("create table bookmark(_id integer primary key autoincrement,"
				                        + "content varchar(250),"
				                        + "progress varchar(250),"
				                        + "begin varchar(250),"
				                        + "book_id INT,"
				                        + "CONSTRAINT book_id_fk FOREIGN KEY(book_id) REFERENCES bookshelf(_id)"
				                        + ")");
		
        // Leading spaces in column definitions such as " url" only separate tokens, so queries
        // address these columns as url and downloadSize.
        db.execSQL("create table download(_id integer primary key autoincrement,"
        		                        + " url varchar(250),"
        		                        + "contentLength INT,"
        		                        + " downloadSize INT,"
        		                        + "downloadPath varchar(250),"
        		                        + "isChapterDownload INT,"
        		                        + "startWord INT,"
        		                        + "lastChapterNum INT,"
        		                        + "book_id INT,"
        		                        + "CONSTRAINT book_id_fk FOREIGN KEY(book_id) REFERENCES bookshelf(_id)"
        		                        + ")");

        db.execSQL("create table scanbooks(_id integer primary key autoincrement,"
		        + " path varchar(250)"
		        + ")");

        db.execSQL("create table user(_id integer primary key autoincrement,"
		        + " username varchar(250),"
		        + "password varchar(250),"
		        + "imsi varchar(250),"
		        + "status varchar(250),"
		        + "iconpath varchar(250),"
		        + "money INT"
		        + ")");
        
        db.execSQL("create table apps(_id integer primary key autoincrement,"
		        + " pkName varchar(250),"
		        + "time varchar(250),"
		        + "tmout varchar(250),"
		        + "count varchar(250),"
		        + "total varchar(250)"
		        + ")");
        
        db.execSQL("create table adver(_id integer primary key autoincrement,"
        		+ " name varchar(250),"
        		+ "url varchar(250),"
        		+ "type INT,"
        		+ "info varchar(250),"
        		+ "casetime Date"
        		+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Synchronized so two threads calling at once cannot both see null and build two helpers. The
	 * context from the first call is the one kept, and the contexts passed on later calls are
	 * ignored.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
	}
	
}
