/*
 * Parses a book's chapter list into a Chapters holder that carries the book id, the explain value
 * and one Chapter per list entry. The status code is not checked.
 */
package com.caldelor.read.market.parser;

import com.caldelor.android.entity.Chapter;
import com.caldelor.read.market.model.Chapters;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterListParser extends BaseParser {
	@Override
	public Object parse(Response response) {
		return parseChapterList(response);
	}

	public Chapters parseChapterList(Response response) {
		Chapters chapters = new Chapters();
		List<Chapter> chapterList = new ArrayList<Chapter>();
		try {
			JSONObject json = CommonUtil.parseJson(response.getResponseAsString());
			// explain and bookid use optInt, so when absent they default to 0 rather than failing.
			chapters.setExplain(json.optInt("explain"));
			chapters.setBookId(json.optInt("bookid"));
			JSONArray jsonArray = json.getJSONArray("list");
			int jsonArrayLength = jsonArray.length();
			for (int i = 0; i < jsonArrayLength; ++i) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Chapter chapter = new Chapter();
				chapter.setSerialNumber(jsonObject.getInt("_id"));
				chapter.setChapterId(jsonObject.getInt("chapterId"));
				chapter.setChapterName(jsonObject.getString("chapterName"));
				// The seconds value is scaled to milliseconds, so "1500" becomes 1500000.
				chapter.setUpdateTime(Long.parseLong(jsonObject.getString("updatetime")) * 1000L);
				chapter.setWordStart(Long.parseLong(jsonObject.getString("wordStart")));
				chapter.setVip(jsonObject.getInt("vip"));
				chapterList.add(chapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any bad entry discards the whole list: null is returned rather than a partial
			// Chapters.
			return null;
		}
		chapters.setChapters(chapterList);
		return chapters;
	}

}
