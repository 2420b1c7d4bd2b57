/*
 * Fetches calendar data, meaning an optional date range, child presences, events and menus, and
 * parses it into a CalendarEvents. A request can target a given date, the plain "calendar"
 * resource, or a full link. After the base class builds the result, responseOk copies the
 * "previous" and "next" links from the HTTP Link headers onto it, so a caller can page by passing
 * a stored link to getCalendarEventsFromLink.
 */
package com.lanravio.teacherapp.network.calendar;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.children.ChildJsonParser;
import com.lanravio.common.network.events.EventJsonParser;
import com.lanravio.common.network.menus.MenuJsonParser;
import com.lanravio.common.network.utils.Link;
import com.lanravio.common.network.utils.LinkHeader;
import com.lanravio.common.network.utils.LinkHeaderParser;
import com.lanravio.common.pojo.ChildPresence;
import com.lanravio.common.pojo.Menu;
import com.lanravio.common.pojo.event.Event;
import com.lanravio.teacherapp.pojo.CalendarEvents;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCalendarEvents extends Webservice<CalendarEvents> {

	public static CalendarEvents getCalendarEventsForDate(LocalDate date) throws CommonKindieException {
		// Called before apiEndpoint is read, so the endpoint is ready for the request. The date is
		// sent under "date" in LocalDate's year-month-day form.
		initEndPointsIfNeeded();
		return new GetCalendarEvents().getObjects("calendar", apiEndpoint, "date", date.toString());
	}

	public static CalendarEvents getCalendarEvents() throws CommonKindieException {
		// Unlike the dated variant, this passes no endpoint and no date.
		return new GetCalendarEvents().getObjects("calendar");
	}

	public static CalendarEvents getCalendarEventsFromLink(String link) throws CommonKindieException {
		// Meant for a link stored by responseOk, which lets a caller step to the previous or next
		// range.
		GetCalendarEvents obj = new GetCalendarEvents();
		return obj.getObjectsFromUrl(link);
	}

	@Override
	protected CalendarEvents responseOk(HttpResponse resp) throws IOException {
		// The base class builds the result first; only the paging links are added here.
		CalendarEvents events = super.responseOk(resp);
		LinkHeaderParser lhp = new LinkHeaderParser();
		Header[] linkIds = resp.getHeaders("Link");
		// Every Link header and every link inside it is scanned; when several links share a
		// relation, the last one wins. Relations other than "previous" and "next" are ignored.
		for (int ii = 0; ii < linkIds.length; ii++) {
			LinkHeader lh = lhp.parse(linkIds[ii].getValue());
			for (int jj = 0; jj < lh.getLinks().size(); jj++) {
				Link link = lh.getLinks().get(jj);
				if ("previous".equals(link.getRelationship())) {
					events.setPreviousLink(link.getHref());
				}
				if ("next".equals(link.getRelationship())) {
					events.setAfterLink(link.getHref());
				}
			}
		}
		return events;
	}

	@Override
	public CalendarEvents parseJsonFromServer(JSONObject json) throws JSONException {
		CalendarEvents events = new CalendarEvents();

		// Each section is optional, so a missing key leaves that field at its CalendarEvents
		// default. A malformed date makes LocalDate.parse throw.
		if (json.has("start")) {
			events.setStart(LocalDate.parse(json.getString("start")));
		}
		if (json.has("end")) {
			events.setEnd(LocalDate.parse(json.getString("end")));
		}

		if (json.has("presences")) {
			// Stored in sets, so entries that are equal by their equals method collapse into one.
			Set<ChildPresence> presences = new HashSet<>();
			JSONArray jsonranks = json.getJSONArray("presences");
			for (int ii = 0; ii < jsonranks.length(); ii++) {
				ChildPresence presence = ChildJsonParser.parsePresence(jsonranks.getJSONObject(ii));
				presences.add(presence);
			}
			events.setPresences(presences);
		}

		if (json.has("events")) {
			Set<Event> events2 = new HashSet<>();
			JSONArray jsonranks = json.getJSONArray("events");
			for (int ii = 0; ii < jsonranks.length(); ii++) {
				Event event = EventJsonParser.parseEvent(jsonranks.getJSONObject(ii));
				events2.add(event);
			}
			events.setEvents(events2);
		}

		// The menus reuse the events2 name but fill a separate Menu set.
		if (json.has("menus")) {
			Set<Menu> events2 = new HashSet<>();
			JSONArray jsonranks = json.getJSONArray("menus");
			for (int ii = 0; ii < jsonranks.length(); ii++) {
				Menu menu = MenuJsonParser.parseMenu(jsonranks.getJSONObject(ii));
				events2.add(menu);
			}
			events.setMenus(events2);
		}

		return events;
	}

}
