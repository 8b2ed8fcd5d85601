/*
 * Backs a list of one bus line's stations, drawing each as a row and polling live bus positions
 * for the line through GetBusByLine. Each poll result is folded into the LineStation objects: per
 * station, how many buses are at it or coming to it, plus a sorted list of entries giving each
 * approaching bus's distance and station count. The adapter then refreshes counts on attached rows
 * and redraws the selected station's row, which shows the first two entries as distance and time
 * text. getView creates and records the Holder objects that these refreshes write through.
 */
package com.midelia.czxapp.control.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.midelia.czxapp.R;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.control.travel.GetBusByLine;
import com.midelia.czxapp.control.widget.CustomListView;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.bus.Bus;
import com.midelia.czxapp.entities.bus.Line;
import com.midelia.czxapp.entities.bus.LineStation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusLineStationViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater = null;
	private List<LineStation> listData;
	public CustomListView busLineStationView;
	/**
	 * Station currently highlighted; may be null, in which case getView applies no highlight
	 * styling at all.
	 */
	public LineStation selectStation;
	/**
	 * Holder of the last highlighted row, set by setSelectItem or getView; it is not cleared when
	 * the selection becomes null.
	 */
	public Holder selectHolder;
	private Map<String, Bus> busList = new HashMap<String, Bus>();
	/**
	 * Every Holder ever inflated, in inflation order; entries are only added, and setSelectItem
	 * walks all of them, including rows now showing a different station.
	 */
	private List<Holder> listView;
    public GetBusByLine _GetBusByLine;
	public BusLineStationViewAdapter(Context context, Line _Line,
                                     List<LineStation> listData, LineStation Station, CustomListView busLineStationView) {
		this.context = context;
		this.listData = listData;
		this.selectStation = Station;
		this.busLineStationView = busLineStationView;
		mInflater = LayoutInflater.from(context);
		listView = new ArrayList<Holder>();
         // Polling starts at the end of the constructor; Dismiss stops it and Start resumes it.
         _GetBusByLine = new GetBusByLine(_Line.Line_Id, _Line.Line_Type, 5000);
        _GetBusByLine.setOnListener(new KXListener.OnListener() {
            @Override
            public void OnSuccess(Object obj) {

                // The listener's result is assumed to be a response holding a list of buses; any
                // other type fails this cast.
                BaseResponse<List<Bus>> _ResponseCarList = ((BaseResponse<List<Bus>>) obj);
                Log.v("busDistance", "11");

                //先判断有无车至站
                int i;

                // Index 0 is skipped: counts and entries are reset and rebuilt only from index 1
                // on, because the coming test reads the previous station.
                for (i = 1; i < listData.size(); i++) {

                    listData.get(i).ArrivebusNumber = 0;
                    listData.get(i).ComebusNumber = 0;
                    listData.get(i).busList = new ArrayList<Bus>();
                    for (Bus bus : _ResponseCarList.value) {
                        // A bus counts as at station i when its current sort equals the station's
                        // Sort and IsArrive is 1, and as coming to station i when it sits at
                        // station i-1 with IsArrive 0; e.g. a bus at sort 4 with IsArrive 0 adds
                        // one to the coming count of the station after the one with Sort 4.
                        if (listData.get(i).Sort == bus.Current_Station_Sort && bus.IsArrive == 1) {
                            listData.get(i).ArrivebusNumber++;
                        } else if (i > 0 && listData.get(i - 1).Sort == bus.Current_Station_Sort && bus.IsArrive == 0) {
                            listData.get(i).ComebusNumber++;
                        }
                    }
                }
                // Counts must be complete before this call, which pushes them only to rows
                // attached to the list view; other rows pick them up in getView.
                setBusNumber();

                for (Bus bus : _ResponseCarList.value) {

                    int sort = -1;
                    //先判断有无车即将站
                    for (i = 1; i < listData.size(); i++) {

                        if (Integer.valueOf(listData.get(i).Sort) == bus.Current_Station_Sort && bus.IsArrive == 1) {
                            sort = i;
                            break;

                        } else if (i > 0 && listData.get(i - 1).Sort == bus.Current_Station_Sort && bus.IsArrive == 0) {
                            sort = i;
                            break;
                        }
                    }
                    if (sort > -1) {
                        // Every station from the matched one to the end of the line gets one entry
                        // for this bus, so each later station sees it as further away.
                        for (i = sort; i < listData.size(); i++)
                        {
                            Bus _Bus = new Bus();
                            LatLng busLoc = new LatLng(bus.LatLng.latitude, bus.LatLng.longitude);
                            LatLng listDataLoc = new LatLng(listData.get(i).LatLng.latitude, listData.get(i).LatLng.longitude);
                            // Only the station the bus has arrived at gets a zero distance and
                            // zero station count.
                            if (Integer.valueOf(listData.get(i).Sort) == bus.Current_Station_Sort && bus.IsArrive == 1) {
                                _Bus.Distance = 0;
                                _Bus.StationCount = 0;
                            } else {
                                // Distance is the straight-line distance in meters between bus and
                                // station, truncated to int, not the distance along the route.
                                // StationCount example: a bus heading to index 3 gives 1 at index
                                // 3 and 3 at index 5; a bus arrived at index 3 gives 0 there and 2
                                // at index 5.
                                _Bus.Distance = (int) AMapUtils.calculateLineDistance(busLoc, listDataLoc);
                                // a bus still on its way counts the station it is heading to
                                _Bus.StationCount = (bus.IsArrive == 0 ? 1 : 0) + (i - sort);
                            }
                            listData.get(i).busList.add(_Bus);

                        }
                    }
                }
                // Sorting uses Bus's own ordering, so setSelectBus shows the first two entries in
                // that order; the loop starts at 0, so it also sorts whatever list station 0
                // holds.
                for (i = 0; i < listData.size(); i++) {
                    Collections.sort(listData.get(i).busList);
                }
                // Redraws the selected row with the fresh entries.
                setSelectItem(selectStation);
             }

            // A failed poll leaves the previous counts and entries in place.
            @Override
            public void OnError(String msg) {

            }
        });
        _GetBusByLine.Start();
	}

