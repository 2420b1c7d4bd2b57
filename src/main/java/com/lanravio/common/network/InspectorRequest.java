/*
 * Adapts an Apache HttpRequestBase to the request view Stetho's network inspector reads. Each
 * answer is taken from the live request object when asked, so the URL and headers are those it
 * holds at that moment. The requestId pairs it with a response reported under the same id.
 */
package com.lanravio.common.network;

import com.facebook.stetho.inspector.network.NetworkEventReporter;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;

/**
 * Describes an outgoing request to Stetho's network inspector.
 */
public class InspectorRequest implements NetworkEventReporter.InspectorRequest {

    private final HttpRequestBase request;
    private final String requestId;

    public InspectorRequest(HttpRequestBase request, String requestId) {
        this.request = request;
        this.requestId = requestId;
    }

    @Override
    public Integer friendlyNameExtra() {
        return null;
    }

    @Override
    public String url() {
        return request.getURI().toString();
    }

    @Override
    public String method() {
        return request.getMethod();
    }

    /**
     * Only repeatable entities are read, so the body is still there to be sent.
     */
    @Override
    public byte[] body() throws IOException {
        // Only entity-enclosing requests such as POST and PUT can carry a body; any other method,
        // a missing entity or a non-repeatable one is reported as null.
        if (request instanceof HttpEntityEnclosingRequestBase) {
            HttpEntity entity = ((HttpEntityEnclosingRequestBase) request).getEntity();
            if (entity != null && entity.isRepeatable()) {
                // toByteArray reads the whole entity into memory, so a large upload is copied once
                // more for the inspector.
                return EntityUtils.toByteArray(entity);
            }
        }
        return null;
    }

    @Override
    public String id() {
        return requestId;
    }

    @Override
    public String friendlyName() {
        return null;
    }

    @Override
    public int headerCount() {
        // getAllHeaders is called again for each index, so the index must be below the count taken
        // from the same unchanged request, or the array access throws.
        return request.getAllHeaders().length;
    }

    @Override
    public String headerName(int index) {
        return request.getAllHeaders()[index].getName();
    }

    @Override
    public String headerValue(int index) {
        return request.getAllHeaders()[index].getValue();
    }

    @Override
    public String firstHeaderValue(String name) {
        // Gives the first of repeated headers, or null when the header is absent.
        Header header = request.getFirstHeader(name);
        return header != null ? header.getValue() : null;
    }
}
