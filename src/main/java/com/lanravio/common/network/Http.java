package com.lanravio.common.network;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

/**
 * Builds the one HTTP client the web services share and adds the headers every request carries.
 */
public class Http {

    private static final String AUTHORIZATION = "Authorization";
    private static final String ACCEPT = "Accept";
    private static final String APPLICATION_JSON = "application/json";

    /**
     * Holds the shared client; it is built on first use.
     */
    public static class HttpClientHolder {
        private final int timeout;
        private final boolean followRedirects;
        private HttpClient client;

        HttpClientHolder(int timeout, boolean followRedirects) {
            this.timeout = timeout;
            this.followRedirects = followRedirects;
        }

        /**
         * Synchronized so two threads on first use build only one client.
         */
        public synchronized HttpClient get() {
            if (client == null) {
                // The same timeout applies separately to connecting, waiting for a pooled
                // connection and each read: 15000 gives 15 s for each step, not 15 s in total.
                RequestConfig config = RequestConfig.custom()
                        .setConnectTimeout(timeout)
                        .setConnectionRequestTimeout(timeout)
                        .setSocketTimeout(timeout)
                        .setRedirectsEnabled(followRedirects)
                        .build();
                client = HttpClientBuilder.create()
                        .setDefaultRequestConfig(config)
                        .setMaxConnPerRoute(10)
                        .setMaxConnTotal(20)
                        .build();
            }
            return client;
        }
    }

    /**
     * @param timeout connect and read timeout in milliseconds
     * @param followRedirects whether redirects are followed
     */
    public static HttpClientHolder buildHttpClient(int timeout, boolean followRedirects) {
        // Each call makes a new holder; only requests using the same holder share its client.
        return new HttpClientHolder(timeout, followRedirects);
    }

    /**
     * Asks for JSON and, when a token is known, sends it as a bearer token.
     */
    public static void addCommonHeaders(HttpRequestBase request, String authorizationToken) {
        // setHeader replaces any earlier value, so a second call does not duplicate headers.
        request.setHeader(ACCEPT, APPLICATION_JSON);
        if (authorizationToken != null) {
            // A null token sends no Authorization header.
            request.setHeader(AUTHORIZATION, "Bearer " + authorizationToken);
        }
    }
}
