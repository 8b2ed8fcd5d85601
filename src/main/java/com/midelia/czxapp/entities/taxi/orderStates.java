/*
 * Holds one taxi order's state, plate number, car position and in-car phone, plus the same
 * dispatch-side login pair that OrderInfo carries.
 */
package com.midelia.czxapp.entities.taxi;

public class orderStates {
    public int orderId;               // 订单编号
    public int state;                 // 订单状态
    public String carNo;              // 车牌号
    public double carLatitude;        // 车辆纬度
    public double carLongitude;       // 车辆经度
    public String mdtTelphone = "";   // 车载电话
    public int userId = 333333;
    public String password = "YOUR_PASSWORD";    // 派车端登录密码
}
