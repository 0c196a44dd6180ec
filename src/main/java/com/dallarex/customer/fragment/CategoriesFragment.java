/*
 * Shows the home list of service categories and an ad banner strip for the current job location,
 * and turns a category tap into a description request whose answer opens the next booking screen.
 * On view creation the job coordinates are reverse-geocoded, and each resolved address comes back
 * through onAddressUpdated, which decides whether to fetch the home data again. onApiResponse
 * handles both the home data and the category description replies. The static notSupportedLocation
 * flag and the retained singleton carry state across view recreation, and onActivityResult routes
 * search and location results into the booking flow.
 */
package com.dallarex.customer.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.R;
import com.dallarex.customer.activity.BookingCycleActivity;
import com.dallarex.customer.activity.FAQActivity;
import com.dallarex.customer.activity.GroupActivity;
import com.dallarex.customer.activity.SearchActivity;
import com.dallarex.customer.activity.ServicesActivity;
import com.dallarex.customer.adapter.AdSliderBannerAdapter;
import com.dallarex.customer.adapter.ProviderCategoryAdapter;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.connection.SocketManager;
import com.dallarex.customer.connection.SocketTimerManager;
import com.dallarex.customer.interfaces.OnBlockItemClickListener;
import com.dallarex.customer.interfaces.OnUpdateAddressListener;
import com.dallarex.customer.model.Address;
import com.dallarex.customer.model.BannerImage;
import com.dallarex.customer.model.Category;
import com.dallarex.customer.model.CategoryDescriptionResponse;
import com.dallarex.customer.model.HomeResponse;
import com.dallarex.customer.model.Items;
import com.dallarex.customer.model.SubService;
import com.dallarex.customer.utility.GeoCoderTask;
import com.dallarex.customer.utility.SessionManager;

import java.util.ArrayList;
import java.util.Map;

public class CategoriesFragment extends Fragment implements NestedScrollView.OnScrollChangeListener, View.OnClickListener, UIOnResponseListener, OnBlockItemClickListener, OnUpdateAddressListener {

    private RecyclerView categoriesRecyclerView;
    private NestedScrollView nestedScrollView;
    private RecyclerView bannerRecyclerView;
    ImageView searchLocationImageView;
    private RelativeLayout rltvSearch;
    private ArrayList<BannerImage> bannerImageArrayList;
    private CategoryDescriptionResponse categoryDescriptionResponse;
    /**
     * Set true once a home response with a non-empty category list has been shown; reset to false
     * each time the view is rebuilt.
     */
    private boolean categoriesIsLoaded;
    /**
     * Anchor location for the distance check; replaced only on the first address or after a move
     * of more than 5 km, so small moves are measured against the last fetch point.
     */
    private Address lastSavedAddress;
    private AdSliderBannerAdapter adSliderBannerAdapter;
    private View.OnClickListener onMyLocationClickListener;
    private View.OnClickListener onSelectAddressClickListener;
    DialogFragment dialogFragment;

    /**
     * Static, so it is shared by every instance; true when the last home response had no item of
     * type "categories".
     */
    private static boolean notSupportedLocation;
    private static CategoriesFragment categoriesFragment = null;
    SessionManager sessionManager;
    private boolean categoryIsClicked;
    /**
     * View type of the last tapped item (1, 2, 4 or 5); it picks the request parameters and the
     * screen that opens when the description arrives.
     */
    private int viewType;
    private int scrollUpOffset;
    private int scrollDownOffset;
    /**
     * Address line shown as the toolbar subtitle by onScrollChange.
     */
    private String lastAdress = "";
    ProviderCategoryAdapter providerCategoryAdapter;
    OnUpdateAddressListener onUpdateAddressListener;

    public CategoriesFragment() {
    }

