/*
 * Holds the shared state for choosing who takes part in a conversation, and defines the background
 * network tasks that load, create, page through and change conversations and messages. One lazily
 * created instance keeps the participant list loaded by LoadParticipants. The selection methods
 * change the selected flags inside that list and then notify observers, so screens that watch the
 * instance can redraw. LoadParticipants must finish before the selection getters return anything;
 * until then they return empty results or false. The nested tasks call the network classes in
 * doNetworkTask, and the ones that upload files first turn each file into an attachment through
 * prepareFile and report progress per file.
 */
package com.lanravio.common.business;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lanravio.common.LanraVioApp;
import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.NetworkAsyncTask;
import com.lanravio.common.network.NetworkProgressAsyncTask;
import com.lanravio.common.network.conversations.GetConversation;
import com.lanravio.common.network.conversations.GetConversationMessages;
import com.lanravio.common.network.conversations.GetConversationMessagesIndex;
import com.lanravio.common.network.conversations.GetConversationMessagesSearch;
import com.lanravio.common.network.conversations.GetConversationParticipants;
import com.lanravio.common.network.conversations.GetConversations;
import com.lanravio.common.network.conversations.PatchConversation;
import com.lanravio.common.network.conversations.PatchParticipants;
import com.lanravio.common.network.conversations.PostConversations;
import com.lanravio.common.network.conversations.PostMessageToConversation;
import com.lanravio.common.network.conversations.PutConversation;
import com.lanravio.common.network.fileupload.PostPendingFiles;
import com.lanravio.common.network.fileupload.PutFile;
import com.lanravio.common.pojo.Attachment;
import com.lanravio.common.pojo.Conversation;
import com.lanravio.common.pojo.ConversationChildren;
import com.lanravio.common.pojo.ConversationGuardian;
import com.lanravio.common.pojo.ConversationList;
import com.lanravio.common.pojo.ConversationParticipants;
import com.lanravio.common.pojo.ConversationPatchResponse;
import com.lanravio.common.pojo.ConversationTeacher;
import com.lanravio.common.pojo.ConversationType;
import com.lanravio.common.pojo.Creator;
import com.lanravio.common.pojo.Indexes;
import com.lanravio.common.pojo.Message;
import com.lanravio.common.pojo.MessagesWrapper;
import com.lanravio.common.pojo.Participant;
import com.lanravio.common.pojo.PendingFile;
import com.lanravio.common.pojo.Person;
import com.lanravio.common.pojo.SearchMessage;
import com.lanravio.common.ui.messages.search.SearchMode;
import com.lanravio.common.utils.FormatUtils;
import com.lanravio.common.utils.PictureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

@SuppressWarnings("SameParameterValue")
public class ConversationBusiness extends Observable {


    /**
     * Read once, when the class loads, from the application's default preferences;
     * LoadConversationTask reads the launcher badge counter from it.
     */
    private static final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(LanraVioApp.getApp().getBaseContext());

    /**
     * The single shared instance that getInstance creates on first use; LoadParticipants writes
     * its participant list into it.
     */
    protected static ConversationBusiness instance;

    /**
     * The participant list last delivered by LoadParticipants; it is null until that task
     * completes. Every selection method below reads or changes the flags inside this object, not
     * copies of it.
     */
    private ConversationParticipants response;

    private ConversationBusiness() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ConversationBusiness getInstance() {
        if (instance == null) {
            instance = new ConversationBusiness();
        }
        return instance;
    }

    /**
     * Uploads the file as an attachment, using the compressed copy when isCompress is true and the
     * copy could be made.
     */
    public static Attachment prepareFile(File file, boolean isCompress) throws CommonKindieException {
        return generateFile(file, isCompress);
    }

    /**
     * Uploads the file as it is; the task classes below use this form, so their attachments are
     * never compressed.
     */
    public static Attachment prepareFile(File file) throws CommonKindieException {
        return generateFile(file, false);
    }

