/*
 * Builds the order-confirmation screen for a booking: it shows the price summary and lets the
 * customer change address, payment, promo code, preferred date and job photos, then posts the
 * booking. Arguments from setArguments fill the partner fields. onViewCreated then runs
 * initialize, which reads session values and builds the price display through handleCompanyType
 * and calculateTotalWithDiscount. onStart sends an UpdateCustomer socket request, and
 * onSocketDataReceived uses the reply to mark job details as required and to show or hide the
 * not-covered popup. The book button runs checkValidation and callLiveBooking, and onApiResponse
 * routes the reply by URL to liveBookingSuccess, which hands off the booking and uploads the
 * renamed photos. A null slotId selects the company booking path in several methods.
 */
package com.dallarex.customer.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.veltenia.connection.UISocketDataListener;
import com.dallarex.customer.MenuActivity;
import com.dallarex.customer.R;
import com.dallarex.customer.activity.AddressSelectActivity;
import com.dallarex.customer.activity.BookingCycleActivity;
import com.dallarex.customer.activity.BookingRequestActivity;
import com.dallarex.customer.adapter.AddPhotosAdapter;
import com.dallarex.customer.adapter.CategoryGroupsAdapter;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.connection.SocketDataHandler;
import com.dallarex.customer.connection.SocketManager;
import com.dallarex.customer.model.Address;
import com.dallarex.customer.model.CategoryGroup;
import com.dallarex.customer.model.CustomerUpdates;
import com.dallarex.customer.model.LiveBookingResponse;
import com.dallarex.customer.model.MasterDetailsResponse;
import com.dallarex.customer.model.PromoCodeResponse;
import com.dallarex.customer.model.Provider;
import com.dallarex.customer.model.PubNubType;
import com.dallarex.customer.model.SubService;
import com.dallarex.customer.payment.CardsActivity;
import com.dallarex.customer.utility.AppPermissionsRunTime;
import com.dallarex.customer.utility.CircleTransform;
import com.dallarex.customer.utility.Scaler;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.UploadAmazonS3;
import com.dallarex.customer.utility.Utility;
import com.squareup.picasso.Picasso;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as its own click listener for the summary rows and the book button, its own HTTP listener
 * (onApiResponse switches on the request URL) and its own socket listener for the UpdateCustomer
 * event.
 */
public class BookingConfirmationFragment extends Fragment implements View.OnClickListener,UIOnResponseListener,UISocketDataListener {

    private static final Uri CONTENT_URI = Uri.parse("content://eu.janmuller.android.simplecropimage.example/");
    /**
     * Queried in addEventToCalendar to list the device calendars; the id from the first row
     * becomes the event's calendar.
     */
    private static final Uri CALENDAR_URI = Uri.parse("content://com.android.calendar/calendars");
    /**
     * Set from the CardsActivity result and sent as the card in the booking request. Being static,
     * it is shared by every instance and keeps its value after this fragment is gone, until
     * another card result overwrites it.
     */
    static String cardId = "";
    Switch swWarranty;
    private Provider provider;
    private Gson gson;
    /**
     * Stays null until the date and time pickers both complete; it is sent as the preferred date
     * of the booking in the English "yyyy-MM-dd HH:mm:ss" form.
     */
    private String preferedDate;
    Calendar calendar;
    private Button btnCancel, btnApply;
    private ConstraintLayout paymentConstraintLayout, locationConstraintLayout, promoConstraintLayout, visitFeeConstraint, preferedDateConstraint, feesConstraint, warrantyConstraint;
    private CardView partnerCardView;
    private TextView tvPartnerName, tvSlotDate, hourlyFeeText, tvDiscountPromo, tvPreferedDate, tvDate, tvVisitFee, tvMaintenance, tvSlotTime;
    private ImageView ivPartner, imgApplyPromo, imgPaymentArrow;
    private RatingBar partnerRating;
    private EditText etPromoCode;
    private String landMark = "";
    private String bookingId;
    /**
     * Scaling factors from Scaler; index 0 scales widths and index 1 heights, as in the 60-unit
     * partner image resize.
     */
    public double size[];
    /**
     * Filled from the arguments and the provider in setArguments, or derived in initialize.
     * keyBooking is compared with "1" (slot booking with from/to times) and "5" (handled like a
     * later booking).
     */
    private String partnerAvailable, distanceId, rating, distanceKilometers, pricePerHour, keyBooking, state, timeSlot, imgUrl,
            dateAppointment, fullName, amtPerMin;
    /**
     * Kept so onRequestPermissionsResult can dismiss the booking-sent dialog once the calendar
     * permission answer arrives.
     */
    private AlertDialog  alertDialogBooking;
    private ScrollView scrollView;
    private android.support.v7.app.AlertDialog notSupportedLocationDialog;
    Date date;
    /**
     * The not-covered popup currently shown, if any. It is kept so a later UpdateCustomer reply
     * can dismiss it, and so showNotCoveredAreaPopup does not stack a second copy.
     */
    DialogFragment dialogFragment;

    private Button btnBooking;
    /**
     * The promo-code dialog, kept so checkCouponSuccess can close it when the server accepts the
     * code.
     */
    private AlertDialog alertDialog;

    private File mFileTemp;
    private File newFile;
    private Uri selectedImageURI;
    /**
     * Request codes for started activities; the address screen uses the literal 99 instead of a
     * named constant.
     */
    private final int REQUEST_CREDIT_PAYMENT = 1;
    private final int REQUEST_CODE_GALLERY = 3;
    private final int REQUEST_CODE_TAKE_PICTURE = 4;
    private final int REQUEST_CODE_CROP_IMAGE = 5;
    private final int REQUEST_CODE_PERMISSION_MULTIPLE = 125;
    private final int REQUEST_CODE_PERMISSION_CALENDAR = 126;

    String mCurrentPhotoPath;
    private AddPhotosAdapter addPhotosAdapter;
    private TextView chosenAddressText, totalFareText, discountDataText, cardNumberText, jobDetailsText;
    private ConstraintLayout servicesConstraintLayout;
    private RecyclerView recyclerServices, recyclerPhotos;
    private File newRenamefile;
    private EditText etJobDetails;
    private TextView totalServicesText;
    /**
     * Photos shown by addPhotosAdapter. The adapter is built with this list, so onActivityResult
     * adds to it and then calls notifyDataSetChanged.
     */
    private ArrayList<File> fileArrayList;

