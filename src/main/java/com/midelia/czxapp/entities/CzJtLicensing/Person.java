package com.midelia.czxapp.entities.CzJtLicensing;

//驾驶员
public class Person {
    public String Name="";	//姓名
    public String DepartName="";	//所属单位
    public String ZgName="";	//资格证名称
    public String ZgCode="";	//资格证编号
    /**
     * Expiry time is a string, so comparing dates needs parsing first.
     */
    public String ZgExpiryTime="";	//资格证到期时间
}