    /**
     * Lazily creates one shared instance and retains it across configuration changes, so fields
     * such as lastSavedAddress and the banner adapter outlive view recreation.
     */
    public static synchronized CategoriesFragment getInstance() {
        if (categoriesFragment == null) {
            categoriesFragment = new CategoriesFragment();
            categoriesFragment.setRetainInstance(true);
        }
        return categoriesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollDownOffset=getResources().getDimensionPixelSize(R.dimen.categories_scroll_down_offset);
        scrollUpOffset=getResources().getDimensionPixelSize(R.dimen.categories_scroll_up_offset);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categories,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sessionManager = new SessionManager(getActivity());
        // The view must be initialized before the geocoder answers, because onAddressUpdated reads
        // nestedScrollView and calls the adapter.
        initializeView(view);
        sessionManager.setSelectedCategory(null);

        // Passes this fragment as the listener, so the resolved address for the stored job
        // coordinates arrives in onAddressUpdated.
        GeoCoderTask.getAddress(getActivity(), this, sessionManager.getJobLatitude(), sessionManager.getJobLongitude());

    }

    private void initializeView(View view) {
        categoriesIsLoaded = false;
        rltvSearch= view.findViewById(R.id.rltv_search);
        searchLocationImageView= view.findViewById(R.id.search_location);
        categoriesRecyclerView=view.findViewById(R.id.categories_recycler);
        // The inflated root view is the NestedScrollView itself, so the cast only holds while
        // fragment_categories keeps that root.
        nestedScrollView=(NestedScrollView)view;
        nestedScrollView.setOnScrollChangeListener(this);
        bannerRecyclerView=view.findViewById(R.id.ad_banner_recyclerView);
        bannerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        // A retained instance may already hold banner images from an earlier home response, so the
        // banner container is shown again for the new view.
        if(adSliderBannerAdapter!=null &&bannerImageArrayList.size()>0){
            ((View)bannerRecyclerView.getParent()).setVisibility(View.VISIBLE);
        }
        searchLocationImageView.setOnClickListener(this);
        rltvSearch.setOnClickListener(this);
        // Starts with an empty list; real categories arrive later through
        // setCategoriesRecyclerAdapter once the home API answers.
        onUpdateAddressListener = this;
        providerCategoryAdapter = new ProviderCategoryAdapter( getActivity(), new ArrayList<Category>(),this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        categoriesRecyclerView.setLayoutManager(linearLayoutManager);
        categoriesRecyclerView.setAdapter(providerCategoryAdapter);
    }

    @Override
    public void onStart() {
        // Clears the service, fee and price choices left by a previous booking each time this list
        // becomes visible again.
        sessionManager.setSelectedServicesIDs("");
        sessionManager.setCancellationFees("");
        sessionManager.setCategoryPrice("");
        super.onStart();
    }

    @Override
    public void onResume() {
        // Re-enables category taps and shuts down socket timers and the socket connection whenever
        // the user returns to this screen.
        categoryIsClicked = false;
        SocketTimerManager.getInstance().cancelAllTimers();
        SocketManager.getInstance().disconnectSocket();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.search_location:
                // Delegates to the listener supplied by setOnSelectAddressClickListener; the
                // parent must set it before the icon is tapped.
                onSelectAddressClickListener.onClick(view);
                break;
            case R.id.rltv_search:
                // Resets the chosen sub-service before searching; request code 66 brings the
                // result back to onActivityResult.
                sessionManager.setSubService(new SubService());
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivityForResult(intent,66);
                break;
        }
    }

    private void setCategoriesRecyclerAdapter(ArrayList<Category> categories) {
        providerCategoryAdapter.setCategoriesDataSet(categories);
        providerCategoryAdapter.notifyDataSetChanged();
    }