/**
 * Stops polling; Start can resume it.
 */
public void Dismiss(){
    _GetBusByLine.Stop();
}
	public void Start() {
      _GetBusByLine.Start();
	}
	
	/**
	 * Updates the at-station and coming counts only on rows currently attached to the list view,
	 * reading each row's Holder from its tag; the holder's position indexes listData, and untagged
	 * views are skipped.
	 */
	private void setBusNumber() {	
		for(int i=0;i<busLineStationView.getChildCount();i++) {
			Holder holder = (Holder) busLineStationView.getChildAt(i).getTag();
			if (holder != null) {
	            if (listData.get(holder.position).ArrivebusNumber > 0)
	            {
	            	holder.tv_arrive_bus_number.setText(String.valueOf(listData.get(holder.position).ArrivebusNumber) + "辆");
	            	holder.ll_arrive_bus.setVisibility(View.VISIBLE);
	            } else {
	            	holder.ll_arrive_bus.setVisibility(View.GONE);
	            }
	            if (listData.get(holder.position).ComebusNumber > 0)
	            {
	                holder.tv_come_bus_number.setText(String.valueOf(listData.get(holder.position).ComebusNumber) + "辆");
	               
	                holder.ll_come_bus.setVisibility(View.VISIBLE);
	            } else {
	            	holder.ll_come_bus.setVisibility(View.GONE);
	            }
	            // The outer bus block is shown when either count is positive and hidden only when
	            // both are zero or less.
	            if (listData.get(holder.position).ArrivebusNumber <= 0 && listData.get(holder.position).ComebusNumber <= 0)
	            {
	             
	            	holder.ll_bus.setVisibility(View.GONE);
	            } else {
	            	holder.ll_bus.setVisibility(View.VISIBLE);
	            }
		}
		}
	}
	
	/**
	 * Strips trailing zeros and then a trailing dot, only when the dot is past the first
	 * character: "1.50" becomes "1.5" and "2.00" becomes "2", while ".50" is returned unchanged.
	 */
	public static String subZeroAndDot(String s){    
        if(s.indexOf(".") > 0){    
            s = s.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }    
        return s;    
    }  
	/**
	 * Writes up to two of the selected station's entries into the selected row's two text slots;
	 * entries beyond the second get no text. Nothing happens until both a selected holder and a
	 * selected station exist.
	 */
	private void setSelectBus() {
		Log.v("busStation", "busStation");
		if(selectHolder != null && selectStation != null) {
		
			for(int i=0;i<listData.get(selectHolder.position).busList.size();i++) {
					// The ".00" pattern always gives two decimals, e.g. 500 m formats as "500.00"
					// and shows as "500" after subZeroAndDot.
					DecimalFormat df = new DecimalFormat(".00");
					String DistanceUnit = "米";
	                int speed = 297;
	                selectHolder.tv_Wait_Bus.setVisibility(View.GONE);
	                double DistanceDouble = listData.get(selectHolder.position).busList.get(i).Distance;
	                // Time is taken from meters before the km conversion below, truncated: 1500 m
	                // gives 1500/297 = 5, shown as 1.5公里/5分, and any distance under 297 m gives 0,
	                // which switches to the arrival texts.
	                int SpendTimeInt = (int) (DistanceDouble / speed);
	                if (DistanceDouble > 1000)
	                {
	                    // 1999 m shows as 2公里 (".00" rounds to 2.00, which subZeroAndDot strips).
	                    DistanceDouble = DistanceDouble / 1000;
	                    DistanceUnit = "公里";
	                }
	                // First entry: a zero station count hides the count label; with zero time,
	                // under 30 m reads as arrived and anything else as arriving with the distance,
	                // e.g. 200 m shows 即将到站(200米).
	                if (i == 0)
	                {
	                    if (listData.get(selectHolder.position).busList.get(i).StationCount == 0) {
		                	selectHolder.tv_station_num1.setVisibility(View.GONE);
		                } else {
		                	selectHolder.tv_station_num1.setText(String.valueOf(listData.get(selectHolder.position).busList.get(i).StationCount) + "站");

		                	selectHolder.tv_station_num1.setVisibility(View.VISIBLE);
		                }
	                    
	                    // Only a distance of -1 or lower takes the no-location branch.
	                    if (DistanceDouble > -1)
	                    {
	                        if (SpendTimeInt == 0)
	                        {
	                            if (DistanceDouble < 30 && DistanceUnit.equals("米"))
	                            {
	                            	selectHolder.tv_bus_other1.setText("已到站 ");
	                            }
	                            else
	                            {
	                            	selectHolder.tv_bus_other1.setText("即将到站(" + subZeroAndDot(df.format(DistanceDouble)) + DistanceUnit + ")");
	                            }
	                        }
	                        else
	                        {
	                        	selectHolder.tv_bus_other1.setText(subZeroAndDot(df.format(DistanceDouble)) + DistanceUnit + "/" + SpendTimeInt + "分");
	                        }
	                    }
	                    else
	                    {
	                    	selectHolder.tv_bus_other1.setText("未获得定位数据");
	                    }
	                    Log.v("busStation", selectHolder.tv_bus_other1.getText().toString());
	                    selectHolder.tv_bus_station1.setVisibility(View.VISIBLE);
	                }
	                // Second entry follows the same rules, except that the arrived threshold is 10
	                // m instead of 30 m.
	                if (i == 1)
	                {
	                	if (listData.get(selectHolder.position).busList.get(i).StationCount == 0) {
		                	selectHolder.tv_station_num2.setVisibility(View.GONE);
		                } else {
		                	selectHolder.tv_station_num2.setText(String.valueOf(listData.get(selectHolder.position).busList.get(i).StationCount) + "站");

		                	selectHolder.tv_station_num2.setVisibility(View.VISIBLE);
		                }
	                    
	                    if (DistanceDouble > -1)
	                    {
	                        if (SpendTimeInt == 0)
	                        {
	                            if (DistanceDouble < 10 && DistanceUnit.equals("米"))
	                            {
	                            	
	                            	selectHolder.tv_bus_other2.setText("已到站");
	                            }
	                            else
	                            {
	                            	selectHolder.tv_bus_other2.setText("即将到站(" + subZeroAndDot(df.format(DistanceDouble)) + DistanceUnit + ")");
	                            }

	                        }

	                        else
	                        {
	                        	selectHolder.tv_bus_other2.setText(subZeroAndDot(df.format(DistanceDouble)) + DistanceUnit + "/" + SpendTimeInt + "分");
	                        }
	                    }
	                    else
	                    {
	                    	selectHolder.tv_bus_other2.setText("未获得定位数据");
	                    }
	                    selectHolder.tv_bus_station2.setVisibility(View.VISIBLE);
	                }
	          
				}

			// Row visibility follows the entry count; with three or more entries none of these
			// blocks runs, so the first two rows stay visible from the loop and the third keeps
			// its earlier state.
			if (listData.get(selectHolder.position).busList.size() == 0) {
				selectHolder.tv_Wait_Bus.setVisibility(View.VISIBLE);
				selectHolder.tv_bus_station1.setVisibility(View.GONE);
				selectHolder.tv_bus_station2.setVisibility(View.GONE);
				selectHolder.tv_bus_station3.setVisibility(View.GONE);
				return;
			}
			if (listData.get(selectHolder.position).busList.size() == 1) {
				selectHolder.tv_Wait_Bus.setVisibility(View.GONE);
				selectHolder.tv_bus_station1.setVisibility(View.VISIBLE);
				selectHolder.tv_bus_station2.setVisibility(View.GONE);
				selectHolder.tv_bus_station3.setVisibility(View.GONE);
				return;
			}
			if (listData.get(selectHolder.position).busList.size() == 2) {
				selectHolder.tv_Wait_Bus.setVisibility(View.GONE);
				selectHolder.tv_bus_station1.setVisibility(View.VISIBLE);
				selectHolder.tv_bus_station2.setVisibility(View.VISIBLE);
				selectHolder.tv_bus_station3.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Records the new selection, puts the old selected row back into its waiting state, then
	 * restyles every recorded holder: the one whose station has the same Station_Id is
	 * highlighted, becomes selectHolder and gets its bus entries, all others get the normal style.
	 * With a null station every holder gets the normal style.
	 */
	public void setSelectItem(LineStation station) {
		selectStation = station;
		if (selectHolder != null) {
			// Reset first so the previously selected row does not keep bus text that belongs to an
			// earlier selection.
			selectHolder.tv_Wait_Bus.setVisibility(View.VISIBLE);
            selectHolder.tv_bus_station1.setVisibility(View.GONE);
            selectHolder.tv_bus_station2.setVisibility(View.GONE);
            selectHolder.tv_bus_station3.setVisibility(View.GONE);
		}
		
		
		for (Holder _holder : listView) {
			if(station == null || _holder.station.Station_Id != station.Station_Id) {
				_holder.tv_station_sort.setBackground(ContextCompat.getDrawable(context, R.drawable.station_sort_normal));
				_holder.tv_station_sort.setTextColor(Color.parseColor("#333333"));
				_holder.tv_station_name.setTextColor(Color.parseColor("#333333"));
				_holder.ll_bg.setBackgroundColor(Color.parseColor("#ffffff"));
				_holder.ll_station_bg.setBackground(ContextCompat.getDrawable(context, R.drawable.taxistartbg));
				_holder.ll_car_status.setVisibility(View.GONE);
				_holder.ll_line_bg.setVisibility(View.VISIBLE);					
			} else {
				_holder.tv_station_sort.setBackground(ContextCompat.getDrawable(context, R.drawable.station_sort_active));
				_holder.tv_station_sort.setTextColor(Color.parseColor("#467df7"));
				_holder.ll_bg.setBackgroundColor(Color.parseColor("#30467df7"));
				_holder.ll_station_bg.setBackgroundColor(Color.parseColor("#00467df7"));
				_holder.tv_station_name.setTextColor(Color.parseColor("#467df7"));
				_holder.ll_car_status.setVisibility(View.VISIBLE);
				_holder.ll_line_bg.setVisibility(View.GONE);
				selectHolder = _holder;
				setSelectBus();
			}
		}
		
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	/**
	 * Number of inflated rows, which can be smaller than the number of stations.
	 */
	public int getHolderCount() {
		return listView.size();
	}
	@Override
	public LineStation getItem(int position) {

		return listData.get(position);

	}
	/**
	 * Indexes listView by inflation order, which need not match the list position.
	 */
	public Holder getView(int position) {
		return listView.get(position);
		 
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only newly inflated rows are added to listView; recycled views reuse the holder stored
		// in their tag at the end of this method.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.bus_line_station_view,
					null);

			holder.tv_station_name = (TextView) convertView.findViewById(R.id.tv_station_name);
			holder.tv_station_sort = (TextView) convertView.findViewById(R.id.tv_station_sort);
			holder.tv_Wait_Bus = (TextView) convertView.findViewById(R.id.tv_Wait_Bus);
			holder.ll_line_bg = (LinearLayout) convertView.findViewById(R.id.ll_line_bg);
			holder.ll_bg = (LinearLayout) convertView.findViewById(R.id.ll_bg);
			holder.ll_station_bg = (LinearLayout) convertView.findViewById(R.id.ll_station_bg);
			holder.ll_car_status = (LinearLayout) convertView.findViewById(R.id.ll_car_status);
			holder.tv_bus_station1 = (LinearLayout) convertView.findViewById(R.id.tv_bus_station1);
			holder.tv_bus_station2 = (LinearLayout) convertView.findViewById(R.id.tv_bus_station2);
			holder.tv_bus_station3 = (LinearLayout) convertView.findViewById(R.id.tv_bus_station3);
			holder.tv_station_num1 = (TextView) convertView.findViewById(R.id.tv_station_num1);
			holder.tv_station_num2 = (TextView) convertView.findViewById(R.id.tv_station_num2);
			holder.tv_station_num3 = (TextView) convertView.findViewById(R.id.tv_station_num3);
			holder.tv_bus_other1 = (TextView) convertView.findViewById(R.id.tv_bus_other1);
			holder.tv_bus_other2 = (TextView) convertView.findViewById(R.id.tv_bus_other2);
			holder.tv_bus_other3 = (TextView) convertView.findViewById(R.id.tv_bus_other3);
			holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			holder.ll_bus = (LinearLayout) convertView.findViewById(R.id.ll_bus);
			holder.ll_arrive_bus = (LinearLayout) convertView.findViewById(R.id.ll_arrive_bus);
			holder.ll_come_bus = (LinearLayout) convertView.findViewById(R.id.ll_come_bus);
			holder.tv_arrive_bus_number = (TextView) convertView.findViewById(R.id.tv_arrive_bus_number);
			holder.tv_come_bus_number = (TextView) convertView.findViewById(R.id.tv_come_bus_number);
			listView.add(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Stations flagged Default get the (离您最近) suffix on their name.
		if (listData.get(position).Default)
		{
			holder.tv_station_name.setText(listData.get(position).Station_Name + "(离您最近)");
		}
		else
		{
			holder.tv_station_name.setText(listData.get(position).Station_Name);
		}
		if (listData.get(position).ArrivebusNumber > 0) {
			holder.tv_arrive_bus_number.setText(String.valueOf(listData.get(position).ArrivebusNumber) + "辆");
			holder.ll_arrive_bus.setVisibility(View.VISIBLE);
		} else {
			holder.ll_arrive_bus.setVisibility(View.GONE);
		}
		if (listData.get(position).ComebusNumber > 0)
		{
			holder.tv_come_bus_number.setText(String.valueOf(listData.get(position).ComebusNumber) + "辆");
			holder.ll_come_bus.setVisibility(View.VISIBLE);
		} else {
			holder.ll_come_bus.setVisibility(View.GONE);
		}
		if (listData.get(position).ArrivebusNumber <= 0 && listData.get(position).ComebusNumber <= 0)
		{
			
			holder.ll_bus.setVisibility(View.GONE);
		} else {
			holder.ll_bus.setVisibility(View.VISIBLE);
		}
		// The first station gets the start icon and a line segment offset 40 from the top, the
		// last one the end icon and a segment 40 high, and the rest show their 1-based number;
		// with a single station only the first branch applies.
		if(position == 0) {
			RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) holder.ll_line_bg.getLayoutParams(); //取控件当前的布局参数
			// -1 is MATCH_PARENT, so the line segment fills the row height.
			linearParams.height = -1;
			linearParams.topMargin = 40;
			holder.ll_line_bg.setLayoutParams(linearParams);
			holder.iv_select.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_route_start));
			holder.iv_select.setVisibility(View.VISIBLE);
			holder.tv_station_sort.setVisibility(View.GONE);
		} else if (position == listData.size() - 1) {
			RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) holder.ll_line_bg.getLayoutParams(); //取控件当前的布局参数
			linearParams.height = 40;
			linearParams.topMargin = 0;
			holder.ll_line_bg.setLayoutParams(linearParams);
			holder.iv_select.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_route_end));
			holder.iv_select.setVisibility(View.VISIBLE);
			holder.tv_station_sort.setVisibility(View.GONE);
		} else {
			RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) holder.ll_line_bg.getLayoutParams(); //取控件当前的布局参数
			linearParams.height = -1;
			linearParams.topMargin = 0;
			holder.ll_line_bg.setLayoutParams(linearParams);
			holder.iv_select.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_station_point));
			holder.iv_select.setVisibility(View.GONE);
			holder.tv_station_sort.setVisibility(View.VISIBLE);
			holder.tv_station_sort.setText(String.valueOf(position + 1));
		}
		
		// Set before the selection test so setSelectBus and setBusNumber read this row's current
		// position and station.
		holder.station = listData.get(position);
		holder.position = position;
 
		// With no selection the styling is left as it was, so a recycled view keeps the colors of
		// the row it showed before.
		if(selectStation != null) {
			if(selectStation.Station_Id != holder.station.Station_Id) {
				holder.tv_station_sort.setBackground(ContextCompat.getDrawable(context, R.drawable.station_sort_normal));
				holder.tv_station_sort.setTextColor(Color.parseColor("#333333"));
				holder.tv_station_name.setTextColor(Color.parseColor("#333333"));
				holder.ll_bg.setBackgroundColor(Color.parseColor("#ffffff"));
				holder.ll_station_bg.setBackground(ContextCompat.getDrawable(context, R.drawable.taxistartbg));
				holder.ll_car_status.setVisibility(View.GONE);
				holder.ll_line_bg.setVisibility(View.VISIBLE);
				
			} else {
				holder.tv_station_sort.setBackground(ContextCompat.getDrawable(context, R.drawable.station_sort_active));
				holder.tv_station_sort.setTextColor(Color.parseColor("#467df7"));
				holder.ll_bg.setBackgroundColor(Color.parseColor("#30467df7"));
				holder.ll_station_bg.setBackgroundColor(Color.parseColor("#00467df7"));
				holder.tv_station_name.setTextColor(Color.parseColor("#467df7"));
				holder.ll_car_status.setVisibility(View.VISIBLE);
				holder.ll_line_bg.setVisibility(View.GONE);
				// Selection found while binding also fills the bus entries, without the
				// waiting-state reset that setSelectItem does first.
				selectHolder = holder;
				setSelectBus();
			}

		}
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * ViewHolder for the station list items
	 */
	public class Holder {
		/**
		 * Rewritten on every getView call, so they always describe the station the row currently
		 * shows.
		 */
		public int position;
        public LineStation station;
		public TextView tv_station_name;
		public TextView tv_station_sort;
		public TextView tv_Wait_Bus;
		public LinearLayout ll_line_bg;
		public LinearLayout tv_bus_station1;
        public LinearLayout tv_bus_station2;
        public LinearLayout tv_bus_station3;
		public LinearLayout ll_bg;
		public LinearLayout ll_station_bg;
		public LinearLayout ll_car_status;
		public TextView tv_station_num1;
		public TextView tv_station_num2;
		public TextView tv_station_num3;
		public TextView tv_bus_other1;
		public TextView tv_bus_other2;
		public TextView tv_bus_other3;
		public ImageView iv_select;
		public LinearLayout ll_bus;
		public LinearLayout ll_arrive_bus;
		public LinearLayout ll_come_bus;
		public TextView tv_arrive_bus_number;
		public TextView tv_come_bus_number;
	}

}
