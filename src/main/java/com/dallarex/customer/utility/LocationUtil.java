/*
 * Wraps a Google Play services fused location client for an activity and passes each location fix
 * on to registered listeners. getInstance keeps one shared object and points it at the latest
 * activity. connectGoogleApiClient starts the connection, and onConnected then calls
 * startLocationUpdates, which either asks for location permissions or subscribes to high-accuracy
 * updates. onLocationChanged stores each fix in Variableconstant, the session and mLastLocation
 * before passing it to listeners. A delayed task shows a location-settings dialog if no fix has
 * arrived by the timeout, and disconnectGoogleApiClient tears down the client, the task and the
 * dialog.
 */
package com.dallarex.customer.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dallarex.customer.R;

import java.util.LinkedList;
import java.util.List;

public class LocationUtil implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Process-wide instance created by getInstance; its activity field is swapped on each call,
     * while the intervals and client stay as first built.
     */
    private static LocationUtil locationUtil;
    /**
     * Set on each getInstance call; onLocationChanged writes through it, so it must be set through
     * getInstance before a fix arrives.
     */
    private static SessionManager sessionManager;
    String[] locationPermissions = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Becomes true on the first non-null fix and is never reset in this class, so once any fix has
     * been seen, later timeouts skip the settings dialog while the client is connected.
     */
    private boolean locationUpdated = false;
    private boolean googleAPIConnected = false;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private LocationRequest mLocationRequest;
    private Activity activity;
    private int updateInterval;
    private int fastestInterval;
    private int timeout;
    private List<LocationListener> locationListeners = new LinkedList<LocationListener>();
    private AlertDialog dialoge;
    private Handler handler;
    private Runnable settingTask;
    /**
     * Decided once in the constructor; when it is false no client is built, so connecting and
     * disconnecting do nothing.
     */
    private final boolean isPlayService;

    /**
     * Defaults: an update every 5000 ms, none faster than every 3000 ms, and a 15000 ms wait for a
     * first fix before prompting for settings.
     */
    public LocationUtil(Activity activity) {
        this(activity, 5000, 3000, 15000);
    }

    public LocationUtil(Activity activity, int updateInterval, int fastestInterval, int timeout) {
        super();
        this.activity = activity;
        this.updateInterval = updateInterval;
        this.fastestInterval = fastestInterval;
        this.timeout = timeout;
        isPlayService = Utility.checkPlayServices(activity);
        if (isPlayService) {
            buildGoogleApiClient();
        }

    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The activity and
     * SessionManager are replaced on every call, so dialogs and permission requests use the most
     * recent caller's activity.
     */
    public static synchronized LocationUtil getInstance(Activity activity) {
        if (locationUtil == null) {
            locationUtil = new LocationUtil(activity);
        }
        locationUtil.activity = activity;
        sessionManager = new SessionManager(activity.getApplicationContext());
        return locationUtil;
    }

    public boolean isGoogleAPIConnected() {
        return googleAPIConnected;
    }

    /**
     * The client is built on the application context, so it does not keep the first activity;
     * connection and failure callbacks come back to this object.
     */
    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(activity.getApplicationContext()).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    /**
     * Asynchronous: success arrives in onConnected, which starts location updates, and failure
     * arrives in onConnectionFailed.
     */
    public void connectGoogleApiClient() {

        if ((mGoogleApiClient != null) && !isGoogleAPIConnected()) {
            mGoogleApiClient.connect();
            Log.d(LocationUtil.class.getSimpleName(),
                    "GoogleApiClient is connecting");
        } else {
            Log.d(LocationUtil.class.getSimpleName(),
                    "GoogleApiClient is already connected");
        }
    }

    public void addLocationListener(LocationListener listener) {
        locationListeners.add(listener);
    }

    public void removeLocationListener(LocationListener listener) {
        locationListeners.remove(listener);
    }

    /**
     * Acts only when Play services are present and the client is connected. It clears the flag,
     * disconnects, then cancels the pending settings check and closes any open settings dialog.
     */
    public void disconnectGoogleApiClient() {
        if (isPlayService && googleAPIConnected) {
            googleAPIConnected = false;
            mGoogleApiClient.disconnect();
            Log.d(LocationUtil.class.getSimpleName(),
                    "GoogleApiClient is disconnected");
            removeLocationUpdates();

            if (handler != null) {
                if (settingTask != null) {
                    handler.removeCallbacks(settingTask);
                    settingTask = null;
                }
                handler = null;
            }
            if (dialoge != null) {
                dialoge.dismiss();
                dialoge = null;
            }

        }
    }

    /**
     * High-accuracy request using the configured intervals; the 10 m smallest displacement
     * suppresses updates for moves shorter than that.
     */
    private void buildLocationRequest() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(updateInterval);
        mLocationRequest.setFastestInterval(fastestInterval);
        mLocationRequest.setSmallestDisplacement(10);
    }

    /**
     * Needs both fine and coarse location granted. If either is missing, it asks for both under
     * request code 100 and returns, and the caller must call onGrantLocationPermissions once the
     * user agrees. When both are granted, it subscribes this object to updates, replays the last
     * known location at once if there is one, and arms the timeout check.
     */
    @SuppressWarnings("MissingPermission")
    public void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            buildLocationRequest();
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null)
                onLocationChanged(mLastLocation);

            // Ask the user to enable location if no fix arrives within the timeout
            handler = new Handler();
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one. Each call overwrites handler and settingTask, so disconnect cancels
            // only the most recent check.
            settingTask = new Runnable() {
                public void run() {
                    if (locationUpdated && googleAPIConnected) {
                        if (dialoge != null) {
                            dialoge.dismiss();
                            dialoge = null;
                        }
                    } else
                        showSettingsAlert();
                }
            };

            handler.postDelayed(settingTask, timeout);
        } else {
            ActivityCompat.requestPermissions(activity, locationPermissions, 100);
        }
    }

    private boolean removeLocationUpdates() {
        if (googleAPIConnected) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
            return true;
        }
        return false;
    }

    /**
     * Call this from the activity's permission result. It starts updates only if the client is
     * already connected; otherwise onConnected will start them.
     */
    public void onGrantLocationPermissions() {
        if (isGoogleAPIConnected()) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        googleAPIConnected = false;
        Log.d(LocationUtil.class.getSimpleName(),
                "GoogleApiClient connection failed" + result.getErrorMessage());
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(LocationUtil.class.getSimpleName(),
                "GoogleApiClient is connected");
        // Set before startLocationUpdates because its timeout check and removeLocationUpdates both
        // read this flag.
        googleAPIConnected = true;
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        googleAPIConnected = false;
        Log.d(LocationUtil.class.getSimpleName(),
                "GoogleApiClient is suspended");
    }

    /**
     * Called both by the fused provider and directly with the cached last location; null is
     * ignored. The coordinates go into the session as strings, for example 12.5 becomes "12.5".
     * Each registered listener then gets the same Location, in registration order.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            Log.d("LocationChanged", location.toString());
            locationUpdated = true;
            mLastLocation = location;
            Variableconstant.lastLatitude = location.getLatitude();
            Variableconstant.lastLongitude = location.getLongitude();

            sessionManager.setLastLatitude("" + Variableconstant.lastLatitude);
            sessionManager.setLastLongitude("" + Variableconstant.lastLongitude);


            for (LocationListener locationListener : locationListeners) {
                locationListener.onLocationChanged(location);
            }
        }
    }

    public boolean isLocationUpdated() {
        return locationUpdated;
    }

    public Location getLastLocation() {
        return mLastLocation;
    }


    /**
     * Non-cancelable prompt: Settings opens the system location-source screen, and Cancel
     * dismisses the dialog and ends the process with System.exit(0).
     */
    private void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        // Setting Dialog Title
        alertDialog.setTitle(activity.getResources().getString(R.string.gpssettingtitl));
        alertDialog.setCancelable(false);
        // Setting Dialog Message
        alertDialog.setMessage(activity.getResources().getString(R.string.gpssettingnotenabl));
        // On pressing Settings button
        alertDialog.setPositiveButton(activity.getResources().getString(R.string.action_settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
                dialoge = null;
            }
        });
        // on pressing cancel button
        alertDialog.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialoge = null;
                System.exit(0);
            }
        });

        // Showing Alert Message
        try {
            // The null check keeps repeated timeouts from stacking dialogs; exceptions from show()
            // are caught and printed.
            if (dialoge == null)
                dialoge = alertDialog.show();
        } catch (Exception er) {
            er.printStackTrace();

        }
    }
}
