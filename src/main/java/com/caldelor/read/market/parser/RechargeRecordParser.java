/*
 * Turns a recharge record response into a list of Setting objects, one per entry in list, without
 * checking the status code.
 */
package com.caldelor.read.market.parser;

import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.model.Setting;
import com.caldelor.read.market.params.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeRecordParser extends BaseParser {
	@Override
	public Object parse(Response response) {
		return parseRechargeRecords(response);
	}

	public List parseRechargeRecords(Response response) {
		List settingList = new ArrayList();
		try {
			JSONArray jsonArray = CommonUtil.parseJson(response.getResponseAsString()).getJSONArray("list");
			int jsonArrayLength = jsonArray.length();
			for (int i = 0; i < jsonArrayLength; ++i) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Setting setting = new Setting();
				setting.setId(jsonObject.getInt("id"));
				setting.setTitle(jsonObject.getString("source"));
				// Fields are reused here: source goes to title, currency to url and time to
				// subtitle.
				setting.setUrl(jsonObject.getString("currency"));
				setting.setSubtitle(jsonObject.getString("time"));
				settingList.add(setting);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a single bad entry, yields null instead of a partial list.
			settingList = null;
		}
		return settingList;
	}

}
