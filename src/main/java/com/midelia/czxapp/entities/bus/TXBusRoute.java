/*
 * One transit route plan: total distance in kilometres, duration in minutes, a bounding-box text
 * and its ordered TXBusRouteStep segments, starting as an empty list.
 */
package com.midelia.czxapp.entities.bus;

import java.util.ArrayList;
import java.util.List;

public class TXBusRoute  implements  java.io.Serializable {
	private static final long serialVersionUID = -7060210544600464423L;
	public double distance=0;// 途经路线的所有分路段的距离总和，单位：千米
	public int duration=0;// 完成本条路线的时间 ，单位：分钟
	public String bounds="";// 路线的边角坐标集合 ，格式为"左下角经度,左下角纬度,右上角经度,右上角纬度"
	public int duration_1m=0;// 完成本条路线的最短时间 ，单位：分钟
	public List<TXBusRouteStep> steps=new ArrayList<TXBusRouteStep>();//分路段信息 ，数组，每个元素都是一个BusStep对象

}
