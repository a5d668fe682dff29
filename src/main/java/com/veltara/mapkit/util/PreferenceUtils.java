/*
 * Reads and writes single values in the private preferences file share_data. The typed
 * SharedPreferences call is chosen from the runtime class of the value or of the default. Writes
 * go through EditorCompat, which calls the editor's apply when reflection finds it and commit
 * otherwise.
 */
package com.veltara.mapkit.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceUtils {
	public static Object getPreference(Context context, String key, Object defaultValue) {
		SharedPreferences sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);

		// The default's class picks the getter, so it must match the stored type; reading an int
		// key with a String default makes SharedPreferences throw ClassCastException. A null
		// default, or one of another type, returns null without reading.
		if (defaultValue instanceof String) {
			return sp.getString(key, (String) defaultValue);
		} else if (defaultValue instanceof Integer) {
			return sp.getInt(key, ((Integer) defaultValue).intValue());
		} else if (defaultValue instanceof Boolean) {
			return Boolean.valueOf(sp.getBoolean(key, ((Boolean) defaultValue).booleanValue()));
		} else if (defaultValue instanceof Float) {
			return Float.valueOf(sp.getFloat(key, ((Float) defaultValue).floatValue()));
		} else if (defaultValue instanceof Long) {
			return Long.valueOf(sp.getLong(key, ((Long) defaultValue).longValue()));
		}
		return null;
	}

	public static void putPreference(Context context, String key, Object value) {
		SharedPreferences.Editor shareData = context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();

		if ((value instanceof String)) {
			shareData.putString(key, (String) value);
		} else if ((value instanceof Integer)) {
			shareData.putInt(key, ((Integer) value).intValue());
		} else if ((value instanceof Boolean)) {
			shareData.putBoolean(key, ((Boolean) value).booleanValue());
		} else if ((value instanceof Float)) {
			shareData.putFloat(key, ((Float) value).floatValue());
		} else if ((value instanceof Long)) {
			shareData.putLong(key, ((Long) value).longValue());
		} else {
			// Any other type is stored as its toString text and must be read back with a String
			// default. A null value fails here with a NullPointerException.
			shareData.putString(key, value.toString());
		}
		EditorCompat.applyEditor(shareData);
	}

	private static class EditorCompat {
		/**
		 * Looked up once, when EditorCompat is first used, and reused for every later write.
		 */
		private static final Method applyMethod = findApplyMethod();

		// 获取 apply 方法
		private static Method findApplyMethod() {
			try {
				return SharedPreferences.Editor.class.getMethod("apply", new Class[0]);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			return null;
		}

		public static void applyEditor(SharedPreferences.Editor editor) {
			try {
				// apply updates memory at once and writes to disk in the background, with no
				// result to check.
				if (applyMethod != null) {
					// 调用 apply 方法
					applyMethod.invoke(editor, new Object[0]);
					return;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

			// Reached when apply was not found or its invocation threw; commit writes
			// synchronously.
			editor.commit();
		}
	}
}
