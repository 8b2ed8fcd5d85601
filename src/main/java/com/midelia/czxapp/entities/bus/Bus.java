/*
 * Real-time bus position tied to a line and to a selected station; the Comparable ordering by
 * Distance lets a list of buses be sorted nearest first.
 */
package com.midelia.czxapp.entities.bus;

public class Bus implements Comparable<Bus>,java.io.Serializable {

	private static final long serialVersionUID = -7060210544600464481L;

	public String BusId="";//车辆编号
	public String BusNo="";//车牌号码
	public int Oil_Type=0;//燃油类型
	public double High=0;//海拔高度(m)
	public double Speed=0;//运行速度(公里/小时)
	public double Direction=0;//车辆方向角
	public String GpsTime="";//车辆定位时间
	public String RecTime="";//接收定位时间
	public String Line_Id="";//线路编号
	public int Line_Type=0;//线路类型
	public String Line_Name="";//线路名称
	public int Current_Station_Sort=0;//当前站运行序号
	public com.midelia.czxapp.entities.LatLng LatLng;//当前经纬度
	public int IsArrive=0;///是否到站
	public int Distance=0;//与选中站距离(米)
    public int StationCount=0;//与选中站间距站数

	//以下为列表站点gps集合
	public String StepGps="";
	/**
	 * Boxes Distance so that compareTo can use Integer.compareTo.
	 */
	public Integer getDistance() {
		return Distance;
	}

	@Override
	public int compareTo(Bus another) {
		// Sorts ascending by distance: a bus 200 m away comes before one 350 m away.
		return getDistance().compareTo(another.getDistance());
	}
}
