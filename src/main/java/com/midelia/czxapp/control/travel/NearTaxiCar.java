/*
 * Shows taxis around a set position as map markers and refreshes them on a Handler loop.
 * setPostion must come before Start, and each poll asks TaxiCarApi for cars within 1000 of that
 * point. A reply of the current chain removes the old markers, converts each car's GPS coordinates
 * for the map, adds new markers, notifies the listener and queues the next poll after Rate ms.
 * Stop and the reply handler both remove the markers in carMarkers, and getcarMarkers hands out
 * the current list.
 */
package com.midelia.czxapp.control.travel;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.midelia.czxapp.R;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.taxi.TaxiCarApi;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.taxi.CarInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class NearTaxiCar {
	private KXListener.OnListener OnListener = null;
	private Context context;
	private int Rate = 1000;
    /**
     * Read at every poll; null blocks Start.
     */
    private LatLng latlng;
    private Timer timer;
    private AMap aMap;
    private List<Marker> carMarkers = new ArrayList<Marker>();
	private boolean IsStart = false;
	private int Chain = 0; //每次Start开始一条新的轮询，旧的回复不再续查
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 0:
				if(IsStart)
				{
					getNearTaxi();
					Log.v("NearTaxi", "NearTaxi");
				}
				break;
			default:
				break;
			}
		}
	};
	public NearTaxiCar(Context _context, AMap _aMap, int _rate)
	{
		context = _context;
		Rate = _rate;
		aMap = _aMap;
	}
	
	public void setOnListener(KXListener.OnListener _OnListener)
	{
		OnListener = _OnListener;
	}
	
	public List<Marker> getcarMarkers()
	{
		return carMarkers;
	}
	
	public boolean getIsStart()
	{
		return IsStart;
	}
	
	public void Start()
	{
		// Does nothing while no position is set, so Start must be called again after setPostion.
		if(!IsStart && latlng != null)
		{
			IsStart = true;
			Chain++;
			mHandler.sendEmptyMessageDelayed(0, 0);
		}
	}
	
	/**
	 * Markers and the queued poll are removed right away. A reply that arrives later also clears
	 * the map and adds nothing, because it belongs to the stopped chain.
	 */
	public void Stop()
	{
		IsStart =false;
		mHandler.removeMessages(0);
        for(Marker marker : carMarkers)
       	marker.remove();
	}
	
	/**
	 * A new position is used by the next poll without restarting the loop.
	 */
	public void setPostion(LatLng _LatLng)
	{
		latlng = _LatLng;
	}
	
	private void getNearTaxi()
	{
		int radius = 1000;
		final int chain = Chain;
		TaxiCarApi _TaxiCarApi = new TaxiCarApi();
		_TaxiCarApi.getNearTaxi(latlng.latitude, latlng.longitude, radius, new KXListener.OnListener()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void OnSuccess(Object obj) {
				BaseResponse<List<CarInfo>> _ResponseCarList = (BaseResponse<List<CarInfo>>) obj;
		        for(Marker marker : carMarkers)
		        marker.remove();
				if(IsStart && chain == Chain)
				{
					// A fresh list per reply, so a list taken earlier from getcarMarkers keeps
					// only the removed markers.
					carMarkers = new ArrayList<Marker>();
			        // Each car's position is converted from GPS coordinates into the map's
			        // coordinate system before its marker is placed.
			        for(CarInfo car : _ResponseCarList.value)
			        {
			        	//=================================================================================
			        	CoordinateConverter converter  = new CoordinateConverter(context);
			        	// CoordType.GPS 待转换坐标类型
			        	converter.from(CoordinateConverter.CoordType.GPS);
			        	// sourceLatLng待转换坐标点
			        	converter.coord(new LatLng(car.carLatitude, car.carLongitude));
			        	// 执行转换操作
			        	LatLng desLatLng = converter.convert();
			        	//=================================================================================
						MarkerOptions markerOption = new MarkerOptions();
						markerOption.position(desLatLng);
						// Z-index 3 draws the cars above map markers with a lower z-index.
						markerOption.zIndex(3.0f);
						markerOption.icon(BitmapDescriptorFactory.fromBitmap(
				    				BitmapFactory.decodeResource(context.getResources(),
				    						R.drawable.icon_taxi_car)));
						Marker carMarker = aMap.addMarker(markerOption);
						// Info windows are switched off for car markers.
						carMarker.setInfoWindowEnable(false);
						carMarkers.add(carMarker);
			        }
					if(OnListener != null)
						OnListener.OnSuccess(obj);
					mHandler.sendEmptyMessageDelayed(0, Rate);
				}
			}
			
			@Override
			public void OnError(String ex) {
				if(IsStart && chain == Chain)
				mHandler.sendEmptyMessageDelayed(0, Rate);
			}
		});
	}
}
