/*
 * Lists saved payment cards, each with a checkbox, so that one card can be chosen at a time. A
 * single click listener per holder is attached in onCreateViewHolder. It finds the row through the
 * position tag that onBindViewHolder writes on the box. Both methods share selectedCheckBox and
 * selectedPosition, so a recycled box never keeps a stale check. getSelectedCard reads
 * selectedPosition and returns null until a box has been checked.
 */
package com.dallarex.customer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallarex.customer.R;
import com.dallarex.customer.model.Card;

import java.util.List;

public class SelectPaymentRecyclerAdapter extends RecyclerView.Adapter<SelectPaymentRecyclerAdapter.ViewHolder> {

  private final List<Card> cardsList;
  /**
   * The box now shown as checked, or null after the holder that carried it was rebound to a
   * different row.
   */
  private CheckBox selectedCheckBox;
  /**
   * -1 means no card has been chosen yet, which makes getSelectedCard return null.
   */
  private int selectedPosition = -1;

  class ViewHolder extends RecyclerView.ViewHolder {
    ImageView cardTypeImageView;
    TextView cardNumberTextView;
    CheckBox selectCardCheckBox;

    public ViewHolder(View view) {
      super(view);
      cardTypeImageView = view.findViewById(R.id.imageView2);
      cardNumberTextView = view.findViewById(R.id.textView);
      selectCardCheckBox = view.findViewById(R.id.checkBox);
    }
  }

  public SelectPaymentRecyclerAdapter(List<Card> cardList) {
    this.cardsList = cardList;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_select, parent, false);
    ViewHolder viewHolder = new ViewHolder(itemView);
    viewHolder.selectCardCheckBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CheckBox chckbox = (CheckBox) v;
        // Checking a new box unchecks the previous one. For example, checking row 2 while row 0
        // holds the selection clears row 0's box and sets selectedPosition to 2.
        if(chckbox.isChecked()) {
          if (selectedCheckBox != null) {
            selectedCheckBox.setChecked(false);
          }
          selectedCheckBox = chckbox;
          // The tag is the adapter position written during binding, so it matches the card
          // currently shown in this row.
          selectedPosition = (Integer) chckbox.getTag();
        } else {
          // Tapping the checked box again re-checks it, so the selection can move to another card
          // but cannot be cleared.
          chckbox.setChecked(true);
        }
      }
    });
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, final int position) {
    Card card = cardsList.get(position);
    holder.cardTypeImageView.setImageBitmap(card.getImage());
    holder.cardNumberTextView.setText("**** "+card.getLast4());
    // The position tag lets the click listener map the checked box back to its card.
    holder.selectCardCheckBox.setTag(position);
    // A recycled holder keeps its box's state, so the box is set from the selected position, and
    // selectedCheckBox follows the box that shows the selected card.
    holder.selectCardCheckBox.setChecked(position == selectedPosition);
    if (position == selectedPosition) {
      selectedCheckBox = holder.selectCardCheckBox;
    } else if (holder.selectCardCheckBox == selectedCheckBox) {
      selectedCheckBox = null;
    }
  }

  @Override
  public int getItemCount() {
    return cardsList.size();
  }

  /**
   * Returns the card at the last checked position, or null while selectedPosition is still -1.
   */
  public Card getSelectedCard() {
    if (selectedPosition >= 0) {
      return cardsList.get(selectedPosition);
    }
    return null;
  }
}
