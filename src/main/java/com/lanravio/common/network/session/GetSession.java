/*
 * Reads the current session from the auth endpoint and turns it into a Session. The email, name
 * and type come from the top level, and the links come from the nested links object.
 */
package com.lanravio.common.network.session;

import android.util.Log;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSession extends Webservice<Session> {

    // Member types
    private static final String CARER = "CARER";
    private static final String TEACHER = "TEACHER";

    public static Session getSession() throws CommonKindieException {
        Log.d(GetSession.class.getName(),"Getting session");
        GetSession senderClient = new GetSession();
        initEndPointsIfNeeded();
        return senderClient.getObjects("sessions/current",authEndpoint);
    }

    @Override
    public Session parseJsonFromServer(JSONObject json) throws JSONException {
        Session session = new Session();
        session.setEmail(json.getString("email"));
        session.setName(json.getString("name"));
        session.setType(json.getString("type"));
        JSONObject urls = json.getJSONObject("links");
        if (urls.has("kindergarten")) {
            session.setKindergartenLink(urls.getString("kindergarten"));
        }
        // selfLink depends on type: CARER reads links.carer, TEACHER reads links.teacher, and any
        // other type leaves it unset. For those two types the matching link is required, and its
        // absence throws JSONException. The kindergarten link, by contrast, is checked with has
        // and skipped when missing.
        if (CARER.equals(session.getType())) {
            session.setSelfLink(urls.getString("carer"));
        }
        if (TEACHER.equals(session.getType())) {
            session.setSelfLink(urls.getString("teacher"));
        }
        return session;
    }

}
