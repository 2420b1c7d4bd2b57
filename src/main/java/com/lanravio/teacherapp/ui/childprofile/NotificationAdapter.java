/*
 * Backs a ListView of notifications: setNotifications swaps in the whole list and
 * updateNotification replaces one entry in place. Both call notifyDataSetChanged, so getView
 * redraws the rows from the current list. Each row reuses its views through a ViewHolder kept in
 * the row's tag.
 */
package com.lanravio.teacherapp.ui.childprofile;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.pojo.Notification;

import java.util.List;

/**
 * Rows of the child's inbox: the text and the date; unread notifications are shown in bold.
 */
public class NotificationAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so updateNotification writes into the caller's list. It stays
	 * null until setNotifications is called, and getCount and getItem treat null as an empty list.
	 */
	private List<Notification> notifications;

	private final Activity activity;

	public NotificationAdapter(final Activity activity) {
		this.activity = activity;
	}

	public void setNotifications(List<Notification> notifications) {
		this.notifications = notifications;
		notifyDataSetChanged();
	}

	/**
	 * Puts the notification the server returned in place of the one shown at that position.
	 */
	public void updateNotification(Notification notification, int position) {
		// A negative position, a position past the end, or a missing list is ignored without
		// notice; with 3 notifications, position 3 changes nothing.
		if (notifications != null && position >= 0 && position < notifications.size()) {
			notifications.set(position, notification);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		if (notifications == null) {
			return 0;
		}
		return notifications.size();
	}

	@Override
	public Notification getItem(int position) {
		if (notifications == null) {
			return null;
		}
		return notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			holder = new ViewHolder();
			// With a null parent, the layout params of the row layout's root are not applied.
			rowView = activity.getLayoutInflater().inflate(R.layout.item_notification, null);
			holder.text = (TextView) rowView.findViewById(R.id.notificationText);
			holder.date = (TextView) rowView.findViewById(R.id.notificationDate);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		Notification notification = getItem(position);
		holder.text.setText(notification.getText());
		// Unread notifications are drawn bold and read ones normal. The typeface is set on every
		// bind because a recycled row may still carry the other style.
		holder.text.setTypeface(null, notification.isRead() ? Typeface.NORMAL : Typeface.BOLD);
		// A missing creation time writes an empty date, so a recycled row never keeps the previous
		// notification's date.
		holder.date.setText(notification.getCreated() != null ? notification.getCreated().toString("dd.MM.yyyy HH:mm") : "");
		return rowView;
	}

	static class ViewHolder {
		TextView text;
		TextView date;
	}
}
