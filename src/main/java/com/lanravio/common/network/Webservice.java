/*
 * Base class for JSON calls to a REST backend. The public get, post, put, patch and delete methods
 * build a full URL from a lazily chosen base endpoint, attach a JSON body and the stored
 * authorization token, and hand the request to executeRequest. executeRequest sends it on one
 * static HTTP client shared by every instance and logs it, with payloads logged only while the
 * Stetho reporter is enabled. It then maps the status code either to a result of type T or to a
 * thrown LanraVioNetworkException. Successful bodies go to the subclass's parseJsonFromServer, or
 * to parseJsonArrayFromServer for arrays. Endpoints and token live in static fields that are
 * loaded from shared preferences on first use and reset by clearSessionSettings, which a 401
 * response triggers.
 */
package com.lanravio.common.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.stetho.inspector.network.NetworkEventReporter;
import com.facebook.stetho.inspector.network.NetworkEventReporterImpl;
import com.lanravio.common.LanraVioApp;
import com.lanravio.common.R;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpMessage;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpDelete;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPatch;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;
import cz.msebera.android.httpclient.util.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Webservice<T> {
    /**
     * Deepest recursion largeLog allows. Depth starts at 0, so one message yields at most six
     * 4000-character chunks (24000 characters).
     */
    private static final int MAX_LOG_DEPTH = 5;
    private static final int MAX_LOG_MESSAGE_LENGTH = 4000;
    private static final String APPLICATION_JSON_CHARSET = "application/json;charset=utf-8";
    private static final String CONTENT_TYPE = "Content-Type";

    protected static final String PROD_AUTH_ENDPOINT          = "https://app-prod.daycare-app.example/auth/v1";
    protected static final String STAGING_AUTH_ENDPOINT       = "https://app-staging.daycare-app.example/auth/v1";

    protected static final String PROD_API_ENDPOINT          = "https://app-prod.daycare-app.example/api/v1";
    protected static final String STAGING_API_ENDPOINT       = "https://app-staging.daycare-app.example/api/v1";

    protected static final String PROD_API_ENDPOINT_V2          = "https://app-prod.daycare-app.example/api/v2";
    protected static final String STAGING_API_ENDPOINT_V2       = "https://app-staging.daycare-app.example/api/v2";


    protected static final String PROD_CHANGE_PASS_ENDPOINT        = "https://app-prod.daycare-app.example";
    protected static final String STAGING_CHANGE_PASS_ENDPOINT      = "https://app-staging.daycare-app.example";

    protected static final String PREFERENCES_FILE = "preferences";
    protected static final String AUTHORIZATION_TOKEN = "authorizationToken";
    protected static final String ENVIRONMENT = "environmnent";

    /**
     * A 401 whose body contains this text is handled in executeRequest without clearing the
     * session.
     */
    private static final String LOGIN_ERROR_PAYLOAD_MESSAGE = "Invalid username or password";

    /**
     * Reporting service.
     */
    private final NetworkEventReporter mEventReporter;

    /**
     * Static, so one client serves every instance and subclass for the life of the process.
     */
    private static final Http.HttpClientHolder httpClientHolder = Http.buildHttpClient(60 * 1000, true);

    /**
     * Cached base URLs and token, shared by all subclasses. Null means not yet loaded;
     * clearSessionSettings sets them back to null so the next call reloads them from preferences.
     */
    protected static String apiEndpoint;
    protected static String apiEndpointV2;
    protected static String authEndpoint;
    protected static String changePasswordEndpoint;
    protected static String authorizationToken;


    public Webservice() {
        // Stetho's shared reporter. executeRequest gets request ids from it and, when it is
        // enabled, sends it request and response events.
        mEventReporter = NetworkEventReporterImpl.get();
    }

    /**
     * Reads the preferences file only while the cached token is null, so when no token is stored
     * the lookup repeats on every request.
     */
    private static void initAuthorizationTokenIfNeeded() {
        if (authorizationToken == null) {
            final SharedPreferences pref = LanraVioApp.getApp().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
            authorizationToken = pref.getString(AUTHORIZATION_TOKEN, null);
        }
    }

    /**
     * Picks the base URLs once and caches them. The check looks at apiEndpoint and authEndpoint,
     * which every branch sets together. Example: with server set to S, apiEndpoint becomes
     * S/api/v1, apiEndpointV2 S/api/v2, authEndpoint S/auth/v1 and changePasswordEndpoint S.
     */
    protected static synchronized void initEndPointsIfNeeded() {
        if (apiEndpoint == null || authEndpoint == null) {
            final SharedPreferences pref = LanraVioApp.getApp().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
            // An absent ENVIRONMENT flag reads as false, which selects the staging URLs; true
            // selects production.
            boolean environment = pref.getBoolean(ENVIRONMENT, false);
            // A "server" base URL in the settings file replaces the host of all the endpoints.
            String server = LanraVioApp.getApp().getSharedPreferences(LanraVioApp.SETTINGS, Context.MODE_PRIVATE).getString("server", null);

            if (server != null) {
                apiEndpoint = server + "/api/v1";
                apiEndpointV2 = server + "/api/v2";
                authEndpoint = server + "/auth/v1";
                changePasswordEndpoint = server;
            } else if (!environment) {
                apiEndpoint = STAGING_API_ENDPOINT;
                apiEndpointV2 = STAGING_API_ENDPOINT_V2;
                authEndpoint = STAGING_AUTH_ENDPOINT;
                changePasswordEndpoint = STAGING_CHANGE_PASS_ENDPOINT;
            } else {
                apiEndpoint = PROD_API_ENDPOINT;
                apiEndpointV2 = PROD_API_ENDPOINT_V2;
                authEndpoint = PROD_AUTH_ENDPOINT;
                changePasswordEndpoint = PROD_CHANGE_PASS_ENDPOINT;

            }
        }
    }


    /**
     * Reads the flag from preferences on each call rather than using the cached endpoints. It
     * therefore ignores any server override and reports staging when the flag is missing.
     */
    public static boolean isStaging() {
        return !LanraVioApp.getApp().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).getBoolean(ENVIRONMENT, false);
    }

    /**
     * Logs the user out. It broadcasts an unauthorized action chosen by package name, drops the
     * cached token and endpoints, and clears the whole preferences file. Clearing also removes the
     * ENVIRONMENT flag, so the next initEndPointsIfNeeded falls back to staging unless the
     * separate settings file, which is not cleared here, holds a server override.
     */
    public static void clearSessionSettings() {
        if (LanraVioApp.getApp().getPackageName().equals("com.lanravio.teacherapp")) {
            sendIntent("unauthorized_action_teacher");
        } else {
            sendIntent("unauthorized_action_carer");
        }
        authorizationToken = null;
        apiEndpoint = null;
        apiEndpointV2 = null;
        authEndpoint = null;
        // commit writes synchronously, so the stored token is gone from disk before the method
        // returns.
        LanraVioApp.getApp().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Runs the lazy token load first, so a token saved by an earlier session counts as present.
     */
    public static boolean isAuthorizationTokenInitialized() {
        initAuthorizationTokenIfNeeded();
        return authorizationToken != null;
    }

    /**
     * Splits long text into consecutive Log.d entries of 4000 characters by recursion. Example:
     * 9000 characters at depth 0 logs 4000, then 4000 at depth 1, then the last 1000 at depth 2.
     * Text longer than six chunks is cut off after a "max log depth reached" error.
     */
    public static void largeLog(String tag, String content, int depth) {
        if (content.length() > MAX_LOG_MESSAGE_LENGTH) {
            Log.d(tag, content.substring(0, MAX_LOG_MESSAGE_LENGTH));
            if (depth >= MAX_LOG_DEPTH) {
                Log.e(tag, "max log depth reached");
                return;
            }
            largeLog(tag, content.substring(MAX_LOG_MESSAGE_LENGTH), depth + 1);
        } else {
            Log.d(tag, content);
        }
    }

    /**
     * The intent carries only the action, so any receiver registered for that action gets it.
     */
    private static void sendIntent(String action) {
        LanraVioApp.getApp().sendBroadcast(new Intent(action));
    }

    /**
     * The V2 variants differ only in using apiEndpointV2 as the base.
     */
    public T postObjectsV2(String url, JSONObject params) throws CommonKindieException {
        initEndPointsIfNeeded();
        return postObjects(url, params, apiEndpointV2);
    }


    public T postObjects(String url, JSONObject params) throws CommonKindieException {
        initEndPointsIfNeeded();
        return postObjects(url, params, apiEndpoint);
    }

    /**
     * The endpoint is joined with a single "/", so url should not start with one. Every failure,
     * including a thrown LanraVioNetworkException, is wrapped in CommonKindieException.
     */
    public T postObjects(String url, JSONObject params, String apiEndPoint) throws CommonKindieException {
        try {
            // Example: base E and url "children/3" give "E/children/3".
            url = apiEndPoint + "/" + url;

            HttpEntityEnclosingRequestBase post = new HttpPost();
            if (params != null) {
                // The body is the JSON text encoded as UTF-8, matching the charset in the
                // Content-Type header. With null params the POST goes out with no body and no
                // Content-Type.
                StringEntity stringEntity = new StringEntity(params.toString(), Consts.UTF_8);
                post.setEntity(stringEntity);
                post.setHeader(CONTENT_TYPE, APPLICATION_JSON_CHARSET);
            }

            // The token must be loaded before addCommonHeaders, which receives it directly; it
            // receives null when none is stored.
            initAuthorizationTokenIfNeeded();
            Http.addCommonHeaders(post, authorizationToken);
            post.setURI(new URI(url));
            // URI syntax errors, I/O errors and any LanraVioNetworkException from the status
            // mapping all land in the catch below.
            return executeRequest(post);
        } catch (Exception e) {
            throw new CommonKindieException(e);
        }
    }


    public T postArray(String url, JSONArray params) throws CommonKindieException {
        initEndPointsIfNeeded();
        return postArray(url, params, apiEndpoint);
    }

    /**
     * Same flow as postObjects, except that the body is a JSON array.
     */
    public T postArray(String url, JSONArray params, String apiEndPoint) throws CommonKindieException {
        try {
            url = apiEndPoint + "/" + url;

            HttpEntityEnclosingRequestBase post = new HttpPost();
            if (params != null) {
                StringEntity stringEntity = new StringEntity(params.toString(), Consts.UTF_8);
                post.setEntity(stringEntity);
                post.setHeader(CONTENT_TYPE, APPLICATION_JSON_CHARSET);
            }

            initAuthorizationTokenIfNeeded();
            Http.addCommonHeaders(post, authorizationToken);
            post.setURI(new URI(url));
            return executeRequest(post);
        } catch (Exception e) {
            throw new CommonKindieException(e);
        }
    }


    public T putObjects(String url, JSONObject params) throws CommonKindieException {
        initEndPointsIfNeeded();
        return putObjects(url, params, apiEndpoint);
    }

    public T putObjectsV2(String url, JSONObject params) throws CommonKindieException {
        initEndPointsIfNeeded();
        return putObjects(url, params, apiEndpointV2);
    }


    /**
     * PUT counterpart of postObjects, with the same URL joining, optional body and wrapping of
     * errors.
     */
    public T putObjects(String url, JSONObject params, String apiEndpoint) throws CommonKindieException {
        try {
            url = apiEndpoint + "/" + url;

            HttpEntityEnclosingRequestBase put = new HttpPut();
            if (params != null) {
                StringEntity stringEntity = new StringEntity(params.toString(), Consts.UTF_8);
                put.setEntity(stringEntity);
                put.setHeader(CONTENT_TYPE, APPLICATION_JSON_CHARSET);
            }

            initAuthorizationTokenIfNeeded();
            Http.addCommonHeaders(put, authorizationToken);
            put.setURI(new URI(url));
            return executeRequest(put);
        } catch (Exception e) {
            throw new CommonKindieException(e);
        }
    }

    public T patchObjects(String url, JSONObject params) throws CommonKindieException {
        initEndPointsIfNeeded();
        return patchObjects(url, params, apiEndpoint);
    }

    public T patchObjectsV2(String url, JSONObject params) throws CommonKindieException {
        initEndPointsIfNeeded();
        return patchObjects(url, params, apiEndpointV2);
    }

    /**
     * Here apiEndpoint is the complete target URL, not a base. params is required: a null value
     * makes params.toString() throw, and that arrives wrapped in CommonKindieException.
     * Content-Type is set after the common headers, and setHeader replaces any header of the same
     * name.
     */
    public T patchObjects(JSONObject params, String apiEndpoint) throws CommonKindieException {
        try {
            HttpEntityEnclosingRequestBase put = new HttpPatch();
            StringEntity stringEntity = new StringEntity(params.toString(), Consts.UTF_8);
            put.setEntity(stringEntity);

            initAuthorizationTokenIfNeeded();
            Http.addCommonHeaders(put, authorizationToken);
            put.setHeader(CONTENT_TYPE, APPLICATION_JSON_CHARSET);
            put.setURI(new URI(apiEndpoint));
            return executeRequest(put);
        } catch (Exception e) {
            throw new CommonKindieException(e);
        }
    }

    /**
     * Joins base and path first, then hands the full URL to the two-argument patchObjects.
     */
    public T patchObjects(String url, JSONObject params, String apiEndPoint) throws CommonKindieException {
        url = apiEndPoint + "/" + url;
        return patchObjects(params, url);
    }

    /**
     * Takes an absolute URL, so it neither loads nor uses the cached endpoints.
     */
    public T deleteObjectsAtUrl(String url) throws CommonKindieException {
        try {
            HttpRequestBase delete = new HttpDelete();

            initAuthorizationTokenIfNeeded();
            Http.addCommonHeaders(delete, authorizationToken);
            delete.setURI(new URI(url));
            return executeRequest(delete);
        } catch (Exception e) {
            throw new CommonKindieException(e);
        }

    }


    public T deleteObjectsV2(String url) throws CommonKindieException {
        initEndPointsIfNeeded();
        return deleteObjects(url, apiEndpointV2);
    }

    public T deleteObjects(String url) throws CommonKindieException {
        initEndPointsIfNeeded();
        return deleteObjects(url, apiEndpoint);
    }

    /**
     * DELETE to base plus path; no body is attached.
     */
    public T deleteObjects(String url, String apiEndpoint) throws CommonKindieException {
        try {
            url = apiEndpoint + "/" + url;

            HttpRequestBase delete = new HttpDelete();

            initAuthorizationTokenIfNeeded();
            Http.addCommonHeaders(delete, authorizationToken);
            delete.setURI(new URI(url));
            return executeRequest(delete);
        } catch (Exception e) {
            throw new CommonKindieException(e);
        }

    }

    public T getObjectsV2(String url) throws CommonKindieException {
        initEndPointsIfNeeded();
        return getObjects(url, apiEndpointV2);
    }

    /**
     * Calls the varargs overload with no query parameters, so no "?" is appended.
     */
    public T getObjects(String url) throws CommonKindieException {
        initEndPointsIfNeeded();
        return getObjects(url, apiEndpoint);
    }

    /**
     * params holds alternating names and values and must have an even length, since each even
     * index reads the next slot as its value. Example: ("page", "2", "size", "10") appends
     * "?page=2&size=10", with names and values URL-encoded as UTF-8.
     */
    public T getObjects(String url, String apiEndpoint, String... params) throws CommonKindieException {
        url = apiEndpoint + "/" + url;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        if (params != null && params.length > 0) {
            url += "?";
            for (int i = 0; i < params.length; i++) {
                if (i % 2 == 0) {
                    BasicNameValuePair pair = new BasicNameValuePair(params[i + 0], params[i + 1]);
                    nameValuePairs.add(pair);
                }
            }
        }
        url += URLEncodedUtils.format(nameValuePairs, Consts.UTF_8);
        return getObjectsFromUrl(url);
    }

    /**
     * Sends a GET to an absolute URL, which may already carry a query string.
     */
    public T getObjectsFromUrl(String url) throws CommonKindieException {
        try {
            HttpRequestBase get = new HttpGet();

            initAuthorizationTokenIfNeeded();
            Http.addCommonHeaders(get, authorizationToken);
            get.setURI(new URI(url));
            return executeRequest(get);
        } catch (Exception e) {
            throw new CommonKindieException(e);
        }
    }

    /**
     * Subclasses turn a JSON object body into T. A JSONException thrown here makes responseOk
     * retry the body as an array.
     */
    public abstract T parseJsonFromServer(JSONObject response) throws JSONException;

    /**
     * Array bodies yield null unless a subclass overrides this.
     */
    public T parseJsonArrayFromServer(JSONArray response) throws JSONException {
        return null;
    }

    /**
     * Tries the body as a JSON object first, then as an array. Empty bodies, bodies that are
     * neither, and any other exception raised while parsing give null rather than an error, so
     * callers must expect null on success codes.
     */
    protected T responseOk(HttpResponse httpResponse) throws IOException {
        HttpEntity entity = httpResponse.getEntity();
        // The body can be read here even though executeRequest already read it, because
        // getResponsePayload swapped in a StringEntity.
        String responseBody = EntityUtils.toString(entity, Consts.UTF_8);
        if (responseBody != null && responseBody.length() > 0) {
            try {
                JSONObject response = new JSONObject(responseBody);
                return parseJsonFromServer(response);
            } catch (JSONException e1) {
                e1.printStackTrace();
                JSONArray arrayResponse;
                try {
                    arrayResponse = new JSONArray(responseBody);
                    return parseJsonArrayFromServer(arrayResponse);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    return null;
                }
            } catch (Exception e) {
                Log.e(Webservice.class.getName(), e.getMessage(), e);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 204 carries no body, so the result is always null.
     */
    protected T responseNoContent(HttpResponse httpResponse) {
        return null;
    }

    /**
     * 201 bodies are parsed exactly like 200 bodies.
     */
    protected T responseCreated(HttpResponse httpResponse) throws IOException {
        return responseOk(httpResponse);
    }

    /**
     * 400, 404 and 409 read the body's "error" field with customStatus true; 401 and 403 read it
     * with customStatus false; 415 uses only the reason phrase.
     */
    protected void responseBadRequest(HttpResponse httpResponse) throws IOException {
        connectionError(httpResponse, true, true);
    }

    /**
     * The authentication token is no longer valid.
     */
    protected void responseUnauthorized(HttpResponse httpResponse) throws IOException {
        // The session is cleared before the throw, so the token and endpoints are already reset
        // when the caller sees the exception.
        clearSessionSettings();
        connectionError(httpResponse, true, false);
    }

    protected void responseForbidden(HttpResponse httpResponse) throws IOException {
        connectionError(httpResponse, true, false);
    }

    protected void responseNotFound(HttpResponse httpResponse) throws IOException {
        connectionError(httpResponse, true, true);
    }

    protected void responseConflict(HttpResponse httpResponse) throws IOException {
        connectionError(httpResponse, true, true);
    }

    protected void responseUnsupportedMediaType(HttpResponse response) throws IOException {
        connectionError(response, false, false);
    }

    protected void responseServiceUnavailable(HttpResponse response) throws IOException {
        // Throws with the localized Service_Not_Available string and customStatus true, without
        // reading the body.
        throw new LanraVioNetworkException(
                503, LanraVioApp.getApp().getString(R.string.Service_Not_Available), true);
    }

    /**
     * Expects a body with a string "error" and an array "errors". If either is missing, or the
     * body is not a JSON object, the exception falls back to the reason phrase with customStatus
     * false. The method always throws; an IOException while reading the body propagates instead.
     */
    protected void responseUnprocessableEntity(HttpResponse httpResponse) throws IOException {
        LanraVioNetworkException lanraVioNetworkException;
        try {
            // No charset is passed here; the StringEntity set by executeRequest carries UTF-8 in
            // its content type, and EntityUtils uses that.
            JSONObject error = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
            String message = error.getString("error");
            JSONArray subErrors = error.getJSONArray("errors");
            lanraVioNetworkException = new LanraVioNetworkException(
                    httpResponse.getStatusLine().getStatusCode(), message, true, subErrors);
            Log.e(Webservice.class.getName(), httpResponse.getStatusLine().getStatusCode() + " "
                    + httpResponse.getStatusLine().getReasonPhrase(), lanraVioNetworkException);
        } catch (JSONException e) {
            Log.e(Webservice.class.getName(), "unable to parse error", e);
            lanraVioNetworkException = new LanraVioNetworkException(
                    httpResponse.getStatusLine().getStatusCode(), httpResponse.getStatusLine().getReasonPhrase(), false);
            Log.e(Webservice.class.getName(), httpResponse.getStatusLine().getStatusCode() + " "
                    + httpResponse.getStatusLine().getReasonPhrase(), lanraVioNetworkException);
        }
        throw lanraVioNetworkException;

    }

    /**
     * Order matters in this method. The request body is read and replaced before execute so it can
     * still be sent, and the response body is read and replaced before dispatch so the handlers
     * can read it again. 200 and 201 return the parsed body; 204 and any unmatched code, such as
     * 202 or a 3xx, return null; the error codes throw.
     */
    protected T executeRequest(HttpRequestBase request) throws IOException {
        HttpClient client = httpClientHolder.get();

        // id used to match the request and response log entries
        String requestId = mEventReporter.nextRequestId();

        // prepare the log data and log the data
        if (mEventReporter.isEnabled()) {
            // prepare data for logging
            InspectorRequest inspectorRequest = new InspectorRequest(request, requestId);

            // send request event to Stetho (Chrome dev tools)
            mEventReporter.requestWillBeSent(inspectorRequest);
        }

        String requestBodyStr = getRequestPayload(request); // consumes the request content and replaces the entity

        // request header names only, so the authorization token stays out of the log
        String requestHeadersStr = getHeaderNames(request);

        // payloads carry credentials and personal data, so they are only logged while the inspector is enabled
        boolean logPayloads = mEventReporter.isEnabled();

        // Only non-empty bodies are logged. GET and DELETE never have one, since getRequestPayload
        // returns null for them.
        if (logPayloads && !TextUtils.isEmpty(requestBodyStr)) {
            largeLog(Webservice.class.getName(), "Request #" + requestId + " : " + request.getMethod() + " " + request.getURI().toString() + " , requestBody :" + requestBodyStr, 0);
        }

        // Log the request headers
        Log.d(Webservice.class.getName(), "Request #" + requestId + " : " + request.getMethod() + " " + request.getURI().toString() + " , requestHeaders : " + requestHeadersStr);


        // I/O failures here propagate to the calling method's catch.
        HttpResponse httpResponse = client.execute(request);


        // response status code
        Log.d(Webservice.class.getName(), "Response #" + requestId + " : " + request.getMethod() + " " + request.getURI().toString() + " , StatusCode : " + httpResponse.getStatusLine().getStatusCode());
        // response headers text
        String responseHeadersText = getHttpMessageHeaders(httpResponse);
        // Log the response headers
        Log.d(Webservice.class.getName(), "Response #" + requestId + " : " + request.getMethod() + " " + request.getURI().toString() + " , responseHeaders : " + responseHeadersText);

        // Must run before the status dispatch. It swaps in a repeatable StringEntity, so
        // responseOk and connectionError can read the body a second time.
        String responsePayloadStr = getResponsePayload(httpResponse);

        // placeholder text for an empty response
        if (TextUtils.isEmpty(responsePayloadStr)) {
            // The placeholder also feeds the 401 check below: an empty 401 body cannot match the
            // login message, so it clears the session.
            responsePayloadStr = "[empty response]";
        }
        if (logPayloads) {
            largeLog(Webservice.class.getName(), "Response #" + requestId + " : " + request.getMethod() + " " + request.getURI().toString() + " , responsePayload : " + responsePayloadStr, 0);
        }

        // Stetho receives only the response headers event here; the body is not forwarded.
        if (mEventReporter.isEnabled()) {
            // Notify Stetho of the received response
            mEventReporter.responseHeadersReceived(
                    new InspectorResponse(request, httpResponse, requestId));
        }

        switch (httpResponse.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                return responseOk(httpResponse);
            case HttpStatus.SC_CREATED:
                return responseCreated(httpResponse);
            case HttpStatus.SC_NO_CONTENT:
                return responseNoContent(httpResponse);
            case HttpStatus.SC_CONFLICT:
                responseConflict(httpResponse);
                break;
            case HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE:
                responseUnsupportedMediaType(httpResponse);
                break;
            case HttpStatus.SC_UNPROCESSABLE_ENTITY:
                responseUnprocessableEntity(httpResponse);
                break;
            case HttpStatus.SC_BAD_REQUEST:
                responseBadRequest(httpResponse);
                break;
            case HttpStatus.SC_UNAUTHORIZED:
                // On a match the session is kept and control breaks out to return null without
                // throwing.
                if (!responsePayloadStr.contains(LOGIN_ERROR_PAYLOAD_MESSAGE)) {
                    responseUnauthorized(httpResponse);
                }
                break;
            case HttpStatus.SC_FORBIDDEN:
                responseForbidden(httpResponse);
                break;
            case HttpStatus.SC_NOT_FOUND:
                responseNotFound(httpResponse);
                break;
            default:
                // Any other 4xx throws with the reason phrase only. Any other 5xx, 503 included
                // since it has no case of its own, throws with customStatus true.
                if (httpResponse.getStatusLine().getStatusCode() >= 400 && httpResponse.getStatusLine().getStatusCode() <= 499) {
                    connectionError(httpResponse, false, false);
                } else if (httpResponse.getStatusLine().getStatusCode() >= 500 && httpResponse.getStatusLine().getStatusCode() <= 599) {
                    throw new LanraVioNetworkException(httpResponse.getStatusLine().getStatusCode(),
                            httpResponse.getStatusLine().getReasonPhrase(), true);
                }
        }
        return null;
    }


    /**
     * Always throws. With trowError, the body's "error" field replaces the reason phrase when it
     * parses. A 503 uses the raw body as the message instead.
     */
    protected void serverError(HttpResponse httpResponse, boolean trowError,
                               boolean customStatus)
            throws LanraVioNetworkException {

        String message = httpResponse.getStatusLine().getReasonPhrase();

        if (trowError) {
            try {
                JSONObject error = new JSONObject(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
                message = error.getString("error");
            } catch (Exception e) {
                Log.e(Webservice.class.getName(), "unable to parse error", e);
            }
        }

        LanraVioNetworkException lanraVioNetworkException = null;

        Log.e(Webservice.class.getName(), httpResponse.getStatusLine().getReasonPhrase(), null);
        if (httpResponse.getStatusLine().getStatusCode() == 503) {
            try {
                lanraVioNetworkException = new LanraVioNetworkException(
                        httpResponse.getStatusLine().getStatusCode(), getResponsePayload(httpResponse), customStatus);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            lanraVioNetworkException = new LanraVioNetworkException(
                    httpResponse.getStatusLine().getStatusCode(), message, customStatus);
        }

        throw lanraVioNetworkException;

    }

    /**
     * Always throws. The message starts as the reason phrase and, with trowError, becomes the
     * body's "error" string when that parses. For 404 and 410 the whole raw body is the message
     * instead, read a second time through getResponsePayload. Example: a 409 with body
     * {"error":"Taken"} and trowError true throws with message "Taken".
     */
    protected void connectionError(HttpResponse httpResponse, boolean trowError,
                                   boolean customStatus)
            throws LanraVioNetworkException {

        String message = httpResponse.getStatusLine().getReasonPhrase();

        if (trowError) {
            try {
                JSONObject error = new JSONObject(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
                message = error.getString("error");
            } catch (Exception e) {
                Log.e(Webservice.class.getName(), "unable to parse error", e);
            }
        }

        LanraVioNetworkException lanraVioNetworkException = null;

        if (httpResponse.getStatusLine().getStatusCode() == 410) {
            try {
                lanraVioNetworkException = new LanraVioNetworkException(
                        httpResponse.getStatusLine().getStatusCode(), getResponsePayload(httpResponse), customStatus);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (httpResponse.getStatusLine().getStatusCode() == 404) {
            try {
                lanraVioNetworkException = new LanraVioNetworkException(
                        httpResponse.getStatusLine().getStatusCode(), getResponsePayload(httpResponse), customStatus);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            lanraVioNetworkException = new LanraVioNetworkException(
                    httpResponse.getStatusLine().getStatusCode(), message, customStatus);
        }


        // The exception is logged under the reason phrase before it is thrown.
        Log.e(Webservice.class.getName(), httpResponse.getStatusLine().getReasonPhrase(), lanraVioNetworkException);
        throw lanraVioNetworkException;
    }

    /**
     * Joins each header's full text with ", ", values included, unlike getHeaderNames.
     */
    protected String getHttpMessageHeaders(HttpMessage message) {
        return android.text.TextUtils.join(", ", message.getAllHeaders());
    }

    private static String getHeaderNames(HttpMessage message) {
        List<String> names = new ArrayList<>();
        for (Header header : message.getAllHeaders()) {
            names.add(header.getName());
        }
        return android.text.TextUtils.join(", ", names);
    }

    /**
     * If the request has a request entity, get its content as a string.
     * After this has been called, if the request had a request entity,
     * the entity has been replaced in the request by a StringEntity
     * with the same content.
     */
    protected String getRequestPayload(HttpRequestBase request) throws IOException {
        // GET and DELETE are not entity-enclosing, so they yield null and are left untouched.
        if (!(request instanceof HttpEntityEnclosingRequestBase)) {
            return null;
        }

        HttpEntityEnclosingRequestBase requestWithEntity =
                (HttpEntityEnclosingRequestBase) request;
        HttpEntity requestEntity = requestWithEntity.getEntity();
        if (requestEntity == null) {
            return null;
        }
        InputStream in = requestEntity.getContent();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the whole stream in 16 KB blocks until read returns -1.
        byte[] buffer = new byte[16384];
        for (; ; ) {
            int len = in.read(buffer, 0, buffer.length);
            if (len == -1) {
                break;
            }
            out.write(buffer, 0, len);
        }
        out.flush();

        final byte[] content = out.toByteArray();
        // Decoding as UTF-8 matches how the request methods encode their bodies.
        String contentString = new String(content, Consts.UTF_8);

        // The original entity's stream has been read to its end. A fresh StringEntity in its place
        // keeps the body available for client.execute, whatever kind of entity came in.
        requestWithEntity.setEntity(new StringEntity(contentString, Consts.UTF_8));
        return contentString;
    }

    /**
     * If the response has a content entity, get its content as a string.
     * <p>
     * After this has been called, the entity has been replaced in the
     * response by a StringEntity with the same content, so it can be
     * read again.
     */
    protected String getResponsePayload(HttpResponse response) throws IOException {
        HttpEntity responseEntity = response.getEntity();
        if (responseEntity == null) {
            return null;
        }

        // Reading consumes the original stream, which is why a StringEntity replaces it next.
        String contentString = EntityUtils.toString(responseEntity, Consts.UTF_8);
        HttpEntity newEntity = new StringEntity(contentString, Consts.UTF_8);
        response.setEntity(newEntity);
        return contentString;
    }

}