    /**
     * A compressed copy is always attempted, even when isCompress is false, and the choice between
     * the copy and the original is made only afterwards.
     */
    private static Attachment generateFile(File file, boolean isCompress) throws CommonKindieException {
        File file1 = null;
        try {
            // The temp file keeps the extension of the source, for example ".jpg" from
            // "photo.jpg". With a name that has no dot, lastIndexOf gives -1 and substring throws;
            // the catch then leaves file1 null, so the original is uploaded.
            file1 = File.createTempFile("tmp", file.getName().substring(file.getName().lastIndexOf('.')));
            PictureUtils.compressImage(file.getPath(), file1.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            file1 = null;
        }
        // When compression is off, the original file is uploaded and the compressed temp copy is
        // ignored. When compression is on and it failed, the original file is uploaded instead.
        return prepareAttachment(!isCompress || file1 == null ? file : file1);
    }

    private static Attachment prepareAttachment(File file) throws CommonKindieException {
        // Two steps: the POST reserves a pending file, which gives an id and an upload URL, and
        // the file bytes are then PUT to that URL.
        PendingFile file1 = PostPendingFiles.post();
        PutFile.uploadFile(file, file1.getUploadUrl());

        // The attachment refers to the server id of the pending file, with the local name, the
        // format mapped to its server form, and the size in bytes.
        return new Attachment(file1.getId(), file.getName(), FormatUtils.getServerFormat(FormatUtils.getFormat(file.getAbsolutePath())), file.length());
    }

    /**
     * Maps each child id to the ids of the carers picked for that child; the setter swaps in the
     * caller's map rather than copying it.
     */
    private Map<Long, Set<Long>> selectedCarersPerChild = new HashMap<>();

    public Map<Long, Set<Long>> getSelectedCarersPerChild() {
        return selectedCarersPerChild;
    }

    public void setSelectedCarersPerChild(Map<Long, Set<Long>> selectedCarersPerChild) {
        this.selectedCarersPerChild = selectedCarersPerChild;
    }

    /**
     * Inverts selectedCarersPerChild into carer id to child ids. For example {5: {10, 11}, 6:
     * {10}} gives {10: {5, 6}, 11: {5}}. Children with a null or empty carer set add nothing. The
     * result has the shape that CreateTeacherConversationsTask takes as childrenPerCarer.
     */
    public Map<Long, Set<Long>> buildChildrenPerSelectedCarerMap() {
        final Map<Long, Set<Long>> childrenPerSelectedCarer = new HashMap<>();
        for (Map.Entry<Long, Set<Long>> entry : selectedCarersPerChild.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                final long childId = entry.getKey();

                for (Long carerId : entry.getValue()) {
                    // Each carer's set is created the first time that carer is seen, so a carer
                    // shared by several children collects all of their ids.
                    if (childrenPerSelectedCarer.get(carerId) == null) {
                        childrenPerSelectedCarer.put(carerId, new HashSet<>());
                    }
                    childrenPerSelectedCarer.get(carerId).add(childId);
                }
            }
        }
        return childrenPerSelectedCarer;
    }

