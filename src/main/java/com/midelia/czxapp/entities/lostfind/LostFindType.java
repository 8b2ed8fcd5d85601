/*
 * Pairs a category id with its cate_name, matching the cate_id and cate_name fields in Find and
 * Lost.
 */
package com.midelia.czxapp.entities.lostfind;

public class LostFindType {
    public String cate_name = "";
    public int id = 0;
}
