/*
 * Shows one text row per entry, either from live search results or from stored keywords, depending
 * on the constructor used. Tapping a row writes the chosen service into SessionManager. It then
 * finishes the hosting SearchActivity with RESULT_OK and a slide-down animation. Keyword rows
 * rebuild the SearchResult from stored JSON with Gson. Live results are also saved through
 * addKeyword before finishing. The context must be a SearchActivity, since the click handler casts
 * it.
 */
package com.dallarex.customer.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dallarex.customer.R;
import com.dallarex.customer.activity.SearchActivity;
import com.dallarex.customer.database.Keyword;
import com.dallarex.customer.model.SearchResult;
import com.dallarex.customer.model.SubService;
import com.dallarex.customer.utility.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    /**
     * Each constructor sets only one of these two sources and leaves the other null, so binding,
     * counting and clicking follow that one source.
     */
    private List<SearchResult> searchResults;
    private Keyword[] keywords;
    private Context context;
    private SessionManager sessionManager;

    /**
     * Live-result mode: rows come from searchResults, and keywords stays null.
     */
    public SearchAdapter(List<SearchResult> searchResults, Context context) {
        this.searchResults = searchResults;
        this.context = context;
        sessionManager = new SessionManager(context);
    }

    /**
     * Stored-keyword mode: rows come from keywords. A null array gives zero rows through
     * getItemCount.
     */
    public SearchAdapter(Keyword[] keywords, Context context) {
        this.keywords = keywords;
        this.context = context;
        sessionManager = new SessionManager(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_search_result, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // Checks searchResults first; in keyword mode it is null, so the keyword branch runs.
        if (searchResults != null) {
            viewHolder.resultTextView.setText(searchResults.get(i).getName());
        } else {
            viewHolder.resultTextView.setText(keywords[i].getKeyword());
        }

        // Set again on every bind. It captures the bind-time index i, not a position read at click
        // time.
        viewHolder.itemView.setOnClickListener(v -> {
            if (keywords != null) {

                // Each keyword stores the JSON of a SearchResult, parsed back here to reach the
                // same fields a live result has.
                Gson gson = new Gson();

                // The selected category group is cleared to an empty list before the new selection
                // is written.
                sessionManager.setSelectedCategoryGroup(new ArrayList<>());
                SubService subService = new SubService();
                SearchResult sr = new SearchResult();
                sr = gson.fromJson(keywords[i].getJsonObject(), SearchResult.class);

                // The session writes match the live-result branch: price, id and name go into a
                // SubService, then provider, service id, cost type and category.
                subService.setFixedPrice(sr.getPrice());
                subService.setServiceID(sr.getId());
                subService.setServiceName(sr.getName());
                sessionManager.setSubService(subService);
                sessionManager.setServiceProvdr(sr.getCategoryName());
                sessionManager.setSelectedServicesIDs(sr.getId());
                sessionManager.setCostType(sr.getCostType());
                sessionManager.setSelectedCategory(sr.getCategoryId());

                ((SearchActivity) context).setResult(Activity.RESULT_OK);
                ((SearchActivity) context).finish();
                ((SearchActivity) context).overridePendingTransition(R.anim.stay_still, R.anim.slide_down);


            } else {

                // Same session writes as the keyword branch, read directly from the live result.
                // The result is also handed to addKeyword before the activity finishes.
                sessionManager.setSelectedCategoryGroup(new ArrayList<>());

                SubService subService = new SubService();
                subService.setFixedPrice(searchResults.get(i).getPrice());
                subService.setServiceID(searchResults.get(i).getId());
                subService.setServiceName(searchResults.get(i).getName());
                sessionManager.setSubService(subService);
                sessionManager.setServiceProvdr(searchResults.get(i).getCategoryName());
                sessionManager.setSelectedServicesIDs(searchResults.get(i).getId());
                sessionManager.setCostType(searchResults.get(i).getCostType());
                sessionManager.setSelectedCategory(searchResults.get(i).getCategoryId());

                ((SearchActivity) context).addKeyword(searchResults.get(i));
                ((SearchActivity) context).setResult(Activity.RESULT_OK);
                ((SearchActivity) context).finish();
                ((SearchActivity) context).overridePendingTransition(R.anim.stay_still, R.anim.slide_down);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the same source order as binding, and returns 0 when neither source is set.
        if (searchResults != null) {
            return searchResults.size();
        } else if (keywords != null) {
            return keywords.length;
        } else {
            return 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView resultTextView;

        public ViewHolder(View v) {
            super(v);
            // Looked up once per inflated row.
            resultTextView = (TextView) v.findViewById(R.id.search_name);
        }
    }
}
