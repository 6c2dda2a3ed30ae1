package com.caldelor.read.market.parser;

import com.caldelor.read.market.model.Response;

public class ResultCodeParser2 extends BaseParser {

	@Override
	public Object parse(Response res) {
		return parseResultCode(res);
	}

	public Integer parseResultCode(Response res) {
		// Only the status code is read; the body is not parsed.
		return res.getStatusCode();
	}

}
