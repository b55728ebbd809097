package com.belnevo.shopmao;

import android.app.Activity;

// SKELETON: to be written
public class ScanCodeActivity extends Activity {
}
