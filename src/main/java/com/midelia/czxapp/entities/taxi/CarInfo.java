/*
 * Holds a car's latitude and longitude as two doubles, both zero until set.
 */
package com.midelia.czxapp.entities.taxi;

public class CarInfo {
    public double carLatitude;
    public double carLongitude;
}
