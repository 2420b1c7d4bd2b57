/*
 * Builds one LinksResources from a JSON entry by copying its uri, description and accessLevel
 * strings. getString throws JSONException when a key is missing, so one incomplete entry fails the
 * caller's whole list.
 */
package com.lanravio.common.network.resources;

import com.lanravio.common.pojo.LinksResources;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildResourcesParser {

    public static LinksResources parser(JSONObject jsonObject) throws JSONException {
        LinksResources linksResources = new LinksResources();
        linksResources.setUri(jsonObject.getString("uri"));
        linksResources.setDescription(jsonObject.getString("description"));
        linksResources.setAccessLevel(jsonObject.getString("accessLevel"));
        return linksResources;
    }
}
