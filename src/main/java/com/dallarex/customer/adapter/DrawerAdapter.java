/*
 * Builds each navigation drawer row from two parallel arrays, one of labels and one of icon
 * resource ids, and adds live figures read from SessionManager to two of the rows. The row whose
 * label equals the notifications string shows an unread-count badge when that count is above zero.
 * The row whose label equals the wallet string shows the formatted balance, red when negative and
 * green otherwise. Every other row hides both extras. getView reads both arrays at the same
 * position, so the icon array must be at least as long as the label array.
 */
package com.dallarex.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.utility.SessionManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class DrawerAdapter extends ArrayAdapter {
    Context context;
    /**
     * Indexed by the same position as value, so each label's icon sits at the same index.
     */
    int[] images;
    String[] value;
    private final SessionManager sessionManager;

    public DrawerAdapter(Context context, String[] values, int[] images) {
        // The superclass receives the labels and the drawer_text id, so the row count is
        // values.length.
        super(context, R.layout.drawer_item, R.id.drawer_text, values);
        this.context = context;
        this.images = images;
        this.value = values;
        sessionManager = new SessionManager(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as it is, which is why every branch below resets the badge and
        // balance visibility.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.drawer_item, parent, false);

        TextView displayvalue = convertView.findViewById(R.id.drawer_text);
        ImageView displayimg = convertView.findViewById(R.id.drawer_image);
        displayvalue.setText(value[position]);
        displayimg.setImageResource(images[position]);

        TextView notificationBadge = convertView.findViewById(R.id.notification_badge);
        TextView balance = convertView.findViewById(R.id.credit_balance);

        // Rows are matched by localized label text, not by position. A notifications row with zero
        // unread falls through to the final else, which hides both extras.
        if (value[position].equals(context.getString(R.string.notifications)) && sessionManager.getUnReadNotifications() > 0) {
            notificationBadge.setVisibility(View.VISIBLE);
            balance.setVisibility(View.GONE);

            // Appending "" turns the int into a String; passing a bare int to setText would be
            // treated as a resource id.
            notificationBadge.setText(sessionManager.getUnReadNotifications() + "");

        } else if (value[position].equals(context.getString(R.string.wallet))) {
            balance.setVisibility(View.VISIBLE);
            notificationBadge.setVisibility(View.GONE);

            // Double.parseDouble throws on a null or non-numeric stored balance, so the stored
            // value must be numeric text.
            double doubleBalance = Double.parseDouble(sessionManager.getBalance());

            if (doubleBalance < 0) {
                balance.setTextColor(balance.getContext().getResources().getColor(R.color.red));
            } else {
                balance.setTextColor(balance.getContext().getResources().getColor(R.color.balance_green));
            }

            // With grouping off and the default DecimalFormat settings, 12345.6789 in an English
            // locale becomes "12345.679" rather than "12,345.679".
            NumberFormat fmt = DecimalFormat.getInstance(Locale.getDefault());
            fmt.setGroupingUsed(false);

            String sbalance = fmt.format(doubleBalance);

            // For Arabic the minus is removed and the bare number goes into
            // formatted_negative_number, so that resource decides where the sign goes. For
            // example, "-25" becomes "25" before it is wrapped. Both branches then build the same
            // charged_balance text from sbalance and the currency.
            if (sbalance.contains("-") && sessionManager.getAppLanguage().equals("ar")) {
                sbalance = sbalance.replaceAll("-", "");
                sbalance = context.getString(R.string.formatted_negative_number, sbalance);

                balance.setText(context.getString(R.string.charged_balance, sbalance, sessionManager.getCurrency()));
            } else {
                balance.setText(context.getString(R.string.charged_balance, sbalance, sessionManager.getCurrency()));
            }


        } else {
            // Clears the extras a recycled notifications or wallet row may still be showing.
            balance.setVisibility(View.GONE);
            notificationBadge.setVisibility(View.GONE);
        }


        return convertView;
    }
}
