/*
 * Segment of a TXBusRoute whose mode names the travel type; steps holds walking directions and
 * lines holds the bus lines used, both starting empty, while polyline stays null until set.
 */
package com.midelia.czxapp.entities.bus;

import java.util.ArrayList;
import java.util.List;

public class TXBusRouteStep   implements java.io.Serializable {

		private static final long serialVersionUID = -7060210544600464381L;
		public String mode="";//行路方式 ，walking（步行），bus（公交），car（驾车），taxi（出租）,riding（骑行）
		public String direction="";//方向
		public int distance=0;// 分路段距离 ，单位：千米
		public int duration=0;// 分路段使用的时间 ，单位：分钟
		public List<TXWalkingStep>steps=new ArrayList<TXWalkingStep>();//步行路径
		public List<TXLine>lines=new ArrayList<TXLine>();//指定路段使用的公交线路，默认为0
		public double[]polyline;// 路线位置坐标串


}
