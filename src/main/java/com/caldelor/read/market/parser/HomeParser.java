/*
 * Parses the home-page response into a map whose "data" entry is a ListPair: banner items in the
 * first list and PopSoft entries in the second. parseHome dispatches on the response status like
 * the other list parsers and only calls readHome for status 0. readHome parses the two lists in
 * separate try blocks, so a fault in one does not stop the other.
 */
package com.caldelor.read.market.parser;

import com.caldelor.android.entity.ItemInfo;
import com.caldelor.read.market.model.ListPair;
import com.caldelor.read.market.model.PopSoft;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页数据的解析类
 */
public class HomeParser extends BaseParser {

    @Override
    public Object parse(Response response) {

        return parseHome(response);
    }

    /**
     * 解析首页
     */
    public Map parseHome(Response response) {

        Map map = new HashMap();

        switch (response.getStatusCode()) {
            case 0:
                map = readHome(response);
                // readHome leaves out "data" only when the body itself fails to parse, and then
                // code "3" is kept.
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

    private Map readHome(Response response) {
        ListPair firstPage = new ListPair();
        List<ItemInfo> banner = new ArrayList<ItemInfo>();
        List<PopSoft> popSoft = new ArrayList<PopSoft>();

        Map map = new HashMap();
        try {
            JSONObject jo = CommonUtil.parseJson(response.getResponseAsString());

            // A JSONException here is swallowed. Banners parsed before the bad entry stay in the
            // list, later ones are dropped, and the result still counts as success.
            try {
                JSONArray bannerInfo = jo.getJSONArray("bannerlist");
                int bannerCount = bannerInfo.length();
                for (int i = 0; i < bannerCount; i++) {
                    JSONObject bannerObj = bannerInfo.getJSONObject(i);
                    ItemInfo item = new ItemInfo();
                    // The banner fields are stored under different ItemInfo names: type as
                    // summary, the banner link as url, and the image address, prefixed with a
                    // fixed host URL, as title.
                    item.setSummary(bannerObj.getString("type"));
                    item.setUrl(bannerObj.getString("bannerUrl"));
                    item.setTitle("http://apk.bookstore.example" + bannerObj.getString("bannerImageUrl"));
                    banner.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }

            try {
                JSONArray popSoftInfo = jo.getJSONArray("list");
                int softCount = popSoftInfo.length();
                for (int j = 0; j < softCount; j++) {
                    JSONObject softObj = popSoftInfo.getJSONObject(j);
                    PopSoft item = new PopSoft();
                    item.setId(softObj.optInt("id"));
                    item.setName(softObj.optString("name"));
                    item.setIconUrl(softObj.optString("iconUrl"));
                    item.setDownloadUrl(softObj.optString("downloadUrl"));
                    item.setSize(softObj.optString("softsize"));
                    item.setInfo(softObj.optString("content"));
                    item.setPrice(softObj.optString("price"));
                    // Most fields here are optional, but "total" and "tmout" use strict getters.
                    // An entry missing either one ends the list at that point, and the entries
                    // before it are kept.
                    item.setVersionCode(softObj.getInt("total"));
                    item.setTag(softObj.getString("tmout"));
                    popSoft.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Both lists are set even when empty, so once the body parses the caller always
            // receives a ListPair.
            firstPage.setFirstList(banner);
            firstPage.setSecondList(popSoft);
            map.put("code", response.getStatusCode());
            map.put("data", firstPage);
        } catch (Exception e) {
            e.printStackTrace();
            map.put("code", "3");
        }
        return map;
    }

}
