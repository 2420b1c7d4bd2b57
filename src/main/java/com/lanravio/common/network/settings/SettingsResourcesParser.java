/*
 * Copies uri, description and accessLevel from one JSON resource entry into a new LinksResources,
 * the same mapping ChildResourcesParser uses. Any missing key throws JSONException. The private
 * constructor leaves the class with only its static method.
 */
package com.lanravio.common.network.settings;

import com.lanravio.common.pojo.LinksResources;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsResourcesParser {

    private SettingsResourcesParser() {
    }

    public static LinksResources parser(JSONObject jsonObject) throws JSONException {
        LinksResources linksResources = new LinksResources();
        linksResources.setUri(jsonObject.getString("uri"));
        linksResources.setDescription(jsonObject.getString("description"));
        linksResources.setAccessLevel(jsonObject.getString("accessLevel"));
        return linksResources;
    }
}
