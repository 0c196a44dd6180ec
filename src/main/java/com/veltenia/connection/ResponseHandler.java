package com.veltenia.connection;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Default handler for the success response, you should never instantiate this class
 * all the needed methods is provided in this class to handle {@link com.veltenia.connection.UIOnResponseListener}
 *
 */
public class ResponseHandler {

    private Context context;
    Gson gson = new Gson();

    public ResponseHandler(Context context) {
        setContext(context);
    }

    public void setContext(Context context) {
        this.context = context;
    }


    /**
     * Success only when errFlag is exactly "0"; any other value runs handleErrorActions before
     * onApiError. responseClass must extend GenericResponse or the cast throws. Malformed JSON or
     * an empty body is only logged, and the listener gets no callback.
     */
    public <T> void parseApiResponseWithErrorHandling(final String apiUrl, String responseString, final UIOnResponseListener onApiResponseInterface, Class<T> responseClass) {
        ConnectionLogger.logResponse(apiUrl, responseString);
        try {
            GenericResponse response = (GenericResponse) gson.fromJson(responseString, responseClass);
            if (response == null)
                throw new JsonSyntaxException("empty body");
            if ("0".equals(response.getErrorFlag())) {
                RequestManager.hideProgressDialog();
                onApiResponseInterface.onApiResponse(apiUrl, response);
            } else {
                RequestManager.hideProgressDialog();
                handleErrorActions(response);
                onApiResponseInterface.onApiError(apiUrl, response);
            }
        } catch (JsonSyntaxException e) {
            ConnectionLogger.logError(apiUrl, e);
        } finally {
            // Also runs after a parse failure, so a malformed body never leaves the dialog
            // showing.
            RequestManager.hideProgressDialog();
        }
    }

    /**
     * No errFlag check here: every parsed body, errors included, goes to onApiResponse.
     */
    public <T> void parseApiResponse(final String apiUrl, String responseString, final UIOnResponseListener onApiResponseInterface, Class<T> responseClass) {
        ConnectionLogger.logResponse(apiUrl, responseString);
        try {
            GenericResponse response = (GenericResponse) gson.fromJson(responseString, responseClass);
            RequestManager.hideProgressDialog();
            onApiResponseInterface.onApiResponse(apiUrl, response);
        } catch (JsonSyntaxException e) {
            ConnectionLogger.logError(apiUrl, e);
        } finally {
            RequestManager.hideProgressDialog();
        }
    }

    /**
     * errNum "7" and "83" show a non-cancelable dialog that broadcasts LOGGED_OUT when closed.
     * "160" and "183" show nothing and rely on onApiError alone. Any other value shows errMsg.
     */
    private void handleErrorActions(GenericResponse response) {
        switch (response.getErrorNumber()) {
            case "7":
            case "83":
                DialogInterface.OnClickListener onCloseListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Receivers must register the exact action
                        // "com.veltenia.connection.LOGGED_OUT".
                        Intent logoutIntent = new Intent("com.veltenia.connection" + ".LOGGED_OUT");
                        // Sent to this app only, so a receiver declared in the manifest gets it
                        // (Android 8 and later drop implicit broadcasts to those).
                        logoutIntent.setPackage(context.getPackageName());
                        context.sendBroadcast(logoutIntent);
                    }
                };
                Utility.showErrorDialog(context, response.getErrorMessage(), false, onCloseListener);
                break;
            case "160":
            case "183":
                break;
            default:
                Utility.showErrorDialog(context, response.getErrorMessage());
                break;
        }

    }
}
