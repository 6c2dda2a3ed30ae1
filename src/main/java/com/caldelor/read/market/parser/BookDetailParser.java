/*
 * Builds one Book from a detail response, including its related books, and gives it a local
 * text-file path under AppConfig.duBaDir named after the book. parseBookDetail returns null in
 * three cases: the body fails to parse, the related list is missing or malformed, or isInBookDir
 * finds that the path resolves outside that directory.
 */
package com.caldelor.read.market.parser;

import com.caldelor.android.config.AppConfig;
import com.caldelor.android.entity.Book;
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
 * 图书详情的解析类
 */
public class BookDetailParser extends BaseParser {

    @Override
    public Object parse(Response response) {

        return parseBookDetail(response);
    }

    /**
     * 解析图书详情，相关图书列表解析失败时返回 null
     */
    public Book parseBookDetail(Response response) {
        Book book = new Book();
        List<Book> relBooks = new ArrayList<Book>();

        try {
            JSONObject jo = CommonUtil.parseJson(response.getResponseAsString());
            // Top-level fields use opt getters, so a missing key defaults to 0 or "" instead of
            // failing the whole detail.
            book.setFilestate(jo.optInt("file"));
            book.setBookId(jo.optInt("id"));
            book.setName(jo.optString("name"));
            book.setThumb("http://apk.bookstore.example" + jo.optString("thumb"));
            book.setAuthor(jo.optString("author"));
            book.setStatus(jo.optInt("finished"));
            book.setSize(jo.optLong("size"));
            book.setFee(jo.optInt("fee"));
            book.setLastReadPos(jo.optInt("currentfee"));
            book.setLastChapter(jo.optInt("max"));
            book.setComment(jo.optInt("comment"));
            book.setIntro(jo.optString("intro"));
            book.setIsCooperate(jo.optInt("isyuedubipay"));
            book.setBuyType(jo.optInt("buytype"));
            // The name comes from the response and may contain separators or "..". A name such as
            // "../x" resolves outside the directory, and the method then returns null.
            String filePath = AppConfig.duBaDir + book.getName() + ".txt";
            if (!isInBookDir(new File(filePath))) {
                return null;
            }
            book.setPath(filePath);

            try {
                // The related list uses strict getters. A missing "booklist", or a missing key in
                // any entry, makes the whole detail null, not just the list.
                JSONArray ja = jo.getJSONArray("booklist");
                int count = ja.length();

                for (int i = 0; i < count; i++) {
                    JSONObject dest = ja.getJSONObject(i);
                    Book relBook = new Book();
                    relBook.setBookId(dest.getInt("id"));
                    relBook.setName(dest.getString("name"));
                    relBook.setIntro(dest.getString("intro"));
                    relBook.setAuthor(dest.getString("author"));
                    relBook.setThumb("http://apk.bookstore.example" + dest.getString("thumb"));
                    relBooks.add(relBook);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            book.setChapters(relBooks);
        } catch (Exception e) {
            e.printStackTrace();
            book = null;
        }
        return book;
    }

    /**
     * Canonical paths resolve ".." and links. The separator appended to the base keeps a sibling
     * such as "books2" from matching a base of "books". An IOException here reaches the caller's
     * outer catch, and the result becomes null.
     */
    private static boolean isInBookDir(File file) throws IOException {
        String base = new File(AppConfig.duBaDir).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
