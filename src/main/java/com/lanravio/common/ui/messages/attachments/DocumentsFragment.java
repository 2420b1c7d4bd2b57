/*
 * Lists a conversation's document attachments, those whose format type is 2, in a vertical list
 * with date headers, and opens or downloads them. A tap first asks for storage write permission if
 * it is missing. It then opens a file already on disk, or enqueues a download with
 * DownloadManager. A receiver registered between onStart and onStop opens the downloads whose ids
 * were recorded for opening and shows a toast for the rest. A long press starts a contextual
 * action mode whose selection list is shared with the adapter, and its download action fetches
 * every selected document.
 */
package com.lanravio.common.ui.messages.attachments;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.R;
import com.lanravio.common.network.conversations.GetMediaFile;
import com.lanravio.common.pojo.Attachment;
import com.lanravio.common.ui.base.BaseListAdapter;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.common.ui.messages.ExoPlayerActivity;
import com.lanravio.common.ui.messages.VideoMessageActivity;
import com.lanravio.common.utils.AppUtils;
import com.lanravio.common.utils.FormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Serves as its own adapter's long-press listener and as the callback for the selection action
 * mode.
 */
public class DocumentsFragment extends BaseAttachmentFragment implements DocumentListener, ActionMode.Callback {

    /**
     * Request code that ties a permission result back to a pending tap on an attachment.
     */
    private final static int REQUEST_FROM_MEDIA_FILE = 11;

    private ActionMode mActionMode;

    /**
     * Adapter positions of the selected rows, which count header rows too; the same list object is
     * handed to the adapter, so both see every change.
     */
    private List<Integer> selectedAttachments = new ArrayList<>();

    /**
     * Attachment tapped while write permission was missing, kept until the permission result
     * arrives.
     */
    private Attachment attachment;
    /**
     * Download ids whose completion should open the file rather than only showing a toast.
     */
    private List<Long> downloadsIdsForOpen = new ArrayList<>();

