/*
 * Keeps the customer app's per-device state in one private SharedPreferences file named
 * generalPref, through typed getter and setter pairs for login flags, identity, locations,
 * bookings, balances, language and company details. Every setter writes through one shared editor
 * and then calls apply, so the change is visible to readers at once and reaches disk in the
 * background. Each getter supplies its own default when a key is absent, and callers rely on those
 * defaults to spot missing values. The selected category group and sub-service are held only in
 * static fields, outside the file. logout ties the pieces together: it closes the socket, wipes
 * the file and the local keyword database, then restores the language choice.
 */
package com.dallarex.customer.utility;

import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dallarex.customer.R;
import com.dallarex.customer.connection.SocketManager;
import com.dallarex.customer.database.AppDatabase;
import com.dallarex.customer.model.CategoryGroup;
import com.dallarex.customer.model.SubService;

import java.util.ArrayList;

/**
 * Any number of instances may exist; they all read and write the same generalPref file, so a value
 * set through one instance is visible through another.
 */
public class SessionManager {

    /**
     * Public, static and not final, so any code that reassigns it changes the key that both
     * storecoustomerEmail and getCoustomerEmail use from then on, for every instance.
     */
    public static String Coustom_email="coustomer_email";
    /**
     * Static and never written to the preferences file, so this value is shared by all instances,
     * survives clearSession and logout, and is gone after the process restarts.
     */
    private static ArrayList<CategoryGroup> selectedCategoryGroup;
    private static SubService subService;
    /**
     * These keys are instance fields rather than static ones, so other code needs a SessionManager
     * to reach them; the stored entry is identified by the string value, not by the field name, so
     * changing a string orphans data already saved under the old key.
     */
    public final String PUNUB_RES = "pubnubres";
    public final String mAssArry = "massarr";
    public final String ServiceProviderNAme = "serviceprovidername";
    public final String ServiceProvdr = "serviceprovider";
    public final String SavedAddress = "saveaddredd";
    public final String ArraImage = "arryimage";
    public final String JOBSID = "jobSid";
    public final String JOBLATI = "joblati";
    public final String JOBLONGI = "joblongi";
    public final String Payload = "payload";
    public final String ProAccept = "proaccept";
    public final String ProOntheWay = "proOntheway";
    public final String ACTION = "action";
    public final String BID = "bid";
    public final String TIME_ST = "time_st";
    public final String SavedTime = "savedtime";
    public final String SavedSystemTime = "savedsystmtime";
    public final String Oldpassword = "oldpassword";
    public final String StripeKey = "stripekey";
    public final String KEY_BALANCE = "balance";
    private final String KEY_SHOULD_EXIT_APP = "should_exit_app";
    private final String KEY_CATEGORY_ID = "category_id";
    private final String KEY_JOB_DATE = "job_date";
    private final String KEY_BOOKING_TYPE = "booking_type";
    private final String KEY_COST_TYPE = "service_cost_type";
    private final String KEY_UNREAD_NOTIFICATIONS = "unread_notifications";
    private final String KEY_CHARGED_BALANCE = "charged_balance";
    private final String KEY_SELECTED_SERVICE_ID = "selected_service_id";
    private final String KEY_ENABLED = "enable_credit_card";
    private final String JOB_LOCATION_IS_CURRENT_LOCATION = "job_location_is_current_location";
    private final String SELECTED_CATEGORY_CANCELLATION_FEES = "selected_category_cancellation_fees";
    private final String SELECTED_CATEGORY_PRICE = "selected_category_price";
    private final String KEY_PARTNER_NAME = "partner_name";
    private final String KEY_AVAILABLE_PAYMENT_METHOD = "available_payment_methods";
    private final String KEY_COMPANY_LOGO = "company_logo";
    private final String KEY_COMPANY_VISIT_FEES = "visit_fees";
    /**
     * The key string ends with a space, and it is stored and read with that space, so any code
     * reading this entry directly must use this constant rather than retyping the key.
     */
    private final String KEY_COMPANY_VISIT_FEES_NOTE = "visit_fees_note ";
    private final String KEY_COMPANY_CANCELLATION_FEES = "cancellation_fees";
    private final String KEY_COMPANY_COVER_IMAGE = "company_cover_image";
    private final String KEY_COMPANY_INFO = "company_info";
    private final String KEY_COMPANY_NAME = "company_name";
    private final String KEY_COMPANY_ID = "company_id";
    private final String KEY_COVERED_AREA = "covered_area";
    private final String KEY_LANDMARK = "landmark";
    /**
     * One editor is created per instance and reused by every setter, so edits made through it
     * collect in the same pending batch until the next apply writes them all.
     */
    SharedPreferences.Editor editor;
    SharedPreferences pref;
    int MODE = Context.MODE_PRIVATE;
    Context context;

