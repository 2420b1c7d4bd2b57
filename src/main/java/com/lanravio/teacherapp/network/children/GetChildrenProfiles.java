package com.lanravio.teacherapp.network.children;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.children.ChildJsonParser;
import com.lanravio.common.pojo.ChildProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChildrenProfiles extends Webservice<List<ChildProfile>> {

	/**
	 * Loads child profiles and returns them as a list.
	 * @return list of child profiles
	 * @throws com.lanravio.common.network.CommonKindieException if error occurred while loading data
	 */
	public static List<ChildProfile> getProfiles() throws CommonKindieException {
		return new GetChildrenProfiles().getObjects("children/profiles");
	}

	@Override
	public List<ChildProfile> parseJsonFromServer(JSONObject json) throws JSONException {
		// The "profiles" array is required; a missing key throws JSONException. Server order is
		// kept.
		List<ChildProfile> result = new ArrayList<>();
		JSONArray profiles = json.getJSONArray("profiles");
		for (int i = 0; i < profiles.length(); ++i) {
			result.add(ChildJsonParser.parseProfile(profiles.getJSONObject(i)));
		}

		return result;
	}

}
