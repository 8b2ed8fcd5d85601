/*
 * Runs the home screen: one full-screen map shared by a taxi panel and a bus panel, a slide-out
 * service menu, a user-centre entry, custom location markers with a compass arrow, and an update
 * check. onCreate measures the screen, starts the version request, binds views and wires
 * listeners, then checks GPS. The map's location layer is enabled only once the GPS prompt is
 * answered or skipped. The first location fix places two markers, centres the camera and
 * reverse-geocodes the spot, publishing the nearest POI through KXUtil. Accelerometer and
 * magnetometer readings, registered after the map loads, turn the arrow marker at most every 500
 * ms. The tabs hide one panel and show the other, and the taxi panel's VISIBLE flag chooses
 * lifecycle forwarding, back-key handling and info-window content.
 */
package com.midelia.czxapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.midelia.czxapp.Util.HiddenAnimUtils;
import com.midelia.czxapp.Util.KXUtil;
import com.midelia.czxapp.apis.KXListener;
import com.midelia.czxapp.apis.VersionApi;
import com.midelia.czxapp.control.File.DownLoadAsyncTask;
import com.midelia.czxapp.control.dialog.CommonDialogFactory;
import com.midelia.czxapp.control.dialog.ICommonDialog;
import com.midelia.czxapp.control.travel.BusControl;
import com.midelia.czxapp.control.travel.OnListener;
import com.midelia.czxapp.control.travel.TaxiControl;
import com.midelia.czxapp.entities.Version;
import com.midelia.czxapp.entities.WxBaseResponse;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Calendar;

public class MainActivity extends Activity implements AMap.InfoWindowAdapter {
	/**
	 * Set at the end of onCreate and cleared in onDestroy only while it still points at the dying
	 * activity, so a newer activity's reference survives an older one's destruction.
	 */
	public static MainActivity instance = null;

	private AMap aMap;
	private MapView mMapView = null;
	private Context context;
	/**
	 * Minimum gap in milliseconds between two arrow rotations in the sensor listener.
	 */
	public static final int DELEY_DURATION = 500;
	private boolean isFirst = false;

	private LinearLayout ll_my_location;


	private BusControl _BusControl;// 公交功能
	private TaxiControl _TaxiControl;
	private SensorManager mSensorManager;// 方向
	private Sensor aSensor;
	private Sensor mSensor;

	private ScrollView ll_Menu_box;
	private LinearLayout  ll_Menu_bg_box,tool_bar;
	private TextView tv_Title,tv_taxi_tab,tv_bus_tab;

	private LinearLayout ll_bus_tab,ll_taxi_tab;

	private LinearLayout ll_Left_Box;
	private LinearLayout ll_Right_box;
	private LinearLayout ll_menu_bus_card_recharge;
	private LinearLayout ll_menu_help;
	private LinearLayout ll_menu_complaints;
	private LinearLayout ll_menu_advise;
	private LinearLayout ll_menu_apply;
	private LinearLayout ll_menu_car;
	private LinearLayout ll_menu_person;
	private LinearLayout ll_menu_affair;
	private LinearLayout ll_menu_plane;
	private LinearLayout ll_menu_article;
	private LinearLayout ll_menu_lost;

	/**
	 * Latest heading in degrees, refreshed on every sensor event; read when the arrow marker is
	 * created and when it is turned.
	 */
	private float azimuth = 0f;

	/**
	 * Latest accelerometer and magnetometer vectors. Each event replaces one of them with a copy,
	 * so both are at hand whichever sensor reports.
	 */
	private float[] accelerometerValues = new float[3];
	private float[] magneticFieldValues = new float[3];

	/**
	 * Output of getOrientation (azimuth, pitch, roll) in radians; index 0 is then overwritten with
	 * its value in degrees.
	 */
	private float[] values = new float[3];
	/**
	 * 3x3 rotation matrix written by getRotationMatrix and read by getOrientation.
	 */
	private float[] R2 = new float[9];

	private int mMenuHeight = 0;

	private boolean isLoaded = false;


	/**
	 * Screen width in pixels, taken in onCreate before initControl so BusControl receives it.
	 */
	private int width = 0;

