// AMap stand-in (stubs/): the map SDK cannot run here (no engine, no GPS, no servers); this keeps
// the camera, markers and lines in memory and answers searches from stubs/data/amap-0519.json.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

/** A walk, or a bus ride. */
public class BusStep {
    private final RouteBusWalkItem walk;
    private final List<RouteBusLineItem> busLines = new ArrayList<RouteBusLineItem>();

    BusStep(RouteBusWalkItem walk, RouteBusLineItem line) {
        this.walk = walk;
        if (line != null) {
            busLines.add(line);
        }
    }

    public RouteBusWalkItem getWalk() {
        return walk;
    }

    public List<RouteBusLineItem> getBusLines() {
        return busLines;
    }
}
