/*
 * Lists candidate booking dates as weekday and day-of-month cells and tracks one selected index.
 * Each bound date string is parsed with slotDateFormatter and reformatted for display. The
 * selected cell gets white text and the slot_btn background; the others get grey text and
 * date_select_later_bg. A click moves the selection, rebinds the old and new cells, and passes the
 * tapped view, tagged with its date string, to BookLaterFragment.onClick when that fragment holds
 * fragment_holder.
 */
package com.dallarex.customer.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.fragment.BookLaterFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class BookLaterDateAdapter extends RecyclerView.Adapter<BookLaterDateAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String> dateList;
    /**
     * Index of the highlighted date, starting from the constructor value. A value outside the list
     * highlights nothing until a tap.
     */
    private int selected_position;
    /**
     * Dates must be yyyy-MM-dd followed by a literal 00:00:00. The digits and colons are not
     * pattern letters, so parsing requires that exact midnight suffix.
     */
    private SimpleDateFormat slotDateFormatter = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US);
    /**
     * Weekday name and day number use the device locale, while parsing uses Locale.US so digits in
     * the stored strings parse the same on every device.
     */
    private SimpleDateFormat weekOfDate = new SimpleDateFormat("EEEE", Locale.getDefault());
    private SimpleDateFormat dayOfDate = new SimpleDateFormat("dd", Locale.getDefault());
    /**
     * Written by each successful parse in onBindViewHolder and read right after it.
     */
    private String week, day;

    public BookLaterDateAdapter(Context context, ArrayList<String> dateList, int selected_position) {
        this.context = context;
        this.dateList = dateList;
        this.selected_position = selected_position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_later_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        try {
            // For a string on the 5th of a month, dayOfDate gives "05" and weekOfDate gives the
            // full weekday name, such as "Monday" in an English locale.
            week = weekOfDate.format(slotDateFormatter.parse(dateList.get(position)));
            day = dayOfDate.format(slotDateFormatter.parse(dateList.get(position)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.txtWeek.setText(week);
        holder.txtDay.setText(day);

        holder.txtWeek.setTextColor(selected_position == position ? context.getResources().getColor(R.color.whitee) : context.getResources().getColor(R.color.name_grey));
        holder.txtDay.setTextColor(selected_position == position ? context.getResources().getColor(R.color.whitee) : context.getResources().getColor(R.color.name_grey));

        ConstraintLayout layout = holder.contSlot;
        Resources resources = context.getResources();
        // Colours and background are set in both branches, so a recycled cell that was once
        // selected does not keep its highlight.
        layout.setBackground(selected_position == position ? resources.getDrawable(R.drawable.slot_btn) : resources.getDrawable(R.drawable.date_select_later_bg));
    }

    @Override
    public int getItemCount() {
        return dateList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtWeek, txtDay;
        private ConstraintLayout contSlot;

        public ViewHolder(View view) {
            super(view);
            txtWeek = (TextView) view.findViewById(R.id.txt_week);
            txtDay = (TextView) view.findViewById(R.id.txt_day);
            contSlot = (ConstraintLayout) view.findViewById(R.id.cnst_slot);

            contSlot.setOnClickListener(this);

        }


        @Override
        public void onClick(View view) {

            Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_holder);

            // A holder that is being removed or not yet laid out has no position. Leaving early
            // avoids indexing dateList with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            // Updating old as well as new positions
            notifyItemChanged(selected_position);
            // With cell 2 selected, tapping cell 4 rebinds cell 2 in grey and cell 4 in white.
            selected_position = getAdapterPosition();
            notifyItemChanged(selected_position);

            // The tag carries the tapped date string, because the fragment receives only the view.
            view.setTag(dateList.get(getAdapterPosition()));
            if(fragment instanceof BookLaterFragment){
                ((BookLaterFragment) fragment).onClick(view);
            }
        }
    }
}
