/*
 * Lists taxi history orders, each row showing the waiting time, pickup address, destination and a
 * status label. The time text is cut to 16 characters. The status label comes from the order's
 * state code, and unknown codes leave the label blank. Rows are recycled through a Holder stored
 * in the view tag.
 */
package com.midelia.czxapp.control.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midelia.czxapp.R;
import com.midelia.czxapp.entities.taxi.OrderInfo;

import java.util.List;

/**出租车历史订单列表适配器*/
public class TaxiHisOrderListViewAdapter extends BaseAdapter {
	/**上下文对象*/
	private Context context;
	/**数据集合*/
	private List<OrderInfo> listData;
	/**布局填充器*/
	private LayoutInflater mInflater = null;
	/**构造函数 
	 * @param context 上下文
	 * @param listData 数据集合
	 */
	public TaxiHisOrderListViewAdapter(Context context, List<OrderInfo> listData) {
		this.context = context;
		this.listData = listData;
		/**布局装载器对象*/
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// 获得ViewHolder对象
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.taxi_his_order_list_view, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_startaddress = (TextView) convertView.findViewById(R.id.tv_startaddress);
			holder.tv_endaddress = (TextView) convertView.findViewById(R.id.tv_endaddress);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			// 为holder设置Tag
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (Holder) convertView.getTag();
		}
		String Time = listData.get(position).waitedCarTime;
		// Values longer than 16 characters keep only their first 16, so a 19-character value drops
		// its last 3; shorter values are shown whole.
		holder.tv_time.setText(Time.length()>16 ? Time.substring(0, 16) : Time);
		holder.tv_startaddress.setText(listData.get(position).gotonAddress);
		holder.tv_endaddress.setText(listData.get(position).destination);
		// Each state maps to a label: 0 is dispatching, 1 is dispatched, 2 is cancelled, 3 is no
		// driver took it, 4 and 5 are both completed. Any other value clears the text so a
		// recycled row keeps no old label.
		if(listData.get(position).state==0){
			holder.tv_state.setText("派单中");
		}else if (listData.get(position).state==1) {
			holder.tv_state.setText("已派单");
		}else if (listData.get(position).state==2) {
			holder.tv_state.setText("已取消");
		}else if (listData.get(position).state==3) {
			holder.tv_state.setText("无司机抢单");
		}else if (listData.get(position).state==4||listData.get(position).state==5) {
			holder.tv_state.setText("已完成");
		}else {
			holder.tv_state.setText("");
		}
		return convertView;
	}
	@Override
	public int getCount() {
		return listData.size();
	}
	@Override
	public OrderInfo getItem(int position) {
		return listData.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}
	
	/**
	 * Keeps the four text views of a row so that recycled rows skip findViewById.
	 */
	static class Holder {
		/**时间文本*/
		public TextView tv_time;
		/**起点文本*/
		public TextView tv_startaddress;
		/**终点文本*/
		public TextView tv_endaddress;
		/**状态文本*/
		public TextView tv_state;
	}
}
