/*
 * Serializable lat/lng pair used for TXStation locations, with both values defaulting to 0.
 */
package com.midelia.czxapp.entities.bus;

public class TXLatLng implements java.io.Serializable {
	
	private static final long serialVersionUID = -7060210534600464231L;
	public double lat=0;
	public double lng=0;
 
}
