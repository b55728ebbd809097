package com.belnevo.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// SKELETON: to be written
public class RoundImageView extends ImageView {
	public RoundImageView(Context context, AttributeSet attrs) { super(context, attrs); }
}
