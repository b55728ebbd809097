/*
 * Stand-in for the MuPDF viewer (not served here): shows the name and size of the file at the
 * "path" extra instead of rendering it.
 */
package com.artifex.mupdf;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File file = new File(getIntent().getStringExtra("path"));
		TextView text = new TextView(this);
		text.setText(file.getName() + "\n" + Formatter.formatFileSize(this, file.length()));
		setContentView(text);
	}
}
