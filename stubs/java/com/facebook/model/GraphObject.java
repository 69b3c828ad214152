/* Stand-in for the Facebook SDK 3 GraphObject: a JSON object of the graph, read by property. */
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	/** The raw JSON value: a nested object stays a JSONObject, a list a JSONArray; null when missing. */
	public Object getProperty(String name) {
		Object value = json.opt(name);
		return value == JSONObject.NULL ? null : value;
	}
}
