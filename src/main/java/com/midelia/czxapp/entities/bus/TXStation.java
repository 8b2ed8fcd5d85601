/*
 * Stop with an id, a title and a TXLatLng location that is created at 0,0.
 */
package com.midelia.czxapp.entities.bus;

public class TXStation implements java.io.Serializable {
	
	private static final long serialVersionUID = -7060210544600464231L;
	
 public String id="";//	车站ID
 public TXLatLng location= new TXLatLng();//	车站位置
 public String  title = ""; //班次信息
}
