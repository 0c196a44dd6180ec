package com.veltenia.connection;

/**
 * Interface definition for a callbacks that handles server responses, should be used in your activity
 *
 */
public interface UIOnResponseListener {

    /**
     * Called when there is a network success response from the API
     *
     * @param apiUrl   the url of the api in which the response is come from, the same as request url
     * @param response the parsed API response
     */
    void onApiResponse(String apiUrl, GenericResponse response);


    /**
     * Called when there is an error response from the API
     *
     * @param apiUrl   the url of the api in which the response is come from, the same as request url
     * @param response the parsed API response
     */
    void onApiError(String apiUrl, GenericResponse response);


}
