package com.lanravio.common.network;

/**
 * Wraps every failure of a request (network, HTTP status or parsing) so callers catch one type;
 * the original failure is the cause.
 */
public class CommonKindieException extends Exception {

    /**
     * Only the cause is taken; Throwable then uses the cause's toString as the message.
     */
    public CommonKindieException(Throwable cause) {
        super(cause);
    }
}
