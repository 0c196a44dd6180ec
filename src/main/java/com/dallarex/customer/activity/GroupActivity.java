package com.dallarex.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.adapter.CategoryGroupsAdapter;
import com.dallarex.customer.adapter.CompanyGroupsAdapter;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.model.CategoryDescriptionResponse;
import com.dallarex.customer.model.Items;
import com.dallarex.customer.utility.SessionManager;

/**
 * Lists the groups of a category ("view_type" 1) or of a company (5, or 4 for a company's group).
 * A row leads to ServicesActivity, or for a nested company group to another GroupActivity, all for
 * result 66; their RESULT_OK, with its "is_company", is handed back to the caller.
 */
public class GroupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleTextView = findViewById(R.id.toolBarHomeTitle);
        TextView infoTextView = findViewById(R.id.info_text);
        RecyclerView groupsRecycler = findViewById(R.id.groups_recycler);
        toolbar.setNavigationIcon(R.drawable.login_back_icon_off);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        groupsRecycler.setLayoutManager(new LinearLayoutManager(this));

        int viewType = getIntent().getIntExtra("view_type", 1);
        CategoryDescriptionResponse categoryDescriptionResponse = getIntent().getParcelableExtra("category_description_response");
        // A nested company group comes from CompanyGroupsAdapter without a description.
        Items companyGroup = getIntent().getParcelableExtra("selected_company_group");
        if (companyGroup != null) {
            titleTextView.setText(companyGroup.getName());
            groupsRecycler.setAdapter(new CompanyGroupsAdapter(this, companyGroup.getItems()));
            return;
        }
        titleTextView.setText(categoryDescriptionResponse.getName());
        infoTextView.setText(categoryDescriptionResponse.getInfo());
        if (viewType == 1) {
            groupsRecycler.setAdapter(new CategoryGroupsAdapter(this, categoryDescriptionResponse.getCategoryGroups(), 1, categoryDescriptionResponse));
        } else {
            // The confirmation screen shows the company and offers its payment methods from the
            // session.
            SessionManager sessionManager = new SessionManager(this);
            sessionManager.setCompanyName(categoryDescriptionResponse.getName());
            sessionManager.setCompanyLogo(categoryDescriptionResponse.getLogo());
            sessionManager.setPaymentMethod(categoryDescriptionResponse.getAvailablePaymentMethod());
            groupsRecycler.setAdapter(new CompanyGroupsAdapter(this, categoryDescriptionResponse.getCategoryGroups()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 66 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
