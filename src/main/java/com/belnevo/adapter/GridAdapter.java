package com.belnevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

// SKELETON: to be written
public class GridAdapter extends BaseAdapter {
	public GridAdapter(Context context, String[] imgs, int width, int height) {}
	public int getCount() { return 0; }
	public Object getItem(int p) { return null; }
	public long getItemId(int p) { return p; }
	public View getView(int p, View c, ViewGroup g) { return null; }
}
