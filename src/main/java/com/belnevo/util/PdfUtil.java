/*
 * A thread that lists the crmFile folder on external storage and keeps the plain files whose names
 * end in .pdf in any letter case. It posts the list to the callback on the main thread. Start it
 * with start(); when the folder is missing or unreadable, listFiles gives null and the callback
 * gets an empty list.
 */
package com.belnevo.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.belnevo.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 在 crmFile 目录中查找 PDF 文件, 在主线程交给 OnFileListCallback.
 */
public class PdfUtil extends Thread {

	public interface OnFileListCallback { void SearchFileListInfo(List<FileInfo> fl); }

	private OnFileListCallback callback;
	private Handler handler = new Handler(Looper.getMainLooper());

	public PdfUtil(OnFileListCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		final List<FileInfo> list = new ArrayList<FileInfo>();
		File[] files = new File(Environment.getExternalStorageDirectory() + "/crmFile").listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().toLowerCase().endsWith(".pdf")) {
					list.add(new FileInfo(file.getName(), file.getPath(), file.length()));
				}
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.SearchFileListInfo(list);
			}
		});
	}
}
