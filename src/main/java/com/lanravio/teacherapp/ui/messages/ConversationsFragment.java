/*
 * Shows the common conversation list with the signed-in teacher as the current user, supplying the
 * list adapter, the row click handler and the search adapter. Rows, search hits and new
 * conversations all open the teacher ConversationActivity. A new conversation takes three steps:
 * the recipient picker, a subject and message dialog, then StartConversationTask, whose result
 * refreshes the list and opens a created conversation. Picked guardians reach this class through
 * the carer map in the ConversationBusiness singleton, which is cleared before the picker opens
 * and after its result is read.
 */
package com.lanravio.teacherapp.ui.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lanravio.common.LanraVioApp;
import com.lanravio.common.business.ConversationBusiness;
import com.lanravio.common.pojo.Conversation;
import com.lanravio.common.pojo.ConversationType;
import com.lanravio.common.pojo.Creator;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.ui.messages.ConversationAdapter;
import com.lanravio.common.ui.messages.search.ConversionsSearchAdapter;
import com.lanravio.common.ui.messages.search.SearchItemListener;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.TeacherApp;
import com.lanravio.teacherapp.business.LogoutSession;
import com.lanravio.teacherapp.ui.peopleselection.recipientselection.RecipientSelectionActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The teacher's conversation list: the common screen with the teacher as current user. A row or
 * a search hit opens the teacher ConversationActivity; the options menu starts a new one.
 */
public class ConversationsFragment extends com.lanravio.common.ui.messages.ConversationsFragment implements SearchItemListener {

    /**
     * Argument key for a conversation id to open on creation; only getInstance sets it.
     */
    private static final String KEY_CONVERSATION_ID = "KEY_CONVERSATION_ID";
    /**
     * Request code that marks the recipient picker's result in onActivityResult.
     */
    private static final int NEW_CONVERSATION = 7;

    /**
     * Holds no state of its own: each call reads the current teacher from TeacherBusiness, so this
     * one instance serves the list adapter, the search adapter and the task's creator.
     */
    private final TeacherInfoProvider infoProvider = new TeacherInfoProvider();

