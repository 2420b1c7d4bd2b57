/*
 * Builds one Notification from a JSON object, for both GetNotifications and PatchNotification.
 * Every key is required: a missing one throws JSONException, and a malformed "created" makes
 * DateTime.parse throw.
 */
package com.lanravio.teacherapp.network.children;

import com.lanravio.teacherapp.pojo.Notification;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationParser {
	
	private NotificationParser() { }

	public static Notification parseNotification(JSONObject json) throws JSONException {
		Notification notification = new Notification();
		notification.setChildId(json.getLong("child"));
		notification.setCreated(DateTime.parse(json.getString("created")));
		notification.setIndex(json.getLong("index"));
		notification.setType(json.getString("type"));
		notification.setText(json.getString("text"));
		notification.setRead(json.getBoolean("read"));
		notification.setSelfLink(json.getJSONObject("links").getString("self"));
		return notification;
	}

}
