/*
 * Calls each of Http's nine server calls against ShopServer, which is started before every test.
 * Each check turns returned rows into a comma-joined list of ids, so paging, filtering and
 * ordering show up as plain strings. One test stops the server, checks that every call then
 * returns null, and restarts the server in a finally block.
 */
package com.belnevo.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belnevo.model.Constant;
import com.belnevo.model.DetailLeftInfoModel;
import com.belnevo.model.DetailMiddleInfoModel;
import com.belnevo.model.MapModel;
import com.belnevo.model.NewsInfoModel;
import com.belnevo.model.ShopInfoModel;
import com.belnevo.model.ShopTypeDataModel;
import com.belnevo.model.TaskDataModel;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/** Http's nine calls against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	/**
	 * This is the base URL given to getShopData in most of the shop checks. One check passes
	 * Constant.URL_SHOP_DATA instead.
	 */
	private static final String MALL = "http://www.mall.example/shopmao/front/spbusinessactivity/searchwithtype";
	private Http http;

	@Before
	public void setUp() throws Exception {
		ShopServer.start();
		http = new Http(RuntimeEnvironment.getApplication());
	}

	private static <T> String ids(List<T> rows, Function<T, String> id) {
		// An empty list joins to "", which is how an empty page shows up in the checks.
		return rows.stream().map(id).collect(Collectors.joining(","));
	}

	private String tasks(int page, String minid) {
		return ids(http.getLeftData(page, minid).getData(), TaskDataModel::getId);
	}

	private String shops(String type, int page, String order, String search, String minid) {
		return ids(http.getShopData(MALL, type, page, order, search, minid).getData(), ShopInfoModel::getId);
	}

	@Test
	public void tasksComePageByPageAndContinueAfterMinid() {
		TaskDataModel first = http.getLeftData(1, "").getData().get(0);
		assertEquals("105 /images/banner.png 1", first.getId() + " " + first.getImgpath() + " " + first.getActivitymark());
		// Tasks come newest first, three to a page: 105, 104, 103, then 102, 101, then nothing.
		assertEquals("105,104,103", tasks(1, ""));
		assertEquals("102,101", tasks(2, ""));
		assertEquals("", tasks(3, ""));
		// With minid 104, page 2 returns the three tasks below 104 instead of 102 and 101.
		assertEquals("103,102,101", tasks(2, "104"));
		assertEquals("", tasks(3, "101"));
	}

	@Test
	public void shopCategoriesStartWithAll() {
		List<ShopTypeDataModel> types = http.getShopTypeData().getData();
		assertEquals("0,1,2,3", ids(types, ShopTypeDataModel::getCode));
		assertEquals("全部", types.get(0).getName());
	}

	@Test
	public void shopsArePagedFilteredSearchedAndOrdered() {
		assertEquals("201,203,205", shops("0", 1, "", "", ""));
		assertEquals("202,206,207", shops("0", 2, "", "", ""));
		// For shops, minid 205 on page 2 gives the same three shops as an empty minid.
		assertEquals("202,206,207", shops("0", 2, "", "", "205"));
		assertEquals("204", shops("0", 3, "", "", ""));
		assertEquals("201,202,207", shops("1", 1, "", "", ""));
		// Searching "馆" matches 201 and 202. The same search in type 2 matches nothing.
		assertEquals("201,202", shops("0", 1, "", "馆", ""));
		assertEquals("", shops("2", 1, "", "馆", ""));
		assertEquals("202,206,201", shops("0", 1, "redu", "", ""));
		assertEquals("205,201,203", shops("0", 1, "distance", "", ""));
		// Null order and null search, sent to the other shop URL, still return shop 201 first.
		ShopInfoModel shop = http.getShopData(Constant.URL_SHOP_DATA, "0", 1, null, null, "").getData().get(0);
		assertEquals("老街咖啡馆 赠 85 /images/logo.png",
				shop.getName() + " " + shop.getYouhuitype() + " " + shop.getMemberdiscount() + " " + shop.getShopimg());
	}

	@Test
	public void newsAreFilteredByFeaturedAndPaged() {
		// Featured news ("是") is 406 and 405. Non-featured news comes three to a page, 404, 403,
		// 402, with 401 alone on page 2.
		assertEquals("406,405", ids(http.getNewsData("1", "是").getData(), NewsInfoModel::getId));
		assertEquals("404,403,402", ids(http.getNewsData("1", "否").getData(), NewsInfoModel::getId));
		List<NewsInfoModel> second = http.getNewsData("2", "否").getData();
		assertEquals("401 否", second.get(0).getId() + " " + second.get(0).getIstuijian());
		assertEquals(1, second.size());
	}

	@Test
	public void taskReviewsBelongToTheirTask() {
		List<DetailLeftInfoModel> page1 = http.getLeftDetailData("105", "1").getData();
		assertEquals("501,502,503", ids(page1, DetailLeftInfoModel::getId));
		assertEquals("5 /images/pic1.png,/images/pic2.png", page1.get(0).getStars() + " " + page1.get(0).getImgs());
		assertEquals("504", ids(http.getLeftDetailData("105", "2").getData(), DetailLeftInfoModel::getId));
		assertEquals("505", ids(http.getLeftDetailData("104", "1").getData(), DetailLeftInfoModel::getId));
		// Task 101 has no reviews, so the result is an empty string rather than an error.
		assertEquals("", ids(http.getLeftDetailData("101", "1").getData(), DetailLeftInfoModel::getId));
	}

	@Test
	public void shopReviewsBelongToTheirShop() {
		List<DetailMiddleInfoModel> page1 = http.getMiddleDetailData("201", "1").getData();
		assertEquals("601,602,603", ids(page1, DetailMiddleInfoModel::getId));
		DetailMiddleInfoModel r = page1.get(0);
		// The double space appears because getBak4() adds an empty string between two separating
		// spaces.
		assertEquals("口味 5 服务 5  38", r.getBak1name() + " " + r.getBak1() + " " + r.getBak3name() + " "
				+ r.getBak3() + " " + r.getBak4() + " " + r.getNvgspent());
		assertEquals("604", ids(http.getMiddleDetailData("201", "2").getData(), DetailMiddleInfoModel::getId));
		assertEquals("605", ids(http.getMiddleDetailData("202", "1").getData(), DetailMiddleInfoModel::getId));
	}

	@Test
	public void markingAMessageReadLowersTheUnreadCount() {
		MapModel counts = http.getMessageData("", "", "").getMap();
		// There are 3 messages, and 2 of them are unread.
		assertEquals("3 2", counts.getAllMsgCount() + " " + counts.getNoReadNum());
		assertEquals("success", http.updateMessageState("702").getStatus());
		// An unknown message id gives status "error" and leaves the counts unchanged. Only 702's
		// read mark lowers the unread count to 1.
		assertEquals("error", http.updateMessageState("999").getStatus());
		counts = http.getMessageData("", "", "").getMap();
		assertEquals("3 1", counts.getAllMsgCount() + " " + counts.getNoReadNum());
	}

	@Test
	public void versionIsGivenForAndroid() {
		assertEquals("success 12 1.2.0", http.getVersionData().getStatus() + " "
				+ http.getVersionData().getVersioncode() + " " + http.getVersionData().getVersionname());
	}

	@Test
	public void everyCallGivesNullWithTheServerDown() throws Exception {
		// The finally block restarts the server even when an assertion fails.
		ShopServer.stop();
		try {
			assertNull(http.getLeftData(1, ""));
			assertNull(http.getShopTypeData());
			assertNull(http.getShopData(MALL, "0", 1, "", "", ""));
			assertNull(http.getMessageData("", "", ""));
			assertNull(http.getVersionData());
			assertNull(http.updateMessageState("702"));
			assertNull(http.getNewsData("1", "否"));
			assertNull(http.getLeftDetailData("105", "1"));
			assertNull(http.getMiddleDetailData("201", "1"));
		} finally {
			ShopServer.start();
		}
	}
}