    /**
     * Keeps the application context rather than the given one, so holding this object does not
     * keep an activity or other short-lived context alive; the apply here commits an empty batch.
     */
    public SessionManager(Context context) {
        this.context = context.getApplicationContext();
        pref = this.context.getSharedPreferences("generalPref", MODE);
        editor = pref.edit();
        editor.apply();

    }

    public boolean isLogin() {
        return pref.getBoolean("is_LOGIN", false);
    }

    public void setIsLogin(boolean isLogin) {
        editor.putBoolean("is_LOGIN", isLogin);
        editor.apply();
    }

    public void clearSession() {
        editor.clear();
        editor.apply();
    }

    public String getRegistrationId() {
        // The fallback is a method argument, so the Firebase token is fetched on every call even
        // when a stored id exists, and it is returned without being saved; only setRegistrationId
        // persists a value.
        return pref.getString("getRegistrationId", FirebaseInstanceId.getInstance().getToken());
    }

    public void setRegistrationId(String registerID) {
        editor.putString("getRegistrationId", registerID);
        editor.apply();
    }

    /**
     * Returns the empty string, not null, when no session value has been stored, for example after
     * clearSession.
     */
    public String getSession() {
        return pref.getString("got_Session", "");
    }

    public void setSession(String session) {
        editor.putString("got_Session", session);
        editor.apply();
    }

    public String getSavedAddress() {
        return pref.getString(SavedAddress, "");
    }

    public void setSavedAddress(String address) {
        editor.putString(SavedAddress, address);
        editor.apply();
    }

    public String getLandmark() {
        return pref.getString(KEY_LANDMARK, "");
    }

    public void setLandmark(String landmark) {
        editor.putString(KEY_LANDMARK, landmark);
        editor.apply();
    }

    public String getOldpassword() {
        return pref.getString(Oldpassword, "");
    }

    public void setOldpassword(String oldPassword) {
        editor.putString(Oldpassword, oldPassword);
        editor.apply();
    }

    public String getCoupon() {
        return pref.getString("coupon", "");
    }

    public void setCoupon(String coupon) {
        editor.putString("coupon", coupon);
        editor.apply();
    }

   public void storecoustomerEmail(String email) {
        editor.putString(Coustom_email, email);
        editor.apply();
    }
    public String getCoustomerEmail() {
        return pref.getString(Coustom_email, "");
    }

    public void SetChannel(String channel) {
        editor.putString("Coustomer_Chhanel", channel);
        editor.apply();
    }

    public String getAppLanguage() {
        // Defaults to null, unlike most string getters here; logout reads this value before
        // clearing so the user's language survives sign-out.
        return pref.getString("language", null);
    }

    public void setAppLanguage(String Language) {
        editor.putString("language", Language);
        editor.apply();
    }

    /**
     * Maps the stored language code to an id string: a stored "ar" gives "1", while any other
     * code, or no stored value (the "0" fallback), gives "0"; for example "en" gives "0".
     */
    public String getAppLanguageId() {
        String language = pref.getString("language", "0");
        if (language.equals("ar")) {
            return "1";
        }
        return "0";
    }

    public String getLastLatitude() {
        // Coordinates are stored as strings, so callers must parse them; when none were saved the
        // result is "0.0", which parses to latitude 0.
        return pref.getString("last_latitude", "0.0");
    }

    public void setLastLatitude(String last_latitude) {
        editor.putString("last_latitude", last_latitude);
        editor.apply();
    }

    public String getLastLongitude() {
        return pref.getString("last_longitude", "0.0");
    }

    public void setLastLongitude(String last_longitude) {
        editor.putString("last_longitude", last_longitude);
        editor.apply();
    }

