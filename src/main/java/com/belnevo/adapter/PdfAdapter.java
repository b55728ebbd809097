package com.belnevo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.belnevo.model.FileInfo;
import java.util.List;

// SKELETON: to be written
public class PdfAdapter extends BaseAdapter {
	public PdfAdapter(Context context, List<FileInfo> list) {}
	public int getCount() { return 0; }
	public Object getItem(int p) { return null; }
	public long getItemId(int p) { return p; }
	public View getView(int p, View c, ViewGroup g) { return null; }
}