    /**
     * Copies the selected flags from another participants object onto the loaded list, matching
     * teachers by participant id, children by child id, and guardians within each matched child.
     * Nothing is copied and no observer is told unless the loaded list has at least one teacher
     * and at least one child.
     */
    public void copySelected(ConversationParticipants participants) {
        if (this.response != null && this.response.getTeachers() != null && !this.response.getTeachers().isEmpty() && this.response.getChildren() != null && !this.response.getChildren().isEmpty() && participants != null) {
            for (ConversationTeacher teacherModel : participants.getTeachers())
                for (ConversationTeacher teacherModel1 : this.response.getTeachers())
                    if (teacherModel.getParticipantId() == teacherModel1.getParticipantId()) {
                        teacherModel1.setSelected(teacherModel.isSelected());
                    }
            for (ConversationChildren childrenModel : participants.getChildren())
                for (ConversationChildren childrenModel1 : this.response.getChildren())
                    if (childrenModel.getChildId() == childrenModel1.getChildId()) {
                        childrenModel1.setSelected(childrenModel.isSelected());
                        for (ConversationGuardian guardianModel : childrenModel.getGuardians())
                            for (ConversationGuardian guardianModel1 : childrenModel1.getGuardians())
                                if (guardianModel.getParticipantId() == guardianModel1.getParticipantId()) {
                                    guardianModel1.setSelected(guardianModel.isSelected());
                                }
                    }
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Builds a new list of the loaded teachers whose flag is set; it is empty before participants
     * are loaded.
     */
    public List<ConversationTeacher> getSelectedTeachers() {
        List<ConversationTeacher> result = new ArrayList<>();
        if (response != null && response.getTeachers() != null) {
            for (ConversationTeacher teacher : response.getTeachers()) {
                if (teacher.isSelected()) {
                    result.add(teacher);
                }
            }
        }
        return result;
    }

    /**
     * Builds a new list of the loaded children whose flag is set; it returns an empty list when no
     * participants are loaded.
     */
    public List<ConversationChildren> getSelectedChildren() {
        List<ConversationChildren> result = new ArrayList<>();
        if (response != null && response.getTeachers() != null) {
            for (ConversationChildren child : response.getChildren()) {
                if (child.isSelected()) {
                    result.add(child);
                }
            }
        }
        return result;
    }

    /**
     * Stops at the first selected teacher; returns false when nothing is loaded.
     */
    public boolean isAnyTeacherSelected() {
        if (response != null && response.getTeachers() != null) {
            for (ConversationTeacher teacher : response.getTeachers()) {
                if (teacher.isSelected()) return true;
            }
        }
        return false;
    }

    public boolean isAnyInChildSelected() {
        if (response != null && response.getTeachers() != null) {
            for (ConversationChildren child : response.getChildren()) {
                if (child.isSelected()) return true;
            }
        }
        return false;
    }

    /**
     * True when at least one child of the given group is selected. Only the children's own flags
     * are checked, not their guardians'.
     */
    public boolean isAnyInGroupSelected(long groupId) {
        if (response != null && response.getTeachers() != null) {
            for (ConversationChildren person : response.getChildren()) {
                if (person.getGroupId() == groupId && person.isSelected()) return true;
            }
        }
        return false;
    }

    /**
     * Selecting or clearing a child applies the same value to all of its guardians, so the child's
     * flag and its guardians' flags stay in step. Teachers and guardians change only their own
     * flag.
     */
    public void setSelected(Person person, boolean selected) {
        person.setSelected(selected);
        if (person instanceof ConversationChildren) {
            ConversationChildren children = (ConversationChildren) person;
            if (children.getGuardians() != null && !children.getGuardians().isEmpty())
                for (ConversationGuardian guardian : children.getGuardians())
                    guardian.setSelected(selected);
        }
        setChanged();
        notifyObservers();
    }

    /**
     * For a child group, each child in that group and each of its guardians gets the same flag.
     * Observers are notified only when participants are loaded.
     */
    public void setGroupSelected(long id, boolean selected) {
        if (this.response != null) {
            // -2 stands for the teachers group
            if (-2 == id) {
                for (ConversationTeacher person : this.response.getTeachers()) person.setSelected(selected);
            } else {
                for (ConversationChildren persons : this.response.getChildren()) {
                    if (persons.getGroupId() == id) {
                        persons.setSelected(selected);
                        for (ConversationGuardian guardian : persons.getGuardians()) guardian.setSelected(selected);
                    }
                }
            }
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Sets each guardian of the matching loaded child to selected exactly when it is in the given
     * list, found with contains and therefore equals. The child then ends up selected only if at
     * least one guardian is selected.
     */
    public void setGuardianSelected(ConversationChildren parentPerson, List<ConversationGuardian> selected) {
        if (this.response != null && this.response.getChildren() != null && !this.response.getChildren().isEmpty()) {
            for (ConversationChildren childrenModel1 : this.response.getChildren())
                if (childrenModel1.getChildId() == parentPerson.getChildId() && childrenModel1.getGuardians() != null && !childrenModel1.getGuardians().isEmpty()) {
                    for (ConversationGuardian guardianModel1 : childrenModel1.getGuardians())
                        guardianModel1.setSelected(selected.contains(guardianModel1));
                    // The loop clears the child's flag at each unselected guardian and stops at
                    // the first selected one. For example, with guardians A and B and only B in
                    // the list, A clears the child, B sets it and the loop breaks. With none in
                    // the list the child ends up cleared.
                    for (ConversationGuardian guardianModel1 : childrenModel1.getGuardians()) {
                        if (guardianModel1.isSelected()) {
                            childrenModel1.setSelected(true);
                            break;
                        } else childrenModel1.setSelected(false);
                    }
                }
            this.setChanged();
            this.notifyObservers();
        }
    }

    public ConversationParticipants getAllConversationParticipants() {
        return response;
    }

    /**
     * Fetches the participant list that the selection methods of the singleton work on.
     */
    public static abstract class LoadParticipants extends NetworkAsyncTask<ConversationParticipants> {

        @Override
        protected ConversationParticipants doNetworkTask() throws Exception {
            return GetConversationParticipants.getParticipants();
        }

        @Override
        protected void onPostExecute(ConversationParticipants conversationParticipantsModel) {
            // The result is stored on the singleton before the base class handles it, so the
            // selection getters already see the new list by then. A null result replaces any
            // earlier list.
            ConversationBusiness.getInstance().response = conversationParticipantsModel;
            super.onPostExecute(conversationParticipantsModel);
        }
    }

    public static abstract class LoadConversationsTask extends NetworkAsyncTask<ConversationList> {

        @Override
        protected void onPostExecute(ConversationList loadConversationsResponse) {
            super.onPostExecute(loadConversationsResponse);
        }

        protected ConversationList doNetworkTask() throws Exception {
            return GetConversations.getConversations();
        }
    }

    /**
     * Loads the next page of conversations from a link given by the caller; the url is protected
     * so that subclasses can read it.
     */
    public static abstract class GetMoreConversationsTask extends NetworkAsyncTask<ConversationList> {
        protected String url;

        public GetMoreConversationsTask(String url) {
            this.url = url;
        }

        @Override
        protected void onPostExecute(ConversationList loadConversationsResponse) {
            super.onPostExecute(loadConversationsResponse);
        }

        protected ConversationList doNetworkTask() throws Exception {
            return GetConversations.getConversations(url);
        }
    }

    /**
     * Searches conversations; searchMode is passed to the request and also kept for subclasses.
     */
    public static abstract class LoadConversationsByQueryTask extends NetworkAsyncTask<ConversationList> {

        private final String query;
        protected SearchMode searchMode;

        public LoadConversationsByQueryTask(String query, SearchMode searchMode) {
            this.query = query;
            this.searchMode = searchMode;
        }

        protected ConversationList doNetworkTask() throws Exception {
            return GetConversations.getConversationsByQuery(query, searchMode);
        }
    }

    /**
     * Follows a next-page link of a conversation search. The request uses only the url; searchMode
     * is stored only for subclasses to read.
     */
    public static abstract class LoadConversationsByQueryTaskNext extends NetworkAsyncTask<ConversationList> {

        private final String url;
        protected SearchMode searchMode;

        public LoadConversationsByQueryTaskNext(String url, SearchMode searchMode) {
            this.url = url;
            this.searchMode = searchMode;
        }

        protected ConversationList doNetworkTask() throws Exception {
            return GetConversations.getConversationsNext(url);
        }
    }

    public static abstract class LoadConversationMessages extends NetworkAsyncTask<MessagesWrapper> {

        private final long conversationId;

        public LoadConversationMessages(long conversationId) {
            this.conversationId = conversationId;
        }

        protected MessagesWrapper doNetworkTask() throws Exception {
            return GetConversationMessages.getMessages(conversationId);
        }
    }

    public static abstract class LoadConversationMessagesByQuery extends NetworkAsyncTask<SearchMessage.Wrapper> {

        private final String query;

        public LoadConversationMessagesByQuery(String query) {
            this.query = query;
        }

        protected SearchMessage.Wrapper doNetworkTask() throws Exception {
            return GetConversationMessagesSearch.getMessagesByQuery(query);
        }
    }

    public static abstract class LoadConversationMessagesByQueryNext extends NetworkAsyncTask<SearchMessage.Wrapper> {

        private final String url;

        public LoadConversationMessagesByQueryNext(String url) {
            this.url = url;
        }

        protected SearchMessage.Wrapper doNetworkTask() throws Exception {
            return GetConversationMessagesSearch.getMessagesByQueryNext(url);
        }
    }

    /**
     * Fetches the indexes of messages in one conversation that match the query; selectedIndex is
     * not sent and is only kept for subclasses.
     */
    public static abstract class LoadConversationMessagesIndex extends NetworkAsyncTask<Indexes> {

        private final long conversationId;
        private final String query;
        protected long selectedIndex;

        public LoadConversationMessagesIndex(long conversationId, String query, long selectedIndex) {
            this.conversationId = conversationId;
            this.query = query;
            this.selectedIndex = selectedIndex;
        }

        protected Indexes doNetworkTask() throws Exception {
            return GetConversationMessagesIndex.getMessagesIndexesByQuery(conversationId, query);
        }
    }

    /**
     * Loads messages page by page until the page that holds messageIndex has been fetched or there
     * are no more pages, so the caller can scroll to that message.
     */
    public static abstract class LoadTillMessageTask extends NetworkAsyncTask<MessagesWrapper> {

        private final long conversationId;
        protected long messageIndex;

        public LoadTillMessageTask(long conversationId, long messageIndex) {
            this.conversationId = conversationId;
            this.messageIndex = messageIndex;
        }

        @Override
        protected MessagesWrapper doNetworkTask() throws Exception {
            MessagesWrapper response = GetConversationMessages.getMessages(conversationId);

            boolean needLoadNext = true;
            // When the first page already holds the target, no more requests are made.
            for (Message message : response.getMessages()) {
                if (message.getMessageIndex() == messageIndex) {
                    needLoadNext = false;
                    break;
                }
            }

            Log.d(getClass().getSimpleName(), "loaded initially=" + response.getMessages().size() + ",conversationId=" + conversationId + ", needLoadNext=" + needLoadNext + ", next=" + response.getLinkNext());

            if (needLoadNext) {
                // Each later page is appended to the first page's list, and linkNext is moved on
                // to that page's link, so the returned wrapper can keep paging from where this
                // loop stopped. For example, a target on page 3 gives pages 1 to 3 merged, with
                // the link to page 4. When the target is never found, every page is loaded and
                // linkNext ends as null.
                while (response.getLinkNext() != null) {
                    MessagesWrapper response1 = GetConversationMessages.getMessagesByLink(response.getLinkNext());
                    response.getMessages().addAll(response1.getMessages());
                    response.setLinkNext(response1.getLinkNext());
                    Log.d(getClass().getSimpleName(), "loaded=" + response1.getMessages().size() + ", total=" + response.getMessages().size() + ",conversationId=" + conversationId + ", next=" + response.getLinkNext());
                    for (Message message : response1.getMessages()) {
                        if (message.getMessageIndex() == messageIndex) {
                            return response;
                        }
                    }
                }
            }
            return response;
        }
    }

    /**
     * Creates a single conversation: the files are uploaded first, one progress step per file,
     * then the conversation is posted with the resolved participants.
     */
    public static class CreateChatTask extends NetworkProgressAsyncTask<Set<Conversation>, Integer> {

        private final List<ConversationTeacher> conversationTeacherList;
        private final Creator creator;
        private final List<ConversationChildren> conversationChildrenList;
        private final ConversationType conversationType;
        protected List<File> attachments;
        private final String subject;
        private final String message;
        private boolean isDelete;
        private final boolean closed;

        public CreateChatTask(Creator creator, List<ConversationChildren> conversationChildrenList, List<ConversationTeacher> conversationTeacherList, ConversationType conversationType, List<File> files, String subject, String message, boolean isDelete, boolean closed) {
            this.creator = creator;
            this.conversationChildrenList = conversationChildrenList;
            this.conversationTeacherList = conversationTeacherList;
            this.conversationType = conversationType;
            this.attachments = files;
            this.subject = subject;
            this.message = message;
            this.isDelete = isDelete;
            this.closed = closed;
        }

        @Override
        protected Set<Conversation> doNetworkTask() throws Exception {
            Set<Conversation> response = new HashSet<>();
            // prepareFile without the flag is used, so files go up uncompressed. The local list
            // hides the field of the same name, which still holds the File objects that
            // onPostExecute uses.
            final List<Attachment> attachments = new ArrayList<>(this.attachments.size());
            for (int i = 0; i < this.attachments.size(); i++) {
                attachments.add(prepareFile(this.attachments.get(i)));
                publishProgress(i + 1);

            }
            List<Participant> participants = new ArrayList<>();

            // Teachers take precedence: when any teacher is given, the children and their
            // guardians are ignored. Teachers are sent with child id -1.
            if (conversationTeacherList != null && !conversationTeacherList.isEmpty()) {
                for (ConversationTeacher participant : conversationTeacherList) {
                    participants.add(new Participant(-1, participant.getParticipantId(), participant.getType()));
                }
            } else {
                // For children, only guardians whose flag is set are added, each tied to its
                // child's id, so a child with no selected guardian adds nobody.
                if (conversationChildrenList != null && !conversationChildrenList.isEmpty())
                    for (ConversationChildren children : conversationChildrenList) {
                        if (children!=null && children.getGuardians()!= null && !children.getGuardians().isEmpty())
                            for (ConversationGuardian guardian : children.getGuardians()) {
                                if (guardian.isSelected()) {
                                    participants.add(new Participant(children.getChildId(), guardian.getParticipantId(), guardian.getType()));
                                }
                            }
                    }
            }
            // The set always holds exactly the one conversation returned by the post.
            response.add(PostConversations.startNewConversation(subject,
                    message,
                    conversationType,
                    creator,
                    participants,
                    closed,
                    attachments));
            return response;
        }

        @Override
        protected void onPostExecute(Set<Conversation> result) {
            super.onPostExecute(result);
            // Only the first file of the attachment list is deleted, and the outcome of delete is
            // stored back in isDelete.
            if (isDelete)
                isDelete = attachments.get(0).delete();
        }
    }

    /**
     * Creates one conversation for teachers and for chosen carer and child pairs given by id,
     * resolving those ids against a participant list fetched again from the server rather than the
     * cached one.
     */
    public static class CreateTeacherConversationsTask extends NetworkProgressAsyncTask<Set<Conversation>, Integer> {
        private final long[] teacherIds;
        private final Map<Long, Set<Long>> childrenPerCarer;

        private final String subject;
        private final String message;
        protected List<File> attachments;
        private boolean isDelete;
        private final ConversationType conversationType;
        private final Creator creator;
        private final boolean closed;

        public CreateTeacherConversationsTask(String subject, String message, Map<Long, Set<Long>> childrenPerCarer, long[] teacherIds,
                                              List<File> files, boolean isDelete, ConversationType conversationType, Creator creator, boolean closed) {

            this.childrenPerCarer = childrenPerCarer;
            this.subject = subject;
            this.message = message;
            this.teacherIds = teacherIds;
            this.attachments = files;
            this.isDelete = isDelete;
            this.conversationType = conversationType;
            this.creator = creator;
            this.closed = closed;
        }

        @Override
        protected Set<Conversation> doNetworkTask() throws Exception {
            Set<Conversation> response = new HashSet<>();
            final List<Attachment> attachments = new ArrayList<>(this.attachments.size());
            for (int i = 0; i < this.attachments.size(); i++) {
                attachments.add(prepareFile(this.attachments.get(i)));
                publishProgress(i + 1);
            }
            ConversationParticipants participants = GetConversationParticipants.getParticipants();
            List<Participant> newParticipants = new ArrayList<>();
            // Each id that matches a loaded teacher adds that teacher with child id -1. Ids with
            // no match are skipped, and an id given twice is added twice.
            if (teacherIds != null)
                for (long teacherId : teacherIds) {
                    for (ConversationTeacher teacher : participants.getTeachers()) {
                        if (teacher.getParticipantId() == teacherId) {
                            newParticipants.add(new Participant(-1L, teacher.getParticipantId(), teacher.getType()));
                        }
                    }
                }

            // childrenPerCarer maps a carer id to child ids, as built by
            // buildChildrenPerSelectedCarerMap. A participant is added for each pair where the
            // child exists and the carer is one of that child's guardians; other pairs are
            // dropped.
            if (childrenPerCarer != null) {
                for (Map.Entry<Long, Set<Long>> entry : childrenPerCarer.entrySet()) {
                    Long carerId = entry.getKey();
                    for (Long childId : entry.getValue()) {
                        for (ConversationChildren child : participants.getChildren()) {
                            if (child.getChildId() == childId) {
                                ConversationGuardian conversationGuardian = null;
                                for (ConversationGuardian guardian : child.getGuardians()) {
                                    if (carerId == guardian.getParticipantId()) {
                                        conversationGuardian = guardian;
                                        break;
                                    }
                                }
                                if (conversationGuardian != null)
                                    newParticipants.add(new Participant(childId, conversationGuardian.getParticipantId(), conversationGuardian.getType()));
                            }
                        }
                    }
                }
            }
            response.add(PostConversations.startNewConversation(subject,
                    message,
                    conversationType,
                    creator,
                    newParticipants,
                    closed,
                    attachments));
            return response;
        }

        @Override
        protected void onPostExecute(Set<Conversation> result) {
            super.onPostExecute(result);
            // As in CreateChatTask, only the first file is deleted, and isDelete receives the
            // result of delete.
            if (isDelete)
                isDelete = attachments.get(0).delete();
        }
    }

    /**
     * Uploads each file uncompressed, reporting progress after each one, then posts the text with
     * all of the attachments to the conversation as the given author.
     */
    public static class SendNewMessageWithMedia extends NetworkProgressAsyncTask<Message, Integer> {

        private final long conversationId;
        protected List<File> attachments;
        private boolean isDelete;
        private final String message;
        private final Message.MessageAuthor.Author author;

        public SendNewMessageWithMedia(String message, List<File> files, long conversationId, boolean isDelete, Message.MessageAuthor.Author author) {
            this.message = message;
            this.attachments = files;
            this.conversationId = conversationId;
            this.isDelete = isDelete;
            this.author = author;
        }

        @Override
        protected Message doNetworkTask() throws Exception {
            final List<Attachment> attachments = new ArrayList<>(this.attachments.size());
            for (int i = 0; i < this.attachments.size(); i++) {
                attachments.add(prepareFile(this.attachments.get(i)));
                publishProgress(i + 1);
            }
            return PostMessageToConversation.postMessageWithAttach(message, conversationId, attachments, author);
        }

        @Override
        protected void onPostExecute(Message result) {
            super.onPostExecute(result);
            if (isDelete)
                isDelete = attachments.get(0).delete();
        }
    }

    /**
     * Sends the read-state patch with false, which turns the conversation back to unread.
     */
    public static abstract class MarkConversationUnread extends NetworkAsyncTask<ConversationPatchResponse> {

        private final Conversation conversation;

        public MarkConversationUnread(Conversation conversation) {
            this.conversation = conversation;
        }

        @Override
        protected ConversationPatchResponse doNetworkTask() throws Exception {
            return PatchConversation.markConversationAsReadV2(conversation.getConversationId(), false);
        }
    }

    /**
     * Deletes one conversation through the same bulk call that DeleteConversations uses, with a
     * one-element list.
     */
    public static abstract class DeleteConversation extends NetworkAsyncTask<Void> {
        private final long conversationId;

        public DeleteConversation(long conversationId) {
            this.conversationId = conversationId;
        }

        @Override
        protected Void doNetworkTask() throws Exception {
            PatchConversation.deleteConversations(Collections.singletonList(conversationId));
            return null;
        }
    }

    /**
     * Passes the stopped flag to the server; the flag is protected so that subclasses can read
     * which state was asked for.
     */
    public static abstract class StopConversation extends NetworkAsyncTask<Void> {
        private final long conversationId;
        protected boolean stopped;

        public StopConversation(long conversationId, boolean stopped) {
            this.conversationId = conversationId;
            this.stopped = stopped;
        }

        @Override
        protected Void doNetworkTask() throws Exception {
            PatchConversation.stopConversation(conversationId, stopped);
            return null;
        }
    }

    public static abstract class DeleteConversations extends NetworkAsyncTask<Void> {

        private final List<Long> conversationIds;

        public DeleteConversations(List<Long> conversationIds) {
            this.conversationIds = conversationIds;
        }

        @Override
        protected Void doNetworkTask() throws Exception {
            PatchConversation.deleteConversations(conversationIds);
            return null;
        }
    }

    public static abstract class EditParticipantsTask extends NetworkAsyncTask<Void> {

        private final long conversationId;
        private final PatchParticipants.Action action;
        private final List<Participant> participants;

        public EditParticipantsTask(long conversationId, PatchParticipants.Action action, List<Participant> participants) {
            this.conversationId = conversationId;
            this.action = action;
            this.participants = participants;
        }

        @Override
        protected Void doNetworkTask() throws Exception {
            PatchParticipants.patchParticipants(conversationId, action, participants);
            return null;
        }
    }

    /**
     * Loads one conversation and, when it has unread messages, marks it read on the server and
     * lowers the launcher badge.
     */
    public static abstract class LoadConversationTask extends NetworkAsyncTask<Conversation> {

        long conversationId;

        public LoadConversationTask(long conversationId) {
            this.conversationId = conversationId;
        }

        @Override
        protected Conversation doNetworkTask() throws Exception {
            Conversation conversation = GetConversation.getConversation(conversationId);

            // The read request is sent only when the server reports unread messages, so opening an
            // already read conversation makes a single request.
            if(conversation.getUnreadMessages() > 0){
                ConversationPatchResponse response = PatchConversation.markConversationAsReadV2(conversation.getConversationId(), true);
                int countFromSharedPreference = sharedPref.getInt("iconCounter", 0);
                int unreadMessagesCount = response != null ? response.getMessagesRead() : 0;
                // The badge becomes the stored counter minus the number the server marked read;
                // for example, a stored 7 and 3 read gives 4. Nothing changes when the counter is
                // 0 or smaller than the read count. The stored counter itself is not written here.
                if (countFromSharedPreference != 0 && countFromSharedPreference >= unreadMessagesCount)
                    ShortcutBadger.applyCount(LanraVioApp.getApp().getBaseContext(), countFromSharedPreference - unreadMessagesCount);
            }
            return conversation;
        }
    }

    /**
     * Fetches the messages of a conversation starting from the given message index.
     */
    public static abstract class LoadConversationMoreMessages extends NetworkAsyncTask<MessagesWrapper> {

        private final long conversationId;
        private final long lastMessageIndex;

        public LoadConversationMoreMessages(long conversationId, long fromMessageIndex) {
            this.conversationId = conversationId;
            this.lastMessageIndex = fromMessageIndex;
        }

        protected MessagesWrapper doNetworkTask() throws Exception {
            return GetConversationMessages.getMessages(conversationId, lastMessageIndex);
        }
    }

    /**
     * Fetches a page of messages from a link the caller got from an earlier response.
     */
    public static abstract class LoadConversationMoreMessagesByUrl extends NetworkAsyncTask<MessagesWrapper> {
        private final String url;

        public LoadConversationMoreMessagesByUrl(String fromLink) {
            this.url = fromLink;
        }

        protected MessagesWrapper doNetworkTask() throws Exception {
            return GetConversationMessages.getMessagesByLink(url);
        }
    }

    /**
     * The message ids are protected so that subclasses can see which messages were sent for
     * deletion.
     */
    public static abstract class DeleteMessages extends NetworkAsyncTask<Void> {
        private final long conversationId;
        protected List<Integer> messageIds;

        public DeleteMessages(long conversationId, List<Integer> messageIds) {
            this.conversationId = conversationId;
            this.messageIds = messageIds;
        }

        @Override
        protected Void doNetworkTask() throws Exception {
            // The fully qualified name is needed because the nested DeleteConversation class above
            // hides the network class of the same name.
            com.lanravio.common.network.conversations.DeleteConversation.deleteMessages(conversationId, messageIds);
            return null;
        }
    }

    /**
     * Sends the new text for one message; the id and text stay protected so that subclasses can
     * apply the change locally.
     */
    public static abstract class EditMessage extends NetworkAsyncTask<Void> {
        private final long conversationId;
        protected int messageId;
        protected String text;

        public EditMessage(long conversationId, int messageId, String text) {
            this.conversationId = conversationId;
            this.messageId = messageId;
            this.text = text;
        }

        @Override
        protected Void doNetworkTask() throws Exception {
            PutConversation.editMessage(conversationId, messageId, text);
            return null;
        }
    }

    /**
     * Loads conversation pages until the page that holds conversationId has been fetched or the
     * pages run out; it is the conversation-list counterpart of LoadTillMessageTask.
     */
    public static abstract class LoadTillConversationTask extends NetworkAsyncTask<ConversationList> {
        private final long conversationId;

        public LoadTillConversationTask(long conversationId) {
            this.conversationId = conversationId;
        }

        @Override
        protected ConversationList doNetworkTask() throws Exception {
            ConversationList response = GetConversations.getConversations();
            // Pages are gathered in a separate list and put into the first response at the end, so
            // the caller gets a single list of every conversation loaded.
            List<Conversation> entire = new ArrayList<>(response.getConversations());


            boolean needLoadNext = true;
            for (Conversation conversation : response.getConversations()) {
                if (conversation.getConversationId() == conversationId) {
                    needLoadNext = false;
                    break;
                }
            }

            Log.d(getClass().getSimpleName(), "loaded initially=" + response.getConversations().size() + ",conversationId=" + conversationId + ", needLoadNext=" + needLoadNext + ", next=" + response.getLinkNext());

            if (needLoadNext) {
                // stop paging as soon as the wanted conversation has been loaded
                loadPages:
                while (response.getLinkNext() != null) {
                    ConversationList response1 = GetConversations.getConversations(response.getLinkNext());
                    entire.addAll(response1.getConversations());
                    // linkNext follows the last page fetched, so after the loop it points to the
                    // page after the one that held the target, or is null when every page was
                    // loaded.
                    response.setLinkNext(response1.getLinkNext());
                    Log.d(getClass().getSimpleName(), "loaded=" + response1.getConversations().size() + ", total=" + entire.size() + ",conversationId=" + conversationId + ", next=" + response.getLinkNext());
                    for (Conversation conversation : response1.getConversations()) {
                        if (conversation.getConversationId() == conversationId) {
                            break loadPages;
                        }
                    }
                }
            }
            // The first response object is reused and now carries all loaded conversations
            // together with the final next link.
            response.setConversations(entire);
            return response;
        }
    }
}
