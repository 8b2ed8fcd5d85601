/*
 * Walking instruction within a route segment; polyline_idx holds indices of coordinate points
 * rather than the points themselves, and both it and road_name start null.
 */
package com.midelia.czxapp.entities.bus;

// 步行路段
public class TXWalkingStep  implements java.io.Serializable {

	private static final long serialVersionUID = -7060210544600464443L;


	public String act_desc="";//	行动指示（向什么方向行动）
	public String dir_desc="";//	方向描述
	public int distance=0;//	行程距离（单位：米
	public String instruction="";//	导航指示
	public int[] polyline_idx;//	该导航路段坐标点索引
	public String road_name;//	道路名称
}
