package com.lanravio.common.network.events;

import com.lanravio.common.pojo.event.Event;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps a calendar event onto Event: id, name, description, start and end (ISO date-times) and
 * state (e.g. "CANCELLED").
 */
public class EventJsonParser {

    private EventJsonParser() { }

    public static Event parseEvent(JSONObject json) throws JSONException {
        Event event = new Event();
        // optLong gives 0 when id is missing.
        event.setId(json.optLong("id"));
        event.setName(json.getString("name"));
        event.setDescription(json.optString("description", null));
        // start is required. Malformed text throws IllegalArgumentException, not JSONException.
        event.setStart(DateTime.parse(json.getString("start")));
        // end stays unset when it is missing or null.
        if (json.has("end") && !json.isNull("end")) {
            event.setEnd(DateTime.parse(json.getString("end")));
        }
        event.setState(json.optString("state", null));
        return event;
    }
}
