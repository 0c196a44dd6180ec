package com.veltenia.connection;

/**
 * Class that holds the generated resource identifiers
 *
 */
public final class R {

    /**
     * The generated string identifiers
     */
    public static final class string{
        /**
         * String to be shown as no internet connection message
         */
        public static final int nointernet = 2131755348;
        /**
         * String to be shown as loading message
         */
        public static final int Loading= 2131755013;
        /**
         * String to be shown as alert view title
         */
        public static final int alert= 2131755068;
        /**
         * String to be shown as server error message
         */
        public static final int server_error= 2131755444;
    }
}
