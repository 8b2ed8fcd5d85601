/*
 * Shows lost-item notices in a list, one row each with title, category name, creation date and
 * zero, one or several pictures. The constructor turns the screen width into dip, works out how
 * many 70-dip picture columns fit, and builds an image loader over a memory cache and a file cache
 * on external storage. getView reuses each row's Holder and sets the row up from its notice's
 * image list: no images hides both picture areas, one image fills the single main picture, and
 * more images fill a grid with square cells.
 */
package com.midelia.czxapp.control.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midelia.czxapp.R;
import com.midelia.czxapp.Util.DisplayUtils;
import com.midelia.czxapp.control.File.AsyncNetImageLoader;
import com.midelia.czxapp.control.File.FileCache;
import com.midelia.czxapp.control.File.MemoryCache;
import com.midelia.czxapp.control.widget.CustomListView;
import com.midelia.czxapp.entities.lostfind.Lost;

import java.io.File;
import java.util.List;

/**寻物启示列表适配器*/
public class LostListViewAdapter extends BaseAdapter {
	/**上下文对象*/
	private Context context;
	/**数据集合*/
	private List<Lost> listData;
	/**屏幕宽度*/
	private int width = 0;
	/**列数*/
	private int count = 0;
	/**自定义ListView对象*/
	private CustomListView listView;
	/**布局填充器*/
	private LayoutInflater mInflater = null;
	/**异步图片获取类对象*/
	private AsyncNetImageLoader imageLoader = null;
	/**内存缓存对象*/
	private MemoryCache mcache;
	/**文件缓存对象*/
	private FileCache fcache;
	
	/**
	 * 构造函数 
	 * @param context 上下文
	 * @param width 屏幕宽度
	 * @param listData 数据列表
	 * @param listView ListView对象
	 */
	public LostListViewAdapter(Context context,int width,List<Lost> listData, CustomListView listView) {
		this.context = context;
		this.width = width;
		this.listData = listData;
		this.listView = listView;
		/**布局装载器对象*/
		mInflater = LayoutInflater.from(context);
		// From here width is held in dip, not pixels; getView uses this dip value to size the grid
		// cells.
		this.width=DisplayUtils.px2dip(context, width);
		// For example, 360 dip gives (360-20)/70 = 4 columns. The count is positive only when the
		// width is at least 90 dip, and getView divides by this column count.
		count=(this.width-20)/70;//每格尺寸为70dip
		mcache = new MemoryCache();
		File sdCard = Environment.getExternalStorageDirectory();
	    File f = new File(sdCard, "czx_cache");
	    // Cached image files go in the czx_cache folder on external storage, under the news_img
	    // name; the image loader below reads both caches.
	    fcache = new FileCache(context,f,"news_img");
		imageLoader = new AsyncNetImageLoader(context, mcache, fcache);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// 获得ViewHolder对象
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.lost_list_view, null);
			holder.ll_main_pic = (LinearLayout) convertView.findViewById(R.id.ll_main_pic);
			holder.ll_main_info = (LinearLayout) convertView.findViewById(R.id.ll_main_info);
			holder.gl_picture_box = (GridLayout) convertView.findViewById(R.id.gl_picture_box);
			holder.iv_main_pic = (ImageView) convertView.findViewById(R.id.iv_main_pic);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_typename = (TextView) convertView.findViewById(R.id.tv_typename);
			holder.tv_datetime = (TextView) convertView.findViewById(R.id.tv_datetime);
			// The column count is fixed once, when the row is inflated, so recycled rows keep the
			// same grid shape.
			holder.gl_picture_box.setColumnCount(count);
			// 为holder设置Tag
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (Holder) convertView.getTag();
		}
		// A recycled row still holds the previous notice's thumbnails, so the grid is cleared
		// before any images are added.
		holder.gl_picture_box.removeAllViews();
		// A null image list and an empty one are treated the same way: both picture areas are
		// hidden.
		if(listData.get(position).img==null){
			holder.ll_main_pic.setVisibility(View.GONE);
			holder.gl_picture_box.setVisibility(View.GONE);
		}else if (listData.get(position).img.size()==0) {
			holder.ll_main_pic.setVisibility(View.GONE);
			holder.gl_picture_box.setVisibility(View.GONE);
		}else if (listData.get(position).img.size()==1) {
			holder.ll_main_pic.setVisibility(View.VISIBLE);
			holder.gl_picture_box.setVisibility(View.GONE);
			// loadBitmap gets the target view and the full image address; a null result leaves the
			// nullpic placeholder in place of a bitmap.
			Bitmap bmpCache = imageLoader.loadBitmap(holder.iv_main_pic,"http://pic.example/"+listData.get(position).img.get(0));
			if (bmpCache == null) {
				holder.iv_main_pic.setImageResource(R.drawable.nullpic);
			}else {
				holder.iv_main_pic.setImageBitmap(bmpCache);
			}
		}else {
			holder.ll_main_pic.setVisibility(View.GONE);
			holder.gl_picture_box.setVisibility(View.VISIBLE);
			for (String imgurl : listData.get(position).img) {
				final GridLayout.LayoutParams params = new GridLayout.LayoutParams();
				// 设置图片的宽度
				params.width = DisplayUtils.dip2px(context,(width-20)/holder.gl_picture_box.getColumnCount()-10);
				// 设置图片的高度
				params.height = DisplayUtils.dip2px(context,(width-20)/holder.gl_picture_box.getColumnCount()-10);
				// 设置图片的边距
				params.leftMargin=10;
				params.bottomMargin=10;
				// Each image gets a new center-cropped view that shows the placeholder until a
				// bitmap is set.
				final ImageView _iv = new ImageView(context);
				_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				_iv.setImageResource(R.drawable.nullpic);
				holder.gl_picture_box.addView(_iv, params);
				Bitmap bmpCache = imageLoader.loadBitmap(_iv,"http://pic.example/"+imgurl);
				if (bmpCache == null){
					_iv.setImageResource(R.drawable.nullpic);
				}else{
					_iv.setImageBitmap(bmpCache);
				}
			}
		}
		holder.tv_title.setText(listData.get(position).obj_name);
		holder.tv_typename.setText(listData.get(position).cate_name);
		// Only the first 10 characters of createtime are shown, so the value must be at least 10
		// characters long or substring throws.
		holder.tv_datetime.setText(listData.get(position).createtime.substring(0, 10));
		return convertView;
	}
	
	/**
	 * Keeps the row's child views so that a recycled row skips the findViewById lookups.
	 */
	static class Holder {
		/**图片容器LinearLayout*/
		public LinearLayout ll_main_pic;
		/**内容简介容器LinearLayout*/
		public LinearLayout ll_main_info;
		/**内容图片*/
		public ImageView iv_main_pic;
		/**主题文本*/
		public TextView tv_title;
		/**内容小文本*/
		public TextView tv_typename;
		/**时间文本*/
		public TextView tv_datetime;
		/**内容多图动态Grid*/
		public GridLayout gl_picture_box;
	}
	@Override
	public int getCount() {
		return listData.size();
	}
	@Override
	public Lost getItem(int position) {
		return listData.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}
}
