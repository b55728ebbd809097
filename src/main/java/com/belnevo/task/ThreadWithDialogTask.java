package com.belnevo.task;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.belnevo.shopmao.R;

/**
 * Runs a listener's TaskMain off the main thread and its OnTaskDone back on it, with or without a
 * loading dialog.
 */
public class ThreadWithDialogTask {

	/**
	 * Shows the loading dialog until the task is done, then calls OnTaskDone and, once the dialog
	 * is closed, OnTaskDismissed.
	 */
	public void RunWithDialog(final Activity activity, final ThreadWithDialogListener listener) {
		final Dialog dialog = new Dialog(activity, R.style.loading_dialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.loading_dialog, null);
		dialog.setContentView(view);
		// Not cancelable, so the dialog stays up until the task ends.
		dialog.setCancelable(false);
		dialog.show();
		run(activity, listener, true, dialog);
	}

	/**
	 * Runs the task with no dialog; OnTaskDone follows only when runDone is true.
	 */
	public void RunWithoutDialog(Activity activity, ThreadWithDialogListener listener, boolean runDone) {
		run(activity, listener, runDone, null);
	}

	private void run(final Activity activity, final ThreadWithDialogListener listener,
			final boolean runDone, final Dialog dialog) {
		new Thread() {
			@Override
			public void run() {
				// TaskMain runs on this background thread, so it must not touch views.
				final boolean done = listener.TaskMain();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// OnTaskDone runs only when TaskMain returned true and runDone is set.
						if (done && runDone) {
							listener.OnTaskDone();
						}
						// OnTaskDismissed follows only in the dialog form, and it runs even when
						// TaskMain returned false.
						if (dialog != null) {
							// Dismiss only a dialog that is still showing.
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							listener.OnTaskDismissed();
						}
					}
				});
			}
		}.start();
	}
}
