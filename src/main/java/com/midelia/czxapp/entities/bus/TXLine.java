/*
 * One transit line used within a route segment, with boarding (geton) and alighting (getoff)
 * stops, the stations passed, fare and timing; the nested TXStation fields start as empty objects,
 * vehicle defaults to BUS, and polyline starts null.
 */
package com.midelia.czxapp.entities.bus;

import java.util.ArrayList;
import java.util.List;

public class TXLine   implements java.io.Serializable {

		private static final long serialVersionUID = -7060210544600464453L;

		public TXStation destination=new TXStation();//末班车终点站
		public int distance=0;// 此线路的总距离 ，单位：米
		public int duration=0;// 此方案下搭乘公交车用时，￼￼路况十分拥挤，此值为0
		public String start_time="";// 首班车时间
		public String end_time="";// 末班车时间
		public TXStation getoff=new TXStation();// 下车站点
		public TXStation geton=new TXStation();// 上车站点
		public String id="";//路线标识
		public double price=0;// 票价
		public int station_count=0;// 此线路共停靠车站数,路况十分拥挤，此值为0
		public List<TXStation>stations=new ArrayList<TXStation>();//经过站点
		public String  title = "";// 公交线路标题
		public String  vehicle = "BUS";// 交通工具类型
		public double[] polyline;//路线空间坐标串
}
