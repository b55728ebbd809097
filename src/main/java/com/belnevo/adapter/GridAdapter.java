package com.belnevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnevo.shopmao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;

/**
 * The pictures of one review in its GridView1: square cells a quarter of the screen width wide,
 * loaded from the host that the review adapters look up in the disc cache.
 */
public class GridAdapter extends AdapterBase<String> {
	private int cellSize;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * Only width is used; height is ignored. A width of 1080 gives cells 270 pixels square.
	 */
	public GridAdapter(Context context, String[] imgs, int width, int height) {
		// Arrays.asList wraps the array without copying, and a null imgs throws here.
		super(context, Arrays.asList(imgs));
		// Integer division drops the remainder, so a width of 1081 still gives 270.
		this.cellSize = width / 4;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_left_default)
				.showImageOnFail(R.drawable.ic_left_default)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.item_imageView);
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.width = cellSize;
		lp.height = cellSize;
		imageView.setLayoutParams(lp);
		// Each item is appended to the host unchanged, with no separator added between them.
		imageLoader.displayImage("http://www.storefront.example/shopmao" + getItem(position), imageView, options);
		return convertView;
	}
}
