/*
 * One leg of a GDWalking route; distance defaults to 0, while the arrays, instruction, polyline
 * and road start null until they are filled.
 */
package com.midelia.czxapp.entities.bus;

public class GDWalkingStep implements java.io.Serializable {

	private static final long serialVersionUID = -7060210544600464443L;


	public String action="";//	行动指示（向什么方向行动）
	public String[] assistant_action;//	辅助行动（到达目的地）
	public int distance=0;//	行程距离（单位：米
	public int[] duration;//	预计行驶时间（单位：秒）
	public String instruction;//	导航指示
	public String polyline;//	该导航路段坐标点串
	public String road;//	行驶路段名称
}
