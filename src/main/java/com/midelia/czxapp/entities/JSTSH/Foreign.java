package com.midelia.czxapp.entities.JSTSH;

import java.util.ArrayList;
import java.util.List;

//外省市转单
public class Foreign {
    public String IncomingNumbe="";//来电号码
    public String CallBackNumber="";//回访号码
    public String AcceptTime="";//受理时间
    public String AcceptContent="";//来电内容
    /**
     * Defaults describe a new pending ticket: source 7, callback wanted, not secret, allowed
     * public.
     */
    public String InfoSource="7";//信息来源：7.12345
    public String CallerName="";//来电人员称呼
    public String CallerSex="";//来电人员性别：男、女
    public String ZipCode="";//来电人员邮编
    public String Address="";//来电人员地址
    public int State=0;//工单状态：0.待处理
    public int IsCallback=1;//是否回访：0.否，1.是
    public int TelSecret=0;//是否保密：0.否、1.是
    public int IsPublic=1;//是否可以公开：0.否、1.是
    public String AreaCode="320400";//坐席编号
    /**
     * Attachments start as an empty list rather than null.
     */
    public List<WorksheetAttachment> WorksheetAttachment=new ArrayList<>();//工作附件
}
