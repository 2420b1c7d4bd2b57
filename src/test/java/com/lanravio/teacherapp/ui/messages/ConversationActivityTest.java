/*
 * Drives ConversationActivity, opened from the Messages list, against the StandInServer. The
 * server and chat fields are set by each test and by open, and the other helpers read them, so
 * open must run first. message reads the adapter's bound items and stored reads the server's
 * messages collection, both by conversation id and message index, and the checks compare the two.
 * The tests cover read marking and sending, the long-press action mode for copy, edit and delete,
 * reopening and adding a participant through RecipientSelectionActivity, and a link span that
 * ignores the click ending a long press.
 */
package com.lanravio.teacherapp.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanravio.common.pojo.Message;
import com.lanravio.common.ui.NonLongClickableUrlSpan;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.ui.MainActivity;
import com.lanravio.teacherapp.ui.peopleselection.recipientselection.RecipientSelectionActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * One conversation opened from the Messages list: reading, sending, acting on my messages,
 * closing and adding participants.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationActivityTest {

    /**
     * Set at the start of each test from StandIn.signedIn; stored and anna read it.
     */
    private StandInServer server;
    private ConversationActivity chat;

    /** The chat plays a sound file on sending: any file plays as an empty one here. */
    @Before
    public void soundsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Taps the list row of the conversation with this subject and opens the screen it starts. */
    private ConversationActivity open(String subject) {
        MainActivity main = StandIn.launchMain();
        // The drawer is opened only after the current teacher has loaded.
        assertTrue(StandIn.waitFor(() -> TeacherBusiness.getInstance().getCurrentTeacher() != null));
        StandIn.openDrawerItem(main, 1);
        ListView list = main.findViewById(R.id.conversationsList);
        assertTrue(StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // Exactly two conversations are listed, so the row is 0 when the first one's subject
        // matches and 1 otherwise.
        int row = subject.equals(((com.lanravio.common.pojo.Conversation) list.getAdapter().getItem(0)).getSubject()) ? 0 : 1;
        // performItemClick needs a row view, and a fresh one from getView serves even before the
        // list is laid out.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Robolectric only records the started intent, so the conversation screen is built from it
        // here.
        chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        // Message index 1 being bound shows the conversation's history has loaded.
        assertTrue(StandIn.waitFor(() -> message(1) != null));
        return chat;
    }

    private RecyclerView.Adapter<?> adapter() {
        return ((RecyclerView) chat.findViewById(R.id.messageList)).getAdapter();
    }

    /** The shown message with this index, or null. */
    private Message message(long index) {
        List<Object> items = ((com.lanravio.common.ui.messages.MessageAdapter) adapter()).getItems();
        // A null item list before the first load is treated as empty, so the method returns null
        // instead of throwing.
        for (Object item : items == null ? new ArrayList<>() : items)
            if (item instanceof Message && ((Message) item).getMessageIndex() == index)
                return (Message) item;
        return null;
    }

    private JsonObject stored(long conversationId, long index) {
        for (JsonElement e : server.collection("messages")) {
            JsonObject m = e.getAsJsonObject();
            // Returns the first stored match or null, so polls on a message that is not yet stored
            // simply retry.
            if (m.get("conversationId").getAsLong() == conversationId && m.get("messageIndex").getAsLong() == index)
                return m;
        }
        return null;
    }

    /** The bubble of the message with this index, as the list binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private View bubble(long index) {
        RecyclerView list = chat.findViewById(R.id.messageList);
        RecyclerView.Adapter a = adapter();
        int position = ((com.lanravio.common.ui.messages.MessageAdapter) a).getItems().indexOf(message(index));
        // A fresh holder is created and bound at the message's adapter position, so the bubble
        // exists even when its row is off screen.
        RecyclerView.ViewHolder holder = a.createViewHolder(list, a.getItemViewType(position));
        a.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private void longPress(long index) {
        bubble(index).performLongClick();
    }

    /** Taps an item of the action bar that a long press opened. */
    private void action(int id) throws Exception {
        // The action mode sits in a private field of the common ConversationActivity, so it is
        // read by reflection and the item is clicked through onActionItemClicked.
        java.lang.reflect.Field field = com.lanravio.common.ui.messages.ConversationActivity.class.getDeclaredField("mActionMode");
        field.setAccessible(true);
        ActionMode mode = (ActionMode) field.get(chat);
        assertTrue(mode.getMenu().findItem(id).isVisible());
        chat.onActionItemClicked(mode, mode.getMenu().findItem(id));
        // Runs the app up to the bound 2 so the action's work completes before the next step.
        StandIn.waitFor(() -> false, 2);
    }

    @Test
    public void openingMarksReadAndSendsATextButNotAnEmptyOne() {
        server = StandIn.signedIn();
        open("Emma's pick-up");
        // Opening must move the signed-in teacher's lastReadMessageIndex in conversation 1 to 2,
        // the last message shown.
        assertTrue(StandIn.waitFor(() -> anna(1).get("lastReadMessageIndex").getAsLong() == 2));
        assertEquals("Her grandmother will come.", message(2).getText());

        EditText text = chat.findViewById(R.id.newMessage);
        // Send stays disabled while the text box is empty.
        assertFalse(chat.findViewById(R.id.sendMessage).isEnabled());
        text.setText("Thanks, noted.");
        chat.findViewById(R.id.sendMessage).performClick();
        // The reply gets index 3, after the two existing messages, and must appear both on the
        // server and in the list.
        assertTrue(StandIn.waitFor(() -> stored(1, 3) != null && message(3) != null));
        assertEquals("Thanks, noted.", stored(1, 3).get("text").getAsString());
    }

    @Test
    public void longPressMyMessageCopiesEditsAndDeletes() throws Exception {
        server = StandIn.signedIn();
        // Entry 1 of the conversations collection is conversation 2, the one opened below; its
        // closed flag is set false before opening.
        server.collection("conversations").get(1).getAsJsonObject().addProperty("closed", false);
        open("Trip to the zoo");

        longPress(1);
        action(R.id.action_message_copy);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy must put the message text into the first item of the primary clip.
        assertEquals(message(1).getText(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(1);
        action(R.id.action_message_edit);
        EditText text = chat.findViewById(R.id.newMessage);
        text.setText("The zoo trip moves to Monday.");
        chat.findViewById(R.id.sendMessage).performClick();
        // Edit reuses the write bar and send button, and the new text must replace message 1 both
        // on the server and in the list.
        assertTrue(StandIn.waitFor(() -> "The zoo trip moves to Monday.".equals(stored(2, 1).get("text").getAsString())
                && "The zoo trip moves to Monday.".equals(message(1).getText())));

        longPress(1);
        action(R.id.action_message_delete);
        // Delete asks first; the positive button confirms, and then the stored message carries
        // deleted set to true.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StandIn.waitFor(() -> stored(2, 1).get("deleted").getAsBoolean()));
    }

    private JsonObject anna(long conversationId) {
        // Conversation ids are one-based positions in the collection, so id 1 reads entry 0; the
        // method returns the teachers member whose participantId equals StandIn.TEACHER_ID, or
        // null.
        for (JsonElement t : server.collection("conversations").get((int) conversationId - 1).getAsJsonObject()
                .getAsJsonObject("members").getAsJsonArray("teachers"))
            if (t.getAsJsonObject().get("participantId").getAsLong() == StandIn.TEACHER_ID)
                return t.getAsJsonObject();
        return null;
    }

    @Test
    public void creatorReopensAddsAParticipantAndClosesAgain() {
        server = StandIn.signedIn();
        open("Trip to the zoo");
        JsonObject stored = server.collection("conversations").get(1).getAsJsonObject();
        // The same menu item toggles the state: this click must leave closed false, and the click
        // at the end sets it back to true.
        shadowOf(chat).clickMenuItem(R.id.menu_close_conversation);
        assertTrue(StandIn.waitFor(() -> !stored.get("closed").getAsBoolean()));

        shadowOf(chat).clickMenuItem(R.id.menu_add_participants);
        // The picker is started for a result; its intent builds RecipientSelectionActivity, and
        // the picker's result intent is handed back through receiveResult.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        RecipientSelectionActivity picker = Robolectric.buildActivity(RecipientSelectionActivity.class, pick).setup().get();
        TabHost tabs = picker.findViewById(R.id.groupTabHost);
        // The teachers subtab appears only after loading, so its spec is awaited before switching
        // to it.
        assertTrue(StandIn.waitFor(() -> shadowOf(tabs).getSpecByTag("GroupSubtab teacher") != null));
        tabs.setCurrentTabByTag("GroupSubtab teacher");
        // The tile helper from ConversationsTest finds the tile with this name, here a teacher to
        // add.
        StandIn.tap(ConversationsTest.tile(picker, "Clara Diaz"));
        picker.findViewById(R.id.doneButton).performClick();
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The members JSON must gain participant 3; the trailing comma keeps an id such as 30 from
        // matching.
        assertTrue(StandIn.waitFor(() -> stored.getAsJsonObject("members").toString().contains("\"participantId\":3,")));

        shadowOf(chat).clickMenuItem(R.id.menu_close_conversation);
        assertTrue(StandIn.waitFor(() -> stored.get("closed").getAsBoolean()));
    }

    @Test
    public void theClickEndingALongPressOnALinkDoesNotOpenIt() {
        server = StandIn.signedIn();
        open("Emma's pick-up");
        ((EditText) chat.findViewById(R.id.newMessage)).setText("Menu: https://example.test/menu");
        chat.findViewById(R.id.sendMessage).performClick();
        assertTrue(StandIn.waitFor(() -> message(3) != null));
        TextView text = bubble(3).findViewById(R.id.message);
        // Sending a URL makes the bubble text carry a NonLongClickableUrlSpan, and the first span
        // is taken.
        NonLongClickableUrlSpan link = ((Spanned) text.getText()).getSpans(0, text.length(), NonLongClickableUrlSpan.class)[0];
        text.performLongClick();
        // This click stands for the one that ends the long press and must start no activity.
        link.onClick(text);
        assertNull(shadowOf(chat).getNextStartedActivity());
        // A second, ordinary click on the span then starts a VIEW intent.
        link.onClick(text);
        assertEquals(Intent.ACTION_VIEW, shadowOf(chat).getNextStartedActivity().getAction());
    }
}
