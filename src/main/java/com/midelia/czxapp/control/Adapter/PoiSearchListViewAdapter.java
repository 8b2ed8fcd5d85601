/*
 * Lists place-search results, showing each item's title and snippet as address and city lines. An
 * icon beside them is picked by the item's PoiType: 1 shows the line icon and any other value
 * shows the address icon. Row views are recycled through a holder kept in the view tag.
 */
package com.midelia.czxapp.control.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midelia.czxapp.R;
import com.midelia.czxapp.control.widget.CustomPoiItem;

import java.util.List;

/**
 * POI搜索适配器
 */
public class PoiSearchListViewAdapter extends BaseAdapter {
	/**上下文对象*/
	private Context context;
	/**数据集合*/
	private List<CustomPoiItem> listData;
	/**布局填充器*/
	private LayoutInflater mInflater = null;
	/**
	 * 构造函数 
	 * @param context 上下文
	 * @param listData POI信息数据列表
	 */
	public PoiSearchListViewAdapter(Context context, List<CustomPoiItem> listData) {
		this.context = context;
		this.listData = listData;
		/**布局装载器对象*/
		mInflater = LayoutInflater.from(context);
	}
	static class EmployeeListViewHolder {
		/** 地点 */
		public TextView tv_poi_address;
		/** 城市 */
		public TextView tv_poi_city;
		/** 勾选标志 */
		public ImageView iv_select;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder keeps the address, city and icon views of a row that has already been
		// inflated.
		EmployeeListViewHolder holder;
		if (convertView == null) {
			// 获得ViewHolder对象
			holder = new EmployeeListViewHolder();
			convertView = mInflater.inflate(R.layout.poi_search_list_view, null);
			holder.tv_poi_address = (TextView) convertView.findViewById(R.id.tv_poi_address);
			holder.tv_poi_city = (TextView) convertView.findViewById(R.id.tv_poi_city);
			holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			// 为holder设置Tag
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (EmployeeListViewHolder) convertView.getTag();
		}
		holder.tv_poi_address.setText(listData.get(position).getTitle());
		holder.tv_poi_city.setText(listData.get(position).getSnippet());
		// Only PoiType 1 gets the line icon; every other value falls to the address icon.
		if (listData.get(position).PoiType==1) {
			holder.iv_select.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon_poi_line));
		}else {
			holder.iv_select.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon_poi_address));
		}
		return convertView;
	}
	@Override
	public int getCount() {
		return listData.size();
	}
	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
}
