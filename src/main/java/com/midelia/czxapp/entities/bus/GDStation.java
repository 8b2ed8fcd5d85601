/*
 * Stop with an id, a name and a location kept as a single string rather than as separate
 * coordinates.
 */
package com.midelia.czxapp.entities.bus;

public class GDStation implements java.io.Serializable {
 
	private static final long serialVersionUID = -7060210544600464443L;

	public String id="";//	车站ID
	public String location="";//	车站位置
	public String name="";//	车站名称
 
}
