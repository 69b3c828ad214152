/* Stand-in for the Facebook SDK 3 Response: either the JSON a graph request answered, or its error. */
package com.facebook;

import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
	private final JSONObject result;
	private final FacebookRequestError error;

	Response(JSONObject result, FacebookRequestError error) {
		this.result = result;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return result != null ? new GraphObject(result) : null;
	}

	/** Only GraphObject and GraphMultiResult are asked for. */
	public <T extends GraphObject> T getGraphObjectAs(Class<T> type) {
		if (result == null) {
			return null;
		}
		return type.cast(type == GraphMultiResult.class ? new GraphMultiResult(result) : new GraphObject(result));
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: " + (error != null ? error.getException() : result) + "}";
	}
}
