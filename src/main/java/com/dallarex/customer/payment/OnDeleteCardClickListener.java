/*
 * Callback receiving the Card whose swiped-open delete area was tapped in the list.
 */
package com.dallarex.customer.payment;

import com.dallarex.customer.model.Card;

public interface OnDeleteCardClickListener {
    public void onDeleteCard(Card card);
}
