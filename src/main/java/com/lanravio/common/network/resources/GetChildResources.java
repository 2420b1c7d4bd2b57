/*
 * Pages through resources for a child id, asking for at most 30 items per request, optionally from
 * an offset. The reply's resources array is parsed entry by entry into a ResourcesResponse
 * together with its lastPage flag. GetLinksResources reuses this class for the general resources
 * path.
 */
package com.lanravio.common.network.resources;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.LinksResources;
import com.lanravio.common.pojo.ResourcesResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChildResources extends Webservice<ResourcesResponse> {
    public static ResourcesResponse getChildResources(long id) throws CommonKindieException {
        return new GetChildResources().getObjects("child-resources/" + id + "?max=30");
    }

    /**
     * The offset is appended unchecked, so the caller tracks it, e.g. child 5 with offset 30 gives
     * child-resources/5?max=30&offset=30.
     */
    public static ResourcesResponse getChildResources(long id, int offset) throws CommonKindieException {
        return new GetChildResources().getObjects("child-resources/" + id + "?max=30&offset=" + offset);
    }

    @Override
    public ResourcesResponse parseJsonFromServer(JSONObject json) throws JSONException {
        ResourcesResponse resourcesResponse = new ResourcesResponse();
        List<LinksResources> tmpResources = new ArrayList<>();
        // getJSONArray throws if the key is absent, while an empty array yields an empty resource
        // list.
        JSONArray jsonArray = json.getJSONArray("resources");
        for (int i = 0; i < jsonArray.length(); i++) {
            LinksResources linksResources = ChildResourcesParser.parser(jsonArray.getJSONObject(i));
            tmpResources.add(linksResources);
        }
        resourcesResponse.setResources(tmpResources);
        // getBoolean throws if lastPage is missing; callers can read this flag to stop requesting
        // further offsets.
        resourcesResponse.setLastPage(json.getBoolean("lastPage"));
        return resourcesResponse;

    }
}
