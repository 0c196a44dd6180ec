/*
 * Draws a map-marker bitmap: the text in white, sized in dp, on a rounded rectangle in the accent
 * colour that is just large enough for the text plus padding on each side.
 */
package com.dallarex.customer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

/**
 * The provider's map marker: a rounded label in the accent colour showing the given text (the
 * distance in km).
 */
public class BitmapCustomMarker {

    private FragmentActivity activity;
    private String text;

    public BitmapCustomMarker(FragmentActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    public Bitmap createBitmap() {
        // Sizes are given in dp and scaled by the screen density, so at density 2 the text is 28
        // px and the padding is 16 px.
        float density = activity.getResources().getDisplayMetrics().density;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * density);
        Rect bounds = new Rect();
        // text must not be null. The bounds are measured from the baseline, so bounds.top is
        // negative. For a 60 x 20 px label at density 2 the bitmap is 92 x 52. Empty text leaves
        // only the padding: 32 x 32.
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int padding = (int) (8 * density);
        int width = bounds.width() + 2 * padding;
        int height = bounds.height() + 2 * padding;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(ContextCompat.getColor(activity, R.color.colorAccent));
        // The corner radius equals the padding, so the corners stay round at any density.
        canvas.drawRoundRect(new RectF(0, 0, width, height), padding, padding, backgroundPaint);
        // Subtracting bounds.left and bounds.top moves the glyphs' top-left corner to (padding,
        // padding). With bounds.top = -20 and padding 16, the baseline is at y = 36.
        canvas.drawText(text, padding - bounds.left, padding - bounds.top, textPaint);
        return bitmap;
    }
}
