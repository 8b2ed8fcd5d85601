/*
 * Stop seen on its own, with the Line objects that pass it in LineList; LatLng is null until
 * assigned.
 */
package com.midelia.czxapp.entities.bus;

import com.midelia.czxapp.entities.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Station {

    public String Station_Id="";//站点编号
    public String Station_Name="";//站点名
    public float Distance=0;//与定位点距离
    public LatLng LatLng;
    public List<Line> LineList=new ArrayList<Line>();//车站线路集合
    public boolean Default=true;//默认站

}
