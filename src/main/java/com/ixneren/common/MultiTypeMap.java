package com.ixneren.common;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;

/**
 * Named values of several types, kept as plain JSON by Gson. After a round trip through JSON a
 * number comes back as a Double and an array as a List, and a value may be written as a string
 * ("0.35"), so each getter takes any of these forms.
 */
public class MultiTypeMap extends HashMap<String, Object> {

	public void putString(String key, String value) {
		put(key, value);
	}

	public void putInt(String key, int value) {
		put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		put(key, value);
	}

	public void putIntArray(String key, int[] value) {
		put(key, value);
	}

	public void putFloatArray(String key, float[] value) {
		put(key, value);
	}

	public void putStringArray(String key, String[] value) {
		put(key, value);
	}

	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public int getInt(String key, int defaultValue) {
		Object value = get(key);
		if (value == null) {
			return defaultValue;
		}
		return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(value.toString());
	}

	public float getFloat(String key, float defaultValue) {
		Object value = get(key);
		if (value == null) {
			return defaultValue;
		}
		return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString());
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		Object value = get(key);
		if (value == null) {
			return defaultValue;
		}
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString());
	}

	public int[] getIntArray(String key) {
		Object[] values = getElements(key);
		if (values == null) {
			return null;
		}
		int[] ints = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			ints[i] = values[i] instanceof Number ? ((Number) values[i]).intValue() : (int) Double.parseDouble(values[i].toString());
		}
		return ints;
	}

	public float[] getFloatArray(String key) {
		Object[] values = getElements(key);
		if (values == null) {
			return null;
		}
		float[] floats = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			floats[i] = values[i] instanceof Number ? ((Number) values[i]).floatValue() : Float.parseFloat(values[i].toString());
		}
		return floats;
	}

	public String[] getStringArray(String key) {
		Object[] values = getElements(key);
		if (values == null) {
			return null;
		}
		String[] strings = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			strings[i] = values[i] == null ? null : values[i].toString();
		}
		return strings;
	}

	/**
	 * The elements of an array value, whether it is still a Java array or a List read from JSON.
	 */
	private Object[] getElements(String key) {
		Object value = get(key);
		if (value == null) {
			return null;
		}
		if (value instanceof List) {
			return ((List<?>) value).toArray();
		}
		Object[] elements = new Object[Array.getLength(value)];
		for (int i = 0; i < elements.length; i++) {
			elements[i] = Array.get(value, i);
		}
		return elements;
	}
}
