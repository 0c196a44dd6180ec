/*
 * Binds past bookings into history rows showing the name, category, job number, status,
 * appointment day and month, time, fee and a date header. The appointment date string is parsed
 * once per bind and reused for the day, month and header. The header reads Today or Yesterday when
 * the date falls on those days. Status colour follows the status code, the fee comes from the
 * amount string in the session currency, and a row tap hands its booking to
 * BookingFragment.itemclickedmethod.
 */
package com.dallarex.customer.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallarex.customer.BookingFragment;
import com.dallarex.customer.R;
import com.dallarex.customer.model.PastBooking;
import com.dallarex.customer.utility.SessionManager;
import com.dallarex.customer.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BookingsRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Replaced by the constructor's list, so rows index the caller's list directly.
     */
    private ArrayList<PastBooking> pastBookings = new ArrayList<>();
    private SessionManager sessionManager;
    private Context mcontext;
    private BookingFragment bookingFragment;
    /**
     * Appointment dates arrive as yyyy-MM-dd and are parsed with Locale.US. Day, month and header
     * text are formatted in the device locale.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private SimpleDateFormat formatDay = new SimpleDateFormat("d", Locale.getDefault());
    private SimpleDateFormat formatMonth = new SimpleDateFormat("MMM", Locale.getDefault());
    /**
     * Used both to print the header and to compare dates by day, since any two times on the same
     * day give the same string.
     */
    private SimpleDateFormat formatDate = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

    public BookingsRecyclerAdapter(Context mcontext, ArrayList<PastBooking> pastBookings, BookingFragment bookingFragment) {
        this.mcontext = mcontext;
        this.pastBookings = pastBookings;
        this.bookingFragment = bookingFragment;
        sessionManager = new SessionManager(mcontext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mcontext).inflate(R.layout.bookings_history_item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            Date date = null;
            try {
                // A failed parse only prints the stack trace and leaves date null for the
                // formatting calls below.
                date = format.parse(pastBookings.get(position).getApntDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String day = formatDay.format(date);
            String month = formatMonth.format(date);
            String statCode = pastBookings.get(position).getStatCode();

            viewHolder.tvName.setText(pastBookings.get(position).getFname());
            viewHolder.tvJobCategory.setText(pastBookings.get(position).getCat_name());
            // The job-number label is joined to the booking id before Utility.cheapFormat is
            // applied to the whole string.
            viewHolder.tvJobId.setText(Utility.cheapFormat(mcontext.getResources().getString(R.string.job_num) + pastBookings.get(position).getBid()));
            viewHolder.tvStatus.setText(pastBookings.get(position).getStatus());
            viewHolder.tvDay.setText(Utility.cheapFormat(day));
            viewHolder.tvMonth.setText(Utility.cheapFormat(month));
            // Codes 3, 4 and 10 share the cancelled colour, 9 has its own cancelled-with-fees
            // colour, and 11 marks a saved booking. Every other code, including unknown ones, gets
            // the completed colour.
            switch (statCode) {
                case "3":
                case "4":
                case "10":
                    // cancelled
                    viewHolder.tvStatus.setTextColor(mcontext.getResources().getColor(R.color.history_canceled_text_color));
                    break;
                case "9":
                    // cancelled with fees
                    viewHolder.tvStatus.setTextColor(mcontext.getResources().getColor(R.color.history_canceled_fees_text_color));
                    break;
                case "11":
                    // saved booking
                    viewHolder.tvStatus.setTextColor(mcontext.getResources().getColor(R.color.saved_booking_text));
                    break;
                default:
                    viewHolder.tvStatus.setTextColor(mcontext.getResources().getColor(R.color.history_complete_text_color));
                    break;
            }

            viewHolder.tvTime.setText(Utility.cheapFormat(pastBookings.get(position).getApntTime()));
            viewHolder.tvDate.setText(formatToYesterdayOrToday(date));

            // A null or empty amount shows as 0.0 in the session currency. Otherwise the string
            // goes through Double.parseDouble, so it must be a plain number such as "12.5".
            if (pastBookings.get(position).getAmount() == null || pastBookings.get(position).getAmount().equals("")) {
                viewHolder.tvFeeData.setText(mcontext.getString(R.string.formatted_currency, 0.0, sessionManager.getCurrency()));
            } else {
                viewHolder.tvFeeData.setText(mcontext.getString(R.string.formatted_currency, Double.parseDouble(pastBookings.get(position).getAmount()), sessionManager.getCurrency()));
            }


            // Only rows flagged as header show the date line. The else branch resets recycled rows
            // that were headers before.
            if (pastBookings.get(position).isHeader()) {
                viewHolder.tvDate.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvDate.setVisibility(View.GONE);
            }

            // The position is read at click time, so rows shifted after binding still pass the
            // booking now shown. A row being removed or awaiting layout has none and is passed
            // over.
            viewHolder.constItemLayout.setOnClickListener(view -> {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    bookingFragment.itemclickedmethod(pastBookings.get(holder.getAdapterPosition()));
            });
        }
    }

    /**
     * Compares the d MMM yyyy strings of d, today and yesterday, so only the calendar day matters.
     * Any time on the current day yields the today string and any time on the previous day yields
     * the yesterday string. Other dates come back as day, abbreviated month and year, passed
     * through Utility.cheapFormat.
     */
    private String formatToYesterdayOrToday(Date d) {

        Date today = new Date();
        today.setHours(0);
        Date yesterdayDate = yesterday();
        yesterdayDate.setHours(0);

        if (formatDate.format(today).equals(formatDate.format(d))) {
            return mcontext.getString(R.string.today);
        } else if (formatDate.format(d).equals(formatDate.format(yesterdayDate))) {
            return mcontext.getString(R.string.yesterday);
        }

        return Utility.cheapFormat(formatDate.format(d));
    }

    /**
     * Calendar.add with -1 days rolls back across month and year boundaries, so on the first of a
     * month it returns the last day of the previous month. The current time of day is kept.
     */
    private Date yesterday() {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    @Override
    public long getItemId(int position) {
        return pastBookings.size();
    }

    @Override
    public int getItemCount() {
        return pastBookings.size();
    }

    /**
     * Holds the row views, looked up once when each row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime, tvJobCategory, tvStatus, tvFeeData, tvName, tvJobId,tvDay,tvMonth;
        ConstraintLayout constMainData;
        TextView tvDate;
        ConstraintLayout constItemLayout;

        ViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.txt_time);

            tvJobCategory = itemView.findViewById(R.id.txt_job_cat);
            tvStatus = itemView.findViewById(R.id.txt_status);
            tvFeeData = itemView.findViewById(R.id.txt_fee_data);
            tvName = itemView.findViewById(R.id.txt_name);
            tvJobId = itemView.findViewById(R.id.txt_job_id);
            constMainData = itemView.findViewById(R.id.cnst_main_data);
            tvDate = itemView.findViewById(R.id.txt_date);
            constItemLayout = itemView.findViewById(R.id.cnst_item);

            tvDay=itemView.findViewById(R.id.day_text_vew);
            tvMonth=itemView.findViewById(R.id.month_text_vew);


        }
    }
}
