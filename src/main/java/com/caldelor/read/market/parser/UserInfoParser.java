/*
 * Reads the user's account data into a market-model Book, reusing its fields: username as title,
 * uname as publisher, currency as page count and mianfeicurrency as status. Failure is signalled
 * by setting rating to Response.FAILED rather than by returning null, so callers always get an
 * object.
 */
package com.caldelor.read.market.parser;

import com.caldelor.read.market.model.Book;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

import org.json.JSONObject;

public class UserInfoParser extends BaseParser {

    @Override
    public Object parse(Response response) {
        return parseUserInfo(response);
    }

    /**
     * 解析用户信息
     */
    public Book parseUserInfo(Response response) {
        Book book = new Book();
        switch (response.getStatusCode()) {
            case 0:
                book = readUserInfo(response);
                break;
            case Response.FAILED:
                book.setRating(Response.FAILED);
                break;
            case -1:
                book.setRating(-1);
            default:
                book.setRating(Response.FAILED);
                break;
        }

        return book;
    }

    private Book readUserInfo(Response response) {
        Book book = new Book();

        try {
            JSONObject jo = CommonUtil.parseJson(response.getResponseAsString());
            // Missing keys default to "" or 0 and do not count as a failure. Only a body that
            // cannot be read or parsed sets the failed rating.
            book.setTitle(jo.optString("username"));
            book.setPublisher(jo.optString("uname"));
            book.setPageCount(jo.optInt("currency"));
            book.setStatus(jo.optInt("mianfeicurrency"));
        } catch (Exception e) {
            e.printStackTrace();
            book.setRating(Response.FAILED);
        }
        return book;
    }
}