    private BroadcastReceiver brDownloadComplete = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                // Only downloads started with openAfterDownload set are opened; any other
                // completed download just shows the success toast.
                if (downloadsIdsForOpen.contains(downloadId)) {
                    openDownloadedAttachment(context, downloadId);
                } else {
                    Toast.makeText(context, R.string.file_downloaded_successfully, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Stores the conversation id under the key the base class reads in onCreateView; a null id
     * throws when it is unboxed for putLong.
     */
    public static DocumentsFragment newInstance(Long conversationId) {
        DocumentsFragment documentsFragment = new DocumentsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_CONVERSATION_ID, conversationId);
        documentsFragment.setArguments(bundle);
        return documentsFragment;
    }

    /**
     * Looks the download up by id and opens it only if its status is successful and it has a local
     * URI; a failed download or an id with no row does nothing. The media type the download
     * manager recorded becomes the intent's MIME type.
     */
    private void openDownloadedAttachment(final Context context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE));
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttachment(context, Uri.parse(downloadLocalUri), mimeType);
            }
        }
        cursor.close();
    }

    protected void openDownloadedAttachment(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        // A null URI does nothing.
        if (attachmentUri != null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                // The app's package name is passed as the FileProvider authority, so the
                // manifest's provider must be declared with that authority.
                attachmentUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName(), file);
            }
            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
            // Grants the receiving app temporary read access to the content URI.
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(openAttachmentIntent);
            } catch (ActivityNotFoundException e) {
                // When no app handles the type, the toast names the format that FormatUtils
                // derives from the URI's last path segment.
                String lastSegment = attachmentUri.getLastPathSegment();
                String format = FormatUtils.getFormat(lastSegment);
                Toast.makeText(context, getString(R.string.no_application_found, format), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first grant result is checked, which matches the single permission requested in
        // onMediaClick.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_FROM_MEDIA_FILE) {
                // Resumes the tap that triggered the request, using the stored attachment and
                // opening it after download.
                downloadMediaFile(attachment, true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the visible page ends selection mode, which clears the selection in
        // onDestroyActionMode.
        if (mActionMode != null && !isVisibleToUser) {
            mActionMode.finish();
        }
    }

    @Override
    public BaseListAdapter createAdapter() {
        DocumentAdapter documentAdapter = new DocumentAdapter(this);
        // Taps on date headers are ignored. While selection mode is active a tap toggles the row
        // like a long press does; otherwise it opens or downloads the attachment.
        documentAdapter.setOnItemClickListener(itemClick -> {
            if (itemClick.getItem() instanceof Attachment) {
                Attachment attachment = (Attachment) itemClick.getItem();
                if (mActionMode != null) {
                    selectIfNeed(itemClick.getPosition());
                } else {
                    onMediaClick(attachment);
                }
            }
        });
        // Passes the shared list itself, so bind sees selection changes directly.
        documentAdapter.setSelectedAttachments(selectedAttachments);
        return documentAdapter;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop; unregistering a receiver that is not
        // registered throws.
        getContext().registerReceiver(brDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onStop() {
        super.onStop();
        getContext().unregisterReceiver(brDownloadComplete);
    }

    public void onMediaClick(Attachment attachment) {
        // Write permission is checked before any download or open. Without it, the attachment is
        // kept in the field and the system dialog is shown, and the work resumes in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            this.attachment = attachment;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_FROM_MEDIA_FILE);
        } else {
            downloadMediaFile(attachment, true);
        }
    }

    private void downloadMediaFile(final Attachment attachment, boolean openAfterDownload) {
        // Format type 3 skips the file logic altogether: the attachment is played, with
        // ExoPlayerActivity above API 16 and with VideoMessageActivity otherwise.
        int formatType = FormatUtils.getFormatType(attachment.getFormat());
        // Videos are streamed in a player instead of being downloaded
        if (formatType == 3) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                ExoPlayerActivity.start(getContext(), attachment);
            } else {
                VideoMessageActivity.start(getContext(), attachment);
            }
            return;
        }
        // An existing local file is opened at once, or just confirmed with a toast when opening
        // was not requested; no new download starts.
        if (GetMediaFile.fileExists(attachment.getFilename())) {
            if (openAfterDownload) {
                // A file URI is built from the destination path, and openDownloadedAttachment
                // turns it into a FileProvider content URI.
                openDownloadedAttachment(getContext(), Uri.fromFile(GetMediaFile.getDestinationForFile(attachment.getFilename()))
                        , FormatUtils.getMimeType(attachment.getFormat()));
            } else {
                Toast.makeText(getContext(), R.string.saved, Toast.LENGTH_SHORT).show();
            }
        } else {
            DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            // The id is recorded only when the file should open on completion; otherwise the
            // receiver only shows the success toast.
            Long downloadId = GetMediaFile.downloadFile(getContext(), downloadManager, attachment.getFilename(),
                    attachment.getUrl());
            if (openAfterDownload) {
                downloadsIdsForOpen.add(downloadId);
            }
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public boolean matchAttachment(Attachment attachment) {
        // Keeps only format type 2 attachments, so messages without one get no date header either.
        return FormatUtils.getFormatType(attachment.getFormat()) == 2;
    }

    private DocumentAdapter getAdapter() {
        // adapter is set from createAdapter, which here returns a DocumentAdapter.
        return (DocumentAdapter) adapter;
    }

    @Override
    public void onDocumentLongClick(Attachment attachment, int position) {
        selectIfNeed(position);
    }

    /**
     * Takes an Integer so that List.remove(Object) removes the matching position value, not the
     * element at that index. Selecting positions 3 and 5 sets the mode title to 2. Removing the
     * last selection finishes the mode, and the first selection starts it through the host, which
     * must be a ViewAttachmentsActivity.
     */
    private void selectIfNeed(Integer position) {
        if (selectedAttachments.contains(position)) {
            selectedAttachments.remove(position);
        } else {
            selectedAttachments.add(position);
        }
        if (selectedAttachments.isEmpty()) {
            mActionMode.finish();
        } else {
            if (mActionMode == null) {
                mActionMode = ((ViewAttachmentsActivity) getActivity()).startSupportActionMode(this);
                mActionMode.setTitle(String.valueOf(selectedAttachments.size()));
            } else {
                mActionMode.setTitle(String.valueOf(selectedAttachments.size()));
            }
        }
        // Rebinds every row so the selection colors match the list.
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The mode's menu holds the download action handled below.
        mode.getMenuInflater().inflate(R.menu.menu_download, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Ignores clicks that arrive after the mode has already finished.
        if (mActionMode == null) {
            return false;
        }
        if (item.getItemId() == R.id.action_download) {
            // Every selected row is downloaded, but a file opens afterwards only when exactly one
            // row is selected. With three selected, all three download and each only gets a toast.
            for (Integer position : selectedAttachments) {
                Attachment attachment = (Attachment) getAdapter().getItemByPos(position);
                downloadMediaFile(attachment, selectedAttachments.size() == 1);
            }
            // Finishing the mode runs onDestroyActionMode, which clears the selection.
            mActionMode.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Null marks selection mode as off for taps, for selectIfNeed and for onActionItemClicked.
        mActionMode = null;
        selectedAttachments.clear();
        // Hands the same cleared list back to the adapter, then repaints so no row stays
        // highlighted.
        getAdapter().setSelectedAttachments(selectedAttachments);
        getAdapter().notifyDataSetChanged();
    }

    private class DocumentAdapter extends BaseListAdapter<Object> {

        /**
         * View type values chosen by item class in getItemViewType and matched in
         * onCreateViewHolder.
         */
        private static final int TYPE_DATE = 0;
        private static final int TYPE_DOCUMENT = 1;

        private DocumentListener listener;

        private List<Integer> selectedAttachments;

        public void setSelectedAttachments(List<Integer> selectedAttachments) {
            this.selectedAttachments = selectedAttachments;
        }

        public DocumentAdapter(DocumentListener listener) {
            this.listener = listener;
        }

        @Override
        public BaseViewHolder<Object> onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_DATE:
                    return new DateViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_date_attachments, parent, false));
                case TYPE_DOCUMENT:
                    return new DocumentViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_document, parent, false));
                default:
                    return null;
            }
        }

        @Override
        public int getItemViewType(int position) {
            Object object = getItemByPos(position);
            if (object instanceof DateTime) {
                return TYPE_DATE;
            } else if (object instanceof Attachment) {
                return TYPE_DOCUMENT;
            }
            return super.getItemViewType(position);
        }

        private class DocumentViewHolder extends BaseViewHolder<Object> {

            ImageView icon;
            TextView title;
            TextView format;
            TextView size;

            public DocumentViewHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.icon);
                title = view.findViewById(R.id.title);
                format = view.findViewById(R.id.format);
                size = view.findViewById(R.id.size);
            }

            @Override
            public void bind(Object item, int position) {
                Attachment attachment = (Attachment) item;
                icon.setImageResource(FormatUtils.getPreviewResFromFormatType(attachment.getFormat()));
                title.setText(attachment.getFilename());
                format.setText(attachment.getFormat());
                // position is the adapter position passed to bind, the same value selectIfNeed
                // stores.
                boolean selected = selectedAttachments != null && selectedAttachments.contains(position);
                // Selected rows invert their colors: white text and icon tint on the highlight
                // background, instead of black and grey on white.
                title.setTextColor(ContextCompat.getColor(itemView.getContext(), selected ? R.color.white : R.color.black));
                format.setTextColor(ContextCompat.getColor(itemView.getContext(), selected ? R.color.white : R.color.grey));
                size.setTextColor(ContextCompat.getColor(itemView.getContext(), selected ? R.color.white : R.color.grey));
                // A size of zero or less hides the size text rather than showing an empty value.
                size.setVisibility(attachment.getSize() > 0 ? View.VISIBLE : View.GONE);
                if (attachment.getSize() > 0) {
                    size.setText(AppUtils.formatFileSize(attachment.getSize()));
                }
                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), selected ? R.color.white : R.color.black)));
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), selected ? R.color.kindieblue : R.color.white));
                // The listener is set again on every bind, so it reports the position this holder
                // is currently bound to.
                itemView.setOnLongClickListener(v -> {
                    listener.onDocumentLongClick(attachment, position);
                    return true;
                });
            }

        }

    }

}
