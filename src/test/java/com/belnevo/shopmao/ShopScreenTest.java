/*
 * Runs MiddleActivity, the shop list screen, under Robolectric against ShopServer, which setUp
 * starts before every test. setUp also stores the time order in shared preferences, so each test
 * begins from time order. Each test first calls open(), which waits until the shop names in the
 * list equal that test's expected first page. names() reads those names from the rows whenever a
 * check or a Wait.until needs them. The tests cover the category strip, paging by pull up and pull
 * down, category taps, search, the order dialog and its saved choice, and opening a shop.
 */
package com.belnevo.shopmao;

import static com.belnevo.shopmao.ListScreensTest.assertNoMorePages;
import static com.belnevo.shopmao.ListScreensTest.assertOpened;
import static com.belnevo.shopmao.ListScreensTest.background;
import static com.belnevo.shopmao.ListScreensTest.pullDown;
import static com.belnevo.shopmao.ListScreensTest.pullUp;
import static com.belnevo.shopmao.ListScreensTest.row;
import static com.belnevo.shopmao.ListScreensTest.text;
import static com.belnevo.shopmao.ListScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.belnevo.Wait;
import com.belnevo.util.media.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

/** The shop screen against the server stand-in: categories, rows, paging, search and order. */
@RunWith(RobolectricTestRunner.class)
public class ShopScreenTest {

	/**
	 * open() sets both fields, and names() and order() read them, so each test must call open()
	 * before using either helper.
	 */
	MiddleActivity a;
	ListView list;

	@Before
	public void setUp() throws Exception {
		ShopServer.start();
		// The order test saves heat and distance order in preferences, so this write stops that
		// choice from leaking into other tests.
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setValue(MiddleActivity.ORDER_KEY, MiddleActivity.ORDER_TIME);
	}

	@Test
	public void shopsShowTheCategoriesAndTheNewestShopsPageUpAndReloadOnPullDown() throws Exception {
		open("老街咖啡馆", "星光影城", "海港书店");
		ViewGroup strip = (ViewGroup) a.findViewById(R.id.linearlayout);
		// There are four strip entries, one for each category HttpTest gets from the server (codes
		// 0 to 3, with 全部 first).
		assertEquals(4, strip.getChildCount());
		assertEquals("购物", text(strip.getChildAt(3), R.id.info));
		assertEquals("时间排序", text(a.getWindow().getDecorView(), R.id.textOrder));
		View row = row(list, 0);
		// The first shop has memberdiscount 85 in HttpTest, and it is shown here as 8.5折 in
		// brackets.
		assertEquals("(8.5折)", text(row, R.id.item_zhekou));
		assertEquals("东城区老街路12号一楼临街铺面...", text(row, R.id.item_textaddress));
		assertEquals("手冲咖啡与自制甜点", text(row, R.id.item_textcontent));
		assertEquals(R.drawable.ic_notice, background(row, R.id.image_give));
		row = row(list, 1);
		// The second shop has no discount, so its label is hidden instead of left empty.
		assertEquals(View.GONE, row.findViewById(R.id.item_zhekou).getVisibility());
		assertEquals(R.drawable.ic_give, background(row, R.id.image_give));

		View pull = a.findViewById(R.id.pull_refresh_middle_list);
		// Pages hold three shops. The first pull up adds 川味小馆, 城南超市 and 甜心面包房, which are 202, 206
		// and 207 in HttpTest's page 2.
		pullUp(list, pull);
		Wait.until(() -> names().equals(Arrays.asList("老街咖啡馆", "星光影城", "海港书店", "川味小馆", "城南超市", "甜心面包房")));
		pullUp(list, pull);
		// Page 3 holds only shop 204, so the list grows from 6 to 7 and the next pull up finds no
		// more pages.
		Wait.until(() -> names().size() == 7);
		assertNoMorePages(list, pull, R.id.item_textname, 7);
		// Pulling down reloads from page 1, which drops the two later pages and leaves 3 rows.
		pullDown(list, pull);
		Wait.until(() -> names().size() == 3);
	}

	@Test
	public void tappingACategoryBroadcastsItAndShowsOnlyItsShops() throws Exception {
		open("老街咖啡馆", "星光影城", "海港书店");
		((ViewGroup) a.findViewById(R.id.linearlayout)).getChildAt(1).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The check uses the last broadcast intent, because that is the one sent by the tap.
		Intent scroll = sent.get(sent.size() - 1);
		assertEquals("android.intent.action.SCROLL_VIEW", scroll.getAction());
		assertEquals(1, scroll.getIntExtra("position", -1));
		// These are shops 201, 202 and 207, the first page HttpTest gets for type "1".
		Wait.until(() -> names().equals(Arrays.asList("老街咖啡馆", "川味小馆", "甜心面包房")));
	}

