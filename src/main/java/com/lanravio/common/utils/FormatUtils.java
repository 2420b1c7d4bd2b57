package com.lanravio.common.utils;

import android.webkit.MimeTypeMap;

import com.lanravio.common.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File formats as the server names them ("JPEG", "PDF"...) or as file extensions ("jpg", "pdf").
 */
public class FormatUtils {
    public static final int FORMAT_TYPE_IMAGE = 1;
    public static final int FORMAT_TYPE_DOCUMENT = 2;
    public static final int FORMAT_TYPE_VIDEO = 3;

    /**
     * Entries are lower case because normalize() lower-cases before every lookup.
     */
    private static final List<String> IMAGE_FORMATS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    private static final List<String> VIDEO_FORMATS = Arrays.asList("mp4", "mov", "3gp", "avi", "mkv", "webm", "m4v");

    /**
     * 1 for an image, 3 for a video, 2 for anything else (a document).
     */
    public static int getFormatType(String format) {
        // Takes a bare format or a file name: "JPEG" becomes "jpeg" and "photo.PNG" becomes "png".
        String extension = normalize(format);
        if (IMAGE_FORMATS.contains(extension)) {
            return FORMAT_TYPE_IMAGE;
        } else if (VIDEO_FORMATS.contains(extension)) {
            return FORMAT_TYPE_VIDEO;
        }
        // Null, empty and unknown formats all count as documents.
        return FORMAT_TYPE_DOCUMENT;
    }

    /**
     * The mime type of a format or a file name; any type when unknown.
     */
    public static String getMimeType(String formatOrFileName) {
        String extension = normalize(formatOrFileName);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The fallbacks apply only when MimeTypeMap has no type for the extension.
        if (mime == null) {
            switch (getFormatType(extension)) {
                case FORMAT_TYPE_IMAGE:
                    // "jpg" is mapped to "image/jpeg" because "image/jpg" is not a registered
                    // type.
                    return "image/" + ("jpg".equals(extension) ? "jpeg" : extension);
                case FORMAT_TYPE_VIDEO:
                    return "video/" + extension;
                default:
                    // Any type other than PDF gets the wildcard, so a chooser may offer every app.
                    return "pdf".equals(extension) ? "application/pdf" : "*/*";
            }
        }
        return mime;
    }

    public static int getPreviewResFromFormatType(String format) {
        switch (getFormatType(format)) {
            case FORMAT_TYPE_IMAGE:
                return R.drawable.ic_format_image;
            case FORMAT_TYPE_VIDEO:
                return R.drawable.ic_format_video;
            default:
                return R.drawable.ic_format_document;
        }
    }

    /**
     * The lower-case extension of a path or file name, "" when it has none.
     */
    public static String getFormat(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // There is no extension when there is no dot or the name ends with a dot ("file."). For
        // "a.tar.gz" only "gz" is kept.
        if (dot < 0 || dot == path.length() - 1) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * The format name the server expects for an extension: "JPEG" for jpg/jpeg, else upper case.
     */
    public static String getServerFormat(String extension) {
        String normalized = normalize(extension);
        if ("jpg".equals(normalized) || "jpeg".equals(normalized)) {
            return "JPEG";
        }
        // For example "photo.heic" gives "HEIC". Null or empty input gives "".
        return normalized.toUpperCase(Locale.US);
    }

    private static String normalize(String formatOrFileName) {
        if (formatOrFileName == null) {
            return "";
        }
        // A value with a dot is read as a file name and anything else as a format, so "pdf" and
        // "doc.pdf" both give "pdf".
        String value = formatOrFileName.contains(".") ? getFormat(formatOrFileName) : formatOrFileName;
        return value.toLowerCase(Locale.US);
    }
}
