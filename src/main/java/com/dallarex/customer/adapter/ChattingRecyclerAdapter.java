/*
 * Binds chat messages to RecyclerView rows. Each row holds both a sent and a received bubble plus
 * an optional date header. Binding first shows the header if the message is marked as one. It then
 * picks the bubble from the user type ("2" sent, "1" received) and the content from the message
 * type ("1" image loaded with Picasso, "2" a fixed map picture, anything else text). Tapping the
 * image in either bubble reads the payload as "latitude,longitude" and opens
 * ChattingAddressActivity for a result. The message list is kept as the reference passed in; no
 * copy is made here.
 */
package com.dallarex.customer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.activity.ChattingAddressActivity;
import com.dallarex.customer.model.MessageData;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class ChattingRecyclerAdapter extends RecyclerView.Adapter {
	Activity mcontext;
	ArrayList<MessageData> chatingSocketResponces ;
	/**
	 * One layout holds both bubbles, and binding hides whichever one does not apply. Because rows
	 * are recycled, visibilities set for one message stay on the row until they are set again.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView receivedMessageTextView;
		TextView receivedTimeTextView;
		TextView sentMessageTextView;
		TextView sentTimeTextView;
		FrameLayout sentMessageLayout;
		FrameLayout receivedMessageLayout;
		ImageView ivmsgstatus;
		private ImageView  receivedImageImageView;
		private ImageView  sentImageImageView;
		private ProgressBar sentImageProgressBar;
		private ProgressBar receivedImageProgressBar;
		TextView tvDate;
		public ViewHolder(View itemView) {
			super(itemView);
			receivedMessageTextView=(TextView)itemView.findViewById(R.id.received_message_textview);
			receivedTimeTextView=(TextView)itemView.findViewById(R.id.received_time_textview);
			receivedImageImageView=(ImageView)itemView.findViewById(R.id.received_message_image);
			sentMessageTextView=(TextView)itemView.findViewById(R.id.sent_message_textview);
			sentTimeTextView=(TextView)itemView.findViewById(R.id.sent_time_textview);
			sentImageImageView=(ImageView)itemView.findViewById(R.id.sent_message_image);
			sentMessageLayout=(FrameLayout)itemView.findViewById(R.id.sent_message_layout);
			receivedMessageLayout=(FrameLayout)itemView.findViewById(R.id.received_message_layout);
			ivmsgstatus=(ImageView)itemView.findViewById(R.id.ivmsgstatus);
			sentImageProgressBar=(ProgressBar)itemView.findViewById(R.id.sent_image_progress);
			receivedImageProgressBar=(ProgressBar)itemView.findViewById(R.id.received_image_progress);
			tvDate = (TextView) itemView.findViewById(R.id.txt_date);
		}
	}

	public ChattingRecyclerAdapter(Activity context, ArrayList<MessageData> chatingSocketResponces){
		mcontext=context;
		this.chatingSocketResponces=chatingSocketResponces;
	}
	/**
	 * Every row inflates the same chattingsingle layout, whatever the view type.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view=LayoutInflater.from(mcontext).inflate(R.layout.chattingsingle,parent,false);
		ViewHolder viewHolder=new ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final ViewHolder viewHolder=(ViewHolder)holder;
		// Today's date is formatted as dd-MM-yyyy in the default locale and compared as text. A
		// stored date shows as the "today" string only if it is written in that same pattern;
		// otherwise it is shown as stored.
		if(chatingSocketResponces.get(position).isHeader()){
			viewHolder.tvDate.setVisibility(View.VISIBLE);
			SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy",Locale.getDefault());
			String date=sdf.format(new Date());
			if(date.equals(chatingSocketResponces.get(position).getCurrentDate())){
				viewHolder.tvDate.setText(mcontext.getString(R.string.today));
			}else{
				viewHolder.tvDate.setText(chatingSocketResponces.get(position).getCurrentDate());
			}
		}else{
			viewHolder.tvDate.setVisibility(View.GONE);
		}
		// User type "2" is the sent side. Only "2" and "1" are handled, so a message with any
		// other value leaves the row as it was last bound.
		if(chatingSocketResponces.get(position).getUserType().equals("2")) {   //sent message
			viewHolder.sentTimeTextView.setText(chatingSocketResponces.get(position).getDateTime());
			if (chatingSocketResponces.get(position).getMessageType().equals("1")) {   //chat image
				// The spinner shows until Picasso reports success. onError leaves it as it is.
				viewHolder.sentImageProgressBar.setVisibility(View.VISIBLE);
				viewHolder.sentMessageTextView.setVisibility(View.GONE);
				viewHolder.sentImageImageView.setVisibility(View.VISIBLE);
				// The payload is an image file name added to a fixed base address. The image is
				// resized to chat_image_dimens in both directions and fitted with centerInside.
				Picasso.with(mcontext).load("https://s3.amazonaws.com/example-production/chat_images/" + chatingSocketResponces.get(position).getPayload()).resizeDimen(R.dimen.chat_image_dimens, R.dimen.chat_image_dimens).centerInside().into(viewHolder.sentImageImageView, new com.squareup.picasso.Callback() {
					@Override
					public void onSuccess() {
						viewHolder.sentImageProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onError() {

					}
				});
			} else if (chatingSocketResponces.get(position).getMessageType().equals("2")) {   //chat map
				// Map messages show a fixed street-map drawable and load nothing.
				viewHolder.sentImageProgressBar.setVisibility(View.GONE);
				viewHolder.sentMessageTextView.setVisibility(View.GONE);
				viewHolder.sentImageImageView.setVisibility(View.VISIBLE);
				viewHolder.sentImageImageView.setImageResource(R.drawable.ic_street_map);
			} else { //chat message type text
				viewHolder.sentImageProgressBar.setVisibility(View.GONE);
				viewHolder.sentMessageTextView.setVisibility(View.VISIBLE);
				viewHolder.sentImageImageView.setVisibility(View.GONE);
				viewHolder.sentMessageTextView.setText(chatingSocketResponces.get(position).getPayload());
				// The payload is read back, passed through Html.fromHtml and turned into a plain
				// String. This drops markup and decodes entities, so "a &amp; b" shows as "a & b".
				String message = viewHolder.sentMessageTextView.getText().toString() + "";
				message = Html.fromHtml(message) + "";
				viewHolder.sentMessageTextView.setText(message);
			}
			viewHolder.receivedMessageLayout.setVisibility(View.GONE);
			viewHolder.sentMessageLayout.setVisibility(View.VISIBLE);
			// The listener looks up the list at the bound position when tapped, not when bound, so
			// it reads whatever message is at that index at tap time.
			viewHolder.sentImageImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String payload=chatingSocketResponces.get(position).getPayload();
					// Any lowercase letter in the payload, as in an image file name, stops
					// navigation. A payload like "12.5,77.25" is split at the first comma into
					// latitude 12.5 and longitude 77.25. A payload without a comma makes substring
					// throw, and non-numeric parts make parseDouble throw NumberFormatException.
					Pattern p = Pattern.compile("[a-z]");
					if(payload!=null && !payload.equals("")) {
						if (!p.matcher(payload).find()) {
							Intent intent = new Intent(mcontext, ChattingAddressActivity.class);
							intent.putExtra("latitude", Double.parseDouble(payload.substring(0, payload.indexOf(","))));
							intent.putExtra("longitude", Double.parseDouble(payload.substring(payload.indexOf(",") + 1, payload.length())));
							// Request code 1 returns the result to the hosting activity.
							mcontext.startActivityForResult(intent,1);
						}
					}
				}
			});
		}else if(chatingSocketResponces.get(position).getUserType().equals("1")) {    //recieved message
			// The payload is set as text before the message type is checked. For text messages,
			// the reformatting below reads it back from this view.
			viewHolder.receivedMessageTextView.setText(chatingSocketResponces.get(position).getPayload());
			viewHolder.receivedTimeTextView.setText(chatingSocketResponces.get(position).getDateTime());

			viewHolder.receivedMessageLayout.setVisibility(View.VISIBLE);
			viewHolder.sentMessageLayout.setVisibility(View.GONE);

			if(chatingSocketResponces.get(position).getMessageType().equals("1")) {   //chat image
				viewHolder.receivedImageProgressBar.setVisibility(View.VISIBLE);
				viewHolder.receivedMessageTextView.setVisibility(View.GONE);
				viewHolder.receivedImageImageView.setVisibility(View.VISIBLE);
				// The same loading as for sent images applies: base address plus file name,
				// resized and centered, with the spinner hidden only on success.
				Picasso.with(mcontext).load("https://s3.amazonaws.com/example-production/chat_images/"+chatingSocketResponces.get(position).getPayload()).resizeDimen(R.dimen.chat_image_dimens, R.dimen.chat_image_dimens).centerInside().into(viewHolder.receivedImageImageView,new com.squareup.picasso.Callback() {
					@Override
					public void onSuccess() {
						viewHolder.receivedImageProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onError() {

					}
				});
			} else if (chatingSocketResponces.get(position).getMessageType().equals("2")) {   //chat map
				viewHolder.receivedImageProgressBar.setVisibility(View.GONE);
				viewHolder.receivedMessageTextView.setVisibility(View.GONE);
				viewHolder.receivedImageImageView.setVisibility(View.VISIBLE);
				viewHolder.receivedImageImageView.setImageResource(R.drawable.ic_street_map);
				// The map branch reads the payload here, but the map picture is a fixed drawable,
				// and navigation happens in the tap listener below.
				String payload=chatingSocketResponces.get(position).getPayload();
			} else {     //chat message type text
				viewHolder.receivedImageProgressBar.setVisibility(View.GONE);
				viewHolder.receivedMessageTextView.setVisibility(View.VISIBLE);
				viewHolder.receivedImageImageView.setVisibility(View.GONE);
				// The same Html.fromHtml round trip as in the sent text branch.
				viewHolder.receivedMessageTextView.setText(chatingSocketResponces.get(position).getPayload());
				String message= viewHolder.receivedMessageTextView.getText().toString() + "";
				message=Html.fromHtml(message) + "";
				viewHolder.receivedMessageTextView.setText(message);
			}
			// The same lowercase-letter check and comma split as the sent bubble's listener, also
			// with request code 1.
			viewHolder.receivedImageImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String payload=chatingSocketResponces.get(position).getPayload();
					Pattern p = Pattern.compile("[a-z]");
					if(payload!=null && !payload.equals("")) {
						if (!p.matcher(payload).find()) {
							Intent intent = new Intent(mcontext, ChattingAddressActivity.class);
							intent.putExtra("latitude", Double.parseDouble(payload.substring(0, payload.indexOf(","))));
							intent.putExtra("longitude", Double.parseDouble(payload.substring(payload.indexOf(",") + 1, payload.length())));
							mcontext.startActivityForResult(intent, 1);
						}
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return chatingSocketResponces.size();
	}
}