    /**
     * Any pending description request is cancelled first, so only the latest tap produces a
     * response. Types 1 and 5 send category parameters, types 2 and 4 send group parameters, and
     * any other type leaves params null.
     */
    private void callCategoryDescription(String groupId, String categoryId, boolean isGroup) {
        RequestManager requestManager = RequestManager.getInstance(getActivity());
        requestManager.cancelAllRequestsByUrl("https://api.provider.example/api/public/categoryDescription");
        Map<String, String> params = null;
        RequestHandler handler = new RequestHandler(getActivity());
        if (viewType == 1 || viewType == 5)
            params = handler.prepareCategoryDescriptionParams(categoryId, isGroup);
        else if (viewType == 2 || viewType == 4)
            params = handler.prepareGroupDescriptionParams(categoryId, groupId, isGroup);
        requestManager.performPOSTRequest("https://api.provider.example/api/public/categoryDescription", params, null, this, CategoryDescriptionResponse.class);
    }

    /**
     * Removes any earlier dialog with the same tag and adds a new one only when no dialog is
     * showing. executePendingTransactions runs the add at once, so the dialog exists and can be
     * made full-screen, transparent and non-cancelable right away.
     */
    private void showNotCoveredAreaPopup() {
        Fragment prevDialog = getActivity().getSupportFragmentManager().findFragmentByTag("not_covered_area");
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (prevDialog != null)
            ft.remove(prevDialog);
        ft.addToBackStack("not_covered_area");
        if (dialogFragment == null || dialogFragment.getDialog() == null || (dialogFragment.getDialog() != null && !dialogFragment.getDialog().isShowing())) {
            dialogFragment = new NotCoveredAreaFragment();
            ft.add(dialogFragment, "not_covered_area");
            ft.commitAllowingStateLoss();
            getActivity().getSupportFragmentManager().executePendingTransactions();
            if (null != dialogFragment.getDialog()) {
                Dialog dialog = dialogFragment.getDialog();
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
            }
        }
    }

    public void setOnMyLocationClickListener(View.OnClickListener onMyLocationClickListener) {
        this.onMyLocationClickListener = onMyLocationClickListener;
    }

    public void setOnSelectAddressClickListener(View.OnClickListener onSelectAddressClickListener) {
        this.onSelectAddressClickListener = onSelectAddressClickListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 99 is the location result: a non-OK result while the location is unsupported
        // shows the popup again.
        if (requestCode == 99) {
            if (resultCode != Activity.RESULT_OK && notSupportedLocation)
                showNotCoveredAreaPopup();
        }else
        if(requestCode==66){
            if(resultCode== Activity.RESULT_OK){
                    // On a successful search result, a back-stack entry is popped first. Otherwise
                    // an is_company value other than "0" starts booking type "5", and anything
                    // else starts type "1".
                    if (getFragmentManager().getBackStackEntryCount()>0){
                        getFragmentManager().popBackStack();
                    } else if(data != null && !data.getExtras().getString("is_company").equals("0")){
                        Intent intent = new Intent(getActivity(), BookingCycleActivity.class);
                        intent.putExtra("booking_type","5");
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(getActivity(), BookingCycleActivity.class);
                        intent.putExtra("booking_type","1");
                        startActivity(intent);
                    }
            }
        }
    }

