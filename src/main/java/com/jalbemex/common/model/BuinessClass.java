/*
 * Holds a named entry with an image, an integer type and a list of string ids. It is built either
 * directly or from JSON object text by fromJson, and toString prints all four fields, with the ids
 * through Arrays.toString.
 */
package com.jalbemex.common.model;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuinessClass implements Serializable {
	private String[] ids;
	private String name;
	private String image;
	private int type;

	public BuinessClass() {
	}

	public BuinessClass(String[] ids, String name, String image, int type) {
		this.ids = ids;
		this.name = name;
		this.image = image;
		this.type = type;
	}

	/**
	 * Needs the keys name, image, type and ids, where ids is an array read element by element as
	 * strings. Bad JSON or any missing key makes it return null, never a half-filled object.
	 */
	public static BuinessClass fromJson(String json) {
		try {

			JSONObject dataJson = new JSONObject(json);

			String name = dataJson.getString("name");
			String image = dataJson.getString("image");
			int type = dataJson.getInt("type");

			JSONArray array = dataJson.getJSONArray("ids");

			String[] ids = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				ids[i] = array.getString(i);
			}
			return new BuinessClass(ids, name, image, type);

		} catch (Exception e) {
		}
		return null;
	}

	public String[] getIds() {
		return ids;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public void setIds(String[] ids) {
		this.ids = ids;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "{" + "ids=" + Arrays.toString(ids) + ", name='" + name + '\''
				+ ", image='" + image + '\'' + ", type=" + type + '}';
	}
}
