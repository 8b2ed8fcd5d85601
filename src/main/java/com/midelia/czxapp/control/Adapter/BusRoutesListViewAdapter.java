/*
 * Fills one list row per BusPath with the names of the lines taken, in order, and a summary of
 * time, walking distance and cost. Rows are recycled through convertView, so both text fields are
 * set on each call.
 */
package com.midelia.czxapp.control.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.midelia.czxapp.R;

import java.util.List;

/**公交换乘方案列表适配器: lines taken, time, walking distance and fare of each route*/
public class BusRoutesListViewAdapter extends BaseAdapter {
	private List<BusPath> listData;
	private LayoutInflater mInflater = null;

	public BusRoutesListViewAdapter(Context context, List<BusPath> listData) {
		this.listData = listData;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bus_routes_list_view, null);
		}
		// Time is shown as (duration + 59) / 60, a division by 60 rounded up: 61 gives 2, and 120
		// gives 2.
		BusPath path = listData.get(position);
		StringBuilder lines = new StringBuilder();
		for (BusStep step : path.getSteps()) {
			for (RouteBusLineItem line : step.getBusLines()) {
				// The arrow goes before every line name except the first, giving e.g. A → B → C.
				lines.append(lines.length() > 0 ? " → " : "").append(line.getBusLineName());
			}
		}
		((TextView) convertView.findViewById(R.id.tv_lines)).setText(lines);
		((TextView) convertView.findViewById(R.id.tv_info)).setText(
				(path.getDuration() + 59) / 60 + "分钟 | 步行" + Math.round(path.getWalkDistance()) + "米 | " + path.getCost() + "元");
		return convertView;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public BusPath getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
