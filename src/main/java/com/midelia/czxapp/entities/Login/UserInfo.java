/*
 * Profile of a user; UserDb.Insert writes these fields into the userinfo table, where sex and
 * isfrozen become int columns.
 */
package com.midelia.czxapp.entities.Login;

public class UserInfo {
    /***
     * 用户ID
     */
    public String member_id = "";
    /***
     * 用户昵称
     */
    public String nick_name = "";
    /***
     * 用户称呼
     */
    public String real_name = "";
    /***
     * 头像
     */
    public String head_img = "";
    /***
     * 性别
     */
    public int sex = 0;
    /***
     * 手机号码
     */
    public String mobile = "";
    /***
     * 1 已冻结 0正常
     */
    public int isfrozen = 0;
}
