/*
 * Adapts an Apache HttpResponse, together with the request that produced it, to the response view
 * Stetho's network inspector reads. The URL comes from the request, and the status and headers
 * from the response. The connection details are fixed values.
 */
package com.lanravio.common.network;

import com.facebook.stetho.inspector.network.NetworkEventReporter;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

/**
 * Describes a received response to Stetho's network inspector.
 */
public class InspectorResponse implements NetworkEventReporter.InspectorResponse {

    private final HttpRequestBase request;
    private final HttpResponse response;
    private final String requestId;

    public InspectorResponse(HttpRequestBase request, HttpResponse response, String requestId) {
        this.request = request;
        this.response = response;
        this.requestId = requestId;
    }

    @Override
    public String url() {
        return request.getURI().toString();
    }

    /**
     * Connection reuse, connection id and disk cache are not tracked, so every response reports
     * false, 0 and false.
     */
    @Override
    public boolean connectionReused() {
        return false;
    }

    @Override
    public int connectionId() {
        return 0;
    }

    @Override
    public boolean fromDiskCache() {
        return false;
    }

    @Override
    public String requestId() {
        return requestId;
    }

    @Override
    public int statusCode() {
        // Status code and reason both come from the status line, such as 404 and "Not Found".
        return response.getStatusLine().getStatusCode();
    }

    @Override
    public String reasonPhrase() {
        return response.getStatusLine().getReasonPhrase();
    }

    @Override
    public int headerCount() {
        return response.getAllHeaders().length;
    }

    @Override
    public String headerName(int index) {
        // The index must be below headerCount for this response; getAllHeaders is read again on
        // each call.
        return response.getAllHeaders()[index].getName();
    }

    @Override
    public String headerValue(int index) {
        return response.getAllHeaders()[index].getValue();
    }

    @Override
    public String firstHeaderValue(String name) {
        Header header = response.getFirstHeader(name);
        // null when the response has no such header.
        return header != null ? header.getValue() : null;
    }
}
