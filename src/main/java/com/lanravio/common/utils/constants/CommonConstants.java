/*
 * Holds the mime types of documents accepted as message attachments: PDF, word-processing,
 * spreadsheet and presentation files in both older and Open XML forms, plus plain text.
 */
package com.lanravio.common.utils.constants;

public class CommonConstants {

    /**
     * Document types a user can attach to a message.
     */
    public static final String[] ALLOWED_MIME_TYPES = new String[]{
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain"
    };
}
