package com.dallarex.customer.utility;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Scale factors from the 320 x 480 base design to this screen's pixels: [0] for widths (x),
 * [1] for heights (y). A size of 60 in the design is 60 * [0] pixels wide.
 */
public class Scaler {

    private static final double BASE_WIDTH = 320;
    private static final double BASE_HEIGHT = 480;

    public static double[] getScalingFactor(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new double[]{metrics.widthPixels / BASE_WIDTH, metrics.heightPixels / BASE_HEIGHT};
    }
}
