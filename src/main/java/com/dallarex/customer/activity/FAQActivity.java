package com.dallarex.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.adapter.FAQAdapter;
import com.dallarex.customer.base.BaseActivity;
import com.dallarex.customer.model.CategoryDescriptionResponse;

/**
 * Shows the description and FAQs of a category that has no groups ("contain_group" false), so
 * there are no services to choose: Next returns RESULT_OK and the category is booked as it is.
 */
public class FAQActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        CategoryDescriptionResponse categoryDescriptionResponse = getIntent().getParcelableExtra("category_description_response");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.login_back_icon_off);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        ((TextView) findViewById(R.id.toolBarHomeTitle)).setText(categoryDescriptionResponse.getName());
        ((TextView) findViewById(R.id.info_text)).setText(categoryDescriptionResponse.getInfo());
        RecyclerView faqRecycler = findViewById(R.id.faq_recycler);
        faqRecycler.setLayoutManager(new LinearLayoutManager(this));
        faqRecycler.setAdapter(new FAQAdapter(this, categoryDescriptionResponse.getFAQs()));

        // Reached as view type 1, a category, so the booking that follows is not a company one.
        findViewById(R.id.next_button).setOnClickListener(view -> {
            setResult(RESULT_OK, new Intent().putExtra("is_company", "0"));
            finish();
        });
    }
}