    public String getJobLatitude() {
        // Job coordinates are kept apart from the last known device coordinates above, with the
        // same "0.0" fallback.
        return pref.getString(JOBLATI, "0.0");
    }

    public void setJobLatitude(String jobLatitude) {
        editor.putString(JOBLATI, jobLatitude);
        editor.apply();
    }

    public String getJobLongitude() {
        return pref.getString(JOBLONGI, "0.0");
    }

    public void setJobLongitude(String jobLongitude) {
        editor.putString(JOBLONGI, jobLongitude);
        editor.apply();
    }

    public String getServiceProvdr() {
        return pref.getString(ServiceProvdr, "");
    }

    public void setServiceProvdr(String serviceProvider) {
        editor.putString(ServiceProvdr, serviceProvider);
        editor.apply();
    }

    public void setStripeKey(String key) {
        editor.putString(StripeKey, key);
        editor.apply();
    }

    public String getProfilePic() {
        return pref.getString("profilepic", "");
    }

    public void setProfilePic(String profilePic) {
        editor.putString("profilepic", profilePic);
        editor.apply();
    }

    public String getDevice_Id() {
        // Null rather than empty when unset, so callers can tell a device id that was never stored
        // apart from a blank one.
        return pref.getString("device_id", null);
    }

    public void setDevice_Id(String Device_id) {
        editor.putString("device_id", Device_id);
        editor.apply();
    }

    public String getCustomerId() {
        // Returns null until a customer id is stored and again after clearSession.
        return pref.getString("customerid", null);
    }

    public void setCustomerId(String customerid) {
        editor.putString("customerid", customerid);
        editor.apply();
    }

    public String getCustomerFnme() {
        return pref.getString("customer_fmne", "");
    }

    public void setCustomerFnme(String customerfname) {
        editor.putString("customer_fmne", customerfname);
        editor.apply();

    }
    public String getCustomerLnme() {
        return pref.getString("customer_lnme", "");
    }

    public void setCustomerLnme(String customerlname) {
        editor.putString("customer_lnme", customerlname);
        editor.apply();

    }
    public String getProprofilePic() {
        return pref.getString("proprofilepic", "");
    }

    public void setProprofilePic(String proProfilePic) {
        editor.putString("proprofilepic", proProfilePic);
        editor.apply();
    }

    public void setProAccept(boolean accepted) {
        editor.putBoolean(ProAccept, accepted);
        editor.apply();
    }

    public void setProOntheWay(boolean status) {
        editor.putBoolean(ProOntheWay, status);
        editor.apply();
    }

    public void setACTION(String act) {
        editor.putString(ACTION, act);
        editor.apply();
    }

    public String getBID() {
        return pref.getString(BID, "");
    }

    public void setBID(String bid) {
        editor.putString(BID, bid);
        editor.apply();
    }

    /**
     * Stored as a long under its own key; reading it back needs getLong with the same key.
     */
    public void setSavedTime(long time) {
        editor.putLong(SavedTime, time);
        editor.apply();
    }

    public void setSavedSystemTime(long systemTime) {
        editor.putLong(SavedSystemTime, systemTime);
        editor.apply();
    }

    public String getBalance() {
        // Balances are strings with a "0" fallback, so a missing balance reads as zero rather than
        // null.
        return pref.getString(KEY_BALANCE, "0");
    }

    public void setBalance(String balance) {
        editor.putString(KEY_BALANCE, balance);
        editor.apply();
    }

    public String getChargedBalance() {
        return pref.getString(KEY_CHARGED_BALANCE, "0");
    }

    public void setChargedBalance(String chargedBalance) {
        editor.putString(KEY_CHARGED_BALANCE, chargedBalance);
        editor.apply();
    }

    public String getMessage() {
        // The message text is stored under the should_exit_app key, so any code reading that key
        // gets this message string.
        return pref.getString(KEY_SHOULD_EXIT_APP, null);
    }

    public void setMessage(String msg) {
        editor.putString(KEY_SHOULD_EXIT_APP, msg);
        editor.apply();
    }

    public String getCurrency() {
        // The fallback is resolved from the string resources through the application context on
        // each call, so a stored currency always takes precedence over the resource value.
        return pref.getString("currency", context.getString(R.string.default_currency));
    }

    public void setCurrency(String currency) {
        editor.putString("currency", currency);
        editor.apply();
    }

