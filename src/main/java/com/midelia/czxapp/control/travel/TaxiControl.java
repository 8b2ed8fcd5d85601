/*
 * Drives a taxi-hailing panel over an AMap map. The user sets a pickup point by dragging the map
 * or searching, and a destination by searching; then they place an order, wait for a driver and
 * track the assigned car. A single counter, currentSetp, holds the stage: 0 picking, 1 both ends
 * chosen, 2 waiting, 3 car assigned. ShowControl redraws the buttons, the info-window parts and
 * the polling for whichever stage it holds. NearTaxiCar feeds the nearby-car count around the
 * pickup, and GetTaxiOrderState feeds the placed order's state and car position. The host must
 * forward camera changes, info-window requests, back presses and lifecycle calls to the public
 * methods.
 */
package com.midelia.czxapp.control.travel;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.midelia.czxapp.R;
import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.taxi.TaxiAsyncOrderApi;
import com.midelia.czxapp.control.Circle_Count_Down_View;
import com.midelia.czxapp.control.dialog.CommonDialogFactory;
import com.midelia.czxapp.control.dialog.ICommonDialog;
import com.midelia.czxapp.control.widget.CustomPoiItem;
import com.midelia.czxapp.control.widget.PoiSearchView;
import com.midelia.czxapp.entities.BaseResponse;
import com.midelia.czxapp.entities.taxi.CarInfo;
import com.midelia.czxapp.entities.taxi.OrderInfo;
import com.midelia.czxapp.entities.taxi.orderStates;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 叫车控制器
 *
 */
public class TaxiControl {
	
	private Context context = null;
	private AMap aMap = null;
	/**
	 * StartMarker and EndMarker are removed and re-added whenever moveCamera frames both, so they
	 * must be re-read after that call rather than cached elsewhere.
	 */
	private Marker StartMarker;
	private Marker EndMarker;
	private RelativeLayout taxi_box;
	private LinearLayout taxi_tool_call;
	private LinearLayout taxi_tool_cancel;
	private LinearLayout taxi_tool_box;
	private LinearLayout taxi_tool_car;
	private LinearLayout taxi_tool_ok;
	private LinearLayout taxi_tool_start_box;
	private LinearLayout taxi_tool_end_box;
	private TextView txt_end_addres;
	private TextView txt_start_addres;
	private TextView taxi_tool_number;
	private TextView taxi_tool_car_no;
	private TextView taxi_tool_car_dis;
	private LinearLayout taxi_tool_car_right;
	private View view;
	/**
	 * Set by ShowControl and cleared by hidden; setCurrentStartPoiItem only redraws the pickup
	 * while it is true.
	 */
	public boolean VISIBLE = false;
	/**
	 * While true, panning the map drags the start marker and re-resolves the pickup name;
	 * moveCamera clears it once both markers are framed, and hidden clears it too.
	 */
	public boolean isMyLocation = true;
	/**
	 * 0初始化，1选择目的地，2等待，3，完成
	 */
	private int currentSetp = 0;
	private GetTaxiOrderState _GetTaxiOrderState;
	private NearTaxiCar _NearTaxiCar;
	
	/**
	 * Last resolved pickup; ShowControl at step 0 re-places the start marker here.
	 */
	private PoiItem currentStartPoiItem ;
	
	private TextView tv_info_tip;
	private LinearLayout ll_tip;
	private LinearLayout ll_info;
	private Circle_Count_Down_View cdv;


	/**
	 * Latest nearby-car list from the poller; only its size is shown, and it is refreshed on every
	 * camera event.
	 */
	private List<CarInfo> nearCarList = new ArrayList<CarInfo>();
	private OrderInfo _OrderInfo;
	/**
	 * Identifies the placed order; it is set from the create-order reply and from each poll, and
	 * is sent when cancelling.
	 */
	private com.midelia.czxapp.entities.taxi.orderStates _orderStates;
	private Marker carMarker;
	/**
	 * Cached start-marker info window; setting it to null makes the next getInfoWindow call
	 * inflate and bind a new one.
	 */
	private View startMarkerView = null;

	/**
	 * 
	 * @param view
	 * @param context
	 * @param aMap
	 */
	public TaxiControl(View view, Context context, AMap aMap) {
		this.aMap = aMap;
		this.view = view;
		this.context = context;
		// initControl must run before hidden, because hidden stops the nearby-car poller that
		// initControl creates.
		initControl();
		initEvent();
		hidden();
	}
	
	private OnListener OnListener = null;
	
	/**
	 * The listener gets OnDefault at steps 0 and 1, OnWait at step 2 and OnComplete at step 3,
	 * each time ShowControl runs.
	 */
	public void setOnListener(OnListener onListener) {
		this.OnListener = onListener;
	}

