package com.belnevo.shopmao;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * 主页面 消息: the news list (LeftFragment) in the pager. noReadNum is the member's unread message
 * count that MessageThread reads for the main screen.
 */
public class MessageActivity extends FragmentActivity {
	/**
	 * Static and shared. MainActivity's handler reads it after MessageThread answers.
	 */
	public static int noReadNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// A new fragment each time; FragmentPagerAdapter calls this only when it holds no
				// fragment for the position.
				return new LeftFragment();
			}

			@Override
			public int getCount() {
				// One page only, so position is always 0.
				return 1;
			}
		});
	}
}
