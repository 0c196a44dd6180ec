/*
 * Declares a type with no methods, held by the fragment as an empty instance.
 */
package com.dallarex.customer;

public interface ProvidersListUpdateListener {
}
