package com.belnevo.shopmao;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevo.adapter.DetailLeftAdapter;
import com.belnevo.adapter.DetailMiddleAdapter;
import com.belnevo.model.DetailLeftInfoModel;
import com.belnevo.model.DetailLeftModel;
import com.belnevo.model.DetailMiddleInfoModel;
import com.belnevo.model.DetailMiddleModel;
import com.belnevo.task.Http;
import com.belnevo.task.ThreadWithDialogListener;
import com.belnevo.task.ThreadWithDialogTask;
import com.belnevo.util.ConnectManager;
import com.belnevo.util.view.PullToRefreshView;

import java.util.ArrayList;

/**
 * Detail list screen that shows one of two lists chosen by the "detail" extra: "1" loads the left
 * (exchange task) data, "0" loads the middle (my review) data.
 */
public class DetailActivity extends Activity{

	static final int PAGE_DEFAULT = 0;                    //默认
	static final int PAGE_DOWN = 1;                    //向下拉刷新
	static final int PAGE_UP = 2;                      //向上拉加载更多
	
	static final String WDDP_STR = "0";                    //我的点评
	static final String JHRW_STR = "1";                //交换任务
	
	
	ImageView imageViewBack;                    //返回
	ListView listView;                             //列表 
	PullToRefreshView pullToRefreshView;        //上拉下拉刷新控件
	TextView textTips;                          //提示文本
	
	String id;                                  //请求参数
	String detailStr;                           //我的点评与交换任务
	
	/**
	 * Shared by both refresh methods; only one list type is used per screen, so one flag is enough
	 * to decide when the adapter is first created.
	 */
	boolean isFirst = true;
	DetailLeftModel detailLeftModel;                 //交换任务网络请求 model
	ArrayList<DetailLeftInfoModel> leftList = new ArrayList<DetailLeftInfoModel>();   //交换任务列表
	DetailLeftAdapter adapter;                          
	
	DetailMiddleModel middleModel;                //我的点评网络请求 model
	ArrayList<DetailMiddleInfoModel> middleList = new ArrayList<DetailMiddleInfoModel>();   //我的点评列表
	DetailMiddleAdapter middleAdapter;                          //我的点评适配器
	
	int screenWidth, screenHeight;

	ThreadWithDialogTask task;
	/**
	 * One-based page number; the footer refresh moves it forward and loadingError moves it back
	 * when a page comes back empty.
	 */
	int pageIndex = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		
		task = new ThreadWithDialogTask();
		id = getIntent().getStringExtra("id");
		detailStr = getIntent().getStringExtra("detail");
		
		initView();

