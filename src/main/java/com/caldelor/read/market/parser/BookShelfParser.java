/*
 * Reads the bookshelf response and returns its advert list. On the first successful run it also
 * stores the recommended books in the local database. The configPrefs flag "isPutRecommend"
 * records that the recommendations were stored, so later calls only parse adverts. Each
 * recommended book gets a text-file path under AppConfig.duBaDir, checked against that directory
 * by isInBookDir.
 */
package com.caldelor.read.market.parser;

import android.content.SharedPreferences;

import com.caldelor.android.activity.ReaderApp;
import com.caldelor.android.config.AppConfig;
import com.caldelor.android.db.dao.BookDao;
import com.caldelor.android.entity.Book;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.read.market.model.Advert;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架信息的解析类
 */
public class BookShelfParser extends BaseParser {

    @Override
    public Object parse(Response response) {

        return parseBookShelf(response);
    }

    /**
     * 解析书架上的信息，推荐图书只在第一次时写入数据库
     */
    public List parseBookShelf(Response response) {
        List<Advert> ads = new ArrayList<Advert>();
        try {
            JSONObject jo = CommonUtil.parseJson(response.getResponseAsString());

            // A missing "adNamelist", or any error outside the inner recommendation catch, makes
            // the whole result null.
            JSONArray adNameList = jo.getJSONArray("adNamelist");

            for (int i = 0; i < adNameList.length(); i++) {
                JSONObject adJson = adNameList.getJSONObject(i);
                Advert ad = new Advert();
                ad.setName(adJson.optString("name"));
                ad.setType(adJson.optString("type"));
                ad.setInfo(adJson.optString("info"));
                ads.add(ad);
            }

            // The flag defaults to false, so the recommendations are stored on the first parse
            // when no value has been saved yet.
            boolean isPutRecommend = ReaderApp.instance.configPrefs.getBoolean("isPutRecommend", false);
            if (!isPutRecommend) {
                // Only JSONException is caught here. In that case the adverts are still returned
                // and the flag stays unset, so the next call runs the recommendation list again
                // from the start. An IOException from isInBookDir escapes to the outer catch
                // instead and makes the result null.
                try {
                    BookDao bookDao = new BookDao(ReaderApp.instance.appContext);
                    JSONArray ja = jo.getJSONArray("recommendbooklist");
                    LogUtil.log();

                    for (int j = 0; j < ja.length(); j++) {
                        JSONObject rec = ja.getJSONObject(j);
                        Book book = new Book();
                        book.setFilestate(1);
                        book.setBookId(rec.optInt("id"));
                        book.setName(rec.optString("name"));
                        book.setThumb("http://apk.bookstore.example" + rec.optString("thumb"));
                        book.setAuthor(rec.optString("author"));
                        book.setStatus(rec.optInt("finished"));
                        book.setSize(rec.optLong("size"));
                        book.setFee(rec.optInt("fee"));
                        book.setIntro(rec.optString("intro"));
                        book.setIsCooperate(rec.optInt("isyuedubipay"));
                        book.setBuyType(rec.optInt("buytype"));
                        book.setLastChapter(rec.optInt("lastchapter"));
                        book.setRemark(rec.optString("casetime"));
                        String filePath = AppConfig.duBaDir + book.getName() + ".txt";
                        // A book whose derived path leaves the book directory is skipped, and the
                        // rest of the list is still stored.
                        if (!isInBookDir(new File(filePath))) {
                            continue;
                        }
                        // Any file already at this path is deleted before the record is added.
                        if (new File(filePath).exists()) {
                            new File(filePath).delete();
                        }
                        book.setPath(filePath);
                        LogUtil.log("BookShelfParser" + book);
                        bookDao.addBook(book);
                    }
                    // The flag is set only after the loop finishes. commit writes it
                    // synchronously.
                    SharedPreferences.Editor editor = ReaderApp.instance.configPrefs.edit();
                    editor.putBoolean("isPutRecommend", true);
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ads = null;
        }
        return ads;
    }

    private static boolean isInBookDir(File file) throws IOException {
        String base = new File(AppConfig.duBaDir).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
