/*
 * Sends attachments in conversation 1 through each picker the attachment dialog offers and checks
 * what the StandInServer receives. openConversation reaches the chat from the messages list, and
 * pickFromDialog opens the dialog and returns the intent the chat started for a result. The test
 * builds that picker's result and hands it back with receiveResult, and waitForMessage polls until
 * the new message is stored and is also last in the chat. Uploaded bytes are compared with their
 * source through server.file by pendingFileId. MediaRows serves the device gallery from its two
 * static path arrays.
 */
package com.lanravio.teacherapp.ui.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanravio.common.pojo.GalleryPicture;
import com.lanravio.common.pojo.Message;
import com.lanravio.common.ui.album.PictureSelectionActivity;
import com.lanravio.common.ui.messages.AttachmentDialog;
import com.lanravio.common.ui.messages.CustomPhotoGalleryActivity;
import com.lanravio.common.ui.messages.MessageAdapter;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Attaching files in a conversation: device photos and videos through the gallery, a document
 * from the picker, album pictures; each is uploaded to the server and sent as a message.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationAttachmentsTest {

    @Test
    public void photoAndVideoFromDeviceAreUploadedAndSentAsOneMessage() throws Exception {
        StandInServer server = StandIn.signedIn();
        File a = file("a.png", "a picture");
        // MediaRows reads these static arrays at query time, so they must be set before the
        // gallery opens.
        MediaRows.images = new String[]{a.getPath()};
        MediaRows.videos = new String[]{file("b.mov", "refused").getPath(), file("c.mp4", "a video").getPath()};
        // Registers MediaRows under the authority media, the one MediaStore URIs use, so the
        // gallery's queries reach it.
        Robolectric.setupContentProvider(MediaRows.class, "media");
        ConversationActivity chat = openConversation(1);

        Intent pick = pickFromDialog(chat, R.id.ll_add_media);
        assertEquals(CustomPhotoGalleryActivity.class.getName(), pick.getComponent().getClassName());
        CustomPhotoGalleryActivity gallery = Robolectric.buildActivity(CustomPhotoGalleryActivity.class, pick).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.rv_gallery);
        // One image tile shows first; the spinner's second entry switches to videos, which gives
        // two tiles.
        StandIn.waitFor(() -> grid.getChildCount() == 1);
        checkBox(grid.getChildAt(0)).performClick();
        ((Spinner) gallery.findViewById(R.id.spinner)).setSelection(1);
        StandIn.waitFor(() -> grid.getChildCount() == 2);
        checkBox(grid.getChildAt(0)).performClick(); // .mov is a refused format
        assertFalse(checkBox(grid.getChildAt(0)).isChecked());
        checkBox(grid.getChildAt(1)).performClick();
        gallery.findViewById(R.id.btnSelect).performClick();
        ShadowActivity result = shadowOf(gallery);
        // The gallery's own result code and intent are handed to the chat as if the gallery had
        // finished.
        shadowOf(chat).receiveResult(pick, result.getResultCode(), result.getResultIntent());

        // Index 3 follows the conversation's two existing messages, and both chosen files travel
        // in this one message.
        JsonObject sent = waitForMessage(server, chat, 1, 3);
        JsonArray attachments = sent.getAsJsonArray("attachments");
        assertEquals(2, attachments.size());
        // The first attachment is the picture, and its uploaded bytes must equal the file written
        // above.
        assertArrayEquals(Files.readAllBytes(a.toPath()), server.file(attachments.get(0).getAsJsonObject().get("pendingFileId").getAsString()));
    }

    @Test
    public void documentIsUploadedAndSentAndOneOverTheLimitIsRefused() throws Exception {
        StandInServer server = StandIn.signedIn();
        ConversationActivity chat = openConversation(1);
        File big = new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.pdf");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 100 × 1024 × 1024 + 1024 gives 104,858,624 bytes, just over 100 MiB, so this file
            // must be refused while the small PDF goes through.
            f.setLength(100L * 1024 * 1024 + 1024);
        }
        File pdf = file("menu.pdf", "%PDF-1.4 menu");

        Intent pick = pickFromDialog(chat, R.id.ll_add_document);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Intent picked = new Intent();
        // Both files come back in one ClipData, the large one first, as a multi-select picker
        // returns them.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(big));
        clip.addItem(new ClipData.Item(Uri.fromFile(pdf)));
        picked.setClipData(clip);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, picked);

        JsonObject sent = waitForMessage(server, chat, 1, 3);
        JsonObject attachment = sent.getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("menu.pdf", attachment.get("filename").getAsString());
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), server.file(attachment.get("pendingFileId").getAsString()));
        // A total of 4 stored messages shows the refused file added no message of its own.
        assertEquals(4, server.collection("messages").size());
        // The snackbar comes from the topsnackbar library, so its text view id comes from that
        // library's R.
        TextView refused = chat.findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text);
        assertEquals(chat.getString(R.string.gallery_file_too_large), refused.getText().toString());
    }

    @Test
    public void severalDriveDocumentsAreEachSent() {
        StandInServer server = StandIn.signedIn();
        ConversationActivity chat = openConversation(1);
        ClipData clip = ClipData.newRawUri("", driveDocument("plan.pdf"));
        clip.addItem(new ClipData.Item(driveDocument("menu.pdf")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(chat).receiveResult(pickFromDialog(chat, R.id.ll_add_document), Activity.RESULT_OK, picked);

        // Waiting for index 4 means both documents were sent, one message each, at indexes 3 and
        // 4.
        waitForMessage(server, chat, 1, 4);
        Set<String> sent = new HashSet<>();
        for (JsonElement e : server.collection("messages")) {
            // The two messages can come in either order, so the file names of conversation 1's new
            // messages are gathered into a set.
            if (e.getAsJsonObject().get("messageIndex").getAsLong() >= 3 && e.getAsJsonObject().get("conversationId").getAsLong() == 1)
                sent.add(e.getAsJsonObject().getAsJsonArray("attachments").get(0).getAsJsonObject().get("filename").getAsString());
        }
        assertEquals(new HashSet<>(Arrays.asList("plan.pdf", "menu.pdf")), sent);
    }

    private static Uri driveDocument(String name) {
        // Registering a stream on the content resolver's shadow lets the chat open this URI and
        // read the name's bytes as the document's content.
        Uri uri = Uri.parse("content://com.google.android.apps.docs.storage/document/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(name.getBytes()));
        return uri;
    }

    @Test
    public void albumPictureIsDownloadedUploadedAndSent() {
        StandInServer server = StandIn.signedIn();
        ConversationActivity chat = openConversation(1);

        Intent pick = pickFromDialog(chat, R.id.ll_add_album);
        PictureSelectionActivity album = Robolectric.buildActivity(PictureSelectionActivity.class, pick).setup().get();
        GridView grid = album.findViewById(R.id.photoGrid);
        // The album grid loads from the server, so it is awaited before the first picture's URL is
        // read.
        assertTrue(StandIn.waitFor(() -> grid.getAdapter().getCount() > 0));
        String url = ((GalleryPicture) grid.getAdapter().getItem(0)).getUrl();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Selection is confirmed through the menu's ok item, which sets the album's result that is
        // handed back below.
        shadowOf(album).clickMenuItem(R.id.action_ok);
        shadowOf(chat).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        JsonObject sent = waitForMessage(server, chat, 1, 3);
        String fileId = sent.getAsJsonArray("attachments").get(0).getAsJsonObject().get("pendingFileId").getAsString();
        // The server file named by the URL's last path segment must equal the upload, so the
        // picture was downloaded and uploaded again with the same bytes.
        assertArrayEquals(server.file(url.substring(url.lastIndexOf('/') + 1)), server.file(fileId));
    }

    /** Opens the conversation from the drawer's messages page, as a tap on its row does. */
    static ConversationActivity openConversation(long conversationId) {
        // The chat's sounds play on the host's media player, which is told the assets are sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        MainActivity main = StandIn.launchMain();
        StandIn.openDrawerItem(main, 1);
        ListView list = main.findViewById(R.id.conversationsList);
        // More than one row is awaited so that the search below runs on a filled list.
        assertTrue(StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        int position = 0;
        // Walks the rows until one's item id equals conversationId.
        while (list.getItemIdAtPosition(position) != conversationId) {
            position++;
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, conversationId);
        Intent open = shadowOf(main).getNextStartedActivity();
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        // Bound messages show the history has loaded before any attachment is sent.
        assertTrue(StandIn.waitFor(() -> messages(chat) != null && messages(chat).size() > 0));
        return chat;
    }

    /** Taps "+" in the write bar and an item of the attachment dialog; returns the picker's intent. */
    static Intent pickFromDialog(ConversationActivity chat, int item) {
        // Both storage permissions are granted up front, so tapping a dialog item starts its
        // picker directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.iv_add_attachment).performClick();
        AttachmentDialog dialog = (AttachmentDialog) chat.getSupportFragmentManager().findFragmentByTag("AttachmentDialog");
        dialog.getView().findViewById(item).performClick();
        // Returns the intent the chat started for a result, to be paired later with receiveResult.
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    /** Waits for the conversation's message with this index on the server and in the chat. */
    static JsonObject waitForMessage(StandInServer server, ConversationActivity chat, long conversationId, long index) {
        // A one-slot array lets the lambda hand the match back out, and the last matching stored
        // message wins.
        JsonObject[] found = new JsonObject[1];
        assertTrue(StandIn.waitFor(() -> {
            for (JsonElement e : server.collection("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("conversationId").getAsLong() == conversationId && m.get("messageIndex").getAsLong() == index)
                    found[0] = m;
            }
            List<Message> shown = messages(chat);
            // The server must hold the message, and the chat's last bound message must carry the
            // same index.
            return found[0] != null && shown.get(shown.size() - 1).getMessageIndex() == index;
        }));
        return found[0];
    }

    static List<Message> messages(ConversationActivity chat) {
        return ((MessageAdapter) ((RecyclerView) chat.findViewById(R.id.messageList)).getAdapter()).getMessages();
    }

    static File file(String name, String content) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), content.getBytes());
        return f;
    }

    private static CheckBox checkBox(View tile) {
        // Returns the first direct CheckBox child of a gallery tile, and fails the test when there
        // is none.
        ViewGroup group = (ViewGroup) tile;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof CheckBox)
                return (CheckBox) group.getChildAt(i);
        }
        throw new AssertionError("no check box");
    }

    /** The device's media store: the given image and video paths, newest first. */
    public static class MediaRows extends ContentProvider {
        /**
         * Set by a test before the gallery opens; while empty, a query returns no rows.
         */
        static String[] images = {};
        static String[] videos = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID, "datetaken"});
            // Any URI whose text contains video is served from videos, and every other one from
            // images.
            String[] paths = uri.toString().contains("video") ? videos : images;
            for (int i = 0; i < paths.length; i++) {
                // Each row gets the path, an id counting from 1, and a datetaken of 0.
                cursor.addRow(new Object[]{paths[i], i + 1, 0L});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
