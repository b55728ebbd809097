package com.belnevo.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnevo.model.FileInfo;
import com.belnevo.shopmao.R;

import java.util.List;

/**
 * PDF 列表的行: 文件名、路径、大小.
 */
public class PdfAdapter extends BaseAdapter {

	private Context context;
	private List<FileInfo> list;

	public PdfAdapter(Context context, List<FileInfo> list) {
		this.context = context;
		this.list = list;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.pdf_item, parent, false);
		}
		FileInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.pdf_name)).setText(info.getFileName());
		((TextView) convertView.findViewById(R.id.pdf_path)).setText(info.getFilePath());
		((TextView) convertView.findViewById(R.id.pdf_size)).setText(Formatter.formatFileSize(context, info.getFileSize()));
		return convertView;
	}
}
