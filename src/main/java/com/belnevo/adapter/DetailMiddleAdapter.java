/*
 * Binds detailed reviews from DetailMiddleInfoModel objects into list rows with member name, time,
 * optional average spending, up to six labelled star-rating rows and an optional picture grid.
 * getView reuses row views through a ViewHolder in the tag. Each rating row is inflated by
 * initView, which stores its three views in adapter fields; getView and setImageStar then fill
 * those fields straight away. Picture paths come as one comma-separated string and go to a
 * GridAdapter, and tapping one opens GradeShowPicActivity at that index.
 */
package com.belnevo.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevo.model.DetailMiddleInfoModel;
import com.belnevo.shopmao.GradeShowPicActivity;
import com.belnevo.shopmao.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DetailMiddleAdapter extends BaseAdapter {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	ArrayList<DetailMiddleInfoModel> list = new ArrayList<DetailMiddleInfoModel>();
	Context context ; 
	/**
	 * These three fields are overwritten by every initView call, so they always point at the
	 * rating row inflated last and must be filled before the next initView.
	 */
	TextView textType ;
	TextView textStar ;
	ImageView imageStar ;
	int screenHeight ;
	int screenWidth ; 
	
	public DetailMiddleAdapter(Context context,ArrayList<DetailMiddleInfoModel> list,int width,int height) {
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
		// Returns the position, not the model.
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
				holder.layout =(LinearLayout) convertView.findViewById(R.id.detail_list_star);
				holder.gridView =(GridView) convertView.findViewById(R.id.GridView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			} 
			final 	DetailMiddleInfoModel model = list.get(position);
			holder.textName.setText(model.getMembername());
			holder.textTime.setText(model.getCreatetime()); 
			// Null and empty spending both hide the line; the visibility is reset either way, so a
			// recycled row never keeps an old value.
			if (model.getNvgspent() != null && !model.getNvgspent().equals("")) {
				holder.textConsume.setVisibility(View.VISIBLE);
				holder.textConsume.setText("人均消费："+model.getNvgspent());
			}else {
				holder.textConsume.setVisibility(View.GONE);
			}
			// Drops the rating rows left from this row view's previous bind.
			holder.layout.removeAllViews();
			// Each of the six criteria adds a row only when its value is non-empty, in order 1 to
			// 6; a review with only bak2 and bak5 set shows two rows, in that order.
			if (model.getBak1()!= null && !model.getBak1().equals("")) {
				View view = initView();
				textType.setText(model.getBak1name());
				// The raw value is written first; setImageStar replaces it with a word for "1" to
				// "5", and any other text stays, though hidden.
				textStar.setText(model.getBak1());
				String score = model.getBak1();
				setImageStar(score, textStar, imageStar);
				holder.layout.addView(view);
			}
			if (model.getBak2()!= null && !model.getBak2().equals("")) {
				View view = initView();
				textType.setText(model.getBak2name());
				textStar.setText(model.getBak2());
				String score = model.getBak2();
				setImageStar(score, textStar, imageStar);
				holder.layout.addView(view);
			}
			if (model.getBak3()!= null && !model.getBak3().equals("")) {
				View view = initView();
				textType.setText(model.getBak3name());
				textStar.setText(model.getBak3());
				String score = model.getBak3();
				setImageStar(score, textStar, imageStar);
				holder.layout.addView(view);
			}
			if (model.getBak4()!= null && !model.getBak4().equals("")) {
				View view = initView();
				textType.setText(model.getBak4name());
				textStar.setText(model.getBak4());
				String score = model.getBak4();
				setImageStar(score, textStar, imageStar);
				holder.layout.addView(view);
			}
			if (model.getBak5()!= null && !model.getBak5().equals("")) {
				View view = initView();
				textType.setText(model.getBak5name());
				textStar.setText(model.getBak5());
				String score = model.getBak5();
				setImageStar(score, textStar, imageStar);
				holder.layout.addView(view);
			}
			if (model.getBak6()!= null && !model.getBak6().equals("")) {
				View view = initView();
				textType.setText(model.getBak6name());
				textStar.setText(model.getBak6());
				String score = model.getBak6();
				setImageStar(score, textStar, imageStar);
				holder.layout.addView(view);
			} 
			String pics = model.getImgs();
			// A null picture string counts as no pictures.
			final String[] imgs= pics == null ? new String[0] : pics.split(","); 
			// "a.jpg,b.jpg" gives two cells; "" splits into one empty element and hides the grid.
			if (imgs != null && imgs.length > 0 && !imgs[0].trim().equals("")) {
				holder.gridView.setVisibility(View.VISIBLE);
				GridAdapter gridAdapter = new GridAdapter(context, imgs,screenWidth,screenHeight);
				holder.gridView.setAdapter(gridAdapter);
			}else {
				holder.gridView.setVisibility(View.GONE);
			}
			
			// Replaced on every bind, so the listener always captures this row's imgs.
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					String cacheUrl = "http://www.storefront.example/shopmao"+imgs[position];
					String cacheUrls = imageLoader.getDiscCache().get(cacheUrl).getPath();
					// Logs the disc-cache path of the tapped picture under the tag "info".
					Log.i("info", cacheUrls); 
					Intent intent = new Intent(context,GradeShowPicActivity.class);
					intent.putExtra("pics", imgs);
					// The viewer receives the whole path array under "pics" and the tapped
					// position under "index".
					intent.putExtra("index", position);
					context.startActivity(intent);
				}
			});
		} catch (Exception e) {
		}
		// Exceptions while binding are dropped without logging, and the row is returned as far as
		// it got bound.
		return convertView;
	}

	// Inflates one rating row and keeps its views in the shared fields
	private View initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.item_detail_list, null); 
		textType =(TextView)view.findViewById(R.id.textBak);
		textStar =(TextView)view.findViewById(R.id.textStar);
		imageStar =(ImageView)view.findViewById(R.id.imageYuanbao);
		return view;
	} 
	/**
	 * Matching is exact, so " 3" or "3.0" sets neither image nor word. The score must be non-null,
	 * and every caller checks it before the call.
	 */
	private void setImageStar(String score,TextView textStar,ImageView imageStar){
		if (score.equals("1")) {
			imageStar.setBackgroundResource(R.drawable.ic_star1);
			textStar.setText("一星");
		}else if (score.equals("2")) {
			imageStar.setBackgroundResource(R.drawable.ic_star2);
			textStar.setText("二星");
		}else if (score.equals("3")) {
			imageStar.setBackgroundResource(R.drawable.ic_star3);
			textStar.setText("三星");
		}else if (score.equals("4")) {
			imageStar.setBackgroundResource(R.drawable.ic_star4);
			textStar.setText("四星");
		}else if (score.equals("5")) {
			imageStar.setBackgroundResource(R.drawable.ic_star5);
			textStar.setText("五星");
		}
		// The word is always hidden, so a rating row shows only the criterion name and the star
		// image.
		textStar.setVisibility(View.GONE);
	}
	class ViewHolder { 
		TextView textName;
		TextView textTime;
		TextView textConsume;
		LinearLayout layout;
		GridView gridView;
	}
}
