/*
 * Lets the user pick sub-services from one category group passed in the intent, then returns the
 * choice to the caller. The adapter calls back on every select and unselect, which keeps a count
 * of chosen items and enables or disables the next button. On next, a session covered-area value
 * of "0" opens a full-screen not-covered dialog. Otherwise the group, provider name and selected
 * service IDs are saved to the session and the activity finishes with RESULT_OK and an is_company
 * flag. A request-99 result that arrives while that dialog is showing opens MenuActivity with the
 * returned address.
 */
package com.dallarex.customer.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallarex.customer.MenuActivity;
import com.dallarex.customer.R;
import com.dallarex.customer.adapter.SubServiceAdapter;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.fragment.NotCoveredAreaFragment;
import com.dallarex.customer.interfaces.OnServiceSelectedListener;
import com.dallarex.customer.model.Address;
import com.dallarex.customer.model.CategoryDescriptionResponse;
import com.dallarex.customer.model.CategoryGroup;
import com.dallarex.customer.model.SubService;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;

import java.util.ArrayList;

public class ServicesActivity extends BaseActivity implements OnServiceSelectedListener {

    ImageView toolBarHomeLogo;
    RelativeLayout toolBarLayout;
    Toolbar toolbar;
    TextView titleTextView;

    private CategoryDescriptionResponse categoryDescriptionResponse;

    RecyclerView servicesRecycler;
    private CategoryGroup categoryGroup;
    private SessionManager sessionManager;
    SubServiceAdapter subServiceAdapter;
    private Button nextButton;

    /**
     * Number of sub-services currently selected, as reported by the adapter callbacks. Next does
     * nothing while it is 0.
     */
    private int counter = 0;
    private TextView statusMessageTextView;
    /**
     * Kept so a second tap does not stack dialogs and so onActivityResult can dismiss the one
     * showing.
     */
    DialogFragment dialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);
        // Opens with a slide-up; back and finish use the matching slide-down.
        overridePendingTransition(R.anim.slide_up, R.anim.stay_still);

        toolbar = findViewById(R.id.toolbar);
        toolBarHomeLogo = findViewById(R.id.tolbarhomelogo);
        toolBarLayout = findViewById(R.id.imageframelayout);
        titleTextView = findViewById(R.id.toolBarHomeTitle);
        servicesRecycler = findViewById(R.id.services_recycler);
        statusMessageTextView = findViewById(R.id.status_text_view);
        nextButton = findViewById(R.id.next_button);

        initialize();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down);
    }

    private void initialize() {
        sessionManager = new SessionManager(this);
        // The adapter is built only when "sub_service_groups_data" is present; the button
        // listeners are set either way. A missing category description falls back to an empty cost
        // type and later marks the provider as a company.
        if (getIntent().getExtras() != null && getIntent().getExtras().getParcelable("sub_service_groups_data") != null) {
            categoryDescriptionResponse = getIntent().getExtras().getParcelable("category_description_response");
            categoryGroup = getIntent().getExtras().getParcelable("sub_service_groups_data");
            toolBarLayout.setVisibility(View.VISIBLE);
            toolBarHomeLogo.setVisibility(View.GONE);
            titleTextView.setText(categoryGroup.getGroupName());
            servicesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            if (categoryDescriptionResponse != null) {
                subServiceAdapter = new SubServiceAdapter(this, categoryGroup,
                        categoryDescriptionResponse.getServiceCostType(), this);
            } else {
                subServiceAdapter = new SubServiceAdapter(this, categoryGroup,
                        "", this);
            }
            servicesRecycler.setAdapter(subServiceAdapter);
        }

        toolbar.setNavigationIcon(R.drawable.close_ico);
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
            overridePendingTransition(R.anim.stay_still, R.anim.slide_down);
        });

        nextButton.setOnClickListener(view -> {
            // The covered-area check runs before the counter check, so an uncovered area shows the
            // popup even when nothing is selected.
            if (sessionManager.getCoveredArea().equals("0")) {
                showNotCoveredAreaPopup();
            } else {
                if (counter != 0) {
                    Intent intent = new Intent();
                    ArrayList<CategoryGroup> selectedCategoryGroups = new ArrayList<>();
                    // The list holds only this one group, and the ID string is built from it
                    // alone.
                    selectedCategoryGroups.add(categoryGroup);
                    sessionManager.setSelectedCategoryGroup(selectedCategoryGroups);
                    if (categoryDescriptionResponse != null) {
                        sessionManager.setServiceProvdr(categoryDescriptionResponse.getName());
                        // "0" means a provider description came in and its name is stored. "1"
                        // means none did, and the session's company name is stored as the provider
                        // instead.
                        intent.putExtra("is_company", "0");
                    } else {
                        sessionManager.setServiceProvdr(sessionManager.getCompanyName());
                        intent.putExtra("is_company", "1");
                    }
                    String selectedIDs = Utility.getSelectedServiceIDs(selectedCategoryGroups);
                    sessionManager.setSelectedServicesIDs(selectedIDs);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_down);
                }
            }
        });
    }

    private void showNotCoveredAreaPopup() {
        Fragment prev = getSupportFragmentManager().findFragmentByTag("not_covered_area");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack("not_covered_area");
        // The condition amounts to "no dialog is currently showing". The first tap creates one;
        // taps while it shows add nothing.
        if (dialogFragment == null || (dialogFragment.getDialog() == null)
                || ((dialogFragment.getDialog() != null) && !dialogFragment.getDialog().isShowing())) {
            dialogFragment = new NotCoveredAreaFragment();
            ft.add(dialogFragment, "not_covered_area");
            ft.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            if (dialogFragment.getDialog() != null) {
                Dialog dialog = dialogFragment.getDialog();
                // Full-screen, transparent and not cancelable, so it can only be closed from
                // inside the dialog or by onActivityResult.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
            }
        }
    }


    @Override
    public void onServiceSelected(CategoryGroup companySubServices, SubService subService) {
        // For example, selecting two items makes the counter 2, and unselecting one leaves 1 with
        // the button still enabled. Only reaching 0 in onServiceUnSelected disables it again.
        counter++;
        statusMessageTextView.setVisibility(View.GONE);
        nextButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        nextButton.setTextColor(getResources().getColor(R.color.whitee));
        nextButton.setClickable(true);
    }

    @Override
    public void onServiceUnSelected(CategoryGroup companySubServices, SubService subService) {
        counter--;
        if (counter == 0) {
            nextButton.setBackgroundColor(getResources().getColor(R.color.grey_clickable));
            nextButton.setTextColor(getResources().getColor(R.color.disable_btn));
            nextButton.setClickable(false);
            statusMessageTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled only while the not-covered dialog is showing. This activity's result becomes
        // RESULT_CANCELED, and MenuActivity is opened with the chosen address and
        // load_fragment_position 1.
        if (requestCode == 99
                && resultCode == RESULT_OK) {
            if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                dialogFragment.getDialog().dismiss();
                setResult(RESULT_CANCELED);
                Intent intent = new Intent(ServicesActivity.this, MenuActivity.class);
                intent.putExtra("selected_address", (Address) data.getParcelableExtra("result"));
                intent.putExtra("load_fragment_position", 1);
                startActivity(intent);
            }
        }
    }
}
