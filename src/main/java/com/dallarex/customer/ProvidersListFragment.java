/*
 * Shows a vertical list of providers in a RecyclerView, or an empty-state view when there are
 * none. newInstance packs the list and three strings into the fragment arguments; onCreate unpacks
 * them, and onCreateView builds the list, its adapter and the empty-state text from them. Later
 * calls to onPartnersUpdated replace the list contents and switch between the list and the empty
 * view. That method uses the views found in onCreateView, so it must not run before that.
 */
package com.dallarex.customer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dallarex.customer.adapter.PartnersListAdapter;
import com.dallarex.customer.interfaces.OnPartnerSelectedListener;
import com.dallarex.customer.interfaces.OnPartnersUpdatedListener;
import com.dallarex.customer.model.Provider;
import com.dallarex.customer.utility.SessionManager;

import java.util.ArrayList;

/**
 * Gets new provider data through OnPartnersUpdatedListener. The click listener comes either from
 * setPartnerClickListener or from each update call.
 */
public class ProvidersListFragment extends Fragment implements OnPartnersUpdatedListener {
    String TAG = "PageFragment";

    ArrayList<Provider> providerList;
    PartnersListAdapter partnersAdapter;
    Gson gson;
    RecyclerView providerRecyclerView;
    private Activity activity;
    private FrameLayout flProviders;
    public  ProvidersListUpdateListener providersListUpdateListener;
    SessionManager manager;
    View emptyView;
    private TextView tvBookLaterHint;
    private TextView tvNoPartners;
    OnPartnerSelectedListener onPartnerListener;
    private boolean isView_created;
    /**
     * These strings stay empty until onCreate copies in the argument values.
     */
    String typeId="";
    String fType="";
    private String previous_data="";
    private String bookingType="";

    /**
     * Calls initializeListener so that providerList already exists before onCreate, even when no
     * arguments are set.
     */
    public ProvidersListFragment() {
        initializeListener();
    }    public static ProvidersListFragment newInstance(ArrayList<Provider> providers, String typeid, String fType,String book_type) {

        // The keys used here must match the ones onCreate reads back.
        Bundle args = new Bundle();

        args.putSerializable("pubmessage", providers);
        args.putString("typeid",typeid);
        args.putString("fType",fType);
        args.putString("book_type",book_type);

        ProvidersListFragment fragment = new ProvidersListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        if (bundle != null) {
            // Replaces the empty list made in the constructor with the list passed to newInstance,
            // when one was passed.
            if (bundle.getSerializable("pubmessage") != null)
                providerList= (ArrayList<Provider>) bundle.getSerializable("pubmessage");
            typeId=  bundle.getString("typeid");
            fType=  bundle.getString("fType");
            // onCreateView calls equals on bookingType, so the arguments need a non-null book_type
            // value.
            bookingType = bundle.getString("book_type");

        }
        gson = new Gson();
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_page, container, false);
        manager=new SessionManager(getContext());

        emptyView = v.findViewById(R.id.empty_view);
        tvBookLaterHint = (TextView) emptyView.findViewById(R.id.book_later_hint_textView);
        tvNoPartners = (TextView) emptyView.findViewById(R.id.txt_no_partner);
        providerRecyclerView = (RecyclerView) v.findViewById(R.id.rv_providers);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        providerRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the list, both type strings, whatever click listener was set before the
        // view was made, and the booking type.
        if(providerList!=null) {
            partnersAdapter = new PartnersListAdapter(getActivity(), providerList, typeId,fType,onPartnerListener,bookingType);
            providerRecyclerView.setAdapter(partnersAdapter);
            if (providerList.size() > 0) {
                partnersAdapter.notifyDataSetChanged();
            }
        }

        // Booking type "1" shows the plain no-partners text and hides the book-later hint. Any
        // other value shows the hint together with the "now" form of the text.
        if (bookingType.equals("1")) {
            tvNoPartners.setText(getString(R.string.no_partners_are_available));
            tvBookLaterHint.setVisibility(View.GONE);
        } else {
            tvBookLaterHint.setVisibility(View.VISIBLE);
            tvNoPartners.setText(getString(R.string.no_partners_are_available_now));
        }

        isView_created=true;
        return v;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        flProviders=(FrameLayout)view.findViewById(R.id.fl_provider);
    }

    private void initializeListener() {
        providerList=new ArrayList<>();
        // The interface declares no methods, so this anonymous instance has an empty body.
        providersListUpdateListener= new ProvidersListUpdateListener() {};
    }

    public void setPartnerClickListener(OnPartnerSelectedListener onPartnerSelectedListener){
        this.onPartnerListener = onPartnerSelectedListener;
    }

    @Override
    public void onPartnersUpdated(final ArrayList<Provider> providers, String typeid, String fType, String bookingType, OnPartnerSelectedListener onPartnerSelectedListener) {
        // Copies the incoming items into the fragment's own list rather than keeping a reference
        // to the caller's list.
        providerList.clear();
        providerList.addAll(providers);

            this.typeId=typeid;
            this.fType=fType;
            this.bookingType=bookingType;
            this.onPartnerListener = onPartnerSelectedListener;

            // Builds an adapter only when none is attached yet, for example when onCreateView had
            // no list to show. Otherwise the existing adapter is reused and given the new data
            // through setData.
            if (providerRecyclerView.getAdapter() == null) {
                partnersAdapter = new PartnersListAdapter(getActivity(), providers, typeid,fType, this.onPartnerListener, bookingType);
                providerRecyclerView.setAdapter(partnersAdapter);
            }

            // An empty update hides the list and shows the empty view. setData is not called in
            // that case, so the adapter keeps whatever rows it had while it is hidden.
            if (providers.size() > 0) {
                partnersAdapter.setData(providers,typeid,bookingType);
                providerRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

            }else {
                providerRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

    }

}
