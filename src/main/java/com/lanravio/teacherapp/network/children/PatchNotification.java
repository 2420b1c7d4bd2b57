/*
 * Marks one notification read by sending a PATCH of {"action":"MARK_READ"} to its self link. The
 * response body is parsed as the updated notification.
 */
package com.lanravio.teacherapp.network.children;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.teacherapp.pojo.Notification;

import org.json.JSONException;
import org.json.JSONObject;

public class PatchNotification extends Webservice<Notification> {

	public static Notification markNotificationRead(String link) throws CommonKindieException {
		try {
			PatchNotification obj = new PatchNotification();
			JSONObject json = new JSONObject();
			json.put("action", "MARK_READ");
			return obj.patchObjects(json, link);
		} catch (JSONException e) {
			// JSONException is wrapped, so callers only need to handle CommonKindieException.
			throw new CommonKindieException(e);
		}
	}

	@Override
	public Notification parseJsonFromServer(JSONObject json) throws JSONException {
		return NotificationParser.parseNotification(json);
	}
	
}
