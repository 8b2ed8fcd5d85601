/*
 * Shows image paths in a GridView and tracks which ones the user has picked. The picks live in two
 * static lists in KXUtil: selectPicPaths holds the chosen paths, and selectPicDrawables holds soft
 * references to their drawables. The constructor replaces both lists with new empty ones, so
 * creating an adapter drops any earlier selection. getView shows each thumbnail and a selected or
 * unselected mark from selectPicPaths. setSelect flips one item, updating the mark, the path list
 * and the drawable list together.
 */
package com.midelia.czxapp.control.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.midelia.czxapp.R;
import com.midelia.czxapp.Util.AsyncImageLoader;
import com.midelia.czxapp.Util.KXUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 列表适配器
 */
public class PicListViewAapter extends BaseAdapter {
	/**上下文对象*/
	private Context context=null;
	/**数据集合*/
	private List<String> listData=null;
	/**布局填充器*/
	private LayoutInflater mInflater = null;
	/**图片加载器*/
	private AsyncImageLoader asyncImageLoader=null;
	private boolean isRunning = false;
	/**GridView*/
	private  GridView gridView;
	
	/**
	 * 构造函数 
	 * @param context 上下文
	 * @param pathList 图片路径集合
	 */
	public PicListViewAapter(Context context,List<String> pathList,int width,GridView gridView) {
		this.context = context;
		this.listData = pathList;
		this.gridView = gridView;
		// 布局装载器对象
		mInflater = LayoutInflater.from(context);
		asyncImageLoader=new AsyncImageLoader(context,width,width);
		// Both shared selection lists are reset here, and other code reading KXUtil sees them
		// empty after this.
		KXUtil.selectPicDrawables=new ArrayList<SoftReference<Drawable>>();
		KXUtil.selectPicPaths=new ArrayList<String>();
	}
	
	static class Holder {
		/**图库图片*/
		public ImageView iv_pic;
		/**图片勾选标志*/
		public ImageView iv_select;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// convertView为空，则开始初始化各个控件
		if (convertView == null) {
			holder = new Holder();
			// 根据自定义的布局来装载View
			convertView = mInflater.inflate(R.layout.pic_select_view, null);
			// 初始化界面资源
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
			// 为控件设置属性
			convertView.setTag(holder);
		} else {
			// 获取到holder值
			holder = (Holder) convertView.getTag();
		}
		// The path is set as the image view's tag so the load callback can find the right view
		// with findViewWithTag. A recycled view carries its new path, so a late image for an old
		// path finds no view and is dropped.
		holder.iv_pic.setTag(listData.get(position));
		Drawable drawable = asyncImageLoader.loadDrawable(listData.get(position),new AsyncImageLoader.ImageCallback(){
			@Override
			public void imageLoaded(Drawable drawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					imageViewByTag.setImageDrawable(drawable);
				}
			}
			
		});
		// A drawable returned at once is shown directly; otherwise the placeholder stays until the
		// callback sets one.
		if (drawable!=null) {
			holder.iv_pic.setImageDrawable(drawable);
		}else {
			holder.iv_pic.setImageResource(R.drawable.nullpic);
		}
		// The mark is chosen from the shared path list, so it stays right after rows are recycled.
		if (KXUtil.selectPicPaths.contains(listData.get(position))) {
			holder.iv_select.setImageResource(R.drawable.selected);
		}else {
			holder.iv_select.setImageResource(R.drawable.unselected);
		}
		return convertView;
	}
	
	/**
	 * 用户点击选择时修改列表状态
	 * @param convertView
	 * @param position
	 */
	public void setSelect(View convertView,final int position) {
		ImageView iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
		// An already-selected path is removed from the path list, and its drawable is removed from
		// the drawable list, whether it comes back now or later through the callback.
		if (KXUtil.selectPicPaths.contains(getItem(position))) {
			iv_select.setImageResource(R.drawable.unselected);
			KXUtil.selectPicPaths.remove(getItem(position));
			Drawable drawable = asyncImageLoader.loadDrawable(listData.get(position),new AsyncImageLoader.ImageCallback(){
				@Override
				public void imageLoaded(Drawable drawable, String imageUrl) {
					removeSelectDrawable(drawable);
				}
				
			});
			if (drawable!=null) {
				removeSelectDrawable(drawable);
			}
			
		}else {
			iv_select.setImageResource(R.drawable.selected);
			// A new selection adds the path and a soft reference to its drawable, either now or
			// when the callback delivers it.
			KXUtil.selectPicPaths.add(getItem(position));
			Drawable drawable = asyncImageLoader.loadDrawable(listData.get(position),new AsyncImageLoader.ImageCallback(){
				@Override
				public void imageLoaded(Drawable drawable, String imageUrl) {
					KXUtil.selectPicDrawables.add(new SoftReference<Drawable>(drawable));
				}
				
			});
			if (drawable!=null) {
				KXUtil.selectPicDrawables.add(new SoftReference<Drawable>(drawable));
			}
		}
	}
	
	/**从已选图片集合中移除引用该图片的项*/
	private static void removeSelectDrawable(Drawable drawable) {
		for (Iterator<SoftReference<Drawable>> it = KXUtil.selectPicDrawables.iterator(); it.hasNext();) {
			// Matching is by object identity, and only the first match is removed. An entry whose
			// soft reference has been cleared returns null and never matches.
			if (it.next().get() == drawable) {
				it.remove();
				break;
			}
		}
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}
	@Override
	public String getItem(int position) {
		return listData.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
}
