/*
 * Drives the bus panel over the map: it asks for stations near the current position, shows the
 * lines of one station as a row of tappable labels, and draws the chosen line through a single
 * BusLineOverlay. setcurrentLatLng starts GetNearLine, whose reply filters each station's lines
 * and calls createLineList. The "more" view and the direction switch also end in createLineList or
 * a click on the selected label. The selected label is the tag of ll_line and each label's tag is
 * its Line, so show, the detail button and the direction switch all read the selection from there.
 * The host forwards camera, info-window and lifecycle calls so the overlay starts and stops with
 * the screen.
 */
package com.midelia.czxapp.control.travel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.midelia.czxapp.BusLineShowActivity;
import com.midelia.czxapp.BusRouteActivity;
import com.midelia.czxapp.R;
import com.midelia.czxapp.Util.DisplayUtils;
import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.bus.LineApi;
import com.midelia.czxapp.apis.bus.StationApi;
import com.midelia.czxapp.control.widget.CustomPoiItem;
import com.midelia.czxapp.control.widget.LineMoreView;
import com.midelia.czxapp.control.widget.PoiSearchView;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.bus.Bus;
import com.midelia.czxapp.entities.bus.Line;
import com.midelia.czxapp.entities.bus.LineStation;
import com.midelia.czxapp.entities.bus.Station;
import com.midelia.czxapp.overlay.BusLineOverlay;

import java.util.ArrayList;
import java.util.List;

public class BusControl {
	private View view;
	private Context context;
	/**
	 * Set by show and hidden; setcurrentLatLng moves the camera, and createLineList selects a
	 * label, only while this is true.
	 */
	public boolean VISIBLE = false;
	/**
	 * Null until setcurrentLatLng runs, so show skips the camera move before then; GetNearLine
	 * reads it unchecked and is only reached after it is assigned.
	 */
	private LatLng currentLatLng;
	
	// Map
	private AMap aMap;
    private Polyline mBusLinePolyline; // Bus路线
    /**
     * Built on the first label click and then reused; every method that forwards to it first
     * checks it for null.
     */
    public BusLineOverlay mBusLineOverlay; // 公交路线处理类
    
    private RelativeLayout bus_box; // 公交
    private LinearLayout ll_bus_line_exchange; // 公交路线,切换方向
    private LinearLayout ll_bus_search; // 公交,搜索
    private TextView tv_bus_end_address; // 公交,终点名称
    private LinearLayout ll_detail;
	
	
	// 最近公交站
	private TextView tv_tip; // 最近公交站,提示
	private ImageView iv_line_more; // 最近公交站,更多公交路线
	private HorizontalScrollView sv_line; // 最近公交站,路线列表容器
	/**
	 * Its tag is the selected label TextView, null until a list containing the wanted line has
	 * been built.
	 */
	private LinearLayout ll_line; // 最近公交站,路线列表
	private TextView tv_near_station_name; // 最近公交站,最近公交站名称
	private TextView tv_near_station_dis; // 最近公交站,距离当前位置
	private String LineGps = ""; // 公交路线数据
	private List<BusLineOverlay> BusLineOverlays = new ArrayList<BusLineOverlay>(); // 每跳公交路线数据
	/**
	 * Replaced by each near-station reply; the "more" button does nothing while it is null or
	 * empty.
	 */
	private List<Station> stationList = new ArrayList<Station>(); // 周边公交列表
	public LineMoreView _LineMoreView; // 更多公交路线
	/**
	 * Width handed to each new LineMoreView.
	 */
	private int width = 0; // 更多公交路线 宽

	// construct
	public BusControl(View v, Context c, AMap map, int width)
	{
		aMap = map;
		view = v;
		context = c;
		this.width = width;
		// initControl must run first, because initEvent attaches listeners to the views it finds
		// and hidden changes bus_box and ll_detail; the panel starts hidden.
		initControl();
		initEvent();
		hidden();
	}
	
