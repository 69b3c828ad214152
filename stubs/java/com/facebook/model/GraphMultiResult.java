/* Stand-in for the Facebook SDK 3 GraphMultiResult: a graph answer holding a "data" list of objects. */
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphMultiResult extends GraphObject {
	public GraphMultiResult(JSONObject json) {
		super(json);
	}

	/** Null when the answer has no "data" list. */
	public GraphObjectList<GraphObject> getData() {
		Object data = getProperty("data");
		if (!(data instanceof JSONArray)) {
			return null;
		}
		JSONArray items = (JSONArray) data;
		GraphObjectList<GraphObject> list = new GraphObjectList<GraphObject>();
		for (int i = 0; i < items.length(); ++i) {
			list.add(new GraphObject(items.optJSONObject(i)));
		}
		return list;
	}
}
