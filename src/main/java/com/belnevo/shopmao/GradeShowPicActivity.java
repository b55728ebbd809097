/*
 * Shows a set of pictures as swipeable, zoomable pages, starting at a chosen page. onCreate reads
 * the image paths and start index from the launching intent, then init builds the pager adapter
 * and wires the back image to close the screen. The inner adapter makes one PhotoView per page,
 * loads its bitmap through the shared ImageLoader, and sets it when loading completes.
 */
package com.belnevo.shopmao;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnevo.zoom.PhotoView;
import com.belnevo.zoom.ViewPagerFixed;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 主页-我的评论  浏览图片
 */
public class GradeShowPicActivity extends Activity  {
	/** 滚动图片 */
	private ViewPagerFixed gallery01;
	
	ImageView imageBack;
	
	/**
	 * Paths from the intent extra "pics"; each page's URL is a fixed server prefix plus one path,
	 * so these must be relative paths.
	 */
	private String[] pics;
	private MyPageAdapter adapter;
	/**
	 * Page shown first; it defaults to 0 when the extra "index" is missing.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grade_pic);
		pics = this.getIntent().getStringArrayExtra("pics");
		index = this.getIntent().getIntExtra("index", 0);
		init();
	}

	public void init() {
		imageBack = (ImageView)this.findViewById(R.id.image_grade_back);
		/* 滚动图片 */
		gallery01 = (ViewPagerFixed) findViewById(R.id.gallery01);
		
		adapter = new MyPageAdapter(this, pics);
		gallery01.setAdapter(adapter); 
		// Called after setAdapter, because the pager clamps the requested item to the adapter's
		// count.
		gallery01.setCurrentItem(index);
		imageBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				GradeShowPicActivity.this.finish();
			}});
	}

	/**
	 * 图片浏览适配器
	 */
	class MyPageAdapter extends PagerAdapter {
		private Context context;
		private String[] imgUrls;
		private DisplayImageOptions options;
		private ImageSize mImageSize;

		public MyPageAdapter(Context context, String[] imgUrls) {
			this.imgUrls = imgUrls;
			this.context = context;
			// Images are decoded toward 500x500, and RGB_565 keeps two bytes per pixel, which
			// limits memory per page.
			mImageSize = new ImageSize(500, 500);
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			// A missing "pics" extra yields zero pages rather than an exception.
			return (imgUrls != null ? imgUrls.length : 0);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as changed, so a notifyDataSetChanged rebuilds all
			// pages.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPagerFixed) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The view itself is the page key returned below, which is why isViewFromObject
			// compares by identity.
			PhotoView img = new PhotoView(context);
			try {
				img.setBackgroundColor(Color.WHITE);
				img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				final ImageView iv_avtor = img;
				
				// The page shows a white background until the listener sets the bitmap; it indexes
				// the activity's pics array, the same array passed into this adapter.
				ImageLoader.getInstance().loadImage("http://www.picserver.example/shopmao"+pics[position], mImageSize, options, new SimpleImageLoadingListener(){

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						iv_avtor.setImageBitmap(loadedImage);
					}});
				
				((ViewPagerFixed) container).addView(img);
			} catch (Exception e) {

			}
			// The view is returned even when an exception skipped addView.
			return img;
		}
	}
}
