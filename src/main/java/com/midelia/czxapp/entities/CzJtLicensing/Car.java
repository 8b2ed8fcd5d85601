package com.midelia.czxapp.entities.CzJtLicensing;

//车辆
public class Car {
    public String CarNo="";	//车牌号
    public String Color="";	//车牌号颜色
    public String TranCode="";	//道路运输证号
    /**
     * Expiry times are held as strings, so comparing dates means parsing them first.
     */
    public String TranExpiryTime="";	//道路运输证到期时间
    public String TLevelExpiryTime="";	//二级维护记录到期时间
    public String Range="";	//经营范围
    public String DepartName="";	//所属单位
}
