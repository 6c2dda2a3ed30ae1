/*
 * Turns each element of the response's list array into a Record. getInt and getString throw on a
 * missing or mistyped key, so one bad element makes the whole result null instead of a partial
 * list. An empty array gives an empty list.
 */
package com.caldelor.read.market.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.caldelor.read.market.model.Record;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

public class ItemListParser extends BaseParser {

	@Override
	public Object parse(Response res) {
		return parseItems(res);
	}

	public List parseItems(Response res) {
		List itemList = new ArrayList();
		try {
			JSONObject json = CommonUtil.parseJson(res.getResponseAsString());
			JSONArray listJson = json.getJSONArray("list");
			for (int i = 0; i < listJson.length(); i++) {
				Record obj = new Record();
				JSONObject itemJson = listJson.getJSONObject(i);

				obj.setId(itemJson.getInt("id"));
				obj.setPageCount(itemJson.getInt("currency"));
				obj.setAuthor(itemJson.getString("name"));
				obj.setTitle(itemJson.getString("downloadtime"));
				obj.setChapterCount(itemJson.getInt("isyuedubipay"));
				obj.setWordCount(itemJson.getInt("mianfeicurrency"));

				itemList.add(obj);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			itemList = null;
		}

		return itemList;

	}

}
