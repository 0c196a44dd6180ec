/*
 * App-wide mutable values kept in static fields shared by any code that reads or writes them.
 */
package com.dallarex.customer.utility;

public class Variableconstant {
    public static boolean comingFromConfirmScreen;
    public static double lastLatitude = 0.00d;
    public static double lastLongitude = 0.00d;
}
