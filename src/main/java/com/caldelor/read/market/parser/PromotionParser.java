/*
 * Parses a promotion response into a map with an Advert under "ad", featured books under
 * "pushBook", the promotion's book list under "data", and a "code" entry. parsePromotion
 * dispatches on the response status like the other list parsers and calls readPromotion only for
 * status 0. readPromotion fills the map in that order, so a failure part way through leaves the
 * earlier entries in place.
 */
package com.caldelor.read.market.parser;

import com.caldelor.android.entity.Book;
import com.caldelor.read.market.model.Advert;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推广信息的解析类
 */
public class PromotionParser extends BaseParser {

    @Override
    public Object parse(Response response) {

        return parsePromotion(response);
    }

    /**
     * 解析推广信息
     */
    public Map parsePromotion(Response response) {

        Map map = new HashMap();

        switch (response.getStatusCode()) {
            case 0:
                map = readPromotion(response);
                // "data" is put last, so its presence means every part parsed. Otherwise
                // readPromotion's code "3" is kept, even though "ad" or "pushBook" may already be
                // present.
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

    private Map readPromotion(Response response) {
        List<Book> pushBooks = new ArrayList<Book>();
        List<Book> promotion = new ArrayList<Book>();
        Map map = new HashMap();
        try {
            JSONObject jo = CommonUtil.parseJson(response.getResponseAsString());
            // The three promotion fields use strict getters, so a missing one fails the whole
            // response before either list is read.
            String promotionname = jo.getString("promotionname");
            String promotionimage = "http://apk.bookstore.example" + jo.getString("promotionimage");
            String promotioninfo = jo.getString("promotioninfo");
            Advert ad = new Advert();
            ad.setName(promotionname);
            ad.setThumb(promotionimage);
            ad.setInfo(promotioninfo);
            map.put("ad", ad);

            JSONArray pushBooklist = jo.getJSONArray("pushlist");
            int pushCount = pushBooklist.length();
            // Push entries carry only id, name, thumb, fee and currentfee. Other Book fields keep
            // their defaults.
            for (int i = 0; i < pushCount; i++) {
                Book book = new Book();
                JSONObject dest = pushBooklist.getJSONObject(i);
                book.setBookId(dest.getInt("id"));
                book.setName(dest.getString("name"));
                book.setThumb("http://apk.bookstore.example" + dest.getString("thumb"));
                book.setFee(dest.getInt("fee"));
                book.setLastReadPos(dest.getInt("currentfee"));
                pushBooks.add(book);
            }
            map.put("pushBook", pushBooks);

            JSONArray promotionBooklist = jo.getJSONArray("promotionbooklist");
            int promotionCount = promotionBooklist.length();
            // Promotion entries are parsed strictly: one entry missing any key ends the method
            // with code "3" and no "data".
            for (int j = 0; j < promotionCount; j++) {
                Book book = new Book();
                JSONObject dest = promotionBooklist.getJSONObject(j);
                book.setBookId(dest.getInt("id"));
                book.setName(dest.getString("name"));
                book.setThumb("http://apk.bookstore.example" + dest.getString("thumb"));
                book.setAuthor(dest.getString("author"));
                book.setStatus(dest.getInt("finished"));
                book.setBuyType(dest.getInt("buytype"));
                book.setIntro(dest.getString("intro"));
                book.setFee(dest.getInt("fee"));
                book.setIsCooperate(dest.getInt("isyuedubipay"));
                book.setLastReadPos(dest.getInt("currentfee"));
                promotion.add(book);
            }
            map.put("code", response.getStatusCode());
            map.put("data", promotion);
        } catch (Exception e) {
            e.printStackTrace();
            map.put("code", "3");
        }
        return map;
    }
}
