/*
 * Loads menus, either unfiltered or for a date range, and converts the menus array of the response
 * into Menu objects through MenuJsonParser. The same MENUS_FIELD string serves as both the request
 * path and the response key.
 */
package com.lanravio.common.network.menus;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Menu;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMenus extends Webservice<List<Menu>> {

    private static final String MENUS_FIELD = "menus";


    public static List<Menu> getMenus() throws CommonKindieException {
        GetMenus senderClient = new GetMenus();
        return senderClient.getObjects(MENUS_FIELD);
    }

    /**
     * initEndPointsIfNeeded is called before apiEndpoint is read and passed in. The start and end
     * dates are passed as name/value pairs in Joda's ISO year-month-day form. Both dates must be
     * non-null, or toString throws NullPointerException.
     */
    public static List<Menu> getMenus(LocalDate startDate, LocalDate endDate) throws CommonKindieException {
        GetMenus senderClient = new GetMenus();
        initEndPointsIfNeeded();
        return senderClient.getObjects(MENUS_FIELD, apiEndpoint , "start", startDate.toString(), "end", endDate.toString());
    }


    @Override
    public List<Menu> parseJsonFromServer(JSONObject json) throws JSONException {
        List<Menu> menus = new ArrayList<Menu>();
        JSONArray jsonMenus = json.getJSONArray(MENUS_FIELD);
        for(int i=0; i<jsonMenus.length(); i++) {
            JSONObject innerObject = jsonMenus.getJSONObject(i);
            menus.add(MenuJsonParser.parseMenu(innerObject));
        }
        return menus;
    }

}