    public String getSelectedCategory() {
        return pref.getString(KEY_CATEGORY_ID, null);
    }

    public void setSelectedCategory(String categoryID) {
        editor.putString(KEY_CATEGORY_ID, categoryID);
        editor.apply();
    }

    public String getJobDate() {
        return pref.getString(KEY_JOB_DATE, null);
    }

    public void setJobDate(String date) {
        editor.putString(KEY_JOB_DATE, date);
        editor.apply();
    }

    public String getBookingType() {
        return pref.getString(KEY_BOOKING_TYPE, null);
    }

    public void setBookingType(String bookingType) {
        editor.putString(KEY_BOOKING_TYPE, bookingType);
        editor.apply();
    }

    public String getCurrentBookingId() {
        return pref.getString("current_booking_id", "");
    }

    public void setCurrentBookingId(String currentBookingId) {
        // Passing null removes the key instead of storing null, so the next getCurrentBookingId
        // returns the empty-string fallback.
        if (currentBookingId == null) {
            editor.remove("current_booking_id");
        } else {
            editor.putString("current_booking_id", currentBookingId);
        }
        editor.apply();
    }

    /**
     * Stored as an int, with 0 returned when no count has been saved; the setter overwrites rather
     * than adds.
     */
    public int getUnReadNotifications() {
        return pref.getInt(KEY_UNREAD_NOTIFICATIONS, 0);
    }

    public void setUnReadNotifications(int count) {
        editor.putInt(KEY_UNREAD_NOTIFICATIONS, count);
        editor.apply();
    }

    public ArrayList<CategoryGroup> getSelectedCategoryGroup() {
        return selectedCategoryGroup;
    }

    /**
     * Keeps the caller's list reference in a static field; later changes to that list are seen by
     * every instance.
     */
    public void setSelectedCategoryGroup(ArrayList<CategoryGroup> group) {
        selectedCategoryGroup = group;
    }

    public String getSelectedServicesIDs() {
        return pref.getString(KEY_SELECTED_SERVICE_ID, "");
    }

    public void setSelectedServicesIDs(String ids) {
        editor.putString(KEY_SELECTED_SERVICE_ID, ids);
        editor.apply();
    }

    public String getCostType() {
        return pref.getString(KEY_COST_TYPE, "");
    }

    public void setCostType(String costType) {
        editor.putString(KEY_COST_TYPE, costType);
        editor.apply();
    }

    public boolean isJobLocationIsCurrentLocation() {
        // Returns true until a value is stored, so a fresh install or a cleared session assumes
        // the job is at the current location.
        return pref.getBoolean(JOB_LOCATION_IS_CURRENT_LOCATION, true);
    }

    public void setJobLocationIsCurrentLocation(boolean isCurrentLocation) {
        editor.putBoolean(JOB_LOCATION_IS_CURRENT_LOCATION, isCurrentLocation);
        editor.apply();
    }

    public int isEnableCredit() {
        // Returns an int flag rather than a boolean; when nothing was stored it is 1.
        return pref.getInt(KEY_ENABLED, 1);
    }

    public void setEnableCredit(int value) {
        editor.putInt(KEY_ENABLED, value);
        editor.apply();
    }

    /**
     * The order matters: the socket is closed first, and the language is read before clearSession
     * wipes it, then written back afterward so it is the only preference kept.
     */
    public void logout() {
        SocketManager.getInstance().closeSocket();
        String lang = getAppLanguage();
        clearSession();
        clearDataBase();
        // If no language had been stored, lang is null, and putString with null acts as a removal,
        // so the key stays absent.
        setAppLanguage(lang);
    }

    public void clearDataBase() {
        // Builds the Room database named keyword with main-thread queries allowed, so the
        // deleteAll below runs synchronously on the calling thread before the database is closed
        // again.
        AppDatabase keywordDatabase = Room.databaseBuilder(context, AppDatabase.class,
                "keyword").allowMainThreadQueries().build();
        keywordDatabase.keywordDao().deleteAll();
        keywordDatabase.close();
    }

    public String getBookingId() {
        return pref.getString("booking_id", "");
    }

    public void setBookingId(String bookingID) {
        // As with the current booking id, null removes the key so the getter falls back to the
        // empty string.
        if (bookingID == null) {
            editor.remove("booking_id");
        } else {
            editor.putString("booking_id", bookingID);
        }
        editor.apply();
    }

