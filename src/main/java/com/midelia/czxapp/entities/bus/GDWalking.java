/*
 * Walking route from origin to destination, both given as coordinate strings, with total distance
 * in metres, duration in seconds and an ordered list of steps.
 */
package com.midelia.czxapp.entities.bus;

import java.util.ArrayList;
import java.util.List;

public class GDWalking implements java.io.Serializable {

	private static final long serialVersionUID = -7060210544600464443L;


	public String destination="";//	行程终点坐标
	public int distance=0;//	行程距离（单位：米
	public int duration=0;//	预计行驶时间（单位：秒）
	public String origin="";//	行程起点坐标
	public List<GDWalkingStep> steps=new ArrayList<>();//	导航路段列表
 
 
}
