/*
 * Lets the user pick a shop location on a Baidu map and hands it back to the calling screen.
 * buildSelfContent reads a starting coordinate from the intent, creates the MapView at zoom 14,
 * centres it and drops a draggable marker. It places the map inside an inflated container whose
 * network-error panel is shown or hidden from connectivity events. Each marker drag end records
 * the new latitude and longitude, and when a notifyGetShopAddress global action arrives,
 * handleScreenOff returns them as result extras and finishes. Subscriptions made in onCreate are
 * released in onDestroy, which also destroys the map view.
 */
package com.baidu.clouda.mobile.zhida.address;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.template.activity.TplSlidrActivity;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;

/**
 * 地图选取店铺位置的Activity</br>
 *      
 * 使用百度地图的SDK生成相应的地图选取界面，拖拽标记选取位置后将经纬度返回给上一页面</br>
 */
public class ShopAddressMap extends TplSlidrActivity {

	private static final String TAG = ShopAddressMap.class.getSimpleName();
	private MapView mapView;
	BaiduMap baiduMap;
	private BitmapDescriptor markerIcon;
	private MarkerOptions markerOptions;
	//当前的经纬度
	private LatLng currentLatLng;
	private BaiduMapOptions mapOptions;
	private InfoWindow infoWindow;
    private Button tipButton;
    /**
     * Together with mapLongitude, written by every showAddressTip call; these boxed values are
     * what handleScreenOff returns, and they stay null until a tip has been shown.
     */
    private Double mapLatitude;
    private Double mapLongitude;
    /**
     * 网络错误时显示的页面
     */
    private View netErrorView = null;
    private Context context;

