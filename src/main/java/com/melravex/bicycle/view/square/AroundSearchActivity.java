/*
 * Shows a map of points near the user's position and opens a detail screen when one of their
 * markers is tapped. Start-up sets up the map, wires the listeners, then either uses the position
 * stored in ApplicationData or, if the network is available, starts a location tracker. Positions
 * and search status come back through the handler and the static helpers, which give the handler,
 * listeners and tracker access to this activity's private fields and methods. A finished search
 * goes through addMarkers, which tags each marker with its type and id so showMarkerDetail can
 * pick the matching screen. Map lifecycle calls are forwarded to mapHelper, and the search and
 * tracker are stopped and released in onPause and onDestroy.
 */
package com.melravex.bicycle.view.square;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.melravex.bicycle.R;
import com.melravex.bicycle.entity.other.NearBySearchEntity;
import com.melravex.bicycle.model.ApplicationData;
import com.melravex.bicycle.view.BaseActivity;
import com.melravex.bicycle.view.personal.activity.PersonDetailActivity;
import com.melravex.bicycle.view.square.activity.ActivityDetailActivity;
import com.melravex.bicycle.view.square.bikeShop.BikeShopDetailsActivity;
import com.melravex.bicycle.view.square.mark.MarkDetailActivity;

import java.util.ArrayList;

import unnamed.LocationTracker;
import unnamed.MapController;
import unnamed.PlaceSearchAdapter;
import unnamed.RouteSaver;
import com.melravex.bicycle.util.ToastUtil;
import unnamed.LoadingDialog2;
import com.hd.hdframe.util.NetworkUtil;
import unnamed.AroundSearchHandler;
import unnamed.AroundBackClickListener;
import unnamed.AroundLocateClickListener;
import unnamed.AroundCameraChangeListener;
import unnamed.AroundPlaceSearchAdapter;
import unnamed.AroundLocationTracker;

/**
* @description 附近
*/
@SuppressLint("HandlerLeak")
public class AroundSearchActivity extends BaseActivity 
{
      /**
       * The last known position in degrees, set either from ApplicationData in initData or through
       * setMyPosition, and used by the nearby search and the own-position marker.
       */
      private double longitude;
      private double latitude;
      private float zoom;
      /**
       * Camera target, kept equal to (latitude, longitude) whenever initData or setMyPosition
       * assigns it; it stays null until one of them runs, so moveToTarget needs one of them to run
       * first.
       */
      private LatLng target;
      
      /**
       * Collects every result position plus the user's position so zoomToSpan can fit them all;
       * each addMarkers call appends to it.
       */
      private ArrayList<LatLng> points = new ArrayList<LatLng>();
      private MapView mapView;
      private MapController mapHelper;
      private LocationTracker locationRequest;
      private LinearLayout backButton;
      private ImageView myLocateButton;
      
      private RouteSaver nearbySearch;
      private PlaceSearchAdapter mapOverlay;
      
      private ImageView compassView;
      private LoadingDialog2 loadingDialog;
      
      /**
       * Created at field initialization so it already exists before onCreate; initData hands it to
       * RouteSaver.
       */
      private Handler handler = new AroundSearchHandler(this);

      /**
       * The static helpers below take the activity as an explicit argument, so collaborating
       * classes can read and change its private state and call its private methods.
       */
      public static Handler getHandler(AroundSearchActivity activity)
      {
    	  return activity.handler;
      }

      public static MapController getMapHelper(AroundSearchActivity activity)
      {
    	  return activity.mapHelper;
      }

      public static ImageView getCompassView(AroundSearchActivity activity)
      {
    	  return activity.compassView;
      }

      public static void setZoom(AroundSearchActivity activity, float zoom)
      {
    	  activity.zoom = zoom;
      }

      public static LatLng getTarget(AroundSearchActivity activity)
      {
    	  return activity.target;
      }

      /**
       * Updates latitude, longitude and target together so moveToTarget and the own-position
       * marker use the same point.
       */
      public static void setMyPosition(AroundSearchActivity activity, double latitude, double longitude)
      {
    	  activity.latitude = latitude;
    	  activity.longitude = longitude;
    	  activity.target = new LatLng(latitude, longitude);
      }

      public static void moveToTargetOf(AroundSearchActivity activity)
      {
    	  activity.moveToTarget();
      }

      public static void handleSearchResultOf(AroundSearchActivity activity, int status)
      {
    	  activity.handleSearchResult(status);
      }

      public static void cancelLoadingOf(AroundSearchActivity activity)
      {
    	  activity.cancelLoading();
      }

      public static void showMarkerDetailOf(AroundSearchActivity activity, Marker marker)
      {
    	  activity.showMarkerDetail(marker);
      }
      
      @Override
      protected void onCreate(Bundle savedInstanceState) 
      {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_around_search);
            
