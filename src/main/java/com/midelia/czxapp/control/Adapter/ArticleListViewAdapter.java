/*
 * Binds a list of articles to a list view, showing each article's title, type name and publish
 * time in a recycled row layout. The constructor also builds an image loader that combines a
 * memory cache with a file cache in the "news_img" area of a "czx_cache" folder on external
 * storage.
 */
package com.midelia.czxapp.control.Adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midelia.czxapp.R;
import com.midelia.czxapp.control.File.AsyncNetImageLoader;
import com.midelia.czxapp.control.File.FileCache;
import com.midelia.czxapp.control.File.MemoryCache;
import com.midelia.czxapp.control.widget.CustomListView;
import com.midelia.czxapp.entities.article.Article;

import java.io.File;
import java.util.List;

public class ArticleListViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater = null;
	private AsyncNetImageLoader imageLoader = null;
	private int width = 0;
	/**
	 * Kept by reference, so the caller's later changes appear once the adapter is notified.
	 */
	private List<Article> listData;
	private CustomListView listView;
	
	public ArticleListViewAdapter(Context context, int width, List<Article> listData, CustomListView listView) {
		this.context = context;
		this.width = width;
		this.listData = listData;
		this.listView = listView;
		mInflater = LayoutInflater.from(context);
		MemoryCache mcache = new MemoryCache();
		File sdCard = Environment.getExternalStorageDirectory();
		File cacheDir = new File(sdCard, "czx_cache");
		FileCache fcache = new FileCache(context, cacheDir, "news_img");
		this.imageLoader = new AsyncNetImageLoader(context, mcache, fcache);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A new row is inflated and its views are looked up once, then cached in a Holder set as
		// the tag; recycled rows reuse that Holder and skip findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.article_list_view, null);
			holder.ll_main_info = (LinearLayout)convertView.findViewById(R.id.ll_main_info);
			holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_typename = (TextView)convertView.findViewById(R.id.tv_typename);
			holder.tv_datetime = (TextView)convertView.findViewById(R.id.tv_datetime);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// All three texts are set on every call, because a recycled row still shows the values of
		// the row it last displayed.
		holder.tv_title.setText(listData.get(position).Title);
		holder.tv_typename.setText(listData.get(position).TypeName);
		holder.tv_datetime.setText(listData.get(position).PublishTime);
		
		return convertView;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Article getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}
	
	/**
	 * Caches a row's child views so each row is looked up only once.
	 */
	static class Holder {
		public LinearLayout ll_main_info;
		public TextView tv_title;
		public TextView tv_typename;
		public TextView tv_datetime;
	}
}