    private LiveBookingResponse liveBookingResponse;
    private PromoCodeResponse promoCodeResponse;
    /**
     * Starts false and is only ever set to true, by handleCustomerUpdateResponse; checkValidation
     * reads it when the book button is pressed.
     */
    private boolean jobDetailsIsRequired;
    private CategoryGroupsAdapter subServiceRecyclerAdapter;
    private ArrayList<File> jobPicFiles;
    ArrayList<CategoryGroup> selectedSubServiceGroupList;
    UploadAmazonS3 upload;
    private String currencySymbol;
    private SessionManager sessionManager;
    /**
     * codeEntered holds the last promo code the server accepted and is sent with the booking; it
     * is reset to "" when the promo is removed.
     */
    String codeEntered = "", slotId = "";
    private String providerId = "";
    private TextView tvErrorMessage;
    /**
     * Inputs of calculateTotalWithDiscount. promoDiscount is a fraction below 1 for percent
     * coupons (15% is 0.15) and an amount otherwise.
     */
    private double servicetotal = 0, hourlyFee = 0, promoDiscount = 0;
    private TextView tvDiscoutTitle, tvStatus;
    private TextView tvConfirmPromo;
    String from, to;
    /**
     * "1" stands for cash and "2" for card; the card value also makes checkValidation require a
     * cardId on the company path.
     */
    private String payment_type = "1";
    private Button payment_cash, payment_card, payment_cancel;
    private ArrayList<AppPermissionsRunTime.MyPermissionConstants> myPermissionConstantsArrayList;
    private final int REQUEST_CODE_PERMISSION_ALL = 130;
    /**
     * Calendar ids read by addEventToCalendar, one per row of the calendars query.
     */
    private int[] calIds;
    private MasterDetailsResponse masterDetailsResponse;
    private  String companyId;

