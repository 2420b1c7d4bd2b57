/*
 * Downloads "children/statuses" and turns each "childStatuses" entry into a ChildStatus. Each
 * holds the child id, an unread count and, when present, the sign-in place, presence, temporary
 * group and nap start.
 */
package com.lanravio.teacherapp.network.children;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.children.ChildJsonParser;
import com.lanravio.teacherapp.pojo.ChildStatus;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChildrenStatuses extends Webservice<Set<ChildStatus>> {

	/**
	 * Loads child statuses and returns them as a set.
	 * @return set of child statuses
	 * @throws com.lanravio.common.network.CommonKindieException if error occurred while loading data
	 */
	public static Set<ChildStatus> getStatuses() throws CommonKindieException {
		return new GetChildrenStatuses().getObjects("children/statuses");
	}

	@Override
	public Set<ChildStatus> parseJsonFromServer(JSONObject json) throws JSONException {
		Set<ChildStatus> result = new HashSet<>();
		JSONArray profiles = json.getJSONArray("childStatuses");
		for (int i = 0; i < profiles.length(); ++i) {
			JSONObject status = profiles.getJSONObject(i);

			ChildStatus childStatus = new ChildStatus();
			// "child" and "unreadNotifications" are required; a missing one throws JSONException
			// and fails the whole list.
			childStatus.setChildId(status.getInt("child"));

			childStatus.setUnreadMessages(status.getInt("unreadNotifications"));

			// isNull is true for a missing key and for a JSON null, so either one leaves the place
			// unset.
			if (!status.isNull("signin")) {
				JSONObject signin = status.getJSONObject("signin");
				childStatus.setCurrentPlaceId(signin.getInt("place"));
			}

			if (!status.isNull("presence")) {
				JSONObject presence = status.getJSONObject("presence");
				childStatus.setPresence(ChildJsonParser.parsePresence(presence));

				// A presence without a sign-in sets the place to -1. With neither present, the
				// place stays at the ChildStatus default.
				if (status.isNull("signin")) {
					childStatus.setCurrentPlaceId(-1);
				}
			}

			if (!status.isNull("temporaryGroup")) {
				JSONObject groupObj = status.getJSONObject("temporaryGroup");
				childStatus.setTemporaryGroupId(groupObj.getInt("group"));
				// Keeps both the group id and the group's self link for later requests.
				childStatus.setTemporaryGroupUrl(groupObj.getJSONObject("links").getString("self"));
			}

			if (!status.isNull("nap")) {
				JSONObject napObj = status.getJSONObject("nap");
				// The nap start must be an ISO date-time, or DateTime.parse throws.
				childStatus.setStartedNapping(DateTime.parse(napObj.getString("start")));
			}

			result.add(childStatus);
		}

		return result;
	}
}
