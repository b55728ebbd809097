package com.belnevo.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.belnevo.model.MessageModel;
import com.belnevo.shopmao.MessageActivity;
import com.belnevo.task.Http;
import com.belnevo.util.ConnectManager;

/**
 * Checks the network once, fetches the message summary and reports the result to the handler: what
 * 1 and 2 stand for is set by whoever owns the handler.
 */
public class MessageThread extends Thread{
	private static final int TIMER = 1000;
	Handler handler;
	Context context;
	
	public MessageThread(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		Log.i("info", "thread : " + System.currentTimeMillis());
		boolean ckConnect = ConnectManager.isNetworkConnected(context); 
		if (ckConnect) {
			MessageModel messageModel = new Http(context).getMessageData("", "", "");
			// Any failure (no network, null model, status other than "success", null map) falls
			// through to the reset below, so the handler always gets exactly one message.
			if (messageModel != null && messageModel.getStatus().equals("success")) {
				if(messageModel.getMap() != null && !messageModel.getMap().equals("")) {
					MessageActivity.noReadNum = messageModel.getMap().getNoReadNum();
					Log.i("info", "handler.sendEmptyMessage(1)");
					handler.sendEmptyMessage(1);
					return;
				}
			}
		}
		
		// Reached on every failure path; the unread count is cleared so a stale value is not
		// shown.
		MessageActivity.noReadNum = 0;
		Log.i("info", "handler.sendEmptyMessage(2)");
		handler.sendEmptyMessage(2);
	}
	
}
