/*
 * Tracks the assigned provider on a map while a booking is live, and hands over to a timeline
 * screen once the status moves on. Socket "UpdateCustomer" messages carry the provider's position
 * and distance, and these move a single marker. The first update after each map-ready also
 * requests driving directions from the Google Directions API, and the reply is decoded into one
 * polyline. "CustomerStatus" messages with any status other than "5" replace this fragment with a
 * TimeLineFragment. The map, the marker and the last target position are shared between these
 * callbacks, and onMapReady must run before any marker update takes effect.
 */
package com.dallarex.customer.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;
import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.veltenia.connection.UISocketDataListener;
import com.dallarex.customer.BitmapCustomMarker;
import com.dallarex.customer.R;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.model.BookingStatusResponse;
import com.dallarex.customer.model.CustomerUpdates;
import com.dallarex.customer.model.direction.Leg;
import com.dallarex.customer.model.direction.MapRoute;
import com.dallarex.customer.model.direction.Route;
import com.dallarex.customer.model.direction.Step;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.view.AnimatorMarker;
import com.dallarex.customer.view.LatLngInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingMapFragment extends SupportMapFragment implements OnMapReadyCallback, UIOnResponseListener, UISocketDataListener {

    private GoogleMap googleMap;
    /**
     * The one provider marker. Null means the next position update rebuilds the map, and
     * onMapReady resets it to null.
     */
    private Marker ourGlobalMarker;
    /**
     * Target of the latest marker animation. The next update first snaps the marker here, so a new
     * animation starts from the last target and not from a mid-flight point.
     */
    private LatLng newLatLng;
    private String statusCode;
    /**
     * Created on the first status change that leaves this screen, and reused for later ones.
     */
    private TimeLineFragment timeLineFragment;
    /**
     * Stored from the getAppointmentDetails reply. Its appointment coordinates are the other end
     * of the directions request.
     */
    private BookingStatusResponse bookingStatusResponse;
    private SessionManager manager;
    private MapRoute mapRoute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = new SessionManager(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the map on every resume, so onMapReady runs again and clears the marker, and
        // the next position update then redraws the route.
        getMapAsync(this);
    }

    /**
     * Callers may be on a socket thread, so the work is posted to the UI thread. Updates that
     * arrive before onMapReady has set googleMap are dropped.
     */
    private void updateMapMarker(double latitude, double longitude, final double distance) {
        if (googleMap != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A status change may have swapped this map out before the update runs.
                    if (!isAdded()) return;
                    // The marker label is the distance in kilometres with one decimal: 1234 m
                    // arrives as 1.234 and shows as "1.2". The default locale may use a comma
                    // instead of a point.
                    BitmapCustomMarker bitmapCustomMarker = new BitmapCustomMarker(getActivity(), String.format(Locale.getDefault(), "%.1f", distance));
                    // First update after the map is ready: clear old route and marker, place the
                    // marker, zoom, and fetch directions once. Without the getAppointmentDetails
                    // reply in bookingStatusResponse, this map-ready cycle fetches none.
                    if (ourGlobalMarker == null) {
                        googleMap.clear();
                        ourGlobalMarker = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(latitude, longitude))
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmapCustomMarker.createBitmap())));
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 27));
                        newLatLng = new LatLng(latitude, longitude);
                        if (bookingStatusResponse != null)
                            callGetAppointmentDetailsApi(bookingStatusResponse.getApptLat(), bookingStatusResponse.getApptLong(), String.valueOf(latitude), String.valueOf(longitude));
                    } else {
                        // Snap to the previous target first so the animation below starts where
                        // the last one was headed, then retarget to the new position.
                        ourGlobalMarker.setPosition(newLatLng);
                        ourGlobalMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmapCustomMarker.createBitmap()));
                        newLatLng = new LatLng(latitude, longitude);
                        AnimatorMarker.animateMarkerToICS(getActivity(), ourGlobalMarker, newLatLng, new LatLngInterpolator.Linear());
                    }
                }
            });
        }
    }

    private void callGetAppointmentDetailsApi(String apptLat, String apptLong, String providerLatitude, String providerLongitude) {
        // The string built from both coordinate pairs and the directions key is appended directly
        // after "origin=".
        String Url = new RequestHandler(getActivity()).prepareGetGeoDirectionRouteParams(apptLat, apptLong, providerLatitude, providerLongitude, getResources().getString(R.string.google_api_direction_key));
        // The reply reaches onApiResponse on this fragment, which recognises it by the URL prefix.
        RequestManager.getInstance(getActivity()).performGETRequest("https://maps.googleapis.com/maps/api/directions/json?origin=" + Url, null, null, this, MapRoute.class, false, true, false);
    }

    @Override
    public void onMapReady(GoogleMap googlemap) {
        googleMap = googlemap;
        // Both location permissions are needed before the my-location layer is switched on.
        // Without them the layer stays off and the rest still runs.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        // Centres on the job location stored in the session until a provider position arrives. A
        // missing or non-numeric stored coordinate makes parseDouble throw here.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(manager.getJobLatitude()), Double.parseDouble(manager.getJobLongitude())), 27));
        // Sends the next position update down the first-update path, which clears the map and
        // fetches the route again.
        ourGlobalMarker = null;
    }

    @Override
    public void onSocketDataReceived(String pEvent, Object pData) {
        switch (pEvent) {
            case "UpdateCustomer":
                handleUpdateCustomerChannelMessages(pData);
                break;
            case "CustomerStatus":
                try {
                    // A message without an "st" field throws JSONException, which is only logged,
                    // so the screen stays as it is.
                    final JSONObject mainObj = new JSONObject(pData.toString());
                    statusCode = mainObj.getString("st");
                    if (statusCode != null) {
                        // Status "5" keeps the map. Any other value swaps the container over to
                        // the timeline.
                        if (!statusCode.equals("5")) {
                            if (timeLineFragment == null)
                                timeLineFragment = new TimeLineFragment();
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, timeLineFragment).commit();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
        }
    }

    private void handleUpdateCustomerChannelMessages(Object pData) {
        // If msg or track is missing, the getters below throw; the catch logs the error and skips
        // the update.
        CustomerUpdates customerUpdateResponse = new Gson().fromJson(pData.toString(), CustomerUpdates.class);

        try {
            // Updates without a partner id are ignored.
            if (customerUpdateResponse.getMsg().getTrack().getPartnerId() != null) {
                double latitude = customerUpdateResponse.getMsg().getTrack().getLatitude();
                double longitude = customerUpdateResponse.getMsg().getTrack().getLongitude();
                // distance arrives in metres, the marker shows kilometres
                final double distance = customerUpdateResponse.getMsg().getTrack().getDistance() / 1000.0;
                updateMapMarker(latitude, longitude, distance);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onApiResponse(String s, GenericResponse genericResponse) {
        // The reply is matched by prefix because the full URL carries the coordinates. Any status
        // other than "OK" draws nothing.
        if (s.contains("https://maps.googleapis.com/maps/api/directions/json?origin=")) {
            mapRoute = (MapRoute) genericResponse;
            if (mapRoute.getStatus().equals("OK")) {
                List<LatLng> routePolyLines = getDirectionPolylines(mapRoute.getRoutes());
                drawRouteOnMap(googleMap, routePolyLines);
            }
        } else {
            switch (s) {
                case "https://api.homejobs.example/api/public/getAppointmentDetails":
                    bookingStatusResponse = (BookingStatusResponse) genericResponse;
                    break;
            }
        }

    }

    /**
     * Concatenates the decoded points of every step, in route, leg and step order, into one list.
     * With several routes, their paths are joined end to end into one line, and an empty routes
     * list gives an empty path.
     */
    private List<LatLng> getDirectionPolylines(List<Route> routes) {
        List<LatLng> directionList = new ArrayList<>();
        for (Route route : routes) {
            List<Leg> legs = route.getLegs();
            for (Leg leg : legs) {
                List<Step> steps = leg.getSteps();
                for (Step step : steps) {
                    directionList.addAll(PolyUtil.decode(step.getPolylineObject().getPoints()));
                }
            }
        }
        return directionList;
    }

    private void drawRouteOnMap(GoogleMap map, List<LatLng> positions) {
        // The reply can arrive after the fragment is detached, and getResources needs it attached,
        // so nothing is drawn in that case.
        if (getActivity() != null && isAdded()) {
            Resources resources = getResources();
            float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, resources.getDimension(R.dimen.route_width), resources.getDisplayMetrics());
            // Geodesic segments follow the earth's curvature between the decoded points.
            PolylineOptions options = new PolylineOptions().width(width).color(Color.BLACK).geodesic(true);
            options.addAll(positions);
            map.addPolyline(options);
        }
    }


    /**
     * Failed requests leave the map as it is, and no route is drawn.
     */
    @Override
    public void onApiError(String s, GenericResponse genericResponse) {
    }
}