    /**
     * Opened from a push: the list is shown and the pushed conversation is opened over it.
     */
    public static ConversationsFragment getInstance(int conversationId) {
        // An id of 0 or less is stored but ignored by onCreate.
        ConversationsFragment fragment = new ConversationsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(KEY_CONVERSATION_ID, conversationId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both must exist before onViewCreated, which wires them into the list.
        conversationAdapter = new ConversationAdapter(getContext(), infoProvider, this) {
        };
        // The clicked row's adapter id is used as the conversation id.
        onConversationClickListener = (parent, view, position, id) -> onOpenConversation(id);

        // The pushed conversation is opened once; a recreated fragment does not open it again.
        if (savedInstanceState == null && getArguments() != null && getArguments().getInt(KEY_CONVERSATION_ID, 0) > 0) {
            // Only a positive id opens; 0 is also what getInt returns when the key is absent. The
            // int widens to the long that onOpenConversation takes.
            onOpenConversation(getArguments().getInt(KEY_CONVERSATION_ID));
        }
    }

    /**
     * The options menu's new conversation picks the recipients first; their carer choices start
     * empty.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item returns false without being passed to super.
        if (item.getItemId() != R.id.menu_new_conversation) {
            return false;
        }
        // The map lives in the ConversationBusiness singleton and is also filled by
        // ConversationActivity's add-recipients flow.
        ConversationBusiness.getInstance().getSelectedCarersPerChild().clear();
        startActivityForResult(new Intent(getActivity(), RecipientSelectionActivity.class), NEW_CONVERSATION);
        return true;
    }

    /**
     * With the recipients picked, a subject and a first message are asked for; both are required.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or another request code returns without reading the selection.
        if (requestCode != NEW_CONVERSATION || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // May be null when no teacher was picked; it goes to the task unchanged.
        long[] teacherIds = data.getLongArrayExtra("selectedTeacherIds");
        // The picker leaves the carers per child; the task takes the children per carer.
        Map<Long, Set<Long>> childrenPerCarer = new HashMap<>();
        // Example: child 10 with carers {1, 2} and child 11 with carer {1} become carer 1 to {10,
        // 11} and carer 2 to {10}. A child whose carer set is null adds nothing.
        for (Map.Entry<Long, Set<Long>> entry : ConversationBusiness.getInstance().getSelectedCarersPerChild().entrySet()) {
            if (entry.getValue() != null) {
                for (Long carerId : entry.getValue()) {
                    Set<Long> children = childrenPerCarer.get(carerId);
                    if (children == null) {
                        children = new HashSet<>();
                        childrenPerCarer.put(carerId, children);
                    }
                    children.add(entry.getKey());
                }
            }
        }
        // Cleared once copied, so the selection is gone even if the dialog below is cancelled; the
        // task keeps only the inverted copy.
        ConversationBusiness.getInstance().getSelectedCarersPerChild().clear();
        // Inflated with a null root because the dialog gives the form its parent through setView.
        View form = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_new_conversation, null);
        EditText subject = form.findViewById(R.id.newConversationSubject);
        EditText message = form.findViewById(R.id.newConversationMessage);
        // The positive button gets a null listener here and its real one after show(), because a
        // listener set through the builder dismisses the dialog; setting it on the button
        // afterwards keeps the dialog open when validation fails.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.new_conversation).setView(form)
                .setPositiveButton(R.string.send, null).setNegativeButton(R.string.cancel, null).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Whitespace-only input counts as empty, but the untrimmed text is what gets sent.
            if (subject.getText().toString().trim().isEmpty() || message.getText().toString().trim().isEmpty()) {
                Toast.makeText(getActivity(), R.string.subject_and_message_required, Toast.LENGTH_SHORT).show();
                return;
            }
            dialog.dismiss();
            StartConversationTask task = new StartConversationTask(subject.getText().toString(), message.getText().toString(), childrenPerCarer, teacherIds);
            // Kept in the base's pendingTasks until onPostExecute removes it.
            pendingTasks.add(task);
            task.execute();
        });
    }

    /**
     * Creates the conversations for the picked teachers and guardians, with the signed-in teacher
     * as creator, then opens one of them.
     */
    private class StartConversationTask extends ConversationBusiness.CreateTeacherConversationsTask {
        StartConversationTask(String subject, String message, Map<Long, Set<Long>> childrenPerCarer, long[] teacherIds) {
            // The creator id comes from infoProvider, so it is -1 when no teacher is signed in.
            super(subject, message, childrenPerCarer, teacherIds, new ArrayList<>(), false, ConversationType.NONE,
                    Creator.withEducator(infoProvider.getCurrentUserId()), false);
        }

        @Override
        protected void onPostExecute(Set<Conversation> result) {
            super.onPostExecute(result);
            pendingTasks.remove(this);
            // The result is a Set, so when several conversations were created, the one opened
            // depends on its iteration order.
            if (result != null && !result.isEmpty()) {
                refreshData();
                onOpenConversation(result.iterator().next().getConversationId());
            } else if (exception == null && getActivity() != null) {
                Toast.makeText(getActivity(), R.string.OperationFailed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            // A network error here ends the teacher's session through deleteSessions.
            deleteSessions(e);
        }
    }

    @Override
    public void deleteSessions(LanraVioNetworkException e) {
        // Shown with the application context, so it does not need this fragment to be attached.
        Toast.makeText(LanraVioApp.getApp(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        new LogoutSession(TeacherApp.getApp()).logout();
    }

    @Override
    public ConversionsSearchAdapter getConversionsSearchAdapter() {
        // A new adapter on each call; this fragment fills both remaining parameters.
        return new ConversionsSearchAdapter(infoProvider, this, this);
    }

    @Override
    public void onOpenConversation(long conversationId) {
        // ConversationActivity here is the teacher subclass in this package, which makes the
        // teacher the message author.
        Intent intent = new Intent(getActivity(), ConversationActivity.class);
        intent.putExtra(ConversationActivity.CONVERSATION_ID, conversationId);
        startActivity(intent);
    }

    @Override
    public void onOpenConversationMessage(long conversationId, String queryText, long messageIndex) {
        Intent intent = new Intent(getActivity(), ConversationActivity.class);
        intent.putExtra(ConversationActivity.CONVERSATION_ID, conversationId);
        // The query and the message index of the hit are sent along with the id.
        intent.putExtra(ConversationActivity.SEARCH_QUERY, queryText);
        intent.putExtra(ConversationActivity.SEARCH_MESSAGE_INDEX, messageIndex);
        startActivity(intent);
    }
}
