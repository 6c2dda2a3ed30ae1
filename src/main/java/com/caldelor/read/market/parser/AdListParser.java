/*
 * Reads the adNamelist array from a JSON response into a single Advert. Each element writes to the
 * same object, so the values of the last element are the ones returned. Any exception, such as a
 * missing array or a non-numeric casetime, makes the result null.
 */
package com.caldelor.read.market.parser;

import com.caldelor.read.market.model.Advert;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 广告解析类
 * </p>
 */
public class AdListParser extends BaseParser {

	@Override
	public Object parse(Response res) {
		return parseAds(res);
	}

	public Advert parseAds(Response res) {
		Advert ad = null;
		try {
			ad = new Advert();
			JSONObject json = CommonUtil.parseJson(res.getResponseAsString());
			JSONArray adNamelist = json.getJSONArray("adNamelist");

			for (int i = 0; i < adNamelist.length(); i++) {
				JSONObject adJson = adNamelist.getJSONObject(i);
				ad.setName(adJson.optString("name"));

				ad.setType(adJson.optString("type"));
				ad.setInfo(adJson.optString("info"));

				String casetime_str = adJson.optString("casetime");
				if (casetime_str != null && !casetime_str.equals("")) {
					// The value is multiplied by 1000, so "1500" is stored as 1500000.
					long casetime = Long.parseLong(casetime_str) * 1000;
					ad.setCaseTime(casetime);
				} else {
					ad.setCaseTime(0);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			ad = null;
		}

		return ad;

	}

}
