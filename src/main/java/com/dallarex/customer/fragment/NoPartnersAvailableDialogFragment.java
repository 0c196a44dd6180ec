package com.dallarex.customer.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallarex.customer.R;

/**
 * Tells that no partners are available here now. The host wires its close button (ib_close) and
 * its book-later link (tv_book_later) on the dialog once it is shown.
 */
public class NoPartnersAvailableDialogFragment extends DialogFragment {

    public NoPartnersAvailableDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_partners_available, container, false);
    }
}
