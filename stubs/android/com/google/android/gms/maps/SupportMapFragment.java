// Stand-in for Google Play services' maps (com.google.android.gms.maps.SupportMapFragment), a
// support-library Fragment like the real one before AndroidX. Its view is a plain map-coloured
// area (no tiles: the GoogleMap stand-in is plain state) that turns drags and taps into map
// gestures. Inside it, like in the real map view, the my-location button (id 2) sits in a
// RelativeLayout beside a view with id 1; the app repositions that button by those ids.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext(), map);
        map.setView(view);
        return view;
    }

    /** Calls back on the main thread, as the real map does once it is ready. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    private static final class MapView extends FrameLayout {
        private final GoogleMap map;
        private final int touchSlop;
        private float downX, downY, lastX, lastY;
        private boolean dragging;

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setBackgroundColor(0xffe8e4da);
            RelativeLayout controls = new RelativeLayout(context);
            View controlsAnchor = new View(context);
            controlsAnchor.setId(1);
            controls.addView(controlsAnchor, new RelativeLayout.LayoutParams(0, 0));
            View myLocationButton = new View(context);
            myLocationButton.setId(2);
            controls.addView(myLocationButton, new RelativeLayout.LayoutParams(0, 0));
            addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        dragging = true;
                        map.dragStarted();
                    }
                    if (dragging) {
                        map.dragBy(event.getX() - lastX, event.getY() - lastY);
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        map.dragEnded();
                    } else {
                        map.tap(event.getX(), event.getY());
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        map.dragEnded();
                    }
                    break;
            }
            return true;
        }
    }
}
