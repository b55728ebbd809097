/*
 * Shows a list of shops under a header that holds a search box, a sort-order label and a
 * horizontal strip of shop types. On each resume it checks the network, fetches the shop types,
 * fills the strip and only then loads the first page of shops. The search button, clearing the
 * search box, the sort dialog, both pull gestures and a SCROLL_VIEW broadcast that picks a type
 * all set currIndex and call getShopData with a page flag. Results either replace or extend
 * shopList, and refreshListView builds the adapter once and only notifies it afterwards. The
 * fields order, currShopType, currIndex and searchStr, plus the static
 * PullToRefreshView.hasDataFlag, carry state between these calls.
 */
package com.belnevo.shopmao;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevo.adapter.HorizontalScrollViewAdapter;
import com.belnevo.adapter.MiddleAdapter;
import com.belnevo.app.MyApplication;
import com.belnevo.model.ShopInfoModel;
import com.belnevo.model.ShopModel;
import com.belnevo.model.ShopTypeDataModel;
import com.belnevo.model.ShopTypeModel;
import com.belnevo.task.Http;
import com.belnevo.task.ThreadWithDialogListener;
import com.belnevo.task.ThreadWithDialogTask;
import com.belnevo.util.ConnectManager;
import com.belnevo.util.media.SharedPreferencesUtil;
import com.belnevo.util.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class MiddleActivity extends Activity implements View.OnClickListener{
	
	private ListView listView;
	View footView;
	/**
	 * Replaced by the server's type list in initData; ScrollRecevier looks types up in it by the
	 * broadcast's position.
	 */
	private ArrayList<ShopTypeDataModel> typeList = new ArrayList<ShopTypeDataModel>();
	/**
	 * The one list object handed to MiddleAdapter; loads clear and refill it in place instead of
	 * reassigning it.
	 */
	private ArrayList<ShopInfoModel> shopList =  new ArrayList<ShopInfoModel>();
	private TextView textAddress,textTips,textMiddleTips;
	private TextView textOrder;
	
	private ImageView imageSearch;
	private PullToRefreshView mPullRefreshListView;
	
	
	private ScrollRecevier recevier;
	private EditText etName;
	MiddleAdapter shopAdapter;
	View headerView;
	int screenWidth,screenHeight;
	
	private ThreadWithDialogTask tdt;
	ShopTypeModel shopTypeModel;
	ShopModel model;
	/**
	 * Type code sent with every shop request; it stays "0" until a type is picked through the
	 * SCROLL_VIEW broadcast.
	 */
	String currShopType="0";
	
	/**
	 * Current sort key, one of the ORDER_ constants; it is loaded from preferences in onCreate and
	 * saved again whenever the dialog changes it.
	 */
	String order;
	public static final String ORDER_KEY="order";
	/**
	 * Used as the default in onCreate when no order has been saved.
	 */
	public static final String ORDER_TIME="";
	public static final String ORDER_HOT="redu";
	public static final String ORDER_DISTANCE="distance";
	
	/**
	 * Page flags for getShopData: PAGE_DEFAULT and PAGE_DOWN replace the list, PAGE_UP appends the
	 * next page; on failure only PAGE_DEFAULT clears the list and only PAGE_UP rolls back the
	 * page.
	 */
	static final int PAGE_DEFAULT = 0;
	static final int PAGE_DOWN = 1;
	static final int PAGE_UP = 2;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_middle);
		
		// Both views are inflated without a parent; the header is attached in initView, while the
		// footer is attached only when a PAGE_DEFAULT load fails.
		headerView=LayoutInflater.from(this).inflate(R.layout.item_middle_title, null);
		footView=LayoutInflater.from(this).inflate(R.layout.item_middle_tips, null);
		// Must run before initView, which reads order to set the sort label.
		order=SharedPreferencesUtil.getInstance(this).getValue(ORDER_KEY, ORDER_TIME);

		// Gives getShopData a task object even when initData finds no network and never replaces
		// it.
		tdt = new ThreadWithDialogTask();
		
		DisplayMetrics metric = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);  
		// The screen size is passed to HorizontalScrollViewAdapter when the type strip is built.
		screenWidth = metric.widthPixels;     // 屏幕宽度（像素）  
		screenHeight = metric.heightPixels;   // 屏幕高度（像素）
		
		recevier = new ScrollRecevier();
		IntentFilter filter = new IntentFilter();  
        filter.addAction("android.intent.action.SCROLL_VIEW");  
        // Registered for the activity's whole life and unregistered in onDestroy, so type picks
        // are still received while the activity is paused.
        registerReceiver(recevier, filter);  
		
		initView();
		
	}
	
	@Override
	protected void onResume() {
		// Every return to the foreground starts again from page 1 and refetches the types as well
		// as the shops.
		currIndex=1;
		initData();
		super.onResume();
	}

	
	private void initData() {
		try{
			// When offline the list is hidden and nothing is requested; shopList keeps whatever it
			// held.
			if(!ConnectManager.isNetworkConnected(this)){
				mPullRefreshListView.setVisibility(View.GONE);
				textMiddleTips.setVisibility(View.VISIBLE);
				textMiddleTips.setText(R.string.network_error);
			}else{
				mPullRefreshListView.setVisibility(View.VISIBLE);
				textMiddleTips.setVisibility(View.GONE);
				tdt = new ThreadWithDialogTask();
				tdt.RunWithoutDialog(this, new ThreadWithDialogListener() {
					
					@Override
					public boolean TaskMain() {
						Http http = new Http(MiddleActivity.this);
						shopTypeModel = http.getShopTypeData();
						return true;
					}
					
					@Override
					public boolean OnTaskDone() {
						// The shop request is chained here, so the first page of shops is
						// requested only after a non-empty type list has arrived.
						if(shopTypeModel!=null&&shopTypeModel.getData().size()>0){
							typeList=shopTypeModel.getData();
							mPullRefreshListView.setVisibility(View.VISIBLE);
							textMiddleTips.setVisibility(View.GONE);
							setScrollViewData(typeList);
							getShopData(PAGE_DEFAULT,order);
						}else{
							mPullRefreshListView.setVisibility(View.GONE);
							textMiddleTips.setVisibility(View.VISIBLE);
							textMiddleTips.setText("亲, 没有数据 ~");
						}
						return false;
					}
					
					@Override
					public boolean OnTaskDismissed() {
						return false;
					}
				}, true);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void setScrollViewData(final List<ShopTypeDataModel> listData) {
		// An empty list leaves the strip unchanged.
		if(listData.size()>0){
			HorizontalScrollView scrollView=(HorizontalScrollView)headerView.findViewById(R.id.horizontalScrollView1);
			LinearLayout ll_quan=(LinearLayout)headerView.findViewById(R.id.linearlayout);
			// ll_quan is emptied first; each adapter view, built with no recycled view, is then
			// appended to the first child of the scroll view.
			ll_quan.removeAllViews();
			
			HorizontalScrollViewAdapter adapter = new HorizontalScrollViewAdapter(MiddleActivity.this, listData,screenWidth,screenHeight);
	        
	        for (int i = 0; i < adapter.getCount(); i++)  
	        {  
	            View view = adapter.getView(i, null, scrollView);  
	            
	            LinearLayout layout = (LinearLayout)scrollView.getChildAt(0);  
	            layout.addView(view);  
	        } 
		}
	}
	
	private void initView() {
		etName=(EditText)headerView.findViewById(R.id.etName);
		textTips=(TextView)footView.findViewById(R.id.item_middle_tips);
		textMiddleTips=(TextView)findViewById(R.id.text_middle);
		imageSearch=(ImageView)headerView.findViewById(R.id.imageSearch);
		imageSearch.setOnClickListener(this);
		
		textAddress=(TextView)headerView.findViewById(R.id.textAddress);
		
		textOrder=(TextView)headerView.findViewById(R.id.textOrder);
		// A saved value that matches none of the three keys leaves the label as the layout set it.
		if(order.equals(MiddleActivity.ORDER_TIME)){
			textOrder.setText("时间排序");
		}else if(order.equals(MiddleActivity.ORDER_HOT)){
			textOrder.setText("热度排序");
		}else if(order.equals(MiddleActivity.ORDER_DISTANCE)){
			textOrder.setText("距离排序");
		}
		textOrder.setOnClickListener(this);

		
		mPullRefreshListView=(PullToRefreshView)findViewById(R.id.pull_refresh_middle_list);
		listView=(ListView)findViewById(R.id.list_middle);
		// The header is added before any adapter is set, which older Android versions require; it
		// takes list position 0.
		listView.addHeaderView(headerView);
		mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener(){
		    @Override
		    public void onHeaderRefresh(PullToRefreshView view) {
		      // Do work to refresh the list here.
		      Log.e("TAG", "onPullDownToRefresh");
		      // A pull-down restarts at page 1; the refresh indicator is closed as soon as
		      // getShopData returns, not when its OnTaskDone runs.
		      currIndex=1;
		      getShopData(PAGE_DOWN,order);
		      mPullRefreshListView.onHeaderRefreshComplete();
		    }
		});
		mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener(){
		    @Override
		    public void onFooterRefresh(PullToRefreshView view) {
		      // Do work to load the next page of data here.
		      Log.e("TAG", "onPullUpToRefresh");
		      // The page is advanced before the request; loadingError(PAGE_UP) steps it back on
		      // failure so the next pull asks for the same page again.
		      currIndex++;
		      getShopData(PAGE_UP,order);
		      mPullRefreshListView.onFooterRefreshComplete();
		    }
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 第0项是列表头部，头部和底部提示不对应店铺
				if(position-1<0||position-1>=shopList.size()){
					return;
				}
				// The login state is stored as a string, and Boolean.valueOf treats anything other
				// than "true" (ignoring case) as false.
				String statusBlean = MyApplication.getInstance().sp.getValue("status","false");
				Boolean status = Boolean.valueOf(statusBlean);
				Intent intent=new Intent();
				if(status){
					// The detail address is written to a static field of MainActivity before the
					// OPEN_ZMSB broadcast is sent.
					MainActivity.address="file:///android_asset/zandedipanxq.html?id="+shopList.get(position-1).getId()+"&loginState=yes";
				}else{
					MainActivity.address="file:///android_asset/zandedipanxq.html?id="+shopList.get(position-1).getId();
				}
				intent.setAction("android.intent.action.OPEN_ZMSB");
				sendBroadcast(intent);
				
				//移除首页底部菜单
				Intent closeIntent=new Intent();
				closeIntent.setAction("android.intent.action.CLOSE_BOTTOM");  
		        sendBroadcast(closeIntent);  
				
				
			}
			
		});
		
		etName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the search box reloads the first page with an empty search string.
				if(s.length()==0){
					// Typing alone does not search; the text is only read when a request runs.
					currIndex=1;
					getShopData(PAGE_DEFAULT,order);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageSearch:
			// The search text is not passed here; getShopData reads etName itself when the request
			// runs.
			currIndex=1;
			getShopData(PAGE_DEFAULT,order);
			break;
		case R.id.textOrder:
			createOrderDialog();
			break;
		}
	}
	
	private void createOrderDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog_exit);
        dialog.setCanceledOnTouchOutside(true);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_order, null);
		final ImageView imageTime = (ImageView) v.findViewById(R.id.imageRight);
		final ImageView imageHot = (ImageView) v.findViewById(R.id.imageRight2);
		final ImageView imageDistance = (ImageView) v.findViewById(R.id.imageRight3);
		final LinearLayout line1 = (LinearLayout) v.findViewById(R.id.line1);
		final LinearLayout line2 = (LinearLayout) v.findViewById(R.id.line2);
		final LinearLayout line3 = (LinearLayout) v.findViewById(R.id.line3);
		
		// The check mark follows the current order, and an unknown value falls back to the time
		// row.
		if(order.equals(ORDER_TIME)){
			imageTime.setVisibility(View.VISIBLE);
			imageHot.setVisibility(View.INVISIBLE);
			imageDistance.setVisibility(View.INVISIBLE);
		}else if(order.equals(ORDER_HOT)){
			imageTime.setVisibility(View.INVISIBLE);
			imageHot.setVisibility(View.VISIBLE);
			imageDistance.setVisibility(View.INVISIBLE);
		}
		else if(order.equals(ORDER_DISTANCE)){
            imageTime.setVisibility(View.INVISIBLE);
            imageHot.setVisibility(View.INVISIBLE);
            imageDistance.setVisibility(View.VISIBLE);
        }else{
			imageTime.setVisibility(View.VISIBLE);
			imageHot.setVisibility(View.INVISIBLE);
			imageDistance.setVisibility(View.INVISIBLE);
		}
		line1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageTime.setVisibility(View.VISIBLE);
				imageHot.setVisibility(View.INVISIBLE);
				imageDistance.setVisibility(View.INVISIBLE);
				
				SharedPreferencesUtil.getInstance(MiddleActivity.this).setValue(ORDER_KEY, ORDER_TIME);
				// Each row saves its key, updates order and the label, reloads from page 1 and
				// closes the dialog.
				order=ORDER_TIME;
				textOrder.setText("时间排序");
				
				currIndex=1;
				getShopData(PAGE_DEFAULT,ORDER_TIME);
				dialog.dismiss();
			}
		});
		line2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageTime.setVisibility(View.INVISIBLE);
				imageHot.setVisibility(View.VISIBLE);
				imageDistance.setVisibility(View.INVISIBLE);
				SharedPreferencesUtil.getInstance(MiddleActivity.this).setValue(ORDER_KEY, ORDER_HOT);
				
				textOrder.setText("热度排序");
				
				order=ORDER_HOT;
				currIndex=1;
				getShopData(PAGE_DEFAULT,order);
				dialog.dismiss();
			}
		});
		
		line3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageTime.setVisibility(View.INVISIBLE);
                imageHot.setVisibility(View.INVISIBLE);
                imageDistance.setVisibility(View.VISIBLE);
                currIndex=1;
                order=ORDER_DISTANCE;
                // Saving after the request does not matter here, because getShopData receives the
                // order as a parameter.
                getShopData(PAGE_DEFAULT,order);
                
                SharedPreferencesUtil.getInstance(MiddleActivity.this).setValue(ORDER_KEY, ORDER_DISTANCE);
                textOrder.setText("距离排序");
                dialog.dismiss();
            }
        });
		
		dialog.setContentView(v);
		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(recevier);
	}


	/**
	 * One-based page number shared by every load path; each path that replaces the list sets it to
	 * 1 first.
	 */
	int currIndex=1;
	/**
	 * While true, the next refreshListView creates a fresh adapter; every replacing load sets it
	 * back to true.
	 */
	boolean isFirst = true;
	boolean inputFlag=false;
	/**
	 * Search text of the latest request, which loadingError reads to choose its message.
	 */
	String searchStr="";
	private void getShopData(final int flag, final String order) {
	    try{
	        // Set to true before every request; only a failed PAGE_UP load sets it to false.
	        PullToRefreshView.hasDataFlag = true;
    		tdt.RunWithoutDialog(this, new ThreadWithDialogListener() {
    			@Override
    			public boolean TaskMain() {
    				Http http = new Http(MiddleActivity.this);
    				searchStr = etName.getText().toString();
    				
    				//判断查询上拉还是查询默认
    				if(flag==PAGE_UP){//上拉
    					//判断集合长度
    					if(shopList.size()>0){//大于0
    						// When paging up with shops already shown, the id of the last shop is
    						// sent with the page number; with an empty list an empty id is sent.
    						model = http.getShopData("http://www.mall.example/shopmao/front/spbusinessactivity/searchwithtype", currShopType, currIndex, order, searchStr,shopList.get(shopList.size()-1).getId());
    					}else{//等于0
    						model = http.getShopData("http://www.mall.example/shopmao/front/spbusinessactivity/searchwithtype", currShopType, currIndex, order, searchStr, "");
    					}
    				}else{//默认
    					model = http.getShopData("http://www.mall.example/shopmao/front/spbusinessactivity/searchwithtype", currShopType, currIndex, order, searchStr, "");
    				}
    				
    				return true;
    			}
    			
    			@Override
    			public boolean OnTaskDone() {
    			    // Success needs a non-null model, status "success" and at least one shop;
    			    // anything else, including an empty next page, goes to loadingError.
    			    if(model!=null&&model.getStatus().equals("success")&&model.getData()!=null&&model.getData().size()>0){
    					// Any successful load removes the no-data footer.
    					listView.removeFooterView(footView);
    					ArrayList<ShopInfoModel> nextList=model.getData();
    					if(flag==PAGE_UP){
    						shopList.addAll(nextList);
    						Log.i("info", "上刷新："+shopList.size());
    						refreshListView();
    						PullToRefreshView.hasDataFlag=true;
    					}else{
    						// Clearing and refilling keeps the same list object, and isFirst makes
    						// refreshListView set up a new adapter for it.
    						shopList.clear();
    						shopList.addAll(model.getData());
    						isFirst = true;
    						refreshListView();
    						Log.i("info", "下拉刷新："+shopList.size());
    					}
    				}else{
    					loadingError(flag);
    				}
    				return false;
    			}

				@Override
				public boolean OnTaskDismissed() {
					return false;
				}
    		}, true);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
	
	/**
	 * PAGE_DEFAULT clears the list and shows a message. PAGE_UP undoes the page increment and marks that
	 * there is no more data. PAGE_DOWN (pull-down) leaves the current list as it is.
	 */
	private void loadingError(int flag) {
		try{
			if(flag==PAGE_DEFAULT){
				shopList.clear();
				refreshListView();
				// Removing before adding keeps the footer from being attached twice after repeated
				// failures.
				listView.removeFooterView(footView);
				listView.addFooterView(footView);
				// The tip depends on whether the failed request carried search text.
				if(searchStr.equals("")){
				    textTips.setText("亲, 没有数据 ~");
				}else{
				    textTips.setText("无法查询到该店铺信息");
				}
			}else if(flag==PAGE_UP){
				PullToRefreshView.hasDataFlag=false;
				// Example: a pull-up raises currIndex from 2 to 3; if page 3 returns no shops it
				// drops back to 2.
				currIndex--;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void refreshListView() {
		try{
			// The first call, or the first after a replacing load, binds a new adapter; other
			// calls only refresh the existing one.
			if(isFirst){
				shopAdapter = new MiddleAdapter(MiddleActivity.this,shopList);
				listView.setAdapter(shopAdapter);
				isFirst = false;
			}else{
				shopAdapter.notifyDataSetChanged();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	class ScrollRecevier extends BroadcastReceiver {  
		  
		@Override  
		public void onReceive(Context context, Intent intent) {  
		    try{
		    	if (intent.getAction().equals("android.intent.action.SCROLL_VIEW")) {  
		        	// A missing extra reads as position 0; an index outside typeList throws, is
		        	// caught below, and no load happens.
		        	int position = intent.getIntExtra("position", 0);
		    		ShopTypeDataModel model = typeList.get(position);
		    		// Changing the type resets the page but keeps the current search text and sort
		    		// order.
		    		currShopType=model.getCode();
		    		currIndex=1;
		    		
		    		//逻辑：根据条件请求数据
		    		getShopData(PAGE_DEFAULT,order);
		        }
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
		  
		}  
	}

	/**
	 * Time of the last back press that showed the exit toast; 0 means there has been none yet.
	 */
	long mExitTime=0;
	@Override
	public void onBackPressed() {
		// Example: presses at t and t+1500 ms exit the process; a second press at t+2500 ms only
		// shows the toast again and restarts the window.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);        //System.exit(0)是将整个虚拟机强制关掉,进程杀掉。
		}
	}
	
}
