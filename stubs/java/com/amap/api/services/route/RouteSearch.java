// AMap stand-in (stubs/): the map SDK cannot run here (no engine, no GPS, no servers); this keeps
// the camera, markers and lines in memory and answers searches from stubs/data/amap-0519.json.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RouteSearch {
    /** Walking reach to or from a stop, walking and bus speeds in m/s. */
    static final float REACH = 1500, WALK = 1.2f, BUS = 6f;

    public static class FromAndTo {
        final LatLonPoint from, to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class BusRouteQuery {
        final FromAndTo fromAndTo;

        /**
         * The mode, city and night flag are ignored here, whereas AMap's bus route search uses
         * them to pick the city, the ranking strategy and whether night lines count.
         */
        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /** Walk to a stop, ride one line that serves it and a later stop, walk on; fastest first. */
    public void calculateBusRouteAsyn(BusRouteQuery query) {
        LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
        List<BusPath> paths = new ArrayList<BusPath>();
        // Each plan in this stub rides exactly one line with no transfers, and each line gives at
        // most one plan, while AMap's service can return plans that change buses.
        for (ServiceData.Line line : ServiceData.get().lines) {
            BusPath best = null;
            for (int i = 0; i < line.stops.size(); i++) {
                float walkIn = ServiceData.distance(from, line.stops.get(i).lat, line.stops.get(i).lng);
                for (int j = i + 1; j < line.stops.size() && walkIn <= REACH; j++) {
                    float walkOut = ServiceData.distance(to, line.stops.get(j).lat, line.stops.get(j).lng);
                    if (walkOut > REACH) {
                        continue;
                    }
                    float ride = 0;
                    for (int k = i + 1; k <= j; k++) {
                        ride += ServiceData.distance(new LatLonPoint(line.stops.get(k - 1).lat, line.stops.get(k - 1).lng),
                                line.stops.get(k).lat, line.stops.get(k).lng);
                    }
                    long duration = Math.round((walkIn + walkOut) / WALK + ride / BUS);
                    if (best == null || duration < best.getDuration()) {
                        best = new BusPath(Arrays.asList(
                                new BusStep(new RouteBusWalkItem(walkIn), null),
                                new BusStep(null, new RouteBusLineItem(line.name, line.stops.get(i).name, line.stops.get(j).name, j - i - 1)),
                                new BusStep(new RouteBusWalkItem(walkOut), null)), duration, walkIn + walkOut, line.fare);
                    }
                }
            }
            if (best != null) {
                paths.add(best);
            }
        }
        Collections.sort(paths, new Comparator<BusPath>() {
            @Override
            public int compare(BusPath a, BusPath b) {
                return Long.compare(a.getDuration(), b.getDuration());
            }
        });
        final BusRouteResult result = new BusRouteResult(paths);
        ServiceData.answer(new Runnable() {
            @Override
            public void run() {
                listener.onBusRouteSearched(ServiceData.offline ? null : result, ServiceData.offline ? 1804 : 1000);
            }
        });
    }
}
