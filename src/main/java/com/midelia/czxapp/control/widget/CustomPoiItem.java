/*
 * A PoiItem that also carries a line type, POI type, line id and any attached object, all set
 * through public fields.
 */
package com.midelia.czxapp.control.widget;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class CustomPoiItem extends PoiItem {
    public int LineType = 0;
    public int PoiType = 0;
    public String LineId = "";

    public Object obj;

    public CustomPoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
        super(poiId, latLonPoint, title, snippet);
    }
}
