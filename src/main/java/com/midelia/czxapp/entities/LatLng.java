/*
 * Serializable coordinate pair used for the positions in Bus, LineStation and Station.
 */
package com.midelia.czxapp.entities;

public class LatLng implements java.io.Serializable {
    private static final long serialVersionUID = -7060210544600464481L;
    public double latitude;
    public double longitude;
}
