package com.lanravio.teacherapp.ui.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.lanravio.common.LanraVioApp;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.ui.messages.ConversationAdapter;
import com.lanravio.common.ui.messages.search.ConversionsSearchAdapter;
import com.lanravio.common.ui.messages.search.SearchItemListener;
import com.lanravio.teacherapp.TeacherApp;
import com.lanravio.teacherapp.business.LogoutSession;

/**
 * The teacher's conversation list: the common screen with the teacher as current user. A row or
 * a search hit opens the teacher ConversationActivity.
 */
public class ConversationsFragment extends com.lanravio.common.ui.messages.ConversationsFragment implements SearchItemListener {

    private static final String KEY_CONVERSATION_ID = "KEY_CONVERSATION_ID";

    private final TeacherInfoProvider infoProvider = new TeacherInfoProvider();

    /**
     * Opened from a push: the list is shown and the pushed conversation is opened over it.
     */
    public static ConversationsFragment getInstance(int conversationId) {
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
        onConversationClickListener = (parent, view, position, id) -> onOpenConversation(id);

        // The pushed conversation is opened once; a recreated fragment does not open it again.
        if (savedInstanceState == null && getArguments() != null && getArguments().getInt(KEY_CONVERSATION_ID, 0) > 0) {
            onOpenConversation(getArguments().getInt(KEY_CONVERSATION_ID));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void deleteSessions(LanraVioNetworkException e) {
        Toast.makeText(LanraVioApp.getApp(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        new LogoutSession(TeacherApp.getApp()).logout();
    }

    @Override
    public ConversionsSearchAdapter getConversionsSearchAdapter() {
        return new ConversionsSearchAdapter(infoProvider, this, this);
    }

    @Override
    public void onOpenConversation(long conversationId) {
        Intent intent = new Intent(getActivity(), ConversationActivity.class);
        intent.putExtra(ConversationActivity.CONVERSATION_ID, conversationId);
        startActivity(intent);
    }

    @Override
    public void onOpenConversationMessage(long conversationId, String queryText, long messageIndex) {
        Intent intent = new Intent(getActivity(), ConversationActivity.class);
        intent.putExtra(ConversationActivity.CONVERSATION_ID, conversationId);
        intent.putExtra(ConversationActivity.SEARCH_QUERY, queryText);
        intent.putExtra(ConversationActivity.SEARCH_MESSAGE_INDEX, messageIndex);
        startActivity(intent);
    }
}
