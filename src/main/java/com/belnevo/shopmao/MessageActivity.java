package com.belnevo.shopmao;

import android.support.v4.app.FragmentActivity;

// SKELETON: to be written
public class MessageActivity extends FragmentActivity {
	public static int noReadNum = 0;
}
