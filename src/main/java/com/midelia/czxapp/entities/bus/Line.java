/*
 * Serializable bus line record for one Direction_Id, carrying times, fare, mileage and a raw Gps
 * string; StationList holds its LineStation entries and starts empty rather than null.
 */
package com.midelia.czxapp.entities.bus;

import java.util.ArrayList;
import java.util.List;

public class Line  implements java.io.Serializable {

    private static final long serialVersionUID = -7060210544600464481L;

    public String Line_Id="";
    public int Line_Type=0;
    public String Direction_Id="";//方向编号
    public String Line_Name="";//线路名称
    public String Start_Time="";//发车时间
    public String End_Time="";//收车时间
    public double Ticket=0;//单票价格
    public String Company="";//所属公司
    public double Mile=0;//里程
    public String Gps="";//gps
    public String Start_Station_Name="";//起点站中文名
    public String End_Station_Name="";//终点站中文名
    public List<LineStation> StationList=new ArrayList<LineStation>();//站点列表


}
