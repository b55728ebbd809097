package com.belnevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevo.model.Constant;
import com.belnevo.model.ShopInfoModel;
import com.belnevo.shopmao.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * List adapter for shop rows; each row shows a logo, a gift or coupon badge, a discount label, the
 * name, a shortened address and a description.
 */
public class MiddleAdapter extends BaseAdapter {

	private Context context;
	private ImageLoader imageLoade = ImageLoader.getInstance();
	private DisplayImageOptions options;
	ImageSize size;

	ArrayList<ShopInfoModel> list = new ArrayList<ShopInfoModel>();

	public MiddleAdapter(Context context, ArrayList<ShopInfoModel> list) {
		this.context = context;
		this.list = list;
		// Builds the disk cache and reinitialises the shared ImageLoader singleton each time an
		// adapter is created, so this setup also applies to every other user of that singleton.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"AppDir/cache/images");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).discCache(new UnlimitedDiscCache(cacheDir)).build();
		// DisplayImageOptions里面可以设置下载图片的设置，比如设置加载什么都不显示
		imageLoade.init(config);

		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_shop_all).cacheInMemory(true)
				// 图片下载不到的时要显示的图
				// 是否支持在内存中加载
				.cacheOnDisc(true)
				// 是否是在SDCard中加载
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 返回一个ImageLoader的DisplayImageOptions 这里是法人加载图片的质量
				.build();

		// Images are requested at 147 by 122 pixels to limit decode size.
		size = new ImageSize(147, 122);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ShopInfoModel; callers must index the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception in binding is only printed, and the row keeps whatever the recycled view
		// already showed.
		try {
			ViewHolder holder;
			// Views are inflated only when none is recycled; otherwise the cached holder avoids
			// repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_middle, null);
				holder.imageLogo = (ImageView) convertView
						.findViewById(R.id.imagelogo);
				holder.textName = (TextView) convertView
						.findViewById(R.id.item_textname);
				holder.textAddress = (TextView) convertView
						.findViewById(R.id.item_textaddress);
				holder.textContent = (TextView) convertView
						.findViewById(R.id.item_textcontent);
				holder.imageGive = (ImageView) convertView
						.findViewById(R.id.image_give);
				holder.item_zhekou = (TextView) convertView
						.findViewById(R.id.item_zhekou);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// size() is never negative, so this test always passes and gives no guard for an empty
			// list.
			if (list.size() >= 0) {

				ShopInfoModel model = list.get(position);

				// The ImageView is captured in a final local so the async listener can set the
				// bitmap; it is cleared and tagged with its address, so that a recycled row takes
				// only the image of the position it now shows.
				final ImageView Image = holder.imageLogo;
				Image.setImageBitmap(null);
				Image.setTag(Constant.BASE_URL + model.getShopimg());
				imageLoade.loadImage(Constant.BASE_URL + model.getShopimg(),
						size, options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);

								if (imageUri.equals(Image.getTag())) {
									Image.setImageBitmap(loadedImage);
								}
							}
						});

				// 是否有优惠券或礼品
				String youhuiString = model.getYouhuitype();
				// "赠" and "券" show ic_notice; null or any other value shows ic_give.
				if (youhuiString != null) {
					if (youhuiString.equals("赠")) {
						holder.imageGive.setBackgroundResource(R.drawable.ic_notice);
					} else if (youhuiString.equals("券")) {
						holder.imageGive.setBackgroundResource(R.drawable.ic_notice);
					} else {
						holder.imageGive.setBackgroundResource(R.drawable.ic_give);
					}
				} else {
					holder.imageGive.setBackgroundResource(R.drawable.ic_give);
				}

				// 折扣
				String zhekou = model.getMemberdiscount();
				// Only values strictly between 0 and 100 are shown, divided by ten, so "85"
				// becomes "(8.5折)" and "90" becomes "(9折)" through the ##.## format. A null or
				// non-numeric value hides the label.
				if (zhekou != null && zhekou.matches("\\d+(\\.\\d+)?") && Float.parseFloat(zhekou) < 100
						&& Float.parseFloat(zhekou) > 0) {
					DecimalFormat df = new DecimalFormat("##.##");
					float fl = Float.parseFloat(zhekou) / 10;
					zhekou = df.format(fl);
					holder.item_zhekou.setText("(" + zhekou + "折)");
					holder.item_zhekou.setVisibility(View.VISIBLE);
				} else {
					holder.item_zhekou.setVisibility(View.GONE);
				}

				// 名字
				holder.textName.setText(model.getName());

				String address = "";
				// Addresses over 16 characters are cut to 15 plus "..."; shorter ones stay whole and
				// a null one shows nothing.
				if (model.getAddress() != null && model.getAddress().length() > 16) {

					address = model.getAddress().substring(0, 15) + "...";
					holder.textAddress.setText(address);
				} else {
					address = model.getAddress();
					holder.textAddress.setText(address);
				}

				// 内容查看更多
				holder.textContent.setText(model.getDescription());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageLogo, imageGive;
		TextView textName, textNear, textAddress, textContent, item_zhekou;
	}

}
