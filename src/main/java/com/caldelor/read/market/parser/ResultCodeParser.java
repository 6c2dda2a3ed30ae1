/*
 * Maps the response status to an Integer without reading the body: 0 and 1 pass through, and every
 * other status becomes Response.FAILED.
 */
package com.caldelor.read.market.parser;

import com.caldelor.read.market.model.Response;

public class ResultCodeParser extends BaseParser {
	@Override
	public Object parse(Response response) {
		return parseResultCode(response);
	}
	public Integer parseResultCode(Response response) {
		Integer result;
		switch (response.getStatusCode()) {
		case 0:
			result = 0;
			break;
		case 1:
			result = 1;
			break;
		case Response.FAILED:
			result = Response.FAILED;
			break;
		default:
			result = Response.FAILED;
			break;
		}
		return result;
	}
}
