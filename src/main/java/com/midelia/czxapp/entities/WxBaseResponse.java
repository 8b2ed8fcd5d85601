/*
 * Generic response wrapper pairing a result code and message with a typed data payload.
 */
package com.midelia.czxapp.entities;

public class WxBaseResponse<T> {
    /***
     * 处理代码：小于等于0，都为失败
     * 0：正常
     * 1000：未登录，跳转到登录页面
     */
    public int code = -1;

    /***
     * 处理消息
     */
    public String message = "";

    /***
     * 数据内容
     */
    public T data;
}
