package com.lanravio.common.network;

import org.json.JSONArray;

import java.io.IOException;

/**
 * An HTTP error answer from the server: the status code, the message shown to the user and, for
 * 422, the server's list of errors.
 */
public class LanraVioNetworkException extends IOException {

    /**
     * Being an IOException, this passes through methods that only declare IOException, such as
     * responseOk.
     */
    private final int statusCode;
    private final boolean customStatus;
    private final JSONArray errors;

    public LanraVioNetworkException(int statusCode, String message, boolean customStatus) {
        // errors stays null unless the four-argument constructor gets a list.
        this(statusCode, message, customStatus, null);
    }

    public LanraVioNetworkException(int statusCode, String message, boolean customStatus, JSONArray errors) {
        super(message);
        this.statusCode = statusCode;
        this.customStatus = customStatus;
        this.errors = errors;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isCustomStatus() {
        return customStatus;
    }

    public JSONArray getErrors() {
        return errors;
    }
}
