/*
 * Bus line record with start and end stops, via stops and a polyline string; the nested GDStation
 * fields start out as empty objects, not null.
 */
package com.midelia.czxapp.entities.bus;

import java.util.ArrayList;
import java.util.List;

public class GDLine implements java.io.Serializable {
 
	private static final long serialVersionUID = -7060210544600464443L;


	public String id="";//	公交线路ID
	public String name="";//	公交线路名称
	public String polyline="";//	线路空间信息
	public GDStation arrival_stop=new GDStation();//	线路终点站
	public GDStation departure_stop=new GDStation();//	线路起点站
	public String start_time="";//	首班车时间
	public String end_time="";//	末班车时间
	public int distance=0;//	总长度
	public int duration=0;//	步行时间
	public String type="";//	线路分类（11：汽车公交、12：轮渡）
	/**
	 * via_num counts the expected via stops; nothing in this class keeps it in step with the size
	 * of via_stops.
	 */
	public int via_num=0;//	换乘站
	public List<GDStation> via_stops=new ArrayList<>();//	换乘站
 
 
}
