/*
 * Paired callbacks telling a listener that a sub-service inside a category group was selected or
 * deselected, each receiving both the group and the service.
 */
package com.dallarex.customer.interfaces;

import com.dallarex.customer.model.CategoryGroup;
import com.dallarex.customer.model.SubService;

public interface OnServiceSelectedListener {
    void onServiceSelected(CategoryGroup categoryGroup, SubService subService);

    void onServiceUnSelected(CategoryGroup categoryGroup, SubService subService);
}
