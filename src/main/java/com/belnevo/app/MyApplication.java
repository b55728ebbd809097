/*
 * Sets up app-wide services when the process starts: onCreate stores the singleton, builds the
 * preferences helper, initialises the shared ImageLoader with default settings, starts location
 * and installs the crash handler. The location listener writes the first usable coordinate pair
 * into currentLocation and stops the client, giving up after three callbacks. Other code can read
 * currentLocation and tryTime, and can call initLocation to start the search again. Activities
 * registered with addActivity are finished by exit before the process ends.
 */
package com.belnevo.app;

import android.app.Activity;
import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belnevo.util.CrashHandler;
import com.belnevo.util.media.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {

	private static MyApplication instance;

	public SharedPreferencesUtil sp;

	public static String uploadUrl = "";

	/**
	 * Holds each activity passed to addActivity, in order, so that exit can finish it.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	// --百度定位--//
	public LocationClient mLocationClient = null;

	// --百度定位成功返回的信息--//
	public String currentLocation = "";
	
	// --尝试定位的次数--//
	public int tryTime = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		this.instance = this;

		sp = new SharedPreferencesUtil(this);
		
		 // 创建默认的ImageLoader配置参数
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                .createDefault(this);

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(configuration);
        
        initLocation();
        
     // 获取全局异常处理器实例
 		CrashHandler crashHandler = CrashHandler.getInstance();
 		// 初始化全局异常捕获
 		crashHandler.init(getApplicationContext());

	}

	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 遍历所有Activity并finish
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		System.exit(0);
	}

	/**
	 * Resets tryTime and builds a fresh LocationClient on each call, so a repeated call starts
	 * over with three new tries; the client asks for a fix every 3000 ms until the listener stops
	 * it.
	 */
	public void initLocation() {
		
		tryTime = 0;
		
		// 配置百度定位参数
		LocationClientOption option = new LocationClientOption();
		// 设置定位模式
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 返回的定位结果是百度经纬度，默认值gcj02
		option.setCoorType("bd09ll");
		// 设置发起定位请求的间隔时间为3000ms
		option.setScanSpan(3000);
		// 返回的定位结果包含地址信息
		option.setIsNeedAddress(true);
		// 返回的定位结果包含手机机头的方向
		option.setNeedDeviceDirect(true);
		
		mLocationClient = new LocationClient(this);
		mLocationClient.setLocOption(option);
		
		/** 注册监听函数 */
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					// Each callback counts as one try. A usable pair is kept and stops the client.
					// A pair whose two coordinates are both Double.MIN_VALUE clears
					// currentLocation, and polling goes on. Once tryTime has reached 3, the next
					// callback only stops the client.
					if (tryTime < 3) {
						tryTime++;
						try {
							currentLocation = location.getLongitude() + ","
									+ location.getLatitude();
							if (currentLocation.equals("4.9E-324,4.9E-324")) {
								currentLocation = "";
							} else {
								mLocationClient.stop();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						mLocationClient.stop();
					}
				}

			}
		});

		// 开始定位
		mLocationClient.start();
		// 如没有成功定位可手动调用
		mLocationClient.requestLocation();


	}

}
