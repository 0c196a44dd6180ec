/*
 * Static helpers that write Android logcat entries under one shared tag: requests, responses,
 * socket traffic and socket status at debug level, failures at error level. Each call writes two
 * or three lines, one of them the time of day from getLogTime.
 */
package com.veltenia.connection;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Util class to log any request to the api, response from the api and socket connections
 *
 */
public class ConnectionLogger {

    private static final String TAG = "ConnectionLogger";

    public static void logRequest(String apiUrl, String requestParams) {
            Log.d(TAG, "Request To Api " + apiUrl);
            Log.d(TAG, "At " + getLogTime());
            Log.d(TAG, "Request Params " + requestParams);
    }

    public static void logResponse(String apiUrl, String body) {
            Log.d(TAG, "Response From Api " + apiUrl);
            Log.d(TAG, "At " + getLogTime());
            Log.d(TAG, "Response Body " + body);
    }

    public static void logError(String apiUrl, Exception e) {
            // ErrorResponse passes a null url, so the url line is skipped for Volley errors.
            if (apiUrl != null)
                Log.e(TAG, "Response From Api " + apiUrl);
            Log.e(TAG, "At " + getLogTime());
            Log.e(TAG, e.getMessage(), e);
    }

    public static void logSendSocketData(String channelName, String socketData) {
            Log.d(TAG, "Send To Socket '" + channelName + "' Data: " + socketData);
            Log.d(TAG, "At " + getLogTime());
    }

    public static void logReceivedSocketData(String channelName, String socketData) {
            Log.d(TAG, "Received From Socket '" + channelName + "' Data: " + socketData);
            Log.d(TAG, "At " + getLogTime());
    }

    public static void logSocketStatus(String socketUrl, String status) {
            Log.d(TAG, "Socket Connection On " + socketUrl);
            Log.d(TAG, "Status is " + status);
            Log.d(TAG, "At " + getLogTime());
    }

    /**
     * Formats the current time as hour, minute, second and milliseconds, such as 14:05:09.007,
     * with no date. A new formatter is built on each call because SimpleDateFormat is not
     * thread-safe and these methods can be called from socket threads.
     */
    private static String getLogTime() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        return df.format(date);
    }
}
