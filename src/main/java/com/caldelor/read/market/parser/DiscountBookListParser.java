/*
 * Turns a discount-list answer into a map with a string "code" and, on success, a "data" list of
 * entity Books. parseBookList chooses by the Response status, and only status 0 reaches parseBody.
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

public class DiscountBookListParser extends BaseParser {
	@Override
	public Object parse(Response response) {
		return parseBookList(response);
	}

	/**
	 * Status -1 gives code "1", status 0 parses the body, and 304 or any other status gives "2".
	 */
	public Map parseBookList(Response response) {
		// The result always has a "code" key: "0" with data, "1", "2", or "3" when the body could
		// not be read.
		Map map = new HashMap();
		switch (response.getStatusCode()) {
		case -1:
			map.put("code", "1");
			break;
		case 0:
			// parseBody's map replaces this one. Its "code" is the Integer 0, which is rewritten
			// here as the string "0" only when "data" was stored; a failed parse keeps "3".
			map = this.parseBody(response);
			if (map.containsKey("data")) map.put("code", "0");
			break;
		case Response.FAILED:
			map.put("code", "2");
			break;
		default:
			map.put("code", "2");
			break;
		}
		return map;
	}

	/**
	 * Every key is required, so one incomplete book aborts the list and no "data" entry is stored.
	 */
	private Map parseBody(Response response) {
		List bookList = new ArrayList();
		Map map = new HashMap();
		try {
			// A body without a "booklist" array throws here and gives "3".
			JSONArray jsonArray = CommonUtil.parseJson(response.getResponseAsString()).getJSONArray("booklist");
			int jsonArrayLength = jsonArray.length();
			for (int i = 0; i < jsonArrayLength; ++i) {
				// These are com.caldelor.android.entity.Book objects, not the market model Book.
				Book book = new Book();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				book.setBookId(jsonObject.getInt("id"));
				book.setName(jsonObject.getString("name"));
				book.setThumb("http://books.example" + jsonObject.getString("thumb"));
				book.setAuthor(jsonObject.getString("author"));
				book.setStatus(jsonObject.getInt("finished"));
				book.setBuyType(jsonObject.getInt("buytype"));
				book.setIntro(jsonObject.getString("intro"));
				book.setFee(jsonObject.getInt("fee"));
				// Book fields carry other values: remark holds endtime, status finished,
				// isCooperate isyuedubipay, lastReadPos currentfee. The thumb gets the host
				// prefix.
				book.setRemark(jsonObject.getString("endtime"));
				book.setIsCooperate(jsonObject.getInt("isyuedubipay"));
				book.setLastReadPos(jsonObject.getInt("currentfee"));
				// Books added before a later one fails are dropped along with the list. For
				// example, a failure at the third book gives only {"code":"3"}.
				bookList.add(book);
			}
			map.put("code", response.getStatusCode());
			map.put("data", bookList);

		} catch (Exception e) {
			e.printStackTrace();
			map.put("code", "3"); // 解析错误
		}
		return map;
	}

}
