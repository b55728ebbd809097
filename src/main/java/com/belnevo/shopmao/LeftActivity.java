/*
 * Shows a paged task list with pull-to-refresh. onResume and a header pull reload page 1 and
 * replace the list, while a footer pull raises currIndex and appends the next page. getData checks
 * the network and then runs a ThreadWithDialogTask: TaskMain fetches into the shared model field,
 * and OnTaskDone moves the rows into list or calls loadingError. Tapping a row stores a page
 * address in MainActivity.address and sends two broadcasts, and pressing Back twice within two
 * seconds ends the process.
 */
package com.belnevo.shopmao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevo.adapter.LeftAdapter;
import com.belnevo.app.MyApplication;
import com.belnevo.model.TaskDataModel;
import com.belnevo.model.TaskModel;
import com.belnevo.task.Http;
import com.belnevo.task.ThreadWithDialogListener;
import com.belnevo.task.ThreadWithDialogTask;
import com.belnevo.util.ConnectManager;
import com.belnevo.util.view.PullToRefreshView;

import java.util.ArrayList;

/**
 * 主页面 左侧任务列表页面
 */
public class LeftActivity extends Activity {
	private LeftAdapter mAdapter;
	private PullToRefreshView mPullRefreshListView;
	private ListView listView;
	TextView textTips;
	ThreadWithDialogTask tdt;
	TaskModel model;
	/**
	 * Changed only in place with clear and addAll, and this same instance is handed to the adapter
	 * in refreshListView.
	 */
	ArrayList<TaskDataModel> list = new ArrayList<TaskDataModel>();
	/**
	 * 1-based page number sent with each request.
	 */
	int currIndex = 1;
	/** 是否是第一次加载数据  */
	boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left);
		mPullRefreshListView = (PullToRefreshView) this.findViewById(R.id.pullToRefreshList);
		listView = (ListView) this.findViewById(R.id.list_left);
		textTips = (TextView) this.findViewById(R.id.text_left);

		// 刷新回调
		mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				Log.e("TAG", "onPullDownToRefresh");
				currIndex = 1;
				getData(FLAG_DOWN);
				mPullRefreshListView.onHeaderRefreshComplete();
			}
		});
		// 加载更多
		mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				Log.e("TAG", "onPullUpToRefresh");
				// Raised before the request; loadingError, or getData when offline, lowers it again
				// when the page comes back empty or fails, so a second pull asks for the same page.
				currIndex++;
				getData(FLAG_UP);
				mPullRefreshListView.onFooterRefreshComplete();
			}
		});
		// 列表项的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Logged-in users get loginState=yes added to the query; the id comes from the
				// tapped row's entry in list.
				if(isLogin()){
					MainActivity.address = "file:///android_asset/jianhurenwu.html?loginState=yes&id="+list.get(position).getId();
				}else{
					MainActivity.address = "file:///android_asset/jianhurenwu.html?id="+list.get(position).getId();
				}
				// The address is set before the broadcasts go out, so whatever handles them can
				// read it.
				intent.setAction("android.intent.action.OPEN_ZMSB");
				sendBroadcast(intent);
				Intent intent2 = new Intent();
				intent2.setAction("android.intent.action.CLOSE_BOTTOM");
				sendBroadcast(intent2);
	         }
	      });
	}

	
	public static boolean isLogin(){
		// The status is stored as a string; Boolean.valueOf is true only for "true" (any case),
		// and a missing key falls back to "false".
		String statusBlean = MyApplication.getInstance().sp.getValue("status", "false");
		Boolean status = Boolean.valueOf(statusBlean);
		return status;
	}
	
	@Override
	protected void onResume() {
		// Reloads page 1 each time the activity comes to the front, replacing the list.
		currIndex = 1;
		getData(FLAG_DEFAULT);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 连接网络获取数据 */
	private void getData(final int flag) {
		try {
			// 设置拖动有数据显示
			mPullRefreshListView.hasDataFlag = true;
			if (!ConnectManager.isNetworkConnected(LeftActivity.this)) {
				mPullRefreshListView.setVisibility(View.GONE);
				textTips.setVisibility(View.VISIBLE);
				textTips.setText("亲，网络出问题了 ~");
				if (flag == FLAG_UP) {
					// Offline up-pulls undo the page increment, since no page was fetched.
					currIndex--;
				}
			} else {
				tdt = new ThreadWithDialogTask();
				tdt.RunWithoutDialog(this, new ThreadWithDialogListener() {
					public boolean TaskMain() {
						Log.i("info", "TaskMain 中pageIndex" + currIndex);
						Http http = new Http(LeftActivity.this);
						//向上刷新
						if(flag==FLAG_UP){
							if(list.size()>0){
								// An up-pull sends the last loaded row's id along with the page
								// number, or an empty id when the list is empty.
								model = http.getLeftData(currIndex, list.get(list.size()-1).getId());
							}else{
								model = http.getLeftData(currIndex, "");
							}
						}else{
							//默认加载
							//首次加载和向下刷新
							model = http.getLeftData(currIndex, "");
						}
						return true;
					}

					public boolean OnTaskDone() {
						// A result counts only when status is "success" and the data is non-empty;
						// anything else goes to loadingError.
						if (model != null && model.getStatus().equals("success")
								&& model.getData() != null && model.getData().size() != 0) {
							ArrayList<TaskDataModel> nextList = model.getData();
							mPullRefreshListView.setVisibility(View.VISIBLE);
							textTips.setVisibility(View.GONE);
							// FLAG_UP appends the new page; FLAG_DEFAULT and FLAG_DOWN replace the
							// whole list.
							if (flag == FLAG_UP) {
								list.addAll(nextList);
								Log.i("info", "上刷新：" + list.size());
								refreshListView();
							} else {
								list.clear();
								list.addAll(model.getData());
								refreshListView();
							}
						} else {
							loadingError(flag);
						}
						return false;
					}

					public boolean OnTaskDismissed() {
						return false;
					}
				}, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: with pages 1 to 3 loaded, an up-pull raises currIndex to 4, and an empty reply here
	 * lowers it back to 3. For other flags the old rows stay in list but are hidden behind the "no
	 * data" tip.
	 */
	private void loadingError(int flag) {
		if (flag == FLAG_UP) {
			//已经没有数据可供加载
			mPullRefreshListView.hasDataFlag = false;
			currIndex--;
		} else {
			refreshListView();
			mPullRefreshListView.setVisibility(View.GONE);
			textTips.setVisibility(View.VISIBLE);
			textTips.setText("亲, 没有数据 ~");
		}
	}

	private void refreshListView() {
		// The first call creates the adapter and attaches it; later calls only notify it. The
		// first call can come from loadingError with an empty list.
		if (isFirst) {
			mAdapter = new LeftAdapter(this, list);
			listView.setAdapter(mAdapter);
			isFirst = false;
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private boolean isEquals(ArrayList<TaskDataModel> list1, ArrayList<TaskDataModel> list2) {
		try {
			if (list1 == null || list2 == null || list1.size() != list2.size()) {
				return false;
			}

			int index = 0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId().equals(list2.get(i).getId())
						&& list.get(i).getImgpath().equals(list2.get(i).getImgpath())
						&& list.get(i).getJianjie().equals(list2.get(i).getJianjie())
						&& list.get(i).getDetailinfo().equals(list2.get(i).getDetailinfo())
						&& list.get(i).getActivityredu().equals(list2.get(i).getActivityredu())
						) {
					index++;
				}
			}
			if (index == list1.size() && index == list2.size()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return true;
		}
	}

	
	/**
	 * FLAG_DEFAULT is used by onResume, FLAG_DOWN by the header pull and FLAG_UP by the footer
	 * pull; only FLAG_UP appends and sends a last id.
	 */
	static final int FLAG_DEFAULT = 0;
	static final int FLAG_DOWN = 1;
	static final int FLAG_UP = 2;
	long mExitTime = 0;
	/** 连续按两次返回键就退出 */
	@Override
	public void onBackPressed() {
		// Because mExitTime starts at 0, the first press always shows the toast. A press at t+1500
		// ms after one at t kills the process, while one at t+2500 ms shows the toast again.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
		}
	}
}
