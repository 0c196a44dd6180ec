/*
 * Lists notifications, each showing its title, date and description, an expired label when
 * flagged, and a banner image when it has an image URL. The description gets four lines when a
 * banner is shown and two without one, so row heights differ. The Notification object is stored as
 * the read-more view's tag at bind time. The click listener set in the holder constructor reads
 * that tag and sends the object as a Parcelable extra to NotificationDetailsActivity.
 */
package com.dallarex.customer.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.activity.NotificationDetailsActivity;
import com.dallarex.customer.model.Notification;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NotificationsRecyclerAdapter extends RecyclerView.Adapter<NotificationsRecyclerAdapter.ViewHolder> {

    Context context;
    /**
     * Held by reference; getItemCount reads its size on every call.
     */
    List<Notification> notificationList;

    public NotificationsRecyclerAdapter(Context context, List<Notification> notificationList) {
        this.context = context;
        this.notificationList = notificationList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Notification notification = notificationList.get(position);

        holder.titleTextView.setText(notification.getTitle());

        holder.dateTextView.setText(notification.getDate());

        holder.descTextView.setText(notification.getDescription());

        int expired = notification.getExpired();

        // if the notification has expired, show the expired text.
        if (expired == 1) {
            holder.expiredTextView.setVisibility(View.VISIBLE);
        } else {
            holder.expiredTextView.setVisibility(View.GONE);
        }

        // if the notification has image then show it. otherwise hide banner image.

        if (notification.getImage() != null && !notification.getImage().equals("")) {
            holder.bannerImageView.setVisibility(View.VISIBLE);

            // The line count is set in both branches because a recycled holder may carry the other
            // branch's setting.
            holder.descTextView.setLines(4);
            holder.descTextView.setMaxLines(4);

            // fit().centerInside() scales the image down to fit within the banner's measured
            // bounds, keeping its aspect ratio.
            Picasso.with(context)
                    .load(notification.getImage())
                    .fit()
                    .centerInside()
                    .into(holder.bannerImageView);

        } else {
            holder.descTextView.setLines(2);
            holder.descTextView.setMaxLines(2);
            holder.bannerImageView.setVisibility(View.GONE);
        }


        // Read back by the read-more click listener, so a tap always opens the notification
        // currently bound to the row.
        holder.readMoreTextView.setTag(notification);
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView bannerImageView;
        private TextView titleTextView;
        private TextView dateTextView;
        private TextView descTextView;
        private TextView expiredTextView;
        private TextView readMoreTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            bannerImageView = itemView.findViewById(R.id.banner_image);
            titleTextView = itemView.findViewById(R.id.title_textView);
            dateTextView = itemView.findViewById(R.id.date_textView);
            descTextView = itemView.findViewById(R.id.desc_textView);
            expiredTextView = itemView.findViewById(R.id.expired_textView);
            readMoreTextView = itemView.findViewById(R.id.more_textView);

            // Set once per holder, not per bind; the tag supplies the current item.
            readMoreTextView.setOnClickListener(v -> {

                // Open notification details activity
                Intent notificationDetailsIntent = new Intent(v.getContext(), NotificationDetailsActivity.class);

                // putting the notification item in the intent to be easily used in the details activity
                notificationDetailsIntent.putExtra("notification_item", (Parcelable) v.getTag());

                // Starts the activity from the context of the tapped view.
                v.getContext().startActivity(notificationDetailsIntent);

            });

        }
    }
}
