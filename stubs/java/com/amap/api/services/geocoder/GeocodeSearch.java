// AMap stand-in (stubs/): the map SDK cannot run here (no engine, no GPS, no servers); this keeps
// the camera, markers and lines in memory and answers searches from stubs/data/amap-0519.json.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** The places within the radius, nearest first; the address is the nearest one's. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        List<PoiItem> pois = new ArrayList<PoiItem>();
        for (ServiceData.Place p : ServiceData.get().places) {
            int d = Math.round(ServiceData.distance(query.point, p.lat, p.lng));
            if (d <= query.radius) {
                PoiItem item = new PoiItem(p.id, new LatLonPoint(p.lat, p.lng), p.name, p.address);
                item.setDistance(d);
                pois.add(item);
            }
        }
        Collections.sort(pois, new Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem b) {
                return a.getDistance() - b.getDistance();
            }
        });
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(
                pois.isEmpty() ? "江苏省常州市" : "江苏省常州市" + pois.get(0).getSnippet(), pois));
        ServiceData.answer(new Runnable() {
            @Override
            public void run() {
                listener.onRegeocodeSearched(result, 1000);
            }
        });
    }
}