	/**
	 * 显示
	 */
	public void show(){
		this.taxi_box.setVisibility(View.VISIBLE);
		// ShowControl marks the panel visible and restores the current stage's buttons before the
		// markers reappear; moveCamera then frames both markers or pans to the start.
		ShowControl();
		if(StartMarker!=null){
			StartMarker.setVisible(true);
			StartMarker.showInfoWindow();
		}
		if(EndMarker!=null){
			EndMarker.setVisible(true);
		}
		moveCamera();
		
	}
	
	/**
	 * 隐藏
	 */
	public void hidden(){
		// Dropping the cached window means the next info-window request binds the countdown and
		// counters to a new view.
		startMarkerView = null;
		_NearTaxiCar.Stop();
		// Clearing isMyLocation stops later camera moves from dragging the hidden start marker.
		this.isMyLocation = false;
		if(StartMarker!=null){
			StartMarker.setVisible(false);
		}
		if(EndMarker!=null){
			EndMarker.setVisible(false);
		}
		this.taxi_box.setVisibility(View.INVISIBLE);
		this.VISIBLE = false;
	}
	
	/**
	 * 控件初始化
	 */
	private void initControl(){
		txt_start_addres = (TextView) view.findViewById(R.id.txt_start_addres);
		txt_end_addres = (TextView) view.findViewById(R.id.txt_end_addres);
		taxi_tool_car_no = (TextView) view.findViewById(R.id.taxi_tool_car_no);
		taxi_tool_car_dis = (TextView) view.findViewById(R.id.taxi_tool_car_dis);
		taxi_tool_start_box = (LinearLayout) view.findViewById(R.id.taxi_tool_start_box);
		taxi_tool_end_box = (LinearLayout) view.findViewById(R.id.taxi_tool_end_box);
		taxi_box = (RelativeLayout) view.findViewById(R.id.taxi_box);
		taxi_tool_call = (LinearLayout) view.findViewById(R.id.taxi_tool_call);
		taxi_tool_cancel = (LinearLayout) view.findViewById(R.id.taxi_tool_cancel);
		taxi_tool_box = (LinearLayout) view.findViewById(R.id.taxi_tool_box);
		taxi_tool_car = (LinearLayout) view.findViewById(R.id.taxi_tool_car);
		taxi_tool_ok = (LinearLayout) view.findViewById(R.id.taxi_tool_ok);
		taxi_tool_car_right = (LinearLayout)view.findViewById(R.id.taxi_tool_car_right);
		// All action panels start hidden; ShowControl reveals them by stage.
		taxi_tool_box.setVisibility(View.INVISIBLE);
		taxi_tool_call.setVisibility(View.INVISIBLE);
		
		// Grey marks the call button as not ready; blue is applied once both ends are known.
		taxi_tool_call.setBackgroundColor(Color.parseColor("#999999"));
		taxi_tool_cancel.setVisibility(View.INVISIBLE);
		taxi_tool_car.setVisibility(View.INVISIBLE);
		taxi_tool_ok.setVisibility(View.INVISIBLE);
		_OrderInfo = new OrderInfo();
		_orderStates = new com.midelia.czxapp.entities.taxi.orderStates();
		// Contact fields come from the user in KXUtil._UserInfo; the pickup and destination fields
		// are filled in later by the search and geocode callbacks.
		_OrderInfo.phone = KXUtil._UserInfo.mobile;
		_OrderInfo.callBackPhone = KXUtil._UserInfo.mobile;
		_OrderInfo.customerName = KXUtil._UserInfo.real_name;
		if(KXUtil._UserInfo.sex==2){
			_OrderInfo.gender = 1;
		}
		
		_OrderInfo.remark = "常州行APP叫车";
		// Both pollers are created once here and reused; their Start and Stop calls follow the
		// stage.
		_NearTaxiCar = new NearTaxiCar(context,aMap,5000);
		_GetTaxiOrderState = new GetTaxiOrderState(5000);
	}

	/**
	 * 设置当前起始点
	 * @param _PoiItem
	 */
	public void setCurrentStartPoiItem(PoiItem _PoiItem) {
		this.currentStartPoiItem = _PoiItem;
		// A waiting or assigned order keeps its pickup; step 0 shows the new one afterwards.
		if(VISIBLE && currentSetp < 2){
			showStartMarker(_PoiItem);
			moveCamera();
		}
		
	}
	
