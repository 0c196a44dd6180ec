/*
 * Callback the card list adapter calls when its add-card footer is tapped.
 */
package com.dallarex.customer.payment;

public interface OnAddCardClickListener {
    public void addCard();
}
