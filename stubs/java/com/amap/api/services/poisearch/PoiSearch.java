// AMap stand-in (stubs/): the map SDK cannot run here (no engine, no GPS, no servers); this keeps
// the camera, markers and lines in memory and answers searches from stubs/data/amap-0519.json.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceData;

import java.util.ArrayList;

public class PoiSearch {
    public static class Query {
        final String keyword;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword.trim();
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** The places whose name or address holds the keyword; an empty keyword finds none. */
    public void searchPOIAsyn() {
        final ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        if (!query.keyword.isEmpty()) {
            for (ServiceData.Place p : ServiceData.get().places) {
                if (p.name.contains(query.keyword) || p.address.contains(query.keyword)) {
                    found.add(new PoiItem(p.id, new LatLonPoint(p.lat, p.lng), p.name, p.address));
                }
            }
        }
        ServiceData.answer(new Runnable() {
            @Override
            public void run() {
                listener.onPoiSearched(ServiceData.offline ? null : new PoiResult(found), ServiceData.offline ? 1804 : 1000);
            }
        });
    }
}