    @Override
    public void onAddressUpdated(Address address) {
        // Closes the not-covered popup before the new address is checked.
        if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                dialogFragment.getDialog().dismiss();
        }
        lastAdress = address.getAddress1();
        if (lastSavedAddress != null) {
            // On the first address the location is only stored and no home call is made. After
            // that, a move of more than 5 km stores the new anchor and refetches. A smaller move
            // refetches only if categories never loaded; otherwise it re-shows the popup when the
            // area is unsupported.
            if (isLargeDistanceChanged(address)) {
                lastSavedAddress = address;
                callHomeApi(address.getLati(), address.getLongi());
            } else {
                if(!categoriesIsLoaded)
                    callHomeApi(address.getLati(), address.getLongi());
                else if (notSupportedLocation)
                    showNotCoveredAreaPopup();

            }
        } else {
            lastSavedAddress = address;
        }
        // Called directly to refresh the toolbar subtitle with the new address; the scroll values
        // are ignored.
        onScrollChange( nestedScrollView,nestedScrollView.getScrollX(),nestedScrollView.getScrollY(),0,0);

    }

    /**
     * Uses Location.distanceTo, which returns metres, and converts to km. For example, 7200 m
     * gives 7.2 km, which is above 5 and returns true; exactly 5 km returns false. Both addresses
     * must hold parseable latitude and longitude strings.
     */
    private boolean isLargeDistanceChanged(Address address) {
        double latitude = Double.parseDouble(address.getLati());
        double longitude = Double.parseDouble(address.getLongi());
        double prevLatitude = Double.parseDouble(lastSavedAddress.getLati());
        double prevLongitude = Double.parseDouble(lastSavedAddress.getLongi());
        final float thresholdInKM = 5;
        Location locationA = new Location("saved_location");
        locationA.setLatitude(prevLatitude);
        locationA.setLongitude(prevLongitude);
        Location locationB = new Location("new_location");
        locationB.setLatitude(latitude);
        locationB.setLongitude(longitude);
        float distance = locationA.distanceTo(locationB) / 1000; // in km
        return distance > thresholdInKM;
    }

    private void callHomeApi(String lati, String lon) {
        RequestManager requestManager = RequestManager.getInstance(getActivity());
        RequestHandler requestHandler = new RequestHandler(getContext());
        // Shows a blocking progress dialog; the result comes back in onApiResponse under the
        // customerHome path.
        RequestManager.showCustomProgressDialog(getString(R.string.wait), true);
        Map<String, String> params = requestHandler.prepareHomeParams(lati, lon);
        requestManager.performPOSTRequest("https://api.provider.example/api/public/customerHome", params, null, this, HomeResponse.class);
    }

    @Override
    public void onApiResponse(String urlPath, final GenericResponse response) {
        // Two customerHome paths share one branch, so a home response from either host is handled
        // the same way.
        switch (urlPath) {
            case "https://api.homeservices.example/api/public/customerHome":
            case "https://api.provider.example/api/public/customerHome" : {
                final HomeResponse homeResponse = (HomeResponse) response;
                // Scans until the first item of type "categories". For example, types [banner,
                // categories] end with false, types [banner] end with true, and an empty list also
                // gives true.
                if(homeResponse.getCategories().size()!=0) {
                    for (int i = 0; i < homeResponse.getCategories().size(); i++) {
                        if (homeResponse.getCategories().get(i).getType().equals("categories")) {
                            notSupportedLocation = false;
                            break;
                        } else {
                            notSupportedLocation = true;
                        }
                    }
                }else notSupportedLocation = true;
                sessionManager.setEnableCredit(homeResponse.isEnableCreditCard());
                addBannerAdapter(homeResponse);
                // UI changes are posted to the activity's UI thread and skipped if the fragment is
                // no longer attached.
                if(getActivity()!=null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (homeResponse.getCategories() != null && homeResponse.getCategories().size() != 0) {
                                setCategoriesRecyclerAdapter(homeResponse.getCategories());
                                categoriesIsLoaded = true;
                                // The popup is dismissed only when the location is supported; an
                                // unsupported location shows it again just below.
                                if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing() && !notSupportedLocation) {
                                    dialogFragment.getDialog().dismiss();
                                }
                            }
                            if (homeResponse.getCategories() != null  && notSupportedLocation)
                                showNotCoveredAreaPopup();
                        }
                    });
                }
                break;
            }
            case "https://api.provider.example/api/public/categoryDescription":
                sessionManager.setSubService(new SubService());
                categoryDescriptionResponse = (CategoryDescriptionResponse) response;
                sessionManager.setCostType(categoryDescriptionResponse.getServiceCostType());
                sessionManager.setCoveredArea(categoryDescriptionResponse.getCoveredArea());
                // With no groups, FAQActivity opens as view type 1. With groups, types 1, 5 and 4
                // open GroupActivity, and type 2 opens ServicesActivity with the first group. All
                // of them start through the activity with code 66, so the hosting activity
                // receives the result.
                if (categoryDescriptionResponse.getCategoryGroups().size() == 0) {
                    sessionManager.setSelectedCategoryGroup(null);
                    Intent intent = new Intent(getActivity(), FAQActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("category_description_response", categoryDescriptionResponse);
                    intent.putExtra("contain_group",false);
                    intent.putExtra("view_type",1);
                    intent.putExtras(bundle);
                    // Started from the activity rather than the fragment, so request 66 goes to
                    // the activity's onActivityResult.
                    getActivity().startActivityForResult(intent,66);
                    getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay_still);
                } else {
                    if (viewType == 1 || viewType == 5 || viewType == 4) {
                        Intent intent = new Intent(getActivity(), GroupActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("category_description_response", categoryDescriptionResponse);
                        intent.putExtras(bundle);
                        intent.putExtra("view_type",viewType);
                        getActivity().startActivityForResult(intent,66);
                    } else {
                        Intent intent = new Intent(getActivity(), ServicesActivity.class);
                        Bundle bundle = new Bundle();
                        // Only the first category group is handed to the services screen.
                        bundle.putParcelable("sub_service_groups_data", categoryDescriptionResponse.getCategoryGroups().get(0));
                        if (categoryDescriptionResponse != null)
                            bundle.putParcelable("category_description_response", categoryDescriptionResponse);
                        intent.putExtras(bundle);
                        getActivity().startActivityForResult(intent,66);
                    }
                }
                break;
        }
    }

    @Override
    public void onApiError(String urlPath, GenericResponse genericResponse) {
    }

    /**
     * A response with banner images replaces the adapter and shows the container. A null or empty
     * list hides the container, and the previous adapter and list stay in the fields.
     */
    public void addBannerAdapter(HomeResponse response) {
        if(response.getBannerImages()!=null && response.getBannerImages().size()>0) {
            ((View)bannerRecyclerView.getParent()).setVisibility(View.VISIBLE);
            bannerImageArrayList = new ArrayList<>();
            bannerImageArrayList.addAll(response.getBannerImages());
            adSliderBannerAdapter = new AdSliderBannerAdapter(bannerImageArrayList);
            bannerRecyclerView.setAdapter(adSliderBannerAdapter);
        }else{
            ((View) bannerRecyclerView.getParent()).setVisibility(View.GONE);
        }
    }


    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
         ((BookingHomeFragment)getParentFragment()).setToolBarSubTitleWithIcon(getString(R.string.joblocation), lastAdress, getResources().getDrawable(R.drawable.ic_arrow_down_white, getActivity().getTheme()));
    }

    @Override
    public void onItemClickListener(int viewType, Items category, String parentId) {
        this.viewType = viewType;
       // Items whose soon value equals 1 are ignored. Company id is the item id for type 5, the
       // parent id for type 4, and null otherwise. Selected category is the item id for types 1
       // and 5 and the parent id for types 2 and 4. Types 4 and 5 send isGroup true.
       if(category.getSoon()!=1) {
        sessionManager.setCompanyId(viewType == 5 ? category.getId() : viewType == 4 ? parentId : null);
        if (viewType == 1) {
            sessionManager.setSelectedCategory(category.getId());
            callCategoryDescription(parentId, category.getId(), false);
        } else if (viewType == 2) {
            sessionManager.setSelectedCategory(parentId);
            callCategoryDescription(parentId, category.getId(), false);
     }else if(viewType==5){
         sessionManager.setSelectedCategory(category.getId());
         callCategoryDescription(parentId, category.getId(), true);
       }else if(viewType==4){
           sessionManager.setSelectedCategory(parentId);
           callCategoryDescription(parentId, category.getId(), true);
       }
       sessionManager.setServiceProvdr(category.getName());
        }
    }
}