    //网络状态监控
    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {

        @Override
        public void onPublish(TplEventHub.OnNetworkAction arg0) {
            handleNetworkAction(arg0);
        }

        // The handler copies the connectivity flag, then changes the error panel's visibility
        // inside runOnUiThread because that touches a view.
        private void handleNetworkAction(final TplEventHub.OnNetworkAction action) {
            final boolean isNetworkConnected = action.isNetworkConnected;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	attachSlidr(isNetworkConnected);
                }
            });
        }
    };

    /**
     * 错误页面中重新加载按钮的点击事件，跳转到设置页面
     */
    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only the errorReload button reacts; it opens the settings screen through
            // ActivityUtils rather than reloading the map.
            switch(v.getId()){
            case R.id.errorReload:
                ActivityUtils.gotoSettingUi(context);
                break;
            }
        }
    };
    
    private final Subscribe<TplEventHub.OnGlobalAction> globalActionSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {

        @Override
        public void onPublish(TplEventHub.OnGlobalAction arg0) {
            handleGlobalAction(arg0);
        }

        // The tag string is converted to a CrmParamType, and an unrecognised tag gives null and is
        // ignored. Only notifyGetShopAddress is acted on, ending this screen with its result.
        private void handleGlobalAction(TplEventHub.OnGlobalAction arg0) {
            if (arg0.params != null) {
                TplEventHub.CrmParamType toolbarId = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class, arg0.params.getTag());
                LogUtils.d1("toolbarId=" + toolbarId);
                if (toolbarId != null) {
                    switch (toolbarId) {
                    case notifyGetShopAddress: {
                        arg0.params.getInt(TplEventHub.CrmParamType.toolbarId, 0);
                        handleScreenOff();
                    }
                    break;
                    default:
                        break;
                    }
                }
            }
        }
    };
    
    /**
     * 初始化一些配置
     */
    @Override
	protected void buildSelfContent(){
		super.buildSelfContent();
		context = this;
		ViewUtils.inject(this, this, true);
	    Intent intent = getFrwContext().getIntent().getIntentSrc();
        // Extras x and y become latitude and longitude respectively, since LatLng takes latitude
        // first. If either is missing, currentLatLng keeps its previous value.
        if(intent.hasExtra("x") && intent.hasExtra("y")){
            Bundle extras = intent.getExtras();
            currentLatLng = new LatLng(extras.getDouble("x"), extras.getDouble("y"));
        }

	    mapOptions = new BaiduMapOptions();
	    mapView = new MapView(this, mapOptions);
	    mapOptions.zoomControlsEnabled(false);
	    baiduMap = mapView.getMap();
	    // Zoom level 14 is applied before updateCurrentLatLng animates the centre to the start
	    // point and places the marker.
	    MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
	    baiduMap.setMapStatus(msu);
	    //更新当前的经纬度
	    updateCurrentLatLng();
	    
	    // The container is inflated with no parent and attached by hand to downContent at full
	    // size. The map is inserted at index 0, so the container's other children, including the
	    // error panel, draw above it.
	    RelativeLayout baseView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.widget_map_container, null);
        netErrorView = baseView.findViewById(R.id.netError);
        RelativeLayout mainContainer = (RelativeLayout) baseView.findViewById(R.id.mainContainer);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.downContent);
        frameLayout.addView(baseView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (mapView != null) {
        	mainContainer.addView(mapView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        if(netErrorView != null){
            View reloadBtn = netErrorView.findViewById(R.id.errorReload);
            if(reloadBtn != null){
                reloadBtn.setOnClickListener(reloadClickListener);
            }
        }
        // Sets the error panel's first visibility from current connectivity, before any network
        // event arrives.
        attachSlidr(CommonUtils.isNetworkConnected(context));
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both subscriptions use the application context and last until onDestroy unsubscribes
        // them.
        networkSubscriber.subsribe(getApplicationContext());
        globalActionSubscriber.subsribe(getApplicationContext());
    }

    /**
     * Re-reads connectivity and applies it to the error panel, as buildSelfContent does at start.
     */
    private void updateNetworkStatus(){
        attachSlidr(CommonUtils.isNetworkConnected(context));
    }
    
    /**
     * Repeats the coordinate and map setup of buildSelfContent for a given FrwIntent. It replaces
     * mapView and baiduMap with new objects but adds the new view to no layout.
     */
    private void initMapFromIntent(FrwIntent frwIntent){
        Intent intent = frwIntent.getIntentSrc();
        if(intent.hasExtra("x") && intent.hasExtra("y")){
            Bundle extras = intent.getExtras();
            currentLatLng = new LatLng(extras.getDouble("x"), extras.getDouble("y"));
        }

        mapOptions = new BaiduMapOptions();
        mapView = new MapView(this, mapOptions);
        mapOptions.zoomControlsEnabled(false);
        baiduMap = mapView.getMap();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        baiduMap.setMapStatus(msu);
        //更新当前的经纬度
        updateCurrentLatLng();
    }
    
    /**
     * add marker to map
     * @param currentLatLng
     */
    private void addMarker(LatLng currentLatLng) {
        // 显示我的位置图标，自己定义图标
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
        //设置marker的图标，坐标和刷新的时候显示在最前端
        markerOptions = new MarkerOptions();
        markerOptions.icon(markerIcon);
        markerOptions.zIndex(9);
        //设置marker拖动
        markerOptions.draggable(true);
        // 将地址显示到地图上
        markerOptions.position(currentLatLng);
        //需要先清理一下地图
        baiduMap.clear();
        // clear() runs before addOverlay, so each call leaves a single marker; the drag listener
        // set next also replaces any earlier one.
        baiduMap.addOverlay(markerOptions);
       // 定义Maker拖拽的监听
        baiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            public void onMarkerDrag(Marker marker) {
            }
            // At drag start the tip is hidden; at drag end it is redrawn at the marker's new
            // position, which also records that position for the result.
            public void onMarkerDragEnd(Marker marker) {
                showAddressTip(marker.getPosition());
            }
            public void onMarkerDragStart(Marker marker) {
                baiduMap.hideInfoWindow();
            }
        });
        showAddressTip(currentLatLng);
    }
    
    final void showAddressTip(LatLng currentLatLng) {
        // Besides drawing the tip, this stores the coordinate that handleScreenOff returns. A new
        // Button is built each time only to render the tip's image, and the InfoWindow is placed
        // at the coordinate with a y offset of -100.
        mapLatitude = currentLatLng.latitude;
        mapLongitude = currentLatLng.longitude;
        tipButton = new Button(getApplicationContext());
        tipButton.setBackgroundResource(R.drawable.map_tip_bg);
        tipButton.setText(R.string.address_map_longpress_move_tips);
        infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(tipButton),
                currentLatLng, -100, null);
        baiduMap.showInfoWindow(infoWindow);
	}
    /**
     * 添加地图容器和网络错误页面
     */
    @SuppressLint("InflateParams")
    private void handleScreenOn(){
        // Builds the same container as buildSelfContent. Each call adds another inflated container
        // to downContent and points netErrorView at the newest one.
        RelativeLayout baseView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.widget_map_container, null);
        netErrorView = baseView.findViewById(R.id.netError);
        RelativeLayout mainContainer = (RelativeLayout) baseView.findViewById(R.id.mainContainer);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.downContent);
        frameLayout.addView(baseView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (mapView != null) {
        	mainContainer.addView(mapView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        if(netErrorView != null){
            View reloadBtn = netErrorView.findViewById(R.id.errorReload);
            if(reloadBtn != null){
                reloadBtn.setOnClickListener(reloadClickListener);
            }
        }
    }
	
    @Override
    protected int defaultUiId() {
        return R.raw.raw_map_get_address;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from activities started here are only logged.
        LogUtils.d2(TAG, "requestCode=" + requestCode + ",resultCode=" + resultCode);
    }
    
    @Override
	public void onResume() {
		// The MapView is kept in step with the activity lifecycle: resume and pause are forwarded
		// to it before the base call.
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
	    // Unsubscribing first stops network and global events from reaching this screen while its
	    // map view is destroyed and set to null.
	    networkSubscriber.unsubscribe();
	    globalActionSubscriber.unsubscribe();
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
	 * 更新当前地址所在的经度和纬度
	 * Item1 更新地图view中心点
	 */
	public void updateCurrentLatLng(){
	    //改变地图状态
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(currentLatLng);
        // The centre moves to currentLatLng first; addMarker then clears the map and draws the
        // marker and tip there.
        baiduMap.animateMapStatus(msu);
        //Item2 地图View上加上标记
        addMarker(currentLatLng);
    }
	 /**
     * 根据网络状态显示或隐藏错误页面
     */ 
    private void attachSlidr(final boolean isNetworkConnected) {
        // The panel is GONE when connected and VISIBLE otherwise. While netErrorView is null,
        // before the container is inflated, the call does nothing.
        if(netErrorView != null){
            netErrorView.setVisibility(isNetworkConnected ? View.GONE : View.VISIBLE);
        }
    }
    
    /**
     * 关闭窗口，同时返回结果
     */
    private void handleScreenOff(){
        // The extras are boxed Doubles under latitude and longitude, or null if no tip was shown.
        // RESULT_OK is set before finish, so the caller receives them.
        Intent data = new Intent();
        data.putExtra("latitude", mapLatitude);
        data.putExtra("longitude", mapLongitude);
        setResult(RESULT_OK, data);
        finish();
    }
    
    @Override
    public void onBackPressed() {
        // This path calls setResult nowhere, so going back returns no coordinates from this
        // screen.
        super.onBackPressed();
        finish();
    }

	
}
