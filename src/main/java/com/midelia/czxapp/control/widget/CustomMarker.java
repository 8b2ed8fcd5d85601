/*
 * Pairs an AMap Marker with any object the caller attaches.
 */
package com.midelia.czxapp.control.widget;

import com.amap.api.maps.model.Marker;

public class CustomMarker {
    public Marker marker;
    public Object obj;
}
