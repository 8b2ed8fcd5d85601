/*
 * Single longitude/latitude point tagged with line and direction ids and an integer Sort.
 */
package com.midelia.czxapp.entities.bus;

public class LineGps {

    public String Line_Id="";
    public String Line_Name="";//线路名称
    public String Line_Type="";
    public String Direction_Id="";//方向编号
    public double Lng=0;
    public double Lat=0;
    public int Sort=0;
}
