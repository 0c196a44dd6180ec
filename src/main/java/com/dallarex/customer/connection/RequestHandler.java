/*
 * Builds the parameter maps, and two query-string fragments, that the app sends to its backend and
 * to geocoding and directions services. Every map method except prepareSupportParams and
 * prepareSearchParams starts from prepareCommonParams, which reads session token, customer id,
 * device id and language id from a SessionManager, then adds its own keys. The two geo methods
 * return strings instead. Each map call returns a new HashMap that the caller may change freely.
 */
package com.dallarex.customer.connection;

import android.content.Context;
import android.os.Build;

import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Variableconstant;

import java.util.HashMap;
import java.util.Map;

public class RequestHandler {

    /**
     * Created once per handler from the given context; every session-derived value is fetched
     * through its getters when a map is built.
     */
    private SessionManager sessionManager;
    private Context context;

    public RequestHandler(Context context) {
        this.context = context;
        sessionManager = new SessionManager(context);
    }

    /**
     * Session token and customer id are added only when non-null, so a signed-out map simply lacks
     * them. Device id and language id are always put, even as null values, which HashMap accepts.
     * ent_user_type is fixed at "2".
     */
    private Map<String, String> prepareCommonParams(){
        Map<String, String> params = new HashMap<>();
        if(sessionManager.getSession() != null)
            params.put("ent_sess_token", sessionManager.getSession());
        if(sessionManager.getCustomerId() != null)
            params.put("ent_cust_id", sessionManager.getCustomerId());
        params.put("ent_dev_id", sessionManager.getDevice_Id());
        params.put("ent_lang_id", sessionManager.getAppLanguageId());
        params.put("ent_user_type", "2");
        return params;
    }

    public Map<String, String> prepareHomeParams(String latitude, String longitude){
        Map<String, String> params = prepareCommonParams();
        // Coordinates are sent exactly as the caller passed them.
        params.put("ent_latitude", latitude);
        params.put("ent_longitude", longitude);
        return params;
    }

    public Map<String, String> prepareCallGetAppointmentDetailsParams(String bookingId){
        Map<String, String> params = prepareCommonParams();
        params.put("ent_bid", bookingId);
        // ent_inv is always "1" for this request.
        params.put("ent_inv", "1");
        return params;
    }

    public Map<String, String> prepareUpdateSlaveReviewParams(String bookingId, String rating, String message){
        Map<String, String> params = prepareCommonParams();
        params.put("ent_bid", bookingId);
        params.put("ent_rating_num", rating);
        params.put("ent_review_msg", message);
        return params;
    }

    public Map<String, String> prepareCallGetAddressParams(){
        Map<String, String> params = prepareCommonParams();
        return params;
    }

    public Map<String, String> prepareDeleteAddressParams(String id){
        Map<String, String> params = prepareCommonParams();
        params.put("ent_addressid", id);
        return params;
    }

    /**
     * Sends the same six address keys as prepareSaveNewAddress, which additionally adds ent_type.
     */
    public Map<String, String> prepareStoreInDBParams(String addr1, String addr2, String roomno,
                                                      String tag, String lat, String lng){
        Map<String, String> params = prepareCommonParams();
        params.put("ent_address1", addr1);
        params.put("ent_address2", addr2);
        params.put("ent_suite_num", roomno);
        params.put("ent_tag_address", tag);
        params.put("ent_latitude", lat);
        params.put("ent_longitude", lng);
        return params;
    }

    public Map<String, String> prepareGetAppointmentDetailsParams(String offset){
        Map<String, String> params = prepareCommonParams();
        // Concatenation turns the argument into text as is: offset "2" gives "2", while a null
        // offset gives the string "null".
        params.put("ent_page_index", ""+offset);
        return params;
    }

    public Map<String, String> prepareGetAllMessageParams(String bookingId){
        Map<String, String> params = prepareCommonParams();
        params.put("ent_bid", bookingId);
        return params;
    }

    public Map<String, String> prepareSubmitPassParams(String mobileno, String password, String otp){
        Map<String, String> params = prepareCommonParams();
        params.put("ent_mobile", mobileno);
        params.put("ent_pass", password);
        params.put("ent_code", otp);
        return params;
    }

    public Map<String, String> prepareForgotPasswordWithOTPParams(String mailid){
        Map<String, String> params = prepareCommonParams();
        // The argument is sent under ent_mobile, the same key prepareSubmitPassParams uses for the
        // mobile number.
        params.put("ent_mobile", mailid);
        return params;
    }

    public Map<String, String> prepareCallCancelBookingReasonParams(){
        Map<String, String> params = prepareCommonParams();
        // ent_lan repeats the language id already present as ent_lang_id from the common set.
        params.put("ent_lan", sessionManager.getAppLanguageId());
        return params;
    }

