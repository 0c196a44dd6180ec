/*
 * Shows the referral screen: the coupon code stored in the session is displayed and can be shared
 * as invitation text through a share chooser or copied to the clipboard. The code is read once in
 * onCreate, before the view exists. initViews then fills this fragment's layout and also retitles
 * the host activity's toolbar and hides its address and logo views. A single click handler tells
 * the invite and copy actions apart by view id.
 */
package com.dallarex.customer;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarex.customer.utility.Alerts;
import com.dallarex.customer.utility.SessionManager;

public class ShareFragment extends Fragment implements View.OnClickListener {

    /**
     * Loaded once in onCreate and used for the displayed code, the share text and the clipboard.
     */
    String shareCode;
    SessionManager sessionManager;
    TextView toolbarhometxv;
    ConstraintLayout shareButton;
    RelativeLayout imageframelayout;
    TextView yourlocation, tveditbarhometxv;
    TextView youraddress;
    TextView tvCode, tvCopyCode;
    LinearLayout llCopyCode;
    Alerts alerts;

    ImageView tolbarhomelogo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(getActivity());
        shareCode = sessionManager.getCoupon();
        alerts = new Alerts(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_share, container, false);
        initViews(view);
        return view;
    }

    /**
     * Looks up views in both this fragment's layout and the host activity, so the activity's
     * layout must contain the toolbar and address ids used here.
     */
    void initViews(View view) {
        tvCode = view.findViewById(R.id.tv_code);
        tvCopyCode = view.findViewById(R.id.tv_copy);
        llCopyCode = view.findViewById(R.id.ll_copy);
        llCopyCode.setOnClickListener(this);
        toolbarhometxv = (TextView) getActivity().findViewById(R.id.toolbarhometxv);
        yourlocation = (TextView) getActivity().findViewById(R.id.yourlocation);
        youraddress = (TextView) getActivity().findViewById(R.id.youraddress);
        imageframelayout = (RelativeLayout) getActivity().findViewById(R.id.imageframelayout);
        // Hides the host's header block so only the referral title shows in the toolbar.
        imageframelayout.setVisibility(View.GONE);
        toolbarhometxv.setVisibility(View.VISIBLE);
        toolbarhometxv.setText(getResources().getString(R.string.refer_earn));
        tolbarhomelogo = (ImageView) getActivity().findViewById(R.id.tolbarhomelogo);
        tolbarhomelogo.setVisibility(View.GONE);
        tveditbarhometxv = (TextView) getActivity().findViewById(R.id.tveditbarhometxv);
        youraddress.setVisibility(View.GONE);
        yourlocation.setVisibility(View.GONE);
        tveditbarhometxv.setVisibility(View.GONE);
        tvCode.setText(shareCode);
        shareButton = view.findViewById(R.id.cl_invite_friends);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cl_invite_friends:
                // The invitation text resource is formatted with the coupon code as its argument.
                String shareBody = getString(R.string.invitation_message, shareCode);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // If no app can take the chooser intent, the error is only printed and nothing is
                // shown.
                try {
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_with)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_copy:
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // "Coupon Code" is the clip's label; the copied text is the code itself.
                ClipData clip = ClipData.newPlainText("Coupon Code", shareCode);
                // The confirmation toast appears only when the clipboard service was obtained and
                // the clip was set.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
