/*
 * Parses a login response into a Book used as a result holder, whose rating carries the outcome. A
 * status of -1 stays -1, 0 leads to body parsing, and any other status becomes Response.FAILED.
 */
package com.caldelor.read.market.parser;

import com.caldelor.read.market.model.Book;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

import org.json.JSONObject;

public class LoginParser extends BaseParser {
	@Override
	public Object parse(Response response) {
		return parseLogin(response);
	}
	public Book parseLogin(Response response) {
		Book book = new Book();
		int code = response.getStatusCode();
		System.out.println("LoginParaser code ="+code);
		
		switch (code) {
		case -1:
			book.setRating(-1);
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

			// All four values are read before the Book is filled, so a missing key throws before
			// any field is set and the result carries only the FAILED rating.
			String username = jsonObject.getString("username");
			String password = jsonObject.getString("password");
			int currency = jsonObject.getInt("currency");
			int mianfeicurrency = jsonObject.getInt("mianfeicurrency");
			book = new Book();
			book.setRating(response.getStatusCode());
			// username goes to title, password to author, currency to pageCount and
			// mianfeicurrency to status.
			book.setTitle(username);
			book.setAuthor(password);
			book.setPageCount(currency);
			book.setStatus(mianfeicurrency);
		} catch (Exception e) {
			e.printStackTrace();
			book.setRating(Response.FAILED);
		}
		return book;
	}

}
