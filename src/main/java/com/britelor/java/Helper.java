/*
 * Walks parsed JSON along a colon-separated path, reading all-digit segments as array indices and
 * others as object keys.
 */
package com.britelor.java;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper is a utility class
 * 
 * */

public class Helper {

	public static Object getObjectAtPath(Object root, String fullpath)
			throws NumberFormatException, JSONException {

		Object travObj = root;
		String[] path = fullpath.split(":");
		for (int i = 0; i < path.length; i++) {
			if (path[i].matches("[0-9]+")) {
				// For "items:0:name" this reads key items, then element 0, then key name; an
				// indexed element must itself be a JSONObject.
				travObj = ((JSONArray) travObj).getJSONObject(Integer
						.parseInt(path[i]));
			} else {
				travObj = ((JSONObject) travObj).get(path[i]);
			}
		}
		return travObj;
	}
}
