// AMap stand-in (stubs/): the map SDK cannot run here (no engine, no GPS, no servers); this keeps
// the camera, markers and lines in memory and answers searches from stubs/data/amap-0519.json.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public class Marker {
    private final MarkerOptions options;
    private final AMap map;
    private LatLng position;
    private Object object;
    private boolean visible = true, clickable = true, infoWindowEnable = true;
    /** The info window's view: kept when a later request gives none. */
    public View infoWindow;

    public Marker(MarkerOptions options, AMap map) {
        this.options = options;
        this.map = map;
        this.position = options.position;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            map.hideInfoWindow(this);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setRotateAngle(float angle) {
        options.rotateAngle = angle;
    }

    public float getRotateAngle() {
        return options.rotateAngle;
    }

    public void setAnchor(float u, float v) {
        options.anchor(u, v);
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setInfoWindowEnable(boolean enable) {
        infoWindowEnable = enable;
    }

    public void showInfoWindow() {
        if (infoWindowEnable && visible) {
            map.showInfoWindow(this);
        }
    }

    public void remove() {
        map.removeMarker(this);
    }

    public void destroy() {
        remove();
    }
}