	/**
	 * Shared by the exit prompt and the update prompt; their button listeners dismiss whichever
	 * dialog this field holds at click time.
	 */
	private ICommonDialog dialog;

	/**
	 * Order matters: width before initControl for BusControl; context before checkVersion and
	 * initControl because callbacks build dialogs with it; initControl before initEvent and before
	 * mMapView.onCreate because those views and the map are looked up there; checkGps after
	 * initControl because initMap uses aMap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		WindowManager wm = this.getWindowManager();

		DisplayMetrics outMetrics = new DisplayMetrics();

		wm.getDefaultDisplay().getMetrics(outMetrics);

		width = outMetrics.widthPixels;

		context = this;

		checkVersion();

		initControl();
		initEvent();

		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();

		// May defer initMap until the user answers the GPS prompt.
		checkGps();

		MobclickAgent.setDebugMode(true);
		MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);

		// MapView needs every activity lifecycle call forwarded, starting with this one.
		mMapView.onCreate(savedInstanceState);
		instance = this;
	}


	/**
	 * Root content view handed to both panel controllers.
	 */
	private View getContentView() {

		return findViewById(android.R.id.content);

	}

	/**
	 * When the GPS provider is off, a prompt offers the system location settings. Returning from
	 * them re-enters checkGps via onActivityResult, so the prompt repeats until GPS is on or the
	 * user cancels. Both cancel and the GPS-on branch end in initMap.
	 */
	private void checkGps() {
		if (!isGpsOpen(context)) {
			final ICommonDialog dialog = CommonDialogFactory.createDialogByType(context, 201);
			dialog.setOkBtnStyleType(2);
			dialog.setTitleText("操作提示");
			dialog.setContentText("打开GPS提升定位准确度，方便司机更快接到您。现在开启？");
			dialog.setOkBtn("设置", new View.OnClickListener() {
					public void onClick(View v) {

						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, 0);
						dialog.dismiss();
					}
				});

			dialog.setCancelBtn("取消", new View.OnClickListener() {
				public void onClick(View v) {

					dialog.dismiss();
					initMap();
				}
			});
			dialog.show();
		} else {
			initMap();
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	checkGps();
    }
	private void initTaxiControl(){

	}

