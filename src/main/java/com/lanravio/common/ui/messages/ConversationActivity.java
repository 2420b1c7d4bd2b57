/*
 * Runs a chat screen for one conversation: loading and paging its messages, sending text and file
 * attachments, editing or deleting one selected message, searching inside the conversation, and
 * downloading or opening attachments. Each load starts in refreshMessages, where LoadParticipants
 * leads to LoadConversationTask, which then starts either LoadMessagesTask or a search lookup
 * (LoadConversationMessagesIndex followed by LoadTillMessageTask); scrolling to the top pages
 * older messages through LoadMoreMessagesTask. The inner tasks share the activity's conversation,
 * messageAdapter, isLoading, hasMoreMessages and search fields, and most of them add themselves to
 * getPendingTasks() before running and remove themselves in onPostExecute. Subclasses supply menu
 * visibility, the message author, the gallery and attachment viewers, and what happens to a
 * conversation that is toggled off.
 */
package com.lanravio.common.ui.messages;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.lanravio.common.InfoProvider;
import com.lanravio.common.R;
import com.lanravio.common.business.ConversationBusiness;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.NetworkProgressAsyncTask;
import com.lanravio.common.network.conversations.GetMediaFile;
import com.lanravio.common.network.conversations.PatchParticipants;
import com.lanravio.common.pojo.Attachment;
import com.lanravio.common.pojo.Conversation;
import com.lanravio.common.pojo.ConversationParticipants;
import com.lanravio.common.pojo.Indexes;
import com.lanravio.common.pojo.Message;
import com.lanravio.common.pojo.MessagesWrapper;
import com.lanravio.common.pojo.Participant;
import com.lanravio.common.pojo.curriculum.PictureGallery;
import com.lanravio.common.ui.InfiniteListViewScrollListener;
import com.lanravio.common.ui.LanraVioActivity;
import com.lanravio.common.ui.OnEndRecyclerListener;
import com.lanravio.common.ui.messages.attachments.ViewAttachmentsActivity;
import com.lanravio.common.ui.messages.gallery.MediaGalleryActivity;
import com.lanravio.common.ui.picturegallery.MessagePhotoGalleryActivity;
import com.lanravio.common.utils.AppUtils;
import com.lanravio.common.utils.FileUtils;
import com.lanravio.common.utils.FormatUtils;
import com.lanravio.common.utils.TextWatcherAdapter;
import com.lanravio.common.utils.constants.CommonConstants;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

public abstract class ConversationActivity extends LanraVioActivity implements AttachmentDialog.OnButtonClickListener, MessageAdapter.OnMediaClickListener, ActionMode.Callback, OnDialogMessageDeleteClick {

