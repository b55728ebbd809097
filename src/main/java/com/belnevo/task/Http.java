/*
 * Fetches JSON from the shop server and maps it into model objects with Gson. Each method builds a
 * RestClient for one endpoint, adds form parameters, runs a POST, reads the response body and
 * parses it into the matching model class. Any exception during the request or the parsing is
 * printed and the method returns null, so callers must check the result for null.
 */
package com.belnevo.task;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.belnevo.model.DetailLeftModel;
import com.belnevo.model.DetailMiddleModel;
import com.belnevo.model.MessageModel;
import com.belnevo.model.MessageStateModel;
import com.belnevo.model.NewsModel;
import com.belnevo.model.ShopModel;
import com.belnevo.model.ShopTypeModel;
import com.belnevo.model.TaskModel;
import com.belnevo.model.VersionModel;

import org.json.JSONException;

public class Http {
	private Context context;
	/**
	 * One Gson instance is shared by every request made through this object.
	 */
	private Gson gson;

	public Http(Context context) {
		this.context = context;
		gson = new Gson();
	}

	/**
	 * lastid goes to the server under the name minid, and the page number is sent as text, so page
	 * 2 sends "2".
	 */
	public TaskModel getLeftData(int pageIndex, String lastid) {
		RestClient client;
		TaskModel dataObject = null;
		String resulet;
		try {
			client = new RestClient(
					"http://www.shop.example/shopmao/front/spxiaofeiactivity/activity/list");
			client.AddParam("pageIndex", pageIndex + "");
			client.AddParam("minid", lastid);
			client.Execute(RestClient.RequestMethod.POST);
			resulet = client.getResponse();
			// A body that does not fit TaskModel makes fromJson throw, which ends in the generic
			// catch and a null result.
			dataObject = gson.fromJson(resulet, TaskModel.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataObject;
	}

	/**
	 * Sends the POST with no parameters at all.
	 */
	public ShopTypeModel getShopTypeData() {
		RestClient client;
		ShopTypeModel dataObject = null;
		String resulet;
		try {
			client = new RestClient(
					"http://www.shop.example/shopmao/front/shoptype/shoptypelist");
			client.Execute(RestClient.RequestMethod.POST);
			resulet = client.getResponse();
			dataObject = gson.fromJson(resulet, ShopTypeModel.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataObject;
	}

	/**
	 * Unlike the other methods, the endpoint URL comes from the caller, while the parameter names
	 * are fixed here.
	 */
	public ShopModel getShopData(String uri, String businesstype,
			int pageIndex, String order, String search, String lastid) {
		RestClient client;
		ShopModel dataObject = null;
		String resulet;
		try {
			client = new RestClient(uri);
			client.AddParam("businesstype", businesstype);
			client.AddParam("pageIndex", pageIndex + "");
			client.AddParam("minid", lastid);

			// A null or empty order or search is left out of the request rather than sent blank,
			// so one method serves plain, sorted and searched listings.
			if (order != null && !order.equals("")) {
				// 有排序
				client.AddParam("ordertype", order);
			}
			if (search != null && !search.equals("")) {
				// 有搜索
				client.AddParam("search", search);
			}
			client.Execute(RestClient.RequestMethod.POST);
			resulet = client.getResponse();
			dataObject = gson.fromJson(resulet, ShopModel.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataObject;
	}

	/**
	 * All three values are added as given, with no null checks, unlike getNewsData and the detail
	 * methods.
	 */
	public MessageModel getMessageData(String minQueryIdWithPage,
			String maxQueryIdNoRead, String ispage) {
		RestClient client;
		MessageModel dataObject = null;
		String resulet;
		try {
			client = new RestClient(
					"http://www.shop.example/shopmao/front/membermessage/membernotice/list");
			client.AddParam("minQueryIdWithPage", minQueryIdWithPage);
			client.AddParam("maxQueryIdNoRead", maxQueryIdNoRead);
			client.AddParam("ispage", ispage);
			client.Execute(RestClient.RequestMethod.POST);
			resulet = client.getResponse();
			dataObject = gson.fromJson(resulet, MessageModel.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataObject;
	}

	/**
	 * Asks for the record with id "android"; the raw body is logged before parsing and again in
	 * the catch, where it is still empty if the request itself failed.
	 */
	public VersionModel getVersionData() {
		RestClient client;
		VersionModel dataObject = null;
		String resulet = "";
		try {
			Log.i("info", "RestClient");
			client = new RestClient(
					"http://www.shop.example/shopmao/front/appversioninfo/look/json");
			client.AddParam("id", "android");
			client.Execute(RestClient.RequestMethod.POST);
			resulet = client.getResponse();
			Log.i("info", "getVersionData--result----" + resulet);
			dataObject = gson.fromJson(resulet, VersionModel.class);
		} catch (Exception e) {
			Log.i("info", "Exception" + resulet);
			e.printStackTrace();
		}
		return dataObject;
	}

	/**
	 * Posts a single message id and returns the server's parsed reply, or null on any failure.
	 */
	public MessageStateModel updateMessageState(String membermessageid) {
		RestClient client;
		MessageStateModel dataObject = null;
		String resulet = "";
		try {
			client = new RestClient(
					"http://www.shop.example/shopmao/front/membermessage/membermessagealready/read");
			client.AddParam("membermessageid", membermessageid);
			client.Execute(RestClient.RequestMethod.POST);
			resulet = client.getResponse();
			dataObject = gson.fromJson(resulet, MessageStateModel.class);
		} catch (Exception e) {
			Log.i("info", "Exception" + resulet);
			e.printStackTrace();
		}
		return dataObject;
	}

	/**
	 * Both arguments are strings and are sent unchanged; a null one is omitted from the request
	 * instead of being sent.
	 */
	public NewsModel getNewsData(String pageIndex, String istuijian) {
		RestClient client;
		NewsModel dataObject = null;
		String resulet = "";
		try {
			client = new RestClient(
					"http://www.shop.example/shopmao/front/sphistory/applist/json");
			if (pageIndex != null) // 传了页码
				client.AddParam("pageIndex", pageIndex);
			if (istuijian != null) // 是否取推荐文章
				client.AddParam("istuijian", istuijian);
			client.Execute(RestClient.RequestMethod.POST);
			resulet = client.getResponse();
			dataObject = gson.fromJson(resulet, NewsModel.class);
		} catch (Exception e) {
			Log.i("info", "Exception" + resulet);
			e.printStackTrace();
		}
		return dataObject;
	}

	/**
	 * Follows the same rule as getNewsData: a null activityid or pageIndex is simply left out.
	 */
	public DetailLeftModel getLeftDetailData(String activityid, String pageIndex) {
		RestClient client;
		DetailLeftModel dataObject = null;
		String resulet = "";
		try {
			client = new RestClient(
					"http://www.shop.example/shopmao/front/jianghurenwupingfen/allpinglun/forcurractivity");
			if (activityid != null) // 活动id
				client.AddParam("activityid", activityid);
			if (pageIndex != null) // 页码
				client.AddParam("pageIndex", pageIndex);
			client.Execute(RestClient.RequestMethod.POST);
			resulet = client.getResponse();
			dataObject = gson.fromJson(resulet, DetailLeftModel.class);
		} catch (Exception e) {
			Log.i("info", "Exception" + resulet);
			e.printStackTrace();
		}
		return dataObject;
	}

	/**
	 * Same shape as getLeftDetailData, keyed by shopid instead of activityid.
	 */
	public DetailMiddleModel getMiddleDetailData(String shopid, String pageIndex) {
		RestClient client;
		DetailMiddleModel dataObject = null;
		String resulet = "";
		try {
			client = new RestClient(
					"http://www.shop.example/shopmao/front/wodedipanpingfen/allpinglun/forcurrshop");
			if (shopid != null) // 店铺id
				client.AddParam("shopid", shopid);
			if (pageIndex != null) // 页码
				client.AddParam("pageIndex", pageIndex);
			client.Execute(RestClient.RequestMethod.POST);
			resulet = client.getResponse();
			dataObject = gson.fromJson(resulet, DetailMiddleModel.class);
		} catch (Exception e) {
			Log.i("info", "Exception" + resulet);
			e.printStackTrace();
		}
		// Stays null whenever the request or the parsing threw.
		return dataObject;
	}

}
