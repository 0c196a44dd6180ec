/*
 * Callback receiving the Card whose row foreground was tapped in the card list.
 */
package com.dallarex.customer.payment;

import com.dallarex.customer.model.Card;

public interface OnCardClickListener {
    public void onCardClick(Card card);
}
