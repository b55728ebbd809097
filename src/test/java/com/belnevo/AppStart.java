package com.belnevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belnevo.shopmao.GuideActivity;
import com.belnevo.shopmao.MainActivity;
import com.belnevo.shopmao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shadows.MainScreen;
import shopserver.ShopServer;

/**
 * The app's start in Robolectric (README: mvn -q test -Dtest=AppStart): brings up the server
 * stand-in, starts the launcher activity, makes the guide page's call and prints each screen that
 * opens. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MainScreen.Host.class, MainScreen.Spec.class, MainScreen.Tabs.class })
public class AppStart {

	@Test
	public void start() throws Exception {
		ShopServer.start();
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		print(guide);
		WebView page = (WebView) guide.findViewById(R.id.guide);
		System.out.println("guide page calls guide.toMainActivity()");
		((GuideActivity) shadowOf(page).getJavascriptInterface("guide")).toMainActivity();
		System.out.println("guide finishing: " + guide.isFinishing() + ", started: "
				+ shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		final MainActivity main = MainScreen.start().get();
		final AdapterView<?> tasks = (AdapterView<?>) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.list_left);
		Wait.until(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() > 0);
		Wait.settle(500);
		print(main);
	}

	private void print(Activity activity) {
		System.out.println("=== " + activity.getClass().getName());
		dump(activity.getWindow().getDecorView(), "  ");
	}

	private void dump(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			System.out.println(indent + "page: " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + "text: " + ((TextView) view).getText());
		} else if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "row " + i + ":");
				dump(list.getAdapter().getView(i, null, list), indent + "  ");
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), indent);
			}
		}
	}
}
