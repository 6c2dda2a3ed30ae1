/*
 * Returns the "state" string from the response body and ignores the status code. It returns null
 * when the body doesn't parse or has no state key.
 */
package com.caldelor.read.market.parser;

import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

import org.json.JSONObject;

public class StateParser extends BaseParser {
	@Override
	public Object parse(Response response) {
		return parseState(response);
	}
	public String parseState(Response response) {
		String result = null;
		try {
			JSONObject json = CommonUtil.parseJson(response.getResponseAsString());
			result = json.getString("state");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
