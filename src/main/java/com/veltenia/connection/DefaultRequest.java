/*
 * Wraps one Volley call from construction to delivery. The constructor folds GET params into the
 * URL and logs the call. Volley then asks getParams and getHeaders when it sends the request, and
 * parseNetworkResponse decodes the raw bytes to text on its worker thread. deliverResponse then
 * hands that text to the ResponseHandler on the main thread. The type T and its Class are not used
 * here to parse anything; they only travel with the listener to the handler.
 */
package com.veltenia.connection;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * The request every call goes through: POST sends its params form-encoded, GET puts them on the
 * query string. The body is delivered as a String to the ResponseHandler, with the URL the caller
 * gave, since screens route replies by that exact string.
 */
public class DefaultRequest<T> extends Request<String> {

    private final String apiUrl;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final ResponseHandler responseHandler;
    private final UIOnResponseListener onApiResponseInterface;
    private final Class<T> responseClass;
    private final boolean parseResponse;

    public DefaultRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
                          ResponseHandler responseHandler, UIOnResponseListener onApiResponseInterface,
                          ErrorResponse errorResponse, Class<T> responseClass, boolean parseResponse) {
        // The parent needs the final URL at construction, so the query is built by a static helper
        // before any field exists; errorResponse becomes Volley's error listener.
        super(method, withQuery(method, url, params), errorResponse);
        // The bare URL is kept, not the one with the GET query, so delivery reports the address
        // without parameters appended.
        this.apiUrl = url;
        this.params = params;
        this.headers = headers;
        this.responseHandler = responseHandler;
        this.onApiResponseInterface = onApiResponseInterface;
        this.responseClass = responseClass;
        this.parseResponse = parseResponse;
        // String.valueOf logs "null" when no params map was given; every method is logged, GET
        // included.
        ConnectionLogger.logRequest(url, String.valueOf(params));
    }

    private static String withQuery(int method, String url, Map<String, String> params) {
        // Only GET with at least one param changes the URL; other methods keep it and send their
        // params as the body through getParams.
        if (method != Method.GET || params == null || params.isEmpty())
            return url;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null)
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Fields put with a null value are sent as absent.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A new map on each call filters nulls without touching the caller's map; GET gets it
        // empty because its params already went on the URL.
        Map<String, String> sent = new HashMap<>();
        if (params != null && getMethod() != Method.GET) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Both key and value must be non-null for a pair to be sent.
                if (entry.getKey() != null && entry.getValue() != null)
                    sent.put(entry.getKey(), entry.getValue());
            }
        }
        return sent;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Caller headers replace Volley's defaults as a whole rather than being merged; only a
        // null map falls back.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // The charset comes from the Content-Type header, UTF-8 when the header names none.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default instead of failing the
            // request.
            body = new String(response.data);
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Both handler methods get the same four arguments; the flag alone decides which one runs.
        if (parseResponse)
            responseHandler.parseApiResponseWithErrorHandling(apiUrl, response, onApiResponseInterface, responseClass);
        else
            responseHandler.parseApiResponse(apiUrl, response, onApiResponseInterface, responseClass);
    }
}
