// AMap stand-in (stubs/): the map SDK cannot run here (no engine, no GPS, no servers); this keeps
// the camera, markers and lines in memory and answers searches from stubs/data/amap-0519.json.
package com.amap.api.services.route;

public class RouteBusLineItem {
    private final String name;
    private final BusStationItem departure, arrival;
    private final int passStationNum;

    RouteBusLineItem(String name, String departure, String arrival, int passStationNum) {
        this.name = name;
        this.departure = new BusStationItem(departure);
        this.arrival = new BusStationItem(arrival);
        this.passStationNum = passStationNum;
    }

    public String getBusLineName() {
        return name;
    }

    public BusStationItem getDepartureBusStation() {
        return departure;
    }

    public BusStationItem getArrivalBusStation() {
        return arrival;
    }

    public int getPassStationNum() {
        return passStationNum;
    }
}
