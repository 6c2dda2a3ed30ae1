/*
 * Parses a book-list response into a map whose "code" entry sums up the outcome and whose "data"
 * entry, on success, holds the list of Book objects. parseBookList picks the code from the
 * response status and only calls readBookList, which does the JSON work, when that status is 0.
 */
package com.caldelor.read.market.parser;

import com.caldelor.android.entity.Book;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图书列表的解析类
 */
public class BookListParser extends BaseParser {

    @Override
    public Object parse(Response response) {

        return parseBookList(response);
    }

    /**
     * 解析图书列表
     */
    public Map parseBookList(Response response) {

        Map map = new HashMap();

        // The codes are "0" when the list parsed, "1" for status -1, "2" for FAILED or any other
        // status, and "3" when the status is 0 but the body failed to parse.
        switch (response.getStatusCode()) {
            case 0:
                map = readBookList(response);
                // readBookList leaves out "data" when parsing fails, so its "3" is kept. On
                // success, the status-code entry it wrote is replaced by the string "0".
                if (map.containsKey("data")) map.put("code", "0");
                break;
            case Response.FAILED:
                map.put("code", "2");
                break;
            case -1:
                map.put("code", "1");
                break;
            default:
                map.put("code", "2");
                break;
        }
        return map;
    }

    private Map readBookList(Response response) {
        List<Book> books = new ArrayList<Book>();
        Map map = new HashMap();
        try {
            JSONObject jo = CommonUtil.parseJson(response.getResponseAsString());
            // Every field uses a strict getter, so one entry with a missing key discards the whole
            // list rather than skipping that entry.
            JSONArray ja = jo.getJSONArray("booklist");
            int count = ja.length();
            for (int i = 0; i < count; i++) {
                JSONObject dest = ja.getJSONObject(i);
                Book book = new Book();
                book.setBookId(dest.getInt("id"));
                book.setName(dest.getString("name"));
                book.setThumb("http://apk.bookstore.example" + dest.getString("thumb"));
                book.setAuthor(dest.getString("author"));
                book.setFee(dest.getInt("fee"));
                book.setIntro(dest.getString("intro"));
                book.setStatus(dest.getInt("finished"));
                book.setIsCooperate(dest.getInt("isyuedubipay"));
                book.setBuyType(dest.getInt("buytype"));
                books.add(book);
            }
            map.put("code", response.getStatusCode());
            map.put("data", books);
        } catch (Exception e) {
            e.printStackTrace();
            map.put("code", "3");

        }
        return map;
    }

}
