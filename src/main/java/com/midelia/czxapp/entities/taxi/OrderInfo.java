package com.midelia.czxapp.entities.taxi;

/**
 * Strings start empty so no field is null when the object is filled in only partly.
 */
public class OrderInfo {
    // 乘客信息
    public String phone = "";         // 电话
    public String callBackPhone = ""; // 回访电话
    public String customerName = "";  // 乘客姓名
    public int gender = 0;          // 性别
    public String waitedCarTime = ""; // 等车时间 格式 yyyy-MM-dd HH:mm:ss
    public String account = "";       // 账号

    // 上车点
    public String gotonAddress = ""; // 上车点地址或名称
    public String pickupPlace = "";  // 上车点
    public String destination = "";  // 目的地
    public String instruction = "";  // 行车指南备注

    public int streetId = 0;   // 当前地址街道编号
    public int suburbId = 0;   // 当前地址区县编号
    public String buildingNo = ""; // 门牌号

    public int serviceTypeId = 0; // 业务类型
    public double custLongitude = 0;
    public double custLatitude = 0;
    public int destStreetId = 0;  // 目的地所在街道编号
    /**
     * carNum and customerNum default to 1 rather than 0.
     */
    public int carNum = 1;         // 用车数量
    public int customerNum = 1;    // 用车人数
    public String remark = ""; // 备注指示
    public int creditCard = 2; // 是否有信用卡
    public int airport = 2 ;   // 是否去机场

    // 派车端登录信息
    public int userId = 333333;
    public String password = "YOUR_PASSWORD";    // 派车端登录密码

    // 预约状态
    public int state = 0;  // 接口状态
}
