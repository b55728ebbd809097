/*
 * Shows shop categories from ShopTypeDataModel as square tiles in a horizontal strip, each with a
 * fixed icon chosen by position and the category name. One tile can be selected: its position is
 * kept in select and its ImageView in imageView. A tap swaps the previous tile back to its
 * selector icon, gives the new tile its highlighted icon, refreshes the adapter and broadcasts the
 * tapped position with the action "android.intent.action.SCROLL_VIEW".
 */
package com.belnevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevo.model.ShopTypeDataModel;
import com.belnevo.shopmao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HorizontalScrollViewAdapter extends AdapterBase<ShopTypeDataModel> {
	private DisplayImageOptions options;
	private Context context ;
	private ImageLoader imageLoade = ImageLoader.getInstance() ;
	/**
	 * Only the four-argument constructor sets both sizes; with the one-argument constructor both
	 * stay 0.
	 */
	private int screenHeight ; 
	private int screenWidth ;
	private ImageView imageView;  
	/**
	 * -1 means no tile has been selected yet.
	 */
	private int select=-1; 
	/**
	 * Both icon arrays are indexed by list position and hold five entries each, so they cover
	 * positions 0 to 4.
	 */
	private int[] btn_selectors = { R.drawable.btn_selector_01, R.drawable.btn_selector_02,
				R.drawable.btn_selector_03, R.drawable.btn_selector_04, R.drawable.btn_selector_05 };
	private int[] btn_images = { R.drawable.img_btn_1_f, R.drawable.img_btn_2_f,
				R.drawable.img_btn_3_f, R.drawable.img_btn_4_f, R.drawable.img_btn_5_f  };
	
	public HorizontalScrollViewAdapter(Context pContext) {
		super(pContext);
		context = pContext ;
		options = new DisplayImageOptions.Builder() 
		.showImageOnLoading(R.drawable.ic_shop_all) 
		.showImageForEmptyUri(R.drawable.ic_shop_all) 
		.showImageOnFail(R.drawable.ic_shop_all) 
		.cacheInMemory(true) 
		.cacheOnDisc(true) 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	public HorizontalScrollViewAdapter(Context pContext,List<ShopTypeDataModel> pList,int width,int height) {
		super(pContext, pList);
		screenHeight = height ;
		screenWidth = width ; 
		context = pContext ;
		options = new DisplayImageOptions.Builder() 
				.showImageOnLoading(R.drawable.ic_shop_all) 
				.showImageForEmptyUri(R.drawable.ic_shop_all) 
				.showImageOnFail(R.drawable.ic_shop_all) 
				.cacheInMemory(true) 
				.cacheOnDisc(true) 
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	private static class ViewHolder {
		private LinearLayout main_layout ;
		private ImageView big_pic;
		private TextView info;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.list_item_mainindex_horiz_quan, parent, false);
			holder.main_layout =(LinearLayout)convertView.findViewById(R.id.main_layout);
			holder.big_pic = (ImageView) convertView.findViewById(R.id.itemImg1);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ViewGroup.LayoutParams lp = holder.main_layout.getLayoutParams();
		// The tile is a square, one quarter of the screen width wide; a width of 1080 gives 270 by
		// 270.
		lp.width = screenWidth/4;
		lp.height = lp.width ; 
		holder.main_layout.setLayoutParams(lp); 
		
		ViewGroup.LayoutParams lpPic = holder.big_pic.getLayoutParams();
		// The icon is 55% of the tile's width: 1080 / 4 = 270, and 270 × 0.55 = 148.5, which the
		// cast cuts to 148.
		lpPic.width = (int)((screenWidth/4f)*0.55f);
		lpPic.height = lpPic.width ; 
		holder.big_pic.setLayoutParams(lpPic);
		
		ShopTypeDataModel model = getItem(position);
		String urls = model.getRemarker();
		String[] info_URL = urls.split(",");
		// After notifyDataSetChanged each rebind draws the selected tile with its highlighted icon
		// and every other tile with its selector icon.
		if (select != -1 && select == position) { 
			holder.big_pic.setImageResource(btn_images[position]);
		}else {
			holder.big_pic.setImageResource(btn_selectors[position]);
		}
		holder.info.setText(model.getName()); 
		holder.main_layout.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// imageView is assigned only after select, so whenever it is non-null, select
				// holds the previously tapped position.
				if (imageView!=null) { 
					imageView.setImageResource(btn_selectors[select]);
				} 
				holder.big_pic.setImageResource(btn_images[position]);
				select = position;
				imageView = holder.big_pic;
				// The refresh rebinds every tile, so recycled views pick up the new selection from
				// select.
				notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.SCROLL_VIEW");
				intent.putExtra("position", position);
				context.sendBroadcast(intent);
				
			}
		});
		return convertView;
	}
 
}
