/*
 * Dialog fragment that inflates fragment_alert_dialog as its content and requests a window without
 * a title bar once the view is created.
 */
package com.dallarex.customer.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dallarex.customer.R;

public class AlertDialogFragment extends DialogFragment {

    public AlertDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, when the dialog and its window exist. It assumes the fragment
        // is shown as a dialog, since getDialog() is used directly.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }
}
