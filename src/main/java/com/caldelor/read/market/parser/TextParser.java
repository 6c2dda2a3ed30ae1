/*
 * Parses the response body as JSON and discards the object. The result is an empty string when
 * parsing succeeds and null when it throws.
 */
package com.caldelor.read.market.parser;

import org.json.JSONObject;

import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

public class TextParser extends BaseParser {

	@Override
	public Object parse(Response res) {
		return parseText(res);
	}

	public String parseText(Response res) {
		String msg = "";
		try {
			JSONObject json = CommonUtil.parseJson(res.getResponseAsString());

		} catch (Exception ex) {
			ex.printStackTrace();
			msg = null;
		}

		return msg;

	}

}
