/*
 * Answers a BaseAdapter's count, item and id queries from one held list, leaving each subclass to
 * write getView and inflate its rows through getLayoutInflater.
 */
package com.belnevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of T; subclasses bind the rows.
 */
public abstract class AdapterBase<T> extends BaseAdapter {

	private Context context;
	private List<T> list;

	public AdapterBase(Context context) {
		this(context, new ArrayList<T>());
	}

	/**
	 * The list is kept as given, not copied, so changes its owner makes show up in getCount and
	 * getItem.
	 */
	public AdapterBase(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	public LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions: the item at position 3 has id 3.
		return position;
	}
}
