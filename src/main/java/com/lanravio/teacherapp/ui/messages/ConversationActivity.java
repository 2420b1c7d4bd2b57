package com.lanravio.teacherapp.ui.messages;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lanravio.common.InfoProvider;
import com.lanravio.common.LanraVioApp;
import com.lanravio.common.business.ConversationBusiness;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.conversations.PatchParticipants;
import com.lanravio.common.pojo.Conversation;
import com.lanravio.common.pojo.Message;
import com.lanravio.common.pojo.Participant;
import com.lanravio.common.pojo.UserType;
import com.lanravio.common.ui.album.PictureSelectionActivity;
import com.lanravio.common.ui.messages.MessageAdapter;
import com.lanravio.common.utils.FormatUtils;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.TeacherApp;
import com.lanravio.teacherapp.business.LogoutSession;
import com.lanravio.teacherapp.ui.peopleselection.recipientselection.RecipientSelectionActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The teacher's chat screen: the common conversation screen with the signed-in teacher as the
 * author. The creator may close the conversation and add recipients to it.
 */
public class ConversationActivity extends com.lanravio.common.ui.messages.ConversationActivity {

    /**
     * Request code for the recipient picker. Every result also passes through the base's
     * onActivityResult, so this code must not equal any code the base handles, such as
     * PICTURE_ACTIVITY.
     */
    private static final int ADD_PARTICIPANTS = 6;

    private final TeacherInfoProvider infoProvider = new TeacherInfoProvider();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base's search field watcher reaches the adapter while onCreate runs, so the adapter
        // is made first and attached to the list once the base has found it.
        messageAdapter = new MessageAdapter(this, this, mSelectedMessages) {
            @Override
            protected boolean isMyMessage(Message message) {
                // A teacher's participant id is the teacher id, so a message is the teacher's own
                // when its author's participant id equals the signed-in teacher's id.
                return message.getMessageAuthor().getAuthor().getParticipantId() == infoProvider.getCurrentUserId();
            }
        };
        super.onCreate(savedInstanceState);
        messageList.setAdapter(messageAdapter);
    }

    @Override
    protected boolean isShowCloseConversation() {
        // Shown to everyone; the base explains to non-creators that only the creator may close.
        return conversation != null;
    }

    @Override
    protected boolean isShowAddParticipants() {
        // Only the creator may add recipients, and only while the conversation is open.
        return conversation != null && isConversationCreatedByUser() && !conversation.isClosed();
    }

    @Override
    public InfoProvider getInfoProvider() {
        return infoProvider;
    }

    /**
     * Recipients are picked with the recipient picker; its carer choices start empty so only the
     * new recipients are added.
     */
    @Override
    protected void openAddParticipants() {
        // The carer choices live in the shared ConversationBusiness singleton; clearing them first
        // keeps carers left from an earlier pick from being added again.
        ConversationBusiness.getInstance().getSelectedCarersPerChild().clear();
        startActivityForResult(new Intent(this, RecipientSelectionActivity.class), ADD_PARTICIPANTS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_PARTICIPANTS && resultCode == RESULT_OK && data != null) {
            List<Participant> participants = new ArrayList<>();
            // This key must match the extra the picker sets. The array is null when no teachers
            // were picked.
            long[] teacherIds = data.getLongArrayExtra("selectedTeacherIds");
            if (teacherIds != null) {
                for (long teacherId : teacherIds) {
                    // For carers the first argument is the child id taken from the map below;
                    // teachers get -1 in its place.
                    participants.add(new Participant(-1, teacherId, UserType.EDUCATOR));
                }
            }
            // The picker leaves the chosen carers per child in ConversationBusiness.
            for (Map.Entry<Long, Set<Long>> entry : ConversationBusiness.getInstance().getSelectedCarersPerChild().entrySet()) {
                if (entry.getValue() != null) {
                    for (Long carerId : entry.getValue()) {
                        participants.add(new Participant(entry.getKey(), carerId, UserType.GUARDIAN));
                    }
                }
            }
            // Cleared after reading, so the next add or new conversation starts from an empty
            // choice.
            ConversationBusiness.getInstance().getSelectedCarersPerChild().clear();
            // No request is sent when the picker returned nobody.
            if (!participants.isEmpty()) {
                editParticipants(PatchParticipants.Action.ADD, participants);
            }
        }
    }

    @Override
    protected void setPageTitle(Conversation conversation) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(conversation.getSubject());
        }
    }

    /**
     * File URIs are shared through the FileProvider named after the package, as the documents tab
     * does.
     */
    @Override
    protected void openDownloadedAttachment(Context context, Uri uri, String type) {
        if (uri == null) {
            return;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName(), new File(uri.getPath()));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        // The read grant lets the viewer open the content URI. NEW_TASK is needed because the
        // given context may not be an activity.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the type, a toast names the file's format instead of
            // letting the exception escape.
            Toast.makeText(context, getString(R.string.no_application_found, FormatUtils.getFormat(uri.getLastPathSegment())), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected boolean isConversationCreatedByUser() {
        // A conversation without a creator counts as not created by the user.
        return conversation != null && conversation.getCreator() != null
                && conversation.getCreator().getParticipantId() == infoProvider.getCurrentUserId();
    }

    /**
     * A conversation switched off for the family can no longer be written to.
     */
    @Override
    protected void closeToggledConversation() {
        showOrHideConversationClosedWarning(R.string.this_conversation_is_read_only);
    }

    /**
     * Pictures from the kindergarten album; the picked URLs come back to the base's result
     * handling under PICTURE_ACTIVITY.
     */
    @Override
    protected void navigateToCustomPhotoGallery() {
        // The picker starts with nothing preselected, hence the empty list and a count of 0.
        Intent intent = PictureSelectionActivity.getInstanceForTeacher(this, new ArrayList<>(), 0, infoProvider.getCurrentUserId());
        startActivityForResult(intent, PICTURE_ACTIVITY);
    }

    @Override
    protected Message.MessageAuthor.Author getMessageAuthor() {
        // The id is -1 when no teacher is signed in; it is used here unchecked.
        return new Message.MessageAuthor.Author(infoProvider.getCurrentUserId(), UserType.EDUCATOR);
    }

    @Override
    public void deleteSessions(LanraVioNetworkException ex) {
        Toast.makeText(LanraVioApp.getApp(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        new LogoutSession(TeacherApp.getApp()).logout();
    }
}
