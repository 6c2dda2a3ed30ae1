/*
 * Turns a login or register answer into a Book whose rating carries the outcome. parseUser chooses
 * by the Response status, and only status 0 reads the JSON through parseUserJson.
 */
package com.caldelor.read.market.parser;

import org.json.JSONObject;

import com.caldelor.read.market.model.Book;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

public class RegisterParser extends BaseParser {

	/**
	 * Arrives when the answer body's "code" is -1, since Response takes its status from that key.
	 */
	public static final int LOGIN_NOT = -1;

	private static final int LOGIN_SUCCESS = 0;

	/**
	 * Equals Response.FAILED, so a network failure or a non-200 answer lands in this case.
	 */
	public static final int LOGIN_FAILED = 304;

	@Override
	public Object parse(Response res) {
		return parseUser(res);
	}

	public Book parseUser(Response res) {
		Book user = new Book();

		// Rating carries the outcome: 0 fills the Book from JSON, -1 is kept, and every other
		// code, including 304, becomes 304.
		switch (res.getStatusCode()) {
		case LOGIN_SUCCESS:
			// Reached only with status 0, so the rating that parseUserJson copies from the status
			// is 0.
			user = parseUserJson(res);
			break;

		case LOGIN_NOT:
			user.setRating(LOGIN_NOT);
			break;

		case LOGIN_FAILED:
			user.setRating(LOGIN_FAILED);
			break;

		default:
			user.setRating(LOGIN_FAILED);
			break;
		}

		return user;

	}

	/**
	 * Json解析函数
	 * 
	 * @param res
	 * @return Book
	 */
	private Book parseUserJson(Response res) {
		Book user = new Book();

		try {
			JSONObject json = CommonUtil.parseJson(res.getResponseAsString());
			String username = json.getString("username");
			String password = json.getString("password");
			int leftCoins = json.getInt("currency");
			// getInt also accepts numeric strings, but a missing key or non-numeric text throws
			// and ends in the catch.
			int leftVouchers = json.getInt("mianfeicurrency");

			// Fields are set only after all four keys are read, so a failure leaves a Book whose
			// only set field is rating 304.
			user = new Book();
			user.setRating(res.getStatusCode());
			user.setTitle(username);
			user.setAuthor(password);
			user.setPageCount(leftCoins);
			user.setStatus(leftVouchers);
		} catch (Exception ex) {
			ex.printStackTrace();
			user.setRating(LOGIN_FAILED);
		}

		return user;

	}

}
