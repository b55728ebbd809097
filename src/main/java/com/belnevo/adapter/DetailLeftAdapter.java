/*
 * Binds rating entries from a list of DetailLeftInfoModel objects into list rows, each showing a
 * member name, a time, one star-rating row and an optional grid of pictures. getView reuses row
 * views through a ViewHolder kept in the view's tag. It rebuilds the rating row on every bind and
 * hands the comma-separated picture paths to a GridAdapter, together with the screen size given to
 * the constructor. Tapping a picture opens GradeShowPicActivity with all of that entry's paths and
 * the tapped index.
 */
package com.belnevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevo.model.DetailLeftInfoModel;
import com.belnevo.shopmao.GradeShowPicActivity;
import com.belnevo.shopmao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DetailLeftAdapter extends BaseAdapter {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The constructor replaces this with the caller's list reference, so getCount and getView read
	 * the caller's list as it is at each call.
	 */
	ArrayList<DetailLeftInfoModel> list = new ArrayList<DetailLeftInfoModel>();
	Context context ;
	/**
	 * Both screen sizes are forwarded unchanged to each GridAdapter built in getView.
	 */
	int screenHeight ; 
	int screenWidth ; 
	public DetailLeftAdapter(Context context,ArrayList<DetailLeftInfoModel> list,int width,int height) {
		this.list=list; 
		this.context = context;
		this.screenHeight = height ;
		this.screenWidth = width ;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the model; getView reads the model from list
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder(); 
				convertView = LayoutInflater.from(context).inflate(R.layout.item_detail, null);
				holder.textName =(TextView) convertView.findViewById(R.id.detail_text_name);
				holder.textTime =(TextView) convertView.findViewById(R.id.detail_text_time);
				holder.textConsume =(TextView) convertView.findViewById(R.id.detail_text_consume);
				// The spending line is hidden on every row this adapter creates.
				holder.textConsume.setVisibility(View.GONE);
				holder.layout =(LinearLayout) convertView.findViewById(R.id.detail_list_star);
				holder.gridView =(GridView) convertView.findViewById(R.id.GridView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			} 
			final 	DetailLeftInfoModel model = list.get(position);
			holder.textName.setText(model.getMemberName());
			holder.textTime.setText(model.getCreateTimeString());
			// A recycled row still holds the rating row from its last bind, so that row is cleared
			// before a new one is added.
			holder.layout.removeAllViews();
			View view = LayoutInflater.from(context).inflate(R.layout.item_detail_list, null); 
			TextView textType =(TextView)view.findViewById(R.id.textBak);
			TextView textStar =(TextView)view.findViewById(R.id.textStar);
			ImageView imageStar =(ImageView)view.findViewById(R.id.imageYuanbao);
			int score = list.get(position).getStars();
			textType.setText("评分");
			// Stars 1 to 5 pick the matching star drawable and word; any other value, such as 0,
			// leaves the image as the freshly inflated layout defines it.
			if (score == 1) {
				imageStar.setBackgroundResource(R.drawable.ic_star1);
				textStar.setText("一星");
			}else if (score == 2) {
				imageStar.setBackgroundResource(R.drawable.ic_star2);
				textStar.setText("二星");
			}else if (score == 3) {
				imageStar.setBackgroundResource(R.drawable.ic_star3);
				textStar.setText("三星");
			}else if (score == 4) {
				imageStar.setBackgroundResource(R.drawable.ic_star4);
				textStar.setText("四星");
			}else if (score == 5) {
				imageStar.setBackgroundResource(R.drawable.ic_star5);
				textStar.setText("五星");
			}
			// The star word is set but then hidden, so only the "评分" label and the star image
			// show.
			textStar.setVisibility(View.GONE);
			holder.layout.addView(view);
			
			String pics =model.getImgs();
			// Splitting an empty string yields one empty element, so the check below treats "" and
			// null as no pictures.
			final String[] imgs= pics == null ? new String[0] : pics.split(","); 
			// For example "a.jpg,b.jpg" gives two grid cells, while "" splits into [""] and hides
			// the grid.
			if (imgs != null && imgs.length > 0 && !imgs[0].trim().equals("")) {
				holder.gridView.setVisibility(View.VISIBLE);
				GridAdapter gridAdapter = new GridAdapter(context, imgs,screenWidth,screenHeight);
				holder.gridView.setAdapter(gridAdapter);
			}else {
				holder.gridView.setVisibility(View.GONE);
			}
			// The listener is attached even when the grid is hidden, and it is replaced on every
			// bind so it always captures this row's imgs.
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String cacheUrl = "http://www.storefront.example/shopmao"+imgs[position];
					imageLoader.getDiscCache().get(cacheUrl).getPath();
					// The viewer receives the whole path array under "pics" and the tapped cell's
					// position under "index".
					Intent intent = new Intent(context,GradeShowPicActivity.class);
					intent.putExtra("pics", imgs);
					intent.putExtra("index", position);
					context.startActivity(intent);
				}
			}); 
			 
		} catch (Exception e) {
			// Any exception while binding is printed, and the row is returned as far as it got
			// bound.
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder { 
		TextView textName;
		TextView textTime;
		TextView textConsume;
		LinearLayout layout;
		GridView gridView;
	}
}
