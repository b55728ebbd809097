/*
 * Robolectric tests of the guide page and the main screen, which hosts the task, shop and news
 * screens as tabs through its LocalActivityManager. The Config line installs the MainScreen
 * shadows, and MainScreen.start builds the main screen. Tests reach the shared web view through
 * the static MainActivity.wv. They check that tapping a task row loads its page there and hides
 * the bottom bar, and that back first steps through web history before closing the page. They also
 * check that ZywxWebViewClientUtil turns review links into DetailActivity launches, and that the
 * messages tab icon follows the unread count, which a server failure resets.
 */
package com.belnevo.shopmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belnevo.Wait;
import com.belnevo.model.Constant;
import com.belnevo.util.ZywxWebViewClientUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import shadows.MainScreen;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MainScreen.Host.class, MainScreen.Spec.class, MainScreen.Tabs.class })
public class MainScreenTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		// Started before each test; one test stops it and starts it again in finally.
		ShopServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void guidePageOpensTheMainScreenAndCloses() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ShadowWebView page = shadowOf((WebView) guide.findViewById(R.id.guide));
		assertEquals("file:///android_asset/guide.html", page.getLastLoadedUrl());
		((GuideActivity) page.getJavascriptInterface("guide")).toMainActivity();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void tabsSwitchAndTheTaskTabFillsFromTheServer() throws Exception {
		final MainActivity main = MainScreen.start().get();
		// The first tab's activity is current at start, and its list fills from the server.
		final ListView tasks = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.list_left);
		Wait.until(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() > 0);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof LeftActivity);
		((RadioButton) main.findViewById(R.id.home_rb_nav02)).setChecked(true);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MiddleActivity);
		((RadioButton) main.findViewById(R.id.home_rb_nav03)).setChecked(true);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MessageActivity);
	}

	@Test
	public void aTappedRowOpensItsPageAndBackClosesIt() throws Exception {
		final MainActivity main = MainScreen.start().get();
		final ListView tasks = (ListView) main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.list_left);
		Wait.until(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() > 0);
		tasks.performItemClick(tasks.getChildAt(0), 0, 0);
		// Gives the tap's posted work time to run.
		Wait.settle(100);
		ShadowWebView page = shadowOf(MainActivity.wv);
		// The id in the address depends on row 0's data, so only the prefix is checked.
		assertTrue(page.getLastLoadedUrl().startsWith("file:///android_asset/jianhurenwu.html?id="));
		// An open page shows the page container and hides the bottom tab bar.
		assertEquals(View.VISIBLE, main.findViewById(R.id.relative).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.linear_bottom).getVisibility());

		// While the web view can go back, the back key steps back in its history.
		page.setCanGoBack(true);
		back(main);
		assertEquals(1, page.getGoBackInvocations());
		// When there is nothing to go back to, back closes the page and brings the tab bar back.
		page.setCanGoBack(false);
		back(main);
		assertEquals(View.GONE, main.findViewById(R.id.relative).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.linear_bottom).getVisibility());
	}

	private void back(MainActivity main) {
		// Sends both key events, as a real press does.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aPageReviewLinkOpensTheReviewsOfThatTaskOrShop() throws Exception {
		MainActivity main = MainScreen.start().get();
		ZywxWebViewClientUtil client = new ZywxWebViewClientUtil();
		// This link kind is expected to open task reviews: the id is passed on with detail "1".
		client.shouldOverrideUrlLoading(MainActivity.wv,
				"file:///android_asset/android.intent.action.OPEN_JHRW?id=105");
		Wait.settle(50);
		Intent detail = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("105", detail.getStringExtra("id"));
		assertEquals("1", detail.getStringExtra("detail"));

		// This link kind is expected to open shop reviews, with detail "0".
		client.shouldOverrideUrlLoading(MainActivity.wv,
				"file:///android_asset/android.intent.action.OPEN_WDDP?id=7");
		Wait.settle(50);
		detail = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals("7", detail.getStringExtra("id"));
		assertEquals("0", detail.getStringExtra("detail"));

		// An ordinary asset page is loaded into the same web view instead of starting an activity.
		client.shouldOverrideUrlLoading(MainActivity.wv, "file:///android_asset/inform.html?id=3");
		assertEquals("file:///android_asset/inform.html?id=3", shadowOf(MainActivity.wv).getLastLoadedUrl());
	}

	@Test
	public void unreadMessagesMarkTheMessagesTabAndAFailureClearsIt() throws Exception {
		final MainActivity main = MainScreen.start().get();
		// With unread messages on the server, the tab shows the red icon.
		Wait.until(() -> tabIcon(main) == R.drawable.main_navi_three_red);
		assertTrue(MessageActivity.noReadNum > 0);

		// With the server stopped, a fresh main screen must show the plain icon and reset the
		// static noReadNum to 0.
		ShopServer.stop();
		try {
			final MainActivity offline = MainScreen.start().get();
			Wait.until(() -> tabIcon(offline) == R.drawable.main_navi_three && MessageActivity.noReadNum == 0);
		} finally {
			// Restarted even if the wait fails, so the server is running again after this test.
			ShopServer.start();
		}
	}

	private int tabIcon(MainActivity main) {
		// Index 1 of the compound drawables is the top one, the tab icon.
		Drawable top = ((RadioButton) main.findViewById(R.id.home_rb_nav03)).getCompoundDrawables()[1];
		assertNotNull(top);
		return shadowOf(top).getCreatedFromResId();
	}
}
