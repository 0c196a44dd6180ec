/*
 * Turns a latitude/longitude pair into a short address string and hands it to an
 * OnUpdateAddressListener. getAddress starts a background task that asks the platform Geocoder for
 * one result, and onPostExecute delivers it. On failure, onPostExecute retries through getAddress
 * while the shared failure count is below three. After the third failure it resets the count and
 * sends a GET to the web geocoding service, whose reply comes back through onApiResponse. A static
 * field tracks only the latest task.
 */
package com.dallarex.customer.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.interfaces.OnUpdateAddressListener;
import com.dallarex.customer.model.Address;
import com.dallarex.customer.model.GeoCoderResponse;

import java.util.List;

public class GeoCoderTask extends AsyncTask<String, Void, String> implements UIOnResponseListener {
    /**
     * Holds the latest task; it is replaced on every getAddress call, so a newer request
     * supersedes the older one.
     */
    @SuppressLint("StaticFieldLeak")
    private static GeoCoderTask currentTask;
    Context context;
    private Geocoder geocoder;
    private List<android.location.Address> address;
    /**
     * Static, so failures add up across tasks and retries; it goes back to zero only when the web
     * fallback is triggered.
     */
    private static int errorCount;
    private String lat;
    private String lng;
    private OnUpdateAddressListener addressListener;
    /**
     * The same Address object is filled in and passed to the listener on both the Geocoder path
     * and the web path.
     */
    private Address myAddress = new Address();

    private GeoCoderTask(Context context, OnUpdateAddressListener addressListener) {
        this.context = context;
        this.addressListener = addressListener;
    }

    /**
     * Cancels any running task before starting a new one for the given coordinates; a cancelled
     * AsyncTask does not reach onPostExecute. Retries from onPostExecute come through here as
     * well, so they also replace currentTask.
     */
    public static void getAddress(Context context, OnUpdateAddressListener addressListener, String lat, String lng) {
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = new GeoCoderTask(context, addressListener);
            currentTask.execute(lat, lng);
        } else {
            currentTask = new GeoCoderTask(context, addressListener);
            currentTask.execute(lat, lng);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            lat = params[0];
            lng = params[1];
            if (lat != null && lng != null) {
                if (context != null) {
                    geocoder = new Geocoder(context);
                }
                if (geocoder != null) {
                    address = geocoder.getFromLocation(Double.parseDouble(params[0]), Double.parseDouble(params[1]), 1);
                    if (address != null && address.size() > 0) {
                        if (address.get(0).getAddressLine(1) != null)
                            return (address.get(0).getAddressLine(0)) + ", " + (address.get(0).getAddressLine(1));
                        else
                            return address.get(0).getAddressLine(0);
                    }
                    // No address found counts as a failed try, as an exception does.
                    errorCount = errorCount + 1;
                }
            }
        } catch (Exception e) {
            // A parse or Geocoder failure counts as one failed try, and the one-second pause
            // spaces out the retry that onPostExecute will start.
            e.printStackTrace();
            errorCount = errorCount + 1;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Starting from a count of 0, the first null result leads to a retry at count 1 and the
        // second to a retry at 2. The third failure sees 3 and goes to the web service instead.
        if (s != null) {
            if (addressListener != null) {
                myAddress.setLat(lat);
                myAddress.setLng(lng);
                myAddress.setAddress1(s);
                addressListener.onAddressUpdated(myAddress);
            }
        } else if (errorCount < 3)
            getAddress(context, addressListener, lat, lng);
        else {
            // Resetting here lets a later lookup start with three fresh Geocoder tries.
            errorCount = 0;
            // Fall back to the web geocoding service after repeated Geocoder failures
            RequestManager.getInstance(context).performGETRequest("http://maps.googleapis.com/maps/api/geocode/json" + new RequestHandler(context).prepareGetAddressByGeoCoderParams(lat, lng), null, null, this, GeoCoderResponse.class, false, true, false);
        }
    }


    /**
     * Builds the address from the short name of the first result's first address component, adding
     * the second one after a comma when it exists. A reply without results or components leaves
     * the listener uncalled.
     */
    @Override
    public void onApiResponse(String tag, GenericResponse genericResponse) {
        GeoCoderResponse response = (GeoCoderResponse) genericResponse;
        if (response.getResults() != null && response.getResults().size() > 0 && response.getResults().get(0).getAddressComponents() != null
                && response.getResults().get(0).getAddressComponents().size() > 0) {
            String address = response.getResults().get(0).getAddressComponents().get(0).getShortName();
            if (response.getResults().get(0).getAddressComponents().size() > 1 && response.getResults().get(0).getAddressComponents().get(1).getShortName() != null) {
                address = address + ", " + response.getResults().get(0).getAddressComponents().get(1).getShortName();
            }
            myAddress.setLat(lat);
            myAddress.setLng(lng);
            myAddress.setAddress1(address);
            addressListener.onAddressUpdated(myAddress);
        }
    }

    /**
     * Web errors are ignored, so in that case the listener hears nothing.
     */
    @Override
    public void onApiError(String tag, GenericResponse genericErrorResponse) {
    }
}
