/*
 * Saves a user's profile as a single row in the local database table userinfo.
 */
package com.midelia.czxapp.db;

import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.entities.Login.UserInfo;

/**
 * 用戶類
 * */
public class UserDb {
    public static void Insert(UserInfo data){
        // Dropping the table first leaves only this one row, replacing any earlier user.
        KXUtil.db.execSQL("DROP TABLE IF EXISTS userinfo");
        KXUtil.db.execSQL("create table if not exists userinfo ( member_id VARCHAR,nick_name VARCHAR,real_name VARCHAR,head_img VARCHAR,mobile VARCHAR,sex int,isfrozen int)");
        // Bind order must match the column order created above.
        KXUtil.db.execSQL("INSERT INTO userinfo VALUES ( ?, ?, ?, ?, ?, ?, ? )" , new Object[]{data.member_id, data.nick_name, data.real_name, data.head_img, data.mobile, data.sex, data.isfrozen});
        KXUtil.db.close();
    }
}
