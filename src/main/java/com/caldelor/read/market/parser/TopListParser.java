/*
 * Parses a category response into a map with a "code" entry and, on success, a "data" list of Top
 * objects. parseTopList chooses the code from the response status and calls readTopList only for
 * status 0.
 */
package com.caldelor.read.market.parser;

import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.model.Top;
import com.caldelor.read.market.params.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图书分类的解析类
 */
public class TopListParser extends BaseParser {

    @Override
    public Object parse(Response response) {

        return parseTopList(response);
    }

    /**
     * 解析图书分类
     */
    public Map parseTopList(Response response) {

        Map map = new HashMap();

        switch (response.getStatusCode()) {
            case 0:
                // No code is written in this branch. On success the map keeps the entry
                // readTopList put there, the numeric status code, and a parse failure keeps "3".
                // The other branches write "1" for status -1 and "2" otherwise.
                map = readTopList(response);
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

    private Map readTopList(Response response) {
        List<Top> tops = new ArrayList<Top>();
        Map map = new HashMap();
        try {
            JSONObject jo = CommonUtil.parseJson(response.getResponseAsString());
            JSONArray ja = jo.getJSONArray("toplist");
            int count = ja.length();
            for (int i = 0; i < count; i++) {
                JSONObject dest = ja.getJSONObject(i);
                Top top = new Top();
                top.setTopType(dest.getInt("id"));
                top.setTopName(dest.getString("name"));
                top.setThumb("http://apk.bookstore.example" + dest.getString("thumb"));
                // The booklist value is kept as a raw string. Any entry missing a key fails the
                // whole list.
                top.setBooklist(dest.getString("booklist"));
                tops.add(top);
            }
            map.put("code", response.getStatusCode());
            map.put("data", tops);
        } catch (Exception e) {
            e.printStackTrace();
            map.put("code", "3");
        }
        return map;

    }

}
