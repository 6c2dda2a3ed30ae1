/*
 * Parses the sale books response into a map holding three Book lists under the keys freebooklist,
 * discountbooklist and onsalebooklist, which match the JSON array names. Only status 0 produces a
 * map. Every other status returns null, and so does any parse failure, so callers get either all
 * three lists or nothing.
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

public class SaleBookListParser extends BaseParser {
	@Override
	public Object parse(Response response) {
		return parseSaleBooks(response);
	}

	public Map parseSaleBooks(Response response) {
		Map map = null;
		switch (response.getStatusCode()) {
		// -1, Response.FAILED and any other non-zero status all reach the shared return of null.
		case -1:
			break;
		case 0:
			map = new HashMap();
			List freeBookList = new ArrayList();
			List discountBookList = new ArrayList();
			List onSaleBookList = new ArrayList();
			try {
				JSONObject jsonObj = CommonUtil.parseJson(response.getResponseAsString());
				// The three arrays are read in order with strict getters. A missing array, or a
				// missing or mistyped field in any entry, throws and discards the lists already
				// built.
				JSONArray freeJsonArray = jsonObj.getJSONArray("freebooklist");
				int freeLength = freeJsonArray.length();
				for (int i = 0; i < freeLength; ++i) {
					Book book = new Book();
					JSONObject jsonObject = freeJsonArray.getJSONObject(i);
					book.setBookId(jsonObject.getInt("id"));
					book.setName(jsonObject.getString("name"));
					// Thumb paths arrive relative and get the site prefix prepended.
					book.setThumb("http://books.example" + jsonObject.getString("thumb"));
					book.setAuthor(jsonObject.getString("author"));
					book.setStatus(jsonObject.getInt("finished"));
					book.setBuyType(jsonObject.getInt("buytype"));
					book.setIntro(jsonObject.getString("intro"));
					book.setFee(jsonObject.getInt("fee"));
					// Setters are reused here: finished goes to status, endtime to remark,
					// isyuedubipay to isCooperate and currentfee to lastReadPos. The same mapping
					// is used for the other two arrays.
					book.setRemark(jsonObject.getString("endtime"));
					book.setIsCooperate(jsonObject.getInt("isyuedubipay"));
					book.setLastReadPos(jsonObject.getInt("currentfee"));
					freeBookList.add(book);
				}
				map.put("freebooklist", freeBookList);

				// Uses the same entry mapping as freebooklist; entries go to discountBookList.
				JSONArray dicountJsonArray = jsonObj.getJSONArray("discountbooklist");
				int dicountLength = dicountJsonArray.length();
				for (int i = 0; i < dicountLength; ++i) {
					Book book = new Book();
					JSONObject jsonObject = dicountJsonArray.getJSONObject(i);
					book.setBookId(jsonObject.getInt("id"));
					book.setName(jsonObject.getString("name"));
					book.setThumb("http://books.example" + jsonObject.getString("thumb"));
					book.setAuthor(jsonObject.getString("author"));
					book.setStatus(jsonObject.getInt("finished"));
					book.setBuyType(jsonObject.getInt("buytype"));
					book.setIntro(jsonObject.getString("intro"));
					book.setFee(jsonObject.getInt("fee"));
					book.setRemark(jsonObject.getString("endtime"));
					book.setIsCooperate(jsonObject.getInt("isyuedubipay"));
					book.setLastReadPos(jsonObject.getInt("currentfee"));
					discountBookList.add(book);
				}
				map.put("discountbooklist", discountBookList);

				JSONArray onsaleJsonArray = jsonObj.getJSONArray("onsalebooklist");
				int onsaleLength = onsaleJsonArray.length();
				for (int i = 0; i < onsaleLength; ++i) {
					Book book = new Book();
					JSONObject jsonObject = onsaleJsonArray.getJSONObject(i);
					book.setBookId(jsonObject.getInt("id"));
					book.setName(jsonObject.getString("name"));
					book.setThumb("http://books.example" + jsonObject.getString("thumb"));
					book.setAuthor(jsonObject.getString("author"));
					book.setStatus(jsonObject.getInt("finished"));
					book.setBuyType(jsonObject.getInt("buytype"));
					book.setIntro(jsonObject.getString("intro"));
					book.setFee(jsonObject.getInt("fee"));
					book.setRemark(jsonObject.getString("endtime"));
					book.setIsCooperate(jsonObject.getInt("isyuedubipay"));
					book.setLastReadPos(jsonObject.getInt("currentfee"));
					onSaleBookList.add(book);
				}
				map.put("onsalebooklist", onSaleBookList);

			} catch (Exception e) {
				e.printStackTrace();
				// Dropping the partly filled map means callers never see some lists without the
				// others.
				map = null;
				// This break leaves the switch, so the later break is reached only on success.
				break;
			}
			break;
		case Response.FAILED:
			break;
		default:
			break;
		}
		return map;
	}

}
