/*
 * Shows the customer's saved addresses and returns the one they pick, but only after the server
 * confirms that service is available there. The list is reloaded by a POST on every resume and
 * after each delete, and both replies refill the shared _addresses list through
 * callResponseMethod. Picking an address sends its coordinates over the socket as an
 * "UpdateCustomer" message; the reply arrives in onSocketDataReceived, and selectedAddress links
 * that reply to the pick. The socket is connected and the listener registered in onCreate, then
 * both are released in onDestroy.
 */
package com.dallarex.customer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.veltenia.connection.UISocketDataListener;
import com.dallarex.customer.adapter.AddressesAdapter;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.connection.SocketDataHandler;
import com.dallarex.customer.connection.SocketManager;
import com.dallarex.customer.model.Address;
import com.dallarex.customer.model.CustomerUpdates;
import com.dallarex.customer.model.PubNubType;
import com.dallarex.customer.model.ValidatorResponse;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;

import java.util.ArrayList;

public class ConfirmAddressActivity extends BaseActivity implements UIOnResponseListener,UISocketDataListener {
    /**
     * Key for the whole chosen Address in the result intent; the same address's fields are also
     * added under separate keys.
     */
    public static String EXTRA_ADDRESS = "extra_address";
    TextView actionbartext,addaddress,noadressadded;
    String TAG = "AddressConfirm";
    FrameLayout fframelayt;
    AddressesAdapter addressesAdapter;
    ListView addresslist;
    SessionManager manager;
    ProgressDialog progressDialog;
    ArrayList<PubNubType> availableServiceTypes = new ArrayList<>();
    Gson gson = new Gson();
    /**
     * The adapter is built on this same list object, so it is changed in place with clear and
     * addAll and then announced with notifyDataSetChanged.
     */
    private ArrayList<Address> _addresses  = new ArrayList<Address>();
    /**
     * Holds a picked address while its socket reply is pending; handleIncomingSocketMessages
     * ignores replies while it is null, and deletes and list reloads reset it.
     */
    private Address selectedAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState)      {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_confirm);
        overridePendingTransition(R.anim.side_slide_out, R.anim.side_slide_in);
        manager = new SessionManager(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.login_back_icon_off);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.Loading));
         addresslist = (ListView) findViewById(R.id.addresslist);
         addaddress = (TextView)findViewById(R.id.addaddress);
         noadressadded = (TextView)findViewById(R.id.noadressadded);
        fframelayt = (FrameLayout) findViewById(R.id.fframelayt);
        actionbartext = (TextView) findViewById(R.id.toolbarhometxv);
        fframelayt.setVisibility(View.VISIBLE);
        actionbartext.setVisibility(View.VISIBLE);
        actionbartext.setText(getResources().getString(R.string.address));
        addressesAdapter = new AddressesAdapter(ConfirmAddressActivity.this, _addresses,this,true);
        addaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ConfirmAddressActivity.this,SelectAddressActivity.class);
                startActivity(i);
            }
        });
        addresslist.setAdapter(addressesAdapter);
        // The listener for "UpdateCustomer" sends socket replies to onSocketDataReceived;
        // onDestroy removes it before disconnecting.
        SocketManager.getInstance().connectSocket(this);
        SocketManager.getInstance().addListener("UpdateCustomer", this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes an address added in SelectAddressActivity show up when
        // the user comes back.
        callGetAddress();
    }

    private void callGetAddress() {

        // The reply comes to onApiResponse, which matches on this exact URL string, so the two
        // must be changed together.
        RequestManager.getInstance(this).performPOSTRequest(
                "https://api.service-app.example/api/public/GetCustomerAddress",
                new RequestHandler(this).prepareCallGetAddressParams(), null, this,
                ValidatorResponse.class);
    }



/**
 * If either stored coordinate is not a parsable number, the exception is only printed: no progress
 * dialog is shown and nothing is sent, though selectedAddress stays set.
 */
