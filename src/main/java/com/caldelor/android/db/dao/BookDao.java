/*
 * Stores the reader's shelf in SQLite: books, chapters, bookmarks, download tasks and the user
 * account, each in its own table (bookshelf, chapter, bookmark, download, user). Every method uses
 * the one writable database opened in the constructor. Chapter, bookmark and download rows point
 * at a shelf row through book_id, which holds the value that queryBook matches against _id, so
 * deleteBook clears those rows before it removes the book. The lookups queryBook, queryBookmark
 * and queryDownload take a partly filled entity and query by its first non-null key in a fixed
 * order. Most writes, and several reads, call markDirty to raise the app-wide offlineMode flag.
 */
package com.caldelor.android.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.config.AppConfig;
import com.caldelor.android.database.DatabaseHelper;
import com.caldelor.android.entity.Book;
import com.caldelor.android.entity.Bookmark;
import com.caldelor.android.entity.Chapter;
import com.caldelor.android.entity.DownloadTask;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.android.utils.StorageUtils;
import com.caldelor.read.market.model.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BookDao {
    /**
     * Shared helper returned by DatabaseHelper.getInstance; kept only so the database can be
     * opened from it.
     */
    private DatabaseHelper dbHelper = null;

    /**
     * Writable handle opened once in the constructor and used by every query, insert, update and
     * delete below; it is never closed here.
     */
    private SQLiteDatabase db = null;
    /**
     * Pool of placeholder thumb values; addBook picks one at random when a book arrives without
     * its own thumb.
     */
    private int[] thumbIds = new int[] { 0, 1, 2, 3 };

    /**
     * Opening the writable database here means any schema creation or upgrade the helper performs
     * runs when the DAO is built, not on the first query.
     */
    public BookDao(Context context) {
        // 获取DatabaseHelper实例
        dbHelper = DatabaseHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Sets ReaderApp.instance.offlineMode to true. It is called after most bookshelf, chapter,
     * bookmark and download writes, and also after queryBook, queryBooks, getChapters,
     * queryBookmark, getBookmarks, queryDownload and getAllDownloads. It is not called by the
     * user-table methods, updatePassword, updateContentLength, updateDownloadSize,
     * updateExistByBookId or markChaptersExist.
     */
    private void markDirty() {
        ReaderApp.instance.offlineMode = true;
    }

    /**
     * 添加图书
     * 
     * @param b
     *            : Book
     * @return boolean
     */
    public boolean addBook(Book b) {
        // Inserts a shelf row unless a row already exists under the book's own path or its derived
        // path. It returns true only when the insert yields a row id greater than 0. When the
        // original path is already shelved it returns false, and if the book carries an id it
        // first writes that id into the bookId column of the existing row.
        ContentValues values = new ContentValues();

        int filestate = b.getFilestate();
        values.put("filestate", filestate);

        String path = b.getPath();
        // A shelved book (filestate 1) with no path gets a default one under AppConfig.duBaDir.
        // For example, a book named "Story" gets duBaDir + "Story.txt". This only happens while
        // the SD card is mounted; otherwise path stays null and is stored as null.
        if(path==null&&filestate==1&&StorageUtils.isSdCardMounted())
        {
        	path =AppConfig.duBaDir+	b.getName() + ".txt";
        }
        // Stays false on every path except a successful insert.
        boolean b_local = false;
        // 数据库如果已经有这本书了，就不需要在添加
        if (getBookByPath(b.getPath()) != null) {
            // This branch checks the book's own path, not the derived one. A book whose path was
            // null reaches the derived-path check below instead, because queryBook returns null
            // when all of its keys are null.
            b_local = false;
            LogUtil.log("bookService:addBook:书已经在书架中了");
          // Only the bookId column of the existing row is refreshed; none of the other book fields
          // are written on this path.
          if( b.getId()!=null)
          {
        	  updateBookIdByPath(b.getId(), b.getPath());
          }
        }else
        if(getBookByPath(path)!=null)
        {
        	// The derived path is already in use, so nothing is written and the id refresh above
        	// does not happen either.
        	LogUtil.log("图书已在书架");
        	return false;
        }
         else {
        	
            // Either the book's own path or the derived default goes into the row.
            values.put("path", path);
            // Store-side fields are written only for shelved books; a local book (any other
            // filestate) leaves those columns at their table defaults.
            if (filestate == 1) {

                values.put("bookId", b.getId());
                values.put("author", b.getAuthor());
                values.put("fee", b.getFee());
                values.put("lastChapter", b.getLastChapter());
                values.put("status", b.getStatus());
                values.put("isUpdate", b.getIsUpdate());

                // A fee of 0 makes the book count as bought (isBuy 1) right away; any other fee
                // stores isBuy 0 until updateIsBuy changes it.
                if (b.getFee() == 0) {
                    values.put("isBuy", 1);
                } else {
                    values.put("isBuy", 0);
                }
                values.put("isDownover", b.getIsDownover());
                values.put("isCooperate", b.getIsCooperate());
                values.put("buyType", b.getBuyType());
            }
            values.put("name", b.getName());

            if (b.getThumb() != null) {

                values.put("thumb", b.getThumb());
            } else {
                // Math.random() is in [0,1), so multiplying by the 4-entry array and truncating
                // gives an index from 0 to 3, never out of range.
                int index = (int)(Math.random()* thumbIds.length);
                values.put("thumb", thumbIds[index]);
            }
            values.put("size", b.getSize());
            values.put("readtime", b.getReadtime());
            values.put("currentNumber", b.getCurrentNumber());

            // The flag is raised before the insert, so it is set even if the insert fails.
            markDirty();
            b_local = (db.insert("bookshelf", null, values) > 0);

        }

        // db.insert returns -1 on failure, which the "> 0" test turns into false.
        return b_local;

    }

    /**
     * Resolves the path to its shelf row first, so that deleteBook can cascade through chapters,
     * bookmarks and downloads using the row's key. A null or unknown path deletes nothing and
     * returns false.
     */
    public boolean deleteBookByPath(String path) {
        if (path == null) {
            return false;
        }
        Book book = getBookByPath(path);
        if (book != null) {
            return deleteBook(book.getBookIdValue());
        } else {
            return false;
        }
    }

    /**
     * 删除图书
     * 
     * @param bookId
     *            : Integer
     * @return boolean
     */
    public boolean deleteBook(Integer bookId) {

        // The same key is matched against chapter.book_id, bookmark.book_id, download.book_id and
        // finally bookshelf._id. The child rows go first so none are left pointing at a removed
        // book. Only the final shelf delete decides the return value.
        if (bookId == null) {
            return false;
        }
        // 1.删除章节
        int count = deleteChapters(bookId);
        LogUtil.log("_id="+bookId+"删除了多少章:"+count);

        // 2.删除书签
        deleteBookmarks(bookId);

        // 3.删除下载
        deleteDownloadsByBook(bookId);
        // Set before the shelf delete, so it is raised even when no shelf row matches.
        markDirty();

        // 4.删除书籍
        return (db.delete("bookshelf", "_id=" + bookId, null) > 0);

    }

    // 根据id查询图书
    public Book getBookById(int id) {

        // Only setId is called on the probe, so the filter that applies depends on which of
        // queryBook's four keys this setter fills.
        Book b = new Book();
        b.setId(id);

        return queryBook(b);
    }
    
    /**
     * Fills the probe through setBookId and lets queryBook's key order pick the matching filter;
     * the first matching row wins.
     */
    public Book getBookByBookId(int bookId) {

        Book b = new Book();
        b.setBookId(bookId);

        return queryBook(b);
    }


    // 根据路径查询图书
    public Book getBookByPath(String path) {

        // A null path leaves every key empty, so queryBook returns null without querying. addBook
        // relies on this when a book has no path.
        Book b = new Book();

        b.setPath(path);

        return queryBook(b);
    }

    // 查询本地书记录
    public long getCurrentNumber(int bookId) {
        // 声名列名
        String str[] = { "currentNumber" };
        // 发送查询请求
        Cursor cursor = db.query("bookshelf", str, "_id=" + bookId, null, null,
                null, null);
        // Returns 0 when no shelf row has this _id, so callers cannot tell a missing book from a
        // position of 0.
        long currentNumber = 0;
        // The loop body breaks after the first row; _id is unique, so at most one row is read
        // anyway.
        while (cursor.moveToNext()) {
            currentNumber = cursor.getLong(0);

            break;
        }

        // 关闭结果集
        cursor.close();

        return currentNumber;
    }

    // 查询本地书记录
    public int getLastChapterNumber(int bookId) {
        // 声名列名
        String str[] = { "lastChapter" };
        // 发送查询请求
        Cursor cursor = db.query("bookshelf", str, "bookId=" + bookId, null,
                null, null, null);
        // This lookup filters on the bookId column, unlike getCurrentNumber, which uses _id. It
        // returns 0 when no row matches.
        int lastChapter = 0;
        while (cursor.moveToNext()) {
            lastChapter = cursor.getInt(0);

            break;
        }

        // 关闭结果集
        cursor.close();

        return lastChapter;
    }

    // 根据某列的值查询图书
    private Book queryBook(Book b) {
        // 声名列名
        String str[] = { "_id", "filestate", "bookId", "name", "author",
                "path", "thumb",

                "fee", "lastChapter", "readtime", "size", "currentNumber",
                "status", "isUpdate", "isBuy", "isDownover", "isCooperate",
                "buyType" };

        // getBookIdValue feeds the _id filter, and getId feeds the bookId-column filter, as the
        // queries below show. The probe's getters therefore decide which column is searched.
        Integer id = b.getBookIdValue();
        Integer bookId = b.getId();
        String name = b.getName();
        String path = b.getPath();

        // Priority is _id, then bookId, then name, then path. Only the first non-null key is used,
        // even if several are set.
        Cursor cursor = null;

        // 发送查询请求
        if (id != null) {
            // Numeric keys are concatenated into the where clause; name and path go through "?"
            // arguments so any text value is passed literally.
            cursor = db.query("bookshelf", str, "_id=" + id, null, null, null,
                    null);
        } else if (bookId != null) {
            cursor = db.query("bookshelf", str, "bookId=" + bookId, null, null,
                    null, null);
        } else if (name != null) {
            cursor = db.query("bookshelf", str, "name=?",
                    new String[] { name }, null, null, null);
        } else if (path != null) {
            cursor = db.query("bookshelf", str, "path=?",
                    new String[] { path }, null, null, null);

        } else {
            // With no key set, nothing is queried and markDirty is not called.
            return null;
        }

        // Only the first matching row is read, so if several rows share a name or path, the order
        // SQLite returns them in decides which one is used.
        Book book = null;

        // 遍历游标结果集，创建图书对象
        if (cursor != null && cursor.moveToNext()) {
            // 返回Book对象
            if (cursor.getInt(1) == 1) {// 上架book
                // Column indexes follow the str array above. Index 1 is filestate: 1 selects the
                // full 18-value constructor; any other value builds a local book from _id, name,
                // path, thumb, readtime, size and currentNumber only.
                book = new Book(cursor.getInt(0), cursor.getInt(1),
                        cursor.getInt(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5),
                        cursor.getString(6), cursor.getInt(7),
                        cursor.getInt(8), cursor.getLong(9),
                        cursor.getLong(10), cursor.getLong(11),
                        cursor.getInt(12), cursor.getInt(13),
                        cursor.getInt(14), cursor.getInt(15),
                        cursor.getInt(16), cursor.getInt(17));
            } else {// 本地book
                // Integer id, String name, String path, String
                // thumb,Long readtime,Long size,Long currentNumber
                book = new Book(cursor.getInt(0), cursor.getString(3),
                        cursor.getString(5), cursor.getString(6),
                        cursor.getLong(9), cursor.getLong(10),
                        cursor.getLong(11));
                // For local books the bookId key used for the search is copied back onto the
                // result, because the short constructor does not read that column.
                if (bookId != null) {
                    book.setBookId(bookId);
                }
            }

        }
        // Raised on every queried lookup, including lookups that found no row.
        markDirty();
        // 关闭结果集
        cursor.close();

        return book;

    }

    /**
     * 查询所有上架的图书
     * 
     * @return List<Book>
     */
    public List getShelfBooks() {

        // 声明where子句
        String where = "filestate=1";// 上架
        // 调用重载方法
        return queryBooks(where, null);
    }
    
    /**
     * 查询所有图书
     * 
     * @return List<Book>
     */
    public List getAllBooks() {

        // 调用重载方法
        return queryBooks(null, null);
    }

    // 查询结果集
    public List queryBooks(String where, String order) {

        // 声名列名
        String str[] = { "_id", "filestate", "bookId", "name", "author",
                "path", "thumb",

                "fee", "lastChapter", "readtime", "size", "currentNumber",
                "status", "isUpdate", "isBuy", "isDownover", "isCooperate",
                "buyType" };

        // With no order given, the most recently read books come first.
        if (order == null) {
            order = "readtime desc";
        }

        // 发送查询请求
        Cursor cursor = db.query("bookshelf", str, where, null, null, null,
                order);

        // The list is created only when the first row arrives, so a query with no rows returns
        // null rather than an empty list.
        if (cursor != null) {
            List books = null;
            // 遍历游标结果集，创建图书对象，放入集合
            while (cursor.moveToNext()) {
                // 延迟创建List对象
                if (books == null) {
                    books = new ArrayList();
                }
                Book b = null;
                if (cursor.getInt(1) == 1) {// 上架book
                    b = new Book(cursor.getInt(0), cursor.getInt(1),
                            cursor.getInt(2), cursor.getString(3),
                            cursor.getString(4), cursor.getString(5),
                            cursor.getString(6),
                            cursor.getInt(7), cursor.getInt(8),
                            cursor.getLong(9), cursor.getLong(10),
                            cursor.getLong(11), cursor.getInt(12),

                            cursor.getInt(13), cursor.getInt(14),
                            cursor.getInt(15), cursor.getInt(16),
                            cursor.getInt(17));
                } else {// 本地book
                    // Integer id, String name, String path, String thumb,Long
                    // readtime,Long size,Long currentNumber
                    b = new Book(cursor.getInt(0), cursor.getString(3),
                            cursor.getString(5), cursor.getString(6),
                            cursor.getLong(9), cursor.getLong(10),
                            cursor.getLong(11));
                }
                // Rows with a null path are skipped and never returned.
                if (b != null && b.getPath() != null) {
                    File file =
                        new File(b.getPath());
                    if (!file.exists()) {
                        file =
                            new File(b.getPath()
                                + ".temp");
                    }
                    // When neither the path nor path + ".temp" exists, an empty file is created at
                    // the path. An IOException is only printed, and the row is then dropped by the
                    // existence check below.
                    if (!file.exists()) {
                        file =
                            new File(b.getPath());
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // File.length() is never negative, so only the existence test decides whether
                    // the book is listed.
                    if (file.exists() && file.length() >= 0) {
                        books.add(b);

                    } 
                }
            }
            markDirty();
            // 关闭结果集
            cursor.close();
            // The cursor is only closed inside this branch, which is the branch always taken when
            // db.query returns a cursor.
            return books;

        }
        return null;
    }
    /**
     * Updates the thumb of the shelf row with this _id; true only if at least one row changed.
     */
    public boolean updateThumb(int _id, String thumb) {
        
        //创建并装载ContentValues对象
        ContentValues values = new ContentValues();
        values.put("thumb", thumb);
        

        markDirty();
       return  db.update("bookshelf", values, "_id=" + _id, null) > 0;
    }
    /**
     * Matches on the bookId column, so every shelf row with that bookId gets the new lastChapter.
     */
    public boolean updateLastChapter(int bookId, int lastChapter)
    {
    	 
         //创建并装载ContentValues对象
         ContentValues values = new ContentValues();
         values.put("lastChapter", lastChapter); 
         markDirty();
        return  db.update("bookshelf", values, "bookId=" + bookId, null) > 0;
    }
    public boolean updateIsBuy(int bookId, int isBuy)
    {
    	 // A bookId of 0 is refused without touching the table and without raising the flag.
    	 if (bookId == 0) {
    	        return false;

    	    }
         //创建并装载ContentValues对象
         ContentValues values = new ContentValues();
         values.put("isBuy", isBuy); 
         markDirty();
        return  db.update("bookshelf", values, "bookId=" + bookId, null) > 0;
    }
    /**
     * Attaches a bookId to the row(s) with this exact path; addBook uses it for books that are
     * already shelved.
     */
    public boolean updateBookIdByPath(int bookId, String path)
    {
         //创建并装载ContentValues对象
         ContentValues values = new ContentValues();
         values.put("bookId", bookId); 
         markDirty();
        return  db.update("bookshelf", values, "path=?",new String[]{path})>0;
    }
    /**
     * Reads only the columns the cursor actually has (getColumnIndex returns -1 when a column is
     * absent), so it works with "select *" as well as narrower projections. Fields whose column is
     * missing stay at the Chapter defaults.
     */
    private Chapter readChapter(Cursor cursor) {
        Chapter c = new Chapter();

        // Each column is looked up by name here rather than by position because callers build
        // their cursors with different column lists.
        if (cursor.getColumnIndex("_id") != -1) {
            c.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        }

        if (cursor.getColumnIndex("chapterId") != -1) {
            c.setChapterId(cursor.getInt(cursor.getColumnIndex("chapterId")));
        }

        if (cursor.getColumnIndex("chapterName") != -1) {
            c.setChapterName(cursor.getString(cursor
                    .getColumnIndex("chapterName")));
        }
        if (cursor.getColumnIndex("wordStart") != -1) {
            c.setWordStart(cursor.getLong(cursor.getColumnIndex("wordStart")));
        }
        if (cursor.getColumnIndex("wordEnd") != -1) {
            c.setWordEnd(cursor.getLong(cursor.getColumnIndex("wordEnd")));
        }
        if (cursor.getColumnIndex("updateTime") != -1) {
            c.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
        }
        if (cursor.getColumnIndex("vip") != -1) {
            c.setVip(cursor.getInt(cursor.getColumnIndex("vip")));
        }
        if (cursor.getColumnIndex("exist") != -1) {
            c.setExist(cursor.getInt(cursor.getColumnIndex("exist")));
        }
        if (cursor.getColumnIndex("serialNumber") != -1) {
            c.setSerialNumber(cursor.getInt(cursor
                    .getColumnIndex("serialNumber")));
        }
        // The linked book is loaded with a separate query for every chapter read; a book_id with
        // no shelf row leaves the chapter without a book.
        if (cursor.getColumnIndex("book_id") != -1) {
            Book book = getBookById(cursor.getInt(cursor
                    .getColumnIndex("book_id")));

            if (book != null) {
                c.setBook(book);
            }
        }

        return c;
    }

    


    /**
     * Returns the chapter with the lowest serialNumber among this book's rows whose exist is 0, or
     * null when every chapter has exist set.
     */
    public Chapter getLatestChapter(Book book) {
        // 查询
        String sql = "select * from chapter where book_id=" + book.getBookIdValue()+" and exist=0 order by serialNumber";

        Cursor cursor = db.rawQuery(sql, null);
        System.out.println("queryChapterLastDB=" + cursor.toString());
        Chapter lastChapter = null;
        while (cursor.moveToNext()) {
            lastChapter = readChapter(cursor);
            break;
        }
        cursor.close();
        return lastChapter;
    }
    /**
     * Lists chapters that start before the given word offset, newest serial first, then skips one
     * row and returns the second. For example, with a position inside chapter 4 the rows come back
     * as 4, 3, 2, 1, so chapter 3 is returned. It returns null when fewer than two rows qualify.
     */
    public Chapter getPreviousChapter(Book book, long wordStart) {
        // 查询
        String sql = "select * from chapter where book_id=" + book.getBookIdValue()
                + " and wordStart<" + wordStart+" order by serialNumber DESC";
        Cursor cursor = db.rawQuery(sql, null);
        Chapter sC = null;
        int index = 0;
        while (cursor.moveToNext()) {
            // Index 0 is the chapter containing the position, so the row at index 1 is the one
            // before it.
            if (index == 1) {
                sC = readChapter(cursor);
                break;
            }
            index++;
        }
        cursor.close();

        // 返回
        return sC;
    }
    
    /**
     * True as soon as one chapter of the book has exist 0. Only the first row is fetched, then the
     * cursor is closed on both branches.
     */
    public boolean hasMissingChapters(Book book) {
        // 查询
        String sql = "select * from chapter where book_id=" + book.getBookIdValue()
                + " and exist=0" ;
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToNext()) {
            cursor.close();
            return true;
        }else
        {
            cursor.close();
            return false;
            
        }
       
    }


    

    /**
     * Returns the first chapter by serialNumber whose start lies after the given offset, or null
     * at the end of the book.
     */
    public Chapter getNextChapter(Book book, long wordStart) {
        // 查询
        String sql = "select * from chapter where book_id=" + book.getBookIdValue()
                + " and wordStart>" + wordStart +" order by serialNumber";

        Cursor cursor = db.rawQuery(sql, null);

        Chapter sC = null;
        while (cursor.moveToNext()) {

            sC = readChapter(cursor);
            break;
        }
        cursor.close();

        // 返回
        return sC;
    }
    
    

    /**
     * Rewrites name and path together for the shelf row with this _id, for example after its file
     * moves; true if a row changed.
     */
    public boolean updateNameAndPath(int _id, String name,
            String path) {
        
        //创建并装载ContentValues对象
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("path", path);
        

        markDirty();
       return  db.update("bookshelf", values, "_id=" + _id, null) > 0;
    }
    /**
     * 增加本地本章节
     * 
     * @param chapters
     * @return 新增的章节数
     */
    public int addChapters(List chapters, int book_id) {
       // Same as addChaptersWithUpdate with isUpdate 0, so existing chapters are logged and left
       // unchanged.
       return addChaptersWithUpdate(chapters, book_id, 0);
   }
    /**
     * 增加本地本章节
     * 
     * @param chapters
     * @return 新增的章节数
     */
    public int addChaptersWithUpdate(List chapters, int book_id, int isUpdate) {
        // Returns the number of newly inserted chapters. Chapters that already exist, even when
        // their isUpdate flag is rewritten, are not counted.
        int count = 0;
        if (chapters == null || chapters.size() == 0) {
            LogUtil.log("bookService:addChapters:chapters为空或长度为0");
            return count;
        }
        // book_id is looked up through getBookByBookId, and the found row's getBookIdValue becomes
        // the chapter.book_id written below. A missing book means nothing is inserted.
        Book book = getBookByBookId(book_id);
        if (book == null || book.getBookIdValue() == null) {
            LogUtil.log("bookService:addChapters:book_id为空");
            return count;
        }

        ContentValues values = null;

        count = 0;
        // Null entries are skipped. A non-zero isUpdate is also set on the caller's Chapter
        // objects, so it is stored on insert as well.
        for (Chapter chapter : (List<Chapter>) chapters) {
            if (chapter == null)
                continue;
            if(isUpdate!=0)
            {
            	chapter.setIsUpdate(isUpdate);
            }

            
            
            // A chapter counts as a duplicate when a row with the same wordStart already exists
            // for this book, regardless of its name or chapterId.
            if (!hasChapterAtWordStart(chapter.getWordStart(), book.getBookIdValue() )) {// 如果章节在数据库中不存在
                
                values = chapterToValues(chapter, book);
                
                db.insert("chapter", null, values);
                count++;

            } else {// 章节已存在
            // For existing chapters, only the isUpdate column is changed; every other stored field
            // is kept.
            if(isUpdate!=0)
            {
          	  values = new ContentValues();
          	        
          	  LogUtil.log("addChaptersUpdate:"+chapter);
          	  
          	  values.put("isUpdate", isUpdate);
          	  String where =  "wordStart=" + chapter.getWordStart()
                  + " and book_id=" + book.getBookIdValue() ;
          	  db.update("chapter", values,
                            where, null);
          	 LogUtil.log("bookSbookService:addChapterservice:"
                  + chapter.getChapterName()+ "更新章节");
            }else
            {
            	 
                LogUtil.log("bookSbookService:addChapterservice:"
                        + chapter.getChapterName()+ "章节已存在");
                
            }

            }
        }
        // When the app's autoRotate flag is on, the first chapter in the list gets exist = 1. The
        // update matches on chapterId alone, so any row in any book with that chapterId is
        // changed.
        if (chapters.get(0) != null &&ReaderApp.instance.autoRotate) {// 将第一章标记为已存在

            updateChapterExistById((((Chapter) chapters.get(0)).getChapterId()),
                    1);
        }
        markDirty();
        // 返回
        return count;
    }
    
    /**
     * Like addChaptersWithUpdate without isUpdate handling, but the book is found through
     * getBookById. There is no check for a null or empty list or for null entries.
     */
    public int insertChapters(List chapters, int book_id) {
        int count = 0;
        Book book = getBookById(book_id);
        if (book == null || book.getBookIdValue() == null) {
            LogUtil.log("bookService:addChapters:book_id为空");
            return count;
        }

        ContentValues values = null;

        count = 0;
        for (Chapter chapter : (List<Chapter>) chapters) {
            if (!hasChapterAtWordStart(chapter.getWordStart(), book.getBookIdValue() )) {// 如果章节在数据库中不存在
                
                values = chapterToValues(chapter, book);
                
                db.insert("chapter", null, values);
                count++;

            } else {// 章节已存在
             
                LogUtil.log("bookSbookService:addChapterservice:"
                        + chapter.getChapterName()+ "章节已存在");

            }
        }
       
        // 返回
        return count;
    }

    /**
     * Builds the insert row for one chapter. The wordStart/wordEnd/updateTime checks and the other
     * null tests let absent values fall back to the column defaults.
     */
    private ContentValues chapterToValues(Chapter chapter, Book book) {
        ContentValues values = new ContentValues();
        Integer chapterId = chapter.getChapterId();
        // The object getters can return null, so each one is checked; the int-valued fields below
        // are always written.
        if (chapterId != null) {
            values.put("chapterId", chapterId);

        }
        String chapterName = chapter.getChapterName();
        if (chapterName != null) {
            values.put("chapterName", chapterName);

        }

        Long wordStart = chapter.getWordStart();
        if (wordStart != null) {
            values.put("wordStart", wordStart);

        }

        Long wordEnd = chapter.getWordEnd();
        if (wordEnd != null) {
            values.put("wordEnd", wordEnd);

        }

        Long updateTime = chapter.getUpdateTime();
        if (updateTime != null) {
            values.put("updateTime", updateTime);

        }

        // book_id comes from the owning shelf row, not from anything stored on the chapter.
        values.put("vip", chapter.getVip());
        values.put("exist", chapter.getExist());
        values.put("serialNumber", chapter.getSerialNumber());
        values.put("isUpdate", chapter.getIsUpdate());
        values.put("isBuy", chapter.getIsBuy());
        values.put("book_id", book.getBookIdValue());
        markDirty();
        return values;
    }

    /**
     * Returns how many chapter rows were removed; 0 for a null id or a book with no chapters.
     */
    public int deleteChapters(Integer bookId) {
        int count = 0;
        if (bookId == null) {
            return count;
        }
        count = db.delete("chapter", "book_id=" + bookId, null);
        markDirty();

        return count;
    }
    
    /**
     * Sets exist on every chapter of the book up to and including serial lastChapterNum. For
     * example, book_id 7 with lastChapterNum 20 marks serials 1 through 20. True if at least one
     * row changed.
     */
    public boolean markChaptersExist(int book_id, int lastChapterNum,int exist) {
        
        //创建并装载ContentValues对象
        ContentValues values = new ContentValues();
        values.put("exist", exist);
        

       
        // Both values are passed as string arguments. SQLite type affinity still compares them
        // numerically against integer columns.
        int updateOK =  db.update(
                "chapter",
                values,
                "book_id=? and serialNumber<=?",
                new String[] { "" + book_id,
                        "" + lastChapterNum});
        LogUtil.log("bookService:updateChapterExist:updateOK 0表示失败:"
                + updateOK + "  book_id=" + book_id+ "lastChapterNum="
                + lastChapterNum);
        
        if(updateOK>0)
        {
        	return true;
        }else
        {
        	return false;
        }
        
    }

    /**
     * The _id parameter is matched against chapterId, not the row's _id, and there is no book
     * filter.
     */
    public boolean updateChapterExistById(int _id, int exist) {
        
        //创建并装载ContentValues对象
        ContentValues values = new ContentValues();
        values.put("exist", exist);
        

       
        // updateOK is the number of rows changed; 0 means no chapter had this chapterId.
        int updateOK =  db.update(
                "chapter",
                values,
                "chapterId=?",
                new String[] { "" + _id});
        LogUtil.log("bookService:updateChapterExist:updateOK0表示失败:"
                + updateOK + "  chapterId=" + _id);
        
        if(updateOK>0)
        {
        	return true;
        }else
        {
        	return false;
        }
        
    }
    /*
     * 更新某本书所有章节的exist状态
     * @return  成功的行数
     */
    public int updateExistByBookId(int bookId,int exist)
    {
    	
    	 // Sets exist on every chapter of the book and returns the number of rows changed. This
    	 // method does not call markDirty.
    	 ContentValues values = new ContentValues();
         values.put("exist",exist); 
        return   db.update("chapter", values, "book_id=" + bookId, null);
        
    }

    // 检查是否已经下载过本章节
    public boolean isChapterDownloaded(int serialNumber, int book_id) {

        // 声明where子句
        String where = "serialNumber=" + serialNumber + " and book_id="
                + book_id;
        // 声名列名
        String str[] = { "exist" };

        // 查询列值
        Cursor cursor = db.query("chapter", str, where, null, null, null, null);

        // True only when the chapter with this serial number in this book has exist == 1; a
        // missing row also gives false.
        boolean result = false;

        if (cursor.moveToNext()) {
            if (cursor.getInt(0) == 1) {
                LogUtil.log("book_id为:" + book_id + "serialNumber为:"
                        + serialNumber + "已下载");
                result = true;
            } else {
                result = false;
            }

        } else {
            result = false;
        }
        cursor.close();

        return result;

    }

    // 检查是否已经下载过本章节
    public boolean isChapterExist(int chapterId, int book_id) {

        // 声明where子句
        String where = "chapterId=" + chapterId + " and book_id=" + book_id;
        // 声名列名
        String str[] = { "exist" };

        // 查询列值
        Cursor cursor = db.query("chapter", str, where, null, null, null, null);

        // Same test as isChapterDownloaded, but the chapter is found by chapterId instead of
        // serialNumber.
        boolean result = false;

        if (cursor.moveToNext()) {
            if (cursor.getInt(0) == 1) {
                result = true;
            } else {
                result = false;
            }

        } else {
            result = false;
        }
        cursor.close();

        return result;

    }

    // 检查该起始位置的章节是否已存在
    public boolean hasChapterAtWordStart(long wordStart, int book_id) {

        // 声明where子句
        String where = "wordStart=" + wordStart + " and book_id="
                + book_id;
        // 声名列名
        String str[] = { "_id" };

        // 查询列值
        Cursor cursor = db.query("chapter", str, where, null, null, null, null);

        boolean result = false;

        // Only the presence of a row matters; the _id column is fetched just to keep the query
        // narrow.
        if (cursor.moveToNext()) {
                cursor.close();
                result = true;
            

        } else {
            cursor.close();
            result = false;
        }

        return result;

    }

    // 根据bookid查询章节集合
    public List getChapters(int bookId) {

        // 声名列名
        String str[] = { "_id", "chapterId", "chapterName", "wordStart",
                "wordEnd", "updateTime", "vip", "exist", "serialNumber",
                "isUpdate", "isBuy", "book_id" };

        // 查询列值
        Cursor cursor = db.query("chapter", str, "book_id=" + bookId, null,
                null, null, "serialNumber");

        // Stays null when the book has no chapters, so callers get null rather than an empty list.
        List chapters = null;
        // 遍历游标结果集，创建章节对象，放入集合
        while (cursor.moveToNext()) {
            // 延迟创建对象
            if (chapters == null) {
                chapters = new ArrayList();
            }
            // The same book is read again for every chapter row; each Chapter gets its own Book
            // instance, or null if the shelf row is gone.
            Book book = getBookById(bookId);
            Chapter c = new Chapter(cursor.getInt(0), cursor.getInt(1),
                    cursor.getString(2), cursor.getLong(3), cursor.getLong(4),
                    cursor.getLong(5), cursor.getInt(6), cursor.getInt(7),
                    cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), book);

            chapters.add(c);
        }
        markDirty();
        // 关闭结果集
        cursor.close();

        return chapters;

    }

    /**
     * 添加书签
     * 
     * @param bookmark
     *            : Bookmark
     * @return boolean
     */
    public boolean addBookmark(Bookmark bookmark) {
        // 声明返回值
        boolean result = false;

        // A bookmark is refused when its book has no key or when a bookmark with the same begin
        // time already exists for that book.
        Book book = bookmark.getBook();
        if (book == null || book.getBookIdValue() == null) {
            LogUtil.log("bookService:addBookMark:book_id为空或书签已存在");
            return result;
        }
        // getBookmark matches on begin and book_id, which is the pair that makes a bookmark a
        // duplicate here.
        if (this.getBookmark(book, bookmark.getTime()) != null) {
            LogUtil.log("bookService:addBookMark:book_id为空或书签已存在");
            return result;
        }

        ContentValues values = new ContentValues();
        values.put("content", bookmark.getContent());
        values.put("progress", bookmark.getProgress());
        // The bookmark's time is stored in the begin column; deleteBookmark and queryBookmark look
        // it up there.
        values.put("begin", bookmark.getTime());
        values.put("book_id", bookmark.getBook().getBookIdValue());
        markDirty();
        result = (db.insert("bookmark", null, values) > 0);

        return result;
    }

    // 删除书签
    public int deleteBookmarks(int book_id) {
        // Removes every bookmark of the book and returns the count removed.
        markDirty();
        return db.delete("bookmark", "book_id=" + book_id, null);

    }

    /**
     * The wordStart argument is compared against begin, the column addBookmark fills from getTime.
     */
    public int deleteBookmark(int book_id, long wordStart) {
        markDirty();
        return db.delete("bookmark", "book_id=" + book_id + " and begin="
                + wordStart, null);

    }

    /**
     * 修改用户密码
     * 
     * @param userName
     * @param password
     * @return
     */
    public boolean updatePassword(String userName, String password) {
        // Works on the user table by username; returns false when no user row has this name.
        boolean result = false;

        ContentValues values = new ContentValues();
        values.put("password", password);
               
        result = (db.update("user", values, "username=?", new String[] { userName }) > 0);
        return result;
    }

    // 根据时间查询某个书签
    public Bookmark getBookmark(Book book, long time) {

        // Without a book key there is nothing to match, so null is returned without a query.
        if (book.getBookIdValue() == null) {
            return null;
        }
        Bookmark b = new Bookmark();
        b.setTime(time);
        b.setBook(book);
        return queryBookmark(b);
    }

    // 根据某列的值查询书签
    private Bookmark queryBookmark(Bookmark b) {
        // 声名列名
        String str[] = { "_id", "content", "progress", "begin", "book_id" };

        // Lookup order is _id first, then begin together with the book's key; with neither set,
        // the method returns null.
        Cursor cursor = null;
        // 发送查询请求

        if (b.getId() != null) {
            cursor = db.query("bookmark", str, "_id=" + b.getId(), null, null,
                    null, null);
        } else if (b.getTime() != null && b.getBook() != null
                && b.getBook().getBookIdValue() != null) {
            cursor = db.query("bookmark", str, "begin=" + b.getTime()
                    + " and book_id=" + b.getBook().getBookIdValue(), null,
                    null, null, null);
        } else {
            return null;
        }

        Bookmark bookmark = null;

        // 遍历游标结果集，创建书签对象
        if (cursor.moveToNext()) {

            // The Book is rebuilt from the stored book_id instead of reusing the caller's Book
            // object.
            Book book = getBookById(cursor.getInt(4));
            bookmark = new Bookmark(cursor.getInt(0), cursor.getString(1),
                    cursor.getString(2), cursor.getLong(3), book);

        }
        markDirty();
        // 关闭结果集
        cursor.close();

        return bookmark;

    }

    // 根据bookid查询书签集合
    public List getBookmarks(int bookId) {

        // 声名列名
        String str[] = { "_id", "content", "progress", "begin", "book_id" };

        // 查询列值
        Cursor cursor = db.query("bookmark", str, "book_id=" + bookId, null,
                null, null, null);

        // Null when the book has no bookmarks; rows come back in the table's default order.
        List bookmarks = null;
        // 遍历游标结果集，创建书签对象，放入集合
        while (cursor.moveToNext()) {
            // 延迟创建对象
            if (bookmarks == null) {
                bookmarks = new ArrayList();
            }
            // id,String content, String progress, long time, Book book
            Book book = getBookById(cursor.getInt(4));
            Bookmark b = new Bookmark(cursor.getInt(0), cursor.getString(1),
                    cursor.getString(2), cursor.getLong(3), book);

            bookmarks.add(b);
        }
        markDirty();
        // 关闭结果集
        cursor.close();

        return bookmarks;

    }

    /**
     * 添加下载
     * 
     * @param d
     *            : DownloadTask
     * @return boolean
     */
    public boolean addDownload(DownloadTask d) {
        // 声明返回值
        boolean result = false;
        // Allows at most one download row per book: a task without a book key, or for a book that
        // already has a download, is not inserted.
        System.out.println("addDownload=" + d);
        Book book = d.getBook();

        if (book == null || book.getBookIdValue() == null) {

            return result;
        }
        if (this.getDownloadByBookId(book.getBookIdValue()) != null) {

            return result;
        }

        ContentValues values = new ContentValues();
        values.put("url", d.getUrl());
        values.put("contentLength", d.getContentLength());
        values.put("downloadSize", d.getDownloadSize());
        values.put("downloadPath", d.getDownloadPath());
        // The task's last chapter number goes into the isChapterDownload column and its word
        // offset into startWord; queryDownload reads them back from the same columns.
        values.put("isChapterDownload", d.getLastChapterNum());
        values.put("startWord", d.getWordOffset());
        values.put("book_id", d.getBook().getBookIdValue());
        markDirty();
        result = (db.insert("download", null, values) > 0);

        return result;
    }

    // 删除下载
    public boolean deleteDownload(String path) {
        // Removes the download row(s) whose url equals this value.
        markDirty();

        return (db.delete("download", "url=?", new String[] { path }) > 0);

    }

    // 删除下载
    public boolean deleteDownloadsByBook(int book_id) {
        // True only if at least one download row of the book was removed.
        markDirty();

        return (db.delete("download", "book_id=" + book_id, null) > 0);

    }

    // 更新下载总长度
    public boolean updateContentLength(String url, long contentLength) {
        // Updates the total length of every download row with this url; markDirty is not called
        // here or in updateDownloadSize.
        ContentValues values = new ContentValues();
        values.put("contentLength", contentLength);

        return (db.update("download", values, "url=?", new String[] { url }) > 0);

    }

    // 更新已下载大小
    public boolean updateDownloadSize(String url, long downloadSize) {
        ContentValues values = new ContentValues();
        values.put("downloadSize", downloadSize);

        return (db.update("download", values, "url=?", new String[] { url }) > 0);

    }

    // 根据bookid查询下载
    public DownloadTask getDownloadByBookId(int bookId) {
        // Only setId is called on the probe book, so the book_id filter in queryDownload uses
        // whatever getBookIdValue returns for it.
        DownloadTask d = new DownloadTask();
        Book book = new Book();
        book.setId(bookId);
        d.setBook(book);
        return queryDownload(d);

    }

    // 查询已下载大小
    public long getDownloadSize(String url) {

        // 声名列名
        String str[] = { "downloadSize" };
        // 发送查询请求
        Cursor cursor = db.query("download", str, "url=?",
                new String[] { url }, null, null, null);
        // Returns 0 when no download row has this url.
        long downSize = 0;

        if (cursor.moveToNext()) {
            downSize = cursor.getLong(0);

        }

        return downSize;
    }

    /**
     * True when any download row has this url; the DownloadTask built at the start is not used by
     * the query.
     */
    public boolean isDownloading(String url) {
        DownloadTask t = new DownloadTask();
        t.setUrl(url);
        boolean result = false;
        String columns[] = { "_id"};
        
        String whereArgs[] = {url};
        String where = "url=?";

        // 发送查询请求
        Cursor cursor = db.query("download", columns, where, whereArgs, null, null,
                null);

        if (cursor == null) {
            return false;
        }

        // 遍历游标结果集
        if (cursor.moveToNext()) {

            result = true;

        }

        return result;

    }
    // 根据url查询下载
    public DownloadTask getDownloadByUrl(String url) {
        // Looks the task up by url only, so queryDownload's url branch applies.
        DownloadTask d = new DownloadTask();
        d.setUrl(url);
        return queryDownload(d);

    }

    // 根据某列的值查询下载项
    private DownloadTask queryDownload(DownloadTask d) {

        // 声名列名
        String str[] = { "_id", "url", "contentLength", "downloadSize",
                "downloadPath", "isChapterDownload", "startWord", "book_id" };

        // Lookup priority is id, then url, then book; a task with none of these set returns null
        // without a query.
        Integer id = d.getId();
        Book book = d.getBook();
        String url = d.getUrl();

        Cursor cursor = null;
        String where = null;
        String whereArgs[] = null;

        // 发送查询请求
        if (id != null) {
            where = "_id" + id;
        } else if (url != null) {
            where = "url=?";
            whereArgs = new String[] { url };
        } else if (book != null) {
            where = "book_id=" + book.getBookIdValue();
        } else {
            return null;
        }

        // 发送查询请求
        cursor = db.query("download", str, where, whereArgs, null, null, null);

        DownloadTask downloadTask = null;

        // Every matching row overwrites downloadTask, so with several matches the last row
        // returned is the one kept.
        while (cursor != null && cursor.moveToNext()) {
            Book book2 = getBookById(cursor.getInt(7));
            downloadTask = new DownloadTask(cursor.getInt(0),
                    cursor.getString(1), cursor.getLong(2), cursor.getLong(3),
                    cursor.getString(4), book2); 
            downloadTask.setLastChapterNum(cursor.getInt(5));
            downloadTask.setWordOffset(cursor.getLong(6));

        }
        markDirty();
        // 关闭结果集
        cursor.close();

        return downloadTask;

    }

    /**
     * 是否存在下载记录
     */
    public boolean hasDownloads() {

        // 声名列名
        String str[] = { "url" };

        // 发送查询请求
        Cursor cursor = db.query("download", str, null, null, null, null, null);

        // Checks whether the download table has at least one row.
        if (cursor != null && cursor.moveToNext()) {

            return true;
        } else {
            cursor.close();
            return false;
        }

    }
    /**
     * Loads every download row with its linked book. The isChapterDownload and startWord columns
     * are not selected, so these tasks carry no last chapter number or word offset. Returns null
     * when the table is empty.
     */
    public List getAllDownloads() {

        // 声明where子句
        String where = null;
        // 声名列名
        String str[] = { "_id", "url", "contentLength", "downloadSize",
                "downloadPath", "book_id" };

        // 发送查询请求
        Cursor cursor = db.query("download", str, where, null, null, null, null);

        List downloads = null;

        while (cursor != null && cursor.moveToNext()) {

            // 延迟创建List对象
            if (downloads == null) {
                downloads = new ArrayList();
            }
            // Column 5 here is book_id because this projection is shorter than the one in
            // queryDownload.
            Book book2 = getBookById(cursor.getInt(5));
            DownloadTask downloadTask = new DownloadTask(cursor.getInt(0),
                    cursor.getString(1), cursor.getLong(2), cursor.getLong(3),
                    cursor.getString(4), book2); 
            downloads.add(downloadTask);
        }
        markDirty();
        // 关闭结果集
        cursor.close();

        return downloads;

    }

    /**
     * 修改阅读时间
     * 
     * @param path
     * @return
     */
    public boolean updateReadTime(String path) {
        boolean result = false;

        ContentValues values = new ContentValues();
        // The current time in milliseconds becomes readtime, which queryBooks sorts on by default,
        // so the book moves to the front of the shelf.
        values.put("readtime", System.currentTimeMillis());
               

        markDirty();
        result = (db
                .update("bookshelf", values, "path=?", new String[] { path }) > 0);
        return result;
    }

    /**
     * 修改图书更新状态
     * 
     * @param bookId
     * @param isUpdate
     * @return
     */
    public boolean updateIsUpdate(int bookId, int isUpdate) {
        boolean result = false;

        ContentValues values = new ContentValues();
        values.put("isUpdate", isUpdate);
               

        markDirty();
        // SQLite column names are case-insensitive, so "bookid" matches the bookId column; the id
        // is passed as a string argument.
        result = (db.update("bookshelf", values, "bookid=?",
                new String[] { bookId + "" }) > 0);
        return result;
    }

    /**
     * 修改图书下载完成状态
     * 
     * @param path
     * @param isDownover
     * @return
     */
    public boolean updateIsDownover(String path, int isDownover) {
        // Sets the download-finished flag on the shelf row(s) with this path.
        boolean result = false;

        ContentValues values = new ContentValues();
        values.put("isDownover", isDownover);
        markDirty();
        result = (db
                .update("bookshelf", values, "path=?", new String[] { path }) > 0);
        return result;
    }

    /**
     * 更新阅读位置和文件大小
     * 
     * @param path
     * @param currentNumber
     * @param size
     */
    public void updateProgress(String path, long currentNumber, long size) {

        markDirty();
        // currentNumber and size are written into the SQL text inside quotes, while path is bound
        // as a parameter.
        db.execSQL("update bookshelf set currentNumber =' " + currentNumber
                + "',size = ' " + size + "'  where path = ?", new Object[] { path });

    }

    // 插入个人信息
    public long insertUser(String userName, String password, String imsi,
            int status) {

        // Returns the new row id, or -1 if the insert fails; duplicate usernames are not checked
        // here.
        ContentValues cv = new ContentValues();
        cv.put("username", userName);

        cv.put("password", password);
        cv.put("imsi", imsi);

        cv.put("status", status);

        return db.insert("user", null, cv);
    }

    // 更新个人信息
    public boolean updateUser(String userName, String password, String imsi,
            int status) {

        ContentValues values = new ContentValues();
        values.put("username", userName);

        values.put("password", password);
        values.put("imsi", imsi);

        values.put("status", status);

        // Rewrites all four fields of the row(s) with this username; the username itself is
        // written back unchanged.
        return (db.update("user", values, "username=?", new String[] { userName }) > 0);
    }

    /**
     * Reads every user row and keeps only the last one returned, so with several accounts the
     * result depends on table order. Returns null when the table is empty.
     */
    public User getUser() {
        Cursor cursor = db.query("user" ,new String[] { "_id", "username", "password", "imsi","status","iconpath", "money"}, null,null, null, null, null);
        User user= null;
        if (cursor != null) {
            // A new User is built for each row, so earlier rows are discarded.
            while (cursor.moveToNext()) {
                user = new User();
                user.setPassword(cursor.getString(2));
                user.setUserName(cursor.getString(1));
                user.setImsi(cursor.getString(3));
                user.setIconPath(cursor.getString(5));
                user.setStatus(cursor.getString(4));
                user.setMoney(cursor.getInt(6));
            }

            
            cursor.close();
            return user;
        }
       return user;
    }

    // 更新头像
    public boolean updateIconPath(String iconPath, String userName) {

        // Changes only the icon path of the matching user row(s).
        ContentValues values = new ContentValues();
        values.put("iconpath", iconPath);
        

        return (db.update("user", values, "username=?", new String[] { userName }) > 0);
    }

    // 注销登录
    public boolean logoutUser(String userName) {

        ContentValues values = new ContentValues();
        // Logging out keeps the user row and writes status "0".
        values.put("status", "0");

        return (db.update("user", values, "username=?", new String[] { userName }) > 0);
    }

    // 删除指定状态的用户
    public long deleteUser(String status) {

        // Returns the number of user rows whose status equals the given text.
        return db.delete("user", "status=?", new String[] { status });
    }

    // 登入新帐号前, 把之前所有帐号的状态置为给定值(不再是当前帐号)
    public boolean setLatestFlag(String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // No where clause, so every user row gets this status; true if the table had at least one
        // row.
        return (db.update("user", values, null, null) > 0);
    }

    public boolean isLoggedIn() {
        User user = getUser();
        // Logged in only when a user row exists, its username is non-null, and its getLanguage()
        // value equals "1".
        return (user != null&&user.getUserName()!=null && user.getLanguage().equals("1"));
    }

}
