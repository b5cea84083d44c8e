// Stand-in for Google Play services maps (com.google.android.gms.maps), written for this app, with only
// the members the app calls. No tiles are drawn: the map keeps its camera and markers, plots the markers
// (Web Mercator around the camera target) on the fragment's plain view, and turns taps into the app's
// listener calls: a marker -> OnMarkerClickListener (unless it returns true, the camera centres on the
// marker and its info window, the title above it, opens), the open info window -> OnInfoWindowClickListener,
// anywhere else -> OnMapClickListener with the tapped position.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    View view;

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /**
     * Only stores the flag, which nothing here reads. No location dot is drawn and no location
     * permission is checked, whereas the Google Maps SDK throws SecurityException when this is
     * enabled without one.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Jumps to the new target and zoom in one step and redraws, with none of the animation over
     * time that the Google Maps SDK shows.
     */
    public void animateCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        redraw();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        redraw();
    }

    private void redraw() {
        if (view != null)
            view.postInvalidate();
    }

    private static double mercator(double lat) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    private double worldSize() {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private float x(LatLng p) {
        return (float) (view.getWidth() / 2.0 + (p.longitude - target.longitude) / 360 * worldSize());
    }

    private float y(LatLng p) {
        return (float) (view.getHeight() / 2.0 - (mercator(p.latitude) - mercator(target.latitude)) / (2 * Math.PI) * worldSize());
    }

    /** Where the marker's icon is drawn: its bottom centre on the marker's position. */
    private RectF iconBounds(Marker m) {
        float w, h;
        Bitmap icon = m.getIcon() != null ? m.getIcon().getBitmap() : null;
        if (icon != null) {
            w = icon.getWidth();
            h = icon.getHeight();
        } else {
            w = h = 24 * view.getResources().getDisplayMetrics().density;
        }
        float x = x(m.getPosition()), y = y(m.getPosition());
        return new RectF(x - w / 2, y - h, x + w / 2, y);
    }

    private RectF infoWindowBounds(Marker m) {
        RectF icon = iconBounds(m);
        paint.setTextSize(14 * view.getResources().getDisplayMetrics().scaledDensity);
        float w = paint.measureText(String.valueOf(m.getTitle())) + 2 * paint.getTextSize(), h = 2 * paint.getTextSize();
        return new RectF(icon.centerX() - w / 2, icon.top - h, icon.centerX() + w / 2, icon.top);
    }

    void draw(Canvas canvas) {
        canvas.drawColor(0xFFE8E4DC);
        for (Marker m : markers) {
            RectF r = iconBounds(m);
            if (m.getIcon() != null && m.getIcon().getBitmap() != null) {
                canvas.drawBitmap(m.getIcon().getBitmap(), r.left, r.top, null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
            }
        }
        if (infoWindowMarker != null) {
            RectF r = infoWindowBounds(infoWindowMarker);
            paint.setColor(Color.WHITE);
            canvas.drawRect(r, paint);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(infoWindowMarker.getTitle()), r.centerX(), r.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    void tap(float x, float y) {
        if (infoWindowMarker != null && infoWindowBounds(infoWindowMarker).contains(x, y)) {
            if (infoWindowClickListener != null)
                infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            return;
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (iconBounds(m).contains(x, y)) {
                // With no listener, or one that returns false, the camera snaps to the marker at
                // once and the title box opens. The Google Maps SDK instead animates the move and
                // also shows the map toolbar.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) {
                    target = m.getPosition();
                    infoWindowMarker = m;
                    redraw();
                }
                return;
            }
        }
        infoWindowMarker = null;
        redraw();
        if (mapClickListener != null) {
            double m = mercator(target.latitude) - (y - view.getHeight() / 2.0) / worldSize() * 2 * Math.PI;
            mapClickListener.onMapClick(new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(m)) - Math.PI / 2),
                    target.longitude + (x - view.getWidth() / 2.0) / worldSize() * 360));
        }
    }
}
