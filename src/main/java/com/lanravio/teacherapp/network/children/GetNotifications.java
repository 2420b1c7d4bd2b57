/*
 * Loads one child's notifications from "children/<id>/notifications", or a later page from a full
 * link, through the paginated base class. Each entry is parsed with NotificationParser.
 */
package com.lanravio.teacherapp.network.children;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.GetPaginatedResource;
import com.lanravio.teacherapp.pojo.Notification;
import com.lanravio.teacherapp.pojo.NotificationList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotifications extends GetPaginatedResource<NotificationList> {

	public static NotificationList getNotifications(long childId) throws CommonKindieException {
		return new GetNotifications().getObjects("children/"+childId+"/notifications");
	}
			
	public static NotificationList getNotifications(String link) throws CommonKindieException {
		GetNotifications obj = new GetNotifications();
		return obj.getObjectsFromUrl(link);
	}
			
	@Override
	public NotificationList parseJsonFromServer(JSONObject json) throws JSONException {
		NotificationList list = new NotificationList();
		
		JSONArray jsonnotifications = json.getJSONArray("notifications");
		for (int ii = 0; ii < jsonnotifications.length(); ii++) {
			Notification notification = NotificationParser.parseNotification(jsonnotifications.getJSONObject(ii));
			// Adds to the list that NotificationList itself supplies, keeping the server's order.
			list.getNotifications().add(notification);
		}
		
		return list;
	}

	
}
