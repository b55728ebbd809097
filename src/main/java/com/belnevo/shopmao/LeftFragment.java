/*
 * Shows a paged news list under a banner header inside a fragment. Creating the view loads page
 * one, and each successful list load then asks for the featured items; the first featured entry's
 * image fills the banner once it downloads. Pulling down reloads page one and pulling up appends
 * the next page, and pageIndex is rolled back whenever that page comes back empty or fails.
 * Tapping the banner or a row puts the item's page address in MainActivity.address and sends two
 * broadcasts. The click handlers read list and toplist, which hold the current rows and featured
 * items.
 */
package com.belnevo.shopmao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevo.adapter.MessageLeftAdapter;
import com.belnevo.model.NewsInfoModel;
import com.belnevo.model.NewsModel;
import com.belnevo.task.Http;
import com.belnevo.task.ThreadWithDialogListener;
import com.belnevo.task.ThreadWithDialogTask;
import com.belnevo.util.ConnectManager;
import com.belnevo.util.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class LeftFragment extends Fragment {

	MessageLeftAdapter adapter;

	Activity activity;
	View view;

	/**
	 * Passed as flag to the loaders: FLAG_DEFAULT for the first load, FLAG_DOWN for a pull-down
	 * reload, FLAG_UP for a pull-up page. Only FLAG_UP appends rows and rolls pageIndex back when
	 * its page yields nothing.
	 */
	static final int FLAG_DEFAULT = 0;	
	static final int FLAG_DOWN = 1;
	static final int FLAG_UP = 2;

	ListView listView;
	View headerView;
	NewsModel listNewsModel;
	TextView textContent;
	private ImageView gallery = null;
	RelativeLayout relaHead;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	TextView textTips;
	ImageSize size;
	private PullToRefreshView pullToRefreshView;

	ThreadWithDialogTask task;
	ArrayList<NewsInfoModel> toplist = new ArrayList<NewsInfoModel>();
	ArrayList<NewsInfoModel> list = new ArrayList<NewsInfoModel>();

	/**
	 * Stays true until refreshListView first builds the adapter. While it is true, a load replaces
	 * the rows even when they equal the current ones.
	 */
	boolean isFirst = true;

	/**
	 * Last page requested. It is raised before a pull-up request and lowered again if that page is
	 * offline, empty or failed.
	 */
	int pageIndex = 1;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;

		DisplayMetrics metric = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);

		screenWidth = metric.widthPixels; // 屏幕宽度

		screenHeight = metric.heightPixels;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_left_default)
				.showImageForEmptyUri(R.drawable.ic_left_default)
				.showImageOnFail(R.drawable.ic_left_default).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// The banner keeps a fixed width-to-height ratio, e.g. a 720 px wide screen gives 720 *
		// 0.503125 = 362.25, cast to 362.
		int bannerHeight = (int) (screenWidth * 0.503125f);

		size = new ImageSize(screenWidth, bannerHeight);

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 引入窗口配置文件

		view = inflater.inflate(R.layout.fragment_left, container, false);
		// Inflated without a parent and added as the list's first row, so it scrolls with the
		// items and takes position 0.
		headerView = inflater.inflate(R.layout.item_message_title, null);
		relaHead = (RelativeLayout) headerView.findViewById(R.id.rela_head);

		textTips = (TextView) view.findViewById(R.id.text_left_error);
		textTips.setText("亲，网络出问题了 ~");

		pullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.pull_refresh_message_list);

		listView = (ListView) view.findViewById(R.id.list_message);

		listView.addHeaderView(headerView);

		gallery = (ImageView) headerView.findViewById(R.id.gallery);

		gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until a featured list has loaded; the first featured item is the
				// one the banner shows.
				if (toplist.size() > 0) {
					MainActivity.address = "file:///android_asset/inform.html?id="
							+ toplist.get(0).getId();

					Intent intent = new Intent();
					intent.setAction("android.intent.action.OPEN_ZMSB");
					activity.sendBroadcast(intent);

					Intent intent2 = new Intent();
					intent2.setAction("android.intent.action.CLOSE_BOTTOM");
					activity.sendBroadcast(intent2);
					
				}
			}
		});

		textContent = (TextView) headerView.findViewById(R.id.text_left_tips);

		// Stays hidden until setImage's image download completes.
		relaHead.setVisibility(View.GONE);

		getlistNewsData(1, "否", FLAG_DEFAULT);

		pullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {

						// A pull down starts again from page one, so a later pull up asks for page
						// 2.
						pageIndex = 1;

						getlistNewsData(1, "否", FLAG_DOWN);

						// The spinner closes as soon as the request starts; the data arrives later
						// in OnTaskDone.
						pullToRefreshView.onHeaderRefreshComplete();

					}
				});

		pullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Raised before the request so the new page number goes out; the loaders
						// decrement it if nothing is added.
						pageIndex++;

						getlistNewsData(pageIndex, "否", FLAG_UP);

						pullToRefreshView.onFooterRefreshComplete();

					}
				});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				if (position >= 1 && list.size() >= position) {
					// Row position p maps to list index p - 1, e.g. position 3 opens list.get(2);
					// the check above keeps p within list.
					MainActivity.address = "file:///android_asset/inform.html?id="
							+ list.get(position - 1).getId();
					Intent intent = new Intent();
					intent.setAction("android.intent.action.OPEN_ZMSB");
					activity.sendBroadcast(intent);

					Intent intent2 = new Intent();
					intent2.setAction("android.intent.action.CLOSE_BOTTOM");
					activity.sendBroadcast(intent2);
				}
			}
		});

		return view;
	}

	private void getTopNewsData(final int index, final String istuijian,
			final int flag) {
		try {
			task = new ThreadWithDialogTask();
			task.RunWithDialog(activity, new ThreadWithDialogListener() {

				@Override
				public boolean TaskMain() {
					Http http = new Http(activity);
					// The "是" argument asks for featured items, where the list loader passes "否".
					// The result is set in TaskMain and read in OnTaskDone.
					topNewsModel = http.getNewsData(index + "", "是");
					return true;
				}

				@Override
				public boolean OnTaskDone() {
					if (topNewsModel != null
							&& topNewsModel.getStatus().equals("success")) {
						if (topNewsModel.getData() != null
								&& topNewsModel.getData().size() > 0) {
							if (istuijian != null) {
								ArrayList<NewsInfoModel> cacheList = topNewsModel
										.getData();
								// The banner is set only when the first returned item's own
								// istuijian field is "是".
								if (cacheList.get(0).getIstuijian()
										.equals("是")) {

									// Reloads the image only when the featured set changed, which
									// saves a download on each pull down.
									if (isFirst || !isEquals(cacheList, toplist)) {
										toplist = topNewsModel.getData();
										setImage();
									}
								}
							}
						} else {
							// An empty featured result hides the banner and resets its picture
							// while rows exist. With no rows, loadingError shows the no-data tip.
							if (flag != FLAG_UP) {
								if ( list != null && list.size() > 0) {
									relaHead.setVisibility(View.GONE);
									gallery.setBackgroundResource(R.drawable.ic_left_default);
									textContent.setText("");
								} else {
									loadingError(flag, istuijian);
								}
							}
						}
					} else {
						loadingError(flag, istuijian);
					}
					return false;
				}

				@Override
				public boolean OnTaskDismissed() {

					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	NewsModel topNewsModel;

	private void getlistNewsData(final int index, final String istuijian,
			final int flag) {
		try {
			if (!ConnectManager.isNetworkConnected(activity)) {
				// Offline, the list is swapped for the network tip and no request is sent; a pull up
				// gives its page back.
				pullToRefreshView.setVisibility(View.GONE);
				textTips.setVisibility(View.VISIBLE);
				textTips.setText("亲，网络出问题了 ~");
				if (flag == FLAG_UP) {
					pageIndex--;
				}
			} else {
				// Set true before each request and cleared only when a pull up finds no further
				// page.
				PullToRefreshView.hasDataFlag = true;
				pullToRefreshView.setVisibility(View.VISIBLE);
				textTips.setVisibility(View.GONE);

				task = new ThreadWithDialogTask();
				task.RunWithDialog(activity, new ThreadWithDialogListener() {

					@Override
					public boolean TaskMain() {
						Http http = new Http(activity);
						listNewsModel = http.getNewsData(index + "", "否");
						return true;
					}

					@Override
					public boolean OnTaskDone() {
						if (listNewsModel != null
								&& listNewsModel.getStatus().equals("success")) {
							if (listNewsModel.getData() != null
									&& listNewsModel.getData().size() > 0) {

								ArrayList<NewsInfoModel> cacheList = listNewsModel
										.getData();

								// FLAG_UP (pull up) appends the next page; other flags replace the
								// list, but only when the content differs or nothing has been
								// shown yet.
								if (flag == FLAG_UP) {
									list.addAll(cacheList);
									refreshListView();
								} else {
									if (isFirst || !isEquals(cacheList, list)) {
										list.clear();
										list.addAll(listNewsModel.getData());
										refreshListView();
									}
								}

							} else {
								// A non-append load with no rows empties the list. An empty
								// pull-up page marks the end of data and gives its page number
								// back.
								if (flag != FLAG_UP) {
									list.clear();
									refreshListView();
								} else {
									PullToRefreshView.hasDataFlag = false;
									pageIndex--;
								}
							}

							// Runs after every successful list response, empty or not, so the
							// banner follows each reload and each pull up.
							getTopNewsData(1, "是", FLAG_DOWN);
						} else {
							loadingError(flag, istuijian);
						}
						return false;
					}

					@Override
					public boolean OnTaskDismissed() {

						return false;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On a failed pull up, only the page count is undone and the rows already shown stay.
	 * Otherwise the no-data tip replaces the list only when both the rows and the featured items
	 * are empty.
	 */
	private void loadingError(int flag, String istuijian) {
		if (flag == FLAG_UP) {
			PullToRefreshView.hasDataFlag = false;
			pageIndex--;
		} else {
			if (toplist.size() == 0 && list.size() == 0) {
				pullToRefreshView.setVisibility(View.GONE);
				textTips.setVisibility(View.VISIBLE);
				textTips.setText("亲, 没有数据 ~");
			}
		}
	}

	private void refreshListView() {
		// The first call binds an adapter over the list object itself. Later calls only notify it,
		// which is why the loaders change list in place instead of replacing it.
		if (isFirst) {
			adapter = new MessageLeftAdapter(activity, list);
			isFirst = false;
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void setImage() {

		try {

			// The image path of the first featured item is appended to a fixed base address; any
			// exception here is swallowed, leaving the banner hidden.
			imageLoader.loadImage("http://www.store.example/app"
					+ toplist.get(0).getThemedetailimg(), size, options,
					new SimpleImageLoadingListener() {
						@SuppressLint("NewApi")
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// The header is shown and titled only once the bitmap is ready, so no
							// empty banner appears.
							relaHead.setVisibility(View.VISIBLE);
							gallery.setImageBitmap(loadedImage);
							textContent.setText(toplist.get(0).getTitle());
							refreshListView();
							
						}
					});
		} catch (Exception e) {
		}
	}

	private int screenWidth;
	private int screenHeight;

	/**
	 * Counts the positions whose image path, short title and description all match, e.g. two
	 * 5-item lists equal only if all 5 match. Lists of different size, or a null list, count as
	 * different.
	 */
	private boolean isEquals(ArrayList<NewsInfoModel> list1,
			ArrayList<NewsInfoModel> list2) {
		try {
			if (list1 == null || list2 == null || list1.size() != list2.size()) {
				return false;
			} else {
				int index = 0;
				for (int i = 0; i < list1.size(); i++) {
					if (list1.get(i).getThemedetailimg()
							.equals(list2.get(i).getThemedetailimg())
							&& list1.get(i).getMintitle()
									.equals(list2.get(i).getMintitle())
							&& list1.get(i).getDescription()
									.equals(list2.get(i).getDescription())) {
						index++;
					}
				}
				if (index == list1.size() && index == list2.size()) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			// Any exception, such as one from a null field, counts as equal, so the caller keeps
			// what it already shows.
			return true;
		}
	}
}
