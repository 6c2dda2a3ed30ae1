/*
 * Parses the home page response into a ListGroup of six lists, wrapped in a map with "code" and
 * "data". parseHomePage picks the path from the status code, and only status 0 reaches parseBody.
 * parseBody reads each JSON array in its own try block, so a missing or malformed array leaves
 * just that list empty or partly filled while the others still load. A failure outside the
 * per-list blocks, such as the body not parsing, ends in code "3" with no data.
 */
package com.caldelor.read.market.parser;

import com.caldelor.android.entity.ItemInfo;
import com.caldelor.read.market.model.Detail;
import com.caldelor.read.market.model.Info;
import com.caldelor.read.market.model.ListGroup;
import com.caldelor.read.market.model.Response;
import com.caldelor.read.market.params.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageParser extends BaseParser {
	@Override
	public Object parse(Response response) {
		return parseHomePage(response);
	}
	public Map parseHomePage(Response response) {
		Map map = new HashMap();
		switch (response.getStatusCode()) {
		// -1 gives code "1"; every other non-zero status gives "2". Neither path adds data.
		case -1:
			map.put("code", "1");
			break;
		case 0:
			map = this.parseBody(response);
			// parseBody stores the Integer status under code. This replaces it with the String "0"
			// so that success matches the String codes of the other branches, while a failed parse
			// keeps code "3".
			if (map.containsKey("data")) map.put("code", "0");
			break;
		case Response.FAILED:
			map.put("code", "2");
			break;
		default:
			map.put("code", "2");
			break;
		}
		return map;
	}

	private Map parseBody(Response response) {
		ListGroup listGroup = new ListGroup();
		// The lists map to JSON arrays as follows: first is newbooklist, second bestbooklist,
		// third bannerlist, fourth poplist, fifth changxiaolist and sixth yizhoulist.
		List firstList = new ArrayList();
		List secondList = new ArrayList();
		List thirdList = new ArrayList();
		List fourthList = new ArrayList();
		List fifthList = new ArrayList();
		List sixthList = new ArrayList();
		Map map = new HashMap();
		try {
			JSONArray jsonArray;
			JSONObject json = CommonUtil.parseJson(response.getResponseAsString());
			try {
				jsonArray = json.getJSONArray("bannerlist");
				int jsonArrayLength = jsonArray.length();
				for (int i = 0; i < jsonArrayLength; ++i) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Banner entries reuse ItemInfo: type goes to summary, bannerUrl to url, and
					// the prefixed bannerImageUrl to title.
					ItemInfo info = new ItemInfo();
					info.setSummary(jsonObject.getString("type"));
					info.setUrl(jsonObject.getString("bannerUrl"));
					info.setTitle("http://books.example"+jsonObject.getString("bannerImageUrl"));
					thirdList.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				jsonArray = json.getJSONArray("poplist");
				int jsonArrayLength = jsonArray.length();
				for (int i = 0; i < jsonArrayLength; ++i) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Info fields hold other data here: categoryid goes in id, bookid in size,
					// bookname in url and categoryname in title. The same mapping is used for the
					// next two arrays.
					Info info = new Info();
					info.setId(jsonObject.getInt("categoryid"));
					info.setSize(jsonObject.getInt("bookid"));
					info.setUrl(jsonObject.getString("bookname"));
					info.setTitle(jsonObject.getString("categoryname"));
					fourthList.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				jsonArray = json.getJSONArray("changxiaolist");
				int jsonArrayLength = jsonArray.length();
				for (int i = 0; i < jsonArrayLength; ++i) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Info info = new Info();
					info.setId(jsonObject.getInt("categoryid"));
					info.setSize(jsonObject.getInt("bookid"));
					info.setUrl(jsonObject.getString("bookname"));
					info.setTitle(jsonObject.getString("categoryname"));
					fifthList.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				jsonArray = json.getJSONArray("yizhoulist");
				int jsonArrayLength = jsonArray.length();
				for (int i = 0; i < jsonArrayLength; ++i) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Info info = new Info();
					info.setId(jsonObject.getInt("categoryid"));
					info.setSize(jsonObject.getInt("bookid"));
					info.setUrl(jsonObject.getString("bookname"));
					info.setTitle(jsonObject.getString("categoryname"));
					sixthList.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			try {
				jsonArray = json.getJSONArray("bestbooklist");
				int jsonArrayLength = jsonArray.length();
				for (int i = 0; i < jsonArrayLength; ++i) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Detail detail = new Detail();
					// Detail entries use the opt getters, so missing fields become 0 or an empty
					// string instead of dropping the entry.
					detail.setId(jsonObject.optInt("id"));
					detail.setName(jsonObject.optString("name"));
					// Setters are reused for other fields: the prefixed thumb goes to author,
					// author to description, finished to rank, fee to year, buytype to downloads,
					// categoryname to publisher, intro to cover, categoryid to pages and
					// isyuedubipay to score.
					detail.setAuthor("http://books.example"+jsonObject.optString("thumb"));
					detail.setDescription(jsonObject.optString("author"));
					detail.setRank(jsonObject.optInt("finished"));
					detail.setYear(jsonObject.optInt("fee"));
					detail.setDownloads(jsonObject.optInt("buytype"));
					detail.setPublisher(jsonObject.optString("categoryname"));
					detail.setCover(jsonObject.optString("intro"));
					detail.setPages(jsonObject.optInt("categoryid"));
					detail.setScore(jsonObject.optInt("isyuedubipay"));
					secondList.add(detail);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			try {
				jsonArray = json.getJSONArray("newbooklist");
				int jsonArrayLength = jsonArray.length();
				for (int i = 0; i < jsonArrayLength; ++i) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Detail detail = new Detail();
					detail.setId(jsonObject.optInt("id"));
					detail.setName(jsonObject.optString("name"));
					// Uses the same field mapping as bestbooklist.
					detail.setAuthor("http://books.example"+jsonObject.optString("thumb"));
					detail.setDescription(jsonObject.optString("author"));
					detail.setRank(jsonObject.optInt("finished"));
					detail.setYear(jsonObject.optInt("fee"));
					detail.setDownloads(jsonObject.optInt("buytype"));
					detail.setPublisher(jsonObject.optString("categoryname"));
					detail.setCover(jsonObject.optString("intro"));
					detail.setPages(jsonObject.optInt("categoryid"));
					detail.setScore(jsonObject.optInt("isyuedubipay"));
					firstList.add(detail);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			listGroup.setThirdList(thirdList);
			listGroup.setSecondList(secondList);
			listGroup.setFourthList(fourthList);
			listGroup.setFifthList(fifthList);
			listGroup.setSixthList(sixthList);
			listGroup.setFirstList(firstList);
			// code holds the Integer status here, and parseHomePage overwrites it with "0".
			map.put("code", response.getStatusCode());
			map.put("data", listGroup);
		} catch (Exception e) {
			e.printStackTrace();
			map.put("code", "3"); // 解析错误
		}
		return map;
	}

}
