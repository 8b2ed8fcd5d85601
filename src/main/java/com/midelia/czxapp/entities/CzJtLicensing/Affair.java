package com.midelia.czxapp.entities.CzJtLicensing;

import java.util.ArrayList;
import java.util.List;

/**
 * Licensing affair entry; every string defaults to empty and every int to 0.
 */
public class Affair {
    public String Id="";//	事项ID
    public int AffairKind=0;//	事项分类
    public int AffairType=0;//	事项类型
    public String AffairName="";//	事项名称
    public String AffairCode="";//	事项编码
    public String AcceptCondition="";//	受理条件
    public String TimeLimit="";//	办理时限
    public String Address="";//	现场地址
    public String HandingTime="";//	办公时间
    public String TelConsult="";//	咨询电话
    public String Legalbasis="";//	法律依据
    public String ManageProcess="";//	办理程序
    public String MaterialForm="";//	申请材料负责
    public String DepartName="";//	牵头部门
    public int ApplyType=0;//	申请主体类型
    public int PromiseDays=0;//	承诺办结时限
    public int AccountType=0;//	收费方式
    /**
     * Lower Order sorts first, so ascending order puts the highest priority at the top.
     */
    public int Order=0;//	排序,越小优先级越高
    /**
     * Attachment starts as an empty list rather than null.
     */
    public List<AffairAttachment> Attachment=new ArrayList<>();
}
