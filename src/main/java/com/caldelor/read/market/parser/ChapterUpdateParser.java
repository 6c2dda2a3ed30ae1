/*
 * Turns a chapter-update response into a map from book id to that book's new chapters, each marked
 * as updated. A chapter that fails to parse is skipped. A failure at the book level, such as a
 * missing "bookid", makes the whole result null.
 */
package com.caldelor.read.market.parser;

import com.caldelor.android.entity.Chapter;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更新列表的解析类
 */
public class ChapterUpdateParser extends BaseParser {

    @Override
    public Object parse(Response response) {

        return parseChapterUpdates(response);
    }

    /**
     * 解析更新列表，没有任何章节时返回 null
     */
    public Map parseChapterUpdates(Response response) {
        Map map = new HashMap();
        try {
            JSONObject jo = CommonUtil.parseJson(response.getResponseAsString());
            JSONArray ja = jo.getJSONArray("alllist");
            JSONObject innerObject = null;
            boolean hasChapter = false;
            int count = ja.length();
            for (int i = 0; i < count; i++) {
                innerObject = ja.getJSONObject(i);
                // Book ids become boxed Integer keys, and a repeated id replaces the earlier
                // entry.
                int bookId = innerObject.getInt("bookid");
                JSONArray chapterArr = innerObject.optJSONArray("list");
                ArrayList<Chapter> list = null;
                // A book whose "list" is absent or empty is still put in the map, with a null
                // value. If the list has items but every one fails, the value is an empty list.
                if (!(chapterArr == null || chapterArr.length() == 0)) {
                    list = new ArrayList<Chapter>();
                    for (int j = 0; j < chapterArr.length(); j++) {
                        try {
                            JSONObject item = chapterArr.getJSONObject(j);
                            if (item != null) {
                                Chapter chapter = new Chapter();
                                chapter.setSerialNumber(item.getInt("_id"));
                                chapter.setChapterId(item.getInt("chapterId"));
                                chapter.setChapterName(item.getString("chapterName"));
                                // The update time arrives in seconds as a string and is stored as
                                // milliseconds, so "1500" becomes 1500000. A non-numeric value
                                // throws NumberFormatException and drops only this chapter.
                                chapter.setUpdateTime(Long.parseLong(item.getString("updatetime")) * 1000);
                                chapter.setWordStart(Long.parseLong(item.getString("wordStart")));
                                chapter.setVip(item.getInt("vip"));
                                chapter.setIsUpdate(1);
                                list.add(chapter);
                                // hasChapter turns true once any chapter is parsed.
                                hasChapter = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                LogUtil.log("UpdateChaptersJsonParser:chapterList:" + list);
                map.put(bookId, list);
            }
            LogUtil.log("UpdateChaptersJsonParser:map:" + map);
            // A response whose books all lack parsed chapters returns null, not a map of empty
            // entries.
            return hasChapter ? map : null;
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }
}
