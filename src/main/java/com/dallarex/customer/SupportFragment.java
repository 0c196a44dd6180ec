/*
 * Runs the help screen: it retitles the host activity's toolbar, requests the support entries and
 * lists them, and opens either a nested list or a web page on tap. onCreateView shows the progress
 * bar, wires the list to an adapter over supportview, then sends the request. onApiResponse
 * refills that same list and notifies the adapter, and onApiError only hides the progress bar.
 */
package com.dallarex.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltenia.connection.GenericResponse;
import com.veltenia.connection.RequestManager;
import com.veltenia.connection.UIOnResponseListener;
import com.dallarex.customer.adapter.SupportAdapter;
import com.dallarex.customer.connection.RequestHandler;
import com.dallarex.customer.model.ChildViewDrawResponse;
import com.dallarex.customer.model.SupportValues;
import com.dallarex.customer.model.ValidatorResponse;

import java.util.ArrayList;

public class SupportFragment extends Fragment implements AdapterView.OnItemClickListener,UIOnResponseListener {

    RelativeLayout imageframelayout;
    ProgressBar progressbar;
    /**
     * The same instance is handed to SupportAdapter, so responses refill it in place rather than
     * replacing it.
     */
    public ArrayList<SupportValues> supportview = new ArrayList<>();
    View view;
    ImageView tolbarhomelogo;
    TextView toolbarhometxv, tveditbarhometxv,yourlocation,youraddress;
    private SupportAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.supportfragment, container, false);

        progressbar=(ProgressBar)view.findViewById(R.id.progressbar);
        // This stays visible until the support response or its error arrives.
        progressbar.setVisibility(View.VISIBLE);
        // initialize must follow the inflate because it reads the list from view. It also looks up
        // views in the host activity, so the host layout must contain the toolbar ids it uses.
        initialize();

       callSupportService();
        return view;
    }

    /**
     * Sets the host toolbar title to the help string and hides the host's logo, edit text, image
     * frame and location lines while this fragment is shown.
     */
    private void initialize() {
        toolbarhometxv=(TextView)getActivity().findViewById(R.id.toolbarhometxv);
        yourlocation=(TextView)getActivity().findViewById(R.id.yourlocation);
        youraddress=(TextView)getActivity().findViewById(R.id.youraddress);
        toolbarhometxv.setVisibility(View.VISIBLE);
        toolbarhometxv.setText(getResources().getString(R.string.help));

        tolbarhomelogo=(ImageView)getActivity().findViewById(R.id.tolbarhomelogo);
        tolbarhomelogo.setVisibility(View.GONE);
        tveditbarhometxv=(TextView)getActivity().findViewById(R.id.tveditbarhometxv);
        tveditbarhometxv.setVisibility(View.GONE);
        imageframelayout=(RelativeLayout)getActivity().findViewById(R.id.imageframelayout);
        imageframelayout.setVisibility(View.GONE);
        youraddress.setVisibility(View.GONE);
        yourlocation.setVisibility(View.GONE);

        ListView lv=(ListView)view.findViewById(R.id.supportValues_list);
        adapter = new SupportAdapter(getActivity(), supportview);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }
    public void callSupportService(){
        RequestManager.getInstance(getActivity()).performPOSTRequest("https://api.homeservices.example/api/public/support", new RequestHandler(getActivity()).prepareSupportParams(), null, this, ValidatorResponse.class);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<ChildViewDrawResponse> alist=supportview.get(position).getChilds();
       if (supportview.get(position).getChilds().size() >0){
           Intent send=new Intent(getActivity(), ChildSupport.class);
           send.putExtra("Title",supportview.get(position).getTag());
           send.putExtra("list",alist);
           startActivity(send);
        }else if (!supportview.get(position).getLink().equals("")){
           Intent send=new Intent(getActivity(),WebViewActivity.class);
           send.putExtra("Link",supportview.get(position).getLink());
           send.putExtra("Title",supportview.get(position).getTag());
           startActivity(send);
       }


    }

    @Override
    public void onApiResponse(String urlHit, GenericResponse response) {
        switch (urlHit) {
            case "https://api.homeservices.example/api/public/support":
                progressbar.setVisibility(View.GONE);
                ValidatorResponse validatorResponse = (ValidatorResponse) response;
                progressbar.setVisibility(View.GONE);
                // Clearing before addAll keeps a repeated response from duplicating rows.
                supportview.clear();
                supportview.addAll(validatorResponse.getSupport());
                adapter.notifyDataSetChanged();

                break;



        }
    }

    @Override
    public void onApiError(String urlHit, GenericResponse response) {
        // The connection library has shown the error message; the progress bar goes with it.
        progressbar.setVisibility(View.GONE);
    }


}