    public Map<String, String> prepareCancelAppointmentServiceParams(String id, String reason){
        Map<String, String> params = prepareCommonParams();
        params.put("ent_bid", id);
        params.put("ent_reason", reason);
        return params;
    }

    public Map<String, String> prepareGetMasterDetailsParams(String proId, String date){
        Map<String, String> params = prepareCommonParams();
        params.put("ent_pro_id", proId);
        params.put("ent_slot_date", date);
        return params;
    }

    public Map<String, String> prepareReferralCodeCheckParams(String referralcode){
        Map<String, String> params = prepareCommonParams();
        params.put("ent_coupon", referralcode);
        // Coordinates come from the static Variableconstant fields at call time, converted to text
        // by concatenation, not from the job location kept in the session.
        params.put("ent_lat", ""+ Variableconstant.lastLatitude);
        params.put("ent_long", ""+ Variableconstant.lastLongitude);
        return params;
    }

    public Map<String, String> prepareLogoutParams(){
        Map<String, String> params = prepareCommonParams();
        return params;
    }

    public Map<String, String> prepareSignUpServiceParams(String firstname ,String lastname
            ,String email ,String countryCode , String password, String mobileno
            ,String pushToken ,String appVersion , String referralcode){

        Map<String, String> params = prepareCommonParams();
        params.put("ent_first_name", firstname);
        params.put("ent_last_name", lastname);
        params.put("ent_email", email);
        params.put("ent_country_code", countryCode);
        params.put("ent_password", password);
        params.put("ent_mobile", mobileno);

        // Terms and pricing acceptance are always sent as "1", and ent_device_type as "2". OS
        // version, model and brand are read from android.os.Build on each call.
        params.put("ent_terms_cond", "1");
        params.put("ent_pricing_cond", "1");

        // Push token and app version come from the caller here, whereas sign-in reads them from
        // the session and a constant.
        params.put("ent_push_token", pushToken);
        params.put("ent_device_type", "2");
        params.put("ent_app_version", appVersion);
        params.put("ent_dev_os", Build.VERSION.RELEASE);
        params.put("ent_dev_model", Build.MODEL);
        params.put("ent_manf", Build.BRAND);
        params.put("ent_referral_code", referralcode);

        params.put("ent_latitude", Variableconstant.lastLatitude+"");
        params.put("ent_longitude", Variableconstant.lastLongitude+"");

        return params;
    }

    public Map<String, String> prepareSignInServiceParams(String email ,String password){
        Map<String, String> params = prepareCommonParams();
        params.put("ent_email", email);
        params.put("ent_password", password);
        // The push token is the stored registration id, and the app version is the fixed "0.1.13",
        // the same value prepareCheckForUpdatesParams sends.
        params.put("ent_push_token",sessionManager.getRegistrationId());
        params.put("ent_app_version", "0.1.13");
        params.put("ent_dev_os", Build.VERSION.RELEASE);
        params.put("ent_dev_model", Build.MODEL);
        params.put("ent_manf", Build.BRAND);
        params.put("ent_device_type", "2");
        return params;
    }

    public Map<String, String> prepareEmailValidationRequestParams(String email){
        Map<String, String> params = prepareCommonParams();
        params.put("ent_email", email);
        return params;
    }

    public Map<String, String> preparePhoneNoValidationRequestParams(String phoneno){
        Map<String, String> params = prepareCommonParams();
        params.put("ent_phone", phoneno);
        return params;
    }

    public Map<String, String> prepareGetVerificationCodeParams(String phoneno){
        Map<String, String> params = prepareCommonParams();
        params.put("ent_phone", phoneno);
        return params;
    }

    public Map<String, String> prepareGetVerifyCodeParams(String countryCode, String phoneno, String code){
        Map<String, String> params = prepareCommonParams();
        // The country code itself is not sent; it only chooses ent_service_type below.
        params.put("ent_phone", phoneno);
        params.put("ent_code", code);
        // Any non-null, non-empty countryCode gives "1"; null or "" gives "2".
        if(countryCode != null && !countryCode.equals("")) {
            params.put("ent_service_type", 1+"");
        }else{
            params.put("ent_service_type", 2+"");
        }
        return params;
    }

    public Map<String, String> prepareForgotPassServiceParams(String email){
        Map<String, String> params = prepareCommonParams();
        params.put("ent_email", email);
        return params;
    }

