/*
 * Turns a phone-binding response into a Book used as a result holder. Status 0 leads to body
 * parsing, and any other status yields an empty Book whose rating is Response.FAILED.
 */
package com.caldelor.read.market.parser;

import com.caldelor.read.market.model.Book;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

import org.json.JSONObject;

public class BindPhoneParser extends BaseParser {
	@Override
	public Object parse(Response response) {
		return parseBindPhone(response);
	}
	public Book parseBindPhone(Response response) {
		Book book = new Book();
		switch (response.getStatusCode()) {
		case -1:
			book.setRating(Response.FAILED);
			break;
		case 0:
			book = this.parseBody(response);
			break;
		case Response.FAILED:
			book.setRating(Response.FAILED);
			break;
		default:
			book.setRating(Response.FAILED);
			break;
		}
		return book;
	}

	private Book parseBody(Response response) {
		Book book = new Book();
		try {
			JSONObject jsonObject = CommonUtil.parseJson(response.getResponseAsString());
			book.setTitle(jsonObject.getString("mobile"));
			// verify arrives as a string and is parsed here, so a non-numeric value throws and the
			// catch marks the result FAILED.
			book.setReadCount(Integer.parseInt((jsonObject.getString("verify"))));
			// The rating carries the status code, which is 0 on this path, as the success marker.
			book.setRating(response.getStatusCode());
		} catch (Exception e) {
			e.printStackTrace();
			book.setRating(Response.FAILED);
		}
		return book;
	}

}
