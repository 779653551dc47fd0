/*
 * Shows a map screen that reports the device's altitude, position, speed, heading and air
 * pressure, and hides the altitude number unless the user is logged in and a member. Location
 * fixes reach onLocationChanged from the fragment's own AMapLocationClient and are forwarded to
 * the map's blue dot through the listener the map hands to activate. The barometer listener keeps
 * altiture_from_kpa current as a fallback for fixes that report zero altitude. Tapping the circle
 * runs the permission check, which then opens login or payment depending on userInfo and
 * BaseApplication.config.vip; requestConfig refreshes that config on each resume. The location
 * client is torn down in onPause and rebuilt by startLocation in onResume, and map touches pause
 * camera following for five seconds.
 */
package net.taldano.altitudepro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.taldano.altitudepro.api.ApiService;
import net.taldano.altitudepro.model.ConfigResp;
import net.taldano.altitudepro.utils.CommonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own location listener and as the map's location source, so one onLocationChanged
 * both fills the text fields and feeds the map's blue dot through mListener.
 */
public class HomeFragment extends Fragment implements AMapLocationListener, LocationSource {

    public static final String TAG = "XDY";
    private MapView mMapView;
    private AMap aMap;
    TextView mtvAltitude, mtvAddress, mtvSpeed, mtvBearing, mtvLon, mtvLat;
    public AMapLocationClient mlocationClient = null;
    /**
     * Set by activate and cleared by deactivate; while null, fixes update only the text fields.
     */
    private LocationSource.OnLocationChangedListener mListener;
    AMapLocationClientOption mLocationOption = null;
    MyLocationStyle myLocationStyle = null;
    private boolean isNeedFollow = true;// 视角是否跟随当前位置
    /**
     * Pending task that turns following back on; replaced on each touch release and cancelled on
     * touch down and in onDestroy.
     */
    private Timer needFollowTimer;
    /**
     * Milliseconds after the last touch release before the camera resumes following.
     */
    private long DELAY_TIME = 5000;
    private static final int REQUEST_PERMISSIONS = 1000;

