package com.lanravio.common.utils.exceptions;

import android.content.Context;

/**
 * Thrown when a host does not implement the listener a dialog or fragment needs.
 */
public class CastListenerException extends RuntimeException {
    public CastListenerException(Context context) {
        // The message names the host through its toString(), e.g. its class name.
        super(context + " must implement the listener");
    }
}
