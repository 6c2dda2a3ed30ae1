/*
 * Parses a book's comment list into a map with a "code" entry and, on success, a "data" list of
 * Comment objects. It follows the same status dispatch as the other list parsers, so only status 0
 * leads to readComments.
 */
package com.caldelor.read.market.parser;

import com.caldelor.read.market.model.Comment;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论的解析类
 */
public class CommentListParser extends BaseParser {

    @Override
    public Object parse(Response response) {

        return parseComments(response);
    }

    /**
     * 解析图书评论列表
     */
    public Map parseComments(Response response) {

        Map map = new HashMap();

        switch (response.getStatusCode()) {
            case 0:
                map = readComments(response);
                // A parse failure in readComments leaves no "data" key and keeps code "3".
                // Otherwise the code becomes "0".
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

    private Map readComments(Response response) {
        List<Comment> comments = new ArrayList<Comment>();
        Map map = new HashMap();
        try {
            JSONObject jo = CommonUtil.parseJson(response.getResponseAsString());
            // Strict getters are used throughout, so one malformed comment fails the whole list
            // with code "3".
            JSONArray ja = jo.getJSONArray("list");
            int count = ja.length();
            for (int i = 0; i < count; i++) {
                JSONObject dest = ja.getJSONObject(i);
                Comment comment = new Comment();
                comment.setContent(dest.getString("content"));
                String username = dest.getString("username");
                // 用户名的后四位以星号遮住
                comment.setUserName(username.substring(0, Math.max(0, username.length() - 4)) + "****");
                // The time is converted from seconds to milliseconds, so "60" becomes 60000.
                comment.setTime(Long.parseLong(dest.getString("time")) * 1000);
                comment.setRating(dest.getInt("maxcom"));
                comments.add(comment);
            }
            map.put("code", response.getStatusCode());
            map.put("data", comments);
        } catch (Exception e) {
            e.printStackTrace();
            map.put("code", "3");
        }
        return map;
    }

}
