package com.midelia.czxapp.entities.weixin;

/**
 * WeChat user info (sns/userinfo); errcode stays 0 unless a reply sets it.
 */
public class userinfo {
    public int errcode = 0;
    public String errmsg = "";

    public String openid = "";
    public String nickname = "";
    public int sex = 0;
    public String headimgurl = "";
    public String unionid = "";
}
