/*
 * Builds one Chapter, with a Book that holds only its id, from a chapter-content response without
 * checking the status code. It returns null when parsing fails.
 */
package com.caldelor.read.market.parser;

import com.caldelor.android.entity.Book;
import com.caldelor.android.entity.Chapter;
import com.caldelor.android.utils.LogUtil;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

import org.json.JSONObject;

public class ChapterContentParser extends BaseParser {
	@Override
	public Object parse(Response response) {
		return parseChapterContent(response);
	}

	public Chapter parseChapterContent(Response response) {
		Chapter chapter = new Chapter();
		try {
			JSONObject json = CommonUtil.parseJson(response.getResponseAsString());
			
			Book book = new Book();
			book.setBookId(json.optInt("bookid"));
			chapter.setBook(book);
			// optString yields an empty string for a missing wordStart, so a missing or
			// non-numeric value makes parseLong throw and the whole chapter becomes null.
			chapter.setWordStart(Long.parseLong(json.optString("wordStart")));
			chapter.setChapterId(json.optInt("chaptereid"));
			chapter.setVip(json.optInt("vip"));
			chapter.setIsMoneyEnough(json.optInt("isMoneyEnough"));
			chapter.setExplain(json.optInt("explain"));
			chapter.setChapterContent(json.optString("content"));
			LogUtil.log("ChapterContentParser="+chapter);
		} catch (Exception e) {
			chapter = null;
			e.printStackTrace();
		}
		return chapter;
	}

}