	@Test
	public void comingBackToTheShopsShowsTheFirstPageAndEachCategoryOnce() throws Exception {
		ActivityController<MiddleActivity> c = Robolectric.buildActivity(MiddleActivity.class).setup();
		open(c, "老街咖啡馆", "星光影城", "海港书店");
		pullUp(list, a.findViewById(R.id.pull_refresh_middle_list));
		Wait.until(() -> names().size() == 6);
		// After pause and resume, the list falls back to the first page. The strip still has 4
		// children, so its categories are not added a second time.
		c.pause().resume();
		Wait.until(() -> names().equals(Arrays.asList("老街咖啡馆", "星光影城", "海港书店")));
		assertEquals(4, ((ViewGroup) a.findViewById(R.id.linearlayout)).getChildCount());
	}

	@Test
	public void searchFindsShopsByNameSaysWhenNoneAndClearingTheBoxReloads() throws Exception {
		open("老街咖啡馆", "星光影城", "海港书店");
		pullUp(list, a.findViewById(R.id.pull_refresh_middle_list));
		Wait.until(() -> names().size() == 6);
		EditText box = (EditText) a.findViewById(R.id.etName);
		// Typing and then clearing the box is enough to reload page 1 without a search click,
		// which drops the second page that was pulled up.
		box.setText("川");
		box.setText("");
		Wait.until(() -> names().equals(Arrays.asList("老街咖啡馆", "星光影城", "海港书店")));
		box.setText("川味");
		a.findViewById(R.id.imageSearch).performClick();
		Wait.until(() -> names().equals(Arrays.asList("川味小馆")));
		box.setText("火星");
		a.findViewById(R.id.imageSearch).performClick();
		// A search with no match leaves no rows and adds one footer that holds the tips text.
		Wait.until(() -> names().isEmpty() && list.getFooterViewsCount() == 1);
		assertEquals("无法查询到该店铺信息", text(a.getWindow().getDecorView(), R.id.item_middle_tips));
		box.setText("");
		// Clearing the box removes that footer and brings back the first page.
		Wait.until(() -> names().size() == 3 && list.getFooterViewsCount() == 0);
	}

	@Test
	public void theChosenOrderSortsTheShopsAndIsKeptAfterARestart() throws Exception {
		ActivityController<MiddleActivity> first = Robolectric.buildActivity(MiddleActivity.class).setup();
		open(first, "老街咖啡馆", "星光影城", "海港书店");
		// imageRight being the only mark shown means time order is the current order.
		Dialog dialog = order(R.id.imageRight);
		dialog.findViewById(R.id.line2).performClick();
		assertFalse(dialog.isShowing());
		// Heat order: 202, 206, 201, the same order HttpTest gets for "redu".
		Wait.until(() -> names().equals(Arrays.asList("川味小馆", "城南超市", "老街咖啡馆")));
		// The activity is destroyed, so the new one below can only get heat order from the saved
		// preference.
		first.pause().stop().destroy();

		open(Robolectric.buildActivity(MiddleActivity.class).setup(), "川味小馆", "城南超市", "老街咖啡馆");
		assertEquals("热度排序", text(a.getWindow().getDecorView(), R.id.textOrder));
		// The second mark now shows heat order. line3 picks distance order, and the list becomes
		// 205, 201, 203.
		order(R.id.imageRight2).findViewById(R.id.line3).performClick();
		Wait.until(() -> names().equals(Arrays.asList("海港书店", "老街咖啡馆", "星光影城")));
		assertEquals("距离排序", text(a.getWindow().getDecorView(), R.id.textOrder));
	}

	@Test
	public void tappingAShopOpensItsPageAndHidesTheBar() throws Exception {
		open("老街咖啡馆", "星光影城", "海港书店");
		// The position passed is 2, but the page opened is shop 203, which is second in the first
		// page 201, 203, 205.
		list.performItemClick(null, 2, 2);
		assertOpened("file:///android_asset/zandedipanxq.html?id=203");
	}

	void open(String... names) throws Exception {
		open(Robolectric.buildActivity(MiddleActivity.class).setup(), names);
	}

	void open(ActivityController<MiddleActivity> controller, String... names) throws Exception {
		a = controller.get();
		list = (ListView) a.findViewById(R.id.list_middle);
		// The lambda uses names(), which reads the list field set just above.
		Wait.until(() -> names().equals(Arrays.asList(names)));
	}

	/** Opens the order dialog; only the current order's mark shows. */
	Dialog order(int marked) {
		// Tapping the order text opens the dialog. ShadowDialog gives the newest dialog, which is
		// this one.
		a.findViewById(R.id.textOrder).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.imageRight, R.id.imageRight2, R.id.imageRight3 }) {
			// Exactly one of the three marks is visible. The other two are INVISIBLE, not GONE.
			assertEquals(id == marked ? View.VISIBLE : View.INVISIBLE, dialog.findViewById(id).getVisibility());
		}
		return dialog;
	}

	List<String> names() {
		return texts(list, R.id.item_textname);
	}
}