    // 气压
    double altiture_from_kpa;
    /**
     * Shows the pressure reading divided by ten and cut to six characters.
     */
    TextView mtvKPa;
    private SensorManager mSensorManager = null;
    private Sensor mPessureSensor = null;
    private Sensor mOrientationSensor = null;
    // 分享到微信使用的API
    IWXAPI weChatApi = null;
    View shareView;
    // 初始地图类型
    int mapType = AMap.MAP_TYPE_NORMAL;
    // 定位按钮
    Button btnLocation;
    // 地图切换按钮
    Button btnMapType;
    // 分享按钮
    Button btnShare;
    ImageView circleView;
    /**
     * Signed-in user, refreshed in onCreateView and onResume; null selects the login branches and
     * the logged-out altitude text.
     */
    AGConnectUser userInfo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_home, container, false);

        // 隐私政策弹窗
        MapsInitializer.updatePrivacyShow(getContext(),true,true);
        // Privacy show and agree flags for both the map and location SDKs are set before the map
        // view and any location client are created below.
        MapsInitializer.updatePrivacyAgree(getContext(),true);
        AMapLocationClient.updatePrivacyShow(getContext(),true,true);
        AMapLocationClient.updatePrivacyAgree(getContext(),true);

        //获取地图控件引用
        mMapView = mView.findViewById(R.id.mapView);
        // The map view needs each fragment lifecycle call forwarded; onResume, onPause and
        // onDestroy below do the same.
        mMapView.onCreate(savedInstanceState);

        // Read here so the circle handler has a user before the first onResume refresh.
        if (AGConnectAuth.getInstance()!=null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }

        // If map setup throws, the error is only printed and aMap stays null.
        try {
            initMap();
        } catch (Exception e) {
            e.printStackTrace();
        }

        circleView = mView.findViewById(R.id.circle);
        circleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a user, API 23+ goes through checkPermission, which opens login once
                // both location permissions are granted; older releases start location and open
                // login directly.
                if (userInfo==null) {
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                        checkPermission();
                    } else {
                        startLocation();
                        goLoginActivity();
                    }
                } else {
                    // A logged-in non-member goes to payment: below API 23 at once, on 23+ once
                    // checkPermission finds both location permissions granted.
                    if (BaseApplication.config.vip!=1) {
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                            checkPermission();
                        } else {
                            goPayActivity();
                        }
                    } else {
                        // A member only needs the permission check; below API 23 the tap does
                        // nothing.
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                            checkPermission();
                        }
                    }
                }
            }
        });

        btnMapType = mView.findViewById(R.id.map_type);
        btnMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mapType mirrors the map's current type so each tap knows which of normal or
                // satellite to switch to.
                if (mapType==AMap.MAP_TYPE_NORMAL) {
                    mapType = AMap.MAP_TYPE_SATELLITE;
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                } else {
                    mapType = AMap.MAP_TYPE_NORMAL;
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                }
            }
        });

        // 待分享的空白view
        shareView = mView.findViewById(R.id.shareView);
        btnShare = mView.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share API is created on the first tap and reused afterwards.
                if (weChatApi==null) {
                    weChatApi = WXAPIFactory.createWXAPI(view.getContext(), "YOUR_WECHAT_APP_ID", true);
                }
                // 初始化小程序对象
                WXMiniProgramObject miniProgram = new WXMiniProgramObject();
                miniProgram.webpageUrl = "https://www.site.example/?p=523"; // 兼容低版本的网页链接
                miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
                miniProgram.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
                miniProgram.path = "/pages/index/index";            //小程序页面路径
                WXMediaMessage msg = new WXMediaMessage(miniProgram);
                // The title embeds whatever mtvAltitude shows at that moment, which may be a
                // status text rather than a number.
                msg.title = "我当前的海拔是" + mtvAltitude.getText() + "，敢跟我比一比么？";                  // 小程序消息title
                msg.description = "GPS海拔表";               // 小程序消息desc

                // 小程序消息thumbData
                shareView.setDrawingCacheEnabled(true);
                shareView.buildDrawingCache();
                view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                Bitmap bmp = shareView.getDrawingCache();
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 500, 500, true);
                bmp.recycle();
                shareView.destroyDrawingCache();
                msg.thumbData = CommonUtils.bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = CommonUtils.buildTransaction("miniProgram");
                req.message = msg;
                // Sent to a single chat as a mini-program card.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                weChatApi.sendReq(req);
            }
        });

        btnLocation = mView.findViewById(R.id.btnLocation);
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing the button re-enables camera following at once, without waiting for the
                // touch timer.
                isNeedFollow = true;
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    // On API 23+ the permission path runs only on the first press of each calendar
                    // day; later presses that day just restart location.
                    if (CanCheckedPermission()) {
                        checkPermission();
                    } else {
                        startLocation();
                    }
                } else {
                    startLocation();
                }
            }
        });

        initBottomView(mView);

        // Shown each time the view is created.
        showToast("请在室外空旷的地方测量海拔");
        return mView;
    }

    public void goLoginActivity() {
        Intent it = new Intent(getContext(), LoginActivity.class);
        startActivity(it);
    }

    public void goPayActivity() {
        Intent it = new Intent(getContext(), PayActivity.class);
        startActivity(it);
    }

    /**
     * One listener is registered for both the pressure and orientation sensors at normal rate; it
     * is unregistered only in onDestroy, so readings keep arriving while the fragment is paused.
     */
    private void initBottomView(View view) {
        mtvKPa = view.findViewById(R.id.kpa_tv);
        mSensorManager = (SensorManager) getActivity().getSystemService(getActivity().SENSOR_SERVICE);
        mPessureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        mSensorManager.registerListener(mSensorEventListener, mPessureSensor, SensorManager.SENSOR_DELAY_NORMAL);
        mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        mSensorManager.registerListener(mSensorEventListener, mOrientationSensor, SensorManager.SENSOR_DELAY_NORMAL);

        // 海拔
        mtvAltitude = view.findViewById(R.id.altitude_tv);
        // 城市
        mtvAddress = view.findViewById(R.id.city_country_tv);
        // 速度
        mtvSpeed = view.findViewById(R.id.speed_tv);
        // 方向
        mtvBearing = view.findViewById(R.id.bearing_tv);
        // 经度
        mtvLon = view.findViewById(R.id.lon_tv);
        // 纬度
        mtvLat = view.findViewById(R.id.lat_tv);
    }

    /**
     * Runs once per map: enables compass and scale controls, makes this fragment the map's
     * location source and installs the touch handler that pauses following.
     */
    private void initMap() throws Exception {
        if (aMap == null) {
            aMap = mMapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setCompassEnabled(true);// 显示指南针
            uiSettings.setScaleControlsEnabled(true);//显示比例尺控制
            uiSettings.setZoomPosition(1);
            uiSettings.setLogoPosition(0);
            aMap.setLocationSource(this);// 定位蓝点的位置来源
            aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
                @Override
                public void onTouch(MotionEvent motionEvent) {
                    // A press stops following and cancels any pending restore; a release schedules
                    // following to resume after DELAY_TIME, so a panned map is not pulled back to
                    // the fix.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            clearTimer();
                            isNeedFollow = false;
                            break;
                        case MotionEvent.ACTION_UP:
                            startTimerSomeTimeLater();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Cancels and drops the pending restore task; does nothing when none exists.
     */
    private void clearTimer() {
        if (needFollowTimer != null) {
            needFollowTimer.cancel();
            needFollowTimer = null;
        }
    }

    /**
     * Each release replaces the previous timer, so following resumes DELAY_TIME after the last
     * release; the task runs on the Timer's own thread.
     */
    private void startTimerSomeTimeLater() {
        clearTimer();// 先取消，再开启
        needFollowTimer = new Timer();
        needFollowTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                isNeedFollow = true;
            }
        }, DELAY_TIME);
    }

    /**
     * Returns true only for the first call on a given calendar day: the stored date is compared
     * with today's, and today's date is written back on every call. On first run the stored value
     * is empty, so the result is true; a second call the same day returns false.
     */
    public boolean CanCheckedPermission() {
        SharedPreferences sp = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        String can_checked_permission = sp.getString("can_checked_permission","");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        String now_checked_permission = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        Log.d(TAG, "CanCheckedPermission:" + now_checked_permission);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("can_checked_permission", now_checked_permission);
        editor.apply();

        return !can_checked_permission.equals(now_checked_permission);
    }

    /**
     * 6.0以上的权限申请
     */
    String[] sPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Holds the permissions still missing after the last checkPermission; the dialog's confirm
     * button requests exactly this list.
     */
    List<String> mPermissionList = new ArrayList<>();
    /**
     * Rebuilds the missing list on each call. With coarse and fine location both granted it starts
     * location and routes a missing user to login or a non-member to payment; otherwise it shows
     * the explanation dialog.
     */
    private void checkPermission() {
        //逐个判断你要的权限是否已经通过
        mPermissionList.clear();
        for (int i = 0; i < sPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(getContext(), sPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(sPermissions[i]);//添加还未授予的权限
            }
        }
        //申请权限
        if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
            startLocation();//开始定位
            // Login, or payment for a non-member, opens only after every permission in
            // sPermissions is granted.
            if (userInfo==null) {
                goLoginActivity();
            } else if (BaseApplication.config.vip!=1) {
                goPayActivity();
            }
        } else {
            showPermissionAlert();
        }
    }

    /**
     * 定位权限的提示弹窗
     */
    public void showPermissionAlert() {
        // 定义参数
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage("点击'开始测量'后，才能显示当前海拔和位置信息");
        // The dialog closes only through its buttons; cancelling leaves the permissions
        // unrequested.
        builder.setCancelable(false);// 点Dialog外部区域无效
        // 定义PositiveButton
        builder.setPositiveButton("开始测量", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The hint overlay appears alongside the system permission request, which goes
                // through the host activity with REQUEST_PERMISSIONS, so the result is delivered
                // to the activity.
                showAlert();
                String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
                ActivityCompat.requestPermissions(getActivity(), permissions, REQUEST_PERMISSIONS);
            }
        });
        // 定义NegativeButton
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Adds a non-focusable, non-touchable overlay at the top of the window and removes it after
     * five seconds.
     */
    public void showAlert() {
        final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tips, null);
        // Held in a one-element array so the delayed Runnable can clear it; nulling it makes the
        // removal run at most once.
        final WindowManager[] windowManager = {(WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)};
        if (windowManager[0] != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;// 不能点击
            layoutParams.format = PixelFormat.TRANSLUCENT;// 背景透明
            layoutParams.gravity = Gravity.TOP;
            layoutParams.y = 30;
            // Height and y offset are raw pixel values.
            layoutParams.height = 119; // 弹框高度
            layoutParams.windowAnimations = R.style.popwindowAnimStyle; // 设置动画
            // The view must be removed from the same WindowManager it was added to; the delayed
            // Runnable does that after 5000 ms on the looper of the thread that created the
            // Handler.
            windowManager[0].addView(contentView, layoutParams); // 显示弹框
            // 如果没主动消失就自动消失
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (windowManager[0] != null) {
                        windowManager[0].removeViewImmediate(contentView);
                        windowManager[0] = null;
                    }
                }
            }, 5 * 1000); // 5秒后消失
        }
    }

    /**
     * Called from onResume, the location button and the permission path. Reuses the style, client
     * and option objects when present and builds a client only after onPause or deactivate set it
     * to null. The blue dot and the client both ask for a fix every 2000 ms, the client in
     * high-accuracy mode.
     */
    public void startLocation() {
        if (myLocationStyle==null) {
            myLocationStyle = new MyLocationStyle();
        }
        // 定位蓝点的显示模式
        myLocationStyle.myLocationType(0);
        myLocationStyle.interval(2000);//设置连续定位模式下的定位间隔，单位为毫秒。
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点
        try {
            if (mlocationClient==null) {
                mlocationClient = new AMapLocationClient(getActivity());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (mLocationOption==null) {
            mLocationOption = new AMapLocationClientOption();
        }
        // 设置是否开启传感器采集，开启后会使得定位结果中Bearing信息更准确
        mLocationOption.setSensorEnable(true);
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置连续定位模式下的定位间隔，单位为毫秒。
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();// 开始定位
    }

    /**
     * 定位监听回调
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Forwarding first keeps the map's blue dot in step with the text fields.
        if (mListener!=null) {
            mListener.onLocationChanged(aMapLocation);
        }

        // 获得位置信息
        double altitude = aMapLocation.getAltitude();
        Log.d(TAG, "altitude=" + altitude);
        // A zero altitude from the fix is replaced by the barometric estimate with its sign
        // dropped.
        if (altitude==0) {
            altitude = Math.abs(altiture_from_kpa);
        }
        String strAltitude = String.valueOf(altitude);
        // Cut to five characters, e.g. 52.123456 shows as 52.12.
        if (strAltitude.length()>5) {
            strAltitude = strAltitude.substring(0, 5);
        }
        // Members see the number and logged-in non-members a status text. Without a user the text
        // depends on the altitude after the fallback: nonzero shows the not-logged-in text, zero
        // asks the user to go outdoors.
        if (userInfo != null) {
            if (BaseApplication.config.vip==1) {
                mtvAltitude.setText(strAltitude);
            } else {
                mtvAltitude.setText("非会员");
            }
        } else {
            if (altitude != 0){
                mtvAltitude.setText("未登录");
            } else {
                mtvAltitude.setText("请到室外");
            }
        }

        mtvAddress.setText(aMapLocation.getCountry() + " " + aMapLocation.getCity());
        // 经度
        String strLon = String.valueOf(aMapLocation.getLongitude());
        // Coordinates keep ten characters, e.g. 116.39751423 shows as 116.397514.
        if (strLon.length()>=10) {
            strLon = strLon.substring(0,10);
        }
        // 纬度
        String strLat = String.valueOf(aMapLocation.getLatitude());
        if (strLat.length() >=10) {
            strLat = strLat.substring(0,10);
        }
        mtvLon.setText(strLon);
        // 纬度
        mtvLat.setText(strLat);
        // 速度
        float speed = aMapLocation.getSpeed();
        // Negative values clamp to 0, then m/s becomes whole km/h, e.g. 2.5 m/s gives (int) 9.0 =
        // 9.
        if (speed<=0) speed = 0;
        int iSpeed = (int) (speed * 3.6); // 把M/S转换成KM/H
        Log.d(TAG, "speed=" + iSpeed);
        String strSpeed = String.valueOf(iSpeed);
        if (strSpeed.length() >= 4) {
            strSpeed = strSpeed.substring(0,4);
        }
        mtvSpeed.setText(strSpeed);

        // 需要跟随时将视角移到当前位置
        if (isNeedFollow) {
            double latitude = aMapLocation.getLatitude();
            double longitude = aMapLocation.getLongitude();
            // A fix with zero latitude or longitude is swapped for a fixed coordinate so the
            // camera still has a target.
            if (latitude==0||longitude==0) {
                // 北京天安门广场的位置信息
                latitude = 39.908901;
                longitude = 116.397514;
            }
            //设置当前地图显示为当前位置
            LatLng mLatLng = new LatLng(latitude, longitude);
            // Zoom 17 with zero tilt and zero bearing; animated on every fix while following is
            // on.
            CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(mLatLng, 17, 0, 0));
            aMap.animateCamera(mCameraUpdate);//移动到当前位置
        }
    }

    // 气压与方向传感器
    private final SensorEventListener mSensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Pressure events arrive in hectopascals; dividing by ten gives kilopascals, e.g.
            // 1013.25 gives 101.325, shown as 101.32.
            if (sensorEvent.sensor.getType()==Sensor.TYPE_PRESSURE) {
                float b = sensorEvent.values[0];
                String strKPa = String.valueOf(b/10);
                if (strKPa.length()>=6) {
                    strKPa = strKPa.substring(0,6);
                }
                mtvKPa.setText(strKPa);
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                // 取舍方法
                decimalFormat.getRoundingMode();
                // The reading is formatted to two decimals, parsed back, divided by the
                // standard-atmosphere constant, raised to 1/5255 and scaled; at exactly standard
                // pressure the ratio is 1 and the result 0.
                altiture_from_kpa = 44330000 * (1 - Math.pow( (Double.parseDouble(decimalFormat.format(b))/SensorManager.PRESSURE_STANDARD_ATMOSPHERE), 1/5255.0 ));
            }
            if (sensorEvent.sensor.getType()==Sensor.TYPE_ORIENTATION) {
                // The first orientation value is the azimuth in degrees, used as the heading.
                float bearing = sensorEvent.values[0];
                setBearing(bearing);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    /**
     * Truncates to whole degrees; exactly 0, 90, 180 and 270 give the four cardinal names and
     * values strictly between them the diagonal names, e.g. 45.7 becomes 45 and northeast, 359.9
     * becomes 359 and northwest.
     */
    private void setBearing(float b) {
        int iBearing = (int) b;
        switch (iBearing) {
            case 0:
                mtvBearing.setText("北");
                break;
            case 90:
                mtvBearing.setText("东");
                break;
            case 180:
                mtvBearing.setText("南");
                break;
            case 270:
                mtvBearing.setText("西");
                break;
        }

        if (iBearing>0&&iBearing<90) {
            mtvBearing.setText("东北");
        } else if (iBearing>90&&iBearing<180) {
            mtvBearing.setText("东南");
        } else if (iBearing>180&&iBearing<270) {
            mtvBearing.setText("西南");
        } else if (iBearing>270) {
            mtvBearing.setText("西北");
        }
    }

    /**
     * The map passes its blue-dot listener here and it is stored for onLocationChanged. A client
     * is built and started only when none exists, so after startLocation has run only the listener
     * is kept.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        if (mlocationClient == null) {
            try {
                mlocationClient = new AMapLocationClient(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 开启传感器采集，开启后会使得定位结果中Bearing信息更准确
            mLocationOption.setSensorEnable(true);
            mlocationClient.startLocation();//启动定位
        }
    }

    // 取消定位
    @Override
    public void deactivate() {
        // Stops and destroys the client and drops the map listener; the next startLocation or
        // activate builds a new client.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    public void showToast(String s) {
        Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
    }

    /**
     * Releases the map view, unregisters both sensors and cancels the follow timer so no restore
     * task fires afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        mSensorManager.unregisterListener(mSensorEventListener);
        clearTimer();
    }

    /**
     * Adds nothing beyond the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Sends the user id (empty when logged out), app version and channel. A response with a body
     * replaces the global config, and later fixes and circle taps read its new vip value.
     */
    public void requestConfig() {
        String version = CommonUtils.getVersion();
        String channel = CommonUtils.getChannelName();
        String uid = "";
        if (userInfo!=null) {
            uid = userInfo.getUid();
        }
        ApiService.getInstance().getConfig(uid, version, channel).enqueue(new Callback<ConfigResp>() {
            @Override
            public void onResponse(Call<ConfigResp> call, Response<ConfigResp> response) {
                // An error status comes without a body; the previous config then stays.
                if (response.body() != null) {
                    BaseApplication.config =  response.body().config;
                }
            }

            @Override
            public void onFailure(Call<ConfigResp> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Refreshes the signed-in user and config, then restarts location because onPause destroyed
     * the client.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        MobclickAgent.onResume(getActivity());
        if (AGConnectAuth.getInstance()!=null) {
            userInfo = AGConnectAuth.getInstance().getCurrentUser();
        }
        requestConfig();
        startLocation();// 重新开始定位
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        MobclickAgent.onPause(getActivity());

        // The client is destroyed, not just stopped, and nulled so startLocation builds a fresh
        // one on resume.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mLocationOption.setNoLocReqCgiEnable(false);
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Only delegates to the superclass; the fragment writes nothing of its own to the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }
}
