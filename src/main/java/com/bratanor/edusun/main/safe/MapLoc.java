/*
 * Shows a Baidu map with a location overlay in one of three modes chosen by the intent's integer
 * "flag". Mode 1 tracks the device and lets the user return the current position, mode 2 centers
 * on a position passed in as "latitude,longitude,address", and any other value tracks the device
 * with no way to return it. onCreate makes sure the shared map manager exists, then builds the
 * views, the popup text and the location client in that order. Each location fix reaches
 * MyLocationListenner, which updates the overlay and posts message 1 or 2 to mHandler; the handler
 * hides the progress bar and decides whether the send button is shown. The send button returns
 * "latitude,longitude,address" as the "location" result extra.
 */
package com.bratanor.edusun.main.safe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.bratanor.edusun.R;
import com.bratanor.edusun.base.BaseActivity;
import com.bratanor.util.LogUtil;
import com.bratanor.util.StringUtil;

/**
 * 定位主界面
 */
public class MapLoc extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MapLoc.class.getSimpleName();
    private MapView mMapView = null;

    private LocationClient mClient;
    private LocationClientOption mOption;
    private LocationData mData;
    private MapController mMapController;

    /**
     * isFirstLoc lets only the first fix center the map; isRequest does the same for the first fix
     * after the locate button is pressed.
     */
    private boolean isFirstLoc = true;
    private boolean isRequest = false;
    private boolean isLocationClientStop = false;//定位服务是否停止

    private Button btnSend;

    private MyLocationOverlay mLocationOverlay;
    private ProgressBar pb;
    private TextView tvLoc;
    private PopupOverlay mPopupOverlay;

    /**
     * Latitude and longitude of the latest device fix in the form "lat,lng", written by the
     * listener; it stays null in mode 2, which never records fixes.
     */
    private String currentPoint;

    /**
     * Address text: the third field of the passed location in mode 2, otherwise the latest
     * non-empty address from a fix.
     */
    private String currentLocation;

    private String point;

    /**
     * Mode read from the intent extra "flag", 0 when absent.
     */
    private int flag;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**************使用SDK初始化图**********/
        MapAPP app = (MapAPP) this.getApplication();
        // The manager is rebuilt here because onDestroy destroys the application-wide one and sets
        // it to null, so a later visit would otherwise find none.
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(getApplicationContext());
            app.mBMapManager.init(MapAPP.mStrKey, new MapAPP.MyGeneralListener());
        }
        setContentView(R.layout.activity_locationoverlay);
        initView();
        initPopup();
        initMapViewParam();
    }

    /**
     * 初始化view
     */
    private void initView() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        btnSend = (Button) findViewById(R.id.safe_btn_follow);
        mMapController = mMapView.getController();
        mMapView.getController().setZoom(14); // 设置地图缩放比例
        mMapView.getController().enableClick(true);
        mMapView.setBuiltInZoomControls(true);
        mMapView.regMapViewListener(MapAPP.instance.mBMapManager,
                new MyMKMapViewListener());
        //定位防冲当前位置的点
        findViewById(R.id.btnLoc).setOnClickListener(this);
        findViewById(R.id.map_btn_back).setOnClickListener(this);
        btnSend.setOnClickListener(this);
        pb = (ProgressBar) findViewById(R.id.safe_tv_pgbar);
        // The progress bar is visible from the start and is hidden by mHandler once a fix has been
        // handled.
        pb.setVisibility(View.VISIBLE);

    }

    /**
     * 初始化地图位置
     */
    private void initMapViewParam() {
        // 定位初始化
        mClient = new LocationClient(this);
        mData = new LocationData();
        mOption = new LocationClientOption();
        //flag=1当前位置定位  flag=2传入位置定位  flag=else未定位
        flag = getIntent().getIntExtra("flag", 0);
        switch (flag) {
            case 1://对当前位置定位
                ((TextView)findViewById(R.id.safe_tv_title)).setText("位置");
                btnSend.setVisibility(View.GONE);
                break;
            case 2://对传过来位置定位
                ((TextView)findViewById(R.id.safe_tv_title)).setText("位置");
                findViewById(R.id.btnLoc).setVisibility(View.GONE);
                try {
                // Mode 2 expects at least three comma-separated fields; for example
                // "39.9,116.4,Main Road" gives latitude 39.9, longitude 116.4 and address Main
                // Road. A non-numeric coordinate is printed and leaves any coordinate not yet
                // parsed at its default.
                point = getIntent().getStringExtra("location");
                mData.latitude = Float.valueOf(point.split(",")[0]);
                mData.longitude = Float.valueOf(point.split(",")[1]);
                currentLocation = String.valueOf(point.split(",")[2]);
                    LogUtil.d(TAG,"latitude & longitude :"+point);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
                break;
            default:
                ((TextView)findViewById(R.id.safe_tv_title)).setText("平安通");
                break;
        }
        // The client is started in every mode; in mode 2 the listener stops it on the first fix
        // and uses only the passed coordinates.
        mClient.registerLocationListener(new MyLocationListenner());

        mOption.setOpenGps(true);// 打开gps
        mOption.setAddrType("all");
        mOption.setCoorType("bd09ll"); // 设置坐标类型
        mOption.setPriority(1); // 设置定位优先级
        // Requests a fix every 1000 ms, so outside mode 2 the marker moves about once a second
        // while the activity is not paused.
        mOption.setScanSpan(1000);
        mClient.setLocOption(mOption);
        mClient.start();

        mLocationOverlay = new MyLocationOverlay(mMapView);
        mLocationOverlay.setData(mData);
        try{
            mMapView.getOverlays().add(mLocationOverlay);
        }catch(Exception e){

        }
        mLocationOverlay.enableCompass();
        mMapView.refresh();
    }

    /**
     * 初始化popup弹出框
     */
    private void initPopup() {
        // The popup view is inflated without a parent. Its text view tvLoc holds the shown
        // address, and mHandler reads that text to decide whether the send button appears.
        View popView = getLayoutInflater().inflate(R.layout.custom_text_view, null);
        tvLoc = (TextView) popView.findViewById(R.id.textcache);
        // 弹出窗口覆盖物
        mPopupOverlay = new PopupOverlay(mMapView, null);

    }

    /**
     * 显示定位到的地址
     * @param location
     */
    private void showPopupOverlay(BDLocation location) {
        // A fix with an empty address hides the send button and asks the user to locate manually;
        // otherwise the address is kept in currentLocation for the send result.
        if (!StringUtil.isEmpty(location.getAddrStr())) {
            currentLocation = location.getAddrStr();
            tvLoc.setText(location.getAddrStr());
        }else{
            btnSend.setVisibility(View.GONE);
            Toast.makeText(this, "获取位置信息错误,请手动定位...", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Renders a view into a bitmap. Measuring with UNSPECIFIED specs lets it take its natural
     * size, layout places it at that size from the origin, and destroying the old cache first
     * keeps a stale image from being returned.
     */
    public Bitmap getBitmapFromView(View view) {
        view.destroyDrawingCache();
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache(true);
        return bitmap;
    }
    @Override
    protected void onResume() {
        isLocationClientStop = false;
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The client keeps running while paused; this flag makes the listener drop fixes until
        // onResume clears it.
        isLocationClientStop= true;
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try{
        if (mClient != null)
            mClient.stop();
        isLocationClientStop= true;
        if (mMapView != null)
            mMapView.destroy();
        // Destroys and clears the application-wide manager, which is why onCreate checks for null
        // and rebuilds it. Exceptions during teardown are printed so super.onDestroy still runs.
        MapAPP app = (MapAPP) this.getApplication();
        if (app.mBMapManager != null) {
            app.mBMapManager.destroy();
            app.mBMapManager = null;
        }
    } catch (Exception e) {
        e.printStackTrace();
    }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view save and restore its own state together with the activity's.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMapView.onRestoreInstanceState(savedInstanceState);
    }

    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the activity, with no result set; repeats from a
        // held key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.map_btn_back:
            finish();
            break;
        case R.id.safe_btn_follow:
            // Joins the fix and the address into the same "latitude,longitude,address" form that
            // mode 2 reads; for example "39.9,116.4" and "Main Road" give "39.9,116.4,Main Road".
            currentPoint = currentPoint+","+currentLocation;
            setResult(RESULT_OK, new Intent().putExtra("location", currentPoint));
            finish();
            break;
          case R.id.btnLoc://手动定位
              // The next fix will center the map and refresh the address. The handler message
              // posted now hides the progress bar at once, and message 2 also hides the send
              // button while no fix or address is known.
              isRequest = true;
              pb.setVisibility(View.VISIBLE);
              if (StringUtil.isEmpty(currentPoint)||StringUtil.isEmpty(currentLocation)) {
                  mHandler.sendEmptyMessage(2);
              }else {
                  mHandler.sendEmptyMessage(1);
              }
              break;
          default:
              break;
      }
    }

    /**
     * 
     * @description 注册监听
     *
     */
    private class MyMKMapViewListener implements MKMapViewListener {

        @Override
        public void onMapMoveFinish() {

        }

        @Override
        public void onClickMapPoi(MapPoi arg0) {

        }

        @Override
        public void onMapAnimationFinish() {

        }

        @Override
        public void onGetCurrentMap(Bitmap arg0) {

        }

    }

    private class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;
            // Fixes that arrive while the activity is paused are ignored.
            if(isLocationClientStop)
                return;
            // Mode 2 ignores the fix's own coordinates: it stops the client and centers on the
            // passed point, converting degrees to the integer microdegrees GeoPoint takes, so 39.9
            // becomes 39900000.
            if (flag == 2) {
                mClient.stop();
                LogUtil.d(TAG,"latitude & longitude :"+mData.latitude + " ," + mData.longitude);
                mMapController.animateTo(new GeoPoint((int) (mData.latitude * 1e6), (int) (mData.longitude * 1e6)));
                if (!StringUtil.isEmpty(currentLocation)) {
                    tvLoc.setText(currentLocation);
                    pb.setVisibility(View.GONE);
                }else {
                    Toast.makeText(MapLoc.this, "定位失败...", Toast.LENGTH_SHORT).show();
                    pb.setVisibility(View.GONE);
                }
            }else{
            mData.latitude = location.getLatitude();
            mData.longitude = location.getLongitude();
            mData.accuracy = 0;
            mData.direction = location.getDerect();
            // Records every fix as "lat,lng", so the send button returns the latest position
            // rather than the first one.
            currentPoint = location.getLatitude() + "," + location.getLongitude();
            mLocationOverlay.setData(mData);
            mMapView.refresh();
            // Only the first fix, or the first after a locate press, moves the camera and updates
            // the address; later fixes only move the marker.
            if (isRequest || isFirstLoc ) {
                mMapController.animateTo(new GeoPoint((int) (mData.latitude * 1e6), (int) (mData.longitude * 1e6)));
                showPopupOverlay(location);
                isRequest = false;
            }
            isFirstLoc = false;
                // Message 1 is posted only in mode 1; every other mode posts 2, which hides the
                // send button.
                if (!StringUtil.isEmpty(currentPoint)&& flag==1) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }
        }
        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    pb.setVisibility(View.GONE);
                    // In mode 1 the send button appears only when the popup text holds an address;
                    // mode 2 and any other value hide it.
                    if(flag==1){
                        if (!StringUtil.isEmpty(tvLoc.getText().toString())) {
                            btnSend.setVisibility(View.VISIBLE);
                        }else{
                            btnSend.setVisibility(View.GONE);
                        }
                    }else if(flag==2){
                        btnSend.setVisibility(View.GONE);
                    }
                    else{
                        btnSend.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    pb.setVisibility(View.GONE);
                    btnSend.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
}
