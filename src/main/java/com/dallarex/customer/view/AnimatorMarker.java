/*
 * Moves a map marker smoothly to a new position over three seconds. An ObjectAnimator drives the
 * move, and its evaluator hands each frame to the supplied LatLngInterpolator. All calls share one
 * static animator, so starting a new move cancels any move still running.
 */
package com.dallarex.customer.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.util.Property;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class AnimatorMarker {
    private static Animator animator = null;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void animateMarkerToICS(FragmentActivity activity,Marker marker, LatLng finalPosition, final LatLngInterpolator latLngInterpolator) {
        TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return latLngInterpolator.interpolate(fraction, startValue, endValue);
            }
        };
        // Property.of looks up the marker's getPosition and setPosition methods by reflection, so
        // the animator reads the start point and writes each frame through them.
        Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        // With only the end value given, the animator takes its start from the marker's current
        // position when it starts.
        animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, finalPosition);
        animator.setDuration(3000);

        animator.start();
    }

}
