/*
 * Searches services by text near the session's job location and keeps a history of chosen results
 * in a local Room database. On create, the stored keywords are listed as recent searches. Pressing
 * Enter with non-blank text sends a search carrying the session's job coordinates. The reply
 * replaces the list with results and saves the covered-area value to the session, where other
 * screens read it. addKeyword stores a result at most once per name, checked against the keywords
 * snapshot taken in onCreate.
 */
package com.dallarex.customer.activity;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.migration.Migration;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.R;
import com.dallarex.customer.adapter.SearchAdapter;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.database.AppDatabase;
import com.dallarex.customer.database.Keyword;
import com.dallarex.customer.model.SearchResponse;
import com.dallarex.customer.model.SearchResult;
import com.dallarex.customer.utility.SessionManager;

import java.util.List;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener, UIOnResponseListener {

    ImageView closeBtn;
    EditText searchEditText;
    TextView recentSearchTextView;
    SearchAdapter searchAdapter;
    ImageView backBtn;
    TextView clearBtnTextView;
    RecyclerView searchRecyclerView;
    SearchResponse searchResponse;
    private ConstraintLayout cnstRecentSearch;

    SessionManager sessionManager;
    /**
     * Snapshot read once in onCreate. addKeyword compares against it but does not append to it.
     */
    List<Keyword> keywords;


    /**
     * Static, and rebuilt on every onCreate, so the last created instance's database is the one
     * shared.
     */
    public static AppDatabase appDatabase;
    private TextView tvNoServices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_avtivity);
        sessionManager = new SessionManager(this);
        // allowMainThreadQueries lets getAll and insertAll below run on the UI thread.
        // MIGRATION_1_2 lets a version-1 file named "keyword" open at version 2 without being
        // recreated.
        appDatabase = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "keyword")
                .allowMainThreadQueries()
                .addMigrations(MIGRATION_1_2)
                .build();


        tvNoServices = findViewById(R.id.txt_no_services);

        backBtn = findViewById(R.id.back_btn);
        closeBtn = findViewById(R.id.close_btn);
        searchEditText = findViewById(R.id.search_edit_text);
        recentSearchTextView = findViewById(R.id.recent_search_text);
        clearBtnTextView = findViewById(R.id.clear_btn);
        cnstRecentSearch = findViewById(R.id.recent_search_container);
        searchRecyclerView = findViewById(R.id.search_result_recycler);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        keywords = appDatabase.keywordDao().getAll();
        // The stored keywords are copied into an array for the array-based adapter constructor; an
        // empty table gives an empty list.
        Keyword[] recentKeywords = new Keyword[keywords.size()];
        keywords.toArray(recentKeywords);
        searchAdapter = new SearchAdapter(recentKeywords, this);
        searchRecyclerView.setAdapter(searchAdapter);

        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        clearBtnTextView.setOnClickListener(this);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                closeBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // onTextChanged always shows the close button, so this check is what hides it
                // again once the field becomes empty, for example after close_btn clears it.
                if (s.length() == 0) {
                    closeBtn.setVisibility(View.GONE);
                } else {
                    closeBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        // Only key-down events are handled. Enter is always consumed, even for blank text, while
        // any other key returns false so the EditText still processes it.
        searchEditText.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        // The trim check rejects whitespace-only input: "  " trims to "" and sends
                        // no request.
                        if (!searchEditText.getText().toString().equals("") && !searchEditText.getText().toString().trim().equals("")) {
                            cnstRecentSearch.setVisibility(View.GONE);
                            callSearchApi(searchEditText.getText().toString());
                        }
                        return true;
                    default:
                        break;
                }
            }
            return false;
        });

    }

    /**
     * Adds the json_object column that addKeyword fills with a result's Gson JSON.
     */
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE keyword ADD COLUMN json_object TEXT");
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                searchEditText.setText("");
                break;
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.clear_btn:
                // Clearing swaps in an empty adapter and leaves the stored-data cleanup to
                // SessionManager; the keywords snapshot is left as it was.
                searchAdapter = new SearchAdapter(new Keyword[0], this);
                searchRecyclerView.setAdapter(searchAdapter);
                sessionManager.clearDataBase();
                break;
        }
    }

    public void callSearchApi(String query) {
        RequestHandler requestHandler = new RequestHandler(this);
        RequestManager.getInstance(this).performPOSTRequest("https://api.provider.example/api/public/search",
                requestHandler.prepareSearchParams(
                        sessionManager.getJobLatitude(),
                        sessionManager.getJobLongitude(),
                        query
                ), null, this, SearchResponse.class,true);
    }

    @Override
    public void onApiResponse(String url, GenericResponse response) {
        switch (url) {
            case "https://api.provider.example/api/public/search":
                searchResponse = (SearchResponse) response;
                // ServicesActivity later compares this value with "0" to decide whether to show
                // its not-covered popup.
                sessionManager.setCoveredArea(searchResponse.getCoveredArea());
                clearBtnTextView.setVisibility(View.GONE);
                // The recent-search header is reused to show the query that produced these
                // results.
                recentSearchTextView.setText(searchEditText.getText().toString());
                searchAdapter = new SearchAdapter(searchResponse.getResults(), this);
                searchRecyclerView.setAdapter(searchAdapter);
                // An empty result list shows the no-services message instead of a blank list.
                if(searchResponse.getResults().size() > 0){
                    tvNoServices.setVisibility(View.GONE);
                }else{
                    tvNoServices.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Matching is exact and case-sensitive on getName, so "plumbing" is stored even if "Plumbing"
     * exists. Each insert saves the name plus the whole result as Gson JSON.
     */
    public void addKeyword(SearchResult searchResult){
        boolean existKey = false;
        Gson gson = new Gson();
        Keyword keyword = new Keyword();
        if(keywords.size() == 0){
            keyword.setKeyword(searchResult.getName());
            keyword.setJsonObject(gson.toJson(searchResult));
            appDatabase.keywordDao().insertAll(keyword);
        }else {
            for (int x = 0; x < keywords.size(); x++) {
                if (searchResult.getName().equals(keywords.get(x).getKeyword())) {
                    existKey = true;
                    break;
                }
            }
            if (!existKey) {
                keyword.setKeyword(searchResult.getName());
                keyword.setJsonObject(gson.toJson(searchResult));
                appDatabase.keywordDao().insertAll(keyword);
            }
        }
    }

    /**
     * Search failures leave the list and messages unchanged.
     */
    @Override
    public void onApiError(String url, GenericResponse response) {

    }
}
