/*
 * Loads a kindergarten's app-menu settings and maps them onto an AppMenuState that tells which
 * feature sections are switched on.
 */
package com.lanravio.common.network.appmenu;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.AppMenuState;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppMenuState extends Webservice<AppMenuState> {

    public static AppMenuState getAppMenuStates(long kindergartenId) throws CommonKindieException {
        return new GetAppMenuState().getObjects("kindergartens/" + kindergartenId + "/app-menu");
    }

    @Override
    public AppMenuState parseJsonFromServer(JSONObject json) throws JSONException {
        AppMenuState state = new AppMenuState();
        // Absent keys never fail here: the kindergarten id falls back to 0 and each feature flag
        // falls back to true. A response holding only {"kindergarten": 5} therefore enables all
        // six sections.
        state.setKindergartenId(json.optInt("kindergarten", 0));
        state.setMessagesEnabled(json.optBoolean("messagesEnabled", true));
        state.setEventsEnabled(json.optBoolean("eventsEnabled", true));
        state.setMealsEnabled(json.optBoolean("mealsEnabled", true));
        state.setCalendarEnabled(json.optBoolean("calendarEnabled", true));
        state.setCameraEnabled(json.optBoolean("cameraEnabled", true));
        state.setJournalEnabled(json.optBoolean("journalEnabled", true));
        return state;
    }
}
