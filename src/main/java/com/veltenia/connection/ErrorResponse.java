/*
 * Volley error listener that logs the failure, hides the shared progress dialog and shows a
 * server-error dialog only for HTTP 500. RequestManager swaps the context on each getInstance
 * call, so the dialog appears on the latest screen.
 */
package com.veltenia.connection;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Default response error handler
 *
 */
public class ErrorResponse implements Response.ErrorListener {
    private Context context;

    public ErrorResponse(Context context) {
        setContext(context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ConnectionLogger.logError(null, error);
        RequestManager.hideProgressDialog();

        // Timeouts and lost connections carry no network response, so they are only logged.
        if (error.networkResponse != null) {
            if (error.networkResponse.statusCode == 500) {
                Utility.showErrorDialog(context, context.getString(R.string.server_error));
            }
        }
    }
}
