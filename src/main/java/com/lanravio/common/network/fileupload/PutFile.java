package com.lanravio.common.network.fileupload;

import com.lanravio.common.network.CommonKindieException;
import com.lanravio.common.network.LanraVioNetworkException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the raw bytes of a file to the upload URL of a pending file. The body is binary, so it
 * is streamed here rather than through Webservice, which rewrites request bodies as UTF-8 text.
 */
public class PutFile {

    public static void uploadFile(File file, String uploadUrl) throws CommonKindieException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            // This allows 60 s to connect and 60 s for each read.
            connection.setConnectTimeout(60 * 1000);
            connection.setReadTimeout(60 * 1000);
            // The length is sent up front, so the file is streamed, not buffered in memory. A file
            // that changes size during the upload makes the write fail with IOException.
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Closing the output stream here ends the body before the response is read.
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[16384];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            // Reading the status can throw IOException, which is wrapped below like any other I/O
            // failure.
            int status = connection.getResponseCode();
            // Any status outside 200..299 counts as a failed upload.
            if (status < 200 || status > 299) {
                throw new LanraVioNetworkException(status, connection.getResponseMessage(), true);
            }
        } catch (IOException e) {
            throw new CommonKindieException(e);
        } finally {
            if (connection != null) {
                // This runs on success and failure alike.
                connection.disconnect();
            }
        }
    }
}
