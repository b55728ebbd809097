package com.belnevo.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnevo.model.Constant;

/**
 * The main web view's client: pages stay in the view, and a page's link to a review list is sent
 * on as that list's broadcast.
 */
public class ZywxWebViewClientUtil extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		for (String action : new String[] { Constant.ACTION_OPEN_JHRW, Constant.ACTION_OPEN_WDDP }) {
			// contains matches the action anywhere in the url, and JHRW is checked first.
			if (url.contains(action)) {
				Intent intent = new Intent(action);
				// The id is null when the url has no id parameter.
				intent.putExtra("id", Uri.parse(url).getQueryParameter("id"));
				view.getContext().sendBroadcast(intent);
				return true;
			}
		}
		view.loadUrl(url);
		// Returning true after loadUrl keeps every page in this view.
		return true;
	}

	/**
	 * The first cookie that the web view holds for the server, as name=value=domain; null when it
	 * holds none.
	 */
	public static String getBelnevoCookiesList() {
		String cookies = CookieManager.getInstance().getCookie(Constant.URL);
		if (cookies == null) {
			return null;
		}
		// Splitting on ";" keeps only the first name=value pair.
		return cookies.split(";")[0].trim() + "=" + Constant.URL;
	}
}
