package com.midelia.czxapp.entities.CzJtLicensing;

public class Apply {
    public String ApplyCode="";//申请编号
    public String ApplyDate="";//	申请时间
    /**
     * ApplyType 1 is vehicle and 2 is driver; the default 0 matches neither.
     */
    public int ApplyType=0;//	业务类别（1.车辆，2.驾驶员）
    public String Name="";//	申请对象名称
    public String BusinessCode="";//	业务编号
    public String Range="";//	经营范围
    public int State=0;//	申请状态
}
