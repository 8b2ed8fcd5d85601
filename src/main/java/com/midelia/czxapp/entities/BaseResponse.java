package com.midelia.czxapp.entities;

/**
 * resCode starts at -1, so a response that never sets it counts as failure.
 */
public class BaseResponse<T> {
    /***
     * 处理代码：小于等于0，都为失败
     * 0和1：正常
     * 1002：验证码错误或已失效
     * 1003：手机号码有误
     * 5000：未登录，跳转到登录页面
     */
    public int resCode = -1;

    /***
     * 处理消息
     */
    public String resMsg = "";

    /***
     * 数据内容
     */
    public T value;

    /***
     * 总记录数
     */
    public int Total = 0;
}
