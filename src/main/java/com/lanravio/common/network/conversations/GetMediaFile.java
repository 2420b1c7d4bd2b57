/*
 * Queues a file download with the Android DownloadManager into the public Downloads directory. It
 * also checks whether a file with a given name already exists there. downloadFile and
 * getDestinationForFile both resolve to the Downloads directory joined with the file name, so
 * fileExists looks at the same path a completed download uses.
 */
package com.lanravio.common.network.conversations;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.lanravio.common.R;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.utils.FormatUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMediaFile extends Webservice<Long> {

    /**
     * Returns the id that DownloadManager.enqueue gives back. The transfer runs in the background,
     * so the file may not exist yet when this method returns.
     */
    public static Long downloadFile(Context context, DownloadManager downloadManager, String fileName, String urlString) {

        Uri uri = Uri.parse(urlString);

        // Both Wi-Fi and mobile networks are allowed, but roaming is not. The title embeds the
        // file name through the downloading_progress string, and FormatUtils derives the MIME type
        // from the same name.
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle(context.getString(R.string.downloading_progress, fileName))
                .setDescription(context.getString(R.string.downloading_description))
                .setVisibleInDownloadsUi(true)
                .setMimeType(FormatUtils.getMimeType(fileName))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        return downloadManager.enqueue(request);
    }

    /**
     * Where downloadFile stores the file: the public Downloads directory.
     */
    public static File getDestinationForFile(String fileName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
    }

    /**
     * Checks the same path as getDestinationForFile and logs the resolved path for debugging.
     */
    public static boolean fileExists(String fileName) {
        File file = getDestinationForFile(fileName);
        boolean exists = file.exists();
        Log.d(GetMediaFile.class.getSimpleName(), "fileExists absolutePath=" + file.getAbsolutePath() + ", exists=" + exists);
        return exists;
    }

    @Override
    public Long parseJsonFromServer(JSONObject data) throws JSONException {
        return null;
    }
}
