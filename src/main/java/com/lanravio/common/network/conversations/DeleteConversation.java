/*
 * Deletes chosen messages of one conversation by index; the reply body is ignored, since parsing
 * always returns null.
 */
package com.lanravio.common.network.conversations;

import android.text.TextUtils;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteConversation extends Webservice<Void> {

    public static void  deleteMessages(long conversationId, List<Integer> deleteList) throws CommonKindieException {
        DeleteConversation dc = new DeleteConversation();
        // Indexes are comma-joined: [3, 7] becomes indexSet=3,7, and an empty list leaves indexSet
        // empty.
        dc.deleteObjectsV2("conversations/"+conversationId+"/messages?indexSet=" + TextUtils.join(",",deleteList));
    }

    @Override
    public Void parseJsonFromServer(JSONObject object) throws JSONException {
        return null;
    }
}
