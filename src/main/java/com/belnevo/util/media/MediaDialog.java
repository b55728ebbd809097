package com.belnevo.util.media;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * A dialog that shows its text, such as "正在录音", until it is dismissed.
 */
public class MediaDialog extends Dialog {

	public MediaDialog(Context context, String text) {
		super(context);
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setPadding(40, 40, 40, 40);
		setContentView(textView);
		setCancelable(false);
		show();
	}
}
