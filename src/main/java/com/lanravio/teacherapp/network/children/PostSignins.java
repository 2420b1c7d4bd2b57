/*
 * Signs several children into one place with a single POST to "signins". Each entry pairs a child
 * id with placeId; the response body is ignored.
 */
package com.lanravio.teacherapp.network.children;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Child;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostSignins extends Webservice<Void> {

	public static void signin(Collection<Child> children, long placeId) throws CommonKindieException {
		try {
			PostSignins obj = new PostSignins();
			JSONObject json = new JSONObject();
			JSONArray signins = new JSONArray();
			for (Child child : children) {
				JSONObject signin = new JSONObject();
				signin.put("child", child.getId());
				signin.put("place", placeId);
				signins.put(signin);
			}
			// Attached after the loop; an empty collection still posts an empty "signins" array.
			json.put("signins", signins);

			obj.postObjects("signins", json);
		} catch (JSONException e) {
			throw new CommonKindieException(e);
		}

	}

	@Override
	public Void parseJsonFromServer(JSONObject json) throws JSONException {
		// There is nothing to parse, so null is the only possible Void result.
		return null;
	}

}
