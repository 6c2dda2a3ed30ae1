/*
 * Collects the "name" of each "taglist" entry into a list of strings. It returns null if the body
 * fails to parse or any entry lacks a name, and an empty taglist gives an empty list.
 */
package com.caldelor.read.market.parser;

import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标签的解析类
 */
public class TagListParser extends BaseParser {

    @Override
    public Object parse(Response response) {

        return parseTags(response);
    }

    /**
     * 解析图书标签
     */
    public List parseTags(Response response) {
        List<String> tags = new ArrayList<String>();

        try {
            JSONObject jo = CommonUtil.parseJson(response.getResponseAsString());
            JSONArray ja = jo.getJSONArray("taglist");
            int count = ja.length();
            for (int i = 0; i < count; i++) {
                JSONObject dest = ja.getJSONObject(i);
                tags.add(dest.getString("name"));
            }
            // The success path returns here, so the return after the catch only ever hands back
            // null.
            return tags;
        } catch (Exception e) {
            e.printStackTrace();
            tags = null;
        }
        return tags;
    }
}
