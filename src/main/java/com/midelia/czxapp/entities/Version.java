/*
 * App version entry; its int fields default to id 0, type 1 and isforce 0.
 */
package com.midelia.czxapp.entities;

/**
 * app版本
 */
public class Version {
    public int id = 0;
    public int type = 1;//类型
    public String version = "";
    public String file_url = "";
    public String introduce = "";
    public int isforce = 0;
    public String createtime = "";
}
