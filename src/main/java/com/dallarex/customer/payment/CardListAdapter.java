/*
 * Shows saved payment cards in a RecyclerView, where each card row can be swiped open to reveal a
 * delete area and one entry acts as an add-card footer. The footer is not an extra row: it is any
 * card in the list whose id is "-1", so getItemCount is just the list size and getItemViewType
 * picks the layout from each card. Taps go to three caller-supplied listeners (add, delete,
 * select). A SwipeItemRecyclerMangerImpl tracks open rows so that opening one closes the others,
 * and the swipe interface methods all forward to it.
 */
package com.dallarex.customer.payment;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.daimajia.swipe.interfaces.SwipeAdapterInterface;
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface;
import com.daimajia.swipe.util.Attributes;
import com.dallarex.customer.R;
import com.dallarex.customer.model.Card;
import com.dallarex.customer.utility.SessionManager;

import java.util.List;

public class CardListAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SwipeAdapterInterface, SwipeItemMangerInterface {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; ordinary
     * cards get TYPE_ITEM and the sentinel card gets TYPE_FOOTER.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private Context mContext;
    private List<Card> cardList;

    /**
     * Holder for the add-card footer layout; only its tap target is kept.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout btnAddCard;

        public FooterViewHolder(View itemView) {
            super(itemView);
            btnAddCard = itemView.findViewById(R.id.add_card_rel_fotter);
        }
    }

    /**
     * Holder for a card row: the foreground shows the card image and masked number, and the
     * background is the delete area exposed by swiping.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        TextView card_numb;
        ImageView card_image;
        RelativeLayout viewBackground, viewForeground;
        SwipeLayout swipeLayout;
        CardView cvCard;

        private CardViewHolder(View itemView) {
            super(itemView);
            card_numb = itemView.findViewById(R.id.card_numb_row_change);
            card_image = itemView.findViewById(R.id.card_img_row_change);
            viewBackground = itemView.findViewById(R.id.view_background);
            viewForeground = itemView.findViewById(R.id.view_foreground);
            swipeLayout = itemView.findViewById(R.id.swip_upcoming);
            cvCard = itemView.findViewById(R.id.card_view);
        }
    }

    private OnAddCardClickListener onAddCardClickListener;
    private OnDeleteCardClickListener onDeleteCardClickListener;
    private OnCardClickListener onCardClickListener;
    /**
     * Shared by every row binding; it records which positions are open so that closeAllExcept and
     * closeAllItems can act across rows.
     */
    private SwipeItemRecyclerMangerImpl itemManger;

    /**
     * Package-private, and it keeps the caller's list itself, so later changes to that list show
     * up on the next count or bind.
     */
    CardListAdapter(Context mContext, List<Card> cardList, OnAddCardClickListener onAddCardClickListener, OnDeleteCardClickListener onDeleteCardClickListener, OnCardClickListener onCardClickListener) {
        this.mContext = mContext;
        this.cardList = cardList;
        this.onAddCardClickListener = onAddCardClickListener;
        this.onDeleteCardClickListener = onDeleteCardClickListener;
        this.onCardClickListener = onCardClickListener;
        itemManger = new SwipeItemRecyclerMangerImpl(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for any view type other than the two codes, but getItemViewType only returns
        // those two.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == TYPE_ITEM) {
            //inflate your layout and pass it to view holder
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_row, parent, false);
            viewHolder = new CardViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            //inflate your layout and pass it to view holder
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_card_fotter, parent, false);
            viewHolder = new FooterViewHolder(view);
        }
        return viewHolder;
    }

    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Branches on holder type, since the footer decision was already made in getItemViewType.
        if (holder instanceof CardViewHolder) {
            final CardViewHolder cardViewHolder = (CardViewHolder) holder;
            cardViewHolder.card_image.setImageBitmap(cardList.get(position).getImage());
            // Only the last four digits are shown, behind a fixed mask; for example, last4 "4242"
            // shows as **** **** **** 4242.
            cardViewHolder.card_numb.setText("**** **** **** " + cardList.get(position).getLast4());
            cardViewHolder.viewBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the tag and the card handed to the delete listener come from the
                    // position captured when this row was bound.
                    cardViewHolder.viewForeground.setTag(position);
                    onDeleteCardClickListener.onDeleteCard(cardList.get(position));
                }
            });
            // Language id "0" attaches the delete area to the right edge, and any other value
            // attaches it to the left edge.
            String appLangID = new SessionManager(mContext).getAppLanguageId();
            if (appLangID.equals("0")) {
                cardViewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, cardViewHolder.viewBackground);
            }else{
                cardViewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, cardViewHolder.viewBackground);
            }

            cardViewHolder.viewForeground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the adapter position at tap time, so the selected card matches the
                    // row's current place in the list.
                    onCardClickListener.onCardClick(cardList.get(cardViewHolder.getAdapterPosition()));
                }
            });
            // Registers this row with the swipe manager under its position so that its open state
            // is tracked.
            itemManger.bindView(holder.itemView, position);
            // Closing every other row both when a swipe starts and when it finishes leaves only
            // the row being swiped open.
            cardViewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    itemManger.closeAllExcept(layout);
                }

                @Override
                public void onStartOpen(SwipeLayout layout) {
                    super.onStartOpen(layout);
                    itemManger.closeAllExcept(layout);
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            final FooterViewHolder footerHolder = (FooterViewHolder) holder;
            footerHolder.btnAddCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes any open row after notifying the listener, so no delete area stays
                    // exposed once the add flow starts.
                    onAddCardClickListener.addCard();
                    itemManger.closeAllItems();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return cardList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Footer versus card is decided by the card's data, not by its index; for example, three
        // cards whose last has id "-1" give ITEM, ITEM, FOOTER.
        if (isPositionFooter(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    private boolean isPositionFooter(int position) {
        // Precondition: every card in the list needs a non-null id, because equals is called on
        // it.
        return cardList.get(position).getId().equals("-1");
    }

    /**
     * Only notifies the view, so the card must already be gone from the shared list; the full
     * refresh rebinds every row and renews the positions they captured.
     */
    void removeItem(int position) {
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    /**
     * Every row uses the same swipe layout id, which the swipe manager uses to find the
     * SwipeLayout inside each row.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swip_upcoming;
    }

    @Override
    public void openItem(int position) {
        itemManger.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        itemManger.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        itemManger.closeAllExcept(layout);
    }

    @Override
    public void closeAllItems() {
        itemManger.closeAllItems();
    }

    @Override
    public List<Integer> getOpenItems() {
        return itemManger.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return itemManger.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        itemManger.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return itemManger.isOpen(position);
    }

    @Override
    public Attributes.Mode getMode() {
        return itemManger.getMode();
    }

    /**
     * The mode controls whether the manager allows one open row or several, and it is passed
     * through unchanged.
     */
    @Override
    public void setMode(Attributes.Mode mode) {
        itemManger.setMode(mode);
    }
}
