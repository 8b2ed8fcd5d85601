/*
 * Fills one row per nearby Station with its name, its distance and a grid of its lines, each line
 * a label that can be tapped. A tap goes to the listener set through setOnSelectListener with both
 * the station and the line; with no listener set, a tap does nothing. Because rows are recycled,
 * the grid is emptied before the labels are added again.
 */
package com.midelia.czxapp.control.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.TextView;

import com.midelia.czxapp.R;
import com.midelia.czxapp.Util.DisplayUtils;
import com.midelia.czxapp.control.widget.CustomListView;
import com.midelia.czxapp.entities.bus.Line;
import com.midelia.czxapp.entities.bus.Station;

import java.util.List;

/**周边站点列表适配器: one row per stop (name, distance) with its lines as labels to tap*/
public class LineMoreListViewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Width in pixels that the label columns are sized from.
	 */
	private int width;
	private List<Station> listData;
	private LayoutInflater mInflater = null;
	private OnSelectListener OnSelectListener = null;

	public interface OnSelectListener {
		void OnSelected(Station Selected_Station, Line Selected_Line);
	}

	public LineMoreListViewAdapter(Context context, int width, List<Station> listData, CustomListView listView) {
		this.context = context;
		this.width = width;
		this.listData = listData;
		mInflater = LayoutInflater.from(context);
	}

	public void setOnSelectListener(OnSelectListener _OnSelectListener) {
		this.OnSelectListener = _OnSelectListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.line_more_list_view, null);
		}
		// Distances under 1000 show rounded in metres, e.g. 850 gives 距离850米; larger ones show
		// divided by 1000 as kilometres.
		final Station _Station = listData.get(position);
		((TextView) convertView.findViewById(R.id.tv_station_name)).setText(_Station.Station_Name);
		((TextView) convertView.findViewById(R.id.tv_station_dis)).setText(
				_Station.Distance < 1000 ? "距离" + Math.round(_Station.Distance) + "米" : "距离" + (_Station.Distance / 1000) + "公里");
		GridLayout gl_line = (GridLayout) convertView.findViewById(R.id.gl_line);
		// Removes labels left over from the station the recycled row showed before.
		gl_line.removeAllViews();
		// Four labels a row across the screen width.
		gl_line.setColumnCount(4);
		for (final Line _Line : _Station.LineList) {
			TextView _tv = new TextView(context);
			_tv.setText(_Line.Line_Name);
			_tv.setTextColor(Color.parseColor("#467df7"));
			_tv.setGravity(Gravity.CENTER);
			_tv.setPadding(5, 10, 5, 10);
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
			// Each label takes a quarter of the width less 20dp; at 1080px wide and density 3,
			// (1080 - 60) / 4 = 255px.
			lp.width = (width - DisplayUtils.dip2px(context, 20)) / 4;
			gl_line.addView(_tv, lp);
			_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is optional, so it is checked before each call.
					if (OnSelectListener != null) {
						OnSelectListener.OnSelected(_Station, _Line);
					}
				}
			});
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Station getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
