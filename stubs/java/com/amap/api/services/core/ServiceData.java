// AMap stand-in (stubs/): the map SDK cannot run here (no engine, no GPS, no servers); this keeps
// the camera, markers and lines in memory and answers searches from stubs/data/amap-0519.json.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.util.List;

/** The stand-in's own data set for city 0519: places and transit lines. */
public class ServiceData {
    public static class Place {
        public String id, name, address;
        public double lat, lng;
    }

    public static class Stop {
        public String name;
        public double lat, lng;
    }

    public static class Line {
        public String name;
        public float fare;
        public List<Stop> stops;
    }

    public List<Place> places;
    public List<Line> lines;

    private static ServiceData data;
    /** No network: searches answer error 1804 with no result, as AMap's do. */
    public static volatile boolean offline;

    public static synchronized ServiceData get() {
        if (data == null) {
            data = new Gson().fromJson(new InputStreamReader(ServiceData.class.getResourceAsStream("/amap-0519.json"),
                    java.nio.charset.StandardCharsets.UTF_8), ServiceData.class);
        }
        return data;
    }

    public static float distance(LatLonPoint a, double lat, double lng) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()), new LatLng(lat, lng));
    }

    /** Search answers arrive later on the main looper, as from a server. */
    public static void answer(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
