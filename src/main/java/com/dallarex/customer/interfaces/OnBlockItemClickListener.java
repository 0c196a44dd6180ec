/*
 * Callback for a tapped item, passing its position and its category's title.
 */
package com.dallarex.customer.interfaces;

import com.dallarex.customer.model.Items;

public interface OnBlockItemClickListener {
    void onItemClickListener(int pos, Items items, String categoryTitle);
}
