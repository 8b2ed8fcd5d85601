// AMap stand-in (stubs/): the map SDK cannot run here (no engine, no GPS, no servers); this keeps
// the camera, markers and lines in memory and answers searches from stubs/data/amap-0519.json.
package com.amap.api.maps.utils.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Moves its marker along the points over the total duration, on the main looper. */
public class SmoothMoveMarker {
    private static final long TICK = 100;
    private final AMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BitmapDescriptor descriptor;
    private List<LatLng> points = new ArrayList<LatLng>();
    private long durationMs = 1000, startedAt;
    /** Length of the points' path in metres. */
    private double length;
    private Marker marker;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            float f = Math.min(1f, (SystemClock.uptimeMillis() - startedAt) / (float) durationMs);
            // Unlike AMap's SmoothMoveMarker, which also turns the marker to face its direction of
            // travel, this stub only moves the marker, so its rotate angle stays as set.
            marker.setPosition(at(f));
            if (f < 1f) {
                handler.postDelayed(this, TICK);
            }
        }
    };

    public SmoothMoveMarker(AMap map) {
        this.map = map;
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        this.descriptor = descriptor;
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().icon(descriptor));
        }
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += AMapUtils.calculateLineDistance(points.get(i - 1), points.get(i));
        }
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().icon(descriptor));
        }
        marker.setPosition(points.get(0));
    }

    public void setTotalDuration(int seconds) {
        durationMs = seconds * 1000L;
    }

    public void startSmoothMove() {
        stopMove();
        startedAt = SystemClock.uptimeMillis();
        handler.post(step);
    }

    public void stopMove() {
        handler.removeCallbacks(step);
    }

    public Marker getMarker() {
        return marker;
    }

    public void destroy() {
        stopMove();
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    private LatLng at(float f) {
        double left = length * f;
        for (int i = 1; i < points.size(); i++) {
            LatLng a = points.get(i - 1), b = points.get(i);
            double d = AMapUtils.calculateLineDistance(a, b);
            if (left <= d && d > 0) {
                double t = left / d;
                return new LatLng(a.latitude + (b.latitude - a.latitude) * t, a.longitude + (b.longitude - a.longitude) * t);
            }
            left -= d;
        }
        return points.get(points.size() - 1);
    }
}
