/*
 * Runs the launch screen: it registers for push messages, empties the cropped-image cache folder,
 * asks for runtime permissions, checks the app version with the server and then routes to the menu
 * or intro screen. onCreate reads the launch extras, then either calls the version endpoint or,
 * with extra_no_delay, goes straight to runUithread. onApiResponse and onApiError decide whether
 * that navigation loop starts. onStart and onRequestPermissionsResult share the job of storing the
 * device id and connecting the inherited locationUtil. runUithread keeps polling locationUtil and
 * only navigates once it reports an updated location.
 */
package com.dallarex.customer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.activity.IntroActivity;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.model.CheckUpdatesResponse;
import com.dallarex.customer.utility.Alerts;
import com.dallarex.customer.utility.AppPermissionsRunTime;
import com.dallarex.customer.utility.MyFirebaseInstanceIDService;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class SplashActivity extends BaseActivity implements UIOnResponseListener {

    private ArrayList<AppPermissionsRunTime.MyPermissionConstants> myPermissionConstantsArrayList;
    /**
     * Request code shared by onStart's permission check and the matching case in
     * onRequestPermissionsResult; changing one without the other would send the results to the
     * default branch instead.
     */
    private final int REQUEST_CODE_PERMISSION_ALL = 130;
    SessionManager manager;
    /**
     * Both are read from the launch extras. noDelay skips the version check, the one-second wait
     * and the location connect and disconnect in onStart and onPause. Both flags pass on to
     * IntroActivity together with message.
     */
    boolean noDelay, showLogoutPopup;
    Alerts alerts;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = new SessionManager(SplashActivity.this);
        overridePendingTransition(R.anim.side_slide_out, R.anim.side_slide_in);

        setContentView(R.layout.activity_splash);

        initFireBase();
        initialize();

        // Extras are read only when present; otherwise both flags stay false and message stays
        // null, which gives the full version-check path.
        if (getIntent().getExtras() != null) {
            noDelay = getIntent().getExtras().getBoolean("extra_no_delay", false);
            showLogoutPopup = getIntent().getExtras().getBoolean("show_logout_popup", false);
            message = getIntent().getExtras().getString("message");
        }

        alerts = new Alerts(this);
        // With noDelay the version endpoint is never called, so no update dialog can appear on
        // this launch.
        if (noDelay)
            runUithread();
        else
            callCheckUpdatesApi();


        clearOrCreateDir();
    }


    /**
     * Empties the cropped_Images cache folder, or creates it when it is missing, so each launch
     * starts with no crops left from earlier runs. Only direct children are deleted, and any
     * exception is printed and ignored.
     */
    private void clearOrCreateDir() {
        try {
            File profilePicsCropedDir = new File(getCacheDir().toString() + "/cropped_Images");//shall create all dirs along the path
            if (!profilePicsCropedDir.isDirectory()) {
                profilePicsCropedDir.mkdirs();
            } else {
                File[] files = profilePicsCropedDir.listFiles();
                if (files.length > 0) {
                    for (File file : files) {
                        file.delete();
                    }
                } else {
                    // On this branch the logged length is always 0.
                    Utility.printLog("profile fragment profilePicsDir empty  or null: " + files.length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {

        // From API 23 permissions are granted at run time, so the device id and location
        // connection wait for the check; on older versions install-time grants let both run at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            myPermissionConstantsArrayList = new ArrayList<>();
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_READ_PHONE_STATE);
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_COARSE_LOCATION);
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_FINE_LOCATION);

            // Camera is requested only when the manifest declares it, since a runtime request for
            // an undeclared permission cannot be granted.
            if (hasPermissionInManifest(Manifest.permission.CAMERA)) {
                myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_CAMERA);
            }

            // A false result leaves the device id and location connection to
            // onRequestPermissionsResult, which does both once every result for code 130 comes
            // back granted.
            if (AppPermissionsRunTime.checkPermission(SplashActivity.this, myPermissionConstantsArrayList, REQUEST_CODE_PERMISSION_ALL)) {
                manager.setDevice_Id(Utility.getDeviceId(SplashActivity.this));

                if (!noDelay)
                    locationUtil.connectGoogleApiClient();
            }
        } else {
            manager.setDevice_Id(Utility.getDeviceId(SplashActivity.this));
            if (!noDelay)
                locationUtil.connectGoogleApiClient();
        }
        super.onStart();
    }

    /**
     * Scans the requested permissions in this app's own package info. It returns false when none
     * are declared or when the package lookup throws.
     */
    public boolean hasPermissionInManifest(String permissionName) {
        String packageName = getPackageName();
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            final String[] declaredPermissions = packageInfo.requestedPermissions;
            if (null != declaredPermissions) {
                for (String p : declaredPermissions) {
                    if (p.equals(permissionName)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

    /**
     * Runs only when Play services are available. It subscribes to the android-live topic and
     * stores the current token in the session, skipping that store while getToken still returns
     * null.
     */
    private void initFireBase() {
        if (Utility.checkPlayServices(this)) {
            // Start the Firebase instance ID service.
            Intent intent = new Intent(this, MyFirebaseInstanceIDService.class);
            startService(intent);
            FirebaseMessaging.getInstance().subscribeToTopic("android-live");
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            if (refreshedToken != null) {
                manager.setRegistrationId(refreshedToken);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_ALL: {

                // Resets the app's resources to the system language before building the dialog, so
                // its strings follow the device locale.
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                android.content.res.Configuration conf = resources.getConfiguration();
                conf.setLocale(new Locale(Resources.getSystem().getConfiguration().locale.getLanguage()));
                resources.updateConfiguration(conf, dm);
                // The first denied entry shows a non-cancelable dialog and returns, so the device
                // id and location connection are skipped until the check passes.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                        //user denied necessary permission show alert dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(resources.getString(R.string.denied_permissions))
                                .setTitle(getResources().getString(R.string.permissionrejected))
                                .setCancelable(false);
                        builder.setPositiveButton(resources.getString(R.string.exitapp),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                        builder.setNegativeButton(resources.getText(R.string.update_permissions),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens this app's system settings page; when the user
                                        // comes back, onStart runs again and repeats the
                                        // permission check.
                                        Intent i = new Intent();
                                        i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        i.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(i);

                                    }
                                });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                        return;
                    }
                }

                // Reached only when no result was denied; an empty grantResults array also lands
                // here.
                manager.setDevice_Id(Utility.getDeviceId(SplashActivity.this));
                locationUtil.connectGoogleApiClient();
                break;

            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private void initialize() {
        updateLanguageViews();
    }



    /**
     * Posts the version-check parameters. The reply arrives in onApiResponse or onApiError keyed
     * by this same URL, so the three URL strings must stay equal.
     */
    private void callCheckUpdatesApi() {
        RequestManager.getInstance(this).performPOSTRequest("https://api.homeservices.example/api/public/version", new RequestHandler(this).prepareCheckForUpdatesParams(), null, this, CheckUpdatesResponse.class, false);
    }

    /**
     * Runs the wait on a fresh thread: it sleeps one second unless noDelay is set, then navigates
     * if locationUtil reports an update, or calls itself again to start another thread and repeat.
     * For example, with noDelay false and a location arriving after 2.5 s, the third one-second
     * round navigates. Logged-in users go to MenuActivity with a cleared task; others go to
     * IntroActivity with the launch extras passed on.
     */
    public void runUithread() {

        new Thread() {
            @Override
            public void run() {
                try {
                    if (!noDelay)
                        sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();

                } finally {

                    // The finally block runs even when the sleep is interrupted, so an interrupt
                    // only shortens the wait.
                    if (manager.isLogin()) {
                        if (locationUtil.isLocationUpdated()) {
                            Intent intent = new Intent(SplashActivity.this, MenuActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            runUithread();
                        }

                    } else {
                        if (locationUtil.isLocationUpdated()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(SplashActivity.this, IntroActivity.class).putExtra("extra_no_delay", noDelay).putExtra("show_logout_popup", showLogoutPopup).putExtra("message",message));
                                    finish();
                                }
                            });
                        } else {
                            runUithread();
                        }
                    }

                }
            }
        }.start();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Matches onStart, which connects only when noDelay is false.
        if (!noDelay)
            locationUtil.disconnectGoogleApiClient();
        super.onPause();
    }

    @Override
    public void onApiResponse(String urlHit, GenericResponse response) {
        switch (urlHit) {
            case "https://api.homeservices.example/api/public/version":
                // Only error number 161 in a successful reply starts the navigation loop; any
                // other number leaves the splash where it is.
                if ("161".equals(response.getErrorNumber())) {
                    runUithread();
                }
                break;
        }
    }

    @Override
    public void onApiError(String urlHit, GenericResponse response) {
        // Builds the update dialog for the version endpoint. Code 183 offers update,
        // remind-me-later and cancel, and the latter two continue to runUithread. Code 160 allows
        // only update and cannot be cancelled. Any other error number builds no dialog and starts
        // nothing.
        switch (urlHit) {
            case "https://api.homeservices.example/api/public/version":
                AlertDialog alertDialog = null;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.update);
                alertDialogBuilder.setMessage(((CheckUpdatesResponse) response).getReleaseNotes());
                alertDialogBuilder.setPositiveButton(R.string.update,
                        (dialog, which) -> {
                            try {
                                // Update opens the app's store page. When no app handles market
                                // links, it falls back to the web store page through a chooser,
                                // then closes the splash.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())), ""));
                            }
                            finish();
                        });

                switch (response.getErrorNumber()) {
                    case "183":
                        alertDialogBuilder.setNegativeButton(R.string.remind_me_later,
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    runUithread();
                                });
                        alertDialogBuilder.setNeutralButton(R.string.cancel,
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    runUithread();
                                });

                        alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        break;
                    case "160":
                        alertDialogBuilder.setCancelable(false);
                        alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        break;
                }

                // The message view exists only once the dialog is shown, so the font is applied
                // after show() and only when a dialog was built.
                if (alertDialog != null) {
                    TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);
                    Typeface typeface = ResourcesCompat.getFont(this, R.font.font_droid);
                    messageView.setTypeface(typeface);
                }
                break;
        }

    }

    private void updateLanguageViews() {
    }

    /**
     * Runs the version check again after the base class has handled the dialog. A tap on try again
     * dismisses the dialog first, so this is that tap's one check.
     */
    @Override
    public void onDismissDialog() {
        super.onDismissDialog();
        callCheckUpdatesApi();
    }
}
