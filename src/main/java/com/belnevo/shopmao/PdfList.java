/*
 * Lists PDF files reported by PdfUtil and opens a tapped one in MuPDFActivity by its path. PdfUtil
 * is started on every resume and calls back into SearchFileListInfo, which binds the adapter and
 * the click handler. A button starts DownPdfFileAsyncTask for a fixed demo address.
 */
package com.belnevo.shopmao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.artifex.mupdf.MuPDFActivity;
import com.belnevo.adapter.PdfAdapter;
import com.belnevo.model.FileInfo;
import com.belnevo.task.DownPdfFileAsyncTask;
import com.belnevo.util.PdfUtil;

import java.io.File;
import java.util.List;

public class PdfList extends Activity implements PdfUtil.OnFileListCallback {
	ListView fileList = null;
	Button button = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf_list);
		fileList = (ListView) findViewById(R.id.lv_pdf_list);

		button = (Button) findViewById(R.id.btn_pdf_open);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new download task is started on every press.
				new DownPdfFileAsyncTask(PdfList.this).execute("http://test.pdfhost.example/2/pdf_demo.pdf");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume starts a new scan, whose result arrives through SearchFileListInfo.
		new PdfUtil(this).start();
	}

	@Override
	public void SearchFileListInfo(List<FileInfo> fl) {
		fileList.setAdapter(new PdfAdapter(getApplicationContext(), fl));
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId) {
				// The item comes from the adapter; it opens only when a file exists at its path,
				// and otherwise the tap does nothing.
				FileInfo fileInfo = (FileInfo) PdfList.this.fileList.getItemAtPosition(pPosition);
				File file = new File(fileInfo.getFilePath());
				if (file != null && file.exists()) {
					Intent intent = new Intent(PdfList.this, MuPDFActivity.class);
					intent.putExtra("path", fileInfo.getFilePath());
					PdfList.this.startActivity(intent);
				}
			}
		});
	}
}
