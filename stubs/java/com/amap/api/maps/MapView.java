// AMap stand-in (stubs/): the map SDK cannot run here (no engine, no GPS, no servers); this keeps
// the camera, markers and lines in memory and answers searches from stubs/data/amap-0519.json.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    public static Context appContext;
    private AMap map;
    private float lastX, lastY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        post(new Runnable() {
            @Override
            public void run() {
                if (getMap().onMapLoadedListener != null) {
                    getMap().onMapLoadedListener.onMapLoaded();
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        getMap().destroy();
    }

    /** A finger drag moves the camera by 360 / (256 * 2^zoom) degrees a pixel. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        AMap m = getMap();
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = e.getX();
            lastY = e.getY();
            return true;
        }
        LatLng t = m.getCameraPosition().target;
        double degPerPx = 360.0 / (256 * Math.pow(2, m.getCameraPosition().zoom));
        LatLng next = new LatLng(t.latitude + (e.getY() - lastY) * degPerPx, t.longitude - (e.getX() - lastX) * degPerPx);
        lastX = e.getX();
        lastY = e.getY();
        m.drag(next, e.getAction() == MotionEvent.ACTION_UP);
        return true;
    }
}
