/*
 * Hosts three tab activities, switched by the bottom radio buttons, with a web view filling the
 * relative layout over them. Broadcasts drive the screen: ACTION_OPEN_ZMSB shows that layout and
 * loads the static address, NOTICE_CLOSE_BOTTOM hides the bottom bar, and the two review actions
 * open DetailActivity. wv and address are static so that other classes, such as ScanCodeActivity,
 * can set the address before sending that broadcast. A MessageThread started on create reports
 * back through the handler, which marks the message tab red while MessageActivity.noReadNum is
 * above zero.
 */
package com.belnevo.shopmao;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.belnevo.app.MyApplication;
import com.belnevo.model.Constant;
import com.belnevo.service.MessageThread;
import com.belnevo.util.ZywxWebViewClientUtil;
import com.belnevo.util.media.ImgAudioConstant;
import com.belnevo.util.media.MediaFileUtil;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * 主页面: tabs for tasks, shops and messages above the bottom bar, and the web view that shows a
 * page over them.
 */
public class MainActivity extends TabActivity {

	/** The web view that shows the local pages; its bridge is a MediaFileUtil. */
	public static WebView wv;
	/** The page that the next ACTION_OPEN_ZMSB shows in wv. */
	public static String address = "";

	private TabHost tabHost;
	private LinearLayout linearBottom;
	private RelativeLayout relative;
	private RadioButton messageTab;
	private MainReceiver receiver;
	/**
	 * Kept so that onActivityResult uploads through the same bridge object that the page calls as
	 * media.
	 */
	private MediaFileUtil fileUtil;

	/** MessageThread's answer: 1 the summary was read, 2 it was not; either way noReadNum is set. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what isn't read, so both answers redraw the icon from the count alone.
			messageTab.setCompoundDrawablesWithIntrinsicBounds(0,
					MessageActivity.noReadNum > 0 ? R.drawable.main_navi_three_red : R.drawable.main_navi_three, 0, 0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_new);
		tabHost = getTabHost();
		// The order fixes the indexes the listener uses: 0 is LeftActivity, 1 is MiddleActivity
		// and 2 is MessageActivity.
		tabHost.addTab(tabHost.newTabSpec("left").setIndicator("left")
				.setContent(new Intent(this, LeftActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("middle").setIndicator("middle")
				.setContent(new Intent(this, MiddleActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("message").setIndicator("message")
				.setContent(new Intent(this, MessageActivity.class)));
		linearBottom = (LinearLayout) findViewById(R.id.linear_bottom);
		relative = (RelativeLayout) findViewById(R.id.relative);
		messageTab = (RadioButton) findViewById(R.id.home_rb_nav03);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.home_rb_nav01) {
					tabHost.setCurrentTab(0);
				} else if (checkedId == R.id.home_rb_nav02) {
					tabHost.setCurrentTab(1);
				} else if (checkedId == R.id.home_rb_nav03) {
					tabHost.setCurrentTab(2);
				}
			}
		});

		// Whether a page shows depends on the relative layout's visibility, not on the web view's
		// own.
		wv = new WebView(this);
		relative.addView(wv, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		wv.getSettings().setJavaScriptEnabled(true);
		fileUtil = new MediaFileUtil(this);
		wv.addJavascriptInterface(fileUtil, "media");
		wv.setWebViewClient(new ZywxWebViewClientUtil());

		// The receiver stays registered for the activity's whole life, until onDestroy, so the
		// actions arrive even while another activity is in front.
		receiver = new MainReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_OPEN_ZMSB);
		filter.addAction(Constant.NOTICE_CLOSE_BOTTOM);
		filter.addAction(Constant.ACTION_OPEN_JHRW);
		filter.addAction(Constant.ACTION_OPEN_WDDP);
		registerReceiver(receiver, filter);

		new MessageThread(handler, this).start();
	}

	class MainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constant.ACTION_OPEN_ZMSB)) {
				relative.setVisibility(View.VISIBLE);
				// Loads whatever address holds at this moment, so senders must set
				// MainActivity.address before broadcasting.
				wv.loadUrl(address);
			} else if (action.equals(Constant.NOTICE_CLOSE_BOTTOM)) {
				linearBottom.setVisibility(View.GONE);
			} else {
				// Any other action is one of the two review actions. DetailActivity gets the id
				// extra, with JHRW_STR for ACTION_OPEN_JHRW and WDDP_STR otherwise.
				Intent detail = new Intent(MainActivity.this, DetailActivity.class);
				detail.putExtra("id", intent.getStringExtra("id"));
				detail.putExtra("detail", action.equals(Constant.ACTION_OPEN_JHRW) ? DetailActivity.JHRW_STR : DetailActivity.WDDP_STR);
				startActivity(detail);
			}
		}
	}

	/** Back on a page goes back in it, then closes it and shows the bottom bar again. */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While a page shows, both the down and the up of Back are consumed, and only the up acts,
		// so one press steps back once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && relative.getVisibility() == View.VISIBLE) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (wv.canGoBack()) {
					wv.goBack();
				} else {
					relative.setVisibility(View.GONE);
					linearBottom.setVisibility(View.VISIBLE);
				}
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/** The file chosen for the page's selectLocalFile is uploaded as a file. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns null data, which is ignored. The chosen file goes to
		// MyApplication.uploadUrl with no extra form parameters.
		if (requestCode == ImgAudioConstant.REQUEST_CODE_FILE_SELECT && data != null && data.getData() != null) {
			String path = ImgAudioConstant.getPathFromUri(this, data.getData());
			fileUtil.startUpLoadFile(new ArrayList<NameValuePair>(), new File(path), MyApplication.uploadUrl);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