    public Map<String, String> prepareLiveBookingParams(String company_location, String image, String cat_id, String card_id,
                                                        String job_img, String job_desc, String couponcode, String hourlyamt,
                                                        String selectedservices, String total, String pro_id, String slotid,
                                                        String pay_method,String warrantystatus,String date_time){

        // The customer id goes out twice: as ent_cust_id from the common set, only when non-null,
        // and as ent_custid here, even when null. Booking type, job coordinates and category name
        // come from the session, not from the arguments.
        Map<String, String> params = prepareCommonParams();

        sessionManager.getBookingType();
        params.put("ent_custid", sessionManager.getCustomerId());
        params.put("ent_btype", sessionManager.getBookingType());
        params.put("ent_proid", pro_id);
        params.put("ent_slot_id", slotid);
        // ent_dtype is always "1".
        params.put("ent_dtype" , "1");

        params.put("ent_a1", company_location);
        params.put("ent_a2", image);


        params.put("ent_lat", sessionManager.getJobLatitude());
        params.put("ent_long", sessionManager.getJobLongitude());

        params.put("ent_cat_id", cat_id);
        params.put("ent_card_id", card_id);
        params.put("ent_job_imgs", job_img);
        params.put("ent_job_details", job_desc);
        params.put("ent_pymt", pay_method);
        params.put("ent_coupon", couponcode);
        params.put("ent_hourly_amt", hourlyamt);
        params.put("ent_services", selectedservices);
        params.put("ent_cat_name", sessionManager.getServiceProvdr());
        params.put("ent_total", total);
        params.put("ent_warranty_status", warrantystatus);
        params.put("ent_date_time", date_time);

        return params;
    }

    public Map<String, String> prepareProfileServiceParams(){
        Map<String, String> params = prepareCommonParams();
        return params;
    }

    public Map<String, String> prepareUpdateProfileParams(String first_name, String last_name, String countryCode,
                                                          String email, String mobile, String profilePic){
        Map<String, String> params = prepareCommonParams();
        params.put("ent_first_name", first_name);
        params.put("ent_last_name", last_name);
        params.put("ent_country_code", countryCode);
        params.put("ent_email", email);
        params.put("ent_phone", mobile);
        params.put("ent_cid", sessionManager.getCustomerId());
        // ent_profile_pic is omitted when profilePic is null, while every other value is put even
        // if null. ent_cid repeats the session customer id.
        if(profilePic != null)
        params.put("ent_profile_pic", profilePic);

        return params;
    }

    public Map<String, String> prepareCheckCouponParams(String atomicCoupon, String packageId){
        Map<String, String> params = prepareCommonParams();
        params.put("ent_coupon", atomicCoupon);
        // Category and job coordinates come from the session. Only the coupon and packageId come
        // from the caller, and packageId is sent as ent_company_id.
        params.put("ent_cat_id", sessionManager.getSelectedCategory());
        params.put("ent_lat", sessionManager.getJobLatitude());
        params.put("ent_long", sessionManager.getJobLongitude());
        params.put("ent_company_id", packageId);
        return params;
    }

    public Map<String, String> prepareSupportParams(){
        // Starts from an empty map rather than the common set, so only the language id is sent: no
        // session, device or user-type keys.
        Map<String, String> params = new HashMap<>();
        params.put("ent_lan", sessionManager.getAppLanguageId());
        return params;
    }

    public Map<String, String> prepareRemoveCardParams(String cardId){
        Map<String, String> params = prepareCommonParams();
        params.put("ent_cc_id", cardId);
        return params;
    }

    public Map<String, String> prepareAddCardParams(String atomic_session_id,String cardNumber,String cardType){
        Map<String, String> params = prepareCommonParams();
        // The session-id argument is sent under the plain key token, next to card_number and
        // card_type, none with the ent_ prefix.
        params.put("token", atomic_session_id);
        params.put("card_number", cardNumber);
        params.put("card_type", cardType);
        return params;
    }

    public Map<String, String> prepareGetCardParams(){
        Map<String, String> params = prepareCommonParams();
        return params;
    }

    public Map<String, String> prepareGetSDKTokenParams(){
        Map<String, String> params = prepareCommonParams();
        // deviceId repeats the value already sent as ent_dev_id.
        params.put("deviceId", sessionManager.getDevice_Id());
        return params;
    }

    public Map<String, String> prepareCheckForUpdatesParams(){
        Map<String, String> params = prepareCommonParams();
        // Platform, version and user type are fixed strings, sent under unprefixed keys in
        // addition to the common set.
        params.put("platform", "android");
        params.put("app_version", "0.1.13");
        params.put("user_type", "2");
        return params;
    }

