/*
 * Shows a full-screen bottom dialog for picking a place or, in bus-line mode, a bus line, and
 * passes the pick to an OnSelectListener. The caller sets title, tip and mode, then calls show(),
 * which runs createView: it inflates the layout, loads past picks and saved home and work
 * addresses from the SQLite file czxapp.db, and wires every handler. Each text change stores the
 * text in keyWord and starts async lookups (SearchBusLine, then serachPoi), whose callbacks
 * compare against keyWord to drop stale answers. Picking a search result records it in history.
 */
package com.midelia.czxapp.control.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.midelia.czxapp.R;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.bus.LineApi;
import com.midelia.czxapp.control.Adapter.PoiSearchListViewAdapter;
import com.midelia.czxapp.control.dialog.CommonDialogFactory;
import com.midelia.czxapp.control.dialog.ICommonDialog;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.bus.Line;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PoiSearchView {
	private Context context = null;
	private View view = null;
	private AlertDialog dlg = null;
	private ImageView iv_clear = null;
	private ImageView iv_poi_clear = null;
	private EditText txt_search = null;
	private CustomListView poi_list_view = null;
	private CustomListView his_poi_list_view = null;
	private PoiSearchListViewAdapter poi_adapter = null;
	private PoiSearchListViewAdapter his_adapter = null;
	private String title = "";
	private String tip = "";
	/**
	 * Latest text of txt_search, written on every change before a lookup starts. Async callbacks
	 * compare their own keyword with it: if the field holds "ab" when the reply for "a" arrives,
	 * "ab" does not equal "a" and the reply is dropped.
	 */
	private String keyWord ="";
	/**
	 * Filled from poiadrress rows of Type 1 (home) and Type 2 (work); null means nothing is saved
	 * yet, so a tap on the box opens a nested picker instead of returning a result.
	 */
	private CustomPoiItem homePoiItem ;
	private CustomPoiItem workPoiItem;
	private TextView tv_home_Address ;
	private TextView tv_work_Address ;
	/**
	 * Read in createView and on each search, so it must be set before show(): it chooses the
	 * history filter and whether bus lines are looked up before places.
	 */
	private boolean isSearchBusLine = false;
	
	private LinearLayout ll_search_result ;
	private LinearLayout ll_his_result ;
	private LinearLayout ll_home_work_box;
	private LinearLayout ll_home_box;
	private LinearLayout ll_work_box;
	
	/**
	 * The dialog is only created here; nothing is shown until createView calls dlg.show().
	 */
	public PoiSearchView(View view, Context context) {
		this.view = view;
		this.context = context;
        dlg = new AlertDialog.Builder(context).create();
	}
	
	/**
	 * May stay null; every selection path checks it before calling, and the dialog is dismissed
	 * either way.
	 */
	private OnSelectListener OnSelectListener =null;
	private ICommonDialog dialog ;
	public interface OnSelectListener{
		void OnSelected(final CustomPoiItem _ListEntity);
	}
	public void setOnSelectListener(OnSelectListener OnSelectListener){
		this.OnSelectListener=OnSelectListener;
	}
	
	/**
	 * The title becomes the initial text of the search field, so a non-empty title starts a search
	 * as soon as the view is built.
	 */
	public void setTitle(String title){
		this.title = title;
	}
	
	public void setTip(String tip){
		this.tip = tip;
	}
	public void setisSearchBusLine(boolean isSearchBusLine){
		this.isSearchBusLine = isSearchBusLine;
	}
	
	/**
	 * Builds and shows the dialog, then loads history and home/work rows and wires the handlers.
	 * It is called again by each show(), which re-inflates the layout and reopens the database.
	 */
	public void createView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View mInflate = inflater.inflate(R.layout.poi_search, null);
        LinearLayout ll_cancel = (LinearLayout)mInflate.findViewById(R.id.ll_cancel);
        txt_search = (EditText)mInflate.findViewById(R.id.txt_search);
        poi_list_view = (CustomListView)mInflate.findViewById(R.id.poi_list_view);
        his_poi_list_view = (CustomListView)mInflate.findViewById(R.id.his_poi_list_view);
        poi_list_view.setEnables(false, false);
        his_poi_list_view.setEnables(false, false);
        iv_clear = (ImageView)mInflate.findViewById(R.id.iv_clear);
        iv_poi_clear = (ImageView)mInflate.findViewById(R.id.iv_poi_clear);
        // The clear-history icon stays hidden unless at least one history row is loaded below.
        iv_poi_clear.setVisibility(View.INVISIBLE);
        
        tv_home_Address = (TextView)mInflate.findViewById(R.id.tv_home_Address);
        tv_work_Address = (TextView)mInflate.findViewById(R.id.tv_work_Address);
        
        ll_search_result = (LinearLayout)mInflate.findViewById(R.id.ll_search_result);
        ll_his_result = (LinearLayout)mInflate.findViewById(R.id.ll_his_result);
        
        ll_home_work_box = (LinearLayout)mInflate.findViewById(R.id.ll_home_work_box);
        ll_home_box = (LinearLayout)mInflate.findViewById(R.id.ll_home_box);
        ll_work_box = (LinearLayout)mInflate.findViewById(R.id.ll_work_box);
        
        
        
        dlg.show();
        Window localWindow = dlg.getWindow();
        localWindow.setGravity(Gravity.BOTTOM);
        localWindow.setWindowAnimations(R.style.dialog_bottom_to_top_style);
        localWindow.setContentView(mInflate);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window take input-method focus, so the
        // keyboard can open for txt_search.
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        
        
        localWindow.setGravity(Gravity.BOTTOM);
        // Full-size window with a transparent background, so only the inflated layout is visible.
        localWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        localWindow.setBackgroundDrawableResource(android.R.color.transparent);
        
        // =======获取历史记录===================
        List<CustomPoiItem> listData = new ArrayList<CustomPoiItem>();
        // Every database use in this class opens czxapp.db, creates its table if missing and
        // closes it again, so no connection is held between calls.
        SQLiteDatabase db = context.openOrCreateDatabase("czxapp.db",Context.MODE_PRIVATE, null);

        	// Titles in this table are stored URL-encoded in UTF-8 (see the insert on item click)
        	// and decoded on read.
        	db.execSQL("create table if not exists poiserach (Id  VARCHAR,Title  VARCHAR,Snippet VARCHAR,PoiType INT,Latitude DOUBLE,Longitude DOUBLE,LineType INT,inserTime DATETIME)");
        	Cursor c = db.rawQuery("SELECT * FROM poiserach order by inserTime desc " , null);
        	// History is shown first; the text watcher swaps to search results once the field is
        	// non-empty.
        	ll_his_result.setVisibility(View.VISIBLE);
            ll_search_result.setVisibility(View.GONE);
        	while (c.moveToNext()) { 
        		try{
        		double Latitude = c.getDouble(c.getColumnIndex("Latitude"));
        		double Longitude = c.getDouble(c.getColumnIndex("Longitude"));
        		int PoiType = c.getInt(c.getColumnIndex("PoiType"));
        		int LineType = c.getInt(c.getColumnIndex("LineType"));
        		// Bus-line mode keeps every history row; otherwise only rows with LineType 0 are
        		// kept. Rows with PoiType 0 are places and get coordinates, others get a null
        		// point.
        		if(isSearchBusLine){
        			LatLonPoint point=null;
    				if(PoiType ==0){
	        				point = new LatLonPoint(Latitude,Longitude);
	        		}
        			// The Id column feeds both the item id and LineId.
        			CustomPoiItem _PoiItem = new CustomPoiItem(c.getString(c.getColumnIndex("Id")),point,  URLDecoder.decode(c.getString(c.getColumnIndex("Title")),"UTF-8"),c.getString(c.getColumnIndex("Snippet")));
        			_PoiItem.PoiType =PoiType;
        			_PoiItem.LineId =c.getString(c.getColumnIndex("Id"));
        			_PoiItem.LineType =LineType;
        			
        			listData.add(_PoiItem);
        		}else{
        			
        			if(LineType == 0){
	        			LatLonPoint point=null;
	    				if(PoiType ==0){
	    						point = new LatLonPoint(Latitude,Longitude);
	    				}
	    				CustomPoiItem _PoiItem = new CustomPoiItem(c.getString(c.getColumnIndex("Id")),point,  URLDecoder.decode(c.getString(c.getColumnIndex("Title")),"UTF-8"),c.getString(c.getColumnIndex("Snippet")));
	        			_PoiItem.PoiType =PoiType;
	        			_PoiItem.LineId =c.getString(c.getColumnIndex("Id"));
	        			_PoiItem.LineType =LineType;
	        			listData.add(_PoiItem);
        			}	
        		}
        		}catch(Exception ex){}
        	}
        	c.close();
        	// Holds the saved home (Type 1) and work (Type 2) addresses, whose titles are stored
        	// as plain text.
        	db.execSQL("create table if not exists poiadrress (Id  VARCHAR,Title  VARCHAR,Snippet VARCHAR,Type  INT,Latitude DOUBLE,Longitude DOUBLE,inserTime DATETIME)");
        	c = db.rawQuery("SELECT * FROM poiadrress order by inserTime desc " , null);
        	while (c.moveToNext()) {
        		int Type = c.getInt(c.getColumnIndex("Type"));
        		double Latitude = c.getDouble(c.getColumnIndex("Latitude"));
        		double Longitude = c.getDouble(c.getColumnIndex("Longitude"));
                LatLonPoint point = new LatLonPoint(Latitude,Longitude);
                // Each matching row overwrites the previous item, so for each Type the last row
                // returned in this order is the one kept.
                if(Type==1){
                	   	homePoiItem = new CustomPoiItem(c.getString(c.getColumnIndex("Id")), point, c.getString(c.getColumnIndex("Title")), c.getString(c.getColumnIndex("Snippet")));
                	   	tv_home_Address.setText(homePoiItem.getTitle());
                }
                if(Type==2){
         			workPoiItem = new CustomPoiItem(c.getString(c.getColumnIndex("Id")), point, c.getString(c.getColumnIndex("Title")), c.getString(c.getColumnIndex("Snippet")));       
         			tv_work_Address.setText(workPoiItem.getTitle());
                }
        	}
        	
        	c.close();
        db.close();
        // With no history the adapter is left unset and the list stays empty.
        if(listData.size()>0){
        	iv_poi_clear.setVisibility(View.VISIBLE);
        	his_adapter = new PoiSearchListViewAdapter(context, listData);
        	his_poi_list_view.setAdapter(his_adapter);
        }
                
        // Closes without calling the listener.
        ll_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        
        // Asks for confirmation, then empties poiserach only; home and work rows in poiadrress are
        // kept.
        iv_poi_clear.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                
            	dialog = CommonDialogFactory.createDialogByType(context, 1);
        		dialog.setTitleText("确定清除历史？");
        		dialog.setCancelBtn("取消",new View.OnClickListener() {
        			
        			public void onClick(View v) {      			
        				
        			}
        		});
        		dialog.setOkBtn("确定",new View.OnClickListener() {
        			public void onClick(View v) {
        				dialog.dismiss();
        				SQLiteDatabase db = context.openOrCreateDatabase("czxapp.db",Context.MODE_PRIVATE, null); 
                		db.execSQL("create table if not exists poiserach (Id  VARCHAR,Title  VARCHAR,Snippet VARCHAR,PoiType INT,Latitude DOUBLE,Longitude DOUBLE,LineType INT,inserTime DATETIME)");
                		db.execSQL("delete from poiserach ");
                		db.close();
                		// A new adapter over an empty list replaces the old one so the list
                		// redraws empty.
                		List<CustomPoiItem> listData = new ArrayList<CustomPoiItem>();
        				his_adapter = new PoiSearchListViewAdapter(context, listData);
        				his_poi_list_view.setAdapter(his_adapter);
        				iv_poi_clear.setVisibility(View.INVISIBLE);
        				
        				// The dialog field is reused for the result notice; the confirm dialog was
        				// already dismissed above.
        				dialog = CommonDialogFactory.createDialogByType(context, 101);
        				dialog.setOkBtn("确定",new View.OnClickListener() {        			
    	        			public void onClick(View v) {     
    	        				dialog.dismiss();
    	        			}
    	        		});
	        			dialog.setTitleText("操作提示");
	        			String info="清除成功";
	        			dialog.setContentText(info);
    	        		dialog.setCanceledOnTouchOutside(true);
    	        		dialog.show();
        				
        			}
        		});
        		
        		dialog.setCanceledOnTouchOutside(true);
        		dialog.show();
            }
            
        });
        
        ll_home_box.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
            	
            	// With no saved home, a nested picker opens with the home/work boxes hidden. Its
            	// pick updates the label, fills homePoiItem and saves a Type 1 row with an empty
            	// Id, while this dialog stays open.
            	if(homePoiItem == null){
            		PoiSearchView _PoiSearchView = new PoiSearchView(PoiSearchView.this.view,PoiSearchView.this.context);
    				_PoiSearchView.setTitle("");
    				_PoiSearchView.setTip("输入家的地址");
    				_PoiSearchView.show(false);
    				// Registering after show(false) still works because a pick only arrives on a
    				// later user tap.
    				_PoiSearchView.setOnSelectListener(new PoiSearchView.OnSelectListener(){
  					    	@Override
  					     	public void OnSelected(final CustomPoiItem _ListEntity) {
							tv_home_Address.setText(_ListEntity.getTitle());
  					    	homePoiItem = _ListEntity;
  					      	SQLiteDatabase db = context.openOrCreateDatabase("czxapp.db",Context.MODE_PRIVATE, null); 
                            db.execSQL("create table if not exists poiadrress (Id  VARCHAR,Title  VARCHAR,Snippet VARCHAR,Type  INT,Latitude DOUBLE,Longitude DOUBLE,inserTime DATETIME)");
                            db.execSQL("INSERT INTO poiadrress VALUES (?, ?, ?, ?, ? , ? , ? )", new Object[]{"",_ListEntity.getTitle(), _ListEntity.getSnippet(), 1,  _ListEntity.getLatLonPoint().getLatitude(), _ListEntity.getLatLonPoint().getLongitude(),new Date()});
                            db.close();
  						 }
           		    });
            		
            	}else{
            		// A saved home is handed to the caller directly and the dialog closes.
            		if(OnSelectListener!=null){
       				   OnSelectListener.OnSelected(homePoiItem);  
              		}
            		dlg.dismiss();
            	}
            }
        });
        
        ll_work_box.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
            	
            	// Same flow as the home box, saving a Type 2 row.
            	if(workPoiItem == null){
            		PoiSearchView _PoiSearchView = new PoiSearchView(PoiSearchView.this.view,PoiSearchView.this.context);
    				_PoiSearchView.setTitle("");
    				_PoiSearchView.setTip("输入公司的地址");
    				_PoiSearchView.show(false);
    				_PoiSearchView.setOnSelectListener(new PoiSearchView.OnSelectListener(){
    					@Override
    					public void OnSelected(final CustomPoiItem _ListEntity) {
    						tv_work_Address.setText(_ListEntity.getTitle());
    						workPoiItem = _ListEntity;
    						SQLiteDatabase db = context.openOrCreateDatabase("czxapp.db",Context.MODE_PRIVATE, null); 
	          				db.execSQL("create table if not exists poiadrress (Id  VARCHAR,Title  VARCHAR,Snippet VARCHAR,Type  INT,Latitude DOUBLE,Longitude DOUBLE,inserTime DATETIME)");
                            db.execSQL("INSERT INTO poiadrress VALUES (?, ?, ?, ?, ? , ? , ? )", new Object[]{"", _ListEntity.getTitle(), _ListEntity.getSnippet(), 2,  _ListEntity.getLatLonPoint().getLatitude(), _ListEntity.getLatLonPoint().getLongitude(),new Date()});
                            db.close();
    				    }
        		    });
            		
            	}else{
            		if(OnSelectListener!=null){
       				   OnSelectListener.OnSelected(workPoiItem);  
              		}
            		dlg.dismiss();
            	}
            }
        });
        
       txt_search.addTextChangedListener(new TextWatcher(){
    	        public void beforeTextChanged(CharSequence s, int start,
    	                    int count, int after) {    	     
    	        }
    	     
    	        public void onTextChanged(CharSequence s, int start, int before,
    	                    int count) {    	       
    	        	// keyWord is updated before the lookup starts, so any reply still pending for
    	        	// older text is dropped by its callback.
    	        	String KeyWord = txt_search.getText().toString();
    	        	keyWord = KeyWord;
    	        	if(KeyWord.length()>0){
    	        		ll_his_result.setVisibility(View.GONE);
    	        		ll_search_result.setVisibility(View.VISIBLE);
    	        		iv_clear.setVisibility(View.VISIBLE);
    	        	}else{
    	        		ll_his_result.setVisibility(View.VISIBLE);
    	        		ll_search_result.setVisibility(View.GONE);
    	        		iv_clear.setVisibility(View.INVISIBLE);
    	        	}
    	        	
    	        	// A fresh list per change keeps results of concurrent lookups apart.
    	        	List<CustomPoiItem> listData = new ArrayList<CustomPoiItem>();
    	        	if(isSearchBusLine){
    	        		// In bus-line mode lines are fetched first and places are appended after
    	        		// them by the chained serachPoi.
    	        		SearchBusLine(KeyWord);
    	        	}else{
    	        		serachPoi(listData, KeyWord);
    	        	}
    	        }
    	     
    	        public void afterTextChanged(Editable s) {
    	     
    	        }
    	       });
       txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
       	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
       		// Only the search key acts: it repeats the lookup for the current text (keyWord was
       		// already set by the watcher) and hides the keyboard. Returning false leaves the event
       		// to default handling.
       		if(actionId == EditorInfo.IME_ACTION_SEARCH){  
       			String KeyWord = txt_search.getText().toString(); 
       			if(KeyWord.length()>0){
        	  		ll_his_result.setVisibility(View.GONE);
        	  		ll_search_result.setVisibility(View.VISIBLE);
        	  		iv_clear.setVisibility(View.VISIBLE);
    	        }else{
    	        		ll_his_result.setVisibility(View.VISIBLE);
    	        		ll_search_result.setVisibility(View.GONE);
    	        		iv_clear.setVisibility(View.INVISIBLE);
    	        }
       			List<CustomPoiItem> listData = new ArrayList<CustomPoiItem>();
       			if(isSearchBusLine){
       				SearchBusLine(KeyWord); 
       			}else{
       				serachPoi(listData, KeyWord);
       			}
       			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
                imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
           	}
           	return false;
           }
       });
       iv_clear.setOnClickListener(new View.OnClickListener() {

           public void onClick(View view) {
               
        	   // Emptying the field makes the watcher show history again.
        	   txt_search.setText("");
           }
       });
       poi_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

           public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
        	    try{
        	        CustomPoiItem item = (CustomPoiItem) poi_adapter.getItem(index);
        	    	SQLiteDatabase db = context.openOrCreateDatabase("czxapp.db",Context.MODE_PRIVATE, null); 
        		 	db.execSQL("create table if not exists poiserach (Id  VARCHAR,Title  VARCHAR,Snippet VARCHAR,PoiType INT,Latitude DOUBLE,Longitude DOUBLE,LineType INT,inserTime DATETIME)"); 
        		 	double Latitude = 0,Longitude=0;
        		 	if(item.getLatLonPoint() !=null){
        		 	    Latitude = item.getLatLonPoint().getLatitude();
        		 	    Longitude =item.getLatLonPoint().getLongitude();
        		 	}
            		// Encoded so the stored title matches what the history loader decodes.
            		String Title = URLEncoder.encode(item.getTitle(),"UTF-8");
            		// Removes any row with the same encoded title first, so picking a place again
            		// moves it to the top of history instead of adding a duplicate.
            		db.execSQL(" delete from poiserach where Title='"+Title+"'");
                	// SQLite fills inserTime with local time; items without a point, such as bus
                	// lines, are stored with 0,0 coordinates.
                	db.execSQL("INSERT INTO poiserach VALUES (?, ?, ?, ?, ? , ? , ? ,datetime('now','localtime'))", new Object[]{item.LineId,Title,item.getSnippet(), item.PoiType,  Latitude, Longitude, item.LineType});
            		db.close();
            		if(OnSelectListener!=null){
        				OnSelectListener.OnSelected(item);  
        		    } 
        	    }catch(Exception ex){}
               dlg.dismiss();
           }

       }); 
       // A history pick writes nothing to the database, so its stored time and position stay as
       // they were.
       his_poi_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
        	   
               CustomPoiItem item = (CustomPoiItem) his_adapter.getItem(index);
               if(OnSelectListener!=null){
   				 OnSelectListener.OnSelected(item);  
   		       }
               dlg.dismiss();
           }

       }); 
       // setText runs the text watcher, so a non-empty title searches at once; the cursor is
       // placed after it.
       txt_search.setHint(tip);
       txt_search.setText(title);
       txt_search.setSelection(title.length());
       
   }
	
	/**
	 * Asks LineApi for lines matching the keyword, then chains to serachPoi so places follow the
	 * lines in one list.
	 */
	private void SearchBusLine(final String KeyWord) {
		LineApi _LineApi = new LineApi();
		_LineApi.GetLine("", 0,KeyWord ,new KXListener.OnListener() {
			public void OnSuccess(Object obj) {
				BaseResponse<List<Line>> _BaseResponse = (BaseResponse<List<Line>>) obj;
				List<CustomPoiItem> listData = new ArrayList<CustomPoiItem>();
				// A reply for text that is no longer in the field is dropped without searching
				// places.
				if(keyWord.equals(KeyWord)){
					for(Line line :_BaseResponse.value){
						// Lines carry no point; the snippet is "start - end" and PoiType 1 marks
						// the item as a line, so history reloads it with a null point.
						CustomPoiItem item = new CustomPoiItem(line.Line_Id,null,line.Line_Name,line.Start_Station_Name + " - "+ line.End_Station_Name);
						item.LineType = line.Line_Type;
						item.PoiType = 1;
						item.LineId = line.Line_Id;
						listData.add(item);
					}
					serachPoi(listData, KeyWord);
				}
			}

			// On error the place search still runs with an empty list; serachPoi makes its own
			// check against keyWord.
			public void OnError(String message) {
				List<CustomPoiItem> listData = new ArrayList<CustomPoiItem>();
				serachPoi(listData, KeyWord);
			}
		});
		
	}
	
	 /**
	  * listData may already hold bus lines, and places are appended to it. The query uses an empty
	  * category and the fixed string "0519" as its third argument.
	  */
	 public void serachPoi(final List<CustomPoiItem> listData,final String KeyWord){
	        PoiSearch.Query query = new PoiSearch.Query(KeyWord, "","0519");
	        PoiSearch poiSearch = new PoiSearch(context, query);
	        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
	            public void onPoiSearched(PoiResult result, int rCode) {
	                // A response for text no longer in the field is dropped, as in SearchBusLine.
	                if(!keyWord.equals(KeyWord)){
	                	return;
	                }
	                // Results are appended after any bus lines already in listData. The adapter is
	                // rebuilt on every response; a failed search (no result) adds no places.
	                if(rCode == 1000)
	                for(PoiItem item :result.getPois()){
	                	CustomPoiItem _CustomPoiItem = new CustomPoiItem(item.getPoiId(), item.getLatLonPoint(), item.getTitle(), item.getSnippet());                   	
	                	listData.add(_CustomPoiItem);
	                }
	                poi_adapter = new PoiSearchListViewAdapter(context, listData);
                	poi_list_view.setAdapter(poi_adapter);
	            }
	            public void onPoiItemSearched(PoiItem arg0, int rCode) {     
	            	
	            }

	        });
	        // Returns at once; results arrive later in onPoiSearched.
	        poiSearch.searchPOIAsyn();
	 }
	 /**
	  * With flag false the home/work boxes are hidden and the field takes focus, as the nested
	  * home and work pickers use it.
	  */
	 public void show(boolean flag){		 
		 createView();
		 if(!flag){
			ll_home_work_box.setVisibility(View.GONE);
			txt_search.setFocusable(true);  
	        txt_search.setFocusableInTouchMode(true);  
	        txt_search.requestFocus();
	         		
		 }
	 }
	 /**
	  * Same as show(true): the home/work boxes stay visible.
	  */
	 public void show(){		 
		 createView();
	 }
	 
	 
	
}
