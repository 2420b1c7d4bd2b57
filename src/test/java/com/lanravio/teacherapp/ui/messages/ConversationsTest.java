package com.lanravio.teacherapp.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanravio.common.business.ConversationBusiness;
import com.lanravio.common.pojo.Person;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.ui.MainActivity;
import com.lanravio.teacherapp.ui.peopleselection.recipientselection.RecipientSelectionActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Messages page of the drawer: the conversation list, its swipe menu, multi-select delete,
 * search and starting a new conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {

    /**
     * Set by openMessages(), so each test must call it before touching main.
     */
    private MainActivity main;

    /**
     * Waits for the current teacher before opening the drawer. It returns only once the adapter
     * has a row, so callers can index row 0 straight away.
     */
    private SwipeMenuListView openMessages() {
        main = StandIn.launchMain();
        assertTrue(StandIn.waitFor(() -> TeacherBusiness.getInstance().getCurrentTeacher() != null));
        // Drawer item 1 is the Messages page.
        StandIn.openDrawerItem(main, 1);
        SwipeMenuListView list = main.findViewById(R.id.conversationsList);
        assertTrue(StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return list;
    }

    /**
     * Passing a null convertView builds a fresh row from the adapter's current data rather than
     * reading a recycled on-screen row.
     */
    private TextView subjectAt(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.subject);
    }

    /** The unread count a row shows, "" when hidden. */
    private String unreadShown(ListView list, int position) {
        TextView counter = list.getAdapter().getView(position, null, list).findViewById(R.id.counteritem);
        // Both GONE and INVISIBLE count as hidden.
        return counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : "";
    }

    @Test
    public void listShowsConversationsWithUnreadCountsAndPagesOn() {
        StandInServer server = StandIn.signedIn();
        // The server already holds two conversations, so this makes 27 in all.
        for (int i = 0; i < 25; i++)
            server.addConversation("Question " + i, "Hi", 101, 1);
        SwipeMenuListView list = openMessages();
        // The search and delete views stay hidden until their mode starts: the list begins in the page's upper half.
        assertTrue(list.getTop() < ((View) list.getParent()).getHeight() / 2);
        // Only the first page of 20 loads at first.
        assertEquals(20, list.getAdapter().getCount());
        TextView newest = subjectAt(list, 0);
        assertEquals("Question 0", newest.getText().toString());
        assertEquals("1", unreadShown(list, 0));

        // Selecting the last loaded row, 19, triggers the next page: 25 added plus the 2 existing
        // gives 27.
        list.setSelection(19);
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getCount() == 27));

    }

    /**
     * Returns the signed-in teacher's member entry in a conversation, or null if the teacher is
     * not a member. The conversation id must be 1-based and match its position in the collection,
     * hence the id - 1.
     */
    private static JsonObject anna(StandInServer server, long conversationId) {
        for (JsonElement t : server.collection("conversations").get((int) conversationId - 1).getAsJsonObject()
                .getAsJsonObject("members").getAsJsonArray("teachers"))
            if (t.getAsJsonObject().get("participantId").getAsLong() == StandIn.TEACHER_ID)
                return t.getAsJsonObject();
        return null;
    }

    /** Taps the button of a row's swipe menu (0 hide, 1 mark unread). */
    private static void swipeMenuButton(ListView list, int row, int index) {
        // The row's first child is the swipe menu; its children are the buttons, in index order.
        View rowView = list.getAdapter().getView(row, null, list);
        ((ViewGroup) ((ViewGroup) rowView).getChildAt(0)).getChildAt(index).performClick();
    }

    @Test
    public void swipeMarksUnreadWithTheBadgeThenHides() {
        StandInServer server = StandIn.signedIn();
        SwipeMenuListView list = openMessages();
        // Row 1 is conversation 2 and starts read, with no badge.
        assertEquals("Trip to the zoo", subjectAt(list, 1).getText().toString());
        assertEquals("", unreadShown(list, 1));
        swipeMenuButton(list, 1, 1);
        // Marking unread moves the teacher's read position on the server back below message 1.
        assertTrue(StandIn.waitFor(() -> anna(server, 2).get("lastReadMessageIndex").getAsLong() < 1));
        assertTrue(StandIn.waitFor(() -> unreadShown(list, 1).equals("1")));
        ListView menu = main.findViewById(R.id.menuList);
        // The drawer's Messages entry, menu row 1, must then show a total of 2 unread.
        assertTrue(StandIn.waitFor(() -> "2".equals(((TextView) menu.getAdapter().getView(1, null, menu)
                .findViewById(R.id.menuCounter)).getText().toString())));

        // Hiding removes the conversation from the server and the list, leaving 1 of 2.
        swipeMenuButton(list, 1, 0);
        assertTrue(StandIn.waitFor(() -> server.collection("conversations").size() == 1 && list.getAdapter().getCount() == 1));
    }

    @Test
    public void multiSelectDeleteRemovesTheChosenConversations() {
        StandInServer server = StandIn.signedIn();
        server.addConversation("Question", "Hi", 101, 1);
        SwipeMenuListView list = openMessages();
        // This starts multi-select mode, in which tapping a row's counter selects the row.
        main.findViewById(R.id.deleteImage).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.counteritem).performClick();
        // The delete button appears only once a row is selected.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_delete).getVisibility());
        main.findViewById(R.id.tv_delete).performClick();
        // A row tapped while the request runs is neither deleted nor dropped from the list.
        list.getAdapter().getView(1, null, list).findViewById(R.id.counteritem).performClick();
        assertTrue(StandIn.waitFor(() -> list.getAdapter().getCount() < 3));
        // 3 rows minus the one deleted leaves 2; the extra tap must not remove row 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, server.collection("conversations").size());
        // The surviving server entry is the original second conversation, so the new "Question"
        // row was the one deleted.
        assertEquals("Trip to the zoo", server.collection("conversations").get(1).getAsJsonObject().get("subject").getAsString());
    }

    @Test
    public void searchNeedsThreeCharactersAndAMessageHitOpensTheConversationAtIt() {
        StandIn.signedIn();
        openMessages();
        EditText search = main.findViewById(R.id.searchEditText);
        TextView info = main.findViewById(R.id.searchErrorView);
        RecyclerView hits = main.findViewById(R.id.searchRecyclerView);
        search.requestFocus();
        // Two characters are below the three-character minimum: the info text shows and the hit
        // list stays hidden.
        search.setText("gr");
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(View.GONE, hits.getVisibility());

        // This switches the search from subjects to message text.
        main.findViewById(R.id.searchMessages).performClick();
        search.setText("grandmother");
        assertTrue(StandIn.waitFor(() -> hits.getAdapter().getItemCount() == 1));
        RecyclerView.Adapter adapter = hits.getAdapter();
        // The hit is built and bound by hand rather than read from a laid-out child, so its click
        // handler can be invoked directly.
        RecyclerView.ViewHolder hit = adapter.createViewHolder(hits, adapter.getItemViewType(0));
        adapter.bindViewHolder(hit, 0);
        hit.itemView.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), opened.getComponent().getClassName());
        // getLongExtra defaults to 0, so a missing extra fails these checks.
        assertEquals(1L, opened.getLongExtra(ConversationActivity.CONVERSATION_ID, 0));
        assertEquals(2L, opened.getLongExtra(ConversationActivity.SEARCH_MESSAGE_INDEX, 0));
    }

    /** The tile of the person with this name on the shown tab of the recipient picker. */
    static View tile(RecipientSelectionActivity picker, String name) {
        // A one-element array lets the lambda hand back the found view, since captured locals must
        // be effectively final.
        View[] tile = new View[1];
        assertTrue(StandIn.waitFor(() -> {
            // Searching inside tabcontent limits the lookup to the currently shown tab. The grid
            // is null until that tab's content is inflated.
            RecyclerView grid = picker.findViewById(android.R.id.tabcontent).findViewById(R.id.childrenList);
            if (grid == null)
                return false;
            // Measuring and laying out at 1080x1920 makes the RecyclerView create children for the
            // items that fit. Only those children are searched.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            // Tiles are matched by the Person stored as the view's tag; if several names match,
            // the last one wins.
            for (int i = 0; i < grid.getChildCount(); i++)
                if (grid.getChildAt(i).getTag() instanceof Person && name.equals(((Person) grid.getChildAt(i).getTag()).getName()))
                    tile[0] = grid.getChildAt(i);
            return tile[0] != null;
        }));
        return tile[0];
    }

    @Test
    public void newConversationToPickedRecipientsNeedsSubjectAndMessageAndOpens() {
        StandInServer server = StandIn.signedIn();
        openMessages();
        shadowOf(main).clickMenuItem(R.id.menu_new_conversation);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The picker is built from the started intent, because the test has to create and set up
        // the started activity itself.
        RecipientSelectionActivity picker = Robolectric.buildActivity(RecipientSelectionActivity.class, pick).setup().get();
        TabHost tabs = picker.findViewById(R.id.groupTabHost);
        // Tabs appear only after the groups load, so the test waits for the teachers' tab before
        // switching to it.
        assertTrue(StandIn.waitFor(() -> shadowOf(tabs).getSpecByTag("GroupSubtab teacher") != null));
        tabs.setCurrentTabByTag("GroupSubtab teacher");
        StandIn.tap(tile(picker, "Ben Carter"));
        tabs.setCurrentTabByTag("GroupSubtab Bears");
        StandIn.tap(tile(picker, "Emma Virtanen"));
        // Waits until the Person behind the Emma Virtanen tile reports selected before pressing
        // done.
        assertTrue(StandIn.waitFor(() -> ((Person) tile(picker, "Emma Virtanen").getTag()).isSelected()));
        picker.findViewById(R.id.doneButton).performClick();
        // Hands the picker's result intent back to MainActivity as RESULT_OK, which opens the
        // new-conversation form.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.newConversationSubject)).setText("Boots for the forest");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With a subject but no message, the positive button leaves the dialog open.
        assertTrue(form.isShowing());
        ((EditText) form.findViewById(R.id.newConversationMessage)).setText("Please bring rubber boots.");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The two existing conversations plus the new one make 3.
        assertTrue(StandIn.waitFor(() -> server.collection("conversations").size() == 3));
        JsonObject created = server.collection("conversations").get(2).getAsJsonObject();
        assertEquals("Boots for the forest", created.get("subject").getAsString());
        String members = created.get("members").toString();
        assertTrue(members, members.contains("\"participantId\":2,") && members.contains("\"participantId\":101,"));
        // Polls started activities until one opens conversation 3, the one just created.
        assertTrue(StandIn.waitFor(() -> {
            Intent opened = shadowOf(main).getNextStartedActivity();
            return opened != null && opened.getLongExtra(ConversationActivity.CONVERSATION_ID, 0) == 3;
        }));
    }

    @Test
    public void carersPickedForAChildAfterRotationAreKept() {
        StandIn.signedIn();
        openMessages();
        shadowOf(main).clickMenuItem(R.id.menu_new_conversation);
        ActivityController<RecipientSelectionActivity> controller =
                Robolectric.buildActivity(RecipientSelectionActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
        TabHost tabs = controller.get().findViewById(R.id.groupTabHost);
        assertTrue(StandIn.waitFor(() -> shadowOf(tabs).getSpecByTag("GroupSubtab Bears") != null));
        tabs.setCurrentTabByTag("GroupSubtab Bears");
        // A long press on a child's tile opens the carer selection dialog.
        StandIn.longPress(tile(controller.get(), "Emma Virtanen"));
        // recreate() rebuilds the activity as on rotation. The dialog is looked up by its tag on
        // the new activity.
        DialogFragment dialog = (DialogFragment) controller.recreate().get().getSupportFragmentManager().findFragmentByTag("carerSelectionDialog");
        ListView carers = dialog.getDialog().findViewById(R.id.carerList);
        assertTrue(StandIn.waitFor(() -> carers.getCount() == 2));
        carers.setItemChecked(1, true);
        dialog.getDialog().findViewById(R.id.okButton).performClick();
        // Idling the main looper runs the work posted by the OK click before the check.
        shadowOf(getMainLooper()).idle();
        // Child id 1 must map to exactly the one checked carer's id.
        assertEquals(Collections.singleton(carers.getItemIdAtPosition(1)), ConversationBusiness.getInstance().getSelectedCarersPerChild().get(1L));
    }
}
