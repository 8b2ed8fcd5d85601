/*
 * Holds app-wide static state read and written from many screens: the device id, the logged-in
 * user, the current bus route, location and POI, an SQLite handle, chosen picture paths and
 * drawables, and the selected affair, lost item and article. None of it is synchronized.
 */
package com.midelia.czxapp.Util;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.BusPath;
import com.midelia.czxapp.entities.CzJtLicensing.Affair;
import com.midelia.czxapp.entities.Login.UserInfo;
import com.midelia.czxapp.entities.article.Article;
import com.midelia.czxapp.entities.lostfind.Lost;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class KXUtil {
    public static String device_id = "";
    public static UserInfo _UserInfo;

    public static BusPath currentBusPath;
    public static LatLng currentLatLng;
    public static PoiItem currentPoiItem;
    public static SQLiteDatabase db;
    public static List<String> selectPicPaths = new ArrayList<String>();
    /**
     * Drawables are held by soft references, so entries can read as null after the system reclaims
     * memory.
     */
    public static List<SoftReference<Drawable>> selectPicDrawables = new ArrayList<SoftReference<Drawable>>();

    /**
     * These start as empty objects rather than null, so readers see an empty item until one is
     * assigned.
     */
    public static Affair SelectedAffair=new Affair();
    public static Lost SelectedLost=new Lost();
    public static Article SelectedArticle=new Article();
}
