/*
 * Builds one child's timeline from the journal reply. Each optional array is read in a fixed
 * order, and each of its entries is appended as an immutable (date-time, item) pair. Journal
 * posts, events and menus use their own parsers, learning posts go through Gson, and naps,
 * sign-ins and places are built here. Entries are appended type by type; this method does not sort
 * them by date-time.
 */
package com.lanravio.common.network.journalposts;

import com.google.gson.Gson;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.network.album.PictureParser;
import com.lanravio.common.network.events.EventJsonParser;
import com.lanravio.common.network.menus.MenuJsonParser;
import com.lanravio.common.pojo.ChildJournalList;
import com.lanravio.common.pojo.JournalGalleryPicture;
import com.lanravio.common.pojo.JournalPlace;
import com.lanravio.common.pojo.JournalPost;
import com.lanravio.common.pojo.JournalSignin;
import com.lanravio.common.pojo.Menu;
import com.lanravio.common.pojo.Nap;
import com.lanravio.common.pojo.curriculum.net.dailypost.LearningPost;
import com.lanravio.common.pojo.event.Event;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Loads the journal of one child: journal posts, gallery pictures, learning posts, events, menus,
 * naps, sign-ins and place changes (every array optional; places also come from sign-in
 * records). Each entry is added to the list as a
 * (date-time, item) pair, the date-time placing it in the timeline.
 */
public class GetChildJournal extends Webservice<ChildJournalList> {

    /**
     * The child id becomes part of the path, e.g. 42 gives children/42/journal.
     */
    public static ChildJournalList getJournal(long childId) throws CommonKindieException {
        return new GetChildJournal().getObjects("children/" + childId + "/journal");
    }

    @Override
    public ChildJournalList parseJsonFromServer(JSONObject json) throws JSONException {
        ChildJournalList journal = new ChildJournalList();

        // optJSONArray gives null for a missing key, and the loop condition checks for it, so a
        // missing array adds nothing instead of throwing.
        JSONArray array = json.optJSONArray("journalPosts");
        for (int i = 0; array != null && i < array.length(); i++) {
            JournalPost post = JournalPostJsonParser.parseJson(array.getJSONObject(i));
            journal.getItems().add(entry(post.getTime(), post));
        }
        array = json.optJSONArray("pictures");
        for (int i = 0; array != null && i < array.length(); i++) {
            JournalGalleryPicture picture = PictureParser.parseJournalGalleryPicture(array.getJSONObject(i));
            // A picture is placed at its creation time.
            journal.getItems().add(entry(picture.getCreated(), picture));
        }
        array = json.optJSONArray("learningPosts");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject jsonPost = array.getJSONObject(i);
            LearningPost post = new Gson().fromJson(jsonPost.toString(), LearningPost.class);
            // Unlike the other learning-post fields, created is required here: a missing value
            // makes getString throw JSONException.
            journal.getItems().add(entry(DateTime.parse(jsonPost.getString("created")), post));
        }
        array = json.optJSONArray("events");
        for (int i = 0; array != null && i < array.length(); i++) {
            Event event = EventJsonParser.parseEvent(array.getJSONObject(i));
            journal.getItems().add(entry(event.getStart(), event));
        }
        array = json.optJSONArray("menus");
        for (int i = 0; array != null && i < array.length(); i++) {
            Menu menu = MenuJsonParser.parseMenu(array.getJSONObject(i));
            // A menu has only a date, so it is keyed at the start of that day in the default time
            // zone.
            journal.getItems().add(entry(menu.getDate().toDateTimeAtStartOfDay(), menu));
        }
        array = json.optJSONArray("naps");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject jsonNap = array.getJSONObject(i);
            Nap nap = new Nap();
            nap.setStartString(jsonNap.getString("start"));
            // end may be absent or JSON null; both are stored as null, meaning the nap is still
            // running.
            nap.setEndString(jsonNap.isNull("end") ? null : jsonNap.optString("end", null));
            // start is kept as the raw string on the Nap and also parsed to key the entry.
            journal.getItems().add(entry(DateTime.parse(nap.getStartString()), nap));
        }
        // A sign-in record with an eventType is an arrival (1) or pick-up (2); one with a place is
        // the child's stay there, entering at start and leaving at end (null while still there).
        array = json.optJSONArray("signins");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject jsonSignin = array.getJSONObject(i);
            // has() decides the branch, so a record with eventType is never also read as a place
            // stay.
            if (jsonSignin.has("eventType")) {
                JournalSignin signin = new JournalSignin();
                signin.setEventType(jsonSignin.getInt("eventType"));
                signin.setDate(DateTime.parse(jsonSignin.getString("date")));
                journal.getItems().add(entry(signin.getDate(), signin));
            } else {
                // One place record can give two timeline items: an ENTER at start and, once end is
                // set, a LEAVE at end.
                addPlace(journal, jsonSignin.getLong("place"), JournalPlace.Action.ENTER, jsonSignin.getString("start"));
                if (!jsonSignin.isNull("end")) {
                    addPlace(journal, jsonSignin.getLong("place"), JournalPlace.Action.LEAVE, jsonSignin.getString("end"));
                }
            }
        }
        array = json.optJSONArray("places");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject jsonPlace = array.getJSONObject(i);
            // action must match a JournalPlace.Action constant name exactly, such as ENTER or
            // LEAVE; any other text makes valueOf throw IllegalArgumentException.
            addPlace(journal, jsonPlace.getLong("id"), JournalPlace.Action.valueOf(jsonPlace.getString("action")), jsonPlace.getString("time"));
        }
        return journal;
    }

    /**
     * Shared by place records from both sign-ins and places. The full date-time keys the entry,
     * while the place keeps only the local time in the offset that DateTime.parse read from the
     * string.
     */
    private static void addPlace(ChildJournalList journal, long placeId, JournalPlace.Action action, String time) {
        DateTime dateTime = DateTime.parse(time);
        JournalPlace place = new JournalPlace();
        place.setId(placeId);
        place.setAction(action);
        place.setLocalTime(dateTime.toLocalTime());
        journal.getItems().add(entry(dateTime, place));
    }

    /**
     * The pair is immutable and kept in a list rather than a map, so several items at the same
     * time all stay.
     */
    private static Map.Entry<DateTime, Object> entry(DateTime time, Object item) {
        return new AbstractMap.SimpleImmutableEntry<>(time, item);
    }
}
