// AMap stand-in (stubs/): the map SDK cannot run here (no engine, no GPS, no servers); this keeps
// the camera, markers and lines in memory and answers searches from stubs/data/amap-0519.json.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(31.7813, 119.9741), 10, 0, 0);
    public final List<Marker> markers = new ArrayList<Marker>();
    public final List<Polyline> polylines = new ArrayList<Polyline>();
    private InfoWindowAdapter infoWindowAdapter;
    OnMapLoadedListener onMapLoadedListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private LocationListener gps;
    private Marker shownInfoWindow;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Applies the update and, when the camera changed, tells the listener (change, then finish)
     * afterwards on the main looper, as the map's engine does.
     */
    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera);
        if (next.target.equals(camera.target) && next.zoom == camera.zoom && next.bearing == camera.bearing) {
            return;
        }
        camera = next;
        view.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(camera);
                    onCameraChangeListener.onCameraChangeFinish(camera);
                }
            }
        });
    }

    /** A finger drag: the camera follows, then finishes where the finger is lifted. */
    void drag(LatLng target, boolean finished) {
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
        if (onCameraChangeListener != null) {
            if (finished) {
                onCameraChangeListener.onCameraChangeFinish(camera);
            } else {
                onCameraChangeListener.onCameraChange(camera);
            }
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        return marker;
    }

    /** Adds the markers in input order; with moveCamera the camera is centred on them. */
    public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveCamera) {
        ArrayList<Marker> added = new ArrayList<Marker>();
        double lat = 0, lng = 0;
        for (MarkerOptions o : options) {
            added.add(addMarker(o));
            lat += o.getPosition().latitude / options.size();
            lng += o.getPosition().longitude / options.size();
        }
        if (moveCamera && !options.isEmpty()) {
            moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
        }
        return added;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, polylines);
        polylines.add(line);
        return line;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    /** Listens to the device's GPS; each fix is handed on in GCJ-02. */
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (gps != null) {
            lm.removeUpdates(gps);
            gps = null;
        }
        if (enabled) {
            gps = new LocationListener() {
                @Override
                public void onLocationChanged(Location fix) {
                    if (onMyLocationChangeListener != null) {
                        Location l = new Location(fix);
                        LatLng gcj = CoordinateConverter.toGcj(fix.getLatitude(), fix.getLongitude());
                        l.setLatitude(gcj.latitude);
                        l.setLongitude(gcj.longitude);
                        onMyLocationChangeListener.onMyLocationChange(l);
                    }
                }
            };
            // Fixes come only from Android's GPS provider, at the style's interval. The AMap SDK
            // instead feeds the my-location point from its own location service.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, myLocationStyle.interval, 0, gps, Looper.getMainLooper());
        }
    }

    public void showInfoWindow(Marker marker) {
        View v = null;
        if (infoWindowAdapter != null) {
            v = infoWindowAdapter.getInfoWindow(marker);
            if (v == null) {
                v = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (v != null) {
            if (marker.infoWindow != null && marker.infoWindow != v) {
                view.removeView(marker.infoWindow);
            }
            marker.infoWindow = v;
        }
        if (shownInfoWindow != null && shownInfoWindow != marker) {
            hideInfoWindow(shownInfoWindow);
        }
        if (marker.infoWindow != null && marker.infoWindow.getParent() == null) {
            view.addView(marker.infoWindow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        shownInfoWindow = marker;
    }

    public void hideInfoWindow(Marker marker) {
        if (marker.infoWindow != null) {
            view.removeView(marker.infoWindow);
        }
        if (shownInfoWindow == marker) {
            shownInfoWindow = null;
        }
    }

    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        markers.remove(marker);
    }

    void destroy() {
        setMyLocationEnabled(false);
    }
}