public void backaddress(int addressposition){
    selectedAddress = _addresses.get(addressposition);
    try {
        double latitude = Double.parseDouble(selectedAddress.getLati());
        double longitude = Double.parseDouble(selectedAddress.getLongi());
        // This dialog is dismissed only in the socket reply handler, and only while
        // selectedAddress is non-null.
        progressDialog.show();
        checkAddressValidation(latitude, longitude);
    } catch (NumberFormatException e) {
        e.printStackTrace();
    }
}
    public void deletefromdb(final int positiondelete){
        // The id is read before the dialog opens, so confirming deletes the item that was at this
        // position when it was shown.
        final String addressID = _addresses.get(positiondelete).getAddressid();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.deleteaddress));
        alertDialogBuilder.setMessage(getResources().getString(R.string.doyouwishtodelete));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the pick stops a late socket reply for an earlier selection from
                // finishing the activity.
                selectedAddress=null;
                deleteAddress(addressID);
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }


    private void deleteAddress(String addressID) {
        RequestManager.getInstance(getApplicationContext()).performPOSTRequest(
                "https://api.service-app.example/api/public/DeleteCustomerAddress",
                new RequestHandler(getApplicationContext()).prepareDeleteAddressParams(addressID), null, this,
                ValidatorResponse.class);

    }
    private void checkAddressValidation(double selectedLatitude, double selectedLongitude) {
        final SocketDataHandler socketDataHandler = new SocketDataHandler(this);
        // The send does not wait for an answer; the result arrives later through
        // onSocketDataReceived. The payload holds the coordinates, the constant 3 and the time
        // from Utility.dateintwtfour.
        SocketManager.getInstance().send(
                "UpdateCustomer",
                socketDataHandler.prepareUpdateCustomerRequestData(selectedLatitude,selectedLongitude,3, Utility.dateintwtfour()));
    }
    private void handleIncomingSocketMessages(Object data) {
        // Parsing runs on the socket callback; the UI work is posted to the main thread below. A
        // non-empty type list counts as service being available.
        availableServiceTypes = gson.fromJson(data.toString(),CustomerUpdates.class).getMsg().getTypes();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (selectedAddress != null) {
                    // For example, two types returned sets RESULT_OK with the address and
                    // finishes; zero types shows a non-cancelable alert and the screen stays open.
                    if (availableServiceTypes.size() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_ADDRESS, selectedAddress);
                        intent.putExtra("area",selectedAddress.getArea());
                        // Note the keys: "city" carries address1 and "landmark" carries address2.
                        intent.putExtra("city",selectedAddress.getAddress1());
                        intent.putExtra("landmark",selectedAddress.getAddress2());
                        intent.putExtra("addrestype",selectedAddress.getAddresstype());
                        intent.putExtra("Latitud",selectedAddress.getLati());
                        intent.putExtra("Longitud",selectedAddress.getLongi());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ConfirmAddressActivity.this);
                        alertBuilder.setTitle(getResources().getString(R.string.alert));
                        alertBuilder.setMessage(getResources().getString(R.string.wearenotavailable) + " info@service-app.example");
                        alertBuilder.setCancelable(false);
                        alertBuilder.setPositiveButton(getResources().getString(R.string.select_location), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertBuilder.show();
                    }
                    // The pick is reset after any reply, so a repeated reply does nothing.
                    selectedAddress = null;
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            }
        });

    }

    @Override
    public void onApiResponse(String url, GenericResponse response) {
        final ValidatorResponse validatorResponse = (ValidatorResponse) response;
        // The cast assumes a ValidatorResponse because both requests register that class. Any
        // other URL is ignored.
        switch (url) {
            case "https://api.service-app.example/api/public/GetCustomerAddress":
                callResponseMethod(validatorResponse);
                break;
            case "https://api.service-app.example/api/public/DeleteCustomerAddress":
                callResponseMethod(validatorResponse);
                break;
        }



    }

    private void callResponseMethod(ValidatorResponse validatorResponse) {
        if (validatorResponse.getErrorNumber() != null) {
           // The list is replaced only when the error number is "112" or "113"; other values, or
           // null, leave it unchanged.
           if (validatorResponse.getErrorNumber().equals("112")||validatorResponse.getErrorNumber().equals("113")){
               selectedAddress = null;
               _addresses.clear();
               if (validatorResponse.getAddlist().size()>0) {
                   noadressadded.setVisibility(View.GONE);
                   _addresses.addAll(validatorResponse.getAddlist());
                   addressesAdapter.notifyDataSetChanged();
               } else {
                   // An empty list still notifies the adapter so old rows disappear, and the
                   // placeholder text is shown.
                   noadressadded.setVisibility(View.VISIBLE);
                   addressesAdapter.notifyDataSetChanged();
               }
           }

        }

    }

    @Override
    public void onApiError(String url, GenericResponse response) {

    }
    @Override
    public void onDestroy()
    {
        // The listener is removed before the disconnect so no callback reaches a destroyed
        // activity.
        SocketManager.getInstance().removeListener(this);
        SocketManager.getInstance().disconnectSocket();
        super.onDestroy();
    }

    @Override
    public void onSocketDataReceived(String type, Object data) {
        switch (type) {
            case "UpdateCustomer":
                handleIncomingSocketMessages(data);
                break;
        }

    }



}