    private static final String TAG = ConversationActivity.class.getSimpleName();
    /**
     * Permission request codes (3, 4, 10, 11) are matched in onRequestPermissionsResult, and
     * activity request codes (1, 2, 5) are matched in onActivityResult, so the codes within each
     * group must stay distinct.
     */
    private static final int PERMISSIONS_REQUEST_READ_STORAGE = 3;
    public static final int PERMISSIONS_REQUEST_WRITE_ACCESS = 4;
    private static final int PICK_IMAGE_MULTIPLE = 1;
    /**
     * Results from the document picker come back under this code even when several documents were
     * chosen.
     */
    private static final int PICK_PDF_SINGLE = 2;
    protected static final int PICTURE_ACTIVITY = 5;
    private static final int REQUEST_FROM_DIALOG = 10;
    private static final int REQUEST_FROM_MEDIA_FILE = 11;
    public static final String CONVERSATION_EXTRA = "CONVERSATION_EXTRA";
    /**
     * LoadParticipants reads this extra to pick the conversation to load, and it falls back to 0
     * when the extra is absent.
     */
    public static final String CONVERSATION_ID = "conversationId";
    public static final String SEARCH_QUERY = "SEARCH_QUERY";
    /**
     * onCreate reads this extra with a default of -1, and -1 means that no search hit is selected.
     */
    public static final String SEARCH_MESSAGE_INDEX = "SEARCH_MESSAGE_INDEX";
    /**
     * startSound looks this name up under the assets "sounds/" folder.
     */
    private static final String OUTGOING_MESSAGE = "MessageOutgoing.wav";
    /**
     * Non-null while the user is editing an existing message; it routes the send button to
     * EditMessage, and onDestroyActionMode clears it again.
     */
    private Message mMessageForEdit;
    protected String mSearchQuery;
    /**
     * This is a message index, not an adapter position, and -1 means that no search hit is
     * selected.
     */
    private long mSearchMessageIndex;
    /**
     * Holds the search hits in the order left after LoadConversationMessagesIndex reversed them,
     * or null when no search of three or more characters is active.
     */
    private Indexes mIndexes;
    /**
     * Holds the DownloadManager ids that downloadMediaFile started with openWhenDone set;
     * brDownloadComplete opens those downloads when they finish instead of only showing a toast.
     */
    private final List<Long> downloadsIdsForOpen = new ArrayList<>();
    /**
     * Registered in onStart and unregistered in onStop, so completions that arrive while the
     * activity is stopped are not handled here.
     */
    private final BroadcastReceiver brDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // An intent without the id extra yields 0, which is not in downloadsIdsForOpen, so
                // it only produces the success toast.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                if (downloadsIdsForOpen.contains(downloadId)) {
                    openDownloadedAttachment(context, downloadId);
                } else {
                    Toast.makeText(context, R.string.file_downloaded_successfully, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * onMessageChecked clears the list before it adds a message, so it holds zero or one message
     * and the action handlers read element 0.
     */
    protected List<Message> mSelectedMessages = new ArrayList<>();
    private SwipyRefreshLayout mSwipyRefreshLayout;
    private LinearLayout llBottomBar;
    private ActionMode mActionMode;
    /**
     * Starts as true so that reaching the top of the list does nothing before the first page has
     * loaded; the load tasks set it back to false.
     */
    protected boolean isLoading = true;             // is true when sending new http request
    /**
     * LoadMoreMessagesTask sets this to false once a page of older messages comes back empty,
     * which ends paging and ends search-driven paging too.
     */
    protected boolean hasMoreMessages = true;
    protected RecyclerView messageList;
    protected EditText newMessage;
    protected ImageView ivAddAttachment;
    protected ImageView sendNewMessage;
    protected ConversationParticipants conversationParticipants;
    protected MessageAdapter messageAdapter;
    protected Conversation conversation;
    protected ProgressBar progressBar;
    private Attachment attachment;
    /**
     * A single player is reused for every sound; onPause releases it and startSound creates a new
     * one when needed.
     */
    MediaPlayer player;
    /**
     * Caches asset descriptors by file name so a repeated sound opens its asset only once; onPause
     * closes all of them and clears the map.
     */
    Map<String, AssetFileDescriptor> sounds = new HashMap<>();
    protected EditText searchEditText;
    protected TextView searchResultsCount;

    /**
     * True from the moment a SendNewMessageWithFiles is constructed until its onPostExecute runs,
     * which keeps the send button disabled so the same text cannot be sent twice.
     */
    private boolean isMsgSending;
    private RelativeLayout rlContent;
    private TextView conversationClosed;

    /**
     * A local "message_notification" broadcast reloads the whole chain through refreshMessages,
     * not only new messages, and then plays the incoming sound.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMessages();
            startSound(getApplicationContext(), "MessageIncoming.wav");
        }
    };

    /**
     * Checking both flags keeps at most one older-page request running and stops requests once
     * history has run out.
     */
    InfiniteListViewScrollListener.EndListReachedListener topGridReachedListener = new InfiniteListViewScrollListener.EndListReachedListener() {
        @Override
        public void topReached() {
            if (!isLoading && hasMoreMessages) {
                loadMoreMessages();
            }
        }

        @Override
        public void bottomReached() {
        }
    };

    /**
     * Also called directly from onActivityResult and DownloadPicturesAsyncTask, so that text
     * already typed is sent as a message of its own before the attachments.
     */
    View.OnClickListener onSendNewMessageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (conversation != null) {
                // In edit mode nothing new is sent; an unchanged text only closes the action mode,
                // and closing it clears the input.
                if (mMessageForEdit != null) {
                    // only send the edit when the text actually changed
                    if (!newMessage.getText().toString().equals(mMessageForEdit.getText())) {
                        EditMessage editMessageTask = new EditMessage(conversation.getConversationId(), mMessageForEdit.getMessageIndex(), newMessage.getText().toString());
                        getPendingTasks().add(editMessageTask);
                        editMessageTask.execute();
                    }
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                } else {
                    // Passing an empty attachment list makes SendNewMessageWithFiles.onPreExecute
                    // skip the upload progress dialog.
                    SendNewMessageWithFiles sendMessageTask = new SendNewMessageWithFiles(newMessage.getText().toString(), Collections.emptyList(), conversation.getConversationId(), false, getMessageAuthor());
                    getPendingTasks().add(sendMessageTask);
                    sendMessageTask.execute();
                }
            }
        }
    };

    private boolean isWritePermissionGranted() {
        // Both write and read storage must be granted; if either one is missing,
        // checkWritePermission asks for both together.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Remembers the attachment so that onRequestPermissionsResult can resume it under
     * PERMISSIONS_REQUEST_WRITE_ACCESS; openWhenDone is false here, so the file is only
     * downloaded.
     */
    private void checkWritePermission(Attachment attachment) {
        this.attachment = attachment;
        if (isWritePermissionGranted()) {
            downloadMediaFile(attachment, false);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_WRITE_ACCESS);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        messageList = findViewById(R.id.messageList);
        messageList.setItemAnimator(null);
        messageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Reaching the start of the list forwards to topGridReachedListener, which applies the
        // isLoading and hasMoreMessages guards.
        messageList.addOnScrollListener(new OnEndRecyclerListener() {
            @Override
            protected void onNeedLoadBefore() {
                topGridReachedListener.topReached();
            }
        });

        sendNewMessage = findViewById(R.id.sendMessage);
        // Disabled until text is typed; the changeSendButtonState call at the end of onCreate sets
        // the real state.
        sendNewMessage.setEnabled(false);
        ivAddAttachment = findViewById(R.id.iv_add_attachment);
        ivAddAttachment.setOnClickListener(this::openAttachmentDialog);
        llBottomBar = findViewById(R.id.bottom_write_bar);
        progressBar = findViewById(R.id.progressBar);

        sendNewMessage.setOnClickListener(onSendNewMessageClickListener);
        rlContent = findViewById(R.id.rl_content);
        conversationClosed = findViewById(R.id.conversationClosed);
        searchEditText = findViewById(R.id.searchEditText);
        searchResultsCount = findViewById(R.id.searchResultsCount);
        mSearchQuery = getIntent().getStringExtra(SEARCH_QUERY);
        // Without a search query from the intent the whole search bar is hidden.
        if (TextUtils.isEmpty(mSearchQuery)) {
            findViewById(R.id.searchViewContainer).setVisibility(View.GONE);
        }
        mSearchMessageIndex = getIntent().getLongExtra(SEARCH_MESSAGE_INDEX, -1);
        // The initial text is set before the watcher below is attached, so it does not start a
        // lookup; LoadConversationTask makes that first lookup once the conversation exists.
        searchEditText.setText(mSearchQuery);
        // Each edit of the search box updates the highlight in the adapter, then either asks the
        // server for matching indexes or resets the results.
        searchEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                mSearchQuery = s.toString();
                messageAdapter.setSearchQuery(mSearchQuery);
                // Until the conversation has loaded, LoadConversationTask makes the first lookup.
                if (conversation == null) {
                    return;
                }
                // For example, typing "ab" clears the results and shows "0/0", while "abc" starts
                // a lookup with selected index -1, so the first hit gets selected when the indexes
                // arrive.
                if (s.length() >= 3) {
                    LoadConversationMessagesIndex loadConversationMessagesIndex = new LoadConversationMessagesIndex(conversation.getConversationId(), mSearchQuery, -1);
                    getPendingTasks().add(loadConversationMessagesIndex);
                    loadConversationMessagesIndex.execute();
                } else {
                    mSearchMessageIndex = -1;
                    mIndexes = null;
                    updateSearchResultsView();
                }
            }
        });

        // Setting the text to null fires the search watcher with an empty text, which also clears
        // mIndexes and resets the counter.
        findViewById(R.id.searchClose).setOnClickListener(v -> {
            mSearchMessageIndex = -1;
            mSearchQuery = null;
            messageAdapter.setSearchQuery(null);
            searchEditText.setText(null);
        });
        
        // Moves to the next entry of mIndexes: with [40, 25, 7] and 25 selected, indexOf gives 1,
        // which is below 2, so 7 becomes selected; at 7 nothing happens, and a selection missing
        // from the list (indexOf -1) moves to element 0.
        findViewById(R.id.searchDown).setOnClickListener(v -> {
            if (mIndexes == null) {
                return;
            }
            int indexOfCurrent = mIndexes.getIndexes().indexOf(mSearchMessageIndex);
            if (indexOfCurrent < mIndexes.getIndexes().size() - 1) {
                mSearchMessageIndex = mIndexes.getIndexes().get(indexOfCurrent + 1);
                goToCurrentSearchIndexIfNeed();
                updateSearchResultsView();
            }
        });

        // Moves to the previous entry: with [40, 25, 7] and 25 selected, 40 becomes selected; at
        // 40, or when the selection is not in the list, indexOf is below 1 and nothing happens.
        findViewById(R.id.searchUp).setOnClickListener(v -> {
            if (mIndexes == null) {
                return;
            }
            int indexOfCurrent = mIndexes.getIndexes().indexOf(mSearchMessageIndex);
            if (indexOfCurrent >= 1) {
                mSearchMessageIndex = mIndexes.getIndexes().get(indexOfCurrent - 1);
                goToCurrentSearchIndexIfNeed();
                updateSearchResultsView();
            }
        });

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);;
            // The title stays empty until LoadConversationTask calls setPageTitle.
            ab.setTitle("");
        }

        newMessage = findViewById(R.id.newMessage);
        // Every text change re-evaluates the send button, so it turns on as soon as the field has
        // text and no send is running.
        newMessage.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                changeSendButtonState();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                changeSendButtonState();
            }

            public void afterTextChanged(Editable s) {
                changeSendButtonState();
            }
        });

        mSwipyRefreshLayout = findViewById(R.id.swipyrefreshlayout);
        // Pulling to refresh reruns the whole load chain; LoadConversationTask stops the spinner
        // once the conversation has loaded.
        mSwipyRefreshLayout.setOnRefreshListener(direction -> {
            mSwipyRefreshLayout.setRefreshing(true);
            refreshMessages();
        });
        mSwipyRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.kindieblue));

        changeSendButtonState();

        KeyboardVisibilityEvent.setEventListener(this, (isOpen) -> {
            // Skipped while a message is being edited, so opening the keyboard for an edit does
            // not move the list to the newest message.
            if (isOpen && mMessageForEdit == null) {
                scrollToEnd();
            }
        });
    }

    /**
     * Searches the adapter items one by one for the message whose index equals the selected hit
     * and scrolls to its position; when it is not loaded yet, it requests an older page, and
     * LoadMoreMessagesTask calls back here, so paging repeats until the hit appears or history
     * ends.
     */
    private void goToCurrentSearchIndexIfNeed() {
        if (mSearchMessageIndex == -1) {
            return;
        }
        for (Object item : messageAdapter.getItems()) {
            if (item instanceof Message && ((Message) item).getMessageIndex() == mSearchMessageIndex) {
                scrollToPosition(messageAdapter.getItems().indexOf(item));
                return;
            }
        }
        if (hasMoreMessages) {
            loadMoreMessages();
        }
    }

    /**
     * Shows a 1-based "position/total": with [40, 25, 7] and 25 selected the text is "2/3", and a
     * selection missing from the list gives "0/3".
     */
    private void updateSearchResultsView() {
        if (mIndexes == null) {
            searchResultsCount.setText("0/0");
        } else {
            searchResultsCount.setText((mIndexes.getIndexes().indexOf(mSearchMessageIndex) + 1) + "/" + mIndexes.getIndexes().size());
        }
    }

    /**
     * The button is enabled and tinted blue only when the field has text and no send is in flight;
     * otherwise it is grey and disabled.
     */
    private void changeSendButtonState() {
        if (newMessage.getText().length() != 0 && !isMsgSending) {
            ImageViewCompat.setImageTintList(sendNewMessage,
                    ColorStateList.valueOf(ContextCompat.getColor(this, R.color.kindieblue)));
            sendNewMessage.setEnabled(true);
        } else {
            ImageViewCompat.setImageTintList(sendNewMessage,
                    ColorStateList.valueOf(ContextCompat.getColor(this, R.color.grey)));
            sendNewMessage.setEnabled(false);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(newMessage.getWindowToken(), 0);
    }

    /**
     * Every reload, whether on start, on pull, on a push broadcast or after a participant change,
     * starts from participants, and the conversation and its messages follow in the task
     * callbacks.
     */
    private void refreshMessages() {
        LoadParticipants getParticipantsTask = new LoadParticipants();
        getPendingTasks().add(getParticipantsTask);
        getParticipantsTask.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list stays hidden behind the progress bar until LoadMessagesTask or
        // LoadTillMessageTask shows it.
        messageList.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // These registrations are paired with the unregister calls in onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("message_notification"));
        registerReceiver(brDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        refreshMessages();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining window focus, for example after a picker or dialog closes, refocuses the input
        // and re-applies the read-only state.
        if (hasFocus) {
            newMessage.requestFocus();
            updateStoppedState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        for (AssetFileDescriptor descriptor : sounds.values()) {
            try {
                descriptor.close();
            } catch (IOException e) {
                Log.d(getClass().getSimpleName(), "Failed to close sound file descriptor", e);
            }
        }
        sounds.clear();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unregisterReceiver(brDownloadComplete);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_conversation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The subclass decides whether the close item shows at all; its checked state follows the
        // loaded conversation's closed flag.
        MenuItem closeConversationItem = menu.findItem(R.id.menu_close_conversation);
        closeConversationItem.setVisible(isShowCloseConversation());

        if (conversation != null) {
            closeConversationItem.setTitle(R.string.close_conversation);
            closeConversationItem.setChecked(conversation.isClosed());
        }

        menu.findItem(R.id.menu_add_participants).setVisible(isShowAddParticipants());
        return super.onPrepareOptionsMenu(menu);
    }

    protected abstract boolean isShowCloseConversation();

    protected abstract boolean isShowAddParticipants();

    public abstract InfoProvider getInfoProvider();

    protected abstract void openAddParticipants();

    protected abstract void setPageTitle(Conversation conversation);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Up navigation hides the keyboard first and then finishes the activity.
        if (id == android.R.id.home) {
            hideKeyboard();
            finish();
            return true;
        } else if (id == R.id.menu_view_attachments) {
            if (conversation != null) {
                ViewAttachmentsActivity.startFor(this, conversation.getConversationId());
            }
            return true;
        } else if (id == R.id.menu_close_conversation) {
            // Only the creator may toggle the closed state; the item returns false while no
            // conversation is loaded, so the selection falls through to the final return.
            if (conversation != null) {
                if (getInfoProvider().getCurrentUserId() != conversation.getCreator().getParticipantId()) {
                    Toast.makeText(this, getString(R.string.only_conversation_creator_can_close_the_conversation), Toast.LENGTH_SHORT).show();
                } else {
                    changeStoppedState(!conversation.isClosed());
                }
                return true;
            }
        } else if (id == R.id.menu_add_participants) {
            if (conversation != null) {
                openAddParticipants();
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the requested state; the local conversation changes only when StopConversation
     * succeeds.
     */
    private void changeStoppedState(boolean stopped) {
        StopConversation task = new StopConversation(conversation.getConversationId(), stopped);
        getPendingTasks().add(task);
        task.execute();
    }

    @Override
    public void addPhotos() {
        Intent multipleImagePick = new Intent(this, CustomPhotoGalleryActivity.class);
        startActivityForResult(multipleImagePick, PICK_IMAGE_MULTIPLE);
    }

    @Override
    public void addDocuments() {
        String[] mimeTypes = CommonConstants.ALLOWED_MIME_TYPES;
        Intent intent;
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            intent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
            intent.putExtra("CONTENT_TYPE", "*/*");
            intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, PICK_PDF_SINGLE);
    }

    @Override
    public void onDismiss() {
        newMessage.requestFocus();
        updateStoppedState();
    }

    public void openAttachmentDialog(View view) {
         // Only write access is checked here; a grant arrives under REQUEST_FROM_DIALOG and opens
         // the dialog.
         if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_FROM_DIALOG);

         } else {
             showAttachmentDialog();
         }
    }

    private void showAttachmentDialog() {
        // The input bar is hidden while the dialog is showing and comes back through onDismiss.
        llBottomBar.setVisibility(View.INVISIBLE);
        updateStoppedState(); // show message "this conversation is read only" if need
        AttachmentDialog attachmentDialog = AttachmentDialog.newInstance();
        attachmentDialog.show(getSupportFragmentManager());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_IMAGE_MULTIPLE) {
                List<File> photos = new ArrayList<>();
                // The gallery returns paths joined by "|", so "/a.jpg|/b.jpg" becomes two files
                // sent together in one message.
                String stringExtra = data.getStringExtra("gallery_data");
                if (stringExtra != null && !stringExtra.isEmpty()) {
                    String[] files = stringExtra.split("\\|");
                    for (String file : files) {
                        photos.add(new File(file));
                    }
                    if (conversation != null) {
                        if (!TextUtils.isEmpty(newMessage.getText().toString()))
                            onSendNewMessageClickListener.onClick(sendNewMessage);
                        SendNewMessageWithFiles sendImage = new SendNewMessageWithFiles(null, photos, conversation.getConversationId(), false, getMessageAuthor());
                        getPendingTasks().add(sendImage);
                        sendImage.execute();
                    }
                }

            } else if (requestCode == PICK_PDF_SINGLE) {
                // Several documents arrive as ClipData; any typed text is sent once first, and
                // then each document is sent as a separate message through sendFile.
                if (data.getClipData() != null) {
                    int count = data.getClipData().getItemCount();
                    if (!TextUtils.isEmpty(newMessage.getText().toString()))
                        onSendNewMessageClickListener.onClick(sendNewMessage);
                    for (int i = 0; i < count; i++) {
                        ClipData.Item item = data.getClipData().getItemAt(i);
                        // A fresh intent carries this item's own URI, so a Google Drive copy in
                        // DownloadPdfAsyncTask reads the right document.
                        sendFile(item.getUri(), new Intent().setData(item.getUri()));
                    }
                } else if (data.getData() != null) {
                    // if this is from the document explorer
                    if (!TextUtils.isEmpty(newMessage.getText().toString()))
                        onSendNewMessageClickListener.onClick(sendNewMessage);
                    sendFile(data.getData(), data);
                }
            } else if (requestCode == PICTURE_ACTIVITY) {
                if (null == data)
                    return;

                // The chosen pictures are remote; DownloadPicturesAsyncTask first copies them into
                // the cache and then sends them.
                List<PictureGallery> pics = (List<PictureGallery>) data.getSerializableExtra("selectedpictureURL");

                if (pics != null && !pics.isEmpty()) {

                    DownloadPicturesAsyncTask downloadPicture = new DownloadPicturesAsyncTask(pics);
                    getPendingTasks().add(downloadPicture);
                    downloadPicture.execute();
                }

            }
        }
    }

    /**
     * Google Drive documents are copied in the background first. On Q and later the file is copied
     * from the picked URI (each ClipData item's own), and before Q from a resolved file path. A path that can't be
     * resolved throws NullPointerException.
     */
    private void sendFile(Uri uri, Intent data) {
        File pdfFile;
        if (FileUtils.isGogleDriveDocument(uri)) {
            DownloadPdfAsyncTask downloadPdfTask = new DownloadPdfAsyncTask();
            getPendingTasks().add(downloadPdfTask);
            downloadPdfTask.execute(data);
            return;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            // From Android Q on, the content is read through the URI, and the null check below
            // rejects a failed copy.
            pdfFile = FileUtils.getFile(this, uri);
        } else {

            String filePath = FileUtils.getFilePath(this, uri);

            Objects.requireNonNull(filePath);
            pdfFile = new File(filePath);

        }

        Objects.requireNonNull(pdfFile);

        // A file over the size limit shows a snackbar and sends nothing, and nothing is sent
        // before the conversation has loaded.
        if (isValidSize(pdfFile) && conversation != null) {
            Message.MessageAuthor.Author messageAuthor = getMessageAuthor();

            SendNewMessageWithFiles sendPdfTask = new SendNewMessageWithFiles(null, pdfFile, conversation.getConversationId(), false, messageAuthor);
            getPendingTasks().add(sendPdfTask);
            sendPdfTask.execute();
        }
    }

    /**
     * Request codes are handled in several independent blocks. The attachment dialog asks through
     * this activity too, so its document request (AttachmentDialog.REQUEST_WRITE_ACCESS) ends here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A read-storage grant continues to the photo gallery; only the first grant result is
        // examined in every branch.
        if (requestCode == PERMISSIONS_REQUEST_READ_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                navigateToCustomPhotoGallery();
            }
        } else {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant after tapping media downloads the stored attachment and opens it once
                // the download finishes.
                if (requestCode == REQUEST_FROM_MEDIA_FILE) {
                    downloadMediaFile(attachment, true);
                }
                if (requestCode == REQUEST_FROM_DIALOG) {
                    showAttachmentDialog();
                }
            }
        }
        if (requestCode == AttachmentDialog.REQUEST_WRITE_ACCESS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            addDocuments();
        }
        // A grant after a plain download request only downloads the stored attachment.
        if (requestCode == PERMISSIONS_REQUEST_WRITE_ACCESS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadMediaFile(attachment, false);
        }
    }

    @Override
    public void onMediaClick(Attachment attachment) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            this.attachment = attachment;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_FROM_MEDIA_FILE);
        } else {
            downloadMediaFile(attachment, true);
        }
    }

    @Override
    public void onMediaAttachmentsClick(List<Attachment> list) {
        MediaGalleryActivity.startFor(this, list);
    }

    @Override
    public void onMultipleMediaClick(List<Attachment> allAttachments, Attachment currentAttachment) {
        // The attachments are copied into an ArrayList before being handed to the gallery.
        MessagePhotoGalleryActivity.start(this, new ArrayList<>(allAttachments), currentAttachment, true);
    }

    @Override
    public void onDownloadClick(Attachment attachment) {
        // A download button saves the file without opening it.
        checkWritePermission(attachment);
    }

    private void downloadMediaFile(Attachment attachment, boolean openWhenDone) {
        // format type 3 is video, which is streamed instead of downloaded
        if (FormatUtils.getFormatType(attachment.getFormat()) == 3) {
            ExoPlayerActivity.start(this, attachment);
        } else if (GetMediaFile.fileExists(attachment.getFilename())) {
            // A file already at its download destination is opened right away, with the MIME type
            // derived from the attachment format.
            openDownloadedAttachment(this, Uri.fromFile(GetMediaFile.getDestinationForFile(attachment.getFilename())),
                    FormatUtils.getMimeType(attachment.getFormat()));
        } else {
            // Otherwise the file is queued in DownloadManager; its id is remembered only when it
            // should open afterwards, and brDownloadComplete handles it when the download ends.
            Long downloadId = GetMediaFile.downloadFile(this, (DownloadManager) getSystemService(DOWNLOAD_SERVICE), attachment.getFilename(), attachment.getUrl());
            if (openWhenDone) {
                downloadsIdsForOpen.add(downloadId);
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_chat_action, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_message_delete) {
            // Deletion is confirmed in a dialog, which calls back into onMessageDeleteClick.
            MessageDeleteMenuDialog.getInstance(mSelectedMessages.get(0).getMessageIndex()).show(getFragmentManager(), null);
            mode.finish();
            return true;
        } else if (item.getItemId() == R.id.action_message_copy) {
            Message message = mSelectedMessages.get(0);
            AppUtils.copyToClipboard(getBaseContext(), message.getText());
            mode.finish();
            return true;
        } else if (item.getItemId() == R.id.action_message_edit) {
            // Editing keeps the action mode open and only hides its items; the mode ends when the
            // edit is sent or the mode is closed.
            editMessage(mSelectedMessages.get(0));
            updateActionMode();
            return false;
        }
        return false;
    }

    /**
     * Loads the message text into the input with the cursor at the end; setting mMessageForEdit
     * switches the send button to the edit path.
     */
    private void editMessage(Message message) {
        mMessageForEdit = message;
        newMessage.setText(message.getText());
        newMessage.setSelection(newMessage.getText().length());
        AppUtils.showKeyboard(this);
    }

    private void deleteMessages(List<Integer> messageIds) {
        // The ids are copied into a new ArrayList before being passed to the task.
        ArrayList<Integer> list = new ArrayList<>(messageIds);
        DeleteMessages task = new DeleteMessages(conversation.getConversationId(), list);
        getPendingTasks().add(task);
        task.execute();
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        ivAddAttachment.setVisibility(View.VISIBLE);
        messageAdapter.setMultiChoiceMode(false);
        mSelectedMessages.clear();
        if (mMessageForEdit != null) {
            newMessage.setText(null);
        }
        mMessageForEdit = null;
        updateItems();
        hideKeyboard();
    }

    @Override
    public void onMessageDeleteClick(int messageIndex) {
        deleteMessages(Collections.singletonList(messageIndex));
    }

    @Override
    public void onPhotoClick(Attachment selectedAttachment) {
        // A null attachment shows a toast instead of opening the gallery.
        if (selectedAttachment == null) {
            Toast.makeText(this, "Invalid attachment", Toast.LENGTH_SHORT).show();
            return;
        }
        MessagePhotoGalleryActivity.start(this, selectedAttachment, true);
    }

    @Override
    public void onMessageLongClick(Message message) {
        // Long presses are ignored while a selection is already active and on system messages.
        if (messageAdapter.isMultiChoiceMode()) {
            return;
        }
        if (message.isSystemMessage()) {
            return;
        }
        messageAdapter.setMultiChoiceMode(true);
        // The action mode must exist before onMessageChecked runs, because that method sets its
        // title or finishes it.
        mActionMode = startSupportActionMode(this);
        onMessageChecked(message);
    }

    @Override
    public void onMessageChecked(Message message) {
        if (message.isSystemMessage()) {
            return;
        }
        if (mSelectedMessages.contains(message)) {
            mSelectedMessages.remove(message);
        } else {
            mSelectedMessages.clear();
            mSelectedMessages.add(message);
        }
        updateActionMode();
        updateItems();
        final int checkedCount = mSelectedMessages.size();
        if (checkedCount > 0) {
            mActionMode.setTitle(String.valueOf(checkedCount));
        } else {
            mActionMode.finish();
        }
    }

    private void updateItems() {
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Visibility rules: delete needs a non-empty selection of the user's own messages with none
     * deleted; copy needs exactly one message with text; edit needs exactly one own message that
     * is not deleted; an active edit hides all three; a closed conversation hides edit. It reads
     * conversation, so it assumes the conversation has loaded.
     */
    private void updateActionMode() {
        if (mActionMode == null) {
            return;
        }
        MenuItem deleteItem = mActionMode.getMenu().findItem(R.id.action_message_delete);
        MenuItem copyItem = mActionMode.getMenu().findItem(R.id.action_message_copy);
        MenuItem editItem = mActionMode.getMenu().findItem(R.id.action_message_edit);

        deleteItem.setVisible(isAllMyMessages(mSelectedMessages) && !isAtleastOneMessageDeleted(mSelectedMessages));

        if (mSelectedMessages.size() != 1) {
            copyItem.setVisible(false);
        } else {
            copyItem.setVisible(!TextUtils.isEmpty(mSelectedMessages.get(0).getText()));
        }

        if (mSelectedMessages.size() != 1) {
            editItem.setVisible(false);
        } else {
            Message message = mSelectedMessages.get(0);
            editItem.setVisible(messageAdapter.isMyMessage(message) && !message.isDeleted());
        }

        if (mMessageForEdit != null) {
            deleteItem.setVisible(false);
            copyItem.setVisible(false);
            editItem.setVisible(false);
            // The attachment button is hidden during an edit, because an edit changes only text.
            ivAddAttachment.setVisibility(View.GONE);
        } else {
            ivAddAttachment.setVisibility(View.VISIBLE);
        }
        if (conversation.isClosed()) {
            editItem.setVisible(false);
        }

    }

    private boolean isAtleastOneMessageDeleted(List<Message> selectedMessages) {
        for (Message selectedMessage : selectedMessages) {
            if (selectedMessage.isDeleted()) {
                return true;
            }
        }
        return false;
    }

    private boolean isAllMyMessages(List<Message> selectedMessages) {
        // An empty selection returns false, which keeps delete hidden.
        if (selectedMessages.isEmpty()) {
            return false;
        }
        for (Message nextMessage : mSelectedMessages) {
            if (!messageAdapter.isMyMessage(nextMessage)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks the download up by id and opens it through the subclass only when its status is
     * successful and it has a local URI; an unknown id moves no cursor row and opens nothing.
     */
    private void openDownloadedAttachment(final Context context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            int columnLocalUri = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
            String uriString = cursor.getString(columnLocalUri);
            int columnMediaType = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE);
            String type = cursor.getString(columnMediaType);

            if (status == DownloadManager.STATUS_SUCCESSFUL && uriString != null) {
                openDownloadedAttachment(context, Uri.parse(uriString), type);
            }
        }
        cursor.close();
    }

    protected abstract void openDownloadedAttachment(Context context, Uri uri, String type);

    private void showSnackbar(int message) {
        // Shows the snackbar at the top of the content area with white text.
        TSnackbar snackbar = TSnackbar.make(rlContent, getString(message), TSnackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    private boolean isValidSize(File pdfFile) {
        // Integer division truncates to whole kilobytes: a file of 104,858,623 bytes gives 102,400
        // KB and passes, while 104,858,624 bytes gives 102,401 KB, which exceeds 100 × 1024 and is
        // rejected.
        long fileSizeInKB = pdfFile.length() / 1024;
        // files larger than 100 MB are rejected
        if (fileSizeInKB > 100 * 1024) {
            showSnackbar(R.string.gallery_file_too_large);
            return false;
        }
        return true;
    }

    @Override
    public boolean checkNetworkException(Object result, LanraVioNetworkException e) {
        return result == null;
    }

    /**
     * Tests whether the current user is the creator of a conversation with the purpose of classifying a conversation as able to be closed or not
     */
    protected abstract boolean isConversationCreatedByUser();

    /**
     * The first matching case wins: a "System" subject is read-only, a closed conversation is
     * read-only for everyone but its creator, a toggled-off conversation goes to the subclass, a
     * deserted one shows the deleted-chat message, and any other conversation shows the input bar.
     * The menu is then rebuilt so the close item matches.
     */
    protected void updateStoppedState() {
        if (conversation == null) {
            return;
        }
        if (Objects.equals(conversation.getSubject(), "System")) {
            showOrHideConversationClosedWarning(R.string.this_conversation_is_read_only);
        } else if (conversation.isClosed() && !isConversationCreatedByUser()) {
            showOrHideConversationClosedWarning(R.string.this_conversation_is_read_only);
        } else if (conversation.isToggleSetOff()) {
            closeToggledConversation();
        } else if (conversation.isDeserted()) {
            showOrHideConversationClosedWarning(R.string.deletedChatErrorMsg);
        } else {
            showOrHideConversationClosedWarning(false);
        }
        invalidateOptionsMenu();
    }

    protected void showOrHideConversationClosedWarning(int message) {
        // A value of -1 leaves the current state unchanged.
        if (message != -1) {
            conversationClosed.setText(message);
            showOrHideConversationClosedWarning(true);
        }
    }

    private void showOrHideConversationClosedWarning(boolean show) {
        if (!show) {
            llBottomBar.setVisibility(View.VISIBLE);
            conversationClosed.setVisibility(View.GONE);
            newMessage.requestFocus();
        } else {
            // The bar is made invisible rather than gone, so it keeps its space in the layout
            // while the warning shows.
            llBottomBar.setVisibility(View.INVISIBLE);
            conversationClosed.setVisibility(View.VISIBLE);
        }
    }

    protected abstract void closeToggledConversation();

    /**
     * Plays a sound file.
     *
     * @param context   the Android Context.
     * @param soundFile the file name of the sound to play.
     */
    private void startSound(final Context context, final String soundFile) {
        // The asset descriptor is opened once and cached, and the player is created on first use;
        // reset clears any previous source so the same player can play again, and an IOException
        // only logs the error and plays no sound.
        try {
            AssetFileDescriptor afd = sounds.get(soundFile);
            if (afd == null) {
                afd = context.getAssets().openFd("sounds/" + soundFile);
                sounds.put(soundFile, afd);
            }
            if (player == null) {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            }
            player.reset();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.prepare();
            player.start();
        } catch (IOException e) {
            Log.e(TAG, "startSound: ", e);
        }
    }

    /**
     * EditParticipants reloads the whole conversation when it finishes, whether or not the change
     * succeeded.
     */
    protected void editParticipants(PatchParticipants.Action action, List<Participant> participants) {
        EditParticipants editParticipants = new EditParticipants(conversation.getConversationId(), action, participants);
        editParticipants.execute();
        getPendingTasks().add(editParticipants);
    }

    private void deleteMessagesFromAdapterWithIds(List<Integer> messageIds) {
        for (Integer id : messageIds) {
            // Each removal goes through the adapter by message id.
            messageAdapter.removeMessageWithId(this, id);
        }
    }

    private void loadFirstMessages() {
        // Used when no search query is active; LoadMessagesTask reveals the list and scrolls to
        // the newest message.
        LoadMessagesTask loadMessagesTask = new LoadMessagesTask(conversation.getConversationId());
        loadMessagesTask.execute();
        getPendingTasks().add(loadMessagesTask);
    }

    private void loadMoreMessages() {
        // isLoading is set before the request so that more scroll events cannot start a second
        // page.
        isLoading = true;
        // Element 0 is the message at the top of the list, so the page requested is the one before
        // it; the adapter must already hold at least one message.
        Message lastMessage = messageAdapter.getMessages().get(0);
        LoadMoreMessagesTask loadMoreMessagesTask = new LoadMoreMessagesTask(conversation.getConversationId(), lastMessage.getMessageIndex());
        loadMoreMessagesTask.execute();
        getPendingTasks().add(loadMoreMessagesTask);
    }

    private void scrollToEnd() {
        // Scrolls to the last adapter position, where the newest message is after the page
        // reversal.
        messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    private void scrollToPosition(int position) {
        messageList.scrollToPosition(position);
    }

    @Override
    public void addAlbum() {
        // Without read access, the gallery opens only after the grant arrives under
        // PERMISSIONS_REQUEST_READ_STORAGE.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_READ_STORAGE);
        } else {
            navigateToCustomPhotoGallery();
        }
    }

    protected abstract void navigateToCustomPhotoGallery();

    protected abstract Message.MessageAuthor.Author getMessageAuthor();

    /**
     * On success the adapter's copy of the message gets the new text; on failure a toast shows the
     * server message or a generic one.
     */
    private class EditMessage extends ConversationBusiness.EditMessage {

        public EditMessage(long conversationId, int messageIndex, String text) {
            super(conversationId, messageIndex, text);
        }

        @Override
        protected void onPostExecute(Void listWrapper) {
            super.onPostExecute(listWrapper);
            if (exception == null) {
                messageAdapter.replaceTextForMessage(messageId, text);
            } else {
                Toast.makeText(getApplication(), TextUtils.isEmpty(exception.getMessage())
                        ? getString(R.string.OperationFailed) : exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
            getPendingTasks().remove(this);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }

    /**
     * On success the removed ids are dropped from the adapter and a "deleted" toast appears; on
     * failure an error toast appears.
     */
    private class DeleteMessages extends ConversationBusiness.DeleteMessages {

        public DeleteMessages(long conversationId, List<Integer> messageIds) {
            super(conversationId, messageIds);
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            if (exception == null) {
                deleteMessagesFromAdapterWithIds(messageIds);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplication(), TextUtils.isEmpty(exception.getMessage())
                        ? getString(R.string.OperationFailed) : exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
            getPendingTasks().remove(this);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }

    private class EditParticipants extends ConversationBusiness.EditParticipantsTask {

        public EditParticipants(long conversationId, PatchParticipants.Action action, List<Participant> participants) {
            super(conversationId, action, participants);
        }

        /**
         * Whatever the outcome, the conversation reloads, so participant changes and any resulting
         * messages show up.
         */
        @Override
        protected void onPostExecute(Void listWrapper) {
            if (exception != null) {
                Toast.makeText(ConversationActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
            refreshMessages();
            getPendingTasks().remove(this);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }

    /**
     * On success the closed flag is set to the requested value and the read-only state and menu
     * are refreshed.
     */
    private class StopConversation extends ConversationBusiness.StopConversation {

        public StopConversation(long conversationId, boolean stopped) {
            super(conversationId, stopped);
        }

        @Override
        protected void onPostExecute(Void listWrapper) {
            super.onPostExecute(listWrapper);
            if (exception == null) {
                conversation.setClosed(stopped);
                updateStoppedState();
            } else {
                Toast.makeText(getApplication(), TextUtils.isEmpty(exception.getMessage())
                        ? getString(R.string.OperationFailed) : exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
            getPendingTasks().remove(this);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }

    private class SendNewMessageWithFiles extends ConversationBusiness.SendNewMessageWithMedia {
        private ProgressDialog progressDialog;

        /**
         * Construction already plays the outgoing sound, marks a send as running and disables the
         * send button, before the task runs.
         */
        SendNewMessageWithFiles(String text, List<File> attachments, long conversationroupId, boolean isGoogleDriveFile, Message.MessageAuthor.Author messageAuthor) {
            super(text, attachments, conversationroupId, isGoogleDriveFile, messageAuthor);
            startSound(getApplicationContext(), OUTGOING_MESSAGE);
            isMsgSending = true;
            changeSendButtonState();
        }

        SendNewMessageWithFiles(String text, File pdfFile, long conversationroupId, boolean isGoogleDriveFile, Message.MessageAuthor.Author messageAuthor) {
            this(text, Collections.singletonList(pdfFile), conversationroupId, isGoogleDriveFile, messageAuthor);
        }

        @Override
        protected void onPreExecute() {
            // A text-only message shows no progress dialog and skips the parent's onPreExecute.
            if (attachments.isEmpty()) {
                return;
            }
            initProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // progress[0] is the number of the file being uploaded, so 2 with three attachments
            // reads "2 of 3" and moves the bar to 2.
            int currentFileNumber = progress[0];
            progressDialog.setMessage(ConversationActivity.this.getString(R.string.dialog_progress_file_uploading, currentFileNumber, attachments.size()));
            progressDialog.setProgress(currentFileNumber);
        }

        @Override
        protected void onPostExecute(Message message) {
            super.onPostExecute(message);
            if (!ConversationActivity.this.checkNetworkException(message, exception)) {
                // The returned message is appended to a copy of the current list and the adapter
                // receives the whole list again.
                List<Message> tempMessageList = new ArrayList<>(messageAdapter.getMessages());
                tempMessageList.add(message);
                updateMessageAdapter(tempMessageList);
                // Posted so the scroll runs after the list has laid out the new item.
                messageList.post(() -> {
                    scrollToEnd();
                    newMessage.requestFocus();
                });
                newMessage.setText("");
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Runs on success and failure alike, so the send button always recovers.
            isMsgSending = false;
            changeSendButtonState();
            getPendingTasks().remove(this);
        }

        private void initProgressDialog() {
            // Non-cancellable, with one step per attachment, starting at file 1.
            progressDialog = new ProgressDialog(ConversationActivity.this);
            progressDialog.setTitle(R.string.Upload_In_Progress);
            progressDialog.setMax(attachments.size());
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(1);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(ConversationActivity.this.getString(R.string.dialog_progress_file_uploading, 1, attachments.size()));
            progressDialog.show();
        }

    }

    private void updateMessageAdapter(List<Message> messages) {
        // The deserted warning shows only when more than one message is loaded; a single message
        // leaves the state unchanged.
        if (messages.size() > 1 && conversation.isDeserted()) {
            showOrHideConversationClosedWarning(R.string.deletedChatErrorMsg);
        }
        messageAdapter.setContent(getApplicationContext(), messages);
    }

    private class LoadMoreMessagesTask extends ConversationBusiness.LoadConversationMoreMessages {

        public LoadMoreMessagesTask(long conversationId, long afterMessageId) {
            super(conversationId, afterMessageId);
        }

        @Override
        protected void onPostExecute(MessagesWrapper messagesWrapper) {
            super.onPostExecute(messagesWrapper);
            if (!ConversationActivity.this.checkNetworkException(messagesWrapper, exception)) {
                // The page is reversed and placed in front of the loaded messages, so older
                // messages appear above.
                Collections.reverse(messagesWrapper.getMessages());
                messageAdapter.getMessages().addAll(0, messagesWrapper.getMessages());
                updateMessageAdapter(messageAdapter.getMessages());
                // An empty page means there is no older history, which stops topReached and
                // search-driven paging.
                hasMoreMessages = !messagesWrapper.getMessages().isEmpty();
                // A pending search jump keeps paging older messages until the target index is
                // found or the history ends.
                goToCurrentSearchIndexIfNeed();
            }
            // Cleared even after a failure, so a later scroll to the top can try again.
            isLoading = false;
            getPendingTasks().remove(this);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }

    private class LoadMessagesTask extends ConversationBusiness.LoadConversationMessages {

        public LoadMessagesTask(long conversationId) {
            super(conversationId);
        }

        @Override
        protected void onPostExecute(MessagesWrapper messagesWrapper) {
            super.onPostExecute(messagesWrapper);
            if (!ConversationActivity.this.checkNetworkException(messagesWrapper, exception)) {
                Collections.reverse(messagesWrapper.getMessages());
                updateMessageAdapter(messagesWrapper.getMessages());
                progressBar.setVisibility(View.GONE);
                messageList.setVisibility(View.VISIBLE);
                scrollToEnd();
                isLoading = false;
            }
            getPendingTasks().remove(this);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }

    private class LoadTillMessageTask extends ConversationBusiness.LoadTillMessageTask {

        public LoadTillMessageTask(long conversationId, long targetMessage) {
            super(conversationId, targetMessage);
        }

        /**
         * Loads messages through the search target, shows the list and scrolls to the selected hit
         * instead of the newest message.
         */
        @Override
        protected void onPostExecute(MessagesWrapper messagesWrapper) {
            super.onPostExecute(messagesWrapper);
            if (!ConversationActivity.this.checkNetworkException(messagesWrapper, exception)) {
                Collections.reverse(messagesWrapper.getMessages());
                updateMessageAdapter(messagesWrapper.getMessages());
                progressBar.setVisibility(View.GONE);
                messageList.setVisibility(View.VISIBLE);
                goToCurrentSearchIndexIfNeed();
                isLoading = false;
            }
            getPendingTasks().remove(this);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }

    private class LoadConversationTask extends ConversationBusiness.LoadConversationTask {


        LoadConversationTask(long conversationId) {
            super(conversationId);
        }

        @Override
        protected Conversation doNetworkTask() throws Exception {
            return super.doNetworkTask();
        }

        @Override
        protected void onPostExecute(Conversation conversation) {

            if (!ConversationActivity.this.checkNetworkException(conversation, exception)) {

                super.onPostExecute(conversation);

                setPageTitle(conversation);
                ConversationActivity.this.conversation = conversation;
                messageAdapter.setConversation(conversation);

                // When the "emergency" preference is true (it defaults to false), the inherited
                // emergency check runs.
                boolean emergency = PreferenceManager.getDefaultSharedPreferences(ConversationActivity.this).getBoolean("emergency", false);

                if (emergency)
                    ConversationActivity.this.checkEmergency(ConversationActivity.this);

                // An active search query loads messages up to the selected hit; otherwise the
                // first page loads.
                if (!TextUtils.isEmpty(mSearchQuery)) {
                    LoadConversationMessagesIndex loadConversationMessagesIndex = new LoadConversationMessagesIndex(conversation.getConversationId(), mSearchQuery, mSearchMessageIndex);
                    getPendingTasks().add(loadConversationMessagesIndex);
                    loadConversationMessagesIndex.execute();
                } else {
                    loadFirstMessages();
                }
                updateStoppedState();
                mSwipyRefreshLayout.setRefreshing(false);
            } else {
                finish();
            }
            getPendingTasks().remove(this);
        }


        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }

    private class LoadConversationMessagesIndex extends ConversationBusiness.LoadConversationMessagesIndex {

        public LoadConversationMessagesIndex(long conversationId, String searchQuery, long selectedIndex) {
            super(conversationId, searchQuery, selectedIndex);
        }

        @Override
        protected void onPostExecute(Indexes indexes) {
            super.onPostExecute(indexes);
            if (!ConversationActivity.this.checkNetworkException(indexes, exception)) {
                Collections.reverse(indexes.getIndexes());
                mIndexes = indexes;
                if (!indexes.getIndexes().isEmpty() && selectedIndex == -1) {
                    selectedIndex = indexes.getIndexes().get(0);
                    mSearchMessageIndex = selectedIndex;
                }
                updateSearchResultsView();
                LoadTillMessageTask loadTillMessageTask = new LoadTillMessageTask(conversation.getConversationId(), selectedIndex);
                getPendingTasks().add(loadTillMessageTask);
                loadTillMessageTask.execute();
            }
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            e.printStackTrace();
            deleteSessions(e);
        }
    }

    private class LoadParticipants extends ConversationBusiness.LoadParticipants {
        /**
         * Participants are stored on the activity and the adapter before the conversation loads,
         * with the id taken from the CONVERSATION_ID extra.
         */
        @Override
        protected void onPostExecute(ConversationParticipants conversationParticipants) {
            super.onPostExecute(conversationParticipants);
            if (!ConversationActivity.this.checkNetworkException(conversationParticipants, exception)) {
                messageAdapter.setConversationParticipants(conversationParticipants);
                ConversationActivity.this.conversationParticipants = conversationParticipants;
                long conversationId = getIntent().getLongExtra(CONVERSATION_ID, 0);
                LoadConversationTask getConversationTask = new LoadConversationTask(conversationId);
                getPendingTasks().add(getConversationTask);
                getConversationTask.execute();
            }
        }

        @Override
        public void handleError(LanraVioNetworkException e) {
            deleteSessions(e);
        }
    }

    private class DownloadPdfAsyncTask extends AsyncTask<Intent, Void, File> {

        @Override
        protected File doInBackground(Intent... params) {
            return FileUtils.getFileFromGoogleDrive(ConversationActivity.this, params[0]);
        }

        @Override
        protected void onPostExecute(File pdfFile) {
            super.onPostExecute(pdfFile);
            // The size check runs on the main thread after the copy, and the file is sent with the
            // text currently in the input.
            if (conversation != null && pdfFile != null && isValidSize(pdfFile)) {
                SendNewMessageWithFiles sendPdf = new SendNewMessageWithFiles(newMessage.getText().toString(),
                        pdfFile, conversation.getConversationId(), true, getMessageAuthor());
                getPendingTasks().add(sendPdf);
                sendPdf.execute();
            }
        }

    }

    /**
     * Downloads each chosen remote picture into the cache directory in the background, then sends
     * all the downloaded files in one message.
     */
    private class DownloadPicturesAsyncTask extends NetworkProgressAsyncTask<List<File>, Integer> {
        private ProgressDialog progressDialog;
        private final List<PictureGallery> pics;

        public DownloadPicturesAsyncTask(List<PictureGallery> pics) {
            this.pics = pics;
        }

        @Override
        protected void onPreExecute() {
            initProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<File> files) {
            // The upload runs after the download dialog closes; typed text goes out first as its
            // own message.
            super.onPostExecute(files);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            getPendingTasks().remove(this);
            if (!TextUtils.isEmpty(newMessage.getText().toString()))
                onSendNewMessageClickListener.onClick(sendNewMessage);
            SendNewMessageWithFiles sendPdf = new SendNewMessageWithFiles(null, files, conversation.getConversationId(), false, getMessageAuthor());
            getPendingTasks().add(sendPdf);
            sendPdf.execute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (!pics.isEmpty()) {
                int currentFileNumber = progress[0];
                progressDialog.setMessage(getString(R.string.dialog_progress_file_downloading, currentFileNumber, pics.size()));
                progressDialog.setProgress(currentFileNumber);
            }
        }

        @Override
        protected List<File> doNetworkTask() throws Exception {
            List<File> files = new ArrayList<>();

            // Counts only pictures that downloaded successfully; it drives the progress shown.
            Integer parcent = 0;
            for (PictureGallery pic : pics) {
                try {
                    File outputDir = getCacheDir();
                    // The suffix keeps the picture's hash and extension, so hash "ab12" with
                    // format "jpg" yields a cache file ending in "ab12.jpg".
                    File outputFile = File.createTempFile("pic", pic.getHash() + "." + pic.getFormat(), outputDir);
                    URL url = new URL(pic.getUrl());

                    URLConnection conection = url.openConnection();
                    conection.connect();

                    InputStream input = new BufferedInputStream(url.openStream());
                    FileOutputStream output = new FileOutputStream(outputFile);

                    // Copies the stream in 1024-byte chunks until read returns -1.
                    byte data[] = new byte[1024];
                    int count;
                    while ((count = input.read(data)) != -1) {

                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();

                    files.add(outputFile);
                    // With three pictures where the second fails, progress goes 1 and then 2, and
                    // two files are returned and sent.
                    publishProgress(++parcent);
                } catch (Exception e) {

                    Log.e("Error: ", e.getMessage());

                }
            }

            return files;
        }

        private void initProgressDialog() {
            progressDialog = new ProgressDialog(ConversationActivity.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            hideKeyboard();
            // With no pictures the dialog only asks the user to wait; otherwise it tracks one step
            // per picture.
            if (pics.isEmpty()) {
                progressDialog.setMessage(getString(R.string.wait_progress));
            } else {
                progressDialog.setTitle(R.string.Upload_In_Progress);
                progressDialog.setMax(pics.size());
                progressDialog.setProgress(1);
                progressDialog.setMessage(getString(R.string.dialog_progress_file_uploading, 1, pics.size()));
            }
            progressDialog.show();
        }

        private void hideKeyboard() {
            // Uses whichever view has focus, and does nothing when no view has focus.
            View view = getWindow().getCurrentFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != inputMethodManager && null != view) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

}
