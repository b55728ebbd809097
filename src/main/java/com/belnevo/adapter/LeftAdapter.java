/*
 * Lists tasks from TaskDataModel as rows with a banner picture, a status badge, a title, a content
 * line and a heat value. The constructor sets up the shared ImageLoader with a disc cache in the
 * app's own cache directory and builds default-image options. getView loads each banner from a
 * fixed host prefix plus the model's image path. Badges come from the activitymark code, and each
 * banner view is tagged with its address so only the matching load result is applied.
 */
package com.belnevo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevo.model.TaskDataModel;
import com.belnevo.shopmao.R;
import com.belnevo.util.view.RoundImageView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class LeftAdapter extends BaseAdapter {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The constructor replaces this with the caller's list reference, so the rows follow the
	 * caller's list.
	 */
	ArrayList<TaskDataModel> list = new ArrayList<TaskDataModel>();
	Context context ;
	/**
	 * Target size, 640 by 322, that each banner is loaded for.
	 */
	ImageSize size ;
	private DisplayImageOptions options;
	public LeftAdapter(Context context,ArrayList<TaskDataModel> list) {
		this.context = context;
		this.list=list; 

		// ImageLoader.getInstance returns one shared loader, so this configuration is applied to
		// that shared instance, not only to this adapter.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,"AppDir/cache/images");
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context) 
		.discCache(new UnlimitedDiscCache(cacheDir)).build(); 
		imageLoader.init(configuration); 
		
		// The default banner shows while loading, for an empty address and on failure; bitmaps are
		// cached in memory and on disc and decoded as RGB_565, two bytes per pixel.
		options = new DisplayImageOptions.Builder() 
		.showImageOnLoading(R.drawable.ic_left_default) 
		.showImageForEmptyUri(R.drawable.ic_left_default) 
		.showImageOnFail(R.drawable.ic_left_default) 
		.cacheInMemory(true) 
		.cacheOnDisc(true) 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		size = new ImageSize(640,322); 
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; getView reads the model from list directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder(); 
			convertView = LayoutInflater.from(context).inflate(R.layout.item_left, null);
			holder.imageView =(ImageView) convertView.findViewById(R.id.item_image);
			holder.iv_task_status = (ImageView) convertView.findViewById(R.id.iv_task_status);
			holder.rouImageView =(RoundImageView) convertView.findViewById(R.id.item_logo);
			holder.textTitle =(TextView) convertView.findViewById(R.id.tv_name);
			holder.textContent =(TextView) convertView.findViewById(R.id.tv_content);
			holder.tvHot =(TextView) convertView.findViewById(R.id.tv_hot);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		} 
		
		// Marks "1" and "2" share the first badge and "3" uses the second. Any other value, or
		// null, hides the badge and clears its image, so a recycled row never keeps an old badge.
		if(list.get(position).getActivitymark()!=null){
			if (list.get(position).getActivitymark().equals("1")) {
				holder.iv_task_status.setVisibility(View.VISIBLE);
				holder.iv_task_status.setImageResource(R.drawable.img_tast_status_1);
			} else if (list.get(position).getActivitymark().equals("2")) {
				holder.iv_task_status.setVisibility(View.VISIBLE);
				holder.iv_task_status.setImageResource(R.drawable.img_tast_status_1);
			} else if (list.get(position).getActivitymark().equals("3")) {
				holder.iv_task_status.setVisibility(View.VISIBLE);
				holder.iv_task_status.setImageResource(R.drawable.img_tast_status_2);
			} else {
				holder.iv_task_status.setVisibility(View.GONE);
				holder.iv_task_status.setImageResource(0);
			} 
		}else {
			holder.iv_task_status.setVisibility(View.GONE);
			holder.iv_task_status.setImageResource(0);
		}
		
		final ImageView Image = holder.imageView ;
		// The row shows the loading image and is tagged with its address until its own banner
		// comes, so an older load that finishes into a recycled row is ignored.
		Image.setImageResource(R.drawable.ic_left_default);
		Image.setTag("http://www.storefront.example/shopmao"+list.get(position).getImgpath());
		// loadImage is not tied to a view, so the listener sets the bitmap itself once the tag
		// check passes.
		imageLoader.loadImage("http://www.storefront.example/shopmao"+list.get(position).getImgpath(), size, options, new SimpleImageLoadingListener() {
			  @Override
			  public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			    super.onLoadingComplete(imageUri, view, loadedImage);
			    if (imageUri.equals(Image.getTag())) {
			      Image.setImageBitmap(loadedImage);
			    }
			  } 
			}); 
		// The round logo gets the app icon as background but is hidden again further down in the
		// same bind.
		holder.rouImageView.setBackground(context.getResources().getDrawable(R.drawable.icon));
		holder.textTitle.setText(list.get(position).getJianjie());  
		holder.textContent.setText(list.get(position).getDetailinfo());
		// The heat value is shown as the model returns it.
		holder.tvHot.setText(list.get(position).getActivityredu());
		holder.rouImageView.setVisibility(View.GONE);
		return convertView;
	}

	class ViewHolder { 
		ImageView imageView;
		RoundImageView rouImageView;
		TextView textTitle;
		TextView textContent;
		TextView tvHot;
		ImageView iv_task_status;
	}
}
