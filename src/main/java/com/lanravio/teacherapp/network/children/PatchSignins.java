/*
 * Ends the active sign-ins of several children in one PATCH to "signins". The body has a
 * "patchSignins" array with a child id and "END_ACTIVE" for each child; the response body is
 * ignored.
 */
package com.lanravio.teacherapp.network.children;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Child;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchSignins extends Webservice<Void> {

	public static void signout(List<Child> children) throws CommonKindieException {
		try {
			PatchSignins obj = new PatchSignins();
			JSONObject json = new JSONObject();
			JSONArray signins = new JSONArray();
			// The array is attached before it is filled; entries added later still appear, because
			// the object holds the same array. An empty list sends an empty array.
			json.put("patchSignins", signins);
			for (Child child : children) {
				JSONObject signin = new JSONObject();
				signin.put("child", child.getId());
				signin.put("action", "END_ACTIVE");
				signins.put(signin);
			}

			obj.patchObjects("signins", json);
		} catch (JSONException e) {
			throw new CommonKindieException(e);
		}
	}

	@Override
	public Void parseJsonFromServer(JSONObject json) throws JSONException {
		return null;
	}

}
