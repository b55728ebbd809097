/*
 * Robolectric tests of the task list, the news list, the task and shop review lists and the review
 * picture viewer, all fed by the local ShopServer. Most tests wait for the first page of three
 * rows, then use drag gestures. A pull up loads the next page, and an empty page afterwards sets
 * the footer to its no-more text. A pull down reloads only the first page. Rows are read by
 * binding the list's own adapter afresh rather than reading on-screen children, so the checks do
 * not depend on layout. A tap is checked through MainActivity.address and the last two broadcasts.
 * Other tests cover the network-down and empty tips, and the recycle helper checks that a late
 * image load cannot overwrite a reused row.
 */
package com.belnevo.shopmao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevo.Wait;
import com.belnevo.adapter.DetailLeftAdapter;
import com.belnevo.adapter.LeftAdapter;
import com.belnevo.adapter.MiddleAdapter;
import com.belnevo.app.MyApplication;
import com.belnevo.model.DetailLeftInfoModel;
import com.belnevo.model.ShopInfoModel;
import com.belnevo.model.TaskDataModel;
import com.belnevo.util.view.PullToRefreshView;
import com.belnevo.zoom.ViewPagerFixed;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Tasks, news, reviews and the picture viewer against the server stand-in; the shops are in ShopScreenTest. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

	@Before
	public void setUp() throws Exception {
		// Started before each test, since some tests stop it to force failures.
		ShopServer.start();
	}

	@Test
	public void tasksShowTheServersRowsPageUpStopAtTheEndAndReloadOnPullDown() throws Exception {
		Activity a = Robolectric.buildActivity(LeftActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_left);
		View pull = a.findViewById(R.id.pullToRefreshList);
		Wait.until(() -> texts(list, R.id.tv_name).equals(Arrays.asList("周末咖啡打卡", "夜跑挑战", "书店寻宝")));
		View row = row(list, 0);
		assertEquals("到老街咖啡馆打卡, 拍照评价即得积分", text(row, R.id.tv_content));
		assertEquals("128", text(row, R.id.tv_hot));
		// The status icon follows each task's data: row 0 and row 2 get different drawables.
		assertEquals(R.drawable.img_tast_status_1, image(row, R.id.iv_task_status));
		assertEquals(R.drawable.img_tast_status_2, image(row(list, 2), R.id.iv_task_status));

		// A pull up loads the second page of two rows, 5 in all; the last of them has no status,
		// so its icon is hidden.
		pullUp(list, pull);
		Wait.until(() -> texts(list, R.id.tv_name).size() == 5);
		assertEquals("观影日", text(row(list, 4), R.id.tv_name));
		assertEquals(View.GONE, row(list, 4).findViewById(R.id.iv_task_status).getVisibility());
		assertNoMorePages(list, pull, R.id.tv_name, 5);

		// A pull down replaces the list with the first page alone rather than appending.
		pullDown(list, pull);
		Wait.until(() -> texts(list, R.id.tv_name).size() == 3);
	}

	@Test
	public void comingBackToTheTasksShowsTheFirstPageAgain() throws Exception {
		ActivityController<LeftActivity> c = Robolectric.buildActivity(LeftActivity.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.list_left);
		Wait.until(() -> texts(list, R.id.tv_name).size() == 3);
		pullUp(list, c.get().findViewById(R.id.pullToRefreshList));
		Wait.until(() -> texts(list, R.id.tv_name).size() == 5);
		// Pausing and resuming drops the loaded second page and shows the first page again.
		c.pause().resume();
		Wait.until(() -> texts(list, R.id.tv_name).equals(Arrays.asList("周末咖啡打卡", "夜跑挑战", "书店寻宝")));
	}

	@Test
	public void tappingATaskOpensItsPageWithTheLoginStateAndHidesTheBar() throws Exception {
		Activity a = Robolectric.buildActivity(LeftActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_left);
		Wait.until(() -> texts(list, R.id.tv_name).size() == 3);
		// Without a login state the address carries only the id.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertOpened("file:///android_asset/jianhurenwu.html?id=104");
		MyApplication.getInstance().sp.setValue("status", true);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Once the "status" preference is true, loginState=yes is placed before the id.
		assertOpened("file:///android_asset/jianhurenwu.html?loginState=yes&id=105");
	}

	@Test
	public void newsShowTheFeaturedBannerAndRowsPageAndOpenOnTap() throws Exception {
		Activity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// The list view is looked up only after it exists, as it may not be there right after
		// setup.
		Wait.until(() -> a.findViewById(R.id.list_message) != null);
		ListView list = (ListView) a.findViewById(R.id.list_message);
		View pull = a.findViewById(R.id.pull_refresh_message_list);
		Wait.until(() -> texts(list, R.id.item_message_detail).equals(Arrays.asList("积分规则调整", "系统维护通知", "评价有礼")));
		// The featured banner becomes visible once its data arrives, with its title in
		// text_left_tips.
		Wait.until(() -> a.findViewById(R.id.rela_head).getVisibility() == View.VISIBLE);
		assertEquals("五月会员日", text(a.getWindow().getDecorView(), R.id.text_left_tips));
		View row = row(list, 0);
		assertEquals("积分有效期由一年延长为两年", text(row, R.id.item_message_content));
		assertEquals("积分有效期延长", text(row, R.id.item_message_read));

		pullUp(list, pull);
		// The second news page holds a single row, 4 in all.
		Wait.until(() -> texts(list, R.id.item_message_detail).size() == 4);
		assertEquals("欢迎使用", text(row(list, 3), R.id.item_message_detail));
		assertNoMorePages(list, pull, R.id.item_message_detail, 4);
		pullDown(list, pull);
		Wait.until(() -> texts(list, R.id.item_message_detail).size() == 3);

		list.performItemClick(list.getChildAt(2), 2, 2);
		assertOpened("file:///android_asset/inform.html?id=403");
		// Tapping the banner opens the featured item, a different id from the tapped row.
		a.findViewById(R.id.gallery).performClick();
		assertOpened("file:///android_asset/inform.html?id=406");
	}

	@Test
	public void taskReviewsShowStarsAndPicturesAndSayWhenThereAreNoMore() throws Exception {
		// The "1" kind is task reviews.
		Activity a = detail("105", "1");
		ListView list = (ListView) a.findViewById(R.id.list_detail);
		View pull = a.findViewById(R.id.pullToRefreshList_detail);
		Wait.until(() -> texts(list, R.id.detail_text_name).equals(Arrays.asList("小王", "阿丽", "老张")));
		View row = row(list, 0);
		assertEquals("2024-05-06 11:20", text(row, R.id.detail_text_time));
		ViewGroup stars = (ViewGroup) row.findViewById(R.id.detail_list_star);
		// A task review has a single rating, so there is one star child with its label and the
		// star5 drawable.
		assertEquals(1, stars.getChildCount());
		assertEquals("评分", text(stars, R.id.textBak));
		assertEquals(R.drawable.ic_star5, background(stars, R.id.imageYuanbao));
		// Row 0 has two pictures in its grid.
		assertEquals(2, ((GridView) row.findViewById(R.id.GridView1)).getAdapter().getCount());

		pullUp(list, pull);
		Wait.until(() -> texts(list, R.id.detail_text_name).size() == 4);
		// The second pull up returns nothing, and the screen reports this with a toast.
		pullUp(list, pull);
		Wait.until(() -> "暂无更多评价!".equals(ShadowToast.getTextOfLatestToast()));
		assertNoMorePages(list, pull, R.id.detail_text_name, 4);
		pullDown(list, pull);
		Wait.until(() -> texts(list, R.id.detail_text_name).size() == 3);
	}

	@Test
	public void shopReviewsShowTheNamedRatingsAndTheAverageSpend() throws Exception {
		// The "0" kind is shop reviews.
		Activity a = detail("201", "0");
		ListView list = (ListView) a.findViewById(R.id.list_detail);
		Wait.until(() -> texts(list, R.id.detail_text_name).equals(Arrays.asList("小王", "阿丽", "老张")));
		View row = row(list, 0);
		ViewGroup stars = (ViewGroup) row.findViewById(R.id.detail_list_star);
		// A shop review has three named ratings; child 1 is checked for its label and its
		// four-star drawable.
		assertEquals(3, stars.getChildCount());
		assertEquals("环境", text(stars.getChildAt(1), R.id.textBak));
		assertEquals(R.drawable.ic_star4, background(stars.getChildAt(1), R.id.imageYuanbao));
		assertEquals("人均消费：38", text(row, R.id.detail_text_consume));
		// A review without pictures hides its grid.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.GridView1).getVisibility());

		pullUp(list, a.findViewById(R.id.pullToRefreshList_detail));
		Wait.until(() -> texts(list, R.id.detail_text_name).size() == 4);
		// Row 3, from the second page, carries six ratings, so the star group grows to six
		// children.
		assertEquals(6, ((ViewGroup) row(list, 3).findViewById(R.id.detail_list_star)).getChildCount());
	}

	@Test
	public void pullingDownShowsReviewsThatChangedThoughSomeFieldsAreEmpty() throws Exception {
		// Covers both kinds in turn: id 105 with "1" and id 201 with "0".
		for (String which : new String[] { "1", "0" }) {
			DetailActivity a = (DetailActivity) detail(which.equals("1") ? "105" : "201", which);
			ListView list = (ListView) a.findViewById(R.id.list_detail);
			List<String> names = Arrays.asList("小王", "阿丽", "老张");
			Wait.until(() -> texts(list, R.id.detail_text_name).equals(names));
			// Reversing the activity's own list for that kind (leftList or middleList) makes it
			// differ from the server, so only a real reload brings back the server order.
			Collections.reverse(which.equals("1") ? a.leftList : a.middleList);
			pullDown(list, a.findViewById(R.id.pullToRefreshList_detail));
			Wait.until(() -> texts(list, R.id.detail_text_name).equals(names));
		}
	}

	@Test
	public void aTappedReviewPictureOpensTheViewerThereAndBackClosesIt() throws Exception {
		Activity a = detail("201", "0");
		ListView list = (ListView) a.findViewById(R.id.list_detail);
		Wait.until(() -> texts(list, R.id.detail_text_name).size() == 3);
		// A layout pass is needed before the grid has children for getChildAt.
		frame();
		GridView grid = (GridView) list.getChildAt(0).findViewById(R.id.GridView1);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(GradeShowPicActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer receives all of the review's picture paths in order; the tapped position, 1,
		// becomes the starting page.
		assertArrayEquals(new String[] { "/images/pic1.png", "/images/pic2.png" }, viewer.getStringArrayExtra("pics"));

		Activity v = Robolectric.buildActivity(GradeShowPicActivity.class, viewer).setup().get();
		ViewPagerFixed pager = (ViewPagerFixed) v.findViewById(R.id.gallery01);
		assertEquals(1, pager.getCurrentItem());
		Wait.until(() -> pager.getChildCount() == 2 && ((ImageView) pager.getChildAt(0)).getDrawable() != null
				&& ((ImageView) pager.getChildAt(1)).getDrawable() != null);
		// The visible page is the child whose left edge equals the pager's scroll offset.
		View page = pager.getChildAt(pager.getChildAt(0).getLeft() == pager.getScrollX() ? 0 : 1);
		float fit = scale(page);
		long t = SystemClock.uptimeMillis();
		// Four events 50 ms apart alternate down and up at one point, making two taps in quick
		// succession; the test expects them to double the scale.
		for (int i = 0; i < 4; i++) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 100, 100, 0));
		}
		assertEquals(2 * fit, scale(page), 0.001);
		v.findViewById(R.id.image_grade_back).performClick();
		assertTrue(v.isFinishing());
	}

	@Test
	public void everyListScreenSaysWhenTheNetworkIsDown() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes every screen take its network-error path.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTip(Robolectric.buildActivity(LeftActivity.class).setup().get(), R.id.text_left, R.id.pullToRefreshList, "亲，网络出问题了 ~");
		assertTip(Robolectric.buildActivity(MiddleActivity.class).setup().get(), R.id.text_middle, R.id.pull_refresh_middle_list, "亲，网络出问题了 ~");
		assertTip(Robolectric.buildActivity(MessageActivity.class).setup().get(), R.id.text_left_error, R.id.pull_refresh_message_list, "亲，网络出问题了 ~");
		assertTip(detail("105", "1"), R.id.text_detail_error, R.id.pullToRefreshList_detail, "亲，网络出问题了 ~");
	}

	@Test
	public void everyListScreenSaysWhenThereIsNothingToShow() throws Exception {
		// Review id 101 has no reviews while the server is up, so the detail screen shows the
		// empty tip.
		assertTip(detail("101", "1"), R.id.text_detail_error, R.id.pullToRefreshList_detail, "亲, 没有数据 ~");
		// With the server stopped but the network still reported as up, the other screens show the
		// empty tip, not the network one.
		ShopServer.stop();
		assertTip(Robolectric.buildActivity(LeftActivity.class).setup().get(), R.id.text_left, R.id.pullToRefreshList, "亲, 没有数据 ~");
		assertTip(Robolectric.buildActivity(MiddleActivity.class).setup().get(), R.id.text_middle, R.id.pull_refresh_middle_list, "亲, 没有数据 ~");
		assertTip(Robolectric.buildActivity(MessageActivity.class).setup().get(), R.id.text_left_error, R.id.pull_refresh_message_list, "亲, 没有数据 ~");
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnEntry() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		DetailLeftAdapter reviews = new DetailLeftAdapter(c, json("[{imgs:'/images/pic1.png'},{imgs:''}]", DetailLeftInfoModel.class), 480, 800);
		// The view bound to row 0, which has a picture, is reused for row 1, whose imgs is empty;
		// the grid must be hidden again.
		assertEquals(View.GONE, reviews.getView(1, reviews.getView(0, null, null), null).findViewById(R.id.GridView1).getVisibility());

		// The expected cache key is the full address of row 0's image with a size suffix; the host
		// and suffix differ between the two adapters.
		recycle(new LeftAdapter(c, json("[{imgpath:'/images/pic1.png'},{imgpath:'/images/pic2.png'}]", TaskDataModel.class)),
				R.id.item_image, "http://www.storefront.example/shopmao/images/pic1.png_640x322");
		View shop = recycle(new MiddleAdapter(c, json("[{shopimg:'/images/pic1.png',name:'甲',memberdiscount:'85',address:'东城区'},{shopimg:'/images/pic2.png',name:'乙'}]", ShopInfoModel.class)),
				R.id.imagelogo, "http://www.shop.example/shopmao/images/pic1.png_147x122");
		// Row 1 has no discount and no address, so these must be hidden or cleared rather than
		// left over from row 0.
		assertEquals("乙", text(shop, R.id.item_textname));
		assertEquals(View.GONE, shop.findViewById(R.id.item_zhekou).getVisibility());
		assertEquals("", text(shop, R.id.item_textaddress));
	}

	/** Binds row 0, whose image loads late, then the same view to row 1, whose image is in memory: row 1's image stays. */
	static View recycle(BaseAdapter adapter, int image, String late) throws Exception {
		// Checks against the loader's shared memory cache, keyed by full image address.
		MemoryCache memory = ImageLoader.getInstance().getMemoryCache();
		// The key of row 1's image is row 0's key with pic1 replaced by pic2, the same host and
		// suffix.
		String shown = late.replace("pic1", "pic2");
		// Row 1 is bound alone first so that its image is already in memory when the reused view
		// is bound to it.
		adapter.getView(1, null, null);
		Wait.until(() -> memory.get(shown) != null);
		// The view is bound to row 0, whose image starts loading, and is then rebound to row 1 at
		// once, before that load ends.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		Wait.until(() -> memory.get(late) != null);
		// The extra settle time lets any late delivery of row 0's image reach the view if it were
		// going to.
		Wait.settle(200);
		// The view must still show the exact bitmap cached for row 1.
		assertSame(memory.get(shown), ((BitmapDrawable) ((ImageView) row.findViewById(image)).getDrawable()).getBitmap());
		return row;
	}

	static <T> ArrayList<T> json(String json, Class<T> type) {
		// TypeToken.getParameterized builds the ArrayList<T> type that erasure would lose. The
		// test strings use unquoted names and single quotes, which Gson's default parsing accepts.
		return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
	}

	/**
	 * Opens DetailActivity with the id and the kind: the tests use "1" for task reviews and "0"
	 * for shop reviews.
	 */
	static Activity detail(String id, String which) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		return Robolectric.buildActivity(DetailActivity.class, intent.putExtra("id", id).putExtra("detail", which)).setup().get();
	}

	static void assertTip(Activity a, int tip, int pull, String text) throws Exception {
		// The tip is looked up until it exists, then must be visible and show the expected text.
		Wait.until(() -> a.findViewById(tip) != null && a.findViewById(tip).getVisibility() == View.VISIBLE
				&& text.equals(text(a.getWindow().getDecorView(), tip)));
		// While a tip is shown the pull-to-refresh list is hidden.
		assertEquals(View.GONE, a.findViewById(pull).getVisibility());
	}

	/** The page opened in the main web view: its address and the two broadcasts of a tap. */
	static void assertOpened(String address) {
		// MainActivity.address is static, so it holds the last address any screen opened.
		assertEquals(address, MainActivity.address);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// A tap must send these two broadcasts as the last two, in this order.
		assertEquals("android.intent.action.OPEN_ZMSB", sent.get(sent.size() - 2).getAction());
		assertEquals("android.intent.action.CLOSE_BOTTOM", sent.get(sent.size() - 1).getAction());
		// The broadcasts are cleared so the next call checks only its own.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
	}

	/** At the end, with the last page empty, a pull up asks nothing and the footer says so. */
	static void assertNoMorePages(ListView list, View pull, int id, int rows) throws Exception {
		// hasDataFlag is static and stays set until a pull up gets an empty page; one more pull up
		// clears it here.
		if (PullToRefreshView.hasDataFlag) {
			pullUp(list, pull);
			Wait.until(() -> !PullToRefreshView.hasDataFlag);
		}
		pullUp(list, pull);
		// No request or row change is expected, so there is no condition to wait on; a fixed
		// settle gives any stray load time to appear.
		Wait.settle(300);
		assertEquals(rows, texts(list, id).size());
		assertEquals("没有更多数据了", text(pull, R.id.pull_to_load_text));
	}

	static void pullUp(ListView list, View pull) throws Exception {
		// Scrolling to the last row and running a layout pass puts the list at its bottom, where
		// an upward drag loads more.
		list.setSelection(list.getCount() - 1);
		frame();
		drag(pull, -400);
	}

	static void pullDown(ListView list, View pull) throws Exception {
		// At the top, a downward drag triggers a reload.
		list.setSelection(0);
		frame();
		drag(pull, 400);
	}

	/** A finger put down in the middle of the view, moved by dy and lifted. */
	static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// Each of the ten moves covers a tenth of dy: with dy of -400, y rises 40 pixels per step,
		// and the finger is lifted at the end point 120 ms after touching down.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Lets a layout pass run. */
	static void frame() {
		// Advances the main looper by 100 ms of posted work.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A list with headers or footers wraps its adapter; unwrapping keeps positions counting
		// data rows only.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Row i of the list's own adapter, bound afresh. */
	static View row(ListView list, int i) {
		// A null convertView makes the adapter create a new row, so the result never depends on
		// what is on screen.
		return rows(list).getView(i, null, list);
	}

	static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<>();
		// Before any adapter is set, rows(list) is null and the result is an empty list.
		for (int i = 0; rows(list) != null && i < rows(list).getCount(); i++) {
			out.add(text(row(list, i), id));
		}
		return out;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static float scale(View image) {
		float[] values = new float[9];
		((ImageView) image).getImageMatrix().getValues(values);
		// Index 0 of the 3x3 matrix is the x scale.
		return values[0];
	}

	static int image(View parent, int id) {
		// The resource id the shadow drawable was created from.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static int background(View parent, int id) {
		return shadowOf(parent.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
