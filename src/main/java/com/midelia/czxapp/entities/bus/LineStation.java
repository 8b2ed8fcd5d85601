/*
 * A stop as seen from one line direction, with its Sort order, its distance from the located point
 * and counts of arrived and not-yet-arrived buses; busList holds the related Bus objects, and
 * LatLng starts null.
 */
package com.midelia.czxapp.entities.bus;

import java.util.ArrayList;
import java.util.List;

public class LineStation implements java.io.Serializable {

    private static final long serialVersionUID = -7060210544600464481L;

    public String Line_Id="";//线路编号
    public String Line_Name="";
    public String Line_Type="";
    public String Direction_Id="";
    public String Station_Id="";//站点编号
    public String Station_Code="";//站点编号
    public String Station_Name="";//站点名
    public int Sort=0;//正序编号
    public float Distance=0;//与定位点距离，由站点查询列表用
    public boolean Default=true;//默认站
    public com.midelia.czxapp.entities.LatLng LatLng;
    public int ArrivebusNumber=0;//到站车辆数
    public int ComebusNumber=0;//未到站车辆数
    public List<Bus> busList=new ArrayList<Bus>();//于该站相关的车辆
}
