package com.belnevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class MessageLeftAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<NewsInfoModel> list;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public MessageLeftAdapter(Context context, ArrayList<NewsInfoModel> list) {
		this.context = context;
		this.list = list;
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
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message_left, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.item_message_image);
			holder.textTitle = (TextView) convertView.findViewById(R.id.item_message_detail);
			holder.textContent = (TextView) convertView.findViewById(R.id.item_message_content);
			holder.textMinTitle = (TextView) convertView.findViewById(R.id.item_message_read);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsInfoModel model = list.get(position);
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
