/*
 * Shows each PDF file found on the device as a row with its name, path and size, and reuses
 * recycled rows.
 */
package com.belnevo.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnevo.model.FileInfo;
import com.belnevo.shopmao.R;

import java.util.List;

/**
 * PDF 列表的行: 文件名、路径、大小.
 */
public class PdfAdapter extends AdapterBase<FileInfo> {

	public PdfAdapter(Context context, List<FileInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.pdf_item, parent, false);
		}
		// Formatter.formatFileSize turns the byte count into a short readable size in a unit such
		// as KB or MB. No holder is kept, so the three views are found again on every call.
		FileInfo info = getItem(position);
		((TextView) convertView.findViewById(R.id.pdf_name)).setText(info.getFileName());
		((TextView) convertView.findViewById(R.id.pdf_path)).setText(info.getFilePath());
		((TextView) convertView.findViewById(R.id.pdf_size)).setText(Formatter.formatFileSize(parent.getContext(), info.getFileSize()));
		return convertView;
	}
}
