/*
 * Parses a category list response into a map with a "code" entry and, on success, a "data" list of
 * Category objects. parseCategoryList picks the path from the status code, and only status 0
 * reaches parseBody.
 */
package com.caldelor.read.market.parser;

import com.caldelor.read.market.model.Category;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListParser extends BaseParser {
	@Override
	public Object parse(Response response) {
		return parseCategoryList(response);
	}
	public Map parseCategoryList(Response response) {
		Map map = new HashMap();
		switch (response.getStatusCode()) {
		// -1 is reported as code "1"; every other non-zero status is reported as "2", with no data
		// entry.
		case -1:
			map.put("code", "1");
			break;
		case 0:
			map = this.parseBody(response);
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

	private Map parseBody(Response response) {
		List categoryList = new ArrayList();
		Map map = new HashMap();
		try {
			JSONArray jsonArray = CommonUtil.parseJson(response.getResponseAsString()).getJSONArray("list");
			int jsonArrayLength = jsonArray.length();
			for (int i = 0; i < jsonArrayLength; ++i) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Category category = new Category();
				category.setCategoryId(jsonObject.getInt("id"));
				category.setCategoryName(jsonObject.getString("name"));
				// Thumb paths arrive relative and get the site prefix prepended.
				category.setThumb("http://books.example"+jsonObject.getString("thumb"));
				category.setBookList(jsonObject.getString("booklist"));
				category.setCount(jsonObject.getInt("count"));
				categoryList.add(category);
			}
			
			// On success the code is the Integer status (0), while the other paths store Strings,
			// so callers reading code must allow for both types.
			map.put("code", response.getStatusCode());
			map.put("data", categoryList);
		} catch (Exception e) {
			e.printStackTrace();
			map.put("code", "3"); // 解析错误
		}
		return map;
	}

}
