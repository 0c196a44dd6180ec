/*
 * Builds the JSON payloads the customer app sends over its socket, with one method per kind of
 * message. Every builder starts from prepareCommonData, which reads the customer id, email and
 * language id from SessionManager, then adds its own keys. If a put throws JSONException, the
 * trace is printed and the partly filled object is still returned. The no-argument
 * prepareUpdateCustomerRequestData differs from the rest: it keeps one static object shared by all
 * instances, builds it on the first call and rewrites its keys from the session and the static
 * bookingType and jobDate on each later call.
 */
package com.dallarex.customer.connection;

import android.content.Context;

import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketDataHandler {

    /**
     * Shared across every instance and built lazily by the no-argument
     * prepareUpdateCustomerRequestData. Each call returns this same object, so any key a caller
     * adds stays there for later callers.
     */
    private static JSONObject customerRequestDataJsonObject;

    private final SessionManager sessionManager;

    /**
     * Set from Utility.dateintwtfour when the class loads and kept until setJobDate replaces it.
     * Only the no-argument prepareUpdateCustomerRequestData reads it, as dt.
     */
    private static String jobDate = Utility.dateintwtfour();

    /**
     * Starts at 3 and is sent as btype by the no-argument prepareUpdateCustomerRequestData. The
     * overloads that take a bookingType parameter do not read it.
     */
    private static int bookingType = 3;

    private final Context context;

    public SocketDataHandler(Context context) {

        this.context = context;

        sessionManager = new SessionManager(this.context);
    }

    /**
     * Static, so the new value applies to every instance from the next cached-request call on.
     */
    public static void setBookingType(int bookingType) {

        SocketDataHandler.bookingType = bookingType;
    }

    public static void setJobDate(String jobDate) {

        SocketDataHandler.jobDate = jobDate;
    }

    /**
     * cid is skipped when the session holds none, while email and lang_id are always put.
     */
    public JSONObject prepareCommonData() {

        JSONObject jsonObject = new JSONObject();

        try {

            if (sessionManager.getCustomerId() != null) {

                jsonObject.put("cid",
                        sessionManager.getCustomerId());

            }

            jsonObject.put("email", sessionManager.getCoustomerEmail());

            jsonObject.put("lang_id", sessionManager.getAppLanguageId());

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return jsonObject;
    }

    public JSONObject prepareCustomerStatusData(final String customerStatus) {

        JSONObject jsonObject = prepareCommonData();

        try {

            jsonObject.put("status", customerStatus);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return jsonObject;
    }

    //SOCKET DATA TO UPDATE CUSTOMER'S REQUEST
    public JSONObject prepareUpdateCustomerRequestData(final double jobLat, final double jobLng, final int bookingType) {

        JSONObject jsonObject = prepareCommonData(); // PREPARE COMMON SOCKET DATA

        try {

            jsonObject.put("lat", jobLat);

            jsonObject.put("long", jobLng);

            jsonObject.put("btype", bookingType);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return jsonObject;
    }

    //SOCKET DATA TO UPDATE CUSTOMER'S REQUEST
    public JSONObject prepareUpdateCustomerRequestData(final double jobLat, final double jobLng, final int bookingType, final String date) {

        // Reuses the three-argument overload, so this payload holds the common keys plus lat, long
        // and btype, then adds dt.
        JSONObject jsonObject = prepareUpdateCustomerRequestData(jobLat, jobLng, bookingType);

        try {

            jsonObject.put("dt", date);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return jsonObject;
    }

    //SOCKET DATA TO UPDATE CUSTOMER'S REQUEST, CACHED AND REFRESHED FROM THE SESSION
    public JSONObject prepareUpdateCustomerRequestData() {

        // On every call, an empty stored coordinate is written back to the session as "0.0".
        // Without it, Double.parseDouble("") would throw NumberFormatException.
        if (sessionManager.getJobLatitude().isEmpty()) {
            sessionManager.setJobLatitude("0.0");
        }
        if (sessionManager.getJobLongitude().isEmpty()) {
            sessionManager.setJobLongitude("0.0");
        }

        // On the first call the object is built through the four-argument overload, so it has no
        // company_id yet. Later calls overwrite every key in place, so a changed session value or
        // a new setBookingType or setJobDate value is sent without rebuilding.
        if (customerRequestDataJsonObject == null) {


            // A stored value of "12.5" becomes 12.5. A non-numeric stored value makes parseDouble
            // throw NumberFormatException, which nothing here catches.
            customerRequestDataJsonObject = prepareUpdateCustomerRequestData(Double.parseDouble(sessionManager.getJobLatitude()),
                    Double.parseDouble(sessionManager.getJobLongitude()),
                    bookingType, jobDate);

        } else {

            try {

                // Another customer may have signed in since the cache was built.
                customerRequestDataJsonObject.put("cid", sessionManager.getCustomerId());

                customerRequestDataJsonObject.put("email", sessionManager.getCoustomerEmail());

                customerRequestDataJsonObject.put("lang_id", sessionManager.getAppLanguageId());

                customerRequestDataJsonObject.put("lat", Double.parseDouble(sessionManager.getJobLatitude()));

                customerRequestDataJsonObject.put("long", Double.parseDouble(sessionManager.getJobLongitude()));

                customerRequestDataJsonObject.put("btype", bookingType);

                customerRequestDataJsonObject.put("dt", jobDate);

                // company_id is written only on this refresh path, so it appears from the second
                // call on.
                customerRequestDataJsonObject.put("company_id",sessionManager.getCompanyId());

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }


        try {

            // catid and service_id are written on both the first and the refresh path, so each
            // call carries the current selection from the session.
            customerRequestDataJsonObject.put("catid", sessionManager.getSelectedCategory());
            customerRequestDataJsonObject.put("service_id", sessionManager.getSelectedServicesIDs());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return customerRequestDataJsonObject;
    }

    // SOCKET DATA WITH THE BOOKING TYPE, PROVIDER ID AND LOCATION
    public JSONObject prepareLiveBookingUpdateData(final double lat, final double lng, final String status,
                                                   final String pid) {

        JSONObject jsonObject = prepareCommonData(); // PREPARE COMMON SOCKET DATA

        try {

            // Here btype carries the status string, not the int booking type the other builders
            // send.
            jsonObject.put("btype", status);

            jsonObject.put("pid", pid);

            jsonObject.put("lat", lat);

            jsonObject.put("long", lng);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return jsonObject;
    }

    // SOCKET DATA TO REQUEST A LIVE BOOKING
    public JSONObject prepareLiveBookingRequestData(final String jobId, final String proId,
                                                    final int bookingType, final String date) {

        JSONObject jsonObject = prepareCommonData(); // PREPARE COMMON SOCKET DATA

        try {

            jsonObject.put("bid", jobId);

            jsonObject.put("proid", proId);

            jsonObject.put("btype", bookingType);

            jsonObject.put("dt", date);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return jsonObject;
    }

    // SOCKET DATA TO REQUEST A LATER BOOKING
    public JSONObject prepareLaterBookingRequestData(final String jobId, final String proId, final String startTime, String endTime) {

        JSONObject jsonObject = prepareCommonData(); // PREPARE COMMON SOCKET DATA

        try {

            jsonObject.put("bid", jobId);

            jsonObject.put("proid", proId);

            jsonObject.put("stime", startTime);

            jsonObject.put("etime", endTime);

            // Unlike the live request, btype comes from the session rather than from a parameter,
            // and company_id is added.
            jsonObject.put("btype", sessionManager.getBookingType());

            jsonObject.put("company_id",sessionManager.getCompanyId());

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return jsonObject;
    }

    // SOCKET DATA TO CANCEL THE BOOKING
    public JSONObject prepareCancelBookingRequestData(final String jobId, final String date, final String reason) {

        JSONObject jsonObject = prepareCommonData(); // PREPARE COMMON SOCKET DATA

        try {

            jsonObject.put("bid", jobId);

            jsonObject.put("dt", date);

            jsonObject.put("can_reason", reason);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        return jsonObject;
    }

    // SOCKET DATA FOR A CHAT MESSAGE
    public JSONObject prepareMessageData(final String bookingId, final String messageType,
                                         final String message) {

        JSONObject jsonObject = prepareCommonData(); // PREPARE COMMON SOCKET DATA

        try {

            jsonObject.put("msgtype", messageType);

            jsonObject.put("payload", message);

            jsonObject.put("bid", bookingId);

            // msgid is the current time in milliseconds, and currdt comes from Utility.date, both
            // taken when the payload is built.
            jsonObject.put("msgid", System.currentTimeMillis());

            jsonObject.put("usertype", "2");

            jsonObject.put("currdt", Utility.date());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
