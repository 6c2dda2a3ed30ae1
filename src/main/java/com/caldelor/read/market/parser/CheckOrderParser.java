/*
 * Turns a purchase-check answer into a CheckOrder by reading four keys from the JSON body; parse
 * only forwards to parseCheckOrder.
 */
package com.caldelor.read.market.parser;

import com.caldelor.read.market.model.CheckOrder;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

import org.json.JSONObject;

public class CheckOrderParser extends BaseParser {
	@Override
	public Object parse(Response response) {
		return parseCheckOrder(response);
	}

	
	/**
	 * Returns null only when reading or parsing the body throws. Missing keys give "" or 0. code
	 * holds mianfeicurrency.
	 */
	public CheckOrder parseCheckOrder(Response response) {
		CheckOrder result = null;
		try {
			// The Response status is not checked, so the outcome depends only on the body.
			JSONObject json = CommonUtil.parseJson(response.getResponseAsString());
			result = new CheckOrder();
			result.setUsername(json.optString("username"));
			// optInt gives 0 for a missing or non-numeric "state", which reads as not bought.
			result.setState(json.optInt("state"));
			result.setCurrency(json.optInt("currency"));
			result.setCode(json.optInt("mianfeicurrency"));
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

}
