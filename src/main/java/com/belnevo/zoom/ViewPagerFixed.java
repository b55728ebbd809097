package com.belnevo.zoom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

// SKELETON: to be written
public class ViewPagerFixed extends ViewPager {
	public ViewPagerFixed(Context context, AttributeSet attrs) { super(context, attrs); }
}
