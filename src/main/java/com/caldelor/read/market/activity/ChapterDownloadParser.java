/*
 * Reads a JSON body and packs its name and six numbers into a BookOrder; parse only forwards to
 * parseOrder. Callers get either an order built from every key or null.
 */
package com.caldelor.read.market.activity;

import org.json.JSONObject;

import com.caldelor.read.market.model.BookOrder;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;
import com.caldelor.read.market.parser.BaseParser;

/**
 * Parses the a=checkordermore answer into a BookOrder, or null when it cannot be read. The keys
 * are this client's choice (the server stand-in answers in the same form), all required:
 * {"state":1,"isorder":0,"username":"u","currency":100,"mianfeicurrency":20,"price":30,"chapternum":5}
 * state 1 = the order may go on, 0 = refused; isorder 1 = already bought (download at once);
 * currency / mianfeicurrency = the coin and voucher balances; price = the cost;
 * chapternum = the index of the end chapter.
 */
public class ChapterDownloadParser extends BaseParser {
	@Override
	public Object parse(Response response) {
		return parseOrder(response);
	}

	public BookOrder parseOrder(Response response) {
		BookOrder order = null;
		try {
			// getInt and getString throw JSONException when a key is missing or its value has the
			// wrong type, so one absent key makes the whole parse fail.
			JSONObject json = CommonUtil.parseJson(response.getResponseAsString());
			int state = json.getInt("state");
			int bought = json.getInt("isorder");
			String username = json.getString("username");
			int coins = json.getInt("currency");
			int vouchers = json.getInt("mianfeicurrency");
			int price = json.getInt("price");
			int end = json.getInt("chapternum");
			// The constructor gets the name, coins, vouchers and price, with null in the third
			// place; the setters below fill the other fields.
			order = new BookOrder(username, coins, null, vouchers, price);
			order.setDiscount(state);
			order.setChapterIndex(bought);
			// paid is true only when isorder is exactly 1; 0 or any other value counts as not
			// bought.
			order.setPaid(bought == 1);
			order.setPrice(end);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null response or a bad body, returns null rather than a
			// partly filled order.
			order = null;
		}
		return order;
	}
}