            initViews(savedInstanceState);
            bindListeners();
            initData();
      }
      
      @Override
      protected void onSaveInstanceState(Bundle outState) 
      {
    	  // mapHelper gets the bundle before the superclass saves state, matching initViews, which
    	  // hands the saved state back to mapHelper.onCreate.
    	  mapHelper.onSaveInstanceState(outState);
    	  super.onSaveInstanceState(outState);
      }
	
	  
	  /**
	   * 方法描述：初始化组件
	   * @param savedInstanceState
	   * @return void
	   */
	  private void initViews(Bundle savedInstanceState) 
	  {
		      backButton = (LinearLayout) findViewById(R.id.around_search_back);	
		      myLocateButton = (ImageView) findViewById(R.id.around_my_locate);
		      compassView = (ImageView) findViewById(R.id.around_search_compass);
		      
		      mapView = (MapView) findViewById(R.id.square_nearby_amap);
		      // The controller wraps the MapView and receives onCreate with the saved state;
		      // bindListeners and initData call mapHelper.getMap(), so initViews has to run before
		      // them.
		      mapHelper = new MapController(mapView);
		      mapHelper.onCreate(savedInstanceState);
		      mapHelper.setControlsEnabled(false);
	  }
      
      /**
       * 方法描述：设置组件事件监听
       * @return void
       */
      private void bindListeners()
      {
    	      backButton.setOnClickListener(new AroundBackClickListener(this));
    	  
    	      myLocateButton.setOnClickListener(new AroundLocateClickListener(this));
    	  
    	      mapHelper.getMap().setOnCameraChangeListener(new AroundCameraChangeListener(this));
      }
      
      /**
       * 方法描述：初始化数据
       * @return void
       */
      private void initData() 
      {
    	      // The search object is created before any position is known; moveToTarget later
    	      // starts the query on it, and onPause and onDestroy stop and release it.
    	      nearbySearch = new RouteSaver(handler);
    	      mapOverlay = new AroundPlaceSearchAdapter(this, this, mapHelper.getMap());
    	  
    	      latitude = ApplicationData.instance.getLatitude();
    	      longitude = ApplicationData.instance.getLongitude();
    	  
    	      // Only a strictly positive latitude and longitude count as a stored position. For
    	      // example, 31.2/121.5 sets target and posts message 1 to the handler, while 0.0 or
    	      // any negative value, such as a longitude of -73.9, falls back to startSearch.
    	      if (latitude > 0.0 && longitude > 0.0) 
    	      {
    	    	  target = new LatLng(latitude, longitude);
    	    	  handler.sendEmptyMessage(1);
    	      }
    	      else
    	      {
    	    	  startSearch();
    	      }
      }

	  
	  /**
	   * 方法描述：跳转界面
	   * @param marker
	   * @return void
	   */
      private void showMarkerDetail(Marker marker) 
      {
    	    Intent intent = null;
    	    // The marker's object holds the type code that addMarkers stored with setObject and is
    	    // cast to int to pick the screen; a code with no case leaves intent null, so nothing
    	    // is started.
    	    switch((int) marker.getObject())
    	    {
    	        case 3 : // 标记点
    	        	     intent = new Intent(this, MarkDetailActivity.class);
    	                 // The snippet carries the numeric id that addMarkers wrote as a string,
    	                 // so it is parsed back with Integer.valueOf; a non-numeric snippet would
    	                 // throw NumberFormatException.
    	                 intent.putExtra("markID", Integer.valueOf(marker.getSnippet()));
    	                 break;
    	        
    	        case 5 : // 活动点
    	        	     intent = new Intent(this, ActivityDetailActivity.class);
    	                 intent.putExtra("a_id", Integer.valueOf(marker.getSnippet()));
    	                 break;
    	    
    	        case 9 : // 车店
    	        	     intent = new Intent(this, BikeShopDetailsActivity.class);
    	                 intent.putExtra("id", Integer.valueOf(marker.getSnippet()));
    	                 break;
    	    
    	        case 10: // 个人
    	        	     intent = new Intent(this, PersonDetailActivity.class);
    	                 // Person markers pass the snippet unparsed, as an account string rather
    	                 // than an int id.
    	                 intent.putExtra("account", marker.getSnippet());
    	                 break;
    	    }
    	  
    	    if(intent != null)	{	startActivity(intent);	}
      }
      
      /**
       * 方法描述：移动到指定目标
       * @return void
       */
      private void moveToTarget() 
      {
    	    // 移动到当前定位的目标
    	    mapHelper.moveCamera(target, 12.0F);
    	    
    	    // 搜周边
    	    nearbySearch.findNearby(100, longitude, latitude);
      }
      
 	  /**
 	   * 方法描述：将数据填充到地图
 	   * @return void
 	   */
      private void addMarkers() 
      {
    	  // Builds one marker for each result of type 3, 5 or 9, each with its own icon, the name
    	  // as title, the id as snippet and the type as object, so showMarkerDetail can route a
    	  // tap. Results of any other type get no marker, but their position is still added to
    	  // points.
    	  for (NearBySearchEntity nearPoi : nearbySearch.getResults())
    	  {
    		  // Results give latitude through getWd() and longitude through getJd(), matching the
    		  // LatLng(latitude, longitude) argument order.
    		  points.add(new LatLng(nearPoi.getWd(), nearPoi.getJd()));
    		  switch (nearPoi.getLx()) 
    		  {
    		      case 3 : // 内部定义：标记
    			           Marker marker_old = mapHelper.addMarker(nearPoi.getWd(), nearPoi.getJd(), R.drawable.around_marker);
    			           marker_old.setTitle(nearPoi.getMc());
	                       marker_old.setSnippet(String.valueOf(nearPoi.getId()));
	                       marker_old.setObject(nearPoi.getLx());
	                       break;
	              
    		      case 5 : // 内部定义：活动
	                       Marker marker_sale = mapHelper.addMarker(nearPoi.getWd(), nearPoi.getJd(), R.drawable.around_icon_play);
	                       marker_sale.setTitle(nearPoi.getMc());
	                       marker_sale.setSnippet(String.valueOf(nearPoi.getId()));
	                       marker_sale.setObject(nearPoi.getLx());
	                       break;
	              
    		      case 9 : // 内部定义：车店
    			           Marker marker_water = mapHelper.addMarker(nearPoi.getWd(), nearPoi.getJd(), R.drawable.around_icon_bikeshop);
	                       marker_water.setTitle(nearPoi.getMc());
	                       marker_water.setSnippet(String.valueOf(nearPoi.getId()));
	                       marker_water.setObject(nearPoi.getLx());
	                       break;
    		  }
    		 
    	  }
    	  
    	  // The user's position is appended last so the zoom span covers both the results and the
    	  // user. Its own marker is added after zooming and carries no type object.
    	  final LatLng mylatlng = new LatLng(latitude, longitude);
    	  points.add(mylatlng);
    	  mapHelper.zoomToSpan(this, points);
          mapHelper.addMarker(mylatlng, R.drawable.icon_map_myposition);
      }
      
  	  /**
  	   * 方法描述：搜索完成结果显示
  	   * @param status
  	   * @return void
  	   */
      private void handleSearchResult(int status)
      {
    	    switch(status)
    	    {
    	        // 搜索完成
    	        case 0 :
    		                                          // On status 0 this call is made before the markers
    		                                          // are built from nearbySearch.getResults().
    		                                          nearbySearch.markResultsShown();
    		                                          addMarkers();
    		                                          break;
    	        
    	        // 搜索失败
    	        case -1 :
    		                                             // On failure only the user's own marker is drawn,
    		                                             // with no zooming, and a short toast reports it.
    		                                             mapHelper.addMarker(latitude, longitude, R.drawable.icon_map_myposition);
    		                                             ToastUtil.showShortToast(this, "周边数据获取失败"); 
    		                                             break;
    		    
    	        // 数据未发生变化
    	        case -2 :
    	        	                                      ToastUtil.showShortToast(this, "无最新周边数据"); 
    	        	                                      break;
    	    }
      }
      
	  /**
	   * 方法描述：取消Loading
	   * @return void
	   */
      private void cancelLoading()
      {
    	    // loadingDialog stays null when initData used a stored position, so in that case this
    	    // does nothing.
    	    if(loadingDialog != null && loadingDialog.isShowing()) 
    	    {	
    	    	loadingDialog.dismiss(); 
    	    }
      }
      
      /**
       * 方法描述：开启查询线程
       * @return void
       */
      private void startSearch() 
      {
  		    // Without a network no dialog is created and no location tracking starts; only the
  		    // toast is shown.
  		    if (!NetworkUtil.isNetworkAvailable(this))
  		    {
  			    ToastUtil.showShortToast(this, "网络不可用，请设置网络");
  			
  		    }  
  		    else 
  		    {
  			    // The dialog is created before tracking starts; cancelLoading dismisses it later.
  			    loadingDialog = new LoadingDialog2(this, "加载数据...");
  			    startLocating();
  		    }
      }
      
      /**
       * 方法描述：开启定位线程
       * @return void
       */
      private void startLocating()
      {
    	    // The tracker is given this activity twice, as AroundPlaceSearchAdapter is, plus the
    	    // map from mapView. It is kept in locationRequest so onDestroy can stop it.
    	    locationRequest = new AroundLocationTracker(this, this, mapView.getMap());
    	    locationRequest.setInterval(30 * 1000L);
    	    locationRequest.start(1);
      }
      
      
      @Override
      protected void onResume() 
      {
    	    mapHelper.onResume();
    	    super.onResume();
      }
      
      
      @Override
      protected void onPause() 
      {
    	    // Besides forwarding the pause to the map, pausing stops the nearby search.
    	    mapHelper.onPause();
    	    nearbySearch.stop();
    	    super.onPause();
      }
      
      
      @Override
      protected void onDestroy() 
      {
    	  mapHelper.onDestroy();
    	    
          // locationRequest is set only when startSearch found a network, so it may be null here.
          if(this.locationRequest != null)
          {
        	  this.locationRequest.stop();
        	  this.locationRequest = null;
          }
  		
          // Any exception from release is swallowed, and the finally block clears the field either
          // way, so destruction still reaches super.onDestroy.
          try 
          {
  			  nearbySearch.release();
  		  } 
          catch (Exception e)
          {
  			  // do nothing
  		  }
          finally
          {
        	  nearbySearch = null;
          }
  			
          System.gc();
  		
          super.onDestroy();
      }
      
}