    public String prepareGetAddressByGeoCoderParams(String latitude, String longitude){
        // Latitude "12.5", longitude "77.6" and stored language "en" give
        // "?latlng=12.5,77.6&language=en".
        String url = "?latlng=" + latitude + "," + longitude;
        url += "&";
        url += "language=" + sessionManager.getAppLanguage();
        return url;
    }

    public String prepareGetGeoDirectionRouteParams(String dstLatitude, String dstLongitude,
                                             String srcLatitude, String srcLongitude, String key){
        // The result begins with the bare source pair and has no leading key: source (1,2),
        // destination (3,4) and key k give "1,2&destination=3,4&key=k".
        String url = srcLatitude + "," + srcLongitude;
        url += "&destination=" + dstLatitude;
        url += "," + dstLongitude;
        url += "&key=" + key;
        return url;
    }

    public Map<String, String> prepareChangePasswordParams(String old_password,String new_password){
        Map<String, String> params = prepareCommonParams();
        params.put("ent_old_pass", old_password);
        params.put("ent_pass", new_password);
        return params;
    }

    public Map<String, String> prepareSaveNewAddress(String line1, String line2, String suiteNum, String tag,
                                                     String lat, String lng, String type) {
        Map<String, String> params = prepareCommonParams();
        params.put("ent_address1", line1);
        params.put("ent_address2", line2);
        params.put("ent_suite_num", suiteNum);
        params.put("ent_tag_address", tag);
        params.put("ent_latitude", lat);
        params.put("ent_longitude", lng);
        // ent_type is the only key that differs from prepareStoreInDBParams.
        params.put("ent_type", type);
        return params;
    }

    public Map<String, String> prepareNotificationsParams(int page){
        Map<String, String> params = prepareCommonParams();
        // Page 3 is sent as the string "3" under the unprefixed key page.
        params.put("page", page+"");
        return params;
    }

    public Map<String, String> prepareCategoryDescriptionParams(String catId,boolean isProvider){
        Map<String, String> params = prepareCommonParams();
        // Exactly one of the two keys is set: true sends catId as ent_company_id, false as
        // ent_cat_id.
        if(isProvider) {
            params.put("ent_company_id", catId);
        }else{
            params.put("ent_cat_id", catId);
        }
        return params;
    }

    public Map<String, String> prepareGroupDescriptionParams(String groupId, String packageId, boolean isProvider){
        Map<String, String> params = prepareCommonParams();
        // ent_group_id is always sent, and packageId follows the same provider switch as
        // prepareCategoryDescriptionParams.
        params.put("ent_group_id", groupId);
        if(isProvider) {
            params.put("ent_company_id", packageId);
        }else{
            params.put("ent_cat_id", packageId);
        }
        return params;
    }

    public Map<String, String> prepareSaveBookingParams(String id){
        Map<String, String> params = prepareCommonParams();
        params.put("ent_bid", id);
        return params;
    }

    public Map<String, String> prepareCheckVoucherNumberParams(String voucherNumber){
        Map<String, String> params = prepareCommonParams();
        // The voucher number is sent under an unprefixed key, with the common set.
        params.put("voucher_num", voucherNumber);
        return params;
    }

    public Map<String, String> prepareGetPaymentPackagesParams(){
        Map<String, String> params = prepareCommonParams();
        return params;
    }

    public Map<String, String> preparePurchaseWalletPackageParams(String payment_method_id ,String package_id){
        Map<String, String> params = prepareCommonParams();
        // Both wallet-purchase ids are sent unprefixed, next to the common set.
        params.put("payment_method_id", payment_method_id);
        params.put("package_id", package_id);
        return params;
    }

    public Map<String, String> prepareChargeWalletParams(String payment_method_id ,String credit){
        Map<String, String> params = prepareCommonParams();
        params.put("payment_method_id", payment_method_id);
        // The credit amount is passed through as the caller's string.
        params.put("credit", credit);
        return params;
    }

    public Map<String, String> prepareNotifyToCoverThisAreaParams(String lat ,String lng, String address){
        Map<String, String> params = prepareCommonParams();
        // Coordinates and address all come from the caller, not from the session.
        params.put("ent_lat", lat);
        params.put("ent_long", lng);
        params.put("ent_address", address);
        return params;
    }

    public Map<String, String> prepareSearchParams(String lat ,String lng, String keyword){
        // Builds its own map. The session token is put even when null and the device id is
        // included, but customer id, language id and ent_user_type are not sent.
        Map<String, String> params = new HashMap<>();
        params.put("ent_sess_token", sessionManager.getSession());
        params.put("ent_dev_id", sessionManager.getDevice_Id());
        params.put("ent_latitude", lat);
        params.put("ent_longitude", lng);
        params.put("ent_keyword", keyword);
        return params;
    }
}