		// Throws if the "detail" extra is absent, because equals is called on the extra itself;
		// any value other than "0" or "1" loads nothing.
		if (detailStr.equals(JHRW_STR)) {  //交换任务
			getLeftData(PAGE_DEFAULT);
		} else if (detailStr.equals(WDDP_STR)) {   //我的点评
			getMiddleData(PAGE_DEFAULT);
		}
	}
	
	private void initView() {
		textTips = (TextView) findViewById(R.id.text_detail_error);
		imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshList_detail);
		listView = (ListView) findViewById(R.id.list_detail);

		// 返回
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 上下拉刷新
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Pull-down always reloads from page 1, and the result then replaces the list
				// rather than adding to it.
				pageIndex = 1;
				if (detailStr.equals(JHRW_STR)) {
					getLeftData(PAGE_DOWN);
				} else if (detailStr.equals(WDDP_STR)) {
					getMiddleData(PAGE_DOWN);
				}
				// Runs straight after the request is queued, not when it finishes, so the header
				// stops spinning before the data arrives.
				pullToRefreshView.onHeaderRefreshComplete();
			}
		});

		pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Moved forward before the request so TaskMain reads the new page; loadingError
				// moves it back if the page is empty.
				pageIndex = pageIndex + 1;
				if (detailStr.equals(JHRW_STR)) {
					getLeftData(PAGE_UP);
				} else if (detailStr.equals(WDDP_STR)) {
					getMiddleData(PAGE_UP);
				}
				pullToRefreshView.onFooterRefreshComplete();
			}
		});
	}
	//我的点评
	private void getMiddleData(final int flag) {
		try {
			boolean ckConnect = ConnectManager.isNetworkConnected(DetailActivity.this); 
			if (!ckConnect) {
				// Unlike getLeftData, a connected request here never makes the list visible again,
				// so after one offline attempt it stays hidden.
				pullToRefreshView.setVisibility(View.GONE);
				textTips.setVisibility(View.VISIBLE);
				textTips.setText("亲，网络出问题了 ~");
			} else {
				PullToRefreshView.hasDataFlag = true;
				task.RunWithDialog(this, new ThreadWithDialogListener() {
					@Override
					public boolean TaskMain() {
						Http http = new Http(getApplicationContext());
						// Runs on the task's worker thread and only stores the result in a field;
						// all view changes wait for OnTaskDone.
						middleModel = http.getMiddleDetailData(id, String.valueOf(pageIndex));
						return true;
					}
					@Override
					public boolean OnTaskDone() {
						// An empty page counts as an error, which is how the end of paging is
						// found.
						if (middleModel != null && middleModel.getStatus().equals("success") && middleModel.getData() != null && middleModel.getData().size() > 0) {
							ArrayList<DetailMiddleInfoModel> cacheList = middleModel.getData();
							if (flag == PAGE_UP) {
								middleList.addAll(cacheList);
								refreshMiddleListView();
							} else {
								// A default or pull-down load that matches the current list leaves
								// the list untouched, so the adapter is not refreshed for no
								// change.
								if(!isMiddleEquals(cacheList,middleList)){
									middleList.clear();
									middleList.addAll(middleModel.getData());
									refreshMiddleListView();
								}
							}
						} else {
							loadingError(flag);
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
	 * The adapter is created on the first result and then wraps middleList itself, so later
	 * changes only need notifyDataSetChanged.
	 */
	protected void refreshMiddleListView() {
		if (isFirst) {
			middleAdapter = new DetailMiddleAdapter(DetailActivity.this, middleList,screenWidth,screenHeight);
			isFirst = false;
			listView.setAdapter(middleAdapter);
		} else {
			middleAdapter.notifyDataSetChanged();
		}
	}
	
	private void getLeftData(final int flag){
		try {
			boolean ckConnect = ConnectManager.isNetworkConnected(DetailActivity.this); 
			if (!ckConnect) {
				pullToRefreshView.setVisibility(View.GONE);
				textTips.setVisibility(View.VISIBLE);
				textTips.setText("亲，网络出问题了 ~");
			} else {
				PullToRefreshView.hasDataFlag = true;
				// The list is shown again here, so a successful reconnect undoes the offline
				// message.
				pullToRefreshView.setVisibility(View.VISIBLE);
				textTips.setVisibility(View.GONE);
				task.RunWithDialog(this, new ThreadWithDialogListener() {
					@Override
					public boolean TaskMain() {
						Http http = new Http(getApplicationContext());
						detailLeftModel = http.getLeftDetailData(id, String.valueOf(pageIndex));
						return true;
					}
					@Override
					public boolean OnTaskDone() {
						if (detailLeftModel != null && detailLeftModel.getStatus().equals("success") && detailLeftModel.getData() != null && detailLeftModel.getData().size() > 0) {
							ArrayList<DetailLeftInfoModel> cacheList = detailLeftModel.getData();
							if (flag == PAGE_UP) {
								leftList.addAll(cacheList);
								refreshLeftListView();
							} else {
								if(!isLeftEquals(cacheList,leftList)){
									leftList.clear();
									leftList.addAll(detailLeftModel.getData());
									refreshLeftListView();
								}
							}
						} else {
							loadingError(flag);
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
	
	private void refreshLeftListView() {
		if (isFirst) {
			adapter = new DetailLeftAdapter(DetailActivity.this, leftList,screenWidth,screenHeight);
			isFirst = false;
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	// 请求失败
	private void loadingError(int flag) {
		if (flag == PAGE_UP) {
			PullToRefreshView.hasDataFlag = false;
			pageIndex = pageIndex - 1;
			Toast.makeText(this, "暂无更多评价!", Toast.LENGTH_SHORT).show();
			
		} else {
			textTips.setVisibility(View.VISIBLE);
			textTips.setText("亲, 没有数据 ~");
			pullToRefreshView.setVisibility(View.GONE);
		}

	}
	/* 判断两个集合中内容是否相同 */
	private boolean isMiddleEquals(ArrayList<DetailMiddleInfoModel> list1,ArrayList<DetailMiddleInfoModel> list2){
		// An exception, such as a null field, counts as a difference.
		boolean result = true;
		try {
			if(list1 != null && list2 != null && list1.size() == list2.size()){
				int index = 0;
				for(int i = 0; i < list1.size(); i++){
					if(list1.get(i).getId().equals(list2.get(i).getId()) &&
							list1.get(i).getBak1().equals(list2.get(i).getBak1()) &&
							list1.get(i).getBak1name().equals(list2.get(i).getBak1name()) &&
							list1.get(i).getBak2().equals(list2.get(i).getBak2()) &&
							list1.get(i).getBak2name().equals(list2.get(i).getBak2name()) &&
							list1.get(i).getBak3().equals(list2.get(i).getBak3()) &&
							list1.get(i).getBak3name().equals(list2.get(i).getBak3name()) &&
							list1.get(i).getBak4().equals(list2.get(i).getBak4()) &&
							list1.get(i).getBak4name().equals(list2.get(i).getBak4name()) &&
							list1.get(i).getBak5().equals(list2.get(i).getBak5()) &&
							list1.get(i).getBak5name().equals(list2.get(i).getBak5name()) &&
							list1.get(i).getBak6().equals(list2.get(i).getBak6()) &&
							list1.get(i).getBak6name().equals(list2.get(i).getBak6name()) &&
							list1.get(i).getCreatetime().equals(list2.get(i).getCreatetime()) &&
							list1.get(i).getImgs().equals(list2.get(i).getImgs()) &&
							list1.get(i).getMembername().equals(list2.get(i).getMembername()) &&
							list1.get(i).getNvgspent().equals(list2.get(i).getNvgspent()) &&
							list1.get(i).getNvgspentname().equals(list2.get(i).getNvgspentname()) &&
							list1.get(i).getShopid().equals(list2.get(i).getShopid()) &&
							list1.get(i).getState().equals(list2.get(i).getState())){
						index++;
					}
				}
				
				if(index == list1.size() && index == list2.size()){
					return true;
				}else{
					result = false;
				}
			}else{
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	/* 判断两个集合中内容是否相同 */
	private boolean isLeftEquals(ArrayList<DetailLeftInfoModel> list1,ArrayList<DetailLeftInfoModel> list2){
		boolean result = true;
		try {
			if(list1 != null && list2 != null && list1.size() == list2.size()){
				int index = 0;
				for(int i = 0; i < list1.size(); i++){
					if(list1.get(i).getId().equals(list2.get(i).getId()) &&
							list1.get(i).getImgs().equals(list2.get(i).getImgs()) &&
							list1.get(i).getCreateTimeString().equals(list2.get(i).getCreateTimeString()) &&
							list1.get(i).getMemberName().equals(list2.get(i).getMemberName()) &&
							list1.get(i).getStars() == list2.get(i).getStars()){
						index++;
					}
				}
				
				if(index == list1.size() && index == list2.size()){
					return true;
				}else{
					result = false;
				}
			}else{
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
}
