/*
 * Fetches the weather for a city code and converts the JSON reply into a Weather object holding
 * one Wea entry per element of its "wea" array. The constructor stores the code. doInBackground
 * builds the query, passes it through dealUrl, runs a GET and copies each field by key. Network
 * and parse exceptions become error results.
 */
package com.norteren.jikenews.asynctask.impl;

import android.content.Context;

import com.norteren.http.HttpNetClient;
import com.norteren.jikenews.asynctask.JikeAsyncTask;
import com.norteren.jikenews.model.Weather;
import com.norteren.jikenews.model.result.ApiResult;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WeatherAsyncTast extends JikeAsyncTask<ApiResult<Weather>> {

	private String cityCode;
	
	public WeatherAsyncTast(Context context,String cityCode) {
		super(context);
		this.cityCode = cityCode;
	}

	@Override
	public final ApiResult<Weather> doInBackground() {
		// cityCode is appended without encoding, as the only query parameter.
		String url = new StringBuffer(host).append("/weather").append("?city=")
		.append(cityCode).toString();
		url = dealUrl(url);
		HttpNetClient client = new HttpNetClient(context);
		try {
			String res = client.asStringByGet(url);
			JSONObject jsonObject = new JSONObject(res);
			Weather weather = new Weather();
			weather.city = jsonObject.optString("city");
			weather.pub_time = jsonObject.optString("pub_time");
			JSONArray jsonArray = jsonObject.getJSONArray("wea");
			int size = jsonArray.length();
			Weather.Wea[] weas = new Weather.Wea[size];
			for(int i=0 ; i<size; i++) {
				JSONObject jo = jsonArray.optJSONObject(i);
				// Wea is an inner class of Weather, so each entry is created through the weather
				// instance it belongs to.
				weas[i] = weather.new Wea();
				weas[i].wea = jo.optString("wea");
				// Most JSON keys match the field names, but wea_code fills weaCode.
				weas[i].weaCode = jo.optString("wea_code");
				weas[i].date2 = jo.optString("date2");
				weas[i].date = jo.optString("date");
				weas[i].di = jo.optString("di");
				weas[i].tem = jo.optString("tem");
				weas[i].uvi = jo.optString("uvi");
				weas[i].wind = jo.optString("wind");
				weas[i].week= jo.optString("week");
			}
			// The array is filled locally and attached to the Weather object only after every
			// entry has been copied.
			weather.weas = weas;
			return ApiResult.getApiResult(weather);
		} catch (IOException e) {
			e.printStackTrace();
			return ApiResult.getErrResult("net error");
		} catch (JSONException e) {
			e.printStackTrace();
			return ApiResult.getErrResult("json error");
		}
	}

}