	/**
	 * Called only from onMapLoaded, so mSensorManager stays null until the map has loaded; the
	 * null checks in onResume, onPause and onStop rely on this.
	 */
	private void initSensor() {


		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		aSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	/**
	 * Binds views, takes the map from the MapView, and builds the two panels with taxi shown and
	 * bus hidden. It then attaches the taxi panel's state listener and the map's load and camera
	 * listeners.
	 */
	private void initControl() {
		ll_Menu_box = (ScrollView) findViewById(R.id.ll_Menu_box);
		ll_Menu_bg_box = (LinearLayout) findViewById(R.id.ll_Menu_bg_box);
		ll_Menu_box.setVisibility(View.INVISIBLE);

		tv_Title = (TextView) findViewById(R.id.tv_Title);
		tv_taxi_tab = (TextView) findViewById(R.id.tv_taxi_tab);
		tv_bus_tab = (TextView) findViewById(R.id.tv_bus_tab);

		ll_Right_box = (LinearLayout) findViewById(R.id.ll_Right_box);
		ll_Left_Box = (LinearLayout) findViewById(R.id.ll_Left_Box);
		ll_my_location  = (LinearLayout) findViewById(R.id.ll_my_location);
		ll_menu_help  = (LinearLayout) findViewById(R.id.ll_menu_help);

		ll_menu_bus_card_recharge  = (LinearLayout) findViewById(R.id.ll_menu_bus_card_recharge);

		ll_menu_complaints  = (LinearLayout) findViewById(R.id.ll_menu_complaints);

		ll_menu_advise = (LinearLayout) findViewById(R.id.ll_menu_advise);

		ll_menu_apply = (LinearLayout) findViewById(R.id.ll_menu_apply);
		ll_menu_car= (LinearLayout) findViewById(R.id.ll_menu_car);
		ll_menu_person= (LinearLayout) findViewById(R.id.ll_menu_person);
		ll_menu_affair= (LinearLayout) findViewById(R.id.ll_menu_affair);
		ll_menu_plane= (LinearLayout) findViewById(R.id.ll_menu_plane);
		ll_menu_article= (LinearLayout) findViewById(R.id.ll_menu_article);
		ll_menu_lost= (LinearLayout) findViewById(R.id.ll_menu_lost);
		tool_bar = (LinearLayout) findViewById(R.id.tool_bar);

		ll_taxi_tab= (LinearLayout) findViewById(R.id.ll_taxi_tab);
		ll_bus_tab= (LinearLayout) findViewById(R.id.ll_bus_tab);

		mMapView = (MapView) findViewById(R.id.map);

		// Stays hidden until the first location fix makes it visible.
		ll_my_location.setVisibility(View.GONE);

		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		// The taxi panel starts visible, which matches the initial tab colours set in initEvent.
		_TaxiControl = new TaxiControl(getContentView(),this,aMap);
		_TaxiControl.show();

		_BusControl = new BusControl(getContentView(), this, aMap,width);
		_BusControl.hidden();
		// The taxi panel reports its state here. Default restores the user-centre box, the menu
		// box and the tab bar with the app title. Waiting and complete hide all three and show a
		// status title instead.
		_TaxiControl.setOnListener(new OnListener() {
			@Override
			public void OnDefault() {
				ll_Right_box.setVisibility(View.VISIBLE);
				ll_Left_Box.setVisibility(View.VISIBLE);
				tool_bar.setVisibility(View.VISIBLE);
				tv_Title.setText("常州•行");
			}

			@Override
			public void OnWait() {
				ll_Right_box.setVisibility(View.GONE);
				ll_Left_Box.setVisibility(View.GONE);
				tool_bar.setVisibility(View.GONE);
				tv_Title.setText("等待应答");
			}

			@Override
			public void OnComplete() {
				ll_Right_box.setVisibility(View.GONE);
				ll_Left_Box.setVisibility(View.GONE);
				tool_bar.setVisibility(View.GONE);
				tv_Title.setText("等待接驾");
			}
		});


		UiSettings ui = aMap.getUiSettings();
		ui.setLogoBottomMargin(-50);
		// 设置地图缩放比
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

		// 地图加载完成时，回调此方法
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			// Sensors are created here rather than in onCreate. Registering here also covers the
			// first onResume, which ran while mSensorManager was still null and so skipped
			// registration.
			public void onMapLoaded() {
				isLoaded = true;

				initTaxiControl();
				initSensor();
				// 地图常在onResume之后才加载完成，此时注册传感器
				mSensorManager.registerListener(myListener, aSensor, SensorManager.SENSOR_DELAY_GAME);
				mSensorManager.registerListener(myListener, mSensor, SensorManager.SENSOR_DELAY_GAME);


			}
		});
		// 地图缩放与移动时，通知各控件
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

			// Both panels receive every camera move, whichever one is visible.
			public void onCameraChange(CameraPosition mCameraPosition) {

				_TaxiControl.onCameraChange(mCameraPosition);
				_BusControl.onCameraChange(mCameraPosition);
			}

