/*
 * Extracts the password from a response into the author field of a Book used as a result holder.
 * Only status 0 reads the body; every other status, and any parse failure, sets the rating to
 * Response.FAILED.
 */
package com.caldelor.read.market.parser;

import com.caldelor.read.market.model.Book;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

public class PasswordParser extends BaseParser {
	@Override
	public Object parse(Response response) {
		return parsePassword(response);
	}
	public Book parsePassword(Response response) {
		Book book = new Book();
		switch (response.getStatusCode()) {
		case -1:
			book.setRating(Response.FAILED);
			break;
		case 0:
			book = this.parseBody(response);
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

			book.setAuthor(CommonUtil.parseJson(response.getResponseAsString()).getString("password"));
			book.setRating(response.getStatusCode());
		} catch (Exception e) {
			e.printStackTrace();
			book.setRating(Response.FAILED);
		}
		return book;
	}

}
