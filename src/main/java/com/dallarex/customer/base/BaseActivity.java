/*
 * Base for the app's activities: it applies the stored UI language, watches connectivity while
 * visible, and handles a location permission result. onCreate creates the SessionManager first
 * because setAppLanguage and onStart both read it. Between onStart and onStop a receiver responds
 * to connectivity changes by showing or dismissing one non-cancelable AlertDialogFragment tagged
 * "dialog". Subclasses learn of its dismissal, and of a successful retry, through the
 * onDismissDialog and onButtonClicked hooks. onStart also restarts the app at SplashActivity when
 * the session holds a pending message.
 */
package com.dallarex.customer.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.SplashActivity;
import com.dallarex.customer.fragment.AlertDialogFragment;
import com.dallarex.customer.utility.LocationUtil;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    /**
     * Obtained in onCreate and used by onRequestPermissionsResult when request code 100 is
     * granted.
     */
    public LocationUtil locationUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setAppLanguage, which reads and may write the language through this
        // manager.
        manager = new SessionManager(this);
        setAppLanguage();
        locationUtil = LocationUtil.getInstance(this);
    }

    /**
     * Registered only between onStart and onStop. It dismisses the dialog when either Wi-Fi or
     * mobile is connected. It shows the dialog only when both states are known and neither is
     * connected. Any other combination does nothing. A radio the device lacks counts as not
     * connected.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            ConnectivityManager cm =
                    (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State wifiNetwork = wifiInfo != null ? wifiInfo.getState() : NetworkInfo.State.DISCONNECTED;
            NetworkInfo.State mobileNetwork = mobileInfo != null ? mobileInfo.getState() : NetworkInfo.State.DISCONNECTED;
            if(wifiNetwork != null && mobileNetwork != null
                    && (NetworkInfo.State.CONNECTED == wifiNetwork
                    || NetworkInfo.State.CONNECTED == mobileNetwork)) {
                // Mobile or Wifi
                if(newFragment != null && newFragment.getDialog() != null && newFragment.getDialog().isShowing()){
                    // Dismissing fires the listener attached in showAlertDialog, which pops the
                    // "dialog" back-stack entry and calls onDismissDialog.
                    newFragment.getDialog().dismiss();
                }
            }else if(wifiNetwork != null && mobileNetwork != null
                    && NetworkInfo.State.CONNECTED != wifiNetwork
                    && NetworkInfo.State.CONNECTED != mobileNetwork){

                showAlertDialog();
            }

        }
    };

    private void showAlertDialog(){
        // Any fragment already tagged "dialog" is removed in the same transaction, so a repeated
        // disconnect event replaces the dialog instead of stacking a second one.
        previousFragment = getSupportFragmentManager().findFragmentByTag("dialog");
        transaction = getSupportFragmentManager().beginTransaction();

        if (previousFragment != null) {
            transaction.remove(previousFragment);
        }
        // The named back-stack entry lets the dismiss listener pop this transaction by name.
        transaction.addToBackStack("dialog");

        newFragment = new AlertDialogFragment();
        newFragment.setCancelable(false);
        transaction.add(newFragment,"dialog");
        // Allowing state loss lets the dialog be added even after the activity has saved its
        // state, since the receiver stays registered until onStop. executePendingTransactions then
        // runs the transaction at once, so getDialog below can return the created dialog.
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();


        // If no dialog exists yet after the synchronous commit, the dismiss and retry listeners
        // are simply not attached.
        if(newFragment.getDialog() != null) {
            final Dialog d = newFragment.getDialog();
            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The inclusive flag pops the "dialog" back-stack entry itself as well as
                    // anything above it.
                    getSupportFragmentManager().popBackStack("dialog", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    onDismissDialog();
                }
            });
            TextView textView = d.findViewById(R.id.txt_tryagain);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first runs the dismiss listener, which pops the back stack and
                    // calls onDismissDialog. 500 ms later a live connection check either shows a
                    // fresh dialog through this same method or calls onButtonClicked.
                    newFragment.getDialog().dismiss();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!Utility.isRealInternetConnectionAvailable()) {
                                showAlertDialog();
                            } else {
                                onButtonClicked();
                            }
                        }
                    }, 500);
                }
            });
        }
    }

    /**
     * Empty hooks for subclasses. onDismissDialog runs on each dismissal of a dialog that got
     * listeners, whether from reconnecting or from Try again. onButtonClicked runs only after Try
     * again when the connection check passes.
     */
    public void onDismissDialog() {}
    public void onButtonClicked(){}

    @Override
    protected void onStart() {
        super.onStart();
        // A non-empty stored message restarts the app at SplashActivity in a new, cleared task,
        // passing the message along with the popup and no-delay flags. Clearing it afterwards
        // makes this happen once per message.
        if(manager.getMessage() != null && !manager.getMessage().equals("")){
            Intent mainIntent = new Intent(getApplicationContext(), SplashActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainIntent.putExtra("extra_no_delay", true);
            mainIntent.putExtra("show_logout_popup", true);
            mainIntent.putExtra("message", manager.getMessage());
            startActivity(mainIntent);
            manager.setMessage(null);
        }

        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // Paired with unregisterReceiver in onStop, and it runs even when the restart above was
        // started. Unregistering a receiver that was never registered throws
        // IllegalArgumentException, so the two calls must stay in matching callbacks.
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    private SessionManager manager;

    /**
     * With a stored language, this copies the current configuration, sets its locale and layout
     * direction (right-to-left for Arabic), makes it the JVM default and pushes it into the
     * resources. With none, it only stores "ar" for an Arabic device and "en" otherwise. That
     * choice is applied on the next call: a device in French stores "en", but this launch keeps
     * the device resources.
     */
    public void setAppLanguage(){
        if(manager.getAppLanguage() != null){
        /*Set up locale preference*/
            Resources res = getResources();
            Configuration conf = new Configuration(res.getConfiguration());
            Locale curr = new Locale(manager.getAppLanguage());
            conf.setLocale(curr);
            conf.setLayoutDirection(curr);
            Locale.setDefault(curr);
            res.updateConfiguration(conf, null);

        }else{
            if(Locale.getDefault().getLanguage().equals("ar")){
                manager.setAppLanguage("ar");
            }else{
                manager.setAppLanguage("en");
            }
        }
    }

    /**
     * Shared dialog state. newFragment is replaced by each showAlertDialog call and read by the
     * receiver and the Try again listener, so both act on the latest dialog.
     */
    FragmentTransaction transaction;
    Fragment previousFragment;
    DialogFragment newFragment;
    private final int REQUEST_CODE_PERMISSION_MULTIPLE = 120;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Only the first result is checked. A denial shows a non-cancelable dialog whose
                // single button finishes the activity. A grant, or an empty result array from an
                // interrupted request, goes to locationUtil.
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.ohuhavedenied) +" "+ getResources().getString(R.string.pleaseexitapptogivepermission))
                            .setTitle(getResources().getString(R.string.permissionrejected))
                            .setCancelable(false);
                    builder.setPositiveButton(getResources().getString(R.string.exitapp), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    locationUtil.onGrantLocationPermissions();
                }
                break;
            default:
                // Any other request code is left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
