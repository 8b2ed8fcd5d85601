/*
 * Plain data holder for one lost-and-found entry. The numeric id, type, status, cate_id and
 * contact_adds_id fields start at zero, and every text field starts as an empty string rather than
 * null. FindList carries pages of these records.
 */
package com.midelia.czxapp.entities.lostfind;

public class Find {
    public int id = 0;
    public int type = 0;
    public int status = 0;
    public String member_id = "";
    public String obj_name = "";
    public String obj_intro = "";
    public int cate_id = 0;
    public int contact_adds_id = 0;
    public String contact = "";
    public String contact_phone = "";
    public String contact_other = "";
    public String contact_address = "";
    /**
     * Here img is a single string, whereas Lost holds a list of image strings in the same field.
     */
    public String img = "";
    public String pickup_name = "";
    public String pickup_mobile = "";
    public String pickup_date = "";
    public String pickup_address = "";
    public String loster_name = "";
    public String loster_mobile = "";
    public String loster_card_img1 = "";
    public String loster_card_img2 = "";
    public String claimtime = "";
    public String receive_address = "";
    public String receive_phone = "";
    public String reason = "";
    public String createtime = "";
    public String cate_name = "";
}
