/*
 * Turns an app-update response into an Extra, storing each JSON field under an Extra field whose
 * name differs from the JSON key, and yields null when the body cannot be read or parsed.
 */
package com.caldelor.read.market.parser;

import com.caldelor.read.market.model.Extra;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

import org.json.JSONObject;

/**
 * 软件更新的解析类
 */
public class AppUpdateParser extends BaseParser {

    @Override
    public Object parse(Response response) {

        return parseAppUpdate(response);
    }

    /**
     * 解析软件更新
     */
    public Extra parseAppUpdate(Response response) {
        Extra extra = new Extra();
        try {
            JSONObject jo = CommonUtil.parseJson(response.getResponseAsString());
            // The opt getters never throw on a missing key: absent strings become "" and absent
            // ints become 0. Only a failure to read or parse the body reaches the catch.
            extra.setTags(jo.optString("cmcc"));
            extra.setCover(jo.optString("content"));
            extra.setName(jo.optString("softsize"));
            extra.setId(jo.optInt("softver"));
            extra.setSource(jo.optString("telec"));
            extra.setUpdateTime(jo.optString("unicom"));
            extra.setSummary(jo.optString("url"));
        } catch (Exception e) {
            e.printStackTrace();
            extra = null;
        }
        return extra;
    }
}