			public void onCameraChangeFinish(CameraPosition mCameraPosition) {
				_TaxiControl.onCameraChangeFinish(mCameraPosition);
				_BusControl.onCameraChangeFinish(mCameraPosition);

			}
		});
	}

	private void initEvent() {
		ll_Menu_bg_box.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MenuDismiss();
			}
		});
		ll_Right_box.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The background box's visibility is the menu's open flag: GONE means closed, so a
				// click opens it; any other state closes it.
				if(ll_Menu_bg_box.getVisibility()==View.GONE) {
					MenuShow();
				}else{
					MenuDismiss();
				}
			}
		});

		ll_menu_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

                // ACTION_DIAL opens the dialler with the number filled in; it does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "96196"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                MenuDismiss();
			}
		});

		ll_menu_complaints.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity.this, ServiceHotLineActivity.class);
				Bundle bundleObject =new Bundle();
				// Opens the same screen as the advise item, with only the "type" extra differing
				// (0 here, 1 there).
				bundleObject.putSerializable("type",0);
				intent.putExtras(bundleObject);
				startActivity(intent);
				MenuDismiss();
			}
		});

		ll_menu_advise .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity.this, ServiceHotLineActivity.class);
				Bundle bundleObject =new Bundle();
				bundleObject.putSerializable("type",1);
				intent.putExtras(bundleObject);
				startActivity(intent);
				MenuDismiss();
			}
		});
		ll_menu_bus_card_recharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity.this, BusCarDRechargeActivity.class);

				startActivity(intent);
				MenuDismiss();
			}
		});

		ll_menu_apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity.this, ApplySearchActivity.class);

				startActivity(intent);
				MenuDismiss();
			}
		});
		ll_menu_car .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity.this, ServiceCarSeachActivity.class);

				startActivity(intent);
				MenuDismiss();
			}
		});

		ll_menu_person .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity.this, ServicePersonActivity.class);

				startActivity(intent);
				MenuDismiss();
			}
		});

		ll_menu_affair  .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity.this, AffairActivity.class);

				startActivity(intent);
				MenuDismiss();
			}
		});
		ll_menu_plane  .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity.this, FlightActivity.class);

				startActivity(intent);
				MenuDismiss();
			}
		});
		ll_menu_article  .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity.this, ArticleActivity.class);

				startActivity(intent);
				MenuDismiss();
			}
		});
		ll_menu_lost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity.this, LostListActivity.class);

				startActivity(intent);
				MenuDismiss();
			}
		});



		// Unlike the menu items, this entry leaves the menu state untouched.
		ll_Left_Box.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, UserCenterActivity.class);
				startActivity(intent);
			}
		});
		ll_my_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Bearing is reset to north on every click. Recentring happens only when the bus
				// panel is shown or the taxi panel reports isMyLocation. It targets
				// KXUtil.currentPoiItem, the POI chosen by the reverse-geocode callback, not the
				// raw fix, so that item must already be set.
				aMap.moveCamera(CameraUpdateFactory.changeBearing(0));
				if((!_TaxiControl.VISIBLE)||(_TaxiControl.isMyLocation)) {

					LatLng LatLng1 = new LatLng(KXUtil.currentPoiItem.getLatLonPoint().getLatitude(), KXUtil.currentPoiItem.getLatLonPoint().getLongitude());

					aMap.moveCamera(CameraUpdateFactory.changeLatLng(LatLng1));
				}
			}
		});

		// Initial colours highlight the taxi tab, matching the panel shown in initControl.
		tv_bus_tab.setTextColor(Color.parseColor("#ffffff"));
		tv_taxi_tab.setTextColor(Color.parseColor("#ffac4a"));
		ll_taxi_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click on the already-active tab does nothing; otherwise the panels swap and
				// both tabs are restyled.
				if(!_TaxiControl.VISIBLE){
					_BusControl.hidden();
					_TaxiControl.show();
					ll_taxi_tab.setBackground(ContextCompat.getDrawable(context,R.drawable.orangebottom));
					ll_taxi_tab.setPadding(10,0,0,0);
					ll_bus_tab.setBackgroundColor(Color.parseColor("#467df7"));

					tv_bus_tab.setTextColor(Color.parseColor("#ffffff"));
					tv_taxi_tab.setTextColor(Color.parseColor("#ffac4a"));
				}
			}
		});
		ll_bus_tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!_BusControl.VISIBLE) {
					_TaxiControl.hidden();
					_BusControl.show();
					ll_bus_tab.setBackground(ContextCompat.getDrawable(context,R.drawable.orangebottom));
					ll_taxi_tab.setBackgroundColor(Color.parseColor("#467df7"));

					tv_taxi_tab.setTextColor(Color.parseColor("#ffffff"));
					tv_bus_tab.setTextColor(Color.parseColor("#ffac4a"));
				}
			}
		});
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {

		// Style type 3 with a 1000 ms interval drives repeated fixes. showMyLocation(false) hides
		// the SDK's own dot, so the two custom markers drawn in the listener below stand in for
		// it.
		MyLocationStyle myLocationStyle;
		myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
		myLocationStyle.myLocationType(3);//定位蓝点展现模式，每1秒定位一次

		myLocationStyle.showMyLocation(false);
		myLocationStyle.interval(1000);
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);//是否隐藏－定位图标
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.setMyLocationEnabled(true);// true 显示定位层并触发定位，false 隐藏并不触发
		aMap.setInfoWindowAdapter(this);
		// 定义定位位置变化的监听
		aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				// A null myMarker marks the first fix. That fix creates the arrow and person
				// markers, centres the camera once, passes the position to the bus panel and
				// starts one reverse geocode. Later fixes only move both markers.
				if (location != null) {

					Bundle bundle = location.getExtras();
					if (bundle != null) {
						int errorCode = bundle.getInt("errorCode");
						String errorInfo = bundle.getString("errorInfo");
						// 定位类型，可能为GPS WIFI等，具体可以参考官网的定位SDK介绍
						int locationType = bundle.getInt("locationType");
					}
					ll_my_location.setVisibility(View.VISIBLE);

					com.amap.api.maps.model.LatLng LatLng1 = new LatLng(location.getLatitude(), location.getLongitude());
					if(myMarker == null) {
						MarkerOptions directionOption = new MarkerOptions();
						directionOption.position(LatLng1);
						directionOption.draggable(false);
						directionOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_my_direction)));

						directionOption.setFlat(false);
						// The arrow gets zIndex 0 and the person icon 1, so the person icon is
						// drawn over the arrow.
						directionOption.zIndex(0.0f);
						directionOption.anchor(0.5f, 0.5f);
						// Initial turn uses the current heading; later turns in the sensor
						// listener also account for the camera bearing.
						directionOption.rotateAngle(-azimuth);
						directionMarker = aMap.addMarker(directionOption);


						MarkerOptions myOption = new MarkerOptions();
						myOption.position(LatLng1);
						myOption.draggable(false);
						myOption.anchor(0.5f, 0.5f);
						myOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_bus_person)));




						myOption.setFlat(false);
						myOption.zIndex(1f);


						myMarker = aMap.addMarker(myOption);

						myMarker.setClickable(false);
						directionMarker.setClickable(false);

						aMap.moveCamera(CameraUpdateFactory.changeLatLng(LatLng1));
						_BusControl.setcurrentLatLng(LatLng1);

						GeocodeSearch geocoderSearch = new GeocodeSearch(context);
						geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
							@Override
							public void onGeocodeSearched(GeocodeResult result, int rCode) {

							}


							@Override
							public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
								// Only result code 1000 is handled; any other code leaves the
								// shared POI and LatLng unchanged.
								if (rCode == 1000) {
									if (result != null && result.getRegeocodeAddress() != null
											&& result.getRegeocodeAddress().getFormatAddress() != null) {

										// Picks the nearest POI strictly closer than 1000 m. For
										// example, distances 120, 45 and 300 pick 45, and a tie
										// keeps the earlier item. With no POI under the bound,
										// KXUtil.currentPoiItem keeps its earlier value.
										int Distance = 1000;


										for (PoiItem mPoiItem : result.getRegeocodeAddress().getPois()) {
											if (mPoiItem.getDistance() < Distance) {
												KXUtil.currentPoiItem = mPoiItem;
												Distance = mPoiItem.getDistance();
											}
										}
										// The chosen POI's position becomes KXUtil.currentLatLng,
										// and the taxi panel gets the POI as its start point.
										com.amap.api.maps.model.LatLng latlng = new LatLng(KXUtil.currentPoiItem.getLatLonPoint().getLatitude(), KXUtil.currentPoiItem.getLatLonPoint().getLongitude());
										if(_TaxiControl!= null)
											_TaxiControl.setCurrentStartPoiItem(KXUtil.currentPoiItem);
										KXUtil.currentLatLng = latlng;
									}
								}
							}
						});



						LatLonPoint latLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
						// Searches within 100 metres of the fix, in the map's own coordinate
						// system.
						RegeocodeQuery query = new RegeocodeQuery(latLonPoint,100, GeocodeSearch.AMAP);
						geocoderSearch.getFromLocationAsyn(query);

					}else {
						// Later fixes neither move the camera nor geocode again.
						myMarker.setPosition(LatLng1);
						directionMarker.setPosition(LatLng1);
					}
				}
			}
		});
		UiSettings _ui = aMap.getUiSettings();
		_ui.setZoomControlsEnabled(false);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mMapView.onDestroy();
		if (instance == this) {
			instance = null;
		}
		_BusControl.onDestroy();
		_TaxiControl.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();

		if(_TaxiControl.VISIBLE){
			_TaxiControl.onResume();
		}else {
			_BusControl.onResume();
		}

		MobclickAgent.onPageStart("main"); //统计页面
		MobclickAgent.onResume(this);
		mMapView.onResume();
		if(mSensorManager != null) {
			mSensorManager.registerListener(myListener, aSensor, SensorManager.SENSOR_DELAY_GAME);
			mSensorManager.registerListener(myListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		// unregisterListener(listener) removes the listener from every sensor it was registered
		// for.
		super.onPause();



		_BusControl.onPause();
		_TaxiControl.onPause();

		MobclickAgent.onPageEnd("main");
		MobclickAgent.onPause(this);
		mMapView.onPause();
		if(mSensorManager != null) {
			mSensorManager.unregisterListener(myListener);
			mSensorManager.unregisterListener(myListener);
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onStop() {
		// Stops both panels and drops sensor updates again, in case onPause's unregister was not
		// followed by a resume.
		super.onStop();
		_BusControl.onStop();
		_TaxiControl.onStop();
		if(mSensorManager != null) {
			mSensorManager.unregisterListener(myListener);
			mSensorManager.unregisterListener(myListener);
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * Each event refreshes one vector, rebuilds the rotation matrix and orientation, and stores
	 * the heading in degrees. Only the arrow update is throttled. The values are cloned because
	 * the system may reuse the event's array.
	 */
	final SensorEventListener myListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				accelerometerValues = event.values.clone();
			}
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				magneticFieldValues = event.values.clone();
			}
			SensorManager.getRotationMatrix(R2, null, accelerometerValues, magneticFieldValues);
			SensorManager.getOrientation(R2, values);

			// 经过SensorManager.getOrientation(R, values);得到的values值为
			// 特别要注意的是，这三个值都是以弧度为单位的
			// values[0]: 围绕Z轴旋转的角度 ，如果手机的Y轴指向北方的话，0度表示正北，90度表示正东，180度表示正南，270度表示正西。
			// values[1]: 围绕X轴旋转的角度 ，如果手机平放的话，0度表示水平，负90度表示手机头部朝下，90度表示头部朝上。
			// values[2]: 围绕Y轴旋转的角度 ，手机平放的话，0度表示水平，正负180度表示手机底部朝上，正90度表示手机左侧朝上，负90表示手机右侧朝上。
			values[0] = (float) Math.toDegrees(values[0]);
			azimuth = values[0];

			Calendar mCalendar = Calendar.getInstance();

			long stamp = mCalendar.getTimeInMillis();

			// Throttle example with a 500 ms gap and lastStaticStamp 0: events at 1000, 1200 and
			// 1600 turn the arrow at 1000 and 1600 and skip 1200.
			if ((stamp - lastStaticStamp) > DELEY_DURATION) {
				lastStaticStamp = stamp;

				if (directionMarker != null) {
					// Angle is the camera bearing minus the heading. With bearing 30 and heading
					// 90, the arrow gets -60.
					directionMarker.setRotateAngle(aMap.getCameraPosition().bearing - azimuth);
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Checks only the GPS provider; network-based location being on does not count.
	 */
	private boolean isGpsOpen(Context context) {
		LocationManager alm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final PackageManager pm = this.getPackageManager();

		pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
		boolean handle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(ll_Menu_bg_box.getVisibility() == View.VISIBLE){
				MenuDismiss();
			}else {


				if(!_TaxiControl.VISIBLE || _TaxiControl.back()) {
					dialog = CommonDialogFactory.createDialogByType(context, 201);
					dialog.setOkBtnStyleType(2);
					dialog.setTitleText("操作提示");
					dialog.setContentText("是否退出");
					dialog.setOkBtn("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Confirming ends the whole process.
							System.exit(0);
							dialog.dismiss();
						}
					});
					dialog.setCancelBtn("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							dialog.dismiss();
						}
					});
					dialog.show();
					handle = true;
				}
			}
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}
	/**
	 * Opening and closing both toggle the same helper on ll_Menu_box and differ only in the last
	 * argument (348 here, 0 in MenuDismiss). ll_Menu_bg_box is made visible before opening and
	 * hidden after closing, since its visibility is the open flag.
	 */
	private void MenuShow() {
		ll_Menu_bg_box.setVisibility(View.VISIBLE);
		HiddenAnimUtils.newInstance(context, ll_Menu_box, null, 348).toggle();
	}

	private void MenuDismiss() {
		HiddenAnimUtils.newInstance(context, ll_Menu_box, null, 0).toggle();
		ll_Menu_bg_box.setVisibility(View.GONE);
	}
	/**
	 * Starts the intent in a new task and shows a short toast if no activity matches or starting
	 * it is refused.
	 */
	private void startActivitySafely(Intent i) {
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast ts = Toast.makeText(MainActivity.this, "null", Toast.LENGTH_SHORT);
			ts.show();
		} catch (SecurityException e) {
			Toast ts = Toast.makeText(MainActivity.this, "null", Toast.LENGTH_SHORT);
			ts.show();
		}

	}

	/*
	 * 私有变量
	 */
	private Marker directionMarker;// 方向
	/**
	 * Null until the first location fix, so it marks whether one-time marker setup has run.
	 */
	private Marker myMarker;
	/**
	 * Time of the last arrow turn; starting at 0 lets the first sensor event through.
	 */
	private long lastStaticStamp = 0;

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}
	/**
	 * Fetches the server version asynchronously. An empty server version, or one equal to the
	 * installed version name, shows nothing. Any other mismatch, not only a higher number, shows
	 * the prompt. Dialog type 101 is used when isforce is nonzero and 201 when it is 0. Only the
	 * non-forced case becomes cancelable and gets an ignore button.
	 */
	public void checkVersion() {
		final VersionApi _VersionApi = new VersionApi();
		_VersionApi.getVersion(new KXListener.OnListener() {
			@Override
			public void OnSuccess(Object obj) {
				final WxBaseResponse<Version> _BaseResponse;

				_BaseResponse = (WxBaseResponse<Version>) obj;

				if (!_BaseResponse.data.version.equals("") && !_BaseResponse.data.version.equals(getAppVersionName())) {
					dialog = CommonDialogFactory.createDialogByType(context, 101);
					if (_BaseResponse.data.isforce == 0) {
						dialog = CommonDialogFactory.createDialogByType(context, 201);
					}
					dialog.setOkBtnStyleType(2);
					dialog.setTitleText("操作提示");
					String info = "有最新版本，是否更新！\n";

					info += "当前版本：V" + getAppVersionName() + "\n";
					info += "最新版本：V" + _BaseResponse.data.version + "\n";
					info += "更新日志：\n" + _BaseResponse.data.introduce;

					dialog.setContentText(info);
					dialog.setOkBtn("更新", new View.OnClickListener() {

						public void onClick(View v) {
							// 进行更新

							String fileName = "czx.apk";
							String fileUrl = _BaseResponse.data.file_url;
							// Downloads the package as "czx.apk" into "/File/" with a progress
							// message; the prompt closes right after the task starts.
							DownLoadAsyncTask task = new DownLoadAsyncTask(context, fileUrl, fileName, "/File/", "下载中，请稍后。。。");
							task.execute();
							dialog.dismiss();

						}
					});

					if (_BaseResponse.data.isforce == 0) {
						dialog.setCancelable(true);
						dialog.setCancelBtn("忽略", new View.OnClickListener() {

							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
					dialog.show();

				}

			}

			// Errors are ignored, so a failed check shows nothing.
			@Override
			public void OnError(String message) {

			}
		});
	}

	/**
	 * Returns the installed version name, or "" when it is missing or the lookup throws (the
	 * exception is logged).
	 */
	public String getAppVersionName() {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Info-window content comes from whichever panel the taxi panel's VISIBLE flag selects.
		return _TaxiControl.VISIBLE ? _TaxiControl.getInfoWindow(marker) : _BusControl.getInfoWindow(marker);
	}
}
