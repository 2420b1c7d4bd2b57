/*
 * Robolectric tests that open the conversation screen against the signed-in local server and
 * follow a message's attachments to the activities they start. Most tests seed one message with
 * eight attachments through openMediaMessage: five pictures, a video and two documents.
 * Robolectric only records the activities an app starts, so each test takes the recorded intent
 * and builds that activity itself. Loading on other threads is awaited by polling conditions with
 * StandIn.waitFor. Shadows supply the downloads, video frames and external storage.
 */
package com.lanravio.teacherapp.ui.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravio.common.ui.base.BaseListAdapter;
import com.lanravio.common.ui.messages.attachments.DocumentsFragment;
import com.lanravio.common.ui.messages.attachments.LinksFragment;
import com.lanravio.common.ui.messages.attachments.PhotoVideoFragment;
import com.lanravio.common.ui.messages.attachments.ViewAttachmentsActivity;
import com.lanravio.common.ui.messages.ExoPlayerActivity;
import com.lanravio.common.ui.messages.gallery.MediaGalleryActivity;
import com.lanravio.common.ui.picturegallery.MessagePhotoGalleryActivity;
import com.lanravio.common.ui.picturegallery.MessagePhotoGalleryAdapter;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * Viewing a message's attachments from the conversation: a photo full screen (and saving it),
 * "+N" for all its media, a document downloaded and opened, a video sent from the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationMediaTest {

    @Test
    public void photoOpensFullScreenAndIsSaved() {
        // The first media tile is a picture, so its click starts the photo gallery rather than the
        // player.
        View row = openMediaMessage();
        row.findViewById(R.id.media_1).performClick();
        // The gallery is built from the intent the application recorded as started.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MessagePhotoGalleryActivity gallery = Robolectric.buildActivity(MessagePhotoGalleryActivity.class, view).setup().get();

        // Saving asks for confirmation first; only the dialog's positive button starts the save.
        shadowOf(gallery).clickMenuItem(R.id.action_save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The picture is expected in a Lanravio folder under the public Pictures directory. The
        // poll passes once that folder exists and holds exactly one file.
        File saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Lanravio");
        assertTrue(StandIn.waitFor(() -> saved.list() != null && saved.list().length == 1));
    }

    @Test
    public void videoSentFromTheDeviceShowsItsFrameInTheMediaTabAndPlaysFromTheGallery() throws Exception {
        StandInServer server = StandIn.signedIn();
        ConversationActivity chat = ConversationAttachmentsTest.openConversation(1);
        File video = ConversationAttachmentsTest.file("trip.mp4", "a video");
        // The picker's result carries the file path under "gallery_data", so the send goes through
        // the same path as a pick from the device gallery.
        Intent pick = ConversationAttachmentsTest.pickFromDialog(chat, R.id.ll_add_media);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("gallery_data", video.getPath()));
        // The URL is taken from the first attachment of the message as the server stored it.
        String url = ConversationAttachmentsTest.waitForMessage(server, chat, 1, 3).getAsJsonArray("attachments").get(0).getAsJsonObject().get("url").getAsString();
        // Reading the URL back shows that the served bytes match the picked file byte for byte.
        try (InputStream served = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), served.readAllBytes());
        }
        // A 1x1 red bitmap is registered as the frame for that URL. The media tab's thumbnail can
        // then be compared to it with sameAs.
        Bitmap frame = Bitmap.createBitmap(new int[]{Color.RED}, 1, 1, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(url, 1, frame);

        shadowOf(chat).clickMenuItem(R.id.menu_view_attachments);
        ViewAttachmentsActivity screen = Robolectric.buildActivity(ViewAttachmentsActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The media tab's adapter must reach two items before its rows are inspected.
        assertTrue(StandIn.waitFor(() -> count(screen, PhotoVideoFragment.class) == 2));
        // The first fragment in the manager is taken to be the media tab.
        RecyclerView media = screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
        assertTrue(StandIn.waitFor(() -> {
            // With fewer than two rows laid out the poll yields false instead of throwing. The
            // second row's image must be the registered frame.
            Drawable shown = media.getChildCount() < 2 ? null : ((ImageView) media.getChildAt(1).findViewById(R.id.image)).getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().sameAs(frame);
        }));

        RecyclerView list = chat.findViewById(R.id.messageList);
        // The sent video is the last item of the message list. Its first media tile opens the
        // photo gallery, which pages videos as well.
        list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1).findViewById(R.id.media_1).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MessagePhotoGalleryActivity gallery = Robolectric.buildActivity(MessagePhotoGalleryActivity.class, view).setup().get();
        // A one-element array lets the lambda hand back the fragment it finds, since a lambda can
        // only capture effectively final locals.
        Fragment[] page = new Fragment[1];
        // The poll waits for a video page whose view has already been created.
        assertTrue(StandIn.waitFor(() -> (page[0] = gallery.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MessagePhotoGalleryAdapter.VideoFragment && f.getView() != null).findFirst().orElse(null)) != null));
        page[0].getView().findViewById(R.id.playVideo).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Pressing play starts ExoPlayerActivity with the uploaded file's URL.
        assertEquals(ExoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(url, play.getStringExtra("KEY_VIDEO_URL"));
    }

    @Test
    public void plusNOpensAllMediaOfTheMessage() {
        View row = openMediaMessage();
        // The message has six media. The fifth tile's counter reads "+ 1" for the one that is not
        // shown in a tile.
        TextView counter = row.findViewById(R.id.media_5).findViewById(R.id.iv_counter);
        assertEquals("+ 1", counter.getText().toString());
        row.findViewById(R.id.media_5).performClick();
        Intent all = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MediaGalleryActivity gallery = Robolectric.buildActivity(MediaGalleryActivity.class, all).setup().get();
        // The condition never holds, so this only lets time pass while the gallery loads; the
        // result is ignored.
        StandIn.waitFor(() -> false, 5);
        GridView grid = gallery.findViewById(R.id.photoGrid);
        // Six grid items are the five pictures and the video; the documents are not in the grid.
        assertEquals(6, grid.getAdapter().getCount());
    }

    @Test
    public void documentIsDownloadedAndThenOpened() throws Exception {
        // On a device the public directories lie in the external storage directory; make the host agree.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // The first tap on the document row, with no local copy present, queues a DownloadManager
        // request for the server's file URL.
        View row = openMediaMessage();
        row.findViewById(R.id.ll_content).performClick();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertTrue(request.getUri().toString().endsWith("/files/photo.pdf"));

        // The host's download manager stores the file where it was asked to; a tap then opens it.
        Files.write(new File(request.getDestination().getPath()).toPath(), "%PDF-1.4".getBytes());
        // The second tap finds the written file and opens it with ACTION_VIEW typed
        // application/pdf. The request count staying at 1 shows that no second download was
        // queued.
        row.findViewById(R.id.ll_content).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void attachmentsScreenListsMediaDocumentsAndLinks() {
        // The message row's context is the conversation activity that shows it.
        ConversationActivity chat = (ConversationActivity) openMediaMessage().getContext();
        shadowOf(chat).clickMenuItem(R.id.menu_view_attachments);
        Intent all = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ViewAttachmentsActivity screen = Robolectric.buildActivity(ViewAttachmentsActivity.class, all).setup().get();

        // Items under a date header per day: the seed's zoo picture and the six media, the two documents, the link.
        assertTrue(StandIn.waitFor(() -> count(screen, PhotoVideoFragment.class) == 9 && count(screen, DocumentsFragment.class) == 3));
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(2);
        // ViewPager creates only the current page and its neighbours, so the links tab exists only
        // after the pager moves to it. Its two items are a date header and the message's link.
        assertTrue(StandIn.waitFor(() -> count(screen, LinksFragment.class) == 2));
        LinksFragment links = (LinksFragment) screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LinksFragment).findFirst().get();
        // Position 0 is the date header and position 1 the link taken from the message text.
        assertEquals("https://example.org/zoo", ((BaseListAdapter<?>) ((RecyclerView) links.getView().findViewById(R.id.recyclerView)).getAdapter()).getItemByPos(1));
    }

    @Test
    public void documentsTabDownloadsTheSelectedDocuments() {
        ConversationActivity chat = (ConversationActivity) openMediaMessage().getContext();
        // Opens the attachments screen for conversation 2 directly instead of through the menu.
        ViewAttachmentsActivity.startFor(chat, 2);
        Intent all = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ViewAttachmentsActivity screen = Robolectric.buildActivity(ViewAttachmentsActivity.class, all).setup().get();
        assertTrue(StandIn.waitFor(() -> count(screen, DocumentsFragment.class) == 3));
        // The second fragment in the manager is taken to be the documents tab.
        DocumentsFragment documents = (DocumentsFragment) screen.getSupportFragmentManager().getFragments().get(1);
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView list = documents.getView().findViewById(R.id.recyclerView);
        // Three rows are the date header and the two documents.
        assertTrue(StandIn.waitFor(() -> list.getChildCount() == 3));
        // Long clicks on rows 1 and 2 select both documents. The action item is then called
        // directly, as the action mode would call it.
        list.getChildAt(1).performLongClick();
        list.getChildAt(2).performLongClick();
        documents.onActionItemClicked(null, new RoboMenuItem(R.id.action_download));

        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        // One request per selected document; the second request is saved under the second
        // document's name.
        assertEquals(2, downloads.getRequestCount());
        assertEquals("notes.txt", shadowOf(downloads.getRequest(1)).getDestination().getLastPathSegment());
    }

    /**
     * Returns the item count of the first fragment of the given tab class that has a view, or -1
     * when none has one yet. -1 never matches an expected count, so a poll using it keeps waiting.
     */
    private static int count(ViewAttachmentsActivity screen, Class<?> tab) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.getView() != null)
                return ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount();
        }
        return -1;
    }

    /**
     * Conversation 2 with Anna's message of five photos, a video and a document; returns its row.
     */
    private static View openMediaMessage() {
        // The message is seeded on the server before the conversation opens, so the first load
        // already contains it.
        StandInServer server = StandIn.signedIn();
        JsonArray attachments = new JsonArray();
        // Attachments 1 to 5 are pictures, 6 is the video and 7 and 8 are documents. The format is
        // the upper-cased extension: "zoo3.png" gives "PNG" and "menu.pdf" gives "PDF". Every
        // attachment uses the same pending file id.
        for (int i = 1; i <= 8; i++) {
            String name = i == 6 ? "trip.mp4" : i == 7 ? "menu.pdf" : i == 8 ? "notes.txt" : "zoo" + i + ".png";
            attachments.add(JsonParser.parseString("{\"pendingFileId\":\"photo\",\"filename\":\"" + name + "\",\"format\":\""
                    + name.substring(name.indexOf('.') + 1).toUpperCase() + "\",\"size\":69,\"url\":\"" + server.fileUrl("photo", name) + "\"}"));
        }
        // Message 2 of conversation 2, written by participant 1 as an educator. Its text holds the
        // link that the links tab later lists.
        JsonObject message = JsonParser.parseString("{\"conversationId\":2,\"messageIndex\":2,\"text\":\"Photos: https://example.org/zoo\",\"created\":\"2026-01-01T10:00:00.000Z\","
                + "\"deleted\":false,\"systemMessage\":false,\"author\":{\"participantId\":1,\"type\":\"EDUCATOR\"},"
                + "\"messageAuthor\":{\"author\":{\"participantId\":1,\"type\":\"EDUCATOR\"},\"name\":\"Anna Berg\"}}").getAsJsonObject();
        message.add("attachments", attachments);
        server.add("messages", message);
        // Storage permissions are granted up front so that saving and downloading go ahead without
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        ConversationActivity chat = ConversationAttachmentsTest.openConversation(2);
        RecyclerView list = chat.findViewById(R.id.messageList);
        View[] row = new View[1];
        // Searches the visible rows for one with a fifth media tile; if several match, the last
        // one wins.
        assertTrue(StandIn.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.media_5) != null)
                    row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        }));
        return row[0];
    }
}