    public String getJobCompeted() {
        return pref.getString("job_completed", "");
    }

    public void setJobCompeted(String jobCompleted) {
        editor.putString("job_completed", jobCompleted);
        editor.apply();
    }

    public String getCancellationFees() {
        return pref.getString(SELECTED_CATEGORY_CANCELLATION_FEES, "");
    }

    public void setCancellationFees(String fees) {
        editor.putString(SELECTED_CATEGORY_CANCELLATION_FEES, fees);
        editor.apply();
    }

    public String getCategoryPrice() {
        return pref.getString(SELECTED_CATEGORY_PRICE, "");
    }

    public void setCategoryPrice(String price) {
        editor.putString(SELECTED_CATEGORY_PRICE, price);
        editor.apply();
    }

    public SubService getSubService() {
        return subService;
    }

    public void setSubService(SubService subService) {
        // Assigns the static field, so the sub-service set here is returned by getSubService on
        // any instance until it is set again or the process ends.
        SessionManager.subService = subService;
    }

    public String getPartnerName() {
        return pref.getString(KEY_PARTNER_NAME, "");
    }

    public void setPartnerName(String partnerName) {
        editor.putString(KEY_PARTNER_NAME, partnerName);
        editor.apply();
    }

    public String getCoveredArea() {
        // Falls back to "1" rather than empty when no covered area has been stored.
        return pref.getString(KEY_COVERED_AREA, "1");
    }

    public int getPaymentMethod() {
        // Stored as an int; 0 is returned when setPaymentMethod has never been called or after
        // clearSession.
        return pref.getInt(KEY_AVAILABLE_PAYMENT_METHOD, 0);
    }

    public void setCompanyLogo(String company_logo) {
        editor.putString(KEY_COMPANY_LOGO, company_logo);
        editor.apply();
    }

    public String getCompanyLogo() {
        return pref.getString(KEY_COMPANY_LOGO, "");
    }

    public void setPaymentMethod(int method) {
        editor.putInt(KEY_AVAILABLE_PAYMENT_METHOD, method);
        editor.apply();
    }

    public String getCompanyVisitFees() {
        return pref.getString(KEY_COMPANY_VISIT_FEES, "");
    }

    public void setCompanyVisitFees(String visit_fees) {
        editor.putString(KEY_COMPANY_VISIT_FEES, visit_fees);
        editor.apply();
    }

    public String getCompanyVisitFeesNote() {
        return pref.getString(KEY_COMPANY_VISIT_FEES_NOTE, "");
    }

    public void setCompanyVisitFeesNote(String visit_fees_note) {
        editor.putString(KEY_COMPANY_VISIT_FEES_NOTE, visit_fees_note);
        editor.apply();
    }

    public String getCompanyCancellationFees() {
        return pref.getString(KEY_COMPANY_CANCELLATION_FEES, "");
    }

    public void setCompanyCancellationFees(String cancellation_fees) {
        editor.putString(KEY_COMPANY_CANCELLATION_FEES, cancellation_fees);
        editor.apply();
    }

    public String getCompanyCoverImage() {
        return pref.getString(KEY_COMPANY_COVER_IMAGE, "");
    }

    public void setCompanyCoverImage(String company_cover_image) {
        editor.putString(KEY_COMPANY_COVER_IMAGE, company_cover_image);
        editor.apply();
    }

    public String getCompanyInfo() {
        return pref.getString(KEY_COMPANY_INFO, "");
    }

    public void setCompanyInfo(String company_info) {
        editor.putString(KEY_COMPANY_INFO, company_info);
        editor.apply();
    }

    public String getCompanyName() {
        return pref.getString(KEY_COMPANY_NAME, "");
    }

    public void setCompanyName(String company_name) {
        editor.putString(KEY_COMPANY_NAME, company_name);
        editor.apply();
    }

    public String getCompanyId() {
        return pref.getString(KEY_COMPANY_ID, "");
    }

    public void setCompanyId(String company_id) {
        editor.putString(KEY_COMPANY_ID, company_id);
        editor.apply();
    }

    public void setCoveredArea(String covered_area) {
        editor.putString(KEY_COVERED_AREA, covered_area);
        editor.apply();
    }

}