    public BookingConfirmationFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_confirmation, container, false);
        return view;
    }
    /**
     * Overridden so the partner fields are filled as soon as the arguments are attached, before
     * any view exists. Without a "partner" entry the provider fields stay null. initialize calls
     * equals on keyBooking, so the "booking_type" argument has to be present.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if(args!=null){
            provider = (Provider) args.get("partner");
            if(provider != null){
                providerId = provider.getPid();
                rating = provider.getRat();
                fullName = provider.getN();
                imgUrl = provider.getI();
                amtPerMin = provider.getAmt();
                distanceId = provider.getD();
            }
            partnerAvailable = args.getString("is_partner_available") ;
            keyBooking = args.getString("booking_type") ;
            slotId = args.getString("slot_id") ;
            from = args.getString("from") ;
            to = args.getString("to") ;

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initialize(view);
    }

    /**
     * Finds every view before handleCompanyType runs, because that method writes to the partner,
     * fee and status views and reads size. It also sets the default cash payment text, which
     * handleCompanyType may then replace with card.
     */
    private void initialize(View view) {
        size = Scaler.getScalingFactor(getActivity());
        sessionManager = new SessionManager(getActivity());
        currencySymbol = sessionManager.getCurrency();
        chosenAddressText = view.findViewById(R.id.txt_address_chosen);
        totalFareText = view.findViewById(R.id.txt_total_data);
        discountDataText = view.findViewById(R.id.txt_discount_data);
        tvDiscoutTitle = view.findViewById(R.id.txt_discount);
        cardNumberText = view.findViewById(R.id.txt_card_no);
        jobDetailsText = view.findViewById(R.id.txt_jobdetails);
        paymentConstraintLayout = view.findViewById(R.id.cnst_payment);
        recyclerServices = view.findViewById(R.id.recycler_services);
        recyclerPhotos = view.findViewById(R.id.recyclerPhotos);
        etJobDetails = view.findViewById(R.id.et_jobdetails);
        totalServicesText = view.findViewById(R.id.tv_total_services);
        totalServicesText = view.findViewById(R.id.tv_total_services);
        hourlyFeeText = view.findViewById(R.id.txt_time_data);
        btnBooking = view.findViewById(R.id.btn_book);
        feesConstraint = view.findViewById(R.id.cnst_fees);
        imgPaymentArrow = view.findViewById(R.id.img_arrow_payment);
        tvStatus = view.findViewById(R.id.status_text_view);

        locationConstraintLayout = view.findViewById(R.id.cnst_location);
        servicesConstraintLayout = view.findViewById(R.id.cnst_services);
        promoConstraintLayout = view.findViewById(R.id.cnst_promo_code);
        tvConfirmPromo = view.findViewById(R.id.txt_confirmed_promo);
        imgApplyPromo = view.findViewById(R.id.img_apply);
        partnerCardView = view.findViewById(R.id.cardview_partner);
        tvPartnerName = view.findViewById(R.id.txt_partner_name);
        tvSlotDate = view.findViewById(R.id.txt_slot_date);
        partnerRating = view.findViewById(R.id.partner_rating);
        ivPartner = view.findViewById(R.id.img_partner);
        tvDiscountPromo = view.findViewById(R.id.tv_discount_promo);
        preferedDateConstraint = view.findViewById(R.id.cnst_prefered_date);
        tvPreferedDate = view.findViewById(R.id.txt_prefered);
        tvDate = view.findViewById(R.id.txt_date);
        visitFeeConstraint = view.findViewById(R.id.cnst_visit_fee);
        tvVisitFee = view.findViewById(R.id.txt_fee);
        tvMaintenance = view.findViewById(R.id.txt_maintenance);
        warrantyConstraint = view.findViewById(R.id.cnst_warranty);
        swWarranty = view.findViewById(R.id.switch_warranty);
        tvSlotTime = view.findViewById(R.id.txt_slote_time);
        scrollView = view.findViewById(R.id.scroll_view);

        chosenAddressText.setText(sessionManager.getSavedAddress());
        landMark = sessionManager.getLandmark();
        companyId = sessionManager.getCompanyId();

        cardNumberText.setText(getResources().getString(R.string.cash));
        upload = UploadAmazonS3.getInstance(getActivity(), "us-west-2:YOUR_IDENTITY_POOL_ID");

        gson = new Gson();
        locationConstraintLayout.setOnClickListener(this);
        paymentConstraintLayout.setOnClickListener(this);
        promoConstraintLayout.setOnClickListener(this);
        btnBooking.setOnClickListener(this);

        // The stored job date is expected as yyyy-MM-dd. It is rewritten into timeSlot as
        // MM-dd-yyyy, which addEventToCalendar joins with from/to, and into dateAppointment as "dd
        // MMMM yyyy" for display. A parse failure leaves date at the current time.
        timeSlot = sessionManager.getJobDate();
        if (timeSlot != null && !timeSlot.equals("")) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            date = new Date();
            try {
                date = formatter.parse(timeSlot);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            timeSlot = new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(date);
            dateAppointment = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(date);

        }

        // Must be read before handleCompanyType, because setAdapterForSelectedService builds the
        // services list from this field.
        selectedSubServiceGroupList = sessionManager.getSelectedCategoryGroup();
        handleCompanyType();

        recyclerPhotos.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Only slot bookings that carry both bounds show the time range after the date, as ", from
        // - to".
        if (keyBooking.equals("1") && from != null && to != null) {
            tvSlotTime.setText(", " + Utility.cheapFormat(from) + " - " + Utility.cheapFormat(to));
        }
        // The label reflects the flag at this moment. The socket reply that can set the flag
        // arrives after onStart, which runs after this method.
        if (jobDetailsIsRequired) {
            jobDetailsText.setText(R.string.required_job_details);
        } else {
            jobDetailsText.setText(R.string.jobdetail);
        }
        fileArrayList = new ArrayList<>();
        addPhotosAdapter = new AddPhotosAdapter(getActivity(), fileArrayList);
        recyclerPhotos.setAdapter(addPhotosAdapter);
        // The partner image is resized to 60 units scaled by the screen factors, so it keeps the
        // same relative size on each display.
        double width = 60 * size[0];
        double height = 60 * size[1];

        // The partner details are filled only when the partner-available argument is "1"; in that
        // case the rating must parse as a float.
        if (partnerAvailable != null && partnerAvailable.equals("1")) {

            tvPartnerName.setText(fullName);
            if (imgUrl != null && !imgUrl.equals("")) {
                Picasso.with(getActivity())
                        .load(imgUrl)
                        .transform(new CircleTransform())
                        .centerCrop()
                        .resize((int)width,(int)height)
                        .into(ivPartner);
            }

            float floatRating = Float.parseFloat(rating);
            partnerRating.setRating(floatRating);
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
            formatter.setMaximumFractionDigits(2);
            formatter.setGroupingUsed(false);

            if (distanceId != null && !distanceId.equals("")) {
                // Divides distanceId by 1000 and rounds to at most two decimals in US format
                // without grouping, so that parseDouble can read the text back. Example: "1234"
                // gives 1.234, then "1.23", then 1.23, and finally "1.23" followed by the distance
                // label.
                double distance = Double.parseDouble(formatter.format(Double.parseDouble(distanceId) / 1000));
                distanceKilometers = String.format(Locale.getDefault(),"%.2f",distance) + " " + getResources().getString(R.string.distance);
            }
            if (amtPerMin != null && !amtPerMin.equals("")) {
                // "#.#" keeps at most one decimal and drops a trailing zero: 12.34 gives "12.3"
                // and 12.0 gives "12".
                pricePerHour = new DecimalFormat("#.#").format(Double.parseDouble(amtPerMin));
            }
        }
        // Tapping the scroll area takes focus from the job-details field and hides the keyboard.
        // It returns false, so the touch still reaches the ScrollView and scrolling works.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etJobDetails.clearFocus();
                Utility.hideSoftKeyboard(getActivity());
                return false;
            }
        });
        // Bookings other than type "1" show today's date in "dd MMM, yyyy" form; type "1" keeps
        // the job date computed above, which is null when no job date was stored.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy");
        if (!keyBooking.equals("1")) {
            dateAppointment = dateFormat.format(cal.getTime());
        }
        tvSlotDate.setText(Utility.cheapFormat(dateAppointment));
        callAlertDialogLocation();

        // The payment arrow appears only when the session has credit enabled; onClick uses the
        // same flag to decide whether the slot path opens the payment sheet.
        if (sessionManager.isEnableCredit() == 1) {
            imgPaymentArrow.setVisibility(View.VISIBLE);
        } else {
            imgPaymentArrow.setVisibility(View.GONE);
        }
        preferedDateConstraint.setOnClickListener(this);
    }

    /**
     * A null slotId selects the company path. It shows the company name, logo, visit fees, the
     * preferred-date row and the warranty row, hides the rating, slot and fee rows, and records
     * booking type 5. Any other slotId uses the category price as hourlyFee, lists the selected
     * services and computes the totals.
     */
    private void handleCompanyType() {
        double width = size[0];
        double height = size[1];
        if (slotId == null) {
            tvPartnerName.setText(sessionManager.getCompanyName());
            Picasso.with(getActivity())
                    .load("https://api.homeservices.example/pics/companies/" + sessionManager.getCompanyLogo())
                    .transform(new CircleTransform())
                    .fit()
                    .into(ivPartner);
            tvVisitFee.setText(sessionManager.getCompanyVisitFees());
            tvMaintenance.setText(sessionManager.getCompanyVisitFeesNote());

            partnerRating.setVisibility(View.GONE);
            tvSlotDate.setVisibility(View.GONE);
            tvSlotTime.setVisibility(View.GONE);
            visitFeeConstraint.setVisibility(View.VISIBLE);
            preferedDateConstraint.setVisibility(View.VISIBLE);
            warrantyConstraint.setVisibility(View.VISIBLE);
            feesConstraint.setVisibility(View.GONE);
            tvDiscountPromo.setVisibility(View.VISIBLE);
            // Payment method 2 starts the company booking as card; checkValidation then needs a
            // card chosen through CardsActivity before booking.
            if (sessionManager.getPaymentMethod() == 2) {
                payment_type = "2";
                cardNumberText.setText(getResources().getString(R.string.card));
                cardNumberText.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.card), null, null, null);
            }
            String cancelamount = Utility.cheapFormat(sessionManager.getCompanyCancellationFees());
            tvStatus.setText(getString(R.string.minimumvisitfee, cancelamount, sessionManager.getCurrency()));
            // Records booking type 5 both in the socket data handler and in the session.
            SocketDataHandler.setBookingType(Integer.parseInt("5"));
            sessionManager.setBookingType("5");

        } else {
            // The category price must be numeric here; liveBookingSuccess clears it to "", so it
            // has to be set again before this screen is rebuilt on the slot path.
            hourlyFee = Double.parseDouble(sessionManager.getCategoryPrice());
            setAdapterForSelectedService();

            String cancelamount = Utility.cheapFormat(sessionManager.getCancellationFees());
            tvStatus.setText(getString(R.string.minimumvisitfee, cancelamount, sessionManager.getCurrency()));

            calculateTotalWithDiscount();
        }

    }

    /**
     * Without a selected group list the services section is hidden and servicetotal stays 0.
     * Otherwise servicetotal is the adapter's total of the selected prices, or the session
     * sub-service's fixed price when that total is 0. Example: a total of 0 and a fixed price of
     * "25" give 25.0, shown as "25.0".
     */
    private void setAdapterForSelectedService() {
        if (selectedSubServiceGroupList != null) {
            recyclerServices.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            subServiceRecyclerAdapter = new CategoryGroupsAdapter(getActivity(), selectedSubServiceGroupList, 0);
            recyclerServices.setAdapter(subServiceRecyclerAdapter);

            if (subServiceRecyclerAdapter != null) {
                servicetotal = subServiceRecyclerAdapter.getTotalSelectedServicePrice() != 0
                        ? subServiceRecyclerAdapter.getTotalSelectedServicePrice()
                        : Double.parseDouble(sessionManager.getSubService().getFixedPrice());


                String currencyFormatter = String.format(Locale.US, "%.1f", servicetotal);

                // The cost type picks the flat or the per-hour wording of the services total;
                // calculateTotalWithDiscount makes the same choice.
                if (sessionManager.getCostType().equals("fixed")) {
                    totalServicesText.setText(getString(R.string.total_services_fees, Utility.cheapFormat(currencyFormatter), sessionManager.getCurrency()));
                } else {
                    totalServicesText.setText(getString(R.string.total_services_fees_per_hour, Utility.cheapFormat(currencyFormatter), sessionManager.getCurrency()));
                }

                totalServicesText.setVisibility(View.VISIBLE);


            }
        } else {
            servicesConstraintLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Builds a non-cancelable dialog without showing it. Its button opens AddressSelectActivity
     * with request code 99, the same code onActivityResult handles for a chosen address.
     */
    public void callAlertDialogLocation() {

        android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(getActivity());
        adb.setTitle(getActivity().getResources().getString(R.string.alert));
        adb.setMessage(getActivity().getResources().getString(R.string.wearenotavailable) + " info@homeservices.example");
        adb.setCancelable(false);
        adb.setPositiveButton(getActivity().getResources().getString(R.string.select_location), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getContext(), AddressSelectActivity.class);
                intent.putExtra("is_confirmation", true);
                startActivityForResult(intent, 99);
            }
        });

        notSupportedLocationDialog = adb.create();

    }


    /**
     * Connects and subscribes to "UpdateCustomer" before super.onStart, then asks for the point's
     * coverage, so the reply cannot come before the subscription. onPause removes the listener and
     * disconnects.
     */
    @Override
    public void onStart() {
        ((BookingCycleActivity) getActivity()).setTitle(getString(R.string.order_confirmation));
        SocketManager.getInstance().connectSocket(getActivity());
        SocketManager.getInstance().addListener("UpdateCustomer", this);
        updateCustomer();
        super.onStart();
    }

    /**
     * Undoes onStart: the listener is removed first and then the socket is closed, so
     * UpdateCustomer replies no longer reach this fragment while it is paused.
     */
    @Override
    public void onPause() {
        SocketManager.getInstance().removeListener(this);
        SocketManager.getInstance().disconnectSocket();
        super.onPause();
    }

    /**
     * Adds hourlyFee and servicetotal, takes off the promo, and writes the charged, discount and
     * total labels. Example: 20 plus 30 gives 50. A 0.1 promo takes off 5 and leaves 45.0; a fixed
     * promo of 10 leaves 40.0; a fixed promo of 60 leaves a negative total, which is shown as 0.0.
     */
    private void calculateTotalWithDiscount() {
        double totalWithDiscount = 0;
        double discount = 0;
        double actualPrice = hourlyFee + servicetotal;
        // values below 1 are a percentage, others a fixed amount
        if (promoDiscount < 1) {
            discount = promoDiscount * actualPrice;
        } else {
            discount = promoDiscount;
        }
        totalWithDiscount = actualPrice - discount;


        // The charged line shows the amount before any discount, rounded with "#.#".
        String chargedCosts = "";
        if(hourlyFee > 0){
            chargedCosts = new DecimalFormat("#.#").format(hourlyFee+servicetotal);

        }else{
            chargedCosts = new DecimalFormat("#.#").format(servicetotal);

        }
        if (sessionManager.getCostType().equals("fixed")){
            hourlyFeeText.setText(getString(R.string.charged_balance, Utility.cheapFormat(chargedCosts), currencySymbol));
        }
        else {
            hourlyFeeText.setText(getString(R.string.charged_balance_per_hour, Utility.cheapFormat(chargedCosts), sessionManager.getCurrency()));
        }

        // With a promo, the discount amount, rounded to one decimal, appears in both discount
        // views. With no promo, the data view shows 0.0 and the promo view is emptied.
        if(promoDiscount != 0){
            String formattedDiscount = String.format(Locale.ENGLISH, "%.1f", discount);
            discountDataText.setText(getString(R.string.formatted_currency, Double.parseDouble(formattedDiscount), sessionManager.getCurrency()));
            tvDiscountPromo.setText(getString(R.string.formatted_currency, Double.parseDouble(formattedDiscount), sessionManager.getCurrency()));

        }else{
            String formattedDiscount = String.format(Locale.ENGLISH, "%.1f", (double)0);
            discountDataText.setText(getString(R.string.formatted_currency, Double.parseDouble(formattedDiscount), sessionManager.getCurrency()));
            tvDiscountPromo.setText("");

        }

        // The total is shown only when something is charged or discounted and the result is above
        // zero; otherwise 0.0 is shown.
        String total = "";
        if((servicetotal > 0 || discount!=0 || hourlyFee>0) && totalWithDiscount>0){
             total = String.format(Locale.ENGLISH, "%.1f",totalWithDiscount);

        }else{
            total = String.format(Locale.ENGLISH, "%.1f", (double)0);

        }

        if (sessionManager.getCostType().equals("fixed")){
            totalFareText.setText(getString(R.string.formatted_currency, Double.parseDouble(total), sessionManager.getCurrency()));
        }
        else
            totalFareText.setText(getString(R.string.formatted_currency_per_hour, Double.parseDouble(total), sessionManager.getCurrency()));
        totalFareText.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the code together with the company id; the reply comes back through onApiResponse to
     * checkCouponSuccess.
     */
    private void checkPromoCode(String code) {
        RequestManager.getInstance(getActivity()).performPOSTRequest(
                "https://api.homeservices.example/api/public/checkCoupon",
                new RequestHandler(getActivity()).prepareCheckCouponParams(code,companyId),
                null,
                this,
                PromoCodeResponse.class,
                true,false
        );
    }

    /**
     * On the slot path, the payment row opens the sheet only when credit is enabled. On the
     * company path, method 2 goes straight to CardsActivity, method 3 opens the sheet, and any
     * other method does nothing. The book button posts only after checkValidation passes.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.cnst_location:
                Intent intent = new Intent(getContext(), AddressSelectActivity.class);
                intent.putExtra("is_confirmation", true);
                startActivityForResult(intent, 99);
                break;

            case R.id.cnst_payment:
                if (slotId != null) {
                    if (sessionManager.isEnableCredit() == 1)
                        openPaymentDialog();

                } else {
                    if (sessionManager.getPaymentMethod() == 2) {
                        Intent creditPaymentIntent = new Intent(getActivity(), CardsActivity.class);
                        startActivityForResult(creditPaymentIntent, REQUEST_CREDIT_PAYMENT);
                        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay_still);
                    } else if (sessionManager.getPaymentMethod() == 3) {
                        openPaymentDialog();
                    }
                }
                break;
            case R.id.cnst_promo_code:
                openPromoCodeDialog();
                break;
            case R.id.cnst_prefered_date:
                showDateTimePicker();
                break;
            case R.id.btn_book:
                if (checkValidation()) {
                    callLiveBooking();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Chains a date picker into a 12-hour time picker; both open at the current moment and share
     * the calendar field. Only a completed time pick updates the display and preferedDate, so
     * cancelling either dialog keeps the previous choice.
     */
    public void showDateTimePicker() {
        final Calendar currentDate = Calendar.getInstance();
        calendar = Calendar.getInstance();
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                calendar.set(year, month, day);
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);

                        // The display uses the default locale, while the value sent to the server
                        // uses the fixed English 24-hour pattern.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, hh:mm a");

                        tvDate.setText(sdf.format(calendar.getTime()));

                        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

                        preferedDate = sdf.format(calendar.getTime());

                    }
                }, currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), false).show();
            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE)).show();
    }

    private void callLiveBooking() {

        String servicesList = "[]";

        if (selectedSubServiceGroupList != null && selectedSubServiceGroupList.size() > 0) {
            servicesList = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                    .toJson(getSelectedServicesList(sessionManager.getSelectedCategoryGroup()));
        } else if (sessionManager.getSubService() != null && sessionManager.getSubService().getServiceID() != null && sessionManager.getSubService().getServiceID().length() > 0) {
            List<SubService> subServicesList = new ArrayList<>();
            subServicesList.add(sessionManager.getSubService());
            servicesList = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                    .toJson(subServicesList);
        }


        // Takes the text before the first space of the displayed total, so the value sent is the
        // bare amount only when the formatted total begins with it.
        String fixedCost = totalFareText.getText().toString().trim().equals("") ? "" : totalFareText.getText().toString().split(" ")[0];

        // The warranty switch is sent as "1" when on and "0" when off.
        String warranty = "0";
        if (swWarranty.isChecked()){
            warranty = "1";
        }

        RequestManager.showCustomProgressDialog(getString(R.string.booking), true);
        // The photo count sent is the adapter's item count minus one, the same bound
        // liveBookingSuccess uses when uploading. The provider id is sent only when a slotId is
        // present.
        RequestManager.getInstance(getActivity()).performPOSTRequest(
                "https://api.homeservices.example/api/public/liveBooking",
                new RequestHandler(getActivity()).prepareLiveBookingParams(
                        chosenAddressText.getText().toString(),
                        landMark + "", sessionManager.getSelectedCategory(),
                        cardId, (addPhotosAdapter.getItemCount() - 1) + "",
                        etJobDetails.getText().toString(),
                        codeEntered,
                        hourlyFee+"",
                        servicesList,
                        fixedCost,
                        slotId == null || slotId.isEmpty() ? "" : providerId,
                        slotId, payment_type, warranty, preferedDate),
                null,
                this,
                LiveBookingResponse.class
        );
    }


    /**
     * Clears the selected services, cancellation fees and category price from the session. Booking
     * types "1" and "5" go on through a LaterBooking socket message and the calendar prompt; any
     * other type opens BookingRequestActivity, with the partner id set to providerId.
     */
    private void liveBookingSuccess(LiveBookingResponse liveBookingResponse) {
        sessionManager.setSelectedServicesIDs("");

        sessionManager.setCancellationFees("");
        sessionManager.setCategoryPrice("");
        if (keyBooking.equals("1") || keyBooking.equals("5")) {
            sendMessageForLaterBooking(liveBookingResponse.getBid());
        } else {
            liveBookingResponse.setPid(providerId);
            Intent intent = new Intent(getActivity(), BookingRequestActivity.class);
            intent.putExtra(BookingRequestActivity.BOOKING_ID, liveBookingResponse.getBid());
            intent.putExtra(BookingRequestActivity.PARTNER_ID, liveBookingResponse.getPid());
            intent.putExtra(BookingRequestActivity.PARTNER_NAME, tvPartnerName.getText().toString());
            intent.putExtra(BookingRequestActivity.SELECTED_ID, sessionManager.getSelectedCategory());
            startActivity(intent);
        }

        // Each photo is renamed in its own directory to the booking id, an underscore, its index
        // and ".png", so booking "B7" gives "B7_0.png", "B7_1.png" and so on. Only a rename that
        // succeeds is followed by an upload.
        if (addPhotosAdapter.getItemCount() > 0) {
            state = Environment.getExternalStorageState();
            jobPicFiles = fileArrayList;
            for (int i = 0; i < addPhotosAdapter.getItemCount() - 1; i++) {
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    File photo = new File(fileArrayList.get(i).getPath());
                    newRenamefile = new File(fileArrayList.get(i).getParent(), liveBookingResponse.getBid() + "_" + i + ".png");
                    if (photo.renameTo(newRenamefile)) {
                        uploadToAmazon(newRenamefile);
                    }
                } else {
                    newRenamefile = new File(fileArrayList.get(i).getParent(), liveBookingResponse.getBid() + "_" + i + ".png");
                    if (fileArrayList.get(i).renameTo(newRenamefile)) {
                        uploadToAmazon(newRenamefile);
                    }
                }
            }
        }
    }

    /**
     * Sends LaterBooking with the booking and provider ids and two empty fields, then shows the
     * confirmation dialog. It also resets the session sub-service to an empty one and the company
     * id to null.
     */
    private void sendMessageForLaterBooking(String bookingId) {
        SocketDataHandler socketDataHandler = new SocketDataHandler(getActivity());
        SocketManager.getInstance().send("LaterBooking", socketDataHandler.prepareLaterBookingRequestData(bookingId, providerId, "", ""));
        callAlertDialog(getString(R.string.appointment_sent_to_provider), bookingId);
        sessionManager.setSubService(new SubService());
        sessionManager.setCompanyId(null);
    }

    /**
     * Stores bookingId in the field because onRequestPermissionsResult needs it later. Pressing
     * Yes asks for the calendar read and write permissions under code 126. If they are already
     * held, the event is added and the dialog closed at once; otherwise the dialog stays open
     * until the permission callback dismisses it.
     */
    private void callAlertDialog(String message, final String bookingId) {
        this.bookingId = bookingId;

        alertDialogBooking = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message + "")
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        myPermissionConstantsArrayList = new ArrayList<>();
                        myPermissionConstantsArrayList.clear();
                        myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_WRITE_CALENDAR);
                        myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSSION_READ_CALENDAR);


                        if (AppPermissionsRunTime.checkPermission(getActivity(), myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_CALENDAR)) {
                            addEventToCalendar(bookingId);
                            dialog.dismiss();
                        }
                    }
                })
                .setIcon(R.drawable.ic_launcher_dallarex)
                .create();

        alertDialogBooking.show();
    }

    /**
     * For booking type "5" the event starts and ends now and has an empty description. Other types
     * parse timeSlot plus the upper-cased from/to with "MM-dd-yyyy hh:mm a", so a from of "09:00
     * am" becomes "09:00 AM". A parse failure keeps the current time.
     */
    private void addEventToCalendar(String bookingId) {
        String description = "";
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy hh:mm a", Locale.US);
        Date beginTime = new Date();
        Date endTime = new Date();
        if (!keyBooking.equals("5")) {
            description = Utility.cheapFormat(from) + " - " + Utility.cheapFormat(to) + " \n" + sessionManager.getServiceProvdr();
            try {
                beginTime = df.parse(timeSlot + " " + from.toUpperCase());
                endTime = df.parse(timeSlot + " " + to.toUpperCase());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(beginTime);
        long startTime = cal.getTimeInMillis();
        cal.setTime(endTime);
        long endingTime = cal.getTimeInMillis();
        String[] calendarProjection = {CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME};

        ContentResolver cr = getActivity().getContentResolver();


        // Collects the id and account name of each calendar row; only calIds[0] is used below.
        Cursor managedCursor = cr.query(CALENDAR_URI, calendarProjection, null, null, null);
        if (managedCursor.moveToFirst()) {
            String[] accounts = new String[managedCursor.getCount()];
            calIds = new int[managedCursor.getCount()];

            for (int i = 0; i < accounts.length; i++) {
                calIds[i] = managedCursor.getInt(0);
                accounts[i] = managedCursor.getString(1);
                managedCursor.moveToNext();
            }
        }


        try {
            TimeZone timeZone = TimeZone.getDefault();
            ContentValues cv = new ContentValues();
            cv.put(CalendarContract.Events.DTSTART, startTime);
            cv.put(CalendarContract.Events.DTEND, endingTime);
            cv.put(CalendarContract.Events.TITLE, getString(R.string.app_name) + " " + bookingId);
            cv.put(CalendarContract.Events.DESCRIPTION, description);
            cv.put(CalendarContract.Events.CALENDAR_ID, calIds[0]);
            cv.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
            // Without WRITE_CALENDAR the method returns here, before both the insert and the
            // navigation at the end.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Uri newEvent = cr.insert(CalendarContract.Events.CONTENT_URI, cv);

            // The new event's id is the last path segment of the returned URI, and it links an
            // alert reminder set for 60 minutes before the start.
            long id = Long.parseLong(newEvent.getLastPathSegment());
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, id);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            values.put(CalendarContract.Reminders.MINUTES, 60);
            cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
            Toast.makeText(getActivity(), getString(R.string.event_added), Toast.LENGTH_LONG).show();
            Toast.makeText(getActivity(), getString(R.string.event_added), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Whether or not the insert succeeded, it clears the task and opens MenuActivity at
        // position 2 with history tab 1, then finishes this activity.
        Intent i = new Intent(getActivity(), MenuActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("load_fragment_position", 2);
        i.putExtra("load_history_tab", 1);
        startActivity(i);
        getActivity().finish();
    }

    /**
     * Both request codes first reset the resources to the system language. For the camera code,
     * takePicture runs once for each granted entry. For the calendar code, every entry must be
     * granted, and an empty result counts as granted. A refusal skips the event and goes straight
     * to MenuActivity, the same place addEventToCalendar ends.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_ALL:
                conf.setLocale(new Locale(Resources.getSystem().getConfiguration().locale.getLanguage()));
                res.updateConfiguration(conf, dm);

                for (int gant = 0; gant < grantResults.length; gant++) {
                    if (grantResults[gant] == PackageManager.PERMISSION_GRANTED) {
                        takePicture();
                    }
                }
                break;

            case REQUEST_CODE_PERMISSION_CALENDAR:
                conf.setLocale(new Locale(Resources.getSystem().getConfiguration().locale.getLanguage()));
                res.updateConfiguration(conf, dm);

                boolean granted = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
                if (alertDialogBooking != null && alertDialogBooking.isShowing())
                    alertDialogBooking.dismiss();

                if (granted) {
                    addEventToCalendar(bookingId);

                } else {
                    Intent i = new Intent(getActivity(), MenuActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra("load_fragment_position", 2);
                    i.putExtra("load_history_tab", 1);
                    startActivity(i);
                    getActivity().finish();
                }
                break;
        }
    }

    /**
     * Removes any older tagged popup and shows a new NotCoveredAreaFragment only when none is
     * showing. executePendingTransactions runs the commit at once, so getDialog is ready to be
     * made full-screen, transparent and non-cancelable. commitAllowingStateLoss lets this run
     * after the activity state was saved.
     */
    private void showNotCoveredAreaPopup() {

        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("not_covered_area");
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack("not_covered_area");

        if (dialogFragment == null || dialogFragment.getDialog() == null || (dialogFragment.getDialog() != null && !dialogFragment.getDialog().isShowing())) {
            dialogFragment = new NotCoveredAreaFragment();
            ft.add(dialogFragment, "not_covered_area");

            ft.commitAllowingStateLoss();
            getActivity().getSupportFragmentManager().executePendingTransactions();
            if (dialogFragment.getDialog() != null) {
                Dialog dialog = dialogFragment.getDialog();
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
            }
        }

    }

    /**
     * Uploads the file into the job-images folder; success and failure are only logged, and
     * nothing here waits for either.
     */
    private void uploadToAmazon(File file) {
        upload.Upload_data("dallarex-production/JobImages", file, new UploadAmazonS3.UploadCallBack() {
            @Override
            public void success(String res) {
                Log.i("imageuploaded ", " " + res);
            }

            @Override
            public void error(String error) {
                Log.i("imageuploaded ", "error " + error);
            }
        });
    }

    /**
     * Flattens the groups into the services whose flag is set, in group order and then service
     * order.
     */
    private List<SubService> getSelectedServicesList(ArrayList<CategoryGroup> selectedCategoryGroupList) {
        List<SubService> list = new LinkedList<>();
        for (int i = 0; i < selectedCategoryGroupList.size(); i++) {
            CategoryGroup categoryGroup = selectedCategoryGroupList.get(i);
            for (int j = 0; j < categoryGroup.getServices().size(); j++) {
                SubService subService = categoryGroup.getServices().get(j);
                if (subService.isServiceFlag())
                    list.add(subService);
            }
        }
        return list;
    }

    /**
     * Inflates the promo dialog and prefills the last accepted code. Apply is enabled only while
     * the text is non-empty, typing clears the error text, and Apply sends the code for checking.
     * The dialog stays open until checkCouponSuccess accepts the code, or the user cancels.
     */
    private void openPromoCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = getLayoutInflater().inflate(R.layout.promocode_dialog_layout, null);
        builder.setView(view);

        etPromoCode = view.findViewById(R.id.et_promocode);
        btnApply = view.findViewById(R.id.btn_apply);
        btnCancel = view.findViewById(R.id.btn_cancel);
        tvErrorMessage = view.findViewById(R.id.txt_error_msg);

        btnApply.setEnabled(false);
        if(!codeEntered.equals("")){
            etPromoCode.setText(codeEntered);
        }

        etPromoCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvErrorMessage.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    btnApply.setEnabled(false);
                } else {
                    btnApply.setEnabled(true);
                }
            }
        });

        alertDialog = builder.create();
        alertDialog.show();

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etPromoCode.getText().toString().equals("")) {
                    checkPromoCode(etPromoCode.getText().toString());

                }

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                Utility.hideSoftKeyboard(getActivity());
            }
        });

    }

    /**
     * Shows a dimmed bottom sheet. Card opens CardsActivity with request code 1, and payment_type
     * becomes "2" only when that activity returns a card. Cash sets payment_type to "1" and the
     * cash label at once.
     */
    private void openPaymentDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(R.layout.payment_method_layout);


        final Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wlp = window.getAttributes();

        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        window.setDimAmount(0.8f);
        window.setAttributes(wlp);


        payment_cancel = dialog.findViewById(R.id.payment_cancel);
        payment_card = dialog.findViewById(R.id.payment_card);
        payment_cash = dialog.findViewById(R.id.payment_cash);


        payment_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent creditPaymentIntent = new Intent(getActivity(), CardsActivity.class);
                startActivityForResult(creditPaymentIntent, REQUEST_CREDIT_PAYMENT);
                getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay_still);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.dismiss();
            }
        });
        payment_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payment_type = "1";
                cardNumberText.setText(getResources().getString(R.string.cash));
                cardNumberText.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.cash_payment), null, null, null);
                dialog.dismiss();
            }
        });
        payment_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Checks the rules in order and stops at the first failure with a message. Slot bookings need
     * a slot, job details are needed when the flag is set, and an address is always needed. The
     * company path also needs a card when paying by card, and a preferred date.
     */
    private boolean checkValidation() {
        if (keyBooking.equals("1") && slotId.equals("")) {
            Toast.makeText(getActivity(), R.string.msg_select_slot_first, Toast.LENGTH_SHORT).show();
            return false;
        } else if (jobDetailsIsRequired && etJobDetails.getText().toString().equals("")) {
            etJobDetails.setError(getResources().getString(R.string.is_required));
            Toast.makeText(getActivity(), R.string.job_details_is_required, Toast.LENGTH_SHORT).show();
            return false;
        } else if (chosenAddressText.getText().toString().equals("")) {
            Toast.makeText(getActivity(), getString(R.string.pleaseaddmandetorydata), Toast.LENGTH_SHORT).show();
            return false;

        } else if (slotId == null && payment_type.equals("2") && cardId.equals("")) {
            Toast.makeText(getActivity(), getString(R.string.choose_card), Toast.LENGTH_SHORT).show();
            return false;

        }else if (slotId == null && tvDate.getText().length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.choose_prefered_date), Toast.LENGTH_SHORT).show();
            return false;

        }
        return true;
    }

    /**
     * Resets the app language first. For RESULT_OK: a gallery pick resolves a file path and opens
     * the crop screen, a camera shot opens the crop screen, a crop result adds its file to the
     * photo list, a card result records the card, and code 99 applies the chosen address.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((BaseActivity) getActivity()).setAppLanguage();
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    if (data != null) {
                        selectedImageURI = data.getData();
                        mFileTemp = new File(getRealPathFromURI(selectedImageURI));
                        startCropImage();
                    }
                    break;
                case REQUEST_CODE_TAKE_PICTURE:
                    startCropImage();
                    break;
                case REQUEST_CODE_CROP_IMAGE:
                    String path = data.getStringExtra("image");
                    if (path == null) {
                        return;
                    }
                    mFileTemp = new File(path);
                    fileArrayList.add(mFileTemp);
                    addPhotosAdapter.notifyDataSetChanged();
                    break;
                case REQUEST_CREDIT_PAYMENT:
                    // Shows only the last four digits returned by CardsActivity, stores its card
                    // id, and switches payment to card.
                    if (data.getExtras() != null) {
                        String lastFourDigit = data.getStringExtra("cardNo");
                        cardId = data.getStringExtra("cardID");
                        String cardNOMasked = "**** **** ****  " + lastFourDigit;
                        cardNumberText.setText(cardNOMasked);
                        payment_type = "2";
                        cardNumberText.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.card_payment), null, null, null);

                        if (!Utility.isNetworkAvailable(getActivity())) {
                            Utility.ShowAlert("Check the Internet Connect", getActivity());
                        }
                    }
                    break;
                case 99:
                    if (data != null) {
                        Address address = data.getParcelableExtra("result");
                        String area = address.getArea();
                        landMark = address.getAddress2();
                        if (area != null && !area.equals("")) {
                            String addressMap = area + "\n" + address.getAddress1();
                            chosenAddressText.setText(addressMap);
                        } else {
                            String add = address.getAddress1();
                            chosenAddressText.setText(add);
                        }
                        // Stores the new job position and asks the server again, so the coverage
                        // check and the job-details rule follow the new address.
                        sessionManager.setJobLatitude(address.getLati());
                        sessionManager.setJobLongitude(address.getLongi());
                        updateCustomer();
                    }
                    break;
            }
        } else {
            // Even when address selection is cancelled, the coverage request is sent again for the
            // current job position.
            if (requestCode == 99) {
                updateCustomer();
            }
        }
    }

    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getActivity().getContentResolver().query(contentUri, null, null, null, null);
        // With no cursor, or no media DATA value in its first row, the URI's own path is used.
        // Otherwise that DATA value is returned.
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            boolean hasRow = cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = hasRow && idx >= 0 ? cursor.getString(idx) : null;
            cursor.close();
            return path != null ? path : contentUri.getPath();
        }
    }

    /**
     * Sends the selected image URI under "image-path", asks for a square 4:4 crop with scaling,
     * and passes the display language. It is started from the activity, so the crop result arrives
     * at the activity's onActivityResult and reaches this fragment only if the activity passes it
     * on.
     */
    private void startCropImage() {
        Utility.printLog("profile fragment " + "FilePAth CROP IMAGE CALLED: " + newFile.getPath());
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", selectedImageURI);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 4);
        intent.putExtra("locale", Locale.getDefault().getDisplayLanguage());
        getActivity().startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Any error flag other than "1" means the code was accepted. The code is stored, the dialog
     * closed, and the apply icon becomes a delete icon that clears the promo and recomputes the
     * totals. "Percent" divides the value by 100, so "15" gives 0.15 and the message shows 15.0%;
     * "Fixed" uses the amount. Any other type leaves promoDiscount unchanged, and parse errors are
     * caught.
     */
    private void checkCouponSuccess(PromoCodeResponse promoCodeResponse) {
        if(!promoCodeResponse.getErrorFlag().equals("1")){
            codeEntered = etPromoCode.getText().toString();
            alertDialog.cancel();
            Utility.hideSoftKeyboard(getActivity());
            imgApplyPromo.setImageResource(R.drawable.delete_icon);
            tvConfirmPromo.setText(codeEntered);
            imgApplyPromo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    codeEntered = "";
                    tvConfirmPromo.setText("");
                    totalFareText.setText(getString(R.string.no_discount));
                    promoDiscount = 0;
                    calculateTotalWithDiscount();
                    imgApplyPromo.setImageResource(R.drawable.arrow);
                }
            });
            try {
                String dtype = promoCodeResponse.getDtype();
                switch (dtype) {
                    case "Percent":
                        double discount = Double.parseDouble(promoCodeResponse.getDis());
                        promoDiscount = discount / 100;
                        double perctage = promoDiscount * 100;
                        Utility.ShowAlert(getString(R.string.msg_coupon_applied, Utility.cheapFormat(perctage + "%")), getActivity());
                        calculateTotalWithDiscount();
                        break;
                    case "Fixed":
                        promoDiscount = Double.parseDouble(promoCodeResponse.getDis());
                        Utility.ShowAlert(getString(R.string.msg_coupon_applied, getString(R.string.formatted_currency, promoDiscount, sessionManager.getCurrency())), getActivity());
                        calculateTotalWithDiscount();
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // A rejected code keeps the dialog open and shows the server's message under the
            // field.
            tvErrorMessage.setText(promoCodeResponse.getErrorMessage());
        }

    }

    /**
     * Opens the chooser for the photo source.
     */
    public void addNewImage() {
        callDialogue();
    }

    /**
     * Gallery starts the image picker directly. Camera first checks the camera permission under
     * code 130, and a later grant calls takePicture through onRequestPermissionsResult.
     */
    private void callDialogue() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setMessage(getResources().getString(R.string.selecto_photo));
        adb.setPositiveButton(getResources().getString(R.string.gallery), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openGallery();
            }
        });
        adb.setNegativeButton(getResources().getString(R.string.camera), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<AppPermissionsRunTime.MyPermissionConstants> permissionList = new ArrayList<>();
                permissionList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_CAMERA);

                if (AppPermissionsRunTime.checkPermission(getActivity(), permissionList, REQUEST_CODE_PERMISSION_ALL)) {
                    takePicture();
                }
            }
        });
        adb.show();
        // Files are named "dallarex" followed by the current milliseconds and ".png". They go to
        // external storage when it is mounted, and to the app files directory otherwise.
        String fileName = "dallarex" + System.currentTimeMillis() + ".png";
        state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            newFile = new File(Environment.getExternalStorageDirectory(), fileName);
        } else {
            newFile = new File(getActivity().getFilesDir(), fileName);
        }
    }

    /**
     * The pick is started from the fragment, so its result comes to this fragment's
     * onActivityResult under REQUEST_CODE_GALLERY.
     */
    private void openGallery() {
        Intent galleryIntentUser = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntentUser, REQUEST_CODE_GALLERY);
    }

    /**
     * Runs only when an app can handle the capture intent. The photo is written to a FileProvider
     * URI backed by a new cache file, and that URI is kept in selectedImageURI for the crop step.
     * Like the crop screen, it is started from the activity.
     */
    private void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            if (photoFile != null) {
                selectedImageURI = FileProvider.getUriForFile(getActivity(), "com.dallarex.customer.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageURI);
                getActivity().startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);
            }

        }
    }


    /**
     * Names the file "JPEG_" plus a yyyyMMdd_HHmmss stamp and an underscore; createTempFile adds a
     * unique part and ".jpg". The absolute path is kept in mCurrentPhotoPath.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(getActivity().getCacheDir().toString() + "/cropped_Images");
        // createTempFile needs the cropped_Images directory to exist, so it is made when missing.
        // An IOException is swallowed in takePicture, which then starts no camera intent.
        storageDir.mkdirs();
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Sends the customer update request; the reply comes back as the UpdateCustomer event in
     * onSocketDataReceived.
     */
    private void updateCustomer() {
        SocketDataHandler socketDataHandler = new SocketDataHandler(getActivity());
        SocketManager.getInstance().send("UpdateCustomer", socketDataHandler.prepareUpdateCustomerRequestData());
    }

    /**
     * Sets the job-details flag when any returned type has the selected category id and
     * requiredJobDetails "1". The message and its types list must be present when customerUpdates
     * is non-null.
     */
    private void handleCustomerUpdateResponse(CustomerUpdates customerUpdates) {
        if (customerUpdates != null) {
            for (int i = 0; i < customerUpdates.getMsg().getTypes().size(); i++) {
                PubNubType type = customerUpdates.getMsg().getTypes().get(i);
                if (sessionManager.getSelectedCategory().equals(type.getType_id()) &&
                        type.getRequiredJobDetails().equals("1")) {
                    jobDetailsIsRequired = true;
                }
            }
        }
    }

    /**
     * Routes each reply by request URL. The live booking and coupon replies go to their handlers;
     * the master details reply is stored and passed to an empty handler.
     */
    @Override
    public void onApiResponse(String urlName, GenericResponse resp) {
        switch (urlName) {
            case "https://api.homeservices.example/api/public/liveBooking":
                liveBookingResponse = (LiveBookingResponse) resp;
                liveBookingSuccess(liveBookingResponse);
                break;
            case "https://api.homeservices.example/api/public/getMasterDetails":
                masterDetailsResponse = (MasterDetailsResponse) resp;
                masterDetails(masterDetailsResponse);

                break;
            case "https://api.homeservices.example/api/public/checkCoupon":
                promoCodeResponse = (PromoCodeResponse) resp;
                checkCouponSuccess(promoCodeResponse);
                break;
        }

    }
    /**
     * Errors are ignored: no message is shown and nothing changes state.
     */
    @Override
    public void onApiError(String s, GenericResponse genericResponse) {
    }

    /**
     * Parses the payload on the calling thread, then handles it on the UI thread because it
     * changes views and fragments. An empty types list means the position is not covered and shows
     * the popup. Any other reply, including one with no message or no types, dismisses a popup
     * that is showing.
     */
    @Override
    public void onSocketDataReceived(String eventName, final Object args) {
        switch (eventName) {
            case "UpdateCustomer":
                final CustomerUpdates customerUpdates = new Gson().fromJson(args.toString(), CustomerUpdates.class);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleCustomerUpdateResponse(customerUpdates);
                        if (customerUpdates != null && customerUpdates.getMsg() != null && customerUpdates.getMsg().getTypes() != null && customerUpdates.getMsg().getTypes().size() == 0) {
                            showNotCoveredAreaPopup();
                        } else {
                            if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                                dialogFragment.getDialog().dismiss();
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * Has no body; the response is only kept in masterDetailsResponse by onApiResponse.
     */
    private void masterDetails(MasterDetailsResponse masterDetailsResponse) {
    }
}
