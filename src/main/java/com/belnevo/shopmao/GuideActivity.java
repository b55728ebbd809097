/*
 * Hosts a local HTML guide in a WebView with JavaScript enabled and exposes the activity to the
 * page's script under the name "guide". The page's script calls toMainActivity to leave the guide.
 * Creation also records another package's versionName under "verName" in the "first_pref"
 * preferences.
 */
package com.belnevo.shopmao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class GuideActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		context = getApplicationContext();
		guideWebView = (WebView) findViewById(R.id.guide);
		setting = guideWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		// Only methods marked @JavascriptInterface, here toMainActivity, are callable from the
		// page on API 17 and later.
		guideWebView.addJavascriptInterface(this, "guide");
		guideWebView.loadUrl("file:///android_asset/guide.html");
		// preferences用来保存数据
		preferences = getSharedPreferences("first_pref", Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		try {
			// Stores the versionName of the package "com.belnevo.crm"; if that package is not
			// installed, nothing is put and the commit writes no change.
			editor.putString("verName", context.getPackageManager().getPackageInfo("com.belnevo.crm", 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// commit writes synchronously on the main thread before onCreate returns.
		editor.commit();
	}

	@JavascriptInterface
	public void toMainActivity() {
		Intent intent = new Intent(GuideActivity.this,MainActivity.class);
		startActivity(intent);
		finish();
	}

	WebSettings setting;
	SharedPreferences preferences = null;
	Intent intent = null;
	Context context;
	private WebView guideWebView;
}
