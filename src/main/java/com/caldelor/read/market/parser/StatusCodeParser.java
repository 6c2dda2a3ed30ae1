/*
 * Returns the response's status code boxed as an Integer, without reading the body.
 */
package com.caldelor.read.market.parser;

import com.caldelor.read.market.model.Response;

public class StatusCodeParser extends BaseParser {

	@Override
	public Object parse(Response res) {
		return parseStatusCode(res);
	}

	public Integer parseStatusCode(Response res) {
		return res.getStatusCode();
	}

}
