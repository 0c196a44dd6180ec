// Stand-in for Google Play services' legacy Places API
// (com.google.android.gms.location.places.AutocompleteFilter).
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    /**
     * Kept without any getter, unlike the library's getTypeFilter().
     */
    private final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public static final class Builder {
        private int typeFilter;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
