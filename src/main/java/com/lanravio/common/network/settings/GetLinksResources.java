/*
 * Offers two reads of the general resources list. getSettingsResources returns a plain list parsed
 * here with SettingsResourcesParser. The getLinksResources overloads borrow GetChildResources, so
 * they get paged ResourcesResponse results with a lastPage flag.
 */
package com.lanravio.common.network.settings;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.resources.GetChildResources;
import com.lanravio.common.pojo.LinksResources;
import com.lanravio.common.pojo.ResourcesResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLinksResources extends Webservice<List<LinksResources>> {

    /**
     * No max or offset is sent here, and the reply's lastPage flag is not read.
     */
    public static List<LinksResources> getSettingsResources() throws CommonKindieException {
        return new GetLinksResources().getObjects("resources");
    }

    /**
     * A GetChildResources instance is used, so its parser, not this class's, reads the reply, e.g.
     * offset 30 gives resources?max=30&offset=30.
     */
    public static ResourcesResponse getLinksResources() throws CommonKindieException {
        return new GetChildResources().getObjects("resources?max=30");
    }

    public static ResourcesResponse getLinksResources(int offset) throws CommonKindieException {
        return new GetChildResources().getObjects("resources?max=30&offset=" + offset);
    }

    @Override
    public List<LinksResources> parseJsonFromServer(JSONObject json) throws JSONException {
        List<LinksResources> tmpResources = new ArrayList<>();
        JSONArray jsonArray = json.getJSONArray("resources");
        for (int i = 0; i < jsonArray.length(); i++) {
            LinksResources linksResources = SettingsResourcesParser.parser(jsonArray.getJSONObject(i));
            tmpResources.add(linksResources);
        }
        return tmpResources;
    }
}
