/*
 * Binds each news article to a row showing its picture, title, description and short title. Rows
 * are reused through a view holder stored as the view's tag. Pictures come from the shared
 * ImageLoader, which shows a placeholder while loading, for an empty address and on failure.
 */
package com.belnevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevo.model.NewsInfoModel;
import com.belnevo.shopmao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * News rows: picture, title, description and short title.
 */
public class MessageLeftAdapter extends AdapterBase<NewsInfoModel> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public MessageLeftAdapter(Context context, ArrayList<NewsInfoModel> list) {
		super(context, list);
		// Pictures are cached in memory and on disc, and RGB_565 uses two bytes per pixel instead
		// of four, which halves bitmap memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_left_default)
				.showImageForEmptyUri(R.drawable.ic_left_default)
				.showImageOnFail(R.drawable.ic_left_default)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row looks up its four views once and stores them as the tag. A recycled row gets
		// them back from the tag, so scrolling never repeats findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.item_message_left, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.item_message_image);
			holder.textTitle = (TextView) convertView.findViewById(R.id.item_message_detail);
			holder.textContent = (TextView) convertView.findViewById(R.id.item_message_content);
			holder.textMinTitle = (TextView) convertView.findViewById(R.id.item_message_read);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsInfoModel model = getItem(position);
		// The address is a fixed host prefix followed by themedetailimg, so that value must be a
		// path that continues the prefix.
		imageLoader.displayImage("http://www.store.example/app" + model.getThemedetailimg(), holder.image, options);
		holder.textTitle.setText(model.getTitle());
		holder.textContent.setText(model.getDescription());
		holder.textMinTitle.setText(model.getMintitle());
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView textTitle;
		TextView textContent;
		TextView textMinTitle;
	}
}
