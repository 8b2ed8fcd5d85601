/*
 * A SmoothMoveMarker carrying an object given at construction and replaceable through setObject.
 */
package com.midelia.czxapp.control.widget;

import com.amap.api.maps.AMap;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;

public class CustomSmoothMoveMarker extends SmoothMoveMarker {

    public Object obj;

    public CustomSmoothMoveMarker(AMap amap, Object obj) {
        super(amap);
        this.obj = obj;
    }

    public void setObject(Object obj) {
        this.obj = obj;
    }
}
