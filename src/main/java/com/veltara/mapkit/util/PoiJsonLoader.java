/*
 * Reads JSON assets packaged with the app into strings and looks up a text entry for a POI.
 * loadToiletInfo reads rt_toilet.json, and findPoiInfo flattens its top level with parseJsonToMap.
 * It then takes the entry whose key equals the POI's floor, parses that value as an object and
 * reads the value stored under the POI number. loadClassIdJson returns the raw text of
 * rt_classid.json and nothing more. Read and parse failures are logged and produce empty strings
 * or maps instead of exceptions.
 */
package com.veltara.mapkit.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalbemex.common.model.POI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiJsonLoader {

	public static String logTag = "RTMapJson";

	/**
	 * 读取本地 rt_toilet.json 文件，返回该 POI 对应的信息
	 */
	public static String loadToiletInfo(Context context, POI poi) {
		Log.i(logTag, "读取 json  文件 转化 String  ");
		String resultString = "";
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open("rt_toilet.json"),
					"UTF-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			StringBuilder stringBuilder = new StringBuilder();
			String line = null;
			// readLine drops line breaks, so the lines are joined without them; JSON does not need
			// them between tokens.
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
			}
			inputStreamReader.close();
			bufferedReader.close();
			resultString = stringBuilder.toString();
			Log.i("TAG", stringBuilder.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// An unreadable or empty asset returns an empty string, the same result as a POI with no
		// entry.
		if (!TextUtils.isEmpty(resultString)) {
			return findPoiInfo(resultString, poi);
		} else {
			Log.i(logTag, "resultString is null");
		}
		return "";
	}

    /**
     * 获取具体的 厕所 类型
     */
	private static String findPoiInfo(String json, POI poi) {
		Map<String, String> map = parseJsonToMap(json);
		String result = "";
		try {
			// JSON keys are unique, so at most one entry matches the floor. A floor with no entry
			// leaves the result empty.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (entry.getKey().equals(poi.getFloor())) {
					JSONObject jsonObject = new JSONObject(entry.getValue());
					// If the POI number is missing, getString throws a JSONException that is
					// caught below, so the result stays empty.
					result = jsonObject.getString(String.valueOf(poi.getPoiNO()));// 转化数值 类型 ID 来获取
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Map<String, String> parseJsonToMap(String json) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(json);

			// The LinkedHashMap keeps keys in the order the parser returns them.
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String k = it.next();
				// getString turns numbers and nested objects into text, which lets findPoiInfo
				// parse a floor object again. A JSON null reads back as the text null and is
				// skipped on the next line.
				String value = jsonObject.getString(k);
				if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)) {
					result.put(k, jsonObject.getString(k));
				}
			}
		} catch (JSONException e) {
			// Text that is not a JSON object gives an empty map, not null.
			e.printStackTrace();
		}
		return result;
	}

	// 读取 classID
	public static String loadClassIdJson(Context context) {
		Log.i(logTag, "读取 json  文件 转化 String  ");
		String resultString = "";
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open("rt_classid.json"),
					"UTF-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			StringBuilder stringBuilder = new StringBuilder();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
			}
			inputStreamReader.close();
			bufferedReader.close();
			resultString = stringBuilder.toString();
			Log.i("TAG", stringBuilder.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returns an empty string when the asset could not be read.
		return resultString;
	}
}