	/**
	 * Each call sends a new near-station query, so every position update rebuilds the line row
	 * when its reply arrives; the camera follows only while the panel is visible.
	 */
	public void setcurrentLatLng(LatLng _LatLng)
	{
		currentLatLng = _LatLng;
		if(VISIBLE)
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(currentLatLng));
		GetNearLine();
	}
	
	/**
	 * Until the first near-station reply only the tip shows; that reply swaps it for the line row.
	 */
	private void initControl()
	{
		bus_box = (RelativeLayout) view.findViewById(R.id.bus_box);
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		sv_line = (HorizontalScrollView) view.findViewById(R.id.sv_line);
		tv_bus_end_address = (TextView) view.findViewById(R.id.tv_bus_end_address);
		tv_near_station_name = (TextView) view.findViewById(R.id.tv_near_station_name);
		tv_near_station_dis = (TextView) view.findViewById(R.id.tv_near_station_dis);
		ll_line = (LinearLayout) view.findViewById(R.id.ll_line);
		iv_line_more = (ImageView) view.findViewById(R.id.iv_line_more);
		ll_bus_line_exchange = (LinearLayout) view.findViewById(R.id.ll_bus_line_exchange);
		ll_bus_search = (LinearLayout) view.findViewById(R.id.ll_bus_search);
		ll_detail = (LinearLayout) view.findViewById(R.id.ll_detail);
		
		tv_tip.setVisibility(View.VISIBLE);
		sv_line.setVisibility(View.GONE);
		ll_detail.setVisibility(View.GONE);
	}
	
	public void show()
	{
		bus_box.setVisibility(View.VISIBLE);
		if(currentLatLng != null)
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(currentLatLng));
		ll_detail.setVisibility(View.VISIBLE);
		// Clicking the stored label hands its Line back to the overlay, whose drawing hidden
		// removed, and repaints the label colours.
		TextView _tv = (TextView) ll_line.getTag();
		if(_tv != null)
		_tv.performClick();
		VISIBLE = true;
	}
	
	/**
	 * Camera events reach the overlay only once a line has been selected.
	 */
	public void onCameraChange(CameraPosition mCameraPosition)
	{
		if(mBusLineOverlay != null)
		mBusLineOverlay.onCameraChange(mCameraPosition);
	}
	
	public void onCameraChangeFinish(CameraPosition mCameraPosition)
	{
		if(mBusLineOverlay != null)
		mBusLineOverlay.onCameraChangeFinish(mCameraPosition);
	}
	
	/**
	 * INVISIBLE keeps bus_box in the layout. The overlay stops polling its buses and its drawing
	 * is removed, but the object is kept, so later label taps retarget it rather than build a new
	 * one.
	 */
	public void hidden()
	{
		bus_box.setVisibility(View.INVISIBLE);
		VISIBLE = false;
		ll_detail.setVisibility(View.GONE);
		if(mBusLineOverlay != null)
			mBusLineOverlay .Destroy();
	}
	
	private void initEvent()
	{
		iv_line_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new view is built on each tap from the current list; a pick from it rebuilds
				// the row for that station with that line selected.
				if(stationList != null && stationList.size() > 0)
				{
					_LineMoreView = new LineMoreView(width, stationList, context);
					_LineMoreView.setOnSelectListener(new LineMoreView.OnSelectListener()
					{
						@Override
						public void OnSelected(Station _Station, Line _Line) {
							createLineList(_Station, _Line);
						}
					});
					_LineMoreView.show();
				}
			}
		});
		
		// Opens the line page with the selected label's line id and type; does nothing before any
		// label is selected.
		ll_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView _tv = (TextView) ll_line.getTag();
				if(_tv != null)
				{
					Line _Line = (Line) _tv.getTag();
					Intent intent = new Intent(context, BusLineShowActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("lineId", _Line.Line_Id);
					bundle.putInt("Line_Type", _Line.Line_Type);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		
		ll_bus_line_exchange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView _tv = (TextView) ll_line.getTag();
				if(_tv != null)
				{
					final Line _Line = (Line) _tv.getTag();
					// Types 1 and 2 flip into each other and types 3 and above are left alone. The
					// type is changed on the label's own Line before the request, so the query
					// asks for the other value: type 1 becomes 2 and GetLine is called with 2.
					if(_Line.Line_Type < 3)
					{
						if(_Line.Line_Type == 1)
							_Line.Line_Type = 2;
						else
							_Line.Line_Type = 1;
						
						LineApi _LineApi = new LineApi();
						_LineApi.GetLine(_Line.Line_Id, _Line.Line_Type, "", new KXListener.OnListener()
						{
							// 查询成功之后用反方向的路线刷新当前选中路线
							@Override
							public void OnSuccess(Object obj) {
								@SuppressWarnings("unchecked")
								BaseResponse<List<Line>> _BaseResponse = (BaseResponse<List<Line>>) obj;
								// ll_line's tag is read again when the reply arrives, so the first
								// returned Line becomes the tag of whichever label is selected
								// then, and clicking it redraws that line.
								if(_BaseResponse.value.size() > 0)
								{
									((TextView) ll_line.getTag()).setTag(_BaseResponse.value.get(0));
									((TextView) ll_line.getTag()).performClick();
								}
							}
							
							// The label keeps its direction when the other way could not be had.
							@Override
							public void OnError(String ex) {
								_Line.Line_Type = _Line.Line_Type == 1 ? 2 : 1;
							}
						});
					}
				}
			}
		});
		
		ll_bus_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new PoiSearchView(view, context);
				final PoiSearchView mPoiSearchView = new PoiSearchView(view, context);
				mPoiSearchView.setTip("搜目的地、查公交");
				mPoiSearchView.setisSearchBusLine(true);
				mPoiSearchView.show();
				mPoiSearchView.setOnSelectListener(new PoiSearchView.OnSelectListener()
				{
					@Override
					public void OnSelected(final CustomPoiItem _CustomPoiItem) {
						// PoiType 1 opens the line page for the item's line id and type; every
						// other type opens route search from KXUtil.currentLatLng to the item's
						// position and title.
						if(_CustomPoiItem.PoiType == 1)
						{
							Intent intent = new Intent(context, BusLineShowActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("lineId", _CustomPoiItem.LineId);
							bundle.putInt("Line_Type", _CustomPoiItem.LineType);
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
						else
						{
							Intent intent = new Intent(context, BusRouteActivity.class);
							Bundle bundle = new Bundle();
							bundle.putDoubleArray("StartAddressLatLng", new double[]{
									KXUtil.currentLatLng.latitude,
									KXUtil.currentLatLng.longitude});
							bundle.putString("EndAddressName", _CustomPoiItem.getTitle());
							bundle.putDoubleArray("EndAddressLatLng", new double[]{
									_CustomPoiItem.getLatLonPoint().getLatitude(),
									_CustomPoiItem.getLatLonPoint().getLongitude()});
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Strips trailing zeros and then a trailing dot, but only when a dot sits after the first
	 * character: "12.500" becomes "12.5", "3.0" becomes "3", while "100" and ".5" are returned
	 * unchanged.
	 */
	public static String subZeroAndDot(String s) {
		 if (s.indexOf(".") > 0) {
		  s = s.replaceAll("0+?$", "");
		  s = s.replaceAll("[.]$", "");
		 }
		 return s;
	}
	
	// 创建公交路线列表
	private void createLineList(Station _Station, Line _Line)
	{
		// Rebuilds the line strip for _Station. The label whose Line_Id and Line_Type match _Line is put first
		// and becomes the selection.
		tv_near_station_name.setText(_Station.Station_Name);
		// Below 1000 the distance is shown in metres; otherwise it is divided by 1000 and shown in
		// kilometres.
		if(_Station.Distance < 1000)
			tv_near_station_dis.setText("(距离" + _Station.Distance + "米)");
		else
			tv_near_station_dis.setText("(距离" + (_Station.Distance / 1000) + "公里)");
		ll_line.removeAllViews();
		for(Line _line : _Station.LineList)
		{
			TextView _tv = new TextView(context);
			_tv.setTag(_line);
			_tv.setText(_line.Line_Name);
			_tv.setTextColor(Color.parseColor("#999999"));
			_tv.setTextSize(14);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp.rightMargin = DisplayUtils.dip2px(context, 5);
			_tv.setPadding(25, 5, 25, 5);
			
			// The matching label is inserted at index 0 so it opens the row, and it is recorded as
			// the selection.
			if(_line.Line_Id.equals(_Line.Line_Id) && _line.Line_Type == _Line.Line_Type)
			{
				ll_line.setTag(_tv);
				ll_line.addView(_tv, 0, lp);
			}
			else
			{
				ll_line.addView(_tv, lp);
			}
			_tv.setGravity(Gravity.CENTER);
			
			// A click greys every label, darkens this one, hands its Line to the overlay (creating
			// and showing the overlay on first use), shows its end station and records the label
			// as the selection. getInfoWindow reuses that end-station text for bus markers.
			_tv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					for(int i = 0; i < ll_line.getChildCount(); i++)
					{
						((TextView) ll_line.getChildAt(i)).setTextColor(Color.parseColor("#999999"));
					}
					TextView _tv = (TextView) v;
					_tv.setTextColor(Color.parseColor("#333333"));
					Line _line = (Line) _tv.getTag();
					if(mBusLineOverlay != null)
						mBusLineOverlay.setlineInfo(_line);
					else
					{
						mBusLineOverlay = new BusLineOverlay(context, aMap, _line);
						mBusLineOverlay.show();
					}
					tv_bus_end_address.setText("开往 " + _line.End_Station_Name);
					ll_line.setTag(v);
				}
			});
		}
		// When the panel is hidden nothing is drawn now; show clicks the stored label later.
		if(VISIBLE)
			((TextView) ll_line.getTag()).performClick();
	}
	
	private void GetNearLine()
	{
		StationApi _StationApi = new StationApi();
		// The request uses a radius of 1000 around the current position.
		_StationApi.GetNearStation(this.currentLatLng.latitude, this.currentLatLng.longitude, 1000, new KXListener.OnListener()
		{
			// 查询成功之后自动跳到第一优先级的公交站点
			@SuppressWarnings("unchecked")
			@Override
			public void OnSuccess(Object obj) {
				// The tip gives way to the line row on any successful reply, even one with no
				// stations.
				tv_tip.setVisibility(View.GONE);
				sv_line.setVisibility(View.VISIBLE);
				BaseResponse<List<Station>> _BaseResponse = (BaseResponse<List<Station>>) obj;
				stationList = _BaseResponse.value;
				if(stationList != null)
				{
					// An open "more" view is given the new list so its choices match the row.
					if(_LineMoreView != null)
					_LineMoreView.setStationList(stationList);
					
					BusLineOverlays = new ArrayList<BusLineOverlay>();
					
					// 去掉以本站为终点站的路线
					for(int i = 0; i < stationList.size(); i++)
					{
						List<Line> lineList = new ArrayList<Line>();
						for(Line _line : stationList.get(i).LineList)
						{
							// Lines that end at this very station are dropped, so a station only
							// offers lines that leave it.
							if(!_line.End_Station_Name.equals(stationList.get(i).Station_Name))
								lineList.add(_line);
						}
						stationList.get(i).LineList = lineList;
					}
					
					// 获取第一优先级的公交站点
					if(_BaseResponse.value.size() > 0)
					{
						// The first station in the reply is used, and its first remaining line
						// becomes the selection.
						Station NearStation = _BaseResponse.value.get(0);
						// If that station has no lines left after filtering, the row stays as it
						// was.
						if(NearStation.LineList.size() > 0)
						{
							// 绘制 公交路线列表
							createLineList(NearStation, NearStation.LineList.get(0));
						}
					}
				}
			}
			
			// A failed query leaves the tip or the earlier row in place.
			@Override
			public void OnError(String ex) {
			}
		});
	}
	
	public void onDestroy()
	{
		if(mBusLineOverlay != null)
			mBusLineOverlay.Stop();
	}
	
	/**
	 * Restarts the overlay's polling; onPause, onStop and onDestroy stop it.
	 */
	public void onResume()
	{
		if(mBusLineOverlay != null)
			mBusLineOverlay.Start();
	}
	
	public void onPause()
	{
		if(mBusLineOverlay != null)
			mBusLineOverlay.Stop();
	}
	
	/**
	 * A view is built only for markers that carry an object. Classes are compared exactly, so an
	 * object of any other class gets the inflated layout without its text being set.
	 */
	public View getInfoWindow(Marker marker) {
        View startMarkerView = null;
        marker.getObject();
        if(marker.getObject() != null)
        {
        	startMarkerView = LayoutInflater.from(context).inflate(R.layout.map_info_window, null);
            TextView tv_info = (TextView) startMarkerView.findViewById(R.id.tv_info);
            TextView tv_other = (TextView) startMarkerView.findViewById(R.id.tv_other);
        	// Bus markers show the bus id and the end station of the selected line.
        	if(marker.getObject().getClass() == Bus.class)
        	{
        		tv_info.setText(((Bus)marker.getObject()).BusId);
        		tv_other.setText(tv_bus_end_address.getText());
        		tv_other.setVisibility(View.VISIBLE);
        		
        	}
        	else if(marker.getObject().getClass() == LineStation.class)
    		{
        		tv_info.setText(((LineStation)marker.getObject()).Station_Name);
        		tv_other.setVisibility(View.GONE);
    		}
        }
        return startMarkerView;
    }
	
	public void onStop() {
		if(mBusLineOverlay != null)
			mBusLineOverlay.Stop();
	  }
}
