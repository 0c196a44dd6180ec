/*
 * Hosts the main screen: a navigation drawer whose list chooses which fragment fills
 * frame_container, with a header that shows the session's profile picture and name. Drawer clicks
 * go through checkFragment, which may first ask a ProfileFragment in edit mode to save, and then
 * to displayView, which maps positions 1 to 8 to fragments and position 9 to a separate activity.
 * lastFragmentIndex is shared by displayView, onNewIntent and onRequestPermissionsResult, and it
 * stops the screen already shown from being rebuilt. A local broadcast receiver and onResume
 * redraw the drawer rows, and activity results are forwarded to some of the fragments in the
 * container.
 */
package com.dallarex.customer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarex.customer.activity.ContactUsActivity;
import com.dallarex.customer.adapter.DrawerAdapter;
import com.dallarex.customer.addresses.views.ManageAddressesFragment;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.fragment.BookingHistoryFragment;
import com.dallarex.customer.fragment.BookingHomeFragment;
import com.dallarex.customer.fragment.NotificationsFragment;
import com.dallarex.customer.fragment.WalletFragment;
import com.dallarex.customer.interfaces.OnUserProfileUpdatedListener;
import com.dallarex.customer.model.Address;
import com.dallarex.customer.model.UserProfileResponse;
import com.dallarex.customer.payment.PaymentListFragment;
import com.dallarex.customer.utility.CircleTransform;
import com.dallarex.customer.utility.Scaler;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class MenuActivity extends BaseActivity implements OnUserProfileUpdatedListener {
    /**
     * Static, so it holds the toolbar of whichever instance ran onCreate most recently.
     */
    public static Toolbar mtoolbar;
    TextView drawer_name;
    /**
     * Spinner in the drawer header that is shown while a remote profile picture loads; the load
     * callbacks hide it on success and on error.
     */
    public static ProgressBar progressBar;
    /**
     * Drawer row labels from R.array.navdraw, paired by index with images.
     */
    String[] values;
    String deviceId;
    public static RelativeLayout imageframelayout;
    FrameLayout fframelayt;
    private Resources resources;
    public Fragment fragment;
    /**
     * Icons for the drawer rows, in the same order as the labels in values; DrawerAdapter receives
     * both arrays together.
     */
    int[] images = {R.drawable.ic_services_menu, R.drawable.ic_history_menu, R.drawable.ic_wallet_menu, R.drawable.ic_location_menu, R.drawable.ic_notification_menu, R.drawable.ic_setting_menu, R.drawable.ic_help_menu, R.drawable.ic_share_menu, R.drawable.ic_contact_menu};
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    SessionManager manager;
    /**
     * Address received in onNewIntent; displayView hands it to the home fragment once and then
     * sets this field back to null.
     */
    Address address;
    static ImageView profilePicture;
    /**
     * Position of the screen shown now. A value of 0 means nothing has been shown yet, so the next
     * displayView call loads its screen without the repeat check.
     */
    private int lastFragmentIndex;
    private DrawerAdapter drawerAdapter;
    /**
     * Time in milliseconds of the last back press that no child back stack handled; used for the
     * two-second exit window.
     */
    private long backPressed;
    /**
     * Only local broadcasts whose action equals this filter string reach the receiver below.
     */
    IntentFilter notificationReceiverIntentFilter = new IntentFilter("1");
    /**
     * Redraws the drawer rows when a matching local broadcast arrives; it is registered at the end
     * of onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver notificationReceivedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                drawerAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_layout);
        manager = new SessionManager(this);
        mtoolbar = (Toolbar) findViewById(R.id.myToolBar);
        setSupportActionBar(mtoolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        fframelayt = (FrameLayout) findViewById(R.id.fframelayt);
        imageframelayout = (RelativeLayout) findViewById(R.id.imageframelayout);
        fframelayt.setVisibility(View.VISIBLE);
        resources = getResources();
        values = resources.getStringArray(R.array.navdraw);
        deviceId = manager.getDevice_Id();
        // Clears the stored booking id and job state each time this screen is created.
        manager.setBookingId("");
        manager.setJobCompeted("");
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.navdrawer);
        drawerAdapter = new DrawerAdapter(this, values, images);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mtoolbar, R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            // Opening the drawer hides the soft keyboard when a view has focus and, if a
            // ProfileFragment is shown, clears its focus as well.
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            currentFocus.getWindowToken(), 0);
                }
                final Fragment fragmentCurrent = getSupportFragmentManager().findFragmentById(R.id.frame_container);
                if (fragmentCurrent instanceof ProfileFragment) {
                    ((ProfileFragment) fragmentCurrent).clearFocus();
                }
            }

        };
        mDrawerToggle.syncState();
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // The launching intent may name a start position; a missing extra or a value of -1 falls
        // back to position 1, the home screen.
        if (getIntent().getExtras() != null && getIntent().getIntExtra("load_fragment_position", -1) != -1) {
            displayView(getIntent().getIntExtra("load_fragment_position", 1));
        } else {
            displayView(1);
        }
        // Inflated with a null parent because the list attaches it as a header view, not the
        // layout inflater.
        @SuppressLint("InflateParams")
        ViewGroup drawerHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.dwarer_header, null);
        profilePicture = (ImageView) drawerHeader.findViewById(R.id.drawer_profile_image);
        drawer_name = (TextView) drawerHeader.findViewById(R.id.drawer_name);
        progressBar = (ProgressBar) drawerHeader.findViewById(R.id.progressBar);
        try {
            // Spaces are encoded as %20 before loading; an empty stored value selects the bundled
            // default avatar instead.
            String url = manager.getProfilePic().replace(" ", "%20");
            double scalecoefficient[] = Scaler.getScalingFactor(MenuActivity.this);
            // The target size is 120 scaled separately on each axis, index 1 for height and index
            // 0 for width; for example, factors of 1.5 wide and 2.0 high give 180 by 240 pixels.
            double hghtscaled = 120.0 * scalecoefficient[1];
            double wdthsscaled = 120.0 * scalecoefficient[0];
            if (!url.equals("")) {
                progressBar.setVisibility(View.VISIBLE);
                // Memory and network caching are both bypassed, so each load fetches the picture
                // again. The placeholder shows until the load ends, and both callbacks hide the
                // spinner.
                Picasso.with(this).load(url).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).resize((int) wdthsscaled, (int) hghtscaled).transform(new CircleTransform()).placeholder(R.drawable.register_profile_default_image).into(profilePicture, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                Picasso.with(this).load(R.drawable.default_avatar).skipMemoryCache().resize((int) wdthsscaled, (int) hghtscaled).centerCrop().transform(new CircleTransform()).into(profilePicture);
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Utility.printLog(" Exception in image " + e);
        }
        // Each name gets its first letter upper-cased, so "ana" and "lee" show "Ana Lee". A blank
        // last name shows the first name alone, and a blank first name leaves the text unset.
        if (!manager.getCustomerFnme().trim().equals("") && !manager.getCustomerLnme().trim().equals("")) {
            String firstname = manager.getCustomerFnme().substring(0, 1).toUpperCase() + manager.getCustomerFnme().substring(1);
            String lastname = manager.getCustomerLnme().substring(0, 1).toUpperCase() + manager.getCustomerLnme().substring(1);
            String Name = firstname + " " + lastname;
            drawer_name.setText(Name);
        } else if (!manager.getCustomerFnme().trim().equals("")) {
            String firstname = manager.getCustomerFnme().substring(0, 1).toUpperCase() + manager.getCustomerFnme().substring(1);
            drawer_name.setText(firstname);
        }
        // The header and footer are added before setAdapter is called; the header takes list
        // position 0.
        mDrawerList.addHeaderView(drawerHeader);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.footer_menu, null, false);
        mDrawerList.addFooterView(footerView);
        // Tapping the footer opens a fixed web page in an external viewer through ACTION_VIEW.
        RelativeLayout relativeLayout = (RelativeLayout) footerView.findViewById(R.id.container_join);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://provider.example/partners/"));
                startActivity(i);
            }
        });
        mDrawerList.setAdapter(drawerAdapter);
        // Because the header occupies position 0, the rows start at position 1, which lines up
        // with the cases 1 to 9 in displayView. The drawer closes before navigation starts.
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                checkFragment(position);
            }
        });
        // Paired with the unregister call in onDestroy, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceivedBroadcastReceiver, notificationReceiverIntentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the drawer rows each time the screen returns to the foreground.
        refreshNotificationBadge();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceivedBroadcastReceiver);
        super.onDestroy();
    }

    public void refreshNotificationBadge() {
        if (drawerAdapter != null) {
            drawerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Navigates only after checking the current fragment. When a ProfileFragment is in edit mode,
     * a dialog appears: the positive button saves and runs displayView through the Runnable that
     * saveProfileWithAction receives, and the negative button navigates at once without saving. In
     * every other case it navigates directly.
     */
    public void checkFragment(final int position) {
        final Fragment page = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        //if current fragment is profile fragment then confirm with the user then only navigate
        if (page instanceof ProfileFragment) {
            ProfileFragment fragment = (ProfileFragment) page;
            if (fragment.isInEditMode()) {
                //show dialog to save data or rever with the changes made previously.
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Runnable action = new Runnable() {
                            @Override
                            public void run() {
                                displayView(position);
                            }
                        };
                        ((ProfileFragment) page).saveProfileWithAction(action);
                        dialog.dismiss();
                    }
                };
                DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        displayView(position);
                        dialog.dismiss();
                    }
                };
                Utility.showDialog(getString(R.string.save_data), this, negativeListener, positiveListener);
            } else {
                //navigate instantly
                displayView(position);
            }
        } else {
            //navigate despite the current context
            displayView(position);
        }
    }

    /**
     * Selecting the position already shown does not replace the fragment. For position 1, it
     * instead passes any pending address to the shared home instance and resets that instance's
     * views. Position 9 is never treated as a repeat because it launches an activity. For example,
     * with 3 current, tapping 3 returns early, while tapping 1 sets the index to 1 and installs
     * the home fragment.
     */
    public void displayView(int position) {
        if (lastFragmentIndex == 0) {
            lastFragmentIndex = position;
        } else {
            if (lastFragmentIndex != position || position == 9) {
                lastFragmentIndex = position;
            } else {
                if (position == 1) {
                    // When no address is pending, an empty bundle still replaces the earlier
                    // arguments, so a previously delivered address is not handed over again.
                    Bundle bundle = new Bundle();
                    if (address != null) {
                        bundle.putParcelable("selected_address", address);
                        address = null;
                    }
                    BookingHomeFragment.getInstance().setArguments(bundle);
                    BookingHomeFragment.getInstance().resetViews();
                }
                return;
            }
        }

        // Cleared first, so case 9 and any position outside 1 to 9 commit no transaction.
        fragment = null;
        switch (position) {
            case 1:
                // The home and address screens come from shared getInstance calls, while the other
                // screens are built fresh on each visit.
                fragment = BookingHomeFragment.getInstance();
                break;
            case 2:
                fragment = new BookingHistoryFragment();
                break;
            case 3:
                fragment = new WalletFragment();
                break;
            case 4:
                fragment = ManageAddressesFragment.getInstance(1);
                break;
            case 5:
                fragment = new NotificationsFragment();
                break;
            case 6:
                fragment = new ProfileFragment();
                break;
            case 7:
                fragment = new SupportFragment();
                break;
            case 8:
                fragment = new ShareFragment();
                break;
            case 9:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;

        }

        // replace swaps out whatever the container holds and adds no back-stack entry.
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    }

    /**
     * A selected_address extra is held until displayView uses it; the position defaults to 1. If
     * home is already showing, the repeat branch passes the address to it without rebuilding.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null && intent.getExtras().getParcelable("selected_address") != null) {
            address = (Address) intent.getExtras().getParcelable("selected_address");
        }
        displayView(intent.getIntExtra("load_fragment_position", 1));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Back first closes an open drawer. Next, it pops the current fragment's child back stack.
     * Only when nothing is popped does the exit rule apply: a second press within 2000 ms exits,
     * otherwise a toast appears. For example, presses at 0 and 1500 ms exit, while presses at 0
     * and 2500 ms only show the toast again.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {

            if (!getSupportFragmentManager().findFragmentById(R.id.frame_container).getChildFragmentManager().popBackStackImmediate()) {

                if (backPressed + 2000 > System.currentTimeMillis()) {
                    super.onBackPressed();
                } else {
                    Toast.makeText(getBaseContext(), resources.getString(R.string.double_press_exit),
                            Toast.LENGTH_SHORT).show();

                }
                // Recorded in both branches, so each unhandled press starts a new two-second
                // window.
                backPressed = System.currentTimeMillis();
            }
        }
    }

    /**
     * Results are forwarded only when the container holds a PaymentListFragment, a
     * BookingHomeFragment or a ManageAddressesFragment; other fragments do not receive them from
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //reapply the app language before forwarding the result
        setAppLanguage();

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);

        if (currentFragment instanceof PaymentListFragment || currentFragment instanceof BookingHomeFragment) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }

        Fragment page = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        if (page instanceof ManageAddressesFragment)
            page.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any permission result, whatever its outcome, removes the current fragment and reloads home.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //drop the current fragment and reload the home screen
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Reset to 0 so that displayView(1) loads home even when home was the last position,
        // instead of taking the repeat branch.
        lastFragmentIndex = 0;
        displayView(1);


    }

    /**
     * Reloads the header picture from the URL stored in the session, not from the profileResponse
     * argument. An empty URL loads the bundled placeholder drawable at the same scaled size.
     */
    @Override
    public void onProfileUpdated(UserProfileResponse profileResponse) {
        try {
            String url = manager.getProfilePic().replace(" ", "%20");
            if (!url.equals("")) {
                double scalecoefficient[] = Scaler.getScalingFactor(MenuActivity.this);
                double hghtscaled = 120.0 * scalecoefficient[1];
                double wdthsscaled = 120.0 * scalecoefficient[0];
                progressBar.setVisibility(View.VISIBLE);


                Picasso.with(this).load(url).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).resize((int) wdthsscaled, (int) hghtscaled).transform(new CircleTransform()).placeholder(R.drawable.register_profile_default_image).into(profilePicture, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                    }
                });


            } else {
                double scalecoefficient[] = Scaler.getScalingFactor(MenuActivity.this);
                double hghtscaled = 120.0 * scalecoefficient[1];
                double wdthsscaled = 120.0 * scalecoefficient[0];


                Picasso.with(this).load(R.drawable.register_profile_default_image).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).resize((int) wdthsscaled, (int) hghtscaled).transform(new CircleTransform()).placeholder(R.drawable.register_profile_default_image).into(profilePicture, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);

                    }
                });

            }
        } catch (Exception e) {
            Utility.printLog(" Exception in image " + e);
        }
        // Only the capitalized first name is shown, while onCreate also appends the last name. An
        // empty first name leaves the text as it is, as in onCreate.
        if (manager.getCustomerFnme().trim().equals(""))
            return;
        String firstname = manager.getCustomerFnme().substring(0, 1).toUpperCase() + manager.getCustomerFnme().substring(1);
        drawer_name.setText(firstname);
    }

    /**
     * Same effect as refreshNotificationBadge; the null check covers calls made before onCreate
     * creates the adapter.
     */
    public void notifyDrawerAdapter() {
        if (drawerAdapter != null) {
            drawerAdapter.notifyDataSetChanged();
        }
    }
}
