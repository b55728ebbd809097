/*
 * Gathers shared string constants: intent action names defined by the app, server endpoints built
 * by appending paths to BASE_URL, and page paths inside the app's assets. All are static final and
 * set once when the class loads, so changing URL moves every endpoint together.
 */
package com.belnevo.model;

public class Constant {

	/**
	 * These action names use the android.intent.action prefix but are defined here, so a sender
	 * and a receiver match only if both use the same constant.
	 */
	public static final String NOTICE_OPEN_BOTTOM = "android.intent.action.OPEN_BOTTOM";

	public static final String NOTICE_CLOSE_BOTTOM = "android.intent.action.CLOSE_BOTTOM";

	public static final String ACTION_DETAIL_BACK = "android.intent.action.DETAIL_BACK";

	public static final String ACTION_OPEN_WDDP = "android.intent.action.OPEN_WDDP";

	public static final String ACTION_OPEN_JHRW = "android.intent.action.OPEN_JHRW";
	
	public static final String ACTION_OPEN_XDXX = "android.intent.action.OPEN_XDXX";
	
	public static final String ACTION_OPEN_ZMSB = "android.intent.action.OPEN_ZMSB";
	
	public static final String ACTION_COOKIE = "android.intent.action.ACTION_COOKIE";

	/**
	 * Host only, with no scheme; BASE_URL adds the scheme in front and "/shopmao" after it.
	 */
	public static final String URL = "www.shop.example";

	/**
	 * Endpoints are plain concatenations onto this value, so URL_SHOP_TYPE is the scheme, the
	 * host, "/shopmao" and "/front/shoptype/shoptypelist" joined with no separator added.
	 * MiddleAdapter also puts this value in front of each shop image path.
	 */
	public static final String BASE_URL = "http://" + URL + "/shopmao";

	public static final String URL_VERSION = BASE_URL
			+ "/front/appversioninfo/look/json";

	public static final String URL_NEWS = BASE_URL
			+ "/front/sphistory/applist/json";

	public static final String URL_DETAIL_LEFT = BASE_URL
			+ "/front/jianghurenwupingfen/allpinglun/forcurractivity";

	public static final String URL_DETAIL_MIDDLE = BASE_URL
			+ "/front/wodedipanpingfen/allpinglun/forcurrshop";

	public static final String URL_LEFT = BASE_URL
			+ "/front/spxiaofeiactivity/activity/list";

	public static final String URL_SHOP_TYPE = BASE_URL
			+ "/front/shoptype/shoptypelist";

	public static final String URL_SHOP_DATA = BASE_URL
			+ "/front/spbusinessactivity/searchwithtype";

	public static final String URL_MESSAGE = BASE_URL
			+ "/front/membermessage/membernotice/list";

	public static final String URL_UPDATE_MESSAGE = BASE_URL
			+ "/front/membermessage/membermessagealready/read";

	/**
	 * These paths are read from the assets packaged with the app, not from the server.
	 */
	public static final String JS_LOGIN = "file:///android_asset/applogin.html";

	public static final String JS_LOGIN_INDEX = "file:///android_asset/appindex.html";

	public static final String JS_AUTO_LOGIN = "file:///android_asset/autoLogin.html";

	public static final String JS_KEY = "key";

	public static final String JS_LOGIN_SUCCESS = "file:///android_asset/wodeshantou.html";

	public static final String JS_ZDDP_DETAIL = "file:///android_asset/zandedipanxq.html";

	public static final String JS_JHRW_DETAIL = "file:///android_asset/jianhurenwu.html";

	public static final String JS_MESSAGE_DETAIL = "file:///android_asset/inform.html";

    public static final String JS_ZXING_RESULT = "file:///android_asset/scanandbuy.html";
    
	public static final String ACTION_OPEN_MESSAGE = "android.intent.action.OPEN_MESSAGE";
}
