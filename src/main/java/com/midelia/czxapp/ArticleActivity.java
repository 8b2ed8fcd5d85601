/*
 * Shows articles in two swipeable tabs, bus news and general news, each backed by an
 * Article_List_Frame fragment in a ViewPager. onCreate wires up the views and tab listeners, shows
 * a wait dialog and calls getTypeData. The two frames are built, given listeners and handed to the
 * pager adapter only when the category request succeeds, so the pager is empty until then. The
 * general tab's category ids live in SynthesizeTypeIds and selectSynthesizeTypelists; the filter
 * menu opened by MenuShow replaces them and pushes them into the general frame. Whichever frame
 * listener reports first closes the shared waitdialog field and then sets it to null.
 */
package com.midelia.czxapp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.article.ArticleApi;
import com.midelia.czxapp.control.Adapter.ArticlePagerAdapter;
import com.midelia.czxapp.control.dialog.CommonDialogFactory;
import com.midelia.czxapp.control.dialog.ICommonDialog;
import com.midelia.czxapp.control.widget.AffairMenu;
import com.midelia.czxapp.control.widget.ArticleMenu;
import com.midelia.czxapp.control.widget.Article_List_Frame;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.article.ArticleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArticleActivity extends FragmentActivity{
	private ViewPager          vp_view                             ;
	private LinearLayout       ll_Left_Box,ll_Right_box            ;
	private TextView           tv_bus, tv_synthesize               ;
	private Context            context                             ;
	/**
	 * Pager pages in order: index 0 is the bus frame and index 1 the general frame; the tab
	 * handlers and onPageSelected rely on this order.
	 */
	private List<Fragment>     mViewList = new ArrayList<Fragment>();
	/**
	 * Screen width in pixels, read in onCreate and later passed to both frames when they are built
	 * inside the category callback.
	 */
	private int                width                            = 0;
	private int                Total                            = 0;//总数量
	private int                Page                             = 1;//页码
	private int                Rows                             = 10;//每页显示数量
    private int                Type                             = 0;//0 公交 1综合
    private Article_List_Frame _Bus_Article_List_Frame             ;
    private Article_List_Frame _Synthesize_Article_List_Frame      ;
    private ArticlePagerAdapter _ArticlePagerAdapter                   ;
    private ICommonDialog      waitdialog                          ;
    private View view;
    /**
     * Every non-bus category returned by the server, which is the full set the filter menu offers.
     */
    private List<ArticleType> SynthesizeTypelists=new ArrayList<ArticleType>();//综合资讯分类列表
    private AffairMenu _AffairMenu;
    /**
     * Categories currently ticked; it starts as all of SynthesizeTypelists and is replaced by the
     * menu's selection.
     */
    private List<ArticleType> selectSynthesizeTypelists=new ArrayList<ArticleType>();//综合资讯分类列表(选中要筛选的)
    /**
     * Ids actually sent to the general frame, derived from the selected list or from the full
     * category list.
     */
    private String[] SynthesizeTypeIds;
    /**
     * Single-element id list for the bus frame; the same id is filtered out of the general
     * categories in getTypeData.
     */
    private String[] BusTypeIds;
    private FragmentManager fm;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 列表页由本页按分类新建，不由系统恢复（它们没有无参构造）
		super.onCreate(null);
		setContentView(R.layout.activity_article);
		//获取视图并赋值
		context       = this            ;
		vp_view       = (ViewPager)findViewById(R.id.vp_view);
		ll_Left_Box   = (LinearLayout)findViewById(R.id.ll_Left_Box);
		ll_Right_box   = (LinearLayout)findViewById(R.id.ll_Right_box);
		tv_bus        = (TextView)findViewById(R.id.tv_bus)          ;
		tv_synthesize = (TextView)findViewById(R.id.tv_synthesize)   ;
		ll_Right_box.setVisibility(View.INVISIBLE);
		//获取窗口大小
		WindowManager manager = this.getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
		//获取FragmentManager
		fm = this.getSupportFragmentManager();
		//公交资讯分类ID
	      BusTypeIds=new String[1];
	      BusTypeIds[0]="C329C4EE-445C-449B-ADE0-810954AD921B";
		//显示加载视图
	      waitdialog=CommonDialogFactory.createDialogByType(context, 301);
	      waitdialog.setTitleText("查询中,请稍后...");
	      waitdialog.setCanceledOnTouchOutside(false);
	      waitdialog.show();
	    //获取分类
	      getTypeData();  
		// Root content view, used as the anchor for the filter popup in MenuShow.
		view=this.findViewById(android.R.id.content);
	      
	    //标签点击切换
		tv_bus.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The selected tab gets orange text and the bottom-line drawable, while the other
				// reverts to white on blue; the filter button only shows on the general tab.
				tv_bus.setTextColor(Color.parseColor("#ffac4a"));
				tv_bus.setBackground(ContextCompat.getDrawable(context,R.drawable.orangebottom));//设置底部线条
				tv_synthesize.setTextColor(Color.parseColor("#ffffff"));
				tv_synthesize.setBackgroundColor(Color.parseColor("#467df7"));
				ll_Right_box.setVisibility(View.INVISIBLE);
				vp_view.setCurrentItem(0,true);//切换到公交资讯
			}});
		tv_synthesize.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				tv_synthesize.setTextColor(Color.parseColor("#ffac4a"));
				tv_synthesize.setBackground(ContextCompat.getDrawable(context,R.drawable.orangebottom));//设置底部线条
				tv_bus.setTextColor(Color.parseColor("#ffffff"));
				tv_bus.setBackgroundColor(Color.parseColor("#467df7"));
				ll_Right_box.setVisibility(View.VISIBLE);
				vp_view.setCurrentItem(1,true);//切换到综合资讯
			}});
		//右上角按钮功能
		ll_Right_box.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MenuShow();
			}});
		//返回
		ll_Left_Box.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		//viewpager滚动事件
		vp_view.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {}
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			// Mirrors the tab click styling so that swiping and tapping leave the header in the
			// same state; a page change made by setCurrentItem from a click also lands here.
			public void onPageSelected(int index) {
				if(index==0){
					tv_bus.setTextColor(Color.parseColor("#ffac4a"));
					tv_bus.setBackground(ContextCompat.getDrawable(context,R.drawable.orangebottom));//设置底部线条
					tv_synthesize.setTextColor(Color.parseColor("#ffffff"));
					tv_synthesize.setBackgroundColor(Color.parseColor("#467df7"));
					ll_Right_box.setVisibility(View.INVISIBLE);
				}
				if(index==1){
					tv_synthesize.setTextColor(Color.parseColor("#ffac4a"));
					tv_synthesize.setBackground(ContextCompat.getDrawable(context,R.drawable.orangebottom));//设置底部线条
					tv_bus.setTextColor(Color.parseColor("#ffffff"));
					tv_bus.setBackgroundColor(Color.parseColor("#467df7"));
					ll_Right_box.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * Opens the category filter for the general tab; on selection it rebuilds SynthesizeTypeIds
	 * and hands them to the general frame.
	 */
	private void MenuShow(){
		if(_Synthesize_Article_List_Frame==null)return;//分类未加载成功，无可筛选
		WindowManager manager = this.getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels     ;
        int height = outMetrics.heightPixels;
        
		final ArticleMenu _ArticleMenu=new ArticleMenu(view, context, width,selectSynthesizeTypelists,SynthesizeTypelists);
		_ArticleMenu.setOnSelectListener(new ArticleMenu.OnSelectListener(){
			public void OnSelected(List<ArticleType> selectItem) {
				//显示加载
			    waitdialog=CommonDialogFactory.createDialogByType(context, 301);
			    waitdialog.setTitleText("查询中,请稍后...");
			    waitdialog.setCanceledOnTouchOutside(false);
			    waitdialog.show();
				// The menu's list becomes the selection, so the next menu opens with these items
				// ticked.
				selectSynthesizeTypelists=selectItem;
				int i=-1;
				// Ids are copied in selection order, for example three ticked categories give a
				// three-element array.
				SynthesizeTypeIds=new String[selectSynthesizeTypelists.size()];
				for(ArticleType item:selectSynthesizeTypelists){
					i++;
					SynthesizeTypeIds[i]=item.Id;
				}
				
				// With nothing ticked, a single placeholder id "1" is sent instead of an empty
				// array.
				if(SynthesizeTypeIds.length==0){
					SynthesizeTypeIds=new String[1];
					SynthesizeTypeIds[0]="1";
				}
				// The wait dialog shown above is closed by the general frame's listeners
				// registered in getTypeData.
				_Synthesize_Article_List_Frame.SetTypeIds(SynthesizeTypeIds);

				Log.v("SynthesizeTypelists",String.valueOf(SynthesizeTypelists.size()));
			}});
		_ArticleMenu.show();
	}
	 /// <summary>
   /// 获取分类列表
   /// </summary>
   private void getTypeData(){
		// Fetches all categories with an empty argument; on success it builds both frames and the
		// adapter, and on error it only shows the message.
		ArticleApi _ArticleApi=new ArticleApi();
		_ArticleApi.getArticleTypeList("", new KXListener.OnListener(){
			public void OnSuccess(Object obj) {
				@SuppressWarnings("unchecked")
				BaseResponse<List<ArticleType>> _BaseResponse=(BaseResponse<List<ArticleType>>)obj;
				// Each non-bus category is added to both the full list and the selection, so all
				// of them start ticked.
				SynthesizeTypelists=new ArrayList<ArticleType>();
				// Sized for every returned category, then trimmed after the loop.
				SynthesizeTypeIds=new String[_BaseResponse.value.size()];//分类ID并保存
				int i=-1;
				for(ArticleType item:_BaseResponse.value){
					//排除公交分类
					if(!item.Id.equals("C329C4EE-445C-449B-ADE0-810954AD921B")){
						i++;
						SynthesizeTypelists.add(item);
						selectSynthesizeTypelists.add(item);
						SynthesizeTypeIds[i]=item.Id;
					}
				}
				// i is the last filled index, so i+1 is the count kept: five categories with one
				// bus entry leave i at 3 and an array of 4; with no categories i stays -1 and the
				// array is empty.
				SynthesizeTypeIds=Arrays.copyOf(SynthesizeTypeIds,i+1);//去掉排除公交分类后的空位
	    		
				// The frames are created only here, which is why MenuShow returns early until this
				// has run.
				_Bus_Article_List_Frame=new Article_List_Frame(context,width,"",BusTypeIds);//公交分类
				_Synthesize_Article_List_Frame=new Article_List_Frame(context,width,"",SynthesizeTypeIds);//综合分类
	    		
	    		//设置数据改变监听事件
	    	      _Bus_Article_List_Frame.SetOnListener(new KXListener.OnListener(){
					public void OnSuccess(Object obj) {
						if(waitdialog!=null){
				    		waitdialog.dismiss();
				    		waitdialog=null;
				    	}
					}
					// Errors close the wait dialog and show the message in a dialog the user
					// closes with its button or by touching outside.
					public void OnError(String string) {
						if(waitdialog!=null){
							waitdialog.dismiss();
							waitdialog=null;
						}
						final ICommonDialog dialog=CommonDialogFactory.createDialogByType(context,101);
						dialog.setTitleText("操作提示");
						dialog.setContentText(string);
						dialog.setOkBtn("确定", new View.OnClickListener(){
							public void onClick(View v) {
								dialog.dismiss();
							}});
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}	    	
	    	      });
	    	      _Synthesize_Article_List_Frame.SetOnListener(new KXListener.OnListener(){
					public void OnSuccess(Object obj) {
						if(waitdialog!=null){
				    		waitdialog.dismiss();
				    		waitdialog=null;
				    	}
					}
						
					public void OnError(String string) {
						if(waitdialog!=null){
							waitdialog.dismiss();
							waitdialog=null;
						}
						final ICommonDialog dialog=CommonDialogFactory.createDialogByType(context,101);
						dialog.setTitleText("操作提示");
						dialog.setContentText(string);
						dialog.setOkBtn("确定", new View.OnClickListener(){
						public void onClick(View v) {
								dialog.dismiss();
						}});
						dialog.setCanceledOnTouchOutside(true);
					dialog.show();
					}	    	
	    	      });
	    	      //加入集合
	    	      mViewList.add(_Bus_Article_List_Frame);
	    	      mViewList.add(_Synthesize_Article_List_Frame);
	    	      // The adapter receives the frames in list order, bus first, matching the tab
	    	      // indices.
	    	      _ArticlePagerAdapter = new ArticlePagerAdapter(fm, mViewList);
	    	      vp_view.setAdapter(_ArticlePagerAdapter);
			}
			@Override
			public void OnError(String string) {
				// When the category load fails, no frames or adapter are created, so the pager
				// stays empty and the filter button does nothing.
				waitdialog.dismiss();
				waitdialog=null;
				final ICommonDialog dialog=CommonDialogFactory.createDialogByType(context,101);
				dialog.setTitleText("操作提示");
				dialog.setContentText(string);
				dialog.setOkBtn("确定", new View.OnClickListener(){
				@Override
					public void onClick(View v) {
							dialog.dismiss();
					}});
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}});
   }
}
