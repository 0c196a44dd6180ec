/*
 * Shows a titled list of support entries handed over by the launching intent under "Title" and
 * "list". Tapping a row whose link is not empty opens WebViewActivity with that entry's tag as
 * title and its link.
 */
package com.dallarex.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallarex.customer.adapter.ChildSupportAdapter;
import com.dallarex.customer.model.ChildViewDrawResponse;

import java.util.ArrayList;

public class ChildSupport extends AppCompatActivity implements AdapterView.OnItemClickListener {
    FrameLayout fframelayt;
    String TAG="ChildSupport";
    /**
     * Starts empty and is replaced by the intent's serialized list when extras exist.
     */
    ArrayList<ChildViewDrawResponse> childViewDrawResponses;
    String title;
    ProgressBar progressbar;
    TextView actionbartext;
    ListView supportchild_list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.childsupport);
        progressbar=findViewById(R.id.progressbar);
        // Shown during setup and hidden at the end of onCreate, since the list comes from the
        // intent and needs no loading.
        progressbar.setVisibility(View.VISIBLE);
        childViewDrawResponses=new ArrayList<>();
        if (getIntent().getExtras() != null) {
            title = getIntent().getStringExtra("Title");
            childViewDrawResponses = (ArrayList<ChildViewDrawResponse>) getIntent().getSerializableExtra("list");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The navigation icon and title text replace the action bar title, which is set to empty.
        toolbar.setNavigationIcon(R.drawable.login_back_icon_off);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        fframelayt = findViewById(R.id.fframelayt);
        fframelayt.setVisibility(View.VISIBLE);
        actionbartext = findViewById(R.id.toolbarhometxv);
        actionbartext.setVisibility(View.VISIBLE);
        actionbartext.setText(title);
        supportchild_list=findViewById(R.id.supportchild_list);
        ChildSupportAdapter adapter=new ChildSupportAdapter(this,R.layout.support_list_row,childViewDrawResponses);
        supportchild_list.setAdapter(adapter);
        progressbar.setVisibility(View.GONE);
        supportchild_list.setOnItemClickListener(ChildSupport.this);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Rows with an empty link are not clickable in effect; the tap does nothing.
        if(!childViewDrawResponses.get(i).getLink().equals("")) {
            Intent intent=new Intent(ChildSupport.this,WebViewActivity.class);
            Log.i(TAG,"link "+childViewDrawResponses.get(i).getLink());
            intent.putExtra("Title",childViewDrawResponses.get(i).getTag());
            intent.putExtra("Link",childViewDrawResponses.get(i).getLink());
            startActivity(intent);
        }
    }
}
