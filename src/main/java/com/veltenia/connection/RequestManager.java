package com.veltenia.connection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * Base class for performing All request operations
 *
 */
public class RequestManager {
    /**
     * Process-wide instance. The static dialog is shared by every caller and belongs to the
     * Activity last passed to getInstance.
     */
    private static RequestManager requestManager;
    private static ProgressDialog progressDialog;

    private RequestQueue queue;
    private ErrorResponse errorResponse;
    private ResponseHandler responseHandler;
    private RetryPolicy retryPolicy;

    /**
     * Performs initialization for the response error handler, response event handler, and the retry policy
     */
    private RequestManager(Context context) {
        // The queue holds the application context. Both handlers hold the context passed in, and
        // it is replaced on each getInstance call.
        queue = Volley.newRequestQueue(context.getApplicationContext());
        this.errorResponse = new ErrorResponse(context);
        this.responseHandler = new ResponseHandler(context);
        // The first attempt times out after 30000 ms. With Volley's defaults (one retry,
        // multiplier 1) the retry waits 60000 ms, so an unreachable server takes about 90 s to
        // fail.
        this.retryPolicy = new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    private RequestManager() {
        // prevent instantiating this class
    }

    /**
     * Only the first call builds the queue. All queued requests share the handlers, so a later
     * call also moves requests already in flight to the new context.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (requestManager == null) {
            requestManager = new RequestManager(context);
        } else {
            requestManager.errorResponse.setContext(context);
            requestManager.responseHandler.setContext(context);
        }

        // The old dialog is dismissed before it is replaced so it cannot stay on screen with no
        // reference left to hide it. With a non-Activity context no dialog is kept, since the
        // previous one may belong to a destroyed window.
        if (progressDialog != null) {
            hideProgressDialog();
        }

        progressDialog = context instanceof Activity ? Utility.getProcessDialog((Activity) context) : null;

        return requestManager;
    }

    /**
     * Shows progress dialog with default message
     *
     * @param msg        String the message to be shown on the progress dialog
     * @param cancelfalg Boolean flag indicates if the dialog can be canceled or not
     */
    public static void showCustomProgressDialog(String msg, boolean cancelfalg) {
        // Shows nothing unless the last getInstance call had an Activity.
        if (progressDialog == null)
            return;
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelfalg);
        showProgressDialog();
    }

    public static void showProgressDialog() {
        // no dialog exists when the manager was obtained with a non-activity context
        if (progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Hides the progress dialog
     */
    public static void hideProgressDialog() {
        // Safe to call repeatedly. A response hides it twice: once in the handler body and once in
        // its finally block.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Post request to be called from UI thread only
     *
     * @param apiUrl                 String The api url to perform the request
     * @param param                  Map<String,String> The posted params of the post request
     * @param onApiResponseInterface The handler for the network responses
     * @param responseClass          Class<T> The class for the response to be parsed with
     * @param <T>                    Class extends GenericResponse class to parse network responses into
     */
    public <T> void performPOSTRequest(String apiUrl, Map<String, String> param, Map<String, String> headers, UIOnResponseListener onApiResponseInterface, Class<T> responseClass) {
        performPOSTRequest(apiUrl, param, headers, onApiResponseInterface, responseClass, true);
    }

    /**
     * Post request to be called from UI thread only
     *
     * @param apiUrl                 String The api url to perform the request
     * @param param                  Map<String,String> The posted params of the post request
     * @param onApiResponseInterface The handler for the network responses
     * @param responseClass          Class<T> The class for the response to be parsed with
     * @param showProgressDialog     boolean trigger flag for showing the progress dialog
     * @param <T>                    Class extends GenericResponse class to parse network responses into
     */
    public <T> void performPOSTRequest(String apiUrl, Map<String, String> param, Map<String, String> headers, UIOnResponseListener onApiResponseInterface, Class<T> responseClass, boolean showProgressDialog) {
        performPOSTRequest(apiUrl, param, headers, onApiResponseInterface, responseClass, showProgressDialog, true);
    }

    /**
     * Post request to be called from UI thread only
     *
     * @param apiUrl                 String The api url to perform the request
     * @param param                  Map<String,String> The posted params of the post request
     * @param onApiResponseInterface The handler for the network responses
     * @param responseClass          Class<T> The class for the response to be parsed with
     * @param showProgressDialog     boolean trigger flag for showing the progress dialog
     * @param <T>                    Class extends GenericResponse class to parse network responses into
     * @param parsResponse           boolean flag that indicates whether to parse the response or not
     */
    public <T> void performPOSTRequest(String apiUrl, Map<String, String> param, Map<String, String> headers, UIOnResponseListener onApiResponseInterface, Class<T> responseClass, boolean showProgressDialog, boolean parsResponse) {
        // The dialog is shown before the request is queued, so this must run on the UI thread.
        // ResponseHandler or ErrorResponse hides it when the request finishes.
        if (showProgressDialog)
            showProgressDialog();

        Request apiRequest = new DefaultRequest(Request.Method.POST, apiUrl, param, headers, responseHandler, onApiResponseInterface, errorResponse, responseClass, parsResponse);
        apiRequest.setRetryPolicy(retryPolicy);
        queue.add(apiRequest);

    }

    /**
     * Get request to be called from UI thread only
     *
     * @param apiUrl                 String The api url to perform the request
     * @param param                  Map<String,String> The posted params of the post request
     * @param onApiResponseInterface The handler for the network responses
     * @param responseClass          Class<T> The class for the response to be parsed with
     * @param showProgressDialog     boolean trigger flag for showing the progress dialog
     * @param cacheEnabled           boolean trigger flag for allowing caching the response
     * @param <T>                    Class extends GenericResponse class to parse network responses into
     * @param parsResponse           boolean flag that indicates whether to parse the response or not
     */
    public <T> void performGETRequest(String apiUrl, Map<String, String> param, Map<String, String> headers, UIOnResponseListener onApiResponseInterface, Class<T> responseClass, boolean showProgressDialog, boolean cacheEnabled, boolean parsResponse) {
        if (showProgressDialog) {
            showProgressDialog();
        }
        Request apiRequest = new DefaultRequest(Request.Method.GET, apiUrl, param, headers, responseHandler, onApiResponseInterface, errorResponse, responseClass, parsResponse);
        apiRequest.setRetryPolicy(retryPolicy);
        apiRequest.setShouldCache(cacheEnabled);
        queue.add(apiRequest);
    }

    /**
     * Used to cancel all the requests that match the given url
     *
     * @param url String the url of the requests to be canceled
     */
    public void cancelAllRequestsByUrl(String url) {
        // Exact string match, so a URL that differs in query string or trailing slash is not
        // cancelled. Volley delivers no callback for a cancelled request, so any dialog shown for
        // it stays until the caller hides it.
        RequestQueue.RequestFilter filter = new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                if (request.getUrl().equals(url))
                    return true;
                else
                    return false;
            }
        };
        queue.cancelAll(filter);
    }
}