	/**
	 * 事件的初始化
	 */
	private void initEvent(){
		_NearTaxiCar.setOnListener(new KXListener.OnListener() {
			
			@Override
			public void OnSuccess(Object object) {
				@SuppressWarnings("unchecked")
				BaseResponse<List<CarInfo>> _ResponseCarList = (BaseResponse<List<CarInfo>>) object;
				// The new list replaces the old one, and the info window switches from its tip row
				// to its count row.
				nearCarList = _ResponseCarList.value;
				if(ll_info!=null){
					ll_info.setVisibility(View.VISIBLE);
				}
				if(ll_tip!=null){
					ll_tip.setVisibility(View.GONE);
				}
				
				if(taxi_tool_number!=null){
					taxi_tool_number.setText(""+_ResponseCarList.value.size());
				}
			}
			
			@Override
			public void OnError(String error) {
				if(taxi_tool_number!=null){
					taxi_tool_number.setText("0");
				}
				
			}
			
		});
		
		_GetTaxiOrderState.setOnListener(new KXListener.OnListener() {
			
			@Override
			public void OnSuccess(Object object) {
				@SuppressWarnings("unchecked")
				final BaseResponse<com.midelia.czxapp.entities.taxi.orderStates> _BaseResponse = (BaseResponse<com.midelia.czxapp.entities.taxi.orderStates>) object;
				_orderStates = _BaseResponse.value;
				// A non-empty car number means a driver has taken the order; only state 1 is
				// handled in that case.
				if(_BaseResponse.value.carNo.equals("")==false){
					if(_BaseResponse.value.state==1){
						if(taxi_tool_car_no!=null){
							currentSetp = 3;
						}
						// At step 3, ShowControl stops the nearby-car poller and shows the car
						// panel and the ok button before the car number is filled in.
						ShowControl();
						taxi_tool_car_no.setText(""+_BaseResponse.value.carNo);
						// The poll reports GPS coordinates; converting them into the map's
						// coordinate system keeps the car marker aligned with the start marker.
						CoordinateConverter converter  = new CoordinateConverter(context);
						// CoordType.GPS 待转换坐标类型
						converter.from(CoordinateConverter.CoordType.GPS);
						// sourceLatLng待转换坐标
						double carLatitude = _BaseResponse.value.carLatitude;
						double carLongitude = _BaseResponse.value.carLongitude;
						converter.coord(new LatLng(carLatitude,carLongitude));
						// 执行转换操作
						LatLng desLatLng = converter.convert();
						
						// The car marker is created on the first report and moved on later ones;
						// ShowControl removes it when the stage returns to 0 or 1.
						if(carMarker==null){
							MarkerOptions markerOption = new MarkerOptions();
							markerOption.position(desLatLng);
							markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory .decodeResource(context.getResources(),
									R.drawable.icon_taxi_car)));
							carMarker = aMap.addMarker(markerOption);
						}else{
							carMarker.setPosition(desLatLng);
						}
						// Straight-line metres from the car to the pickup. At 1000 or more the
						// value is shown in km, so 2500 becomes 2.5 and prints as 2.50公里, while
						// 850 prints as 850.00米. The .00 pattern drops a leading zero, so 0.5
						// prints as .50.
						float distance =AMapUtils.calculateLineDistance(desLatLng, StartMarker.getPosition());
						 DecimalFormat df=new DecimalFormat(".00");
						if(distance>=1000){
							distance = distance/1000;
							taxi_tool_car_dis.setText(""+df.format(distance)+"公里");
						}else{
							taxi_tool_car_dis.setText(""+df.format(distance)+"米");
						}
						
					}
				}else{
					// An ended order (2, 3, 4) shows one dialog and is not polled further.
					if(_BaseResponse.value.state==2){
						_GetTaxiOrderState.Stop();
						final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 101);
						dialog.setTitleText("操作提示");
						dialog.setContentText("订单已取消！");
						dialog.setOkBtn("确定", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// A cancelled order returns to step 1, so the same pickup and
								// destination can be ordered again.
								currentSetp = 1;
								ShowControl();
								dialog.dismiss();
							}
						});
						dialog.setCanceledOnTouchOutside(true);//设置点击dialog外的屏幕取消
						dialog.show();
					}else if(_BaseResponse.value.state==3){
						_GetTaxiOrderState.Stop();
						final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 101);
						dialog.setTitleText("操作提示");
						dialog.setContentText("您好,周边无空车或无司机抢答，请见谅！");
						dialog.setOkBtn("确定", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// With no driver found, the stage also returns to step 1 and keeps
								// both ends.
								currentSetp = 1;
								ShowControl();
								dialog.dismiss();
							}
						});
						dialog.setCanceledOnTouchOutside(true);//设置点击dialog外的屏幕取消
						dialog.show();
					}else if(_BaseResponse.value.state==4){
						_GetTaxiOrderState.Stop();
						final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 101);
						dialog.setTitleText("操作提示");
						dialog.setContentText("您好,订单已完成，祝您旅途愉快！");
						dialog.setOkBtn("确定", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// A finished trip returns to step 0, which re-places the pickup
								// and restarts the nearby-car poller.
								currentSetp = 0;
								ShowControl();
								dialog.dismiss();
							}
						});
						dialog.setCanceledOnTouchOutside(true);//设置点击dialog外的屏幕取消
						dialog.show();
					}
				}
			}
			
			@Override
			public void OnError(String error) {
				// A failed poll only resets the shown car count; the stage is left unchanged.
				if(taxi_tool_number!=null){
					taxi_tool_number.setText("0");
				}
			}
			
		});
		
		// Returning true consumes every touch, so ACTION_UP also reaches this listener and
		// restores the pressed background; the search view opens on ACTION_DOWN.
		taxi_tool_start_box.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					taxi_tool_start_box.setBackground(ContextCompat.getDrawable(context, R.drawable.taxistartbg));
					
				}
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					taxi_tool_start_box.setBackground(ContextCompat.getDrawable(context, R.drawable.taxistartpressbg));
					PoiSearchView mPoiSearchView = new PoiSearchView(view,context);
					mPoiSearchView.setOnSelectListener(new PoiSearchView.OnSelectListener() {
						
						@Override
						public void OnSelected(CustomPoiItem _CustomPoiItem) {
							

							// The chosen place becomes both the start marker and the order's
							// pickup text and coordinates.
							showStartMarker(_CustomPoiItem);
							moveCamera();
							
							txt_start_addres.setText(_CustomPoiItem.getTitle());
							_OrderInfo.gotonAddress = _CustomPoiItem.getTitle();
							_OrderInfo.custLatitude = _CustomPoiItem.getLatLonPoint().getLatitude();
							_OrderInfo.custLongitude = _CustomPoiItem.getLatLonPoint().getLongitude();
							// The call button turns blue here only if a destination is already
							// set; in that case moveCamera above has also switched the stage to 1.
							if(_OrderInfo.gotonAddress.equals("")==false&&_OrderInfo.destination.equals("")==false){
								taxi_tool_call.setBackgroundColor(Color.parseColor("#467df7"));
							}
						
						}
						
					});
					// The search opens prefilled with the current pickup text.
					mPoiSearchView.setTitle(_OrderInfo.gotonAddress);
					mPoiSearchView.setTip("您从哪儿出发");
					mPoiSearchView.show();
				}
				return true;
			}
			
		});
		
		taxi_tool_end_box.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					taxi_tool_end_box.setBackground(ContextCompat.getDrawable(context, R.drawable.taxistartbg));
					
				}
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					taxi_tool_end_box.setBackground(ContextCompat.getDrawable(context, R.drawable.taxistartpressbg));
					PoiSearchView mPoiSearchView = new PoiSearchView(view,context);
					mPoiSearchView.setOnSelectListener(new PoiSearchView.OnSelectListener() {
						
						@Override
						public void OnSelected(CustomPoiItem _CustomPoiItem) {
							
							txt_end_addres.setText(_CustomPoiItem.getTitle());
							// Placing the end marker before moveCamera lets moveCamera see both
							// markers, frame them and switch to step 1.
							showEndMarker(_CustomPoiItem);
							moveCamera();
							_OrderInfo.destination = _CustomPoiItem.getTitle();

						}
						
					});
					mPoiSearchView.setTitle(_OrderInfo.destination);
					mPoiSearchView.setTip("您要去哪儿");
					mPoiSearchView.show();
				}
				return true;
			}
			
		});
		taxi_tool_cancel.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// The countdown stops and the panel returns to step 1 at once, without waiting for
				// the cancel reply; cancelOrder sets step 1 again on success.
				if(action==MotionEvent.ACTION_DOWN){
					if(cdv!=null){
						cdv.stopCountDown();
					}
					cancelOrder();
					currentSetp = 1;
					ShowControl();
				}
				return true;
			}
			
		});
		
		taxi_tool_ok.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if(action==MotionEvent.ACTION_DOWN){
					// Acknowledging the assigned car returns to step 0, which removes the car
					// marker and restarts the nearby-car poller.
					currentSetp = 0;
					ShowControl();
				}
				return true;
			}
			
		});
		
		taxi_tool_call.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if(action==MotionEvent.ACTION_DOWN){
					// The destination and pickup texts must both be non-empty; otherwise a prompt
					// dialog is shown and no request is sent.
					if(_OrderInfo.destination.equals("")==false&&_OrderInfo.gotonAddress.equals("")==false){

						TaxiAsyncOrderApi _TaxiAsyncOrderApi = new TaxiAsyncOrderApi();
						_TaxiAsyncOrderApi.addNewOrder(_OrderInfo, new KXListener.OnListener() {

							@Override
							public void OnSuccess(Object object) {
								@SuppressWarnings("unchecked")
								final BaseResponse<com.midelia.czxapp.entities.taxi.orderStates> _BaseResponse = (BaseResponse<com.midelia.czxapp.entities.taxi.orderStates>) object;
								// Step 2 starts the countdown and shows the cancel button; the
								// returned order state is handed to the poller before it starts,
								// so polls query this order.
								currentSetp = 2;
								ShowControl();
								StartMarker.showInfoWindow();
								_orderStates = _BaseResponse.value;
								_GetTaxiOrderState.setOrderStates(_orderStates);
								_GetTaxiOrderState.Start();
								
							}

							@Override
							public void OnError(String error) {

								// The server's error text is shown with a retry hint, and the
								// stage is left as it was.
								Toast toast = Toast.makeText(TaxiControl.this.context, error+"，请重试", Toast.LENGTH_LONG);  
								toast.setGravity(Gravity.CENTER, 0, 0);  
								toast.show(); 
							}
							
						});

					}else{
						final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 101);
						dialog.setTitleText("操作提示");
						dialog.setContentText("请选择起始点或终点！");
						dialog.setOkBtn("确定", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.setCanceledOnTouchOutside(true);//设置点击dialog外的屏幕取消
						dialog.show();
					}
				}
				
				return true;
			}
		});
		
	}
	

	/**
	 * 移动地图时，触发
	 * @param mCameraPosition
	 */
	public void onCameraChange(final CameraPosition mCameraPosition){
		// The count is refreshed on every camera event from the last poll result.
		if(taxi_tool_number!=null)
		taxi_tool_number.setText(""+nearCarList.size());
		// During a drag the nearby-car poller is paused, the info window is hidden and the marker
		// follows the camera centre.
		if(isMyLocation&&StartMarker!=null){
			_NearTaxiCar.Stop();
			startMarkerView.setVisibility(View.GONE);
			StartMarker.setPosition(mCameraPosition.target);
			txt_start_addres.setText("正在搜索位置...");
		}
	}
	
	/**
	 * 移动地图停止时，触发
	 * @param mCameraPosition
	 */
	public void onCameraChangeFinish(final CameraPosition mCameraPosition){
		if(taxi_tool_number!=null)
		taxi_tool_number.setText(""+nearCarList.size());
		if(isMyLocation&&StartMarker!=null){
			// On release, the marker and its options both move to the final centre; moveCamera
			// rebuilds markers from those options, so they must stay in step.
			startMarkerView.setVisibility(View.VISIBLE);
			StartMarker.setPosition(mCameraPosition.target);
			StartMarker.getOptions().position(mCameraPosition.target);
			// The nearby-car search re-centres on the new pickup, and the poller restarts if the
			// drag paused it.
			_NearTaxiCar.setPostion(mCameraPosition.target);
			if(_NearTaxiCar.getIsStart()==false){
				_NearTaxiCar.Start();
			}
			moveCamera();
			
			// A reverse-geocode query within 1000 metres of the centre, in AMap coordinates,
			// resolves the pickup name asynchronously.
			GeocodeSearch geocoderSearch = new GeocodeSearch(this.context);
			geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
				
				@Override
				public void onRegeocodeSearched(final RegeocodeResult result, int rCode) {
					// Only result code 1000 with a non-empty POI list updates the pickup; any
					// other reply leaves the searching text in place.
					if (rCode == 1000&&result!=null&&result.getRegeocodeAddress()!=null&&result.getRegeocodeAddress().getFormatAddress()!= null
							&&result.getRegeocodeAddress().getPois()!=null&&!result.getRegeocodeAddress().getPois().isEmpty()) {
						// 取距离最近的POI作为起点
						currentStartPoiItem = result.getRegeocodeAddress().getPois().get(0);
						// The search starts from the first POI with a 1000 m bound and keeps any
						// closer POI. For example, POIs at 1200, 300 and 80 m pick the 1200 one
						// first, then 300, then 80. If no POI is under 1000 m, the first one
						// stays.
						int Distance = 1000;
						for(PoiItem mPoiItem:result.getRegeocodeAddress().getPois()){
							if(mPoiItem.getDistance()<Distance){
								currentStartPoiItem = mPoiItem;
								Distance = mPoiItem.getDistance();
							}
						}
						txt_start_addres.setText(currentStartPoiItem.getTitle());
						_OrderInfo.gotonAddress = currentStartPoiItem.getTitle();
						_OrderInfo.custLatitude = currentStartPoiItem.getLatLonPoint().getLatitude();
						_OrderInfo.custLongitude = currentStartPoiItem.getLatLonPoint().getLongitude();
					}
				}

				@Override
				public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
					
				}


			});
			LatLonPoint  loLatLonPoint = new LatLonPoint(mCameraPosition.target.latitude,mCameraPosition.target.longitude);
			RegeocodeQuery query = new RegeocodeQuery(loLatLonPoint, 1000,GeocodeSearch.AMAP);
			geocoderSearch.getFromLocationAsyn(query);
		}
	}
	
	/**
	 * With both markers present, it removes them and re-adds them in one addMarkers call whose
	 * true flag brings both into view, then enters step 1 and shows the start window. With only a
	 * start marker, it just pans to it.
	 */
	private void moveCamera(){
		if(StartMarker!=null&&EndMarker!=null){
			isMyLocation = false;
			ArrayList<MarkerOptions> options = new ArrayList<MarkerOptions>();
			  options.add(StartMarker.getOptions());
			  options.add(EndMarker.getOptions());
			  StartMarker.remove();
			  EndMarker.remove();
			  ArrayList<Marker> Markers = aMap.addMarkers(options, true);
			  // Markers come back in the order they were added, so index 0 is the start and index
			  // 1 is the end.
			  StartMarker = Markers.get(0);
			  EndMarker = Markers.get(1);
			  StartMarker.setClickable(false);
			  EndMarker.setClickable(false);
			  currentSetp = 1;
			  // Clearing the cached window forces a new info window bound to the re-added start
			  // marker.
			  startMarkerView = null;
			  StartMarker.showInfoWindow();
			  ShowControl();
		}else if(StartMarker!=null){
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(StartMarker.getPosition()));
		}
	}
	
	
	/**
	 * On first use, creates the start marker and pans to it; the marker is anchored at its bottom
	 * centre so the pin tip sits on the point. Later calls move both the marker and its options,
	 * because moveCamera rebuilds the marker from those options.
	 */
	private void showStartMarker(final PoiItem _PoiItem){
		
		LatLng	CenterPosition = new LatLng(_PoiItem.getLatLonPoint().getLatitude(),_PoiItem.getLatLonPoint().getLongitude());
		
		if(StartMarker==null){
			MarkerOptions StartOption = new MarkerOptions();
			StartOption.position(CenterPosition);
			StartOption.draggable(true);
			StartOption.anchor( 0.5f, 1f);
			StartOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
					.decodeResource(context.getResources(),
							R.drawable.start)));
			StartOption.setFlat(false);
			StartOption.zIndex(9);
			StartMarker = aMap.addMarker(StartOption);
		
			StartMarker.setClickable(false);
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(CenterPosition));
			StartMarker.showInfoWindow();
		}else{
			StartMarker.setPosition(CenterPosition);
			StartMarker.getOptions().position(CenterPosition);
		}
		txt_start_addres.setText(_PoiItem.getTitle());
		// Once a car is assigned, the nearby-car search centre is left unchanged.
		if(currentSetp!=3){
			_NearTaxiCar.setPostion(CenterPosition);
		}
	}
	
	/**
	 * 
	 * @param _PoiItem
	 */
	private void showEndMarker(final PoiItem _PoiItem){
		
		// Mirrors showStartMarker for the destination, but it never pans the camera and it
		// disables this marker's info window.
		LatLng	CenterPosition = new LatLng(_PoiItem.getLatLonPoint().getLatitude(),_PoiItem.getLatLonPoint().getLongitude());
		
		if(EndMarker==null){
			MarkerOptions EndOption = new MarkerOptions();
			EndOption.position(CenterPosition);
			EndOption.draggable(true);
			EndOption.anchor( 0.5f, 1f);
			EndOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
					.decodeResource(context.getResources(),
							R.drawable.end)));
			EndOption.setFlat(false);
			EndOption.zIndex(9);
			EndMarker = aMap.addMarker(EndOption);
			EndMarker.setInfoWindowEnable(false);
		}else{
			EndMarker.setPosition(CenterPosition);
			EndMarker.getOptions().position(CenterPosition);
		}
	}
	
	/**
	 * Cancels the order held in _orderStates asynchronously; success returns to step 1, and
	 * failure shows a toast and leaves the stage unchanged.
	 */
	private void cancelOrder(){
		TaxiAsyncOrderApi _TaxiAsyncOrderApi = new TaxiAsyncOrderApi();
		_TaxiAsyncOrderApi.cancelOrder(_orderStates, new KXListener.OnListener() {

			@Override
			public void OnSuccess(Object object) {
				currentSetp = 1;
				ShowControl();
			}

			@Override
			public void OnError(String error) {
				Toast toast = Toast.makeText(TaxiControl.this.context, error+"，请重试", Toast.LENGTH_LONG);  
				toast.setGravity(Gravity.CENTER, 0, 0);  
				toast.show(); 
			}
			
		});
	}
	
	
	/**
	 * 显示
	 */
	private void ShowControl(){
		
		// The stage checks are separate ifs. When step 0's moveCamera switches to step 1 and
		// redraws, the step 1 block runs again after that nested call returns.
		VISIBLE = true;
		if(currentSetp==0){
			// Leaving an order stops order polling and removes the car marker.
			_GetTaxiOrderState.Stop();
			if(carMarker!=null){
				carMarker.remove();
				carMarker = null;
			}
			taxi_tool_box.setVisibility(View.VISIBLE);
			taxi_tool_call.setVisibility(View.VISIBLE);
			taxi_tool_call.setBackgroundColor(Color.parseColor("#999999"));
			taxi_tool_cancel.setVisibility(View.INVISIBLE);
			taxi_tool_car.setVisibility(View.INVISIBLE);
			taxi_tool_ok.setVisibility(View.INVISIBLE);
			// Back at step 0, the start marker follows the map again.
			isMyLocation = true;
			if(currentStartPoiItem!=null){
				showStartMarker(currentStartPoiItem);
				moveCamera();
			}
			// The window's parts exist only after it has been inflated once.
			if(startMarkerView!=null){
				startMarkerView.setVisibility(View.VISIBLE);
				cdv.stopCountDown();
				cdv.setVisibility(View.GONE);
				tv_info_tip.setVisibility(View.GONE);
				ll_info.setVisibility(View.GONE);
				ll_tip.setVisibility(View.GONE);
			}
			
			
			if(_NearTaxiCar.getIsStart()==false){
				_NearTaxiCar.Start();
			}
			if(this.OnListener!=null){
				this.OnListener.OnDefault();
			}
		}
		if(currentSetp==1){
			_GetTaxiOrderState.Stop();
			if(carMarker!=null){
				carMarker.remove();
				carMarker = null;
			}
			taxi_tool_box.setVisibility(View.VISIBLE);
			taxi_tool_call.setVisibility(View.VISIBLE);
			taxi_tool_call.setBackgroundColor(Color.parseColor("#467df7"));
			taxi_tool_cancel.setVisibility(View.INVISIBLE);
			taxi_tool_car.setVisibility(View.INVISIBLE);
			taxi_tool_ok.setVisibility(View.INVISIBLE);
			if(startMarkerView!=null){
				startMarkerView.setVisibility(View.VISIBLE);
				cdv.stopCountDown();
				cdv.setVisibility(View.GONE);
				tv_info_tip.setVisibility(View.GONE);
				ll_info.setVisibility(View.GONE);
				ll_tip.setVisibility(View.GONE);
			}
			if(this.OnListener!=null){
				this.OnListener.OnDefault();
			}
		}
		if(currentSetp==2){
			taxi_tool_box.setVisibility(View.INVISIBLE);
			taxi_tool_call.setVisibility(View.INVISIBLE);
			taxi_tool_call.setBackgroundColor(Color.parseColor("#467df7"));
			taxi_tool_cancel.setVisibility(View.VISIBLE);
			taxi_tool_car.setVisibility(View.INVISIBLE);
			taxi_tool_ok.setVisibility(View.INVISIBLE);
			// Step 2 centres on the pickup and starts the countdown; when the countdown finishes,
			// setViewContent's listener cancels the order.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(StartMarker.getPosition()));
			
			cdv.setVisibility(View.VISIBLE);
			cdv.startCountDown();
			tv_info_tip.setVisibility(View.VISIBLE);
			if(this.OnListener!=null){
				this.OnListener.OnWait();
			}
		}
		if(currentSetp==3){
			taxi_tool_box.setVisibility(View.INVISIBLE);
			taxi_tool_call.setVisibility(View.INVISIBLE);
			taxi_tool_call.setBackgroundColor(Color.parseColor("#467df7"));
			taxi_tool_cancel.setVisibility(View.INVISIBLE);
			taxi_tool_car.setVisibility(View.VISIBLE);
			taxi_tool_ok.setVisibility(View.VISIBLE);
			// Step 3 keeps the start marker in place, but hides its window and stops nearby-car
			// polling.
			_NearTaxiCar.Stop();
			if(startMarkerView!=null){
				cdv.stopCountDown();
				startMarkerView.setVisibility(View.GONE);
			}
			if(this.OnListener!=null){
				this.OnListener.OnComplete();
			}
		}
	}


	/**
	 * 获取起点信息窗体
	 */
	public View getInfoWindow(Marker marker) {
		// Only the start marker gets a custom window, inflated only when no view is cached, so
		// repeated calls reuse the same inflated view and countdown.
		if (marker.equals(StartMarker)&&startMarkerView==null) {
			View infoWindow = LayoutInflater.from(context).inflate(
					R.layout.taxi_map_info_window, null);
			setViewContent(marker,infoWindow);
			startMarkerView = infoWindow;
			return infoWindow;
		}
		if (marker.equals(StartMarker)) {
			return startMarkerView;
		}
		return null;
	}

	/**
	 * Always returns null; the custom view comes only from getInfoWindow.
	 */
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * 设置内容
	 * @param marker
	 * @param infoWindow
	 */
	private void setViewContent(Marker marker, View infoWindow){
		// A newly inflated window replaces the old countdown, so the old one is stopped before the
		// fields are rebound.
		if(cdv!=null){
			cdv.stopCountDown();
		}
		// These fields point into the latest info window; listeners elsewhere null-check them
		// because they stay null until the first inflation.
		taxi_tool_number = (TextView) infoWindow.findViewById(R.id.taxi_tool_number);
		tv_info_tip = (TextView) infoWindow.findViewById(R.id.tv_info_tip);
		ll_tip = (LinearLayout) infoWindow.findViewById(R.id.ll_tip);
		ll_info = (LinearLayout) infoWindow.findViewById(R.id.ll_info);
		cdv=(Circle_Count_Down_View) infoWindow.findViewById(R.id.circleCountDownView1);
		taxi_tool_number.setText(""+nearCarList.size());
		// Below step 2 the countdown and info rows stay hidden; from step 2 on, the countdown
		// starts as soon as the window is built.
		if(currentSetp<2){
			cdv.setVisibility(View.GONE);
			tv_info_tip.setVisibility(View.GONE);
			ll_info.setVisibility(View.GONE);
			ll_tip.setVisibility(View.GONE);
		}else{
			cdv.setVisibility(View.VISIBLE);
			tv_info_tip.setVisibility(View.GONE);
			ll_info.setVisibility(View.GONE);
			ll_tip.setVisibility(View.GONE);
			cdv.startCountDown();
		}
		cdv.setAddCountDownListener(new Circle_Count_Down_View.OnCountDownFinishListener() {
			
			@Override
			public void countDownFinished() {
				// When the countdown runs out with no driver, the user is told and the order is
				// cancelled, which returns the panel to step 1 on success.
				final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 101);
				dialog.setTitleText("操作提示");
				dialog.setContentText("您好,周边无空车或无司机抢答，请见谅！");
				dialog.setOkBtn("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setCanceledOnTouchOutside(true);//设置点击dialog外的屏幕取消
				dialog.show();
				cancelOrder();
			}
		});
	}

	/**
	 * 返回
	 * @return
	 */
	public boolean back() {
		// Step 1 drops the destination and its marker and returns to step 0, where moveCamera only
		// pans to the start. Steps 2 and 3 swallow the press. Only other values, including step 0,
		// return true so the host handles it.
		boolean isBack = false;
		if(this.currentSetp==1){
			EndMarker.remove();
			EndMarker = null;
			txt_end_addres.setText("您要去哪儿？");
			_OrderInfo.destination = "";
			isMyLocation = true;
			taxi_tool_call.setBackgroundColor(Color.parseColor("#999999"));
			currentSetp = 0;
			moveCamera();
		}else if(this.currentSetp==2){
		}else if(this.currentSetp==3){
		}else{
			isBack = true;
		}
		return isBack;
	}

	/**
	 * Stops both pollers; the pause, stop and resume hooks act only on the nearby-car poller.
	 */
	public void onDestroy() {
		if(_NearTaxiCar!=null){
			_NearTaxiCar.Stop();
		}
		_GetTaxiOrderState.Stop();
	}

	public void onResume() {
		if(_NearTaxiCar!=null){
			// Resumes nearby-car polling whatever the current stage.
			_NearTaxiCar.Start();
		}
	}
	public void onPause() {
		if(_NearTaxiCar!=null){
			_NearTaxiCar.Stop();
		}
	}
	public void onStop() {
		if(_NearTaxiCar!=null){
			_NearTaxiCar.Stop();
		} 
	}

}
